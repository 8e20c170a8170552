package com.u3d.webglhost.runtime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The domains a game may reach, per kind of access ("domainWhitelistRequest",
 * "domainWhitelistSocket", "domainWhitelistUdp", "domainWhitelistTcp",
 * "domainWhitelistUploadFile", "domainWhitelistDownloadFile").
 */
public class DomainWhitelistCollection {
    private final Map<String, DomainWhitelist> whitelists = new HashMap<>();

    public static class DomainWhitelist {
        public final String name;
        public final List<String> domains;

        public DomainWhitelist(String name, ArrayList<String> domains) {
            this.name = name;
            this.domains = domains;
        }
    }

    public void addWhitelist(DomainWhitelist whitelist) {
        whitelists.put(whitelist.name, whitelist);
    }

    public DomainWhitelist getWhitelist(String name) {
        return whitelists.get(name);
    }

    /**
     * The lists as the engine takes them: {"domainWhitelistRequest": ["a.com", ...], ...}. The
     * engine refuses a game's request, socket, upload or download to a domain its list lacks.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            for (DomainWhitelist whitelist : whitelists.values()) {
                json.put(whitelist.name, new JSONArray(whitelist.domains));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
