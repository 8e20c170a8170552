package com.tapsdk.tapad.group.ads;

import android.view.MotionEvent;
import android.view.Window;

import com.tapsdk.tapad.internal.ionia.IoniaManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stands in front of a watched activity's Window.Callback: every call goes on to the original,
 * and while attached the touches are first handed to Ionia under the watched ad's scene.
 */
public final class WindowCallbackProxy implements InvocationHandler {
    public final Window.Callback original;
    public final ActivityWindowWatcher watcher;
    public volatile boolean detached;

    public WindowCallbackProxy(Window.Callback original, ActivityWindowWatcher watcher) {
        this.original = original;
        this.watcher = watcher;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (!detached && "dispatchTouchEvent".equals(method.getName())
                && args != null && args.length == 1 && args[0] instanceof MotionEvent) {
            try {
                IoniaManager.INSTANCE.onInteract(watcher.sceneName, watcher.sceneId, (MotionEvent) args[0]);
            } catch (Throwable ignored) {
            }
        }
        try {
            return method.invoke(original, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() == null ? e : e.getCause();
        }
    }
}
