/*
 * Builds random identifiers: hex strings from secure random bytes, and session ids that join a
 * date stamp with random alphanumerics.
 */
package com.taptap.instantgame.capability.utils;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

/**
 * @className StringExtKt
 * @description 扩展方法
 */

public final class StringExtKt {
    /**
     * The result is always 2 × size characters, so size 4 gives 8 hex digits and size 0 gives an
     * empty string; a negative size throws when the array is created.
     */
    public static final String generateRandomHexString(int size) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        // Each byte becomes two lowercase hex digits
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", new Function1<Byte, CharSequence>() {
            @Override
            public CharSequence invoke(Byte it) {
                // Masking with 0xff turns a byte such as -1 into 255, so it prints as ff instead
                // of a sign-extended value.
                return String.format("%02x", Integer.valueOf((((Number) it).byteValue() & 0xff)));
            }
        });
    }
    private static final String generateRandomString() {
        char[] charArray = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        Intrinsics.checkNotNullExpressionValue(charArray, "toCharArray(...)");
        StringBuilder result = new StringBuilder();
        int length = charArray.length;
        for (int i = 0; i < 12; i++) {
            // Picks 12 characters from the 62-symbol set with Math.random, so this part does not
            // come from SecureRandom.
            result.append(charArray[(int) Math.floor(Math.random() * length)]);
        }
        String stringBuilder = result.toString();
        Intrinsics.checkNotNullExpressionValue(stringBuilder,"toString(...)");
        return stringBuilder;
    }

    /**
     * 生成会话 ID：日期 (yyMMdd, GMT+8) 加 12 位随机字符
     */
    public static final String generateSessionId() {
        // Digits follow the device's default locale; with Latin digits the result is 6 date
        // characters plus 12 random ones, 18 in total.
        DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String format = dateFormat.format(new Date());
        String stringBuilder = format +
                generateRandomString();
        Intrinsics.checkNotNullExpressionValue(stringBuilder,"toString(...)");
        return stringBuilder;
    }
}
