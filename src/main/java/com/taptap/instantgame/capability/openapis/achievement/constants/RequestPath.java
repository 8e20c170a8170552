/*
 * Holds the relative request paths for the increment and unlock achievement calls as string
 * constants.
 */
package com.taptap.instantgame.capability.openapis.achievement.constants;

public final class RequestPath {

    public static final RequestPath INSTANCE = new RequestPath();

    public static final String INCREMENT = "/achievement/v1/increment";
    public static final String UNLOCK = "/achievement/v1/unlock";

    private RequestPath() {
    }
}
