/*
 * WebSocket server, built on the Java-WebSocket library, that relays between the web client and
 * the IDE side. On connect it sends a handshake text as binary. The client's first binary message
 * completes the handshake, and later binary messages are copied and passed to
 * ProxyInvoker.dispatchToIde with a running index. IDE messages arrive through forwardToWeb and
 * wait in a queue under queueLock until the handshake is done, then are flushed in order and
 * broadcast to every open connection.
 */
package com.u3d.webglhost.proxy;

import com.u3d.webglhost.log.ULog;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WebSocketRelay extends WebSocketServer {

  // 用于生成消息索引
  private int receivedCount = 0;
  private Queue<ProxyMessage> pendingMessages = new LinkedList<>();
  private Lock queueLock = new ReentrantLock();

  /**
   * Set by the first binary message after a connection opens and cleared by any close;
   * forwardToWeb queues while it is false.
   */
  public boolean handshakeDone = false;
  public boolean stopped = false;

  public WebSocketRelay(int port) {
    super(new InetSocketAddress(port));
    setReuseAddr(true);
  }


  /**
   * queueLock is reentrant, so onMessage can call this while already holding it.
   */
  private void flushQueue() {
    if(pendingMessages.size() > 0) {
      ULog.info("AndroidSocketServer", "flushQueue, " + pendingMessages.size() + " messages in queue.");
      queueLock.lock();
      for (ProxyMessage message : pendingMessages) {
        broadcastToWeb(message.getData());
      }
      pendingMessages.clear();
      queueLock.unlock();
    }
  }

  @Override
  public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    // Any closing connection resets both flags, so a new client must complete the handshake again
    // before queued IDE traffic is released.
    stopped = true;
    handshakeDone = false;
    ULog.info("AndroidWebSocketServer", "Close the AndroidWebSocketServer.");
  }

  @Override
  public void onError(WebSocket conn, Exception ex) {
    ULog.error("AndroidWebSocketServer", "AndroidWebSocketServer gets error." + ex.getMessage());
  }

  @Override
  public void onMessage(WebSocket conn, String message) {
    ULog.info("AndroidWebSocketServer", "AndroidWebSocketServer gets a string message.");
  }

  @Override
  public void onOpen(WebSocket conn, ClientHandshake handshake) {
    try {
      ULog.info("AndroidWebSocketServer", "AndroidWebSocketServer open conn.");
      stopped = false;
      // If this send throws, stopped stays true, so the next binary message from this client
      // closes the connection.
      conn.send("DWP-Handshake".getBytes(StandardCharsets.UTF_8));
    } catch (Exception ex) {
      stopped = true;
      ULog.error("AndroidWebSocketServer", "Error during WebSocket handshake: " + ex.getMessage());
      return;
    }
  }

  @Override
  public void onStart() {
    ULog.info("AndroidWebSocketServer", "WebSocketServer start.");
  }

  @Override
  public void onMessage(WebSocket conn, ByteBuffer message) {

    try {
      // The first binary message only completes the handshake; its content is not forwarded.
      if (!handshakeDone) {
        if (!stopped) {
          queueLock.lock();
          handshakeDone = true;
          ULog.info("AndroidWebSocketServer", "Handshake completed successfully.");
          if(pendingMessages.size() > 0) {
            // flush message queue to 小游戏
            flushQueue();
          }
          queueLock.unlock();
        } else {
          ULog.error("AndroidWebSocketServer", "AndroidWebSocketServer was stop.");
          conn.close();
        }
        return;
      }

      if (stopped) {
        conn.close();
        return;
      }

      // The payload is copied out of the buffer into its own array; receivedCount starts at 0, so
      // the first forwarded message has index 0, the next 1.
      int length = message.remaining();
      byte[] data = new byte[length];
      message.get(data);

      // 创建 ProxyMessage 对象并转发给 IDE
      ProxyMessage proxyMessage = new ProxyMessage(receivedCount, length, data);
      ULog.info("AndroidSocketServer", "Received from [WEB] idx " + proxyMessage.getIndex() +" length "+ proxyMessage.getLength() +" content " + proxyMessage.getData().toString());
      ProxyInvoker.dispatchToIde(proxyMessage);
      receivedCount++;

    } catch (Exception ex) {
      // 如果在添加到队列的过程中发生异常，打印错误信息
      ULog.error("AndroidWebSocketServer", "Error during message reception or queue operation: " + ex.getMessage());
    }
  }

  /**
   * Before the handshake the message is only queued; afterwards any backlog is flushed first, then
   * the message is broadcast.
   */
  public void forwardToWeb(ProxyMessage proxyMessage) {
    queueLock.lock();
    if (!handshakeDone) {
      ULog.info("AndroidWebSocketServer", "AndroidWebSocketServer not ready.");
      pendingMessages.add(proxyMessage);
      queueLock.unlock();
      return;
    }
    queueLock.unlock();

    if(pendingMessages.size() > 0) {
      // flush message queue to 小游戏
      flushQueue();
    }

    broadcastToWeb(proxyMessage.getData());
  }

  public void broadcastToWeb(byte[] bytes) {
    // Every open connection receives the same bytes; iteration is synchronized on the connection
    // collection.
    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    Collection<WebSocket> connections = getConnections();
    synchronized (connections) {
      for (WebSocket conn : connections) {
        if (conn != null && conn.isOpen()) {
          conn.send(buffer.array()); // 发送消息到 Unity WebGL 客户端
        }
      }
    }
  }
}
