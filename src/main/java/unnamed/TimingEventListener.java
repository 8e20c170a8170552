/*
 * Collects per-call network timings from OkHttp event callbacks into a string map. Each callback
 * first resolves its target with listenerFor, so stamps and results go to the listener tagged on
 * the request, or to this one when there is none. Start events store System.nanoTime in a field,
 * and the matching end event stores the elapsed milliseconds under a named key. callStart, callEnd
 * and callFailed also record wall-clock start and end times, and responseHeadersEnd adds the
 * status code and the X-Cache header.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;

public final class TimingEventListener extends EventListener {
    /**
     * Start stamps are nanoTime values; zero means the phase has not started, and recordDuration
     * then writes nothing.
     */
    public long callStartNanos;
    public long dnsStartNanos;
    public long connectStartNanos;
    public long secureConnectStartNanos;
    public long requestHeadersStartNanos;
    /**
     * Shared by the header and body phases: responseHeadersStart sets it, and responseBodyStart
     * overwrites it, so body duration counts only from the start of the body.
     */
    public long responseStartNanos;

    /**
     * Every value is a decimal string or header text; ConcurrentHashMap rejects null values, so
     * every put must supply a non-null string.
     */
    public final ConcurrentHashMap timings = new ConcurrentHashMap();

    // Prefers the listener attached to the call's tags over this instance
    public final TimingEventListener listenerFor(Call call) {
        // A request built with its own listener as tag (ResourceStore does) reports to that one.
        TimingEventListener listener = call.request().tag(TimingEventListener.class);
        return listener == null ? this : listener;
    }

    /**
     * Elapsed time is truncated to whole milliseconds: a start of 1,000,000 ns read at 3,700,000
     * ns gives 2,700,000 ns and stores "2". A start of zero records nothing.
     */
    public final void recordDuration(long j, String str) {
        if (j != 0) {
            this.timings.put(str, Long.toString(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - j)));
        }
    }

    @Override
    public final void dnsStart(Call call, String domainName) {
        listenerFor(call).dnsStartNanos = System.nanoTime();
    }

    @Override
    public final void dnsEnd(Call call, String domainName, List addressList) {
        TimingEventListener timingEventListener = listenerFor(call);
        timingEventListener.recordDuration(timingEventListener.dnsStartNanos, "dnsDurationMS");
    }

    @Override
    public final void requestHeadersStart(Call call) {
        listenerFor(call).requestHeadersStartNanos = System.nanoTime();
    }

    @Override
    public final void callStart(Call call) {
        TimingEventListener timingEventListener = listenerFor(call);
        timingEventListener.callStartNanos = System.nanoTime();
        timingEventListener.timings.put("startTime", Long.toString(System.currentTimeMillis()));
    }

    @Override
    public final void requestHeadersEnd(Call call, Request request) {
        TimingEventListener timingEventListener = listenerFor(call);
        timingEventListener.recordDuration(timingEventListener.requestHeadersStartNanos, "requestHeadDurationMS");
    }

    @Override
    public final void responseHeadersStart(Call call) {
        TimingEventListener timingEventListener = listenerFor(call);
        timingEventListener.responseStartNanos = System.nanoTime();
        // Time to first byte is measured from the start of the request headers, so it includes
        // writing any request body and the server's wait.
        timingEventListener.recordDuration(timingEventListener.requestHeadersStartNanos, "ttfbMS");
    }

    @Override
    public final void responseHeadersEnd(Call call, Response httpResponse) {
        TimingEventListener timingEventListener = listenerFor(call);
        timingEventListener.timings.put("responseCode", Integer.toString(httpResponse.code()));
        timingEventListener.recordDuration(timingEventListener.responseStartNanos, "responseHeadDurationMS");
        // The empty default keeps the value non-null when the header is absent, which the map
        // requires.
        timingEventListener.timings.put("aliCdnHitCache", httpResponse.header("X-Cache", ""));
    }

    @Override
    public final void responseBodyStart(Call call) {
        listenerFor(call).responseStartNanos = System.nanoTime();
    }

    @Override
    public final void responseBodyEnd(Call call, long byteCount) {
        TimingEventListener timingEventListener = listenerFor(call);
        timingEventListener.recordDuration(timingEventListener.responseStartNanos, "responseBodyDurationMS");
        timingEventListener.timings.put("responseBodyBytes", Long.toString(byteCount));
    }

    @Override
    public final void callFailed(Call call, IOException iOException) {
        TimingEventListener timingEventListener = listenerFor(call);
        // A failed call still gets totalDurationMS and endTime; phase keys whose end event never
        // fired are simply absent.
        timingEventListener.recordDuration(timingEventListener.callStartNanos, "totalDurationMS");
        timingEventListener.timings.put("endTime", Long.toString(System.currentTimeMillis()));
    }

    @Override
    public final void callEnd(Call call) {
        TimingEventListener timingEventListener = listenerFor(call);
        timingEventListener.recordDuration(timingEventListener.callStartNanos, "totalDurationMS");
        timingEventListener.timings.put("endTime", Long.toString(System.currentTimeMillis()));
    }

    @Override
    public final void connectStart(Call call, InetSocketAddress sAddr, Proxy proxy) {
        listenerFor(call).connectStartNanos = System.nanoTime();
    }

    @Override
    public final void connectEnd(Call call, InetSocketAddress sAddr, Proxy proxy, Protocol connectionProtocol) {
        TimingEventListener timingEventListener = listenerFor(call);
        // This key has no MS suffix, but recordDuration stores it in milliseconds like the others.
        timingEventListener.recordDuration(timingEventListener.connectStartNanos, "connect");
    }

    @Override
    public final void secureConnectStart(Call call) {
        listenerFor(call).secureConnectStartNanos = System.nanoTime();
    }

    @Override
    public final void secureConnectEnd(Call call, Handshake handshake) {
        TimingEventListener timingEventListener = listenerFor(call);
        // Covers the TLS handshake, which OkHttp reports between connectStart and connectEnd, so
        // it is part of the connect time.
        timingEventListener.recordDuration(timingEventListener.secureConnectStartNanos, "sslDurationMS");
    }
}
