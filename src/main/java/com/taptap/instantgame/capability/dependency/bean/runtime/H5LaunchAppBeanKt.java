/*
 * Holds one package-private Gson instance that classes in this package can use for JSON
 * conversion.
 */
package com.taptap.instantgame.capability.dependency.bean.runtime;

import com.google.gson.Gson;

public final class H5LaunchAppBeanKt {
    static final Gson h5LaunchGson = new Gson();
}
