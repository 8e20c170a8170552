/*
 * Multi-role bridge whose two untyped fields, primary and secondary, hold different objects
 * depending on the constructor used; each method casts them to the types it needs, so a method
 * works only on an instance set up for its role. In the storage role, primary is a
 * SharedPreferences file and secondary a keystore alias: credentials and a PIN are encrypted with
 * an AES-GCM key from the Android keystore and stored as base64 IV, a colon, and base64
 * ciphertext. In the preferences role, secondary is a SharedPreferences file read for consent,
 * install channel, device id and a profile cache. The heartbeat role (primary an identity store,
 * secondary the app host) checks consent and the endpoint under the host lock, matches each queued
 * snapshot to the device identity, then signs and posts the batch, mapping failures to coded
 * heartbeat exceptions. Other roles forward signing, relay values to a swipe view, read a lazily
 * parsed JSON config and build lazy maps and keys.
 */
package unnamed;

import kotlin.Result;

import kotlin.jvm.internal.Intrinsics;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;

import com.melritec.nsh.NshComponent;
import com.taptap.instantgame.capability.dependency.host.ITapEnv;
import com.taptap.lite.host.AppHost;
import com.taptap.lite.host.RequestSigner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.StringsKt;
import kotlin.ResultKt;
import kotlin.Lazy;

public final class HostBridge2 implements HeartbeatTransport, NshComponent, ITapEnv, SignerBackend {

    public static final String[] COLUMNS = {"name", "length", "last_touch_timestamp"};

    /**
     * What these two fields hold is set by the constructor and the role the instance plays, for
     * example preferences plus key alias, identity store plus host, or a list of frames plus a
     * request body; methods cast them without checking.
     */
    public Object primary;
    public Object secondary;

    public HostBridge2(Object primary) {
        this.primary = primary;
    }

    /**
     * Both results carry code 4; keystore access problems (unrecoverable key or keystore errors)
     * get one message, and every other exception gets the second, more general message.
     */
    public static ApiException2 toStorageError(Exception e) {
        if (!(e instanceof UnrecoverableKeyException) && !(e instanceof KeyStoreException)) {
            return new ApiException2("\u5b89\u5168\u5b58\u50a8\u64cd\u4f5c\u5931\u8d25", 4, null);
        }
        return new ApiException2("\u65e0\u6cd5\u8bbf\u95ee\u5b89\u5168\u5b58\u50a8", 4, null);
    }

