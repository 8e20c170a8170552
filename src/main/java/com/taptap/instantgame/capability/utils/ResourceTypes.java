/*
 * Holds the three string keys that tag a resource as the main package, a subpackage or an offline
 * resource; the empty Companion only mirrors a Kotlin companion object.
 */
package com.taptap.instantgame.capability.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ResourceTypes {
    public static final String MAIN_PACKAGE = "mainPackage";
    public static final String SUB_PACKAGE = "subpackage";
    public static final String OFFLINE_RESOURCE = "offlineResource";

    public static final Companion Companion = new Companion(null);

    public static final class Companion{
        public Companion(DefaultConstructorMarker marker){
            this();
        }

        private Companion(){}
    }
}
