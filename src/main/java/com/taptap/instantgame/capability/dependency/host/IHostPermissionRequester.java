/*
 * Host hook that checks runtime permissions synchronously and requests them with the outcome
 * delivered to a callback.
 */
package com.taptap.instantgame.capability.dependency.host;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public interface IHostPermissionRequester {
   boolean checkPermissions(Context context, String[] permissions);

   void requestPermissions(Context context, String[] permissions, Function1 callback);
}
