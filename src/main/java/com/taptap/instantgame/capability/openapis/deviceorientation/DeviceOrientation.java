/*
 * Declares the three screen orientation strings, portrait, landscape and landscapeReverse, as
 * constants of a source-only annotation, so the values are fixed text and the annotation itself is
 * absent at runtime.
 */
package com.taptap.instantgame.capability.openapis.deviceorientation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ApiMarker;

@ApiMarker
@Retention(RetentionPolicy.SOURCE)
public @interface DeviceOrientation {


    public static final String PORTRAIT = Companion.PORTRAIT;
    public static final String LANDSCAPE = Companion.LANDSCAPE;
    public static final String LANDSCAPE_REVERSE = Companion.LANDSCAPE_REVERSE;

    /**
     * Holds the literal values; the outer constants copy them and Companion_2 points to its single
     * instance.
     */
    public static final  class Companion {
        public static final String PORTRAIT = "portrait";
        public static final String LANDSCAPE = "landscape";
        public static final String LANDSCAPE_REVERSE = "landscapeReverse";
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }

    public static final Companion Companion_2 = Companion.$$INSTANCE;
}
