package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.status.SDKStatus;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * GDT 初始化器：由配置按类名反射创建。loader 在 initSuccess 为 true 之前一律以 9999 失败。
 */
public class TapGDTManagerHolder implements AdapterInitializer {

    /**
     * Only the start callback sets this. It stays false until success and goes back to false on any
     * failure.
     */
    static final AtomicBoolean initSuccess = new AtomicBoolean(false);

    /** The GDT SDK version this adapter is built against. */
    private static final String SUPPORTED_GDT_VERSION = "4.0.0";

    // What the mediation's detection asks each adapter's initializer (AdapterRegistry.detect), as
    // the CSJ adapter answers it.
    public static String dirichletActualPartnerVersion() {
        return SDKStatus.getIntegrationSDKVersion();
    }

    public static String dirichletPinnedPartnerVersion() {
        return SUPPORTED_GDT_VERSION;
    }

    public static int dirichletCapabilityMask() {
        return 63;
    }

    public static boolean dirichletPlatformSupported() {
        return true;
    }

    @Override
    public void initialize(Context context, AdapterInitConfig config, AdapterInitCallback callback) {
        // An app id kept by an earlier, non-mediated integration must equal the configured media
        // id; a mismatch fails before any setup, as for CSJ.
        final String oldAppId = Utils.getOldAppId();
        if (!TextUtils.isEmpty(oldAppId) && !oldAppId.equals(config.getMediaId())) {
            Log.e("DirichletAD", "有历史非Dirichlet聚合优量汇appId，请迁移");
            callback.onFailure(-1, "有历史非Dirichlet聚合优量汇appId，请迁移, 历史old app_id:" + oldAppId);
            return;
        }
        GDTAdSdk.initWithoutStart(context.getApplicationContext(), config.getMediaId());
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                initSuccess.set(true);
                callback.onSuccess();
            }

            @Override
            public void onStartFailed(Exception e) {
                initSuccess.set(false);
                callback.onFailure(-1, e == null ? "" : String.valueOf(e.getMessage()));
            }
        });
    }

    /** GDT takes no settings after start. */
    @Override
    public void updateGlobalSettings(AdapterInitConfig config, String firstSetting, String secondSetting) {
    }
}
