/*
 * Fetches the authorization afresh on each call, so a sign-in or sign-out affects the next
 * request. getHeaders adds only X-UA. handle writes the MAC Authorization header into the
 * request's header map.
 */
package com.taptap.instantgame.net.handler;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.functions.Function0;

/**
 * Signs a mini-game's requests with the signed-in user's MAC token (ObtainAuthorization): the
 * HMAC-SHA1 of time, nonce, method, address and port by the token's key, with the game's id as
 * the token's ext. Without a token nothing is signed, and the server refuses the request.
 */
public final class DefaultTapHttpSign implements ITapHttpSign {
    /**
     * Invoked at each signing, so ext is whatever id it gives at that moment.
     */
    private final Function0<String> instantGameId;

    public DefaultTapHttpSign(Function0<String> instantGameId) {
        this.instantGameId = instantGameId;
    }

    @Override
    public Map<String, String> getHeaders(String moduleName, String moduleVersion, String method) {
        Map<String, String> headers = new LinkedHashMap<>();
        IObtainAuthorization auth = ObtainAuthorization.INSTANCE.getOAuthKey();
        // An empty X-UA is left out, not sent blank.
        if (auth != null && !auth.getAuthXUA().isEmpty()) {
            headers.put("X-UA", auth.getAuthXUA());
        }
        return headers;
    }

    @Override
    public void handle(HandleData data) {
        IObtainAuthorization auth = ObtainAuthorization.INSTANCE.getOAuthKey();
        // When any piece is missing, the headers are left untouched.
        if (!data.enableAuthorization || auth == null || auth.getAuthKeyId().isEmpty() || auth.getAuthMacKey().isEmpty()) {
            return;
        }
        try {
            URL url = new URL(data.url);
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            long ts = System.currentTimeMillis() / 1000;
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            // The 8 random bytes become 11 URL-safe Base64 characters without padding.
            String nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
            String ext = instantGameId.invoke();
            // Each field ends with a newline, including ext; changing their order or text changes
            // the MAC.
            String normalized = ts + "\n" + nonce + "\n" + data.method + "\n" + url.getFile() + "\n" + url.getHost() + "\n" + port + "\n" + ext + "\n";
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(auth.getAuthMacKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The signature uses standard Base64 with padding, unlike the nonce.
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)));
            data.headers.put("Authorization", "MAC id=\"" + auth.getAuthKeyId() + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + signature + "\",ext=\"" + ext + "\"");
        } catch (MalformedURLException e) {
            // The bad URL travels in the exception's message.
            throw new IllegalArgumentException(data.url, e);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
