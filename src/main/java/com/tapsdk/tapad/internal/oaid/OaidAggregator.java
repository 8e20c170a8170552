/*
 * Keeps the app's OAID values and chooses between an OAID supplied by the developer's
 * TapAdCustomController and ones fetched from six device sources. The sources are split into a
 * primary group (settings property and service) fetched by requestOaid, and a fallback group of
 * the other four fetched by supplementOaid only while no OAID is known. Each kind of fetch is
 * guarded by its own AtomicBoolean, so only one is pending at a time. Cached values live in an
 * immutable OaidResult that compare-and-set loops swap whole. Background work carries the
 * RuntimeState.generation from its start and drops its result once the generation moves on.
 * clearOaidCache wipes memory, storage and SharedPreferences when collection is not allowed.
 */
package com.tapsdk.tapad.internal.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.oaid.sources.BuildOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.ContentOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.DeviceOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.PreferenceOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.PropertyOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.ServiceOaidSource;
import com.tapsdk.tapad.internal.runtime.RuntimeState;
import com.tapsdk.tapad.internal.runtime.TaskDispatcher;
import com.tapsdk.tapad.internal.storage.CacheStorage;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;
import com.tapsdk.tapad.oaid.impl.OaidPackageRegistry;
import com.tapsdk.tapad.oaid.impl.OaidProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.DispatchTask7;
import unnamed.MultiSourceAdapter;
import unnamed.OaidInitRunnable;
import unnamed.OaidRunnable;
import unnamed.OaidTimedTask;

/**
 * OAID 管理器
 * 汇总开发者传入的 OAID 与各来源获取的 OAID，并负责缓存清理
 */
public final class OaidAggregator {

    /**
     * These sources are kept as fields so that cacheSourceOaid and clearOaidCache can reach them;
     * the content and build sources live only inside the groups.
     */
    public final PropertyOaidSource settingsSource;
    public final ServiceOaidSource gmsSource;
    public final PreferenceOaidSource huaweiSource;
    public final DeviceOaidSource deviceSource;
    /**
     * allSources fixes the order that getOaid scans; the primary and fallback groups split the
     * same six sources with no overlap.
     */
    public final OaidSourceGroup allSources;
    public final OaidSourceGroup primarySources;
    public final OaidSourceGroup fallbackSources;
    public final TaskDispatcher dispatcher;

    /**
     * Application context saved by initOaid; clearOaidCache falls back to
     * AppContextHolder.INSTANCE when this is null.
     */
    public volatile Context appContext;
    /**
     * Set while a primary fetch is pending. It is cleared by refreshOaidCache, by fetchFromPrimary
     * on a stale generation or an error, or when the executor refuses the task.
     */
    public final AtomicBoolean fetchInProgress = new AtomicBoolean(false);
    /**
     * Same guard for the fallback fetch; it is cleared by finishSupplement, by fetchFromFallback
     * on a stale generation or an error, or when the executor refuses the task.
     */
    public final AtomicBoolean supplementInProgress = new AtomicBoolean(false);
    /**
     * Holds the developer OAID, the settings OAID and the service OAID; it is replaced whole,
     * never changed in place.
     */
    public final AtomicReference<OaidResult> cachedIds;
    public volatile boolean oaidEnabled;

    public OaidAggregator() {
        cachedIds = new AtomicReference<>(new OaidResult("", "", ""));
        oaidEnabled = false;

        settingsSource = new PropertyOaidSource();
        gmsSource = new ServiceOaidSource();
        ContentOaidSource contentSource = new ContentOaidSource();
        huaweiSource = new PreferenceOaidSource();
        deviceSource = new DeviceOaidSource();
        BuildOaidSource buildSource = new BuildOaidSource();

        dispatcher = new TaskDispatcher();

        ArrayList allList = new ArrayList();
        allList.add(settingsSource);
        allList.add(gmsSource);
        allList.add(contentSource);
        allList.add(huaweiSource);
        allList.add(deviceSource);
        allList.add(buildSource);
        allSources = new OaidSourceGroup(allList);

        ArrayList primaryList = new ArrayList();
        primaryList.add(settingsSource);
        primaryList.add(gmsSource);
        primarySources = new OaidSourceGroup(primaryList);

        ArrayList fallbackList = new ArrayList();
        fallbackList.add(contentSource);
        fallbackList.add(huaweiSource);
        fallbackList.add(deviceSource);
        fallbackList.add(buildSource);
        fallbackSources = new OaidSourceGroup(fallbackList);

        // addIfAbsent keeps a duplicate of an equal runnable out of RuntimeState.listeners.
        OaidRunnable registerRunnable = new OaidRunnable(this, 1);
        RuntimeState.listeners.addIfAbsent(registerRunnable);
    }

