/*
 * Converts an identity response into a TapDBIdentity after trimming both ids, and returns null
 * when openid is missing or blank after trimming. unionid is optional: a missing or
 * whitespace-only unionid becomes null inside an identity that still carries the openid.
 */
package com.taptap.instantgame.capability.statistics.tapdb;

import unnamed.StringUtils;
import kotlin.jvm.internal.Intrinsics;

public final class TapDBIdentityKt {
    public static final TapDBIdentity toIdentity(TapDBIdentityResponse response) {
        Intrinsics.checkNotNullParameter(response, "<this>");
        String openid = response.getOpenid();
        String unionIdValue = null;
        String trimmedOpenId = openid != null ? StringUtils.trim(openid).toString() : null;
        if (trimmedOpenId != null) {
            // For example, an openid of "  " trims to empty and the whole result is null, whatever
            // unionid holds.
            if (!(trimmedOpenId.length() > 0)) {
                trimmedOpenId = null;
            }
            if (trimmedOpenId != null) {
                String unionid = response.getUnionid();
                String trimmedUnionId = unionid != null ? StringUtils.trim(unionid).toString() : null;
                if (trimmedUnionId != null) {
                    if (!(trimmedUnionId.length() > 0)) {
                        trimmedUnionId = null;
                    }
                    unionIdValue = trimmedUnionId;
                }
                return new TapDBIdentity(trimmedOpenId, unionIdValue);
            }
        }
        return null;
    }
}
