/*
 * Suspend-style factory: the Continuation parameter and Object return are Kotlin's compiled
 * suspend form.
 */
package com.taptap.instantgame.capability.dependency.webview;

import android.content.Context;

import kotlin.coroutines.Continuation;

public interface IWebViewFactory {

    Object create(Context context, long hostFrameworkHandle, Continuation continuation);

}
