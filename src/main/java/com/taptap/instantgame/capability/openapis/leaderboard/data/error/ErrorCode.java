/*
 * Leaderboard error codes, each giving a client code and a server code through per-constant
 * overrides. The first three use the same number on both sides, while INSUFFICIENT_SCOPES,
 * NOT_LOGIN and UNKNOWN report server code -1. Companion.fromCode turns a server code into a
 * constant by building a server-code map on each call and defaulting to UNKNOWN.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.data.error;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

public enum ErrorCode {
    LEADERBOARD_PERIOD_EXPIRED() {
        @Override
        public int getCliendCode() {
            return 500000;
        }

        @Override
        public int getServerCode() {
            return 500000;
        }
    },
    LEADERBOARD_ID_NOT_FOUND() {
        @Override
        public int getCliendCode() {
            return 500001;
        }

        @Override
        public int getServerCode() {
            return 500001;
        }
    },
    LEADERBOARD_INVALID_ARGUMENTS() {
        @Override
        public int getCliendCode() {
            return 500002;
        }

        @Override
        public int getServerCode() {
            return 500002;
        }
    },
    INSUFFICIENT_SCOPES() {
        @Override
        public int getCliendCode() {
            return 500101;
        }

        @Override
        public int getServerCode() {
            // -1 is shared by three constants, so it cannot identify any one of them on its own.
            return -1;
        }
    },
    NOT_LOGIN() {
        @Override
        public int getCliendCode() {
            return 500102;
        }

        @Override
        public int getServerCode() {
            return -1;
        }
    },
    UNKNOWN() {
        @Override
        public int getCliendCode() {
            return 500199;
        }

        @Override
        public int getServerCode() {
            return -1;
        }
    };

    public static final Companion Companion = new Companion();

    private ErrorCode() {
    }

    public abstract int getCliendCode();

    public abstract int getServerCode();

    public static final class Companion {
        private Companion() {
        }

        public final ErrorCode fromCode(int code) {
            ErrorCode[] codes = ErrorCode.values();
            int capacity = MapsKt.mapCapacity(codes.length);
            // mapCapacity sizes the map for the constant count, with a floor of 16 buckets.
            Map<Integer, ErrorCode> byServerCode = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            // Codes sharing a server code are overwritten by later entries
            for (ErrorCode errorCode : codes) {
                byServerCode.put(errorCode.getServerCode(), errorCode);
            }
            // Since -1 is shared, fromCode(-1) yields UNKNOWN, the last constant with that code.
            // fromCode(500001) gives LEADERBOARD_ID_NOT_FOUND, while fromCode(500101) gives
            // UNKNOWN because 500101 is only a client code.
            ErrorCode result = byServerCode.get(code);
            return result == null ? ErrorCode.UNKNOWN : result;
        }
    }
}
