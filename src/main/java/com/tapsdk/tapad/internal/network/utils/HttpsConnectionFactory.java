package com.tapsdk.tapad.internal.network.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HTTPS 连接工厂 - 配置 TLS 安全策略
 * 使用 Android 系统默认的信任证书链进行 HTTPS 验证
 */
public abstract class HttpsConnectionFactory {

    /**
     * 创建一个配置好的 HTTP/HTTPS 连接
     * 对于 HTTPS，使用系统默认的 SSL 上下文，并设置主机名验证器
     *
     * @param url 目标 URL
     * @return 配置好的 HttpURLConnection
     * @throws IOException 连接创建失败
     */
    public static HttpURLConnection createConnection(final URL url) throws IOException {
        // openConnection does not connect yet, so the TLS settings below still apply when the
        // caller connects.
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        final boolean isHttps = connection instanceof HttpsURLConnection;

        if (isHttps) {
            try {
                final HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                final SSLContext sslContext = SSLContext.getDefault();
                httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (final NoSuchAlgorithmException e) {
                // Wrapped so callers handle a single IOException type; the original exception is
                // kept as the cause.
                throw new IOException("Default TLS context unavailable", e);
            }
        }

        // The hostname verifier is set only after the socket factory has been set without error.
        if (isHttps) {
            ((HttpsURLConnection) connection).setHostnameVerifier(HostnameVerifiers.hostnameVerifier);
        }

        return connection;
    }
}
