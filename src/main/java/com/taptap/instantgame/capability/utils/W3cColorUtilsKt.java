/*
 * Prints one sample lookup: " blue   " trims to blue and resolves to #FF0000FF.
 */
package com.taptap.instantgame.capability.utils;

public final class W3cColorUtilsKt {

    public static void main(String[] args) {
        main();
    }
    public static final void main() {
        System.out.println(W3cColorUtils.INSTANCE.getRealColorStr(" blue   "));
    }
}
