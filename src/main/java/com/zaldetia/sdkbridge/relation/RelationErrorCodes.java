/*
 * Result codes for relation calls: zero for success, minus one for unknown and minus two for
 * binder unavailable or timeout, and positive codes for invalid argument, not found, unsupported,
 * login needed and the friend-list cases 1100017 to 1100020.
 */
package com.zaldetia.sdkbridge.relation;

public final class RelationErrorCodes {
    public static final long BINDER_UNAVAILABLE_OR_TIMEOUT = -2;
    public static final long FRIEND_LIST_DENIED = 1100020;
    public static final long FRIEND_LIST_NEED_CONSENT = 1100019;
    public static final long FRIEND_LIST_NOT_DECLARED = 1100018;
    public static final long FRIEND_LIST_UNSUPPORTED = 1100017;
    public static final RelationErrorCodes INSTANCE = new RelationErrorCodes();
    public static final long INVALID_ARGUMENT = 400;
    public static final long NEED_LOGIN = 400001;
    public static final long NOT_FOUND = 404;
    public static final long SUCCESS = 0;
    public static final long UNKNOWN = -1;
    public static final long UNSUPPORTED = 501;

    private RelationErrorCodes() {
    }
}
