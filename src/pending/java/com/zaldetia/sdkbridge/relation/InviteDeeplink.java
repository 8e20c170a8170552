package com.zaldetia.sdkbridge.relation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.l00;
import unnamed.tk3;

public final class InviteDeeplink {
    public static final InviteDeeplink INSTANCE = new InviteDeeplink();

    private InviteDeeplink() {
    }

    /**
     * Returns the link unchanged when either argument is null or fails the tk3 checks, including
     * the one for "://". Otherwise app_id is rebuilt as the first query parameter.
     */
    public final String withAppId(String innerDeepLink, String tapAppId) {
        if (innerDeepLink == null || tk3.o0(innerDeepLink) || tapAppId == null || tk3.o0(tapAppId) || !tk3.f0(innerDeepLink, "://", false)) {
            return innerDeepLink;
        }
        int hashIndex = tk3.l0(innerDeepLink, '#', 0, 6);
        String query = "";
        String base = hashIndex >= 0 ? innerDeepLink.substring(0, hashIndex) : innerDeepLink;
        // The fragment keeps its leading '#' and is appended last, after the query.
        String fragment = hashIndex >= 0 ? innerDeepLink.substring(hashIndex) : query;
        int queryIndex = tk3.l0(base, '?', 0, 6);
        String path = queryIndex >= 0 ? base.substring(0, queryIndex) : base;
        if (queryIndex >= 0) {
            query = base.substring(queryIndex + 1);
        }
        Iterable params = (Iterable) tk3.x0(query, new char[]{'&'});
        Collection destination = new ArrayList();
        for (Object element : params) {
            String param = (String) element;
            // Empty parameters are dropped, as are those whose tk3.D0 part matches "app_id" in any
            // letter case. The new app_id is then written once, ahead of the rest.
            if (param.length() > 0 && !tk3.D0(param, '=').equalsIgnoreCase("app_id")) {
                destination.add(element);
            }
        }
        List otherParams = (List) destination;
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        sb.append("?app_id=");
        sb.append(tapAppId);
        if (!otherParams.isEmpty()) {
            sb.append('&');
            sb.append(l00.m0(otherParams, "&", null, null, null, 62));
        }
        sb.append(fragment);
        String result = sb.toString();
        return result;
    }
}
