/*
 * Produces 12-character strings whose characters are each picked with Math.random from the 62
 * ASCII letters and digits, through one shared instance.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.utils;

public final class RandomUtils {
    public static final RandomUtils INSTANCE = new RandomUtils();

    private RandomUtils() {
    }

    public final String generateRandomStr() {
        final String randomArr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        char[] result = randomArr.toCharArray();
        StringBuilder StrBuiler = new StringBuilder();
        final int length = result.length;
        for (int i = 0; i < 12; i++) {
            // Math.random() lies in [0,1), so floor(r * 62) is always 0..61 and stays inside the
            // array.
            StrBuiler.append(result[(int) Math.floor(Math.random() * length)]);
        }
        return StrBuiler.toString();
    }

}
