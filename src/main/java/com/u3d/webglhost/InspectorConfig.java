package com.u3d.webglhost;

public final class InspectorConfig {
    public static final class Options {
        private static final int DEFAULT_PORT = 9229;
        private static final String DEFAULT_HOST = "127.0.0.1";

        private final boolean enabled;
        private final String host;
        private final int port;
        private final boolean secure;
        private final boolean waitForDebugger;

        public Options(boolean enabled) {
            this(enabled, DEFAULT_HOST, DEFAULT_PORT, false);
        }

        public Options(boolean enabled, boolean secure) {
            this(enabled, DEFAULT_HOST, DEFAULT_PORT, secure);
        }

        public Options(boolean enabled, String host, int port, boolean secure) {
            this(enabled, host, port, secure, false);
        }

        public Options(boolean enabled, String host, int port, boolean secure, boolean waitForDebugger) {
            this.enabled = enabled;
            // Only non-positive ports fall back, so 0 or -1 becomes 9229, while 70000 is stored
            // unchanged.
            if (port <= 0) {
                port = DEFAULT_PORT;
            }
            // A null or empty host becomes the loopback default.
            if (host == null || host.isEmpty()) {
                host = DEFAULT_HOST;
            }
            this.port = port;
            this.host = host;
            this.secure = secure;
            this.waitForDebugger = waitForDebugger;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isWaitForDebugger() {
            return waitForDebugger;
        }

        public boolean isSecure() {
            return secure;
        }
    }
}
