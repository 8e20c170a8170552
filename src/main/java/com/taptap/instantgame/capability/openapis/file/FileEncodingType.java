/*
 * Lists the accepted file encoding names as string constants on a source-only annotation and maps
 * free-form input onto them. Companion holds the literal values, the outer constants copy them,
 * and Companion_2 refers to the one Companion instance. fromValue lower-cases its input and
 * returns the matching constant, or null for names outside the list.
 */
package com.taptap.instantgame.capability.openapis.file;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * 文件编码类型,不支持 GBK
 */
@Retention(RetentionPolicy.SOURCE)
public  @interface FileEncodingType {

    public static final String ASCII = Companion.ASCII;
    public static final String UTF8 = Companion.UTF8;
    public static final String UTF_8 = Companion.UTF_8;
    public static final String BINARY = Companion.BINARY;
    public static final String BASE64 = Companion.BASE64;
    public static final String HEX = Companion.HEX;
    public static final String LATIN1 = Companion.LATIN1;
    public static final String UCS_2 = Companion.UCS_2;
    public static final String UTF_16LE = Companion.UTF_16LE;
    public static final String UTF16LE = Companion.UTF16LE;
    public static final String UCS2 = Companion.UCS2;




    public static final Companion Companion_2 = Companion.$$INSTANCE;

    public static final class Companion {
        public static final String ASCII = "ascii";
        public static final String UTF8 = "utf8";
        public static final String UTF_8 = "utf-8";
        public static final String BINARY = "binary";
        public static final String BASE64 = "base64";
        public static final String HEX = "hex";
        public static final String LATIN1 = "latin1";
        public static final String UCS_2 = "ucs-2";
        public static final String UTF_16LE = "utf-16le";
        public static final String UTF16LE = "utf16le";
        public static final String UCS2 = "ucs2";

        static final Companion $$INSTANCE;

        static {
            $$INSTANCE = new Companion();
        }

        private Companion() {
        }

        /**
         * Accepts any letter case and returns the lower-case name from the list. Spellings are not
         * merged, so "UTF8" yields "utf8" while "UTF-8" yields "utf-8". Names outside the list,
         * such as "gbk" or an empty string, give null, and a null argument throws before any
         * lookup.
         */
        public final String fromValue(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            String lowerValue = value.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerValue, "toLowerCase(...)");
            switch (lowerValue) {
                case "ascii":
                    return "ascii";
                case "utf8":
                    return "utf8";
                case "utf-8":
                    return "utf-8";
                case "binary":
                    return "binary";
                case "base64":
                    return "base64";
                case "hex":
                    return "hex";
                case "latin1":
                    return "latin1";
                case "ucs-2":
                    return "ucs-2";
                case "utf-16le":
                    return "utf-16le";
                case "utf16le":
                    return "utf16le";
                case "ucs2":
                    return "ucs2";
                // Unknown names return null rather than throwing, so callers must treat null as
                // unsupported.
                default:
                    return null;
            }
        }

    }
}
