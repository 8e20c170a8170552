package com.taptap.instantgame.capability.utils;

public final class W3cColorUtilsKt {

    public static void main(String[] strArr) {
        main();
    }
    /**
     * Prints "#FF0000FF" because the surrounding spaces are trimmed before lookup.
     */
    public static final void main() {
        String str = W3cColorUtils.INSTANCE.getRealColorStr(" blue   ");
        System.out.println(str);
    }
}
