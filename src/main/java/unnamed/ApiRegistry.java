/*
 * Holds four fixed lists that tie bridge API names to the capability classes behind them, built
 * once when the class is loaded. SUPPORTED_APIS holds bare Class objects, while the other three
 * hold kotlin.Pair entries whose first component is a String name and whose second is a Class. The
 * lists are declared with raw List types, so a reader must cast each element to Class or Pair
 * itself. The class is abstract and has only static members, so it is used through its fields
 * rather than through instances.
 */
package unnamed;

import com.taptap.instantgame.capability.ad.BannerAd;
import com.taptap.instantgame.capability.ad.CustomAd;
import com.taptap.instantgame.capability.ad.GridAd;
import com.taptap.instantgame.capability.ad.InterstitialAd;
import com.taptap.instantgame.capability.ad.RewardedVideoAd;
import com.taptap.instantgame.capability.debug.TapDebugManager;
import com.taptap.instantgame.capability.download.DownloadTask;
import com.taptap.instantgame.capability.interface_.WxInteractive;
import com.taptap.instantgame.capability.log.LogManager;
import com.taptap.instantgame.capability.log.RealtimeLogManager;
import com.taptap.instantgame.capability.offline.OfflineModeManager;
import com.taptap.instantgame.capability.openapis.H5FileSystemManager;
import com.taptap.instantgame.capability.openapis.TapAchievement;
import com.taptap.instantgame.capability.openapis.TapAppAuthorizeSetting;
import com.taptap.instantgame.capability.openapis.TapDeviceOrientation;
import com.taptap.instantgame.capability.openapis.TapShare;
import com.taptap.instantgame.capability.openapis.TapSystemInfo;
import com.taptap.instantgame.capability.openapis.TapWidget;
import com.taptap.instantgame.capability.openapis.UserInfoButton;
import com.taptap.instantgame.capability.openapis.WxAuthorization;
import com.taptap.instantgame.capability.openapis.WxLogin;
import com.taptap.instantgame.capability.openapis.WxPrivacy;
import com.taptap.instantgame.capability.openapis.WxSettings;
import com.taptap.instantgame.capability.openapis.WxUserInformation;
import com.taptap.instantgame.capability.openapis.lifecycle.WxLifecycle;
import com.taptap.instantgame.capability.openapis.vibrate.WxVibrate;
import com.taptap.instantgame.capability.openinterface.WxAccountInformation;
import com.taptap.instantgame.capability.openinterface.WxClipboard;
import com.taptap.instantgame.capability.openinterface.WxLocation;
import com.taptap.instantgame.capability.openinterface.WxMenu;
import com.taptap.instantgame.capability.openinterface.WxMyMiniProgram;
import com.taptap.instantgame.capability.statistics.TapDBDataAnalysisBridge;
import com.taptap.instantgame.capability.statistics.TapPerformance;
import com.taptap.instantgame.capability.statistics.WxDataAnalysis;
import com.taptap.instantgame.capability.subpackage.LoadSubpackageTask;
import com.taptap.instantgame.capability.subpackage.PreDownloadSubpackageTask;
import com.taptap.instantgame.capability.update.UpdateManager;
import com.taptap.lite.game.GameClubButtonUnsupported;
import com.taptap.lite.game.LiteCloudSave;
import com.taptap.lite.game.OpenSettingButtonUnsupported;
import com.taptap.lite.game.RandomNumberGeneratorUnsupported;
import com.taptap.lite.game.TapLeaderboardUnsupported;
import com.taptap.lite.game.TapOnlineBattleUnsupported;
import com.taptap.lite.game.TapRelationUnsupported;
import com.taptap.lite.game.TapReviewUnsupported;
import com.taptap.lite.game.WxGameClubUnsupported;
import com.taptap.lite.game.WxImageUnsupported;
import com.taptap.lite.game.WxNavigateUnsupported;
import com.taptap.lite.game.WxScanCodeUnsupported;
import com.taptap.lite.game.WxUpdateUnsupported;
import com.taptap.lite.game.WxVirtualPaymentUnsupported;

import java.util.List;