    /** 确保已收集 OAID/GAID */
    public final Boolean ensureOaid(TapAdCustomController controller, Context context) {
        // If the generation changes during this call, the developer OAID is not cached and false
        // is returned.
        long generationAtStart = RuntimeState.generation.get();
        boolean canCollect = true;
        String devOaid = "";

        if (controller != null) {
            try {
                // A throwing getDevOaid leaves devOaid as the empty string.
                devOaid = controller.getDevOaid();
            } catch (Throwable th) {
                // 开发者实现抛出异常时视为未提供 OAID
            }
            devOaid = OaidUtils.normalize(devOaid);

            if (RuntimeState.isCurrentGeneration(generationAtStart)) {
                String c7aValue = OaidUtils.normalize(devOaid);
                // This CAS loop replaces only the developer slot, keeping the two source slots
                // that concurrent writers may have set.
                while (true) {
                    OaidResult oldResult = (OaidResult) cachedIds.get();
                    OaidResult newResult = new OaidResult(c7aValue, oldResult.settingsOaid, oldResult.gmsOaid);
                    if (cachedIds.compareAndSet(oldResult, newResult)) {
                        break;
                    }
                }
            }

            try {
                canCollect = controller.isCanCollectOaid();
            } catch (Throwable th) {
                // 获取失败时降级为不允许收集
                canCollect = false;
            }
        }

        if (!RuntimeState.isCurrentGeneration(generationAtStart)) {
            return false;
        }

        // The sources are consulted only when the developer gave no OAID and allows collection:
        // the service values are cached, a primary fetch is queued, and a fallback fetch follows
        // if no OAID is known yet.
        if (devOaid.isEmpty() && canCollect) {
            cacheSourceOaid();
            requestOaid(context);
            supplementOaid(context);
        }

        return true;
    }

    public final void requestOaid(Context context) {
        // compareAndSet lets only one primary fetch be pending; the flag is cleared at once if
        // tryExecute refuses the task, so a later call can retry.
        if (RuntimeState.isOaidAllowed() && fetchInProgress.compareAndSet(false, true)) {
            long generation = RuntimeState.generation.get();
            if (!ExecutorUtils.tryExecute(new OaidTimedTask(this, generation, context, 0))) {
                fetchInProgress.set(false);
            }
        }
    }

    /** 不允许收集 OAID 时清除所有 OAID 缓存（内存+SP） */
    public final void clearOaidCache() {
        // Does nothing while RuntimeState allows OAID collection.
        if (RuntimeState.isOaidAllowed()) {
            return;
        }
        OaidResult resetResult = new OaidResult("", "", "");
        cachedIds.set(resetResult);
        dispatcher.reset();
        huaweiSource.cachedOaid = "";
        deviceSource.cachedOaid = "";
        try {
            CacheStorage storage = CacheStorage.getInstance();
            if (storage != null) {
                storage.removeKey("td_c7");
                storage.removeKey("oaid");
            }
        } catch (Throwable th) {
            // 存储不可用时忽略
        }
        // Context choice: the saved context's application context, else the saved context itself,
        // else AppContextHolder.INSTANCE, else none, in which case SharedPreferences are left
        // alone.
        Context appCtx = appContext;
        if (appCtx != null) {
            Context applicationContext = appCtx.getApplicationContext();
            if (applicationContext != null) {
                appCtx = applicationContext;
            }
        } else if (AppContextHolder.INSTANCE != null) {
            appCtx = AppContextHolder.INSTANCE;
        } else {
            appCtx = null;
        }

        OaidProperties.primaryId = "";
        OaidProperties.secondaryId = "";
        OaidProperties.oaid = "";

        if (appCtx != null) {
            Context finalAppCtx =
                    appCtx.getApplicationContext() != null ? appCtx.getApplicationContext() : appCtx;
            try {
                SharedPreferences sp =
                        finalAppCtx.getSharedPreferences("TapAD_OAID_Manufacturer_SP_NAME", Context.MODE_PRIVATE);
                String pkgName = finalAppCtx.getPackageName();
                OaidPackageRegistry.register(pkgName);
                // commit writes synchronously, so the keys are gone from disk when this returns.
                sp.edit()
                        .remove("td_c7a1")
                        .remove("td_c7a2")
                        .remove("td_c7a3")
                        .remove("TapAD_OAID")
                        .remove("MSA_OAID")
                        .remove("GAID")
                        .commit();
            } catch (Throwable th) {
                // SP 不可用时忽略
            }
        }
    }

