/*
 * Builds and applies the URL policy for the certification page. parseConfig reads the entry URI
 * and the secure domain list from the "configs" object or the "config_items" rows. Native routines
 * choose the route, and a "url" query parameter in the entry URI can replace it. The resulting
 * policy must allow its own primary URL. parseUri filters a single URI through a native check, and
 * isAllowed also matches that URI against the host set. CertPromptClient uses both to vet prompt
 * origins and URIs opened outside the app.
 */
package com.taptap.lite.host;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiException2;

public final class SecureUrlPolicy {
    public final String primaryUrl;
    /**
     * Hosts keep their insertion order. isAllowed copies them into an array on each call.
     */
    public final LinkedHashSet<String> allowedHosts;
    public final int configVersion;
    public final String appId;
    public final String sessionKey;

    public SecureUrlPolicy(String primaryUrl, LinkedHashSet<String> allowedHosts,
                           int configVersion, String appId, String sessionKey) {
        this.primaryUrl = primaryUrl;
        this.allowedHosts = allowedHosts;
        this.configVersion = configVersion;
        this.appId = appId;
        this.sessionKey = sessionKey;
    }

    /**
     * 解析认证页配置；入口地址可取自 query 中解码出的 url 参数，
     * 路由选择与允许的域名由 native 层决定。
     */
    public static SecureUrlPolicy parseConfig(JSONObject config, String sourceUrl,
                                              int configVersion, String appId, String sessionKey)
            throws ApiException2 {
        // With a null config, both sources stay null; routeSelect sees that through its presence
        // flags.
        JSONObject configs = config == null ? null : config.optJSONObject("configs");
        JSONArray configItems = config == null ? null : config.optJSONArray("config_items");
        String entryUrl = null;
        int configType = 0;
        String secureDomains = null;
        if (configs != null) {
            // configType is 1 for a string entry URI, 2 when the key holds some other value, and 0
            // when the key is absent.
            if (configs.has("certify_idcard_submit_uri")) {
                Object value = configs.opt("certify_idcard_submit_uri");
                if (value instanceof String) {
                    configType = 1;
                    entryUrl = (String) value;
                } else {
                    configType = 2;
                }
            }
            if (configs.has("secure_domains")) {
                Object value = configs.opt("secure_domains");
                if (value instanceof String) secureDomains = (String) value;
            }
        }
        // Only the first non-zero row code is kept. It is thrown after routeSelect, so a
        // routeSelect error takes precedence.
        int firstListenerError = 0;
        if (configItems != null) {
            for (int index = 0; index < configItems.length(); index++) {
                JSONObject item = configItems.optJSONObject(index);
                if (item == null) continue;
                Object value = item.opt("config_value");
                int valueType = value instanceof String ? 1 : 2;
                int[] listener = new int[2];
                int code = VerificationProtocolNative.routeConfigRow(
                        index, item.optString("config_key", ""), valueType, listener);
                if (code != 0 && firstListenerError == 0) {
                    firstListenerError = code;
                }
                // A row with listener[1] of 1 supplies the entry URL, and 2 supplies the domain
                // list. Later rows overwrite earlier ones and the configs values.
                if (listener[1] == 1) {
                    configType = 1;
                    entryUrl = (String) value;
                } else if (listener[1] == 2) {
                    secureDomains = (String) value;
                }
            }
        }
        int[] entry = new int[4];
        String[] entryStrings = new String[2];
        // The native routine gets only presence flags, the type, the URL length and sourceUrl, not
        // the entry URL itself.
        int code = VerificationProtocolNative.routeSelect(
                0,
                config != null,
                configs != null,
                configItems != null,
                configType,
                entryUrl == null ? 0 : entryUrl.length(),
                0,
                sourceUrl,
                entry,
                entryStrings);
        if (code != 0) {
            throw VerificationProtocolNative.verificationError(code);
        }
        if (firstListenerError != 0) {
            throw VerificationProtocolNative.verificationError(firstListenerError);
        }
        // entry[3] > 0 supplies a fallback URL for routeHosts. entry[1] == 1 replaces the entry
        // URL with the native string.
        String fallbackUrl = entry[3] > 0 ? entryStrings[1] : null;
        if (entry[1] == 1) {
            entryUrl = entryStrings[0];
        }
        // Error 32 is used here, and for each later policy failure that has no native code of its
        // own.
        if (entryUrl == null) {
            throw VerificationProtocolNative.verificationError(32);
        }
        URI entryUri = null;
        try {
            // An unparseable entry leaves entryUri null, and routeTarget is told so through its
            // flag.
            entryUri = new URI(entryUrl);
        } catch (URISyntaxException ignored) {
            // 非法入口交由 routeTarget 处理。
        }
        String redirectedUrl = null;
        if (entryUri != null && entryUri.getRawQuery() != null) {
            // Pairs without "=" are skipped, and only the first key that decodes to "url" counts.
            // For example, "a=1&url=x%26y" gives "x&y".
            for (String pair : entryUri.getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length != 2) continue;
                // 读取该字段以确保 CertSessionManager 的静态初始化已执行。
                int nativeOk = CertSessionManager.NATIVE_OK;
                String key;
                try {
                    // The key is decoded too, so a percent-encoded parameter name still matches
                    // "url".
                    key = URLDecoder.decode(parts[0], StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException impossible) {
                    throw new AssertionError(impossible);
                }
                if ("url".equals(key)) {
                    try {
                        redirectedUrl =
                                URLDecoder.decode(parts[1], StandardCharsets.UTF_8.name());
                    } catch (UnsupportedEncodingException impossible) {
                        throw new AssertionError(impossible);
                    }
                    break;
                }
            }
        }
        int[] target = new int[2];
        int targetCode = VerificationProtocolNative.routeTarget(
                0,
                entryUri != null,
                entryUri == null
                        ? ""
                        : entryUri.getScheme() == null ? "" : entryUri.getScheme(),
                redirectedUrl != null,
                target);
        if (targetCode != 0) {
            throw VerificationProtocolNative.verificationError(targetCode);
        }
        // A target[1] of 1 uses the unwrapped url parameter; any other value keeps the entry URL.
        String primaryUrl = target[1] == 1
                ? redirectedUrl : entryUrl;
        if (primaryUrl == null) {
            throw VerificationProtocolNative.verificationError(32);
        }
        String[] loadedDomains = new String[0];
        boolean validDomains = false;
        if (secureDomains != null) {
            try {
                JSONArray domains = new JSONArray(secureDomains);
                // At most 128 domains are read. Elements that are not strings go through
                // optString, which gives "" for JSON null.
                int loadedDomainCapacity = Math.min(domains.length(), 128);
                loadedDomains = new String[loadedDomainCapacity];
                for (int index = 0; index < loadedDomainCapacity; index++) {
                    loadedDomains[index] = domains.optString(index, "");
                }
                validDomains = true;
            } catch (JSONException ignored) {
                // secure_domains 不是合法 JSON 数组时按空列表处理。
                loadedDomains = new String[0];
                validDomains = false;
            }
        }
        // routeHosts writes up to this many hosts, and hosts[1] gives the count used.
        String[] allowedHosts = new String[141];
        int[] hosts = new int[3];
        int hostsCode = VerificationProtocolNative.routeHosts(
                0,
                secureDomains == null ? 0 : secureDomains.length(),
                0,
                validDomains,
                loadedDomains.length,
                sourceUrl,
                fallbackUrl,
                loadedDomains,
                hosts,
                allowedHosts);
        if (hostsCode != 0) {
            throw VerificationProtocolNative.verificationError(32);
        }
        LinkedHashSet<String> allowedHostSet = new LinkedHashSet<>();
        for (int index = 0; index < hosts[1]; index++) allowedHostSet.add(allowedHosts[index]);
        SecureUrlPolicy policy = new SecureUrlPolicy(
                primaryUrl, allowedHostSet, configVersion, appId, sessionKey);
        // A policy that does not allow its own primary URL is rejected.
        if (!policy.isAllowed(primaryUrl)) {
            throw VerificationProtocolNative.verificationError(32);
        }
        return policy;
    }

