/*
 * HostBridge3 holds one untyped target, and each method casts it to the type it needs: a
 * ByteBuffer for the length-prefixed readers, a DataSource.Factory, a Context for Themis setup, an
 * IdentityBridge, an AppHost for requests, or a RuntimeShader for uniforms. A caller may only use
 * the methods that match the target it supplied, because a mismatch fails with ClassCastException.
 * readString calls readBytes, which calls readInt, so each string consumes a 4-byte length
 * followed by its bytes. sendRequest turns the host's status into a code from 1 to 6 and reports
 * the start and the end of each call to the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.RuntimeShader;

import androidx.media3.datasource.DataSource;

import com.taptap.lite.host.AppHost;
import com.taptap.sdk.themis.lite.Themis;
import com.taptap.sdk.themis.lite.ThemisLiteCallback;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class HostBridge3 {
    public static IdentityFetcher instance;

    public Object target;

    public HostBridge3(Object target) {
        this.target = target;
    }

    public HostBridge3() {}

    /**
     * Modes 6 and 11 each build a specific target. Any other mode falls through to an empty
     * CopyOnWriteArrayList.
     */
    public HostBridge3(int mode) {
        // For example, mode 6 builds the edge shader that applyShaderUniforms expects, and mode 0
        // leaves an empty CopyOnWriteArrayList.
        switch(mode) {
            case 6:
                this.target = ShaderEffects.createEdgeShader();
                return;
            case 11:
                this.target = new LinkedHashSet();
                return;
        }

        this.target = new CopyOnWriteArrayList();
    }

    public byte[] readBytes() throws IOException {
        ByteBuffer buffer = (ByteBuffer) this.target;
        int length = this.readInt();
        // The length is checked against what remains after its 4-byte prefix, so a negative or
        // oversized length throws before any allocation. With 10 bytes left, a length of 12
        // throws, and a length of 0 returns an empty array.
        if(length >= 0 && length <= buffer.remaining()) {
            byte[] bytes = new byte[length];
            buffer.get(bytes);
            return bytes;
        }

        throw new IOException("invalid ionia length");
    }

    public DataSource createSource(int type) {
        return ((DataSource.Factory) this.target).createDataSource();
    }

    public void initThemis(String secret, String oneId, BinnedSplitter listener) {
        try {
            // The outer catch passes every Throwable to sneakyThrow, so the checked causes
            // rethrown below reach the caller undeclared.
            try {
                // Reading a static field of the SDK fails fast when its classes are missing
                String tag = Themis.TAG;
            }
            catch(LinkageError e) {
                throw new ContainerException("artifact or callback class missing");
            }

            // Proxy.newProxyInstance accepts only interfaces, so this is checked before the proxy
            // is built.
            if(!ThemisLiteCallback.class.isInterface()) {
                throw new ContainerException("callback type is not an interface");
            }

            try {
                System.loadLibrary("themis");
            }
            catch(UnsatisfiedLinkError | SecurityException e) {
                throw new ContainerException("libthemis unavailable on this device");
            }

            // A null or empty oneId skips the pre-set. A missing or non-static method, or any
            // failure while calling it, is ignored.
            if(oneId != null && !oneId.isEmpty()) {
                try {
                    Method setPreOneId = Themis.class.getMethod("set_pre_oneid", String.class);
                    if(Modifier.isStatic(setPreOneId.getModifiers())) {
                        setPreOneId.invoke(null, oneId);
                    }
                }
                catch(Throwable ignored) {
                    // Pre-setting the one id is optional
                }
            }

            // Calls on the proxy are handled by a CallbackForwarder that wraps the listener with
            // mode 1.
            Object callback = Proxy.newProxyInstance(ThemisLiteCallback.class.getClassLoader(), new Class[]{ThemisLiteCallback.class}, new CallbackForwarder(listener, 1));
            Method init;
            try {
                // The lookup matches the exact parameter list, and Boolean.TYPE selects a
                // primitive boolean parameter. The call below passes null as the receiver because
                // only a static method is accepted.
                init = Themis.class.getMethod("InitThemis_v5", Context.class, String.class, ThemisLiteCallback.class, Boolean.TYPE);
                if(!Modifier.isStatic(init.getModifiers())) {
                    throw new ContainerException("init is not static");
                }
            }
            catch(NoSuchMethodException e) {
                throw new ContainerException("themis v5 init not found");
            }

            try {
                init.invoke(null, ((Context)this.target), secret, callback, Boolean.FALSE);
            }
            catch(InvocationTargetException e) {
                // An Exception cause is rethrown as it is, even when it is checked. Any other
                // cause, such as an Error, is wrapped in IllegalStateException.
                Throwable cause = e.getCause();
                if(cause instanceof Exception) {
                    throw ((Exception)cause);
                }

                throw new IllegalStateException(cause);
            }
        }
        catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public IdentityCheck getIdentity() throws HeartbeatException {
        SessionInfo session;
        try {
            // Both kinds of loading failure become the same HeartbeatException(1, 0,
            // "identity_unavailable").
            session = ((IdentityBridge)this.target).provider.loadSession();
        }
        catch(AnalyticsException e) {
            throw new HeartbeatException(1, 0L, "identity_unavailable");
        }
        catch(RuntimeException e) {
            throw new HeartbeatException(1, 0L, "identity_unavailable");
        }

        String channel = session.channel;
        // A disabled session returns a placeholder before completeness is checked, so an
        // incomplete but disabled session does not throw.
        if(!session.enabled) {
            return new IdentityCheck("", "", null, false, "", true, "");
        }

        if(!session.isComplete()) {
            throw new HeartbeatException(1, 0L, "identity_unavailable");
        }

        boolean enabled = session.enabled;
        String packageName = session.packageName;
        boolean debuggable = session.debuggable;
        String userId = session.userId;
        // An empty channel becomes null, while a non-empty channel such as "x" is kept.
        if(channel.isEmpty()) {
            channel = null;
        }

        return new IdentityCheck(packageName, userId, channel, enabled, session.versionName, debuggable, session.url);
    }

    public ApiCallHandle sendRequest(int type, String url, Map headers, String body, UUID seq, ApiCallListener identity) {
        byte[] bodyBytes;
        int method;
        ResourcePool result;
        CallerInfo caller = new CallerInfo();
        // Type 1 maps to method 1, and any other type maps to method 2.
        if(type == 1) {
            method = 1;
        }
        else {
            method = 2;
        }

        if(body == null) {
            bodyBytes = null;
        }
        else {
            bodyBytes = body.getBytes(StandardCharsets.UTF_8);
        }

        HostApiRequest request = new HostApiRequest(method, url, headers, bodyBytes, seq);
        // The listener learns of the call before dispatch, so it is told of the start even when
        // transport fails.
        identity.onCallStarted(new ApiCallHandle(caller));
        try {
            JSONObject json = null;
            HostResponse response = ((AppHost)this.target).dispatchRequest(request, caller);
            byte[] responseBody = (byte[])response.body;
            int status;
            // The result of MiscUtils.checkedDecrement maps as 0 to 1, 1 to 2, 2 to 3, 4 to 5 and
            // 5 to 6. Any other value, 3 included, maps to 4.
            switch(MiscUtils.checkedDecrement(response.status)) {
                case 0: {
                    status = 1;
                    break;
                }
                case 1: {
                    status = 2;
                    break;
                }
                case 2: {
                    status = 3;
                    break;
                }
                case 4: {
                    status = 5;
                    break;
                }
                case 5: {
                    status = 6;
                    break;
                }
                default: {
                    status = 4;
                }
            }

            // Only status 1 parses the body. Text that is not a JSON object turns the call into
            // status 6 with no JSON.
            if(status == 1) {
                if(responseBody != null) {
                    try {
                        json = new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
                    }
                    catch(JSONException | RuntimeException e) {
                        json = null;
                        status = 6;
                    }
                }
                else {
                    json = null;
                }
            }

            // A successful call must carry a JSON body
            if(status == 1 && json == null) {
                status = 6;
            }

            // httpCode and errorMessage are cast from the response, so a value of the wrong type
            // throws here and is caught below.
            result = new ResourcePool(status, (Integer)response.httpCode, (String)response.errorMessage, json);
        }
        catch(RuntimeException e) {
            // A RuntimeException from dispatch, from a cast or from the response fields yields
            // status 4 with no HTTP code. In both paths onCallFinished runs exactly once.
            result = new ResourcePool(4, null, "transport_error", null);
        }

        identity.onCallFinished(result);
        // The returned ApiCallHandle wraps the same caller that dispatchRequest received.
        return new ApiCallHandle(caller);
    }

    public void applyShaderUniforms(float left, float top, float right, float bottom, float radius, float band, float amount, float dispersion, float highlight, float rim, float shadowRadius, float shadowAlpha, float halo, float limitWidth, float limitHeight, float overlayRed, float overlayGreen, float overlayBlue, float overlayAlpha) {
        // Every uniform is written to the same shader in this order. setDepthEffect takes no value
        // from the caller.
        ShaderEffects.setRect((RuntimeShader) this.target, left, top, right, bottom);
        ShaderEffects.setRadius((RuntimeShader) this.target, radius);
        ShaderEffects.setBand((RuntimeShader) this.target, band);
        ShaderEffects.setAmount((RuntimeShader) this.target, amount);
        ShaderEffects.setDispersion((RuntimeShader) this.target, dispersion);
        ShaderEffects.setDepthEffect((RuntimeShader) this.target);
        ShaderEffects.setHighlight((RuntimeShader) this.target, highlight);
        // Values below a floor are raised to it: a rim of 0.2 becomes 0.5, a negative halo becomes
        // 0, and a zero limit width or height becomes 1.
        ShaderEffects.setRim((RuntimeShader) this.target, Math.max(rim, 0.5f));
        ShaderEffects.setShadowRadius((RuntimeShader) this.target, shadowRadius);
        ShaderEffects.setShadowAlpha((RuntimeShader) this.target, shadowAlpha);
        ShaderEffects.setHalo((RuntimeShader) this.target, Math.max(halo, 0f));
        ShaderEffects.setLimit((RuntimeShader) this.target, Math.max(limitWidth, 1f), Math.max(limitHeight, 1f));
        ShaderEffects.setOverlay((RuntimeShader) this.target, overlayRed, overlayGreen, overlayBlue, overlayAlpha);
    }
    public String readString() throws java.io.IOException {
        // This consumes the 4-byte length and then that many bytes, and decodes them as UTF-8.
        return new String(this.readBytes(), StandardCharsets.UTF_8);
    }

    public int readInt() throws java.io.IOException {
        ByteBuffer buffer = (ByteBuffer) this.target;
        // Fewer than 4 remaining bytes throw before anything is read. Otherwise getInt reads in
        // the buffer's current byte order and advances the position by 4.
        if(buffer.remaining() < 4) {
            throw new IOException("truncated ionia result");
        }

        return buffer.getInt();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so the original throwable leaves unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
