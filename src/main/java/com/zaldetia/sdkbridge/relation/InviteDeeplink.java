package com.zaldetia.sdkbridge.relation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class InviteDeeplink {
    public static final InviteDeeplink INSTANCE = new InviteDeeplink();

    private InviteDeeplink() {
    }

    /**
     * Returns the link unchanged when either argument is null or is blank or the link lacks
     * "://". Otherwise app_id is rebuilt as the first query parameter.
     */
    public final String withAppId(String innerDeepLink, String tapAppId) {
        if (innerDeepLink == null || StringsKt.isBlank(innerDeepLink) || tapAppId == null || StringsKt.isBlank(tapAppId) || !StringsKt.contains(innerDeepLink, "://", false)) {
            return innerDeepLink;
        }
        int hashIndex = StringsKt.indexOf(innerDeepLink, '#', 0, false);
        String query = "";
        String base = hashIndex >= 0 ? innerDeepLink.substring(0, hashIndex) : innerDeepLink;
        // The fragment keeps its leading '#' and is appended last, after the query.
        String fragment = hashIndex >= 0 ? innerDeepLink.substring(hashIndex) : query;
        int queryIndex = StringsKt.indexOf(base, '?', 0, false);
        String path = queryIndex >= 0 ? base.substring(0, queryIndex) : base;
        if (queryIndex >= 0) {
            query = base.substring(queryIndex + 1);
        }
        Iterable params = (Iterable) StringsKt.split(query, new char[]{'&'}, false, 0);
        Collection destination = new ArrayList();
        for (Object element : params) {
            String param = (String) element;
            // Empty parameters are dropped, as are those whose name matches "app_id" in any
            // letter case. The new app_id is then written once, ahead of the rest.
            if (param.length() > 0 && !StringsKt.substringBefore(param, '=', param).equalsIgnoreCase("app_id")) {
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
            sb.append(CollectionsKt.joinToString(otherParams, "&", "", "", -1, "...", null));
        }
        sb.append(fragment);
        String result = sb.toString();
        return result;
    }
}