    /** 缓存各 OAID 源的值 */
    public final void cacheSourceOaid() {
        // Both values are read once, outside the loop, with a null OaidProperties.oaid becoming an
        // empty string; the swap keeps the developer slot.
        String gmsValue = gmsSource.getOaid();
        String settingsValue = OaidProperties.oaid != null ? OaidProperties.oaid : "";
        OaidResult currentResult;
        while (true) {
            currentResult = (OaidResult) cachedIds.get();
            OaidResult updatedResult = new OaidResult(currentResult.oaid, settingsValue, gmsValue);
            if (cachedIds.compareAndSet(currentResult, updatedResult)) {
                return;
            }
        }
    }

    public final void fetchFromPrimary(long generation, Context context) {
        try {
            // A stale generation ends the fetch and clears the flag so that a new fetch can start.
            if (!RuntimeState.isCurrentGeneration(generation)) {
                fetchInProgress.set(false);
                return;
            }
            // The group runs this callback once, when all primary sources have finished or when
            // its 15-second timeout fires.
            DispatchTask7 callback = new DispatchTask7(this, generation, 9);
            primarySources.fetchAll(context, callback);
        } catch (Throwable th) {
            fetchInProgress.set(false);
        }
    }

    public final void finishSupplement() {
        supplementInProgress.set(false);
    }

    /** 初始化 OAID（App 启动时调用） */
    public final void initOaid(TapAdCustomController controller, Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        this.appContext = appContext;

        MultiSourceAdapter checkTask = new MultiSourceAdapter(16);
        OaidInitRunnable initTask = new OaidInitRunnable(this, controller, appContext, 13);
        dispatcher.dispatch(checkTask, RuntimeState.getKey(), initTask);
    }

    /** 获取缓存的 OAID */
    public final String getOaid() {
        // Returns empty when collection is not allowed, whatever is cached.
        if (!RuntimeState.isOaidAllowed()) {
            return "";
        }

        OaidResult cached = (OaidResult) cachedIds.get();
        String cachedA = cached.oaid;
        // Order of choice: the cached developer OAID first, then the first non-empty value from
        // the sources in allSources order.
        if (!cachedA.isEmpty()) {
            return cachedA;
        }

        for (OaidSource source : (List<OaidSource>) allSources.sources) {
            String value = source.getOaid();
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /** 设置是否允许收集 OAID */
    public final void setOaidEnabled(boolean enabled) {
        // The flag is stored both here and in OaidProperties.enabled, the latter under the
        // OaidProperties class lock.
        oaidEnabled = enabled;

        synchronized (OaidProperties.class) {
            OaidProperties.enabled = enabled;
        }
    }

    /** 主来源获取完成后刷新缓存 */
    public final void refreshOaidCache(long generation) {
        try {
            // A stale generation skips the cache update, but fetchInProgress is still cleared, and
            // the same happens on an exception.
            if (RuntimeState.isCurrentGeneration(generation)) {
                cacheSourceOaid();
            }
        } catch (Throwable th) {
            fetchInProgress.set(false);
            return;
        }
        fetchInProgress.set(false);
    }

    /** 尚无 OAID 时从补充来源获取 */
    public final void supplementOaid(Context context) {
        String currentOaid = getOaid();
        // The fallback fetch starts only when collection is allowed, getOaid finds nothing and no
        // supplement is already pending.
        if (RuntimeState.isOaidAllowed() && (currentOaid == null || currentOaid.isEmpty())) {
            if (supplementInProgress.compareAndSet(false, true)) {
                long generation = RuntimeState.generation.get();
                if (!ExecutorUtils.tryExecute(new OaidTimedTask(this, generation, context, 1))) {
                    supplementInProgress.set(false);
                }
            }
        }
    }

    public final void fetchFromFallback(long generation, Context context) {
        try {
            if (!RuntimeState.isCurrentGeneration(generation)) {
                supplementInProgress.set(false);
                return;
            }
            OaidRunnable callback = new OaidRunnable(this, 0);
            fallbackSources.fetchAll(context, callback);
        } catch (Throwable th) {
            supplementInProgress.set(false);
        }
    }
}
