/*
 * Initialises the partner ad SDK from the adapter's init config and later pushes updated settings
 * to it. initialize rejects a mismatched stored app id, maps the config's network bit flags and
 * privacy switches into the partner config, and stores that config in TTAdSdk.a. It then starts
 * the SDK with a callback that sets the static initSuccess flag, which both loaders check before
 * every request. updateGlobalSettings builds a fresh config holding only the custom data and
 * passes its extra data, privacy settings and local extras to the SDK's ad manager and to a lazily
 * shared mediation manager. The static methods report version pins, page-size support and a
 * capability mask.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.byazt.bvv.e;
import com.byazt.ec.m;
import com.byazt.fd.ti;
import com.byazt.go.lb;
import com.byazt.ux.l;
import com.byazt.wo.n;
import com.byazt.wo.wv;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.group.adapter.AdapterLocation;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.b0;
import unnamed.ba1;
import unnamed.cp3;
import unnamed.jp3;
import unnamed.p42;
import unnamed.sp3;
import unnamed.SdkInstanceHolder;
import unnamed.ug1;
import unnamed.vn;
import unnamed.vp3;
import unnamed.wp;
import unnamed.zb2;
import unnamed.zp3;

public class TapCSJManagerHolder implements AdapterInitializer {
    /**
     * Pinned partner version returned by dirichletPinnedPartnerVersion;
     * dirichletActualPartnerVersion instead asks the running SDK.
     */
    private static final String SUPPORTED_CSJ_VERSION = "7.8.1.5";
    private static final int MIN_SUPPORTED_SDK_INT = 24;

    /**
     * Shared with the loaders in this package; it stays false until the SDK start callback reports
     * success and is set back to false on failure.
     */
    static AtomicBoolean initSuccess = new AtomicBoolean(false);

    public static String dirichletActualPartnerVersion() {
        return SdkInstanceHolder.sdkInstance.getAdManager().getSDKVersion();
    }

    public static String dirichletPinnedPartnerVersion() {
        return SUPPORTED_CSJ_VERSION;
    }

    public static boolean dirichletPlatformSupported() {
        // The platform counts as unsupported only when the system page size is exactly 16384
        // bytes; any other size is reported as supported.
        final long pageSize = Os.sysconf(OsConstants._SC_PAGE_SIZE);
        return pageSize != 16384;
    }

    @Override
    public void initialize(Context context, AdapterInitConfig config,
                           AdapterInitCallback callback) {
        // A stored app id from Utils that differs from the config's media id stops initialisation
        // with code -1 before the SDK is touched; an empty stored id lets it go on.
        final String cachedApplicationId = Utils.getAppId();
        if (!TextUtils.isEmpty(cachedApplicationId)
                && !config.getMediaId().equals(cachedApplicationId)) {
            Log.e("DirichletAD", "有历史非Dirichlet聚合穿山甲appId，请迁移");
            callback.onFailure(-1, "有历史非Dirichlet聚合穿山甲appId，请迁移, 历史old app_id:" + cachedApplicationId);
            return;
        }

        // Translate the adapter's network bit flags into the partner SDK's network type codes.
        final ArrayList<Integer> networkTypes = new ArrayList<>();
        // Bit 0 maps to code 1, bit 1 to 4, bit 2 to 2, bit 3 to 3, bit 4 to 5 and bit 5 to 6,
        // added in that order; for example, mask 5 (bits 0 and 2) yields [1, 2].
        final int mask = config.getDirectDownloadNetworkType();
        if ((mask & 1) != 0) {
            networkTypes.add(1);
        }
        if ((mask & (1 << 1)) != 0) {
            networkTypes.add(4);
        }
        if ((mask & (1 << 2)) != 0) {
            networkTypes.add(2);
        }
        if ((mask & (1 << 3)) != 0) {
            networkTypes.add(3);
        }
        if ((mask & (1 << 4)) != 0) {
            networkTypes.add(5);
        }
        if ((mask & (1 << 5)) != 0) {
            networkTypes.add(6);
        }

        // With no bits set, the array gets length 1 and takes code 4 below, the same code bit 1
        // maps to, so mask 0 yields [4].
        final int[] directDownloadNetworkTypes = new int[networkTypes.isEmpty() ? 1 : networkTypes.size()];
        for (int i = 0; i < networkTypes.size(); i++) {
            directDownloadNetworkTypes[i] = networkTypes.get(i);
        }

        if (networkTypes.isEmpty()) {
            directDownloadNetworkTypes[0] = 4;
        }

        // The settings object is filled in place, and builder.m() later turns it into the config
        // passed to the SDK.
        final b0 builder = new b0(7);
        final wp settings = (wp) builder.c;
        settings.a = config.getMediaId();
        settings.b = config.getMediaName();
        settings.d = config.getTheme();
        settings.e = config.isAllowShowNotify();
        settings.f = config.isDebug();
        settings.c = config.getData();
        settings.g = directDownloadNetworkTypes;
        settings.h = config.isSupportMultiProcess();

        // Each answer reads the adapter config when the SDK asks, rather than copying the values
        // at init.
        settings.i = new zp3() {
            @Override
            public boolean alist() {
                return config.isCanGetInstallList();
            }

            @Override
            public String getAndroidId() {
                return "";
            }

            @Override
            public String getDevImei() {
                return config.getImei();
            }

            @Override
            public String getDevOaid() {
                return config.getOaid();
            }

            @Override
            public String getMacAddress() {
                return config.isCanUseCoarseWifiLocation() ? null : "";
            }

            @Override
            public ug1 getMediationPrivacyConfig() {
                return new vn() {
                    @Override
                    public List<String> getCustomAppList() {
                        return Collections.emptyList();
                    }

                    @Override
                    public List<String> getCustomDevImeis() {
                        final String imei = config.getImei();
                        if (TextUtils.isEmpty(imei)) {
                            return Collections.emptyList();
                        }

                        return Collections.singletonList(imei);
                    }

                    @Override
                    public boolean isCanUseOaid() {
                        return config.isCanUseOaid();
                    }

                    @Override
                    public boolean isLimitPersonalAds() {
                        // These two answers are always opposite, since both follow
                        // isPersonalizedAdEnabled with one of them negated.
                        return !config.isPersonalizedAdEnabled();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return config.isPersonalizedAdEnabled();
                    }
                };
            }

            @Override
            public p42 getTTLocation() {
                // Offers a location only when coarse location use is allowed and the config holds
                // a location; otherwise it returns null.
                if (!config.isCanUseCoarseWifiLocation()) {
                    return null;
                }

                final AdapterLocation location = config.getLocation();
                if (location == null) {
                    return null;
                }

                return new p42() {
                    @Override
                    public double getLatitude() {
                        return location.getLatitude();
                    }

                    @Override
                    public double getLongitude() {
                        return location.getLongitude();
                    }
                };
            }

            @Override
            public boolean isCanUseAndroidId() {
                return config.isCanUseAndroidId();
            }

            @Override
            public boolean isCanUseLocation() {
                return config.isCanUseCoarseWifiLocation();
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return config.isCanUseRecordAudio();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return config.isCanUsePhoneState();
            }

            @Override
            public boolean isCanUseWifiState() {
                return config.isCanUseCoarseWifiLocation();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return config.isCanUseWriteExternal();
            }

            @Override
            public Map<String, Object> userPrivacyConfig() {
                final Map<String, Object> privacyConfig = ba1.n("mcod", "0");
                // motion_info is "1" when sensor use is allowed and "0" otherwise.
                privacyConfig.put("motion_info", config.isCanUseSensor() ? "1" : "0");
                return privacyConfig;
            }
        };

        final cp3 ttAdConfig = builder.m();

        ti.k(context);

        // Stamps the config's map with the elapsed-realtime time of this init under csj_c_i_ts,
        // when that map exists.
        if (ttAdConfig.i != null) {
            ttAdConfig.i.put("csj_c_i_ts", SystemClock.elapsedRealtime());
        }

        // The config is stored in TTAdSdk.a before start; if the stored config's f flag is set,
        // wv.k() runs first.
        TTAdSdk.a = ttAdConfig;
        final cp3 currentConfig = TTAdSdk.a;
        if (currentConfig != null && currentConfig.f) {
            wv.k();
        }

        // initSuccess is updated before the adapter callback runs, so a loader started from inside
        // that callback already sees the new state.
        final sp3 initCallback = new sp3() {
            @Override
            public void fail(int code, String msg) {
                initSuccess.set(false);
                callback.onFailure(code, msg);
            }

            @Override
            public void success() {
                initSuccess.set(true);
                callback.onSuccess();
            }
        };

        // A null context or config throws here instead of reaching the callback, so neither
        // onSuccess nor onFailure is invoked in that case.
        if (context == null) {
            throw new IllegalArgumentException("Context is null, please check.");
        }

        if (currentConfig == null) {
            throw new IllegalArgumentException("TTAdConfig is null, please check.");
        }

        vp3.Q(context);

        // Live init settings from the config's map are applied only when n.k() is false and the
        // live_init entry is a Map.
        if (!n.k()) {
            if (currentConfig.i != null) {
                Object liveInitConfig = currentConfig.i.get("live_init");
                if (liveInitConfig instanceof Map) {
                    m.k().k((Map) liveInitConfig);
                }
            }
        }

        if (TTAdSdk.a == null) {
            throw new IllegalArgumentException("TTAdConfig is null, please exec TTAdSdk.init before TTAdSdk.start.");
        }

        // Starts the SDK; the result arrives later through initCallback, not on return.
        SdkInstanceHolder.sdkInstance.k(
                vp3.A(),
                TTAdSdk.a,
                initCallback
        );
    }

    @Override
    public void updateGlobalSettings(AdapterInitConfig config, String mediaName,
                                     String appName) {
        // A fresh config holding only the custom data, with every other setting left at the
        // builder's defaults.
        final b0 builder = new b0(7);
        ((wp) builder.c).c = config.getData();

        final cp3 ttAdConfig = builder.m();

        // The whole update is skipped when n.k() is true or when the client has no ad manager.
        if (!n.k()) {
            final e adClient = SdkInstanceHolder.sdkInstance;
            final jp3 adManager = adClient.getAdManager();
            if (adManager == null) {
                return;
            }

            final Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(ttAdConfig.c)) {
                bundle.putString("extra_data", ttAdConfig.c);
            }

            if (!TextUtils.isEmpty(null)) {
                bundle.putString("keywords", null);
            }
            // Extra data is sent only when the bundle holds an entry, that is, when the config's
            // custom data is non-empty.
            if (!bundle.keySet().isEmpty()) {
                adManager.getExtra(SparseArray.class, bundle);
            }

            // Lazily create the shared holder of the mediation manager.
            if (zb2.c == null) {
                // The second null test inside the lock keeps two threads from each creating a
                // holder.
                synchronized (zb2.class) {
                    if (zb2.c == null) {
                        zb2.c = new zb2(0);
                    }
                }
            }

            l mediationManager = null;
            final zb2 managerHolder = zb2.c;
            // Holding the holder's lock makes fetching the current manager object and updating the
            // wrapper one step for concurrent callers.
            synchronized (managerHolder) {
                final Bundle managerBundle = new Bundle();
                managerBundle.putString("mediation_manager", "mediation_manager");
                final jp3 currentManager = adClient.getAdManager();
                // previousExtra detects when the ad manager returns a different object; if there
                // is no current manager, zb2.d keeps its old value and the wrapper is reused
                // unchanged.
                final Object previousExtra = zb2.d;
                if (currentManager != null) {
                    zb2.d = currentManager.getExtra(null, managerBundle);
                }
                // Create the wrapper once, and rebind it when the underlying object changes.
                if (zb2.d != null) {
                    if (managerHolder.b == null) {
                        managerHolder.b = new l(lb.k(zb2.d));
                    } else if (previousExtra != zb2.d) {
                        ((l) managerHolder.b).k(lb.k(zb2.d));
                    }
                    mediationManager = (l) managerHolder.b;
                }
            }

            // Privacy config is pushed when present, and local extras only when the map is
            // non-empty.
            if (mediationManager != null) {
                if (ttAdConfig.j != null) {
                    mediationManager.updatePrivacyConfig(ttAdConfig.j);
                }
                if (ttAdConfig.i != null && !ttAdConfig.i.isEmpty()) {
                    mediationManager.updateLocalExtra(ttAdConfig.i);
                }
            }
        }
    }

    /**
     * Sets bits 0 through 5, giving 1+2+4+8+16+32 = 63.
     */
    public static int dirichletCapabilityMask() {
        return (1 << 0) | (1 << 1) | (1 << 2) | (1 << 3) | (1 << 4) | (1 << 5);
    }


    /**
     * Both version rules return a fixed 1.
     */
    public static int dirichletPartnerVersionRule() {
        return 1;
    }

    public static int dirichletAdapterVersionRule() {
        return 1;
    }

}
