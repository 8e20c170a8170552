/*
 * Turns one plaintext request into an encrypted call. The constructor runs prepareRequest, which
 * has the native signer encrypt the body together with method, path and query, swaps the returned
 * headers into a copy of the request and builds the delegate HTTP call. execute may run only once:
 * it sends the delegate, re-prepares and resends once when the first attempt's 599 wrapper carries
 * a 503, then decrypts a valid envelope using the packet from the latest preparation. The
 * delegate, attempt, packet and canceled flag are shared with cancel and guarded by this object's
 * monitor.
 */
package unnamed;

import com.tapsdk.ionia.internal.IoniaRuntime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 单次 Ionia 调用：构造时构建加密请求，网关返回 503 时重新加密重试一次。
 */
public final class IoniaCall implements HttpResult {

    public final QiniuHostsInterceptor client;
    public final AppHttpRequest request;
    public final RouteConfig route;

    /**
     * Packet from the latest preparation; it is passed to decrypt, so it must match the request
     * that produced the response.
     */
    public IoniaPacket encryptedPacket;
    public HttpResult delegate;
    /**
     * Number of preparations so far: 1 after the constructor, 2 after the 503 retry.
     */
    public int attempt;
    /**
     * Set by the first execute; any later call throws.
     */
    public boolean executed;
    /**
     * Set by cancel and checked whenever a new delegate is installed.
     */
    public boolean canceled;

    public IoniaCall(QiniuHostsInterceptor client,
                                  AppHttpRequest request,
                                  RouteConfig route) throws IOException {
        this.client = client;
        this.request = request;
        this.route = route;
        prepareRequest();
    }

    /**
     * Runs once from the constructor and at most once more from execute. The attempt counter is
     * only stored after the new delegate exists, so a failure here leaves the previous attempt
     * value in place.
     */
    public final void prepareRequest() throws IOException {
        // 加密前校验明文体上限（8MB）
        byte[] requestBody = request.body;
        // 8388608 is 8 * 1024 * 1024; this check fails before waiting on the signer lock.
        if (requestBody != null && requestBody.length > 8388608) {
            throw new IOException("ionia request body too large");
        }
        int nextAttempt;
        nextAttempt = attempt + 1;
        long encryptNs = System.nanoTime();
        NativeSigner signer = (NativeSigner) client.signer;
        AppHttpRequest source = request;
        int level = route.level;
        IoniaPacket packet;
        synchronized (signer) {
            byte[] body = source.body;
            // The body is read again under the lock, and this check guards the exact bytes that
            // get encrypted.
            if (body != null && body.length > 8388608) {
                throw new IOException("ionia request body too large");
            }
            signer.ensureReady();
            try {
                // URI.create throws IllegalArgumentException on a malformed url, which the catch
                // below turns into an IOException.
                URI uri = URI.create(source.url);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Input order for the native call: level, body length, body bytes, method, raw
                // path, raw query (an empty string when absent).
                NativeSigner.writeInt(stream, level);
                if (body == null) {
                    // A null body is encoded as length 0, so the length prefix is always present.
                    body = new byte[0];
                }
                NativeSigner.writeInt(stream, body.length);
                stream.write(body);
                NativeSigner.writeString(stream, source.method);
                NativeSigner.writeString(stream, uri.getRawPath());
                NativeSigner.writeString(stream, uri.getRawQuery() == null ? "" : uri.getRawQuery());
                // The reply is consumed strictly in sequence: encrypted body, timestamp, tag,
                // signature, key version, request id. Reordering these reads would assign values
                // to the wrong headers.
                PacketReader reader = NativeSigner.parsePacket(IoniaRuntime.nativeExec(4, stream.toByteArray()));
                // 首个字段不使用
                reader.readBytes();
                byte[] encryptedBody = reader.readBytes();
                Map<String, String> liteHeaders = new LinkedHashMap<>();
                liteHeaders.put("X-Lite-Ts", reader.readString());
                liteHeaders.put("X-Lite-Tag", reader.readString());
                liteHeaders.put("X-Lite-Sig", reader.readString());
                String keyVersion = reader.readString();
                liteHeaders.put("X-Lite-Kv", keyVersion);
                String requestId = reader.readString();
                // The mid header is derived from the key version through HeaderCodec, not read
                // from the packet.
                liteHeaders.put("X-Lite-Mid", HeaderCodec.midOf(keyVersion));
                liteHeaders.put("X-Lite-Rid", requestId);
                // A reply with an empty request id or unread trailing bytes is rejected, so extra
                // or misaligned fields fail instead of yielding wrong headers.
                if (requestId.isEmpty() || ((ByteBuffer) reader.buffer).remaining() != 0) {
                    throw new IOException("invalid ionia packet");
                }
                packet = new IoniaPacket(requestId, liteHeaders.get("X-Lite-Kv"), liteHeaders, encryptedBody);
            } catch (LinkageError | RuntimeException e) {
                throw new IOException("ionia encryption unavailable", e);
            }
        }
        // The timing includes the wait for the signer lock, because the start time is taken before
        // entering synchronized.
        long encryptMs = (System.nanoTime() - encryptNs) / 1_000_000L;
        StringBuilder builder = new StringBuilder("event=ionia_encrypt route_id=");
        builder.append(route.routeId);
        builder.append(" method=");
        builder.append(request.method);
        builder.append(" level=");
        StringBuilderUtils.appendFields(builder, route.level, " attempt=", nextAttempt, " rid_present=");
        String rid = (String) packet.requestId;
        QiniuHostsInterceptor.LOGGER.info(builder
                .append(rid != null && !rid.isEmpty())
                .append(" encrypt_ms=").append(encryptMs)
                .toString());

        // Keys accepted by PacketHeaderFilter are removed from the copied original headers, and
        // putAll then lets packet values override any remaining duplicates.
        Map<String, String> headers = new LinkedHashMap<>(request.headers);
        headers.keySet().removeIf(new PacketHeaderFilter(packet, 0));
        IoniaPacket p = packet;
        headers.putAll((Map) p.headers);
        // Set after putAll, so it overrides both original and packet values, matching the
        // ciphertext body.
        headers.put("Content-Type", "application/octet-stream");
        // Only the headers and body change; url, method, the three timeouts and the cancel
        // callback carry over from the original request.
        AppHttpRequest httpRequest = new AppHttpRequest(
                request.url, request.method, headers, (byte[]) p.body,
                request.connectTimeoutMs, request.readTimeoutMs,
                request.callTimeoutMs, request.onCancel);
        ByteArrayInputStream sharedStream = HttpExecutor.EMPTY_STREAM;
        IoniaCall self = this;
        HttpResult builtCall = HttpExecutor.buildRequest(httpRequest, true);
        // Packet, delegate and attempt are published together under the monitor. If cancel ran
        // before or during preparation, the fresh delegate is canceled at once, so a retry cannot
        // escape cancellation.
        synchronized (self) {
            encryptedPacket = p;
            delegate = builtCall;
            attempt = nextAttempt;
            if (canceled) {
                builtCall.cancel();
            }
        }
    }

