/*
 * Wires the two relays together. start() creates the WebSocket relay on port 56781 and runs an
 * IdeSocketServer on port 56789 in its own thread, and the static dispatch methods let each side
 * reach the other through the static fields. Because started is static, only one proxy runs at a
 * time; stop() tears both down and waits briefly for the IDE thread.
 */
package com.u3d.webglhost.proxy;

import com.u3d.webglhost.log.ULog;

import java.io.IOException;

public class ProxyInvoker {
  private static final int WEB_SOCKET_PORT = 56781;
  private static final int IDE_PORT = 56789;
  public static WebSocketRelay webSocketRelay;
  public static IdeSocketServer ideServer;

  private static Thread serverThread;
  private final String host;

  private static boolean started;

  public ProxyInvoker(String ip) {
    host = ip;
  }

  /**
   * With no server running the message is discarded.
   */
  public static void dispatchToIde(ProxyMessage message) {
    if (ideServer != null) {
      ideServer.forwardToIde(message);
    }
  }

  public static void dispatchToWeb(ProxyMessage message) {
    if (webSocketRelay != null) {
      webSocketRelay.forwardToWeb(message);
    }
  }

  public void start() {
    if (started) {
      return;
    }

    ULog.info("ProxyInvoke", "InvokeServer start");

    webSocketRelay = new WebSocketRelay(WEB_SOCKET_PORT);
    webSocketRelay.start();

    ideServer = new IdeSocketServer(host, IDE_PORT);
    serverThread = new Thread(ideServer);
    serverThread.start();

    started = true;
  }

  public void stop() {
    ULog.info("ProxyInvoke", "[ProxyInvoke] stop server");

    if (!started) {
      return;
    }

    if (webSocketRelay != null) {
      try {
        webSocketRelay.stop();
      } catch (InterruptedException e) {
        // Restore the interrupted status
        Thread.currentThread().interrupt();
        ULog.error("WebSocketServer", "Thread interrupted while stopping the server", e);
      } finally {
        webSocketRelay = null;
      }
    }

    // close() unblocks the IDE thread's socket calls, so the join below normally returns within
    // its one-second limit.
    if (ideServer != null) {
      ideServer.close();
      ideServer = null;
    }

    try {
      if (serverThread != null) {
        serverThread.join(1000); // 最多等待1秒
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      e.printStackTrace();
    }

    started = false;
  }
}