/**
 * Static registries of bridge component classes.
 *
 * <ul>
 *   <li><b>SUPPORTED_APIS:</b> implemented capability classes (ads, lifecycle, system info, etc.).</li>
 *   <li><b>UNSUPPORTED_APIS:</b> API names paired with their unsupported stubs.</li>
 *   <li><b>CLOUD_SAVE_API:</b> the cloud save component.</li>
 *   <li><b>MEDIA_UNSUPPORTED:</b> image and scan code stubs.</li>
 * </ul>
 */
public abstract class ApiRegistry {

    /**
     * Holds 37 distinct classes in declaration order and, unlike the other lists, no names, so
     * whatever registers them must get each API name from outside this list. Adding a capability
     * here needs only its class literal.
     */
    public static final List SUPPORTED_APIS = kotlin.collections.CollectionsKt.listOf(new Class[]{
        TapSystemInfo.class,
        WxLifecycle.class,
        WxVibrate.class,
        WxClipboard.class,
        WxLogin.class,
        WxUserInformation.class,
        WxSettings.class,
        WxPrivacy.class,
        TapAppAuthorizeSetting.class,
        TapShare.class,
        RewardedVideoAd.class,
        BannerAd.class,
        GridAd.class,
        InterstitialAd.class,
        CustomAd.class,
        H5FileSystemManager.class,
        DownloadTask.class,
        LoadSubpackageTask.class,
        PreDownloadSubpackageTask.class,
        WxMenu.class,
        WxMyMiniProgram.class,
        WxLocation.class,
        WxAuthorization.class,
        WxAccountInformation.class,
        UserInfoButton.class,
        WxInteractive.class,
        UpdateManager.class,
        LogManager.class,
        RealtimeLogManager.class,
        OfflineModeManager.class,
        TapDebugManager.class,
        WxDataAnalysis.class,
        TapDBDataAnalysisBridge.class,
        TapPerformance.class,
        TapAchievement.class,
        TapWidget.class,
        TapDeviceOrientation.class
    });

    /**
     * Eleven name-to-stub pairs; each name is the stub class's simple name without the Unsupported
     * suffix, for example "WxVirtualPayment" with WxVirtualPaymentUnsupported. Consumers read the
     * String, not the class name, so the two must be kept in step by hand. Names are distinct
     * within the list, so a map built from it loses no entry.
     */
    public static final List UNSUPPORTED_APIS = kotlin.collections.CollectionsKt.listOf(new kotlin.Pair[]{
        new kotlin.Pair("WxVirtualPayment", WxVirtualPaymentUnsupported.class),
        new kotlin.Pair("TapOnlineBattle", TapOnlineBattleUnsupported.class),
        new kotlin.Pair("RandomNumberGenerator", RandomNumberGeneratorUnsupported.class),
        new kotlin.Pair("WxNavigate", WxNavigateUnsupported.class),
        new kotlin.Pair("TapLeaderboard", TapLeaderboardUnsupported.class),
        new kotlin.Pair("TapRelation", TapRelationUnsupported.class),
        new kotlin.Pair("WxGameClub", WxGameClubUnsupported.class),
        new kotlin.Pair("GameClubButton", GameClubButtonUnsupported.class),
        new kotlin.Pair("OpenSettingButton", OpenSettingButtonUnsupported.class),
        new kotlin.Pair("TapReview", TapReviewUnsupported.class),
        new kotlin.Pair("WxUpdate", WxUpdateUnsupported.class)
    });

    /**
     * A one-element list whose name "TapCloudSave" does not follow its class name LiteCloudSave,
     * so the String is the only link between the API name and its implementation. It is still a
     * list of the same Pair shape as the stub lists.
     */
    public static final List CLOUD_SAVE_API = kotlin.collections.CollectionsKt.listOf(
        new kotlin.Pair("TapCloudSave", LiteCloudSave.class)
    );

    /**
     * Two stub pairs for image and scan-code APIs, following the same name-plus-Unsupported
     * pattern as UNSUPPORTED_APIS but held in a separate list, so a consumer can register or skip
     * them apart from the other stubs.
     */
    public static final List MEDIA_UNSUPPORTED = kotlin.collections.CollectionsKt.listOf(new kotlin.Pair[]{
        new kotlin.Pair("WxImage", WxImageUnsupported.class),
        new kotlin.Pair("WxScanCode", WxScanCodeUnsupported.class)
    });
}