    @Override
    public void cancel() {
        // This uses the same monitor as prepareRequest, so a delegate swapped in later still sees
        // the flag. delegate is non-null because the constructor either set it or threw.
        synchronized (IoniaCall.this) {
            canceled = true;
            HttpResult callRef = delegate;
            callRef.cancel();
        }
    }

    @Override
    public AppHttpResponse execute() throws IOException {
        // The flag is tested and set under the monitor, so two concurrent callers cannot both
        // send.
        synchronized (IoniaCall.this) {
            if (executed) throw new IOException("ionia call already executed");
            executed = true;
        }
        HttpResult firstCall;
        // The delegate is read under the lock but executed outside it, so cancel can still reach
        // it while the request blocks.
        synchronized (IoniaCall.this) { firstCall = delegate; }
        AppHttpResponse response = firstCall.execute();

        // 首次调用时，若网关以 599 外壳返回 503，则重新加密并重试一次
        if (attempt == 1
                && response.code() == 599
                && QiniuHostsInterceptor.getStatusCode(response) == 503) {
            // The first response is closed before re-preparing. The retry gets a fresh packet and
            // attempt becomes 2, so this branch cannot fire twice.
            response.close();
            prepareRequest();
            HttpResult retryCall;
            synchronized (IoniaCall.this) { retryCall = delegate; }
            response = retryCall.execute();
        }

        // 解密阶段的任何错误都要关闭底层 response
        AppHttpResponse resp = response;
        RouteConfig routeRef = route;
        try {
            // The size cap applies to the declared length only; a negative, unknown length passes
            // this check.
            if (resp.contentLength() > 8388608L) {
                throw new IOException("ionia body too large");
            }
            byte[] raw = NativeSigner.readAll(resp.body());
            final byte[] decrypted;
            // Only bodies that pass the envelope check are decrypted. Anything else is logged with
            // a sanitized content type and returned as is.
            if (QiniuHostsInterceptor.isValidEnvelope(raw)) {
                IoniaPacket packet = encryptedPacket;
                decrypted = ((NativeSigner) client.signer).decrypt(raw, packet);
            } else {
                QiniuHostsInterceptor.LOGGER.warning(new StringBuilder()
                        .append("event=ionia_resp_not_envelope route_id=").append(routeRef.routeId)
                        .append(" method=").append(request.method)
                        .append(" level=").append(routeRef.level)
                        .append(" http_status=").append(QiniuHostsInterceptor.getStatusCode(resp))
                        .append(" body_len=").append(raw.length)
                        .append(" content_type_prefix=")
                        .append(QiniuHostsInterceptor.sanitizeContentType(resp.header("Content-Type")))
                        .append(" attempt=").append(attempt)
                        .toString());
                decrypted = raw;
            }
            int status = QiniuHostsInterceptor.getStatusCode(resp);
            // The status comes from getStatusCode, which the retry check shows can differ from
            // code(), e.g. 503 inside a 599.
            return new BufferedHttpResponse(decrypted, status, resp);
        } catch (IOException | RuntimeException | LinkageError e) {
            // On any failure the underlying response is closed, and a close error is attached as
            // suppressed. IOExceptions are rethrown unchanged; everything else is wrapped.
            try { resp.close(); } catch (IOException closeErr) { e.addSuppressed(closeErr); }
            if (e instanceof IOException) throw (IOException) e;
            throw new IOException("ionia response unavailable", e);
        }
    }
}
