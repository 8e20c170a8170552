package com.u3d.webglhost.runtime;

import android.net.Uri;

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
     * A url passes when its scheme and host, and its port if the entry names one, match an entry
     * of the list; an entry may be given with or without scheme. A kind with no list passes
     * nothing.
     */
    public boolean isAllowed(String name, String url) {
        DomainWhitelist whitelist = whitelists.get(name);
        if (whitelist == null || url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        if (target.getHost() == null) {
            return false;
        }
        for (String entry : whitelist.domains) {
            Uri allowed = Uri.parse(entry.contains("://") ? entry : target.getScheme() + "://" + entry);
            if (target.getHost().equalsIgnoreCase(allowed.getHost())
                    && (allowed.getScheme() == null || allowed.getScheme().equalsIgnoreCase(target.getScheme()))
                    && (allowed.getPort() == -1 || allowed.getPort() == target.getPort())) {
                return true;
            }
        }
        return false;
    }
}
