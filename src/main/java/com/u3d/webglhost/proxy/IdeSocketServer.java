/*
 * Accepts one TCP connection from a development-PC debugger on the given port. Meanwhile a side
 * thread multicasts a text announcement with the host and port once a second until that connection
 * arrives. run() handles the whole session in order: open the server socket, start the announcer,
 * accept, exchange a handshake, mark ready, wait for the announcer to end, flush queued outbound
 * messages, then loop reading chunks and passing each to ProxyInvoker.dispatchToWeb. Other threads
 * send outbound traffic through forwardToIde, and pendingMessages plus ready, guarded by
 * queueLock, hold it back until the handshake is over.
 */
package com.u3d.webglhost.proxy;

import com.u3d.webglhost.log.ULog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class IdeSocketServer implements Runnable {
  private String host;
  private int port;
  private ServerSocket serverSocket;
  public Thread broadcastThread;
  private Socket ideSocket;
  /**
   * Holds outbound messages that arrived before ready became true; flushQueue empties it.
   */
  private Queue<ProxyMessage> pendingMessages = new LinkedList<>();
  private Lock queueLock = new ReentrantLock();

  public boolean ready = false;
  public boolean stopped = false;

  /**
   * Starts at -1, so the handshake reply takes index 0 and the first chunk dispatched to the web
   * side carries index 1.
   */
  private int messageIndex = -1;

  public byte[] readBuffer = new byte[1024];
  /**
   * Set once accept succeeds; besides an interrupt from close, it is the only thing that ends the
   * announcement loop.
   */
  private AtomicBoolean connected = new AtomicBoolean(false);

  public IdeSocketServer(String host, int port) {
    this.host = host;
    this.port = port;
  }

  /** Start a thread to broadcast the ip address and port. */
  private Thread startBroadcastThread() {
    Thread thread = new Thread(() -> startBroadcast(this));
    thread.start();
    return thread;
  }

  public static void startBroadcast(IdeSocketServer ideSocketServer) {
    ideSocketServer.broadcastPresence();
  }

  private void broadcastPresence() {
    String id = "MiniGame(MiniHost, Tuanjie)";
    String packageName = "MiniGamePlayer";
    String projectName = "MiniGame";
    int flags = 2;
    int guid = 2806789;
    int editorId = 2806789;
    int version = 1048832;
    int debug = 1;
    String BROADCAST_STRING = "[IP] %s [Port] %d [Flags] %d [Guid] %d [EditorId] %d [Version] %d [Id] %s [Debug] %d [PackageName] %s [ProjectName] %s";

    String broadcastIP = "225.0.0.222";
    int broadcastPort = 54997;

    // The multicast socket binds the same port number as the TCP server, and try-with-resources
    // closes it when the loop ends or fails.
    try (DatagramSocket multicastSocket = new MulticastSocket(port); ) {
      InetAddress group =
          InetAddress.getByName(broadcastIP); // address where the packet will be sent

      // With no known address the announcement advertises 0.0.0.0.
      String ip = host == null ? "0.0.0.0" : host;

      // Format the announcement string
      String formattedString =
          String.format(
              Locale.CHINA,
              BROADCAST_STRING,
              ip,
              port,
              flags,
              guid,
              editorId,
              version,
              id,
              debug,
              packageName,
              projectName);

      byte[] buf = formattedString.getBytes();

      DatagramPacket packet = new DatagramPacket(buf, buf.length, group, broadcastPort);

      // An interrupt from close() makes the sleep throw, which ends the loop through the catch
      // below.
      while (!connected.get()) {
        multicastSocket.send(packet);
        ULog.info("AndroidSocketServer", "multicastSocket sends packet");

        // Sleep for a while before sending the next packet
        Thread.sleep(1000); // Sleep for 1 second
      }
    } catch (Exception e) {
      // Exceptions without a usable message end the announcer without being logged.
      if (e.getMessage() != null && !e.getMessage().equals("null")) {
        ULog.error("AndroidSocketServer", "broadcast get error: " + e.getMessage());
      }
    }
  }

  private ProxyMessage readFromIde() throws IOException {
    if (ideSocket != null) {
      // One read returns whatever is available, at most 1024 bytes, so a ProxyMessage is one read
      // chunk rather than a framed message; -1 means the IDE closed the stream and becomes an
      // IOException.
      int length = ideSocket.getInputStream().read(readBuffer);
      if (length != -1) {
        messageIndex++;
        return new ProxyMessage(messageIndex, length, readBuffer);
      }
    }
    throw new IOException("[IDE] proxy rec from ide failed");
  }

  /**
   * Called from every failure path in run() and from ProxyInvoker.stop; closing the sockets
   * unblocks a pending accept or read in run(), and the interrupt wakes the announcer's sleep.
   */
  public void close() {
    stopped = true;
    ready = false;
    if (serverSocket != null) {
      try {
        serverSocket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (ideSocket != null) {
      try {
        ideSocket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (broadcastThread != null) {
      broadcastThread.interrupt();
    }
  }

  @Override
  public void run() {
    try {
      this.serverSocket = new ServerSocket(port);
      serverSocket.setReuseAddress(true);
      ULog.info("AndroidSocketServer", "[IDE] host on " + serverSocket.getInetAddress().getHostAddress() + ":" + port);
    } catch (IOException e) {
      close();
      ULog.info("AndroidSocketServer", "[IDE] create socket server failed " + e.getMessage());
      return;
    }

    // The announcer starts only after the server socket exists, so the advertised port is already
    // listening.
    broadcastThread = startBroadcastThread();
    try {
      ideSocket = serverSocket.accept();
      connected.set(true);
    } catch (IOException e) {
      close();
      // When close() runs on another thread, accept fails with the message Socket closed; that is
      // an ordinary shutdown and is not logged as an error.
      if (!e.getMessage().equals("Socket closed")) {
        ULog.error("AndroidSocketServer", "[IDE] socket server accept failed: " + e.getMessage());
      }
      return;
    }

    // hand shake
    try {
      // The handshake sends the fixed text and waits for one read; the reply's content is not
      // checked, only that bytes arrived.
      sendToIde("DWP-Handshake".getBytes());
    } catch (IOException e) {
      close();
      ULog.error("AndroidSocketServer", "[IDE] send hand shake failed: " + e.getMessage());
      return;
    }

    try {
      readFromIde();
    } catch (IOException e) {
      close();
      ULog.error("AndroidSocketServer", "[IDE] rec hand shake failed: " + e.getMessage());
      return;
    }

    ULog.info("AndroidSocketServer", "[IDE] hand shake over ");
    // ready is flipped under queueLock, so forwardToIde either queues a message before this point
    // or sends it directly after.
    queueLock.lock();
    ready = true;
    queueLock.unlock();

    // 等待 udpBroadcastThread 完成
    try {
      // Returns once the announcer sees connected, which takes at most about one sleep interval.
      broadcastThread.join();
    } catch (InterruptedException e) {
      ULog.error("AndroidSocketServer", "udpBroadcastThread gets error: " + e.getMessage());
    }

    // Messages queued before ready are sent before any IDE traffic is relayed.
    if(pendingMessages.size() > 0) {
      // flush message queue to 开发PC.
      flushQueue();
    }

    // The loop ends when a read fails, including when close() shuts the socket.
    while (!stopped) {
      ProxyMessage message;
      try {
          message = readFromIde();
      } catch (IOException e) {
        close();
        ULog.error("AndroidSocketServer", "[IDE] rec data failed: " + e.getMessage());
        break;
      }

      ProxyInvoker.dispatchToWeb(message);

      ULog.info("AndroidSocketServer", "Received from [IDE] idx "+ message.getIndex() +" length "+ message.getLength() +" content " + message.getData().toString());
    }
  }

  /**
   * Reached through ProxyInvoker.dispatchToIde when the web side sends data. Before ready the
   * message is only queued; afterwards any backlog goes first to keep order. A failed send is
   * logged and that message is dropped.
   */
  public void forwardToIde(ProxyMessage data) {
    queueLock.lock();
    if (!ready) {
      ULog.info("AndroidSocketServer", "AndroidSocketServer not ready");
      pendingMessages.add(data);
      queueLock.unlock();
      return;
    }
    queueLock.unlock();

    if(pendingMessages.size() > 0) {
      // flush message queue to 开发PC.
      flushQueue();
    }

    try {
      sendToIde(data.getData());
    } catch (IOException e) {
      ULog.error("AndroidSocketServer", "forwardMessage error: " + e.getMessage());
    }
  }

  /**
   * Holds queueLock for the whole drain so nothing is queued mid-flush; a failed send is logged,
   * the loop continues, and the queue is cleared regardless.
   */
  private void flushQueue() {
    queueLock.lock();
    ULog.info("AndroidSocketServer", "flushQueue, " + pendingMessages.size() + " messages in queue.");
    for (ProxyMessage message : pendingMessages) {
      try {
        sendToIde(message.getData());
      } catch (IOException e) {
        ULog.error("AndroidSocketServer", "flushQueue error: " + e.getMessage());
      }
    }
    pendingMessages.clear();
    queueLock.unlock();
  }

  /**
   * Writes the raw bytes with no length prefix or framing; throws while no IDE connection has been
   * accepted.
   */
  public void sendToIde(byte[] buffer) throws IOException {
    if (ideSocket != null) {
      ideSocket.getOutputStream().write(buffer);
      ideSocket.getOutputStream().flush();
    } else {
      throw new IOException("[IDE] proxy send to ide failed");
    }
  }
}