    /**
     * Returns null for null, unparseable or natively rejected input. Only a decision of 1 returns
     * the parsed URI.
     */
    public static URI parseUri(String value) {
        URI uri = null;
        if (value != null) {
            try {
                uri = new URI(value);
            } catch (URISyntaxException ignored) {
                uri = null;
            }
        }
        if (uri == null) return null;
        int[] decision = new int[2];
        int code = VerificationProtocolNative.browserUrl(
                0,
                value.length(),
                0,
                false,
                false,
                uri.getPort(),
                uri.getRawUserInfo() != null,
                uri.getScheme() == null ? "" : uri.getScheme(),
                uri.getHost() == null ? "" : uri.getHost(),
                decision);
        // The native call gets the scheme, host, port and whether user info is present, with ""
        // for a missing scheme or host.
        return code == 0
                && decision[1] == 1 ? uri : null;
    }

    public final boolean isAllowed(String value) {
        // The URI must first pass parseUri, and then routeAllows checks its parts against the
        // allowed hosts.
        URI uri = parseUri(value);
        if (uri == null) return false;
        String[] hosts = allowedHosts.toArray(new String[0]);
        int[] decision = new int[2];
        int code = VerificationProtocolNative.routeAllows(
                uri.getPort(),
                uri.getRawUserInfo() != null,
                uri.getScheme() == null ? "" : uri.getScheme(),
                uri.getHost() == null ? "" : uri.getHost(),
                hosts,
                decision);
        return code == 0 && decision[1] == 1;
    }
}
