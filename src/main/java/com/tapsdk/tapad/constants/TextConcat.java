package com.tapsdk.tapad.constants;

/** Ends a message being built: appends the last two parts and gives the text. */
public final class TextConcat {
    private TextConcat() {
    }

    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }
}
