/*
 * Process-wide singleton that checks init arguments and gives out one ad-native object per
 * Context. It also forwards a permission request to an adapter holder through reflection.
 */
package com.tapsdk.tapad.group;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.lib_tapadadapter.TapTapADNManagerHolder;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

public final class DirichletAdManager {


    /**
     * Keys are weak, so an entry can be dropped once its context is no longer strongly referenced
     * elsewhere.
     */
    private final WeakHashMap<Context, DirichletAdNative> adNativeMap = new WeakHashMap<>();

    private DirichletAdManager() {
    }

    /**
     * Checks run in order and stop at the first failure, which reports code -1 to a non-null
     * listener. The context must be an Application instance, not just any Context, and mediaKey
     * must be exactly 64 characters.
     */
    public boolean checkArgs(Context context, DirichletAdConfig config, DirichletSdk.InitListener listener) {
        if (!(context instanceof Application)) {
            if (listener != null) {
                listener.onInitFail(-1,"context 不合法，请输入 Application");
            }
            return false;
        }

        if (config==null) {
            if (listener != null) {
                listener.onInitFail(-1,"config 不能为空");
            }
            return false;
        }

        if (TextUtils.isEmpty(config.mMediaKey) || config.mMediaKey.length()!=64) {
            if (listener != null) {
                listener.onInitFail(-1,"mediaKey 不合法");
            }
            return false;
        }
        return true;
    }

    public static DirichletAdManager get() {
        return ManagerHolder.INSTANCE;
    }

    /**
     * Synchronized so concurrent calls with the same context get the same instance; a null context
     * throws.
     */
    public synchronized  DirichletAdNative createAdNative(Context context){
        if (context == null) {
            throw new RuntimeException("请传入合法的 context");
        }
        if(adNativeMap.containsKey(context)){
            return adNativeMap.get(context);
        }
        DirichletAdNativeImpl adNative = new DirichletAdNativeImpl(context);
        adNativeMap.put(context,adNative);
        return adNative;
    }

    /**
     * The holder class creates the instance on the first get(), and class initialisation makes
     * that creation thread-safe.
     */
    private static final class ManagerHolder {
        static final DirichletAdManager INSTANCE = new DirichletAdManager();
    }

    public void requestPermissionIfNecessary(Context context) {
        try {
            WeakHashMap<Context, TapAdNative> map = TapTapADNManagerHolder.tapAdNativeMap;

            // The method is looked up by name at run time; any failure, including its absence, is
            // silently ignored.
            Method method = TapTapADNManagerHolder.class.getMethod("requestPermissionIfNecessary", Context.class);
            method.invoke(null, context);
        } catch (Throwable ignored) {
        }
    }
}