    /**
     * Missing fields become empty strings, so a JSON object lacking a field yields a credential
     * that only survives if isValid accepts it; malformed JSON and invalid credentials both return
     * null.
     */
    public static Credential parseCredential(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Credential credential = new Credential(object.optString("kid", ""), object.optString("access_token", ""),
                    object.optString("mac_key", ""), 0);
            if (credential.isValid()) {
                return credential;
            }
        } catch (JSONException e) {
        }
        return null;
    }

    public boolean isPrivacyAccepted() {
        SharedPreferences prefs = (SharedPreferences) secondary;
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean("privacyAccepted", false);
    }

    /**
     * True only when privacy is accepted, the caller's version is non-empty and equals the stored
     * accepted version, and an acceptance id exists. An empty stored version is treated as null,
     * so it never matches; for example, stored "" and caller "3" gives false.
     */
    public boolean isConsentAccepted(String version) {
        if (isPrivacyAccepted() && version != null && !version.isEmpty()) {
            String accepted = getPref("acceptedConsentVersion");
            if (version.equals(accepted == null || accepted.isEmpty() ? null : accepted)
                    && getConsentAcceptanceId() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the encrypted user entry and decrypts it with the keystore key. An entry with no
     * colon, or an empty IV part (index 0), bad base64, a failed decryption or an invalid
     * credential is deleted and null is returned. Keystore and setup errors propagate as
     * ApiException2 instead, so a temporary key problem does not wipe the stored user.
     */
    public Credential loadUser() throws ApiException2 {
        String data = ((SharedPreferences) primary).getString("lite-cn.user", null);
        if (data != null && !data.isEmpty()) {
            int index = data.indexOf(':');
            // indexOf returns -1 when there is no colon and 0 when the IV part is empty; both mean
            // the entry cannot be split into IV and ciphertext.
            if (index <= 0) {
                removeEntry("lite-cn.user");
                return null;
            }
            byte[] iv = RequestSigner.base64Decode(data.substring(0, index));
            byte[] encryptedData = RequestSigner.base64Decode(data.substring(index + 1));
            if (iv != null && encryptedData != null) {
                try {
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // The IV stored with the entry must be reused here, and the 128-bit tag length
                    // must match what GCM produced on encryption, or doFinal fails the
                    // authentication check.
                    cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(128, iv));
                    Credential credential = parseCredential(new String(cipher.doFinal(encryptedData), StandardCharsets.UTF_8));
                    if (credential == null) {
                        removeEntry("lite-cn.user");
                    }
                    return credential;
                } catch (GeneralSecurityException e) {
                    // These exception types mean the key or cipher could not be set up, so the
                    // stored data is kept; anything else, such as a GCM tag mismatch, means the
                    // data itself is bad and falls through to deletion.
                    if (e instanceof UnrecoverableKeyException || e instanceof KeyStoreException || e instanceof NoSuchAlgorithmException || e instanceof InvalidKeyException || e instanceof InvalidAlgorithmParameterException) {
                        throw toStorageError(e);
                    }
                    removeEntry("lite-cn.user");
                    return null;
                } catch (RuntimeException e) {
                    removeEntry("lite-cn.user");
                    return null;
                }
            }
            // Reached when either base64 part fails to decode.
            removeEntry("lite-cn.user");
        }
        return null;
    }

    public float getScale() {
        // Maps the spring position, clamped to 0..1, onto a scale from 1.0 to 1.1; position 0.5
        // gives 1.05, and position 2.0 is clamped to 1 and gives 1.1.
        return MathUtils.lerp(1.0F, 1.1F, MathUtils.clamp(((SpringAnimator) primary).position, 0.0F, 1.0F));
    }

    /**
     * Write-once: the first non-empty channel is kept and later calls return without writing.
     * Being synchronized keeps the read-then-write from interleaving on this instance, and commit
     * writes before returning.
     */
    public synchronized void setInstallChannel(String installChannel) {
        if (secondary == null || installChannel == null || installChannel.isEmpty()) {
            return;
        }

        String existingInstallChannel = getPref("installChannel");
        if (existingInstallChannel != null && !existingInstallChannel.isEmpty())
            return;

        ((SharedPreferences) secondary)
                .edit()
                .putString("installChannel", installChannel)
                .commit();
    }

    /**
     * Returns null when there is no preferences file, when the key is absent, or when the key
     * holds a non-string value, which makes getString throw ClassCastException.
     */
    public String getPref(String key) {
        SharedPreferences prefs = (SharedPreferences)secondary;
        if (prefs == null) {
            return null;
        }
        try {
            return prefs.getString(key, null);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Decrypts the entry under the given key the same way loadUser does and compares the plaintext
     * bytes with the given bytes. Unlike loadUser, it never deletes the entry: any unreadable or
     * mismatching data just gives false, while keystore setup errors still throw.
     */
    public boolean equalsFileData(String str, byte[] other) throws ApiException2 {
        if (other == null) {
            return false;
        }
        String data = ((SharedPreferences)primary).getString(str, null);
        if (data == null || data.isEmpty()) {
            return false;
        }
        int index = data.indexOf(':');
        if (index <= 0) {
            return false;
        }
        String ivB64 = data.substring(0, index);
        String dataB64 = data.substring(index + 1);
        byte[] iv = RequestSigner.base64Decode(ivB64);
        byte[] encryptedData = RequestSigner.base64Decode(dataB64);
        if (iv == null || encryptedData == null) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(128, iv));
            byte[] decryptedData = cipher.doFinal(encryptedData);
            return java.util.Arrays.equals(decryptedData, other);
        } catch (GeneralSecurityException e) {
            if (e instanceof UnrecoverableKeyException || e instanceof KeyStoreException || e instanceof NoSuchAlgorithmException || e instanceof InvalidKeyException || e instanceof InvalidAlgorithmParameterException) {
                throw toStorageError(e);
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Serialises the three credential fields to JSON, encrypts them with a fresh IV and commits
     * the entry synchronously. It returns the plaintext JSON bytes, so the caller receives exactly
     * what was stored.
     */
    public byte[] saveUser(Credential credential) throws ApiException2 {
        if (credential == null || !credential.isValid()) {
            throw new ApiException2("\u9a8c\u8bc1\u51ed\u8bc1\u65e0\u6548\uff0c\u8bf7\u91cd\u8bd5");
        }
        String json;
        try {
            JSONObject object = new JSONObject();
            object.put("kid", credential.kid);
            object.put("access_token", credential.accessToken);
            object.put("mac_key", credential.macKey);
            json = object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException("credential encoding failed", e);
        }
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        byte[] iv;
        byte[] encrypted;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed because the key requires randomized encryption; the keystore picks
            // the IV, which is then read back with getIV and stored in front of the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
            iv = cipher.getIV();
            encrypted = cipher.doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw toStorageError(e);
        }
        // An entry without an IV could never be decrypted, so saving is refused rather than
        // writing an unusable value.
        if (iv == null || iv.length == 0) {
            throw new ApiException2("\u5b89\u5168\u5b58\u50a8\u64cd\u4f5c\u5931\u8d25", 4, null);
        }
        String stored = RequestSigner.base64Encode(iv) + ":" + RequestSigner.base64Encode(encrypted);
        if (!((SharedPreferences) primary).edit().putString("lite-cn.user", stored).commit()) {
            throw new ApiException2("\u5b89\u5168\u5b58\u50a8\u64cd\u4f5c\u5931\u8d25", 4, null);
        }
        return plain;
    }

    /**
     * Stores the PIN in the same IV:ciphertext format. The write counts as successful only if the
     * commit succeeds and the stored value decrypts back to the same bytes.
     */
    public void saveTeenPin(byte[] pin) throws ApiException2 {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
            String stored = RequestSigner.base64Encode(cipher.getIV()) + ":"
                    + RequestSigner.base64Encode(cipher.doFinal(pin));
            // Read the value back to make sure it decrypts to the same PIN.
            if (!((SharedPreferences) primary).edit().putString("teenPin", stored).commit() || !equalsFileData("teenPin", pin)) {
                throw new ApiException2("\u5b89\u5168\u5b58\u50a8\u64cd\u4f5c\u5931\u8d25", 4, null);
            }
        } catch (GeneralSecurityException e) {
            throw toStorageError(e);
        }
    }

    @Override
    public void reset() {
        ((SignerBackend) primary).reset();
    }

    @Override
    public boolean available() {
        // Signing is offered only if the backend reports itself available and the loaded identity
        // is valid with a uid equal to the hash derived from its key material; a load failure
        // counts as unavailable.
        if (((SignerBackend) primary).available()) {
            try {
                DeviceIdentity identity = ((IdentityStore) secondary).load();
                if (identity.isValid() && identity.uid.equals(IdentityHash.derive(identity.keyMaterial))) {
                    return true;
                }
            } catch (SignerException e) {
            }
        }
        return false;
    }

    @Override
    public SignedPayload sign(String alias, String purpose, byte[] payload) throws SignerException {
        // Repeats the full availability check on every call, so an identity that stopped matching
        // is refused with an UNSUPPORTED error before the backend is reached.
        if (!available()) {
            throw SignerErrors.create("UNSUPPORTED");
        }
        return ((SignerBackend) primary).sign(alias, purpose, payload);
    }

    @Override
    public void destroy() {
        // Disarms the view without animation, blocks further arming and resets its outline, in
        // that order, so the view cannot re-arm during teardown.
        SwipeArmView armView = (SwipeArmView) secondary;
        armView.setArmed(false, false);
        armView.armable = false;
        armView.resetOutline();
    }

    @Override
    public String getHostAppId() {
        final String result = getJsonString("hostAppId");
        // A missing or blank config value falls back to a fixed default id.
        return result == null ? "taptap" : result;
    }

    /**
     * Builds language_COUNTRY when a country is set, for example "en" and "US" give "en_US", and
     * the bare language when it is not. Any throwable is captured as a Kotlin Result failure and
     * turned into an empty string.
     */
    @Override
    public String getLanguage() {
        Object result;
        try {
            Locale locale = Locale.getDefault();
            String country = locale.getCountry();
            Intrinsics.checkNotNullExpressionValue(country, "getCountry(...)");
            if (country.length() > 0) {
                result = locale.getLanguage() + "_" + locale.getCountry();
            } else {
                result = locale.getLanguage();
            }
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        return (String) (result instanceof Result.Failure ? "" : result);
    }

    @Override
    public String getTapVersion() {
        String version = getJsonString("tapVersion");
        return version == null ? "" : version;
    }

    public void release() {
        // Drops both references; any later method that casts these fields will then see null.
        primary = null;
        secondary = null;
    }

    public boolean clearProfileCache() {
        SharedPreferences prefs = (SharedPreferences)secondary;
        if (prefs == null) {
            // With no preferences file there is nothing to clear, so this counts as success.
            return true;
        }
        return prefs.edit().remove("profileCache").commit();
    }

    @Override
    public boolean isNightMode() {
        // 0x30 is the Android uiMode night mask and 32 is its night-yes value, so this is true
        // only when night mode is explicitly on.
        return (((Context) primary).getResources().getConfiguration().uiMode & 0x30) == 32;
    }

    @Override
    public boolean isOverseaLite() {
        return false;
    }

    /**
     * Here this instance holds the identity store in primary and the app host in secondary, while
     * the request instance holds the list of frames in primary and the JSON body string in
     * secondary. The whole call shares one 10-second deadline, checked between stages. Each
     * failure becomes a HeartbeatException with a numeric code and reason, and any throwable
     * leaving the method is rethrown unchanged through sneakyThrow.
     */
    @Override
    public BridgeAdapter sendHeartbeat(HostBridge2 request) {
        try {
            if (((List) request.primary).isEmpty()) {
                // An empty batch is rejected with code 11 before any host state is read.
                throw new HeartbeatException(11, 0L, "empty_request");
            }
            long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(10000L);
            AppHost.checkDeadline(deadline);
            HostConfig config;
            int sessionEpoch;
            DeviceIdentity identity;
            try {
                // Consent, origin, port and the session epoch are read together under the host
                // lock, so they describe a single consistent host state. Only port 443 is
                // accepted.
                synchronized (((AppHost) secondary).lock) {
                    AppHost host = (AppHost) secondary;
                    if (host.consentRevoked || !host.consentGranted) {
                        throw new HeartbeatException(8, 0L, "consent_required");
                    }
                    config = host.getHostConfig();
                    String origin = (String) config.endpoint.origin;
                    if (origin == null || origin.isEmpty()) {
                        throw new HeartbeatException(1, 0L, "heartbeat_origin_unavailable");
                    }
                    if (config.endpoint.port != 443) {
                        throw new HeartbeatException(1, 0L, "heartbeat_origin_port_unavailable");
                    }
                    sessionEpoch = ((AppHost) secondary).sessionEpoch;
                }
                IdentityStore store = (IdentityStore) primary;
                if (store == null) {
                    throw new HeartbeatException(1, 0L, "heartbeat_identity_unavailable");
                }
                // The identity is loaded outside the host lock; loader failures of either kind
                // collapse into the same identity_unavailable reason.
                identity = store.load();
                AppHost.checkDeadline(deadline);
            } catch (SignerException e) {
                throw new HeartbeatException(1, 0L, "heartbeat_identity_unavailable");
            } catch (RuntimeException e) {
                throw new HeartbeatException(1, 0L, "heartbeat_identity_unavailable");
            }
            if (!identity.isValid()) {
                throw new HeartbeatException(1, 0L, "heartbeat_identity_unavailable");
            }
            boolean hasGameEvent = false;
            // Every frame's JSON must name the current identity's uid. A vid, if present and
            // non-empty, must also match; an empty or missing vid is accepted. For example, uid
            // "a" with vid "" passes for an identity with uid "a", while vid "x" fails when the
            // identity's vid is "y".
            for (PayloadFrame event : (List<PayloadFrame>) request.primary) {
                Map snapshot;
                try {
                    snapshot = SimpleJsonParser.parse(event.json);
                } catch (RuntimeException e) {
                    throw new HeartbeatException(11, 0L, "invalid_snapshot");
                }
                Object uidValue = snapshot.get("uid");
                String uid = uidValue instanceof String ? (String) uidValue : "";
                Object vidValue = snapshot.get("vid");
                String vid = vidValue instanceof String ? (String) vidValue : "";
                Object kindValue = snapshot.get("kind");
                String kind = kindValue instanceof String ? (String) kindValue : "";
                if (!identity.uid.equals(uid) || !vid.isEmpty() && !identity.vid.equals(vid)) {
                    throw new HeartbeatException(7, 0L, "heartbeat_identity_changed");
                }
                // A game event only changes which reason is reported when no usable user
                // credential is available.
                if ("game".equals(kind)) {
                    hasGameEvent = true;
                }
            }
            Credential credential;
            try {
                credential = ((AppHost) secondary).loadHeartbeatCredential(config);
            } catch (ApiException2 e) {
                throw new HeartbeatException(1, 0L, "heartbeat_user_mac_unavailable");
            }
            // Sending needs a valid credential and a non-empty identity vid; either gap stops the
            // request before any network call.
            if (credential == null || !credential.isValid() || identity.vid.isEmpty()) {
                String reason = hasGameEvent ? "heartbeat_game_user_required" : "heartbeat_user_required";
                throw new HeartbeatException(1, 0L, reason);
            }
            String kid = credential.kid;
            HttpResult call = null;
            AppHttpResponse response = null;
            try {
                // checkDeadline returns the time left as an int, which is used for all three
                // timeout arguments of the request, so no stage can outlast the shared deadline.
                int timeout = AppHost.checkDeadline(deadline);
                ((AppHost) secondary).ensureSession(sessionEpoch, null);
                String userAgent = ((AppHost) secondary).buildUserAgent(config, false);
                String url = (String) config.endpoint.origin + "/v1/heartbeats";
                LinkedHashMap headers = new LinkedHashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("X-UA", userAgent);
                headers.put("X-Lite-Client-Time", MathUtils.formatClientTime(System.currentTimeMillis()));
                // The Authorization value signs the URL and method with the credential's kid and
                // mac key; the access token, when present, is sent separately in X-UT.
                headers.put("Authorization",
                        RequestSigner.signRequest(((AppHost) secondary).getSigningContext(), url,
                                "POST", credential.kid, credential.macKey));
                if (!credential.accessToken.isEmpty()) {
                    headers.put("X-UT", credential.accessToken);
                }
                ((AppHost) secondary).addCommonHeaders(headers, url, config);
                byte[] body = ((String) request.secondary).getBytes(StandardCharsets.UTF_8);
                try {
                    // The host's engine (QiniuHostsInterceptor) sends the heartbeat route through Ionia.
                    call = ((HttpCallFactory) config.endpoint.httpEngine).resolve(
                            new AppHttpRequest(url, "POST", headers, body, timeout, timeout, timeout, null));
                    ((AppHost) secondary).trackCall(call, null);
                    // The call is tracked before it runs and untracked in the finally block, so
                    // the host can see it for its whole life, including when it fails.
                    response = call.execute();
                    AppHost.checkDeadline(deadline);
                    int status = response.code();
                    byte[] responseBytes;
                    try {
                        // Responses above 262144 bytes (256 KiB), whether declared by content
                        // length or found while reading, are replaced by an empty body instead of
                        // failing the call.
                        if (response.contentLength() > 262144L) {
                            throw new ResponseTooLargeException();
                        }
                        responseBytes = AppHost.readLimited(response.body(), 262144);
                    } catch (ResponseTooLargeException e) {
                        responseBytes = new byte[0];
                    }
                    AppHost.checkDeadline(deadline);
                    ((AppHost) secondary).ensureSession(sessionEpoch, null);
                    String responseText = new String(responseBytes, StandardCharsets.UTF_8);
                    // Retry-After is parsed to milliseconds and rounded up to whole seconds for
                    // the error, for example 1500 ms gives 2 s. Long.MAX_VALUE is special-cased to
                    // Long.MAX_VALUE / 1000 (9223372036854775) because adding 999 to it would
                    // overflow.
                    long retryAfterMillis = AppHost.parseRetryAfter(response.header("Retry-After"));
                    if (status != 200) {
                        HeartbeatException error = AckProtocol.toSyncException(status,
                                retryAfterMillis == Long.MAX_VALUE ? 9223372036854775L
                                        : (retryAfterMillis + 999L) / 1000L, responseText);
                        // A 401 with code 7 is reported to the identity store.
                        if (status == 401 && error.code == 7) {
                            // Invalidation is best-effort; a failure there must not hide the
                            // original status error, which is thrown next.
                            try {
                                ((IdentityStore) primary).invalidate(identity, kid);
                            } catch (RuntimeException e) {
                            }
                        }
                        throw error;
                    }
                    return AckProtocol.parseAck(retryAfterMillis, responseText);
                } catch (SocketTimeoutException e) {
                    throw new HeartbeatException(3, 0L, "timeout");
                } catch (IOException e) {
                    // A general IO error is reported as a timeout (code 3) if the deadline has
                    // already passed, and otherwise as a network error (code 2).
                    boolean timedOut = System.nanoTime() >= deadline;
                    throw new HeartbeatException(timedOut ? 3 : 2, 0L, timedOut ? "timeout" : "network");
                } finally {
                    ((AppHost) secondary).untrackCall(call, null);
                    AppHost.closeQuietly(response, call);
                }
            } catch (ApiException2 e) {
                // An ApiException2 here, from the session or deadline checks, is reported as a
                // cancelled heartbeat.
                throw new HeartbeatException(1, 0L, "heartbeat_cancelled");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public StatusResult getHeartbeatSupport() {
        synchronized (((AppHost) secondary).lock) {
            HostConfig config = ((AppHost) secondary).getHostConfig();
            AppHost host = (AppHost) secondary;
            if (!host.consentRevoked && host.consentGranted) {
                String origin = (String) config.endpoint.origin;
                if (origin != null && !origin.isEmpty()) {
                    EndpointConfig endpoint = config.endpoint;
                    if (endpoint.port == 443 && !((String) endpoint.macKey).isEmpty()) {
                        return new StatusResult(true, "heartbeat_user_mac");
                    }
                }
            }
            return new StatusResult(false, "heartbeat_configuration_unavailable");
        }
    }

    /**
     * An empty stored id is normalised to null, so callers only need a null check.
     */
    public String getConsentAcceptanceId() {
        String id = getPref("consentAcceptanceId");
        if (id != null && !id.isEmpty()) {
            return id;
        }
        return null;
    }

    /**
     * Uses a synchronous commit so that a failed delete is reported as a code-4 error instead of
     * being lost.
     */
    public void removeEntry(String key) throws ApiException2 {
        if (!((SharedPreferences) primary).edit().remove(key).commit()) {
            throw new ApiException2("\u5b89\u5168\u5b58\u50a8\u64cd\u4f5c\u5931\u8d25", 4, null);
        }
    }

    /**
     * Returns the id under the current key. Otherwise it moves an id from the legacy key to the
     * current key and returns it. A new random UUID is created only when allowCreate is true;
     * otherwise an error is thrown. The migration and the new id are written with apply, so they
     * reach disk asynchronously.
     */
    public String getDeviceId(boolean allowCreate) throws ApiException2 {
        SharedPreferences prefs = (SharedPreferences) secondary;
        String deviceId = getPref("DeviceUniqueIDForTapTap");
        if (deviceId != null && !deviceId.isEmpty()) {
            return deviceId;
        }
        // Move an id stored under the old key to the current one.
        String legacyId = getPref("deviceID");
        if (legacyId != null && !legacyId.isEmpty()) {
            prefs.edit().putString("DeviceUniqueIDForTapTap", legacyId).remove("deviceID").apply();
            return legacyId;
        }
        if (!allowCreate) {
            throw new ApiException2("\u8bf7\u5148\u540c\u610f\u9690\u79c1\u653f\u7b56");
        }
        String newId = UUID.randomUUID().toString();
        prefs.edit().putString("DeviceUniqueIDForTapTap", newId).apply();
        return newId;
    }

    public String getJsonString(String key) {
        Object result;
        try {
            // secondary holds a Lazy that parses the config on first access; any throwable from
            // it, or from reading the value, yields null.
            JSONObject config = (JSONObject) ((Lazy) secondary).getValue();
            if (config != null) {
                String value = config.optString(key);
                result = value;
                // org.json's optString returns an empty string for a missing key, so missing,
                // empty and whitespace-only values all come back as null.
                if (result == null || StringsKt.isBlank(value)) {
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        return (String) (!(result instanceof Result.Failure) ? result : null);
    }

    @Override
    public void setAnimatedNumber(String name, double value) {
        SwipeArmView armView = (SwipeArmView) secondary;
        if (!Double.isNaN(value) && !Double.isInfinite(value)) {
            float clamped = 0.0F;
            if ("progress".equals(name)) {
                float progress = (float) value;
                if (!(progress < 0.0F)) {
                    clamped = 1.0F;
                    if (!(progress > 1.0F)) {
                        clamped = progress;
                    }
                }
                armView.armEnabled = true;
                if (clamped != armView.progress) {
                    armView.progress = clamped;
                    armView.updateOutline();
                }
            } else if ("nativePull".equals(name)) {
                float max = Math.max(0.0F, (float) value);
                if (max != armView.offsetDp) {
                    armView.offsetDp = max;
                    armView.updateOutline();
                }
            } else if ("headerHeight".equals(name)) {
                float max = Math.max(0.0F, (float) value);
                if (max != armView.collapseDp) {
                    armView.collapseDp = max;
                    armView.updateOutline();
                }
            } else if ("armPull".equals(name)) {
                float armPull = (float) value;
                if (armPull != armView.scrollY) {
                    armView.scrollY = armPull;
                    armView.checkArmState();
                }
            }
        }
    }

    @Override
    public void setProp(String name, Object value) {
        SwipeArmView armView = (SwipeArmView) secondary;
        int index = 3;
        float clamped = 0.0F;
        switch (name) {
            case "masks": {
                // Missing or unconvertible values default to true for masks and to false for
                // tracking.
                boolean masks = CommonUtils3.toBoolean(value, true);
                if (masks == armView.active) {
                    break;
                }
                armView.active = masks;
                armView.updateOutline();
                return;
            }
            case "tracking": {
                boolean tracking = CommonUtils3.toBoolean(value, false);
                if (tracking == armView.armable) {
                    break;
                }
                armView.armable = tracking;
                // Toggling tracking always disarms the view first, then re-evaluates the arm state
                // with the new setting.
                armView.setArmed(false, false);
                armView.checkArmState();
                return;
            }
            case "trackingToken":
                // Non-numeric tokens reset the token to 0.
                armView.token = value instanceof Number ? ((Number) value).doubleValue() : 0.0;
                return;
            case "armDistance": {
                float max = Math.max(0.0F, CommonUtils3.toFloat(value, 0.0F));
                if (max == armView.armThreshold) {
                    break;
                }
                armView.armThreshold = max;
                armView.checkArmState();
                return;
            }
            case "armRelease": {
                float max = Math.max(0.0F, CommonUtils3.toFloat(value, 0.0F));
                if (max == armView.releaseThreshold) {
                    break;
                }
                armView.releaseThreshold = max;
                armView.checkArmState();
                return;
            }
            default: {
                if (!(value instanceof Number)) {
                    break;
                }
                float floatValue = ((Number) value).floatValue();
                if (!Float.isNaN(floatValue) && !Float.isInfinite(floatValue)) {
                    // Names map to an index: nativePull 0, progress 1, armPull 2; headerHeight
                    // keeps the initial 3, and anything else gets -1, which the next switch
                    // ignores.
                    switch (name) {
                        case "nativePull":
                            index = 0;
                            break;
                        case "progress":
                            index = 1;
                            break;
                        case "armPull":
                            index = 2;
                            break;
                        case "headerHeight":
                            break;
                        default:
                            index = -1;
                            break;
                    }
                    switch (index) {
                        case 0: {
                            float max = Math.max(0.0F, floatValue);
                            if (max == armView.offsetDp) {
                                break;
                            }
                            armView.offsetDp = max;
                            armView.updateOutline();
                            return;
                        }
                        case 1: {
                            if (!(floatValue < 0.0F)) {
                                clamped = 1.0F;
                                if (!(floatValue > 1.0F)) {
                                    clamped = floatValue;
                                }
                            }
                            armView.armEnabled = true;
                            if (clamped == armView.progress) {
                                break;
                            }
                            armView.progress = clamped;
                            armView.updateOutline();
                            return;
                        }
                        case 2:
                            if (floatValue == armView.scrollY) {
                                break;
                            }
                            armView.scrollY = floatValue;
                            armView.checkArmState();
                            return;
                        case 3: {
                            float max = Math.max(0.0F, floatValue);
                            if (max == armView.collapseDp) {
                                break;
                            }
                            armView.collapseDp = max;
                            armView.updateOutline();
                            return;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * The first call copies the map in primary into an unmodifiable snapshot. Later calls return
     * that same snapshot, so changes made to primary afterwards are not seen.
     */
    public synchronized Map getSnapshot() {
        if (secondary == null) {
            secondary = Collections.unmodifiableMap(new HashMap<>((HashMap) primary));
        }
        return (Map) secondary;
    }

    @Override
    public View view() {
        return (SwipeArmView) secondary;
    }

    /**
     * Invokes a static method on the class held in secondary. Lookup and access failures, and
     * exceptions thrown by the method, become IllegalStateException; for a thrown exception only
     * the simple class name of its cause is kept in the message.
     */
    public void invokeStatic(String methodName, Class[] parameterTypes, Object... args) {
        try {
            ((Class) secondary).getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(MiscUtils.concatTriple("TapDB ", methodName, " is not callable"), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw new IllegalStateException(MiscUtils.newBuilderTriple("TapDB ", methodName, " failed: ")
                    .append(cause == null ? e.getClass().getSimpleName() : cause.getClass().getSimpleName()).toString());
        }
    }

    /**
     * Loads the AES key under the alias in secondary from the Android keystore, generating a
     * 256-bit GCM key without padding if none exists. Randomized encryption is required, so
     * callers must let the cipher choose IVs on encryption. Every failure becomes a code-4
     * ApiException2.
     */
    public SecretKey getOrCreateKey() throws ApiException2 {
        String alias = (String)secondary;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Key key = keyStore.getKey(alias, null);
            if (key instanceof SecretKey) {
                return (SecretKey)key;
            }
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256).setRandomizedEncryptionRequired(true).build());
            return keyGenerator.generateKey();
        } catch (GeneralSecurityException e) {
            throw toStorageError(e);
        } catch (IOException e) {
            throw toStorageError(e);
        }
    }

    /**
     * The arguments are taken in reverse order compared with the three-argument constructor, where
     * the boolean only selects this direct order.
     */
    public HostBridge2(Object secondary, Object primary) {
        this.secondary = secondary;
        this.primary = primary;
    }

    public HostBridge2(Object primary, Object secondary, boolean inOrder) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public HostBridge2(Context context, int kind) {
        initWithKind(context, kind);
    }

    /**
     * Kind 15 builds two spring animators with the same parameters, 18 one map, 27 two maps, and
     * any other kind a 500-byte direct buffer.
     */
    public HostBridge2(int kind) {
        switch (kind) {
            case 15:
                primary = new SpringAnimator(400.0F, 1.0F, 0.001F);
                secondary = new SpringAnimator(400.0F, 1.0F, 0.001F);
                return;
            case 18:
                primary = new HashMap<>();
                return;
            case 27:
                primary = new HashMap<>();
                secondary = new HashMap<>();
                return;
            default:
                primary = ByteBuffer.allocateDirect(500);
                return;
        }
    }

    /**
     * Keeps the application context when there is one, so the instance does not hold on to a
     * shorter-lived context, and opens a private preferences file with the given name.
     */
    public HostBridge2(Context context, String name) {
        Context applicationContext = context.getApplicationContext();
        primary = applicationContext == null ? context : applicationContext;
        secondary = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public HostBridge2() {
    }

    /**
     * The launch ticket registry (a no-argument instance): the launcher registers each ticket
     * under its key and a launch session takes it out once.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, ScopedOwner> getTable() {
        // Created on first use; the method is synchronized, so concurrent first calls still share
        // one map.
        if (primary == null) {
            primary = new HashMap<String, ScopedOwner>();
        }
        return (Map<String, ScopedOwner>) primary;
    }

    /** The registry's own key; a ticket is honoured only by the registry that issued it. */
    public synchronized String currentValue() {
        // Generated once per instance and then fixed for the rest of the instance's life.
        if (secondary == null) {
            secondary = UUID.randomUUID().toString();
        }
        return (String) secondary;
    }

    private void initWithKind(Context context, int kind) {
        // Kind 23 falls back to the given context when there is no application context; every
        // other kind stores only the application context, which may be null.
        switch (kind) {
            case 23: {
                Context applicationContext;
                if (context == null) {
                    applicationContext = null;
                } else {
                    applicationContext = context.getApplicationContext();
                }
                this.primary = applicationContext != null ? applicationContext : context;
                return;
            }
            default:
                this.primary = context == null ? null : context.getApplicationContext();
                return;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable propagate unchanged; the method never
        // returns, and its return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
