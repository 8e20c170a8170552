/*
 * Packs three suspend bodies into one coroutine class, chosen by the state fixed at construction.
 * State 0 sends a download_network_start APM event built from a URL, an MD5 and a
 * DownloadTrackBaseInfo. State 1 fills a Bundle and starts an H5 game through
 * H5GameControllerProxy. State 2 fills a Bundle and starts an instant game through
 * InstantGameControllerProxy. Each constructor puts its arguments into the shared payload, extra,
 * info, scene and scope slots, whose meaning changes with the state. invoke copies those slots
 * into a fresh instance via create and then runs invokeSuspend, which goes straight through with
 * no suspension point.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.taptap.game.launcher.GameEngineLauncherSDK;
import com.taptap.game.launcher.bean.RuntimeFilingInfo;
import com.taptap.game.launcher.bean.RuntimeFilingInfoKt;
import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.game.launcher.runtime.LoadResult;
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.CollectionAppBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.H5LaunchAppBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import com.taptap.instantgame.capability.dependency.controller.H5GameControllerProxy;
import com.taptap.instantgame.capability.dependency.controller.InstantGameControllerProxy;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;

import java.util.UUID;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class LaunchGameCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Holds the CoroutineScope bound by create in states 0 and 1. In state 2 it holds the
     * RuntimeStartV2Response (possibly null) set by the constructor, which is why create does not
     * overwrite it there.
     */
    public Object scope;

    /**
     * The URL string in state 0, the nullable RuntimeStartV2Response in state 1, and the Context
     * handed to startInstantGame in state 2.
     */
    public final Object payload;

    /**
     * The MD5 string in state 0, the Activity passed to startH5Game in state 1, and the
     * TapMiniAppInfo in state 2.
     */
    public final Object extra;

    /**
     * The DownloadTrackBaseInfo in state 0, the TapMiniAppInfo in state 1, and the nullable
     * LoadResult in state 2.
     */
    public final Object info;

    /**
     * Sent as resource_type in state 0 and forwarded to startH5Game in state 1. In state 2 it is
     * used both as the appId bundle value and as the startInstantGame argument.
     */
    public final String scene;

    /**
     * Selects the branch in invoke, invokeSuspend and create. Each constructor fixes it to 0, 1 or
     * 2, and any value other than 0 or 1 takes the default branch.
     */
    public final int state;

    /**
     * Treats o as the CoroutineScope and o1 as the Continuation, builds a fresh instance through
     * create and runs its body once with Unit as the resume value. State 0 discards the body's
     * result and returns Unit. The other states return the result, so callers see the Boolean from
     * startH5Game or whatever startInstantGame returns.
     */
    @Override
    public final Object invoke(Object o, Object o1) {
        int state = this.state;
        CoroutineScope contextProvider = (CoroutineScope) o;
        Continuation continuation = (Continuation) o1;
        switch (state) {
            case 0:
                LaunchGameCoroutine launchGameCoroutine = (LaunchGameCoroutine) create(contextProvider, continuation);
                Unit unit = Unit.INSTANCE;
                launchGameCoroutine.invokeSuspend(unit);
                return unit;
            case 1:
                return ((LaunchGameCoroutine) create(contextProvider, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((LaunchGameCoroutine) create(contextProvider, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * State 0 constructor, taking the inputs for the download-start event; scope stays unset until
     * create binds it.
     */
    public LaunchGameCoroutine(String scene, String url, String md5, DownloadTrackBaseInfo downloadTrackBaseInfo, Continuation continuation) {
        // Arity 2 matches invoke, which takes the scope and the continuation.
        super(2, continuation);
        this.state = 0;
        this.scene = scene;
        this.payload = url;
        this.extra = md5;
        this.info = downloadTrackBaseInfo;
    }

    /**
     * Runs the body chosen by state. The slot copies are cast to the types the matching
     * constructor stored, so a slot holding another type fails with ClassCastException at its
     * cast.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        RuntimeStartHelper runtimeStartHelper = RuntimeStartHelper.INSTANCE;
        Object payload = this.payload;
        Object info = this.info;
        Object extra = this.extra;
        String scene = this.scene;
        switch (this.state) {
            case 0:
                Object coroutine_suspended0 = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the resume value is a failure; invoke always passes Unit, so on that
                // path this does nothing.
                ResultKt.throwOnFailure($result);
                CoroutineScope contextProvider0 = (CoroutineScope) this.scope;
                String url = (String) payload;
                String md5 = (String) extra;
                DownloadTrackBaseInfo trackInfo = (DownloadTrackBaseInfo) info;
                // Any Throwable from building or sending the event, including from reading a null
                // trackInfo, is caught here, so this body returns Unit whether or not the event
                // was sent.
                try {
                    JSONObject params = new JSONObject();
                    params.put("resource_type", scene);
                    params.put("url", url);
                    params.put("md5", md5);
                    // Wall-clock time in milliseconds at the moment the event is built.
                    params.put("start_ts", System.currentTimeMillis());
                    params.put("mini_game_engine_type", "taptap");
                    // Each nullable tracking field is added only when set, so absent values are
                    // left out instead of stored as null. The two numeric ids are narrowed with
                    // intValue; for example, a Long 42 is sent as the int 42.
                    String startEnvType = trackInfo.startEnvType;
                    if (startEnvType != null) {
                        params.put("start_env_type", startEnvType);
                    }
                    Number packageId = trackInfo.miniGamePackageId;
                    if (packageId != null) {
                        params.put("mini_game_package_id", packageId.intValue());
                    }
                    String trackSessionId = trackInfo.sessionId;
                    if (trackSessionId != null) {
                        params.put("session_id", trackSessionId);
                    }
                    Number trackVersionId = trackInfo.miniGameVersionId;
                    if (trackVersionId != null) {
                        params.put("mini_game_version_id", trackVersionId.intValue());
                    }
                    String parentSessionId = trackInfo.pSessionId;
                    if (parentSessionId != null) {
                        params.put("p_session_id", parentSessionId);
                    }
                    String gameId = trackInfo.gameId;
                    if (gameId != null) {
                        params.put("game_id", gameId);
                    }
                    // autoTest is always written, unlike the optional fields around it.
                    params.put("auto_test", trackInfo.autoTest);
                    String trackVersion = trackInfo.miniGameVersion;
                    if (trackVersion != null) {
                        params.put("mini_game_version", trackVersion);
                    }
                    String miniGameId = trackInfo.miniGameId;
                    if (miniGameId != null) {
                        params.put("mini_game_id", miniGameId);
                    }
                    params.put("host_runtime_version", "2.19.0");
                    Boolean debugFlag = trackInfo.isDebug;
                    if (debugFlag != null) {
                        params.put("is_debug", debugFlag.booleanValue());
                    }
                    HostTrackerLogUtils.INSTANCE.sendApm("download_network_start", params);
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                return Unit.INSTANCE;
            // State 1, the H5 launch. payload may be null; then there is no filing info, and the
            // H5-data check below takes its else branch.
            case 1:
                TapMiniAppInfo tapMiniAppInfo2 = (TapMiniAppInfo) info;
                Object coroutine_suspended2 = CoroutineSingletons.COROUTINE_SUSPENDED;

                ResultKt.throwOnFailure($result);
                CoroutineScope contextProvider2 = (CoroutineScope) this.scope;

                RuntimeStartV2Response runtimeStartV2Response2 = (RuntimeStartV2Response) payload;
                RuntimeFilingInfo runtimeFilingInfo2;
                // Filing info comes only from the response; without one it stays null, and both
                // icp keys below get null values.
                if (runtimeStartV2Response2 != null) {
                    runtimeFilingInfo2 = RuntimeFilingInfoKt.getRuntimeFilingInfo(runtimeStartV2Response2);
                } else {
                    runtimeFilingInfo2 = null;
                }
                Bundle bundle = new Bundle();
                H5LaunchAppBean h5LaunchData;
                // Fields are copied from the response only when it carries H5 launch data; a null
                // icon or name falls back to an empty string. icp_number, icp_entity_name,
                // versionName and versionId are put again further down, and the Bundle keeps the
                // later value.
                if (runtimeStartV2Response2 != null && (h5LaunchData = runtimeStartV2Response2.getH5LaunchData()) != null) {
                    bundle.putString("h5_game_url", h5LaunchData.getLaunchUrl());
                    CollectionAppBean collectionApp = h5LaunchData.getCollectionApp();

                    bundle.putString("collection_app_id", collectionApp != null ? collectionApp.getAppId() : null);
                    CollectionAppBean collectionApp2 = h5LaunchData.getCollectionApp();

                    bundle.putString("collection_app_name", collectionApp2 != null ? collectionApp2.getName() : null);
                    String iconUrl = runtimeStartV2Response2.getMiniApp().getIconUrl();

                    iconUrl = iconUrl == null ? "" : iconUrl;

                    bundle.putString("gameIcon", iconUrl);
                    String name = runtimeStartV2Response2.getMiniApp().getName();

                    name = name == null ? "" : name;

                    bundle.putString("gameName", name);
                    bundle.putString("icp_number", runtimeFilingInfo2 != null ? runtimeFilingInfo2.getIcpNumber() : null);
                    bundle.putString("icp_entity_name", runtimeFilingInfo2 != null ? runtimeFilingInfo2.getIcpEntityName() : null);
                    bundle.putString("tap_app_id", runtimeStartV2Response2.getMiniApp().getAppId());
                    bundle.putString("device_orientation", runtimeStartV2Response2.getDeviceOrientation());
                    bundle.putInt("versionId", runtimeStartV2Response2.getVersion().getVersionId());
                    bundle.putString("versionName", runtimeStartV2Response2.getVersion().getVersion());
                    // The whole response is attached as runtimeStartInfo only when
                    // RuntimeStartHelper.canParcel accepts it; the flat keys above are added
                    // regardless.
                    if (runtimeStartHelper.canParcel(runtimeStartV2Response2)) {
                        bundle.putParcelable("runtimeStartInfo", runtimeStartV2Response2);
                    }
                } else {
                    // Without H5 launch data, tap_app_id comes from the TapMiniAppInfo extension
                    // rather than the response.
                    bundle.putString("tap_app_id", tapMiniAppInfo2.getExt().getTapAppId());
                }
                H5GameControllerProxy h5GameControllerProxy = H5GameControllerProxy.INSTANCE;
                Activity activity = (Activity) extra;
                // A null or empty session id is replaced with a random UUID for this bundle only,
                // and the new id is not written back to the extension. For example, an empty id
                // has length 0, so nonEmptyId becomes null and a UUID is used.
                String sessionId2 = tapMiniAppInfo2.getExt().getSessionId();
                if (sessionId2 != null) {
                    String nonEmptyId = sessionId2;
                    if (nonEmptyId.length() <= 0) {
                        nonEmptyId = null;
                    }
                    if (nonEmptyId == null) {
                        sessionId2 = UUID.randomUUID().toString();
                    }
                } else {
                    sessionId2 = UUID.randomUUID().toString();
                }
                // A null id is replaced so that appId is never null in the bundle.
                String id = tapMiniAppInfo2.getId();
                if (id == null) {
                    id = "";
                }
                bundle.putString("appId", id);
                bundle.putString("gameType", "h5");
                bundle.putString("icp_number", runtimeFilingInfo2 != null ? runtimeFilingInfo2.getIcpNumber() : null);
                bundle.putString("icp_entity_name", runtimeFilingInfo2 != null ? runtimeFilingInfo2.getIcpEntityName() : null);
                bundle.putParcelable("mini_app_info", tapMiniAppInfo2);
                bundle.putString("logCtx", tapMiniAppInfo2.getExt().getLogCtx());
                bundle.putBoolean("isWorkshopLevel", tapMiniAppInfo2.getExt().isWorkshopLevel());
                GameEngineLauncherSDK gameEngineLauncherSDK2 = GameEngineLauncherSDK.INSTANCE;
                bundle.putBoolean("debuggable", gameEngineLauncherSDK2.isDebug());
                bundle.putString("session_id", sessionId2);
                bundle.putBoolean("is_auto_test", tapMiniAppInfo2.getExt().isAutoTest());
                bundle.putString("startScene", tapMiniAppInfo2.getExt().getStartScene());
                // is_develop is true only when env is develop or debug; areEqual also accepts a
                // null env and then gives false.
                bundle.putBoolean("is_develop", Intrinsics.areEqual(tapMiniAppInfo2.getEnv(), "develop") || Intrinsics.areEqual(tapMiniAppInfo2.getEnv(), "debug"));
                String envVersion;
                // envType prefers the response's envVersion. It falls back to the TapMiniAppInfo
                // env when the response or its envVersion is null.
                if (runtimeStartV2Response2 == null || (envVersion = runtimeStartV2Response2.getEnvVersion()) == null) {
                    envVersion = tapMiniAppInfo2.getEnv();
                }
                bundle.putString("envType", envVersion);
                MiniAppVersionBean version;
                String versionName;
                // versionName falls back to an empty string when there is no response or no
                // version object.
                if (runtimeStartV2Response2 != null && (version = runtimeStartV2Response2.getVersion()) != null) {
                    versionName = version.getVersion();
                } else {
                    versionName = null;
                }
                String versionName2 = "";
                if (versionName != null) {
                    versionName2 = versionName;
                }
                bundle.putString("versionName", versionName2);
                MiniAppVersionBean version2;
                int versionId;
                // versionId prefers the response version, then the TapMiniAppInfo versionId, then
                // 0; with no response and a versionId of 7, the bundle gets 7.
                if (runtimeStartV2Response2 != null && (version2 = runtimeStartV2Response2.getVersion()) != null) {
                    versionId = version2.getVersionId();
                } else {
                    Integer versionId1 = tapMiniAppInfo2.getVersionId();
                    versionId = versionId1 != null ? versionId1.intValue() : 0;
                }
                bundle.putInt("versionId", versionId);
                bundle.putString("sceneParam", tapMiniAppInfo2.getExt().getSceneParam());

                bundle.putString("current_user_id", gameEngineLauncherSDK2.getUserId());

                String h5AuthData = gameEngineLauncherSDK2.getAuthorizeData();

                // auth_data is added only when the authorize data is non-null and
                // StringUtils.isBlank reports it as not blank; otherwise the key is absent.
                if (h5AuthData != null && (h5AuthData = StringUtils.isBlank(h5AuthData) ? null : h5AuthData) != null) {
                    bundle.putString("auth_data", h5AuthData);
                }

                if (tapMiniAppInfo2.getExt().getMiniGameNavData() != null) {
                    bundle.putString("game_nav_data", tapMiniAppInfo2.getExt().getMiniGameNavData());
                }

                // The Bundle must be complete before this call; the returned flag decides both the
                // cache write below and this body's result.
                boolean startH5Game = h5GameControllerProxy.startH5Game(activity, scene, bundle);
                // After a successful start with a response, SceCacheWriter is launched in
                // AppScopeHolder.appScope rather than in this coroutine's scope, so this body
                // returns without waiting for it.
                if (startH5Game && runtimeStartV2Response2 != null) {
                    RuntimeStartV2Response runtimeStartV2Response3 = runtimeStartV2Response2;
                    H5LaunchAppBean h5LaunchData2 = runtimeStartV2Response3.getH5LaunchData();

                    BuildersKt.launch(AppScopeHolder.appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SceCacheWriter(h5LaunchData2 != null ? h5LaunchData2.getLaunchUrl() : null, runtimeStartV2Response3, null));
                }

                return Boolean.valueOf(startH5Game);
            // State 2, the instant launch. Here scope holds the nullable RuntimeStartV2Response,
            // not a CoroutineScope.
            default:
                Object coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure($result);

                RuntimeStartV2Response runtimeStartV2Response = (RuntimeStartV2Response) this.scope;
                RuntimeFilingInfo runtimeFilingInfo;
                if (runtimeStartV2Response != null) {
                    runtimeFilingInfo = RuntimeFilingInfoKt.getRuntimeFilingInfo(runtimeStartV2Response);
                } else {
                    runtimeFilingInfo = null;
                }
                Bundle bundle2 = new Bundle();
                TapMiniAppInfo tapMiniAppInfo = (TapMiniAppInfo) extra;
                LoadResult loadResult = (LoadResult) info;
                // appId is the scene string itself, whereas state 1 takes it from the
                // TapMiniAppInfo id.
                bundle2.putString("appId", scene);
                bundle2.putString("gameType", "instant");
                bundle2.putString("tap_app_id", tapMiniAppInfo.getExt().getTapAppId());
                bundle2.putString("icp_number", runtimeFilingInfo != null ? runtimeFilingInfo.getIcpNumber() : null);
                bundle2.putString("icp_entity_name", runtimeFilingInfo != null ? runtimeFilingInfo.getIcpEntityName() : null);
                // Only a null session id is replaced, and an empty one is kept. The generated UUID
                // is stored back on the extension, so later readers of the same TapMiniAppInfo see
                // the id sent here.
                String sessionId = tapMiniAppInfo.getExt().getSessionId();
                if (sessionId == null) {
                    sessionId = UUID.randomUUID().toString();
                    tapMiniAppInfo.getExt().setSessionId(sessionId);
                    Intrinsics.checkNotNullExpressionValue(sessionId, "also(...)");
                }
                bundle2.putString("session_id", sessionId);
                bundle2.putString("startScene", tapMiniAppInfo.getExt().getStartScene());
                bundle2.putString("sceneParam", tapMiniAppInfo.getExt().getSceneParam());
                bundle2.putString("unity_game_type", "weixinminigame");
                bundle2.putBoolean("ignore_domain_white_list", tapMiniAppInfo.getExt().getIgnoreDomainWhiteList());
                GameEngineLauncherSDK gameEngineLauncherSDK = GameEngineLauncherSDK.INSTANCE;
                bundle2.putBoolean("debuggable", gameEngineLauncherSDK.isDebug());
                // inspectType maps to two flags: 0 sets neither, 1 enables only the inspector, and
                // 2 or more also enables waiting.
                bundle2.putBoolean("inspector_enable", tapMiniAppInfo.getExt().getInspectType() > 0);
                bundle2.putBoolean("inspector_wait_enable", tapMiniAppInfo.getExt().getInspectType() > 1);
                Boolean cleanProfile = tapMiniAppInfo.getExt().getCleanProfile();
                // Nullable flags and numbers default to false or 0 when absent; a null
                // autoTestTime, for example, puts 0.
                bundle2.putBoolean("clean_profile", cleanProfile != null ? cleanProfile.booleanValue() : false);
                bundle2.putBoolean("is_develop", Intrinsics.areEqual(tapMiniAppInfo.getEnv(), "develop") || Intrinsics.areEqual(tapMiniAppInfo.getEnv(), "debug"));
                bundle2.putString("envType", tapMiniAppInfo.getEnv());
                bundle2.putBoolean("is_auto_test", tapMiniAppInfo.getExt().isAutoTest());
                Integer autoTestTime = tapMiniAppInfo.getExt().getAutoTestTime();
                bundle2.putInt("auto_test_time", autoTestTime != null ? autoTestTime.intValue() : 0);
                bundle2.putString("test_type", tapMiniAppInfo.getExt().getTestType());
                Integer artifactId = tapMiniAppInfo.getArtifactId();
                bundle2.putInt("artifact_id", artifactId != null ? artifactId.intValue() : 0);
                Integer appVersionCode = gameEngineLauncherSDK.getAppVersionCode();
                bundle2.putInt("tapAppVersionCode", appVersionCode != null ? appVersionCode.intValue() : 0);
                bundle2.putParcelable("mini_app_info", tapMiniAppInfo);
                bundle2.putString("logCtx", tapMiniAppInfo.getExt().getLogCtx());
                bundle2.putBoolean("isWorkshopLevel", tapMiniAppInfo.getExt().isWorkshopLevel());
                bundle2.putString("current_user_id", gameEngineLauncherSDK.getUserId());

                String authData = gameEngineLauncherSDK.getAuthorizeData();

                if (authData != null && (authData = StringUtils.isBlank(authData) ? null : authData) != null) {
                    bundle2.putString("auth_data", authData);
                }
                if (tapMiniAppInfo.getExt().getMiniGameNavData() != null) {
                    bundle2.putString("game_nav_data", tapMiniAppInfo.getExt().getMiniGameNavData());
                }

                if (runtimeStartV2Response != null) {
                    // The result of putParcelableChecked is ignored here; whether runtimeStartInfo
                    // was stored does not change the rest of the bundle.
                    RuntimeStartHelper.putParcelableChecked(bundle2, "runtimeStartInfo", runtimeStartV2Response);
                    // The game's name and icon as the start answer gives them (as the H5 branch puts them).
                    bundle2.putString("gameName", runtimeStartV2Response.getMiniApp().getName());
                    bundle2.putString("gameIcon", runtimeStartV2Response.getMiniApp().getIconUrl());
                }

                // gameName and gameIcon are added only when the load result itself was accepted,
                // and only if they are non-empty. This lets the size check below undo all three
                // together.
                if (loadResult != null && RuntimeStartHelper.putParcelableChecked(bundle2, "fast_local_load_result", loadResult)) {
                    String loadedGameName = loadResult.getLoadedGameName();

                    // Empty strings count as absent, so they never replace the response's values.
                    if (loadedGameName == null || loadedGameName.length() <= 0) {
                        loadedGameName = null;
                    }

                    String loadedGameIcon = loadResult.getLoadedGameIcon();

                    if (loadedGameIcon == null || loadedGameIcon.length() <= 0) {
                        loadedGameIcon = null;
                    }

                    if (loadedGameName != null) {
                        bundle2.putString("gameName", loadedGameName);
                    }

                    if (loadedGameIcon != null) {
                        bundle2.putString("gameIcon", loadedGameIcon);
                    }

                    // Drop the fast-load extras again when the bundle exceeds the allowed size
                    if (!RuntimeStartHelper.checkBundleSize(runtimeStartHelper, bundle2, 6)) {
                        bundle2.remove("fast_local_load_result");

                        // Only keys that a loaded value replaced are restored. With a response
                        // named A and a loaded name B, gameName goes from B back to A; with no
                        // response the key is removed, because it held only the loaded value.
                        if (loadedGameName != null) {
                            if (runtimeStartV2Response != null) {
                                bundle2.putString("gameName", runtimeStartV2Response.getMiniApp().getName());
                            } else {
                                bundle2.remove("gameName");
                            }
                        }

                        if (loadedGameIcon != null) {
                            if (runtimeStartV2Response != null) {
                                bundle2.putString("gameIcon", runtimeStartV2Response.getMiniApp().getIconUrl());
                            } else {
                                bundle2.remove("gameIcon");
                            }
                        }
                    }
                }

                // The Context kept in payload and the scene go to the controller with the finished
                // bundle, and its return value is this body's result.
                return InstantGameControllerProxy.INSTANCE.startInstantGame((Context) payload, scene, bundle2);
        }
    }

    /**
     * Copies the slots into a new instance for the same state. States 0 and 1 bind $payload, the
     * caller's CoroutineScope, to scope. State 2 carries its stored response over through scope
     * and drops $payload, because that state uses scope for the response.
     */
    @Override
    public final Continuation create(Object $payload, Continuation continuation) {
        switch (this.state) {
            case 0:
                LaunchGameCoroutine launchGameCoroutine = new LaunchGameCoroutine(this.scene, (String) payload, (String) extra, (DownloadTrackBaseInfo) info, continuation);
                launchGameCoroutine.scope = $payload;
                return launchGameCoroutine;
            case 1:
                LaunchGameCoroutine launchGameCoroutine2 = new LaunchGameCoroutine((RuntimeStartV2Response) payload, (Activity) extra, scene, (TapMiniAppInfo) info, continuation);
                launchGameCoroutine2.scope = $payload;
                return launchGameCoroutine2;
            default:
                return new LaunchGameCoroutine((RuntimeStartV2Response) scope, (Context) payload, scene, (TapMiniAppInfo) extra, (LoadResult) info, continuation);
        }
    }

    /**
     * State 1 constructor; the response may be null, and scope is bound later by create.
     */
    public LaunchGameCoroutine(RuntimeStartV2Response runtimeStartV2Response, Activity activity, String scene, TapMiniAppInfo tapMiniAppInfo, Continuation continuation) {
        super(2, continuation);
        this.state = 1;
        this.payload = runtimeStartV2Response;
        this.extra = activity;
        this.scene = scene;
        this.info = tapMiniAppInfo;
    }

    /**
     * State 2 constructor; the response goes into scope, and create carries it over unchanged.
     */
    public LaunchGameCoroutine(RuntimeStartV2Response runtimeStartV2Response, Context context, String scene, TapMiniAppInfo tapMiniAppInfo, LoadResult loadResult, Continuation continuation) {
        super(2, continuation);
        this.state = 2;
        this.scope = runtimeStartV2Response;
        this.payload = context;
        this.scene = scene;
        this.extra = tapMiniAppInfo;
        this.info = loadResult;
    }
}
