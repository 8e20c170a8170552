package com.u3d.webglhost;

/**
 * Answers a request the game made through HostManager, on the game thread.
 */
final class CallbackNotifier {
    private CallbackNotifier() {
    }

    static void postResult(int requestId, boolean success, int errCode, String errMsg) {
        Host.RunOnGameThread(() -> {
            Host host = Host.getCurrentHost();
            if (host != null) {
                Host.onJavaResult(host.getHostPtr(), requestId, success, errCode, errMsg);
            }
        });
    }
}
