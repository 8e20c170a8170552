/*
 * Static helpers for a mini-game runtime host: they build ordered key/value maps and JSON payloads
 * for session, failure and engine telemetry, turn a launch description into a runtime start
 * response, and wrap a few coroutine and display calls. Most map builders start from buildBaseMap,
 * which reads the identifiers of a ResourcePool, and then add keys from their own arguments.
 * matchSessionAttribution is the shared check that decides whether a LaunchRecord belongs to the
 * pool; only a matching record contributes a gameSessionId. No state is kept between calls except
 * the static performance session IDs that the game-info fillers read.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;
import android.util.Size;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.taptap.instantgame.capability.dependency.bean.MiniAppBean;
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean;
import com.taptap.instantgame.capability.dependency.bean.MiniGameTypeKt;
import com.taptap.instantgame.capability.dependency.bean.runtime.CollectionAppBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.H5LaunchAppBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import com.taptap.instantgame.capability.dependency.bean.runtime.SparkLaunchAppBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.TapLaunchAppBean;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.lite.R;
import com.taptap.scegame.container.network.DradaBexHostNetwork;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DisposableHandle;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.JobKt;

public abstract class MediaUtils {
   /**
    * Four easing names in a fixed order, so a position in this array always maps to the same name.
    */
   public static final String[] easingNames = new String[]{"standard", "accelerate", "decelerate", "linear"};

   /**
    * Multiplies by screen density and truncates toward zero rather than rounding, e.g. density
    * 2.75 and 3dp gives 8.25, returned as 8.
    */
   public static final int dpToPx(Context context, float dp) {
      return (int)(context.getResources().getDisplayMetrics().density * dp);
   }

   public static final void handleCoroutineException(CoroutineContext context, Throwable exception) {
      CoroutineExceptionHandlerKt.handleCoroutineException(context, exception);
   }

   /**
    * A null cause makes each child job get the default CancellationException; the job in this
    * context is not cancelled, only its children.
    */
   public static void cancelChildren(CoroutineContext context) {
      JobKt.cancelChildren(context, (CancellationException)null);
   }

   /**
    * Suspending bridge: returns the coroutine-suspended marker while waiting, so callers must pass
    * the marker through instead of treating it as a result.
    */
   public static final Object delay(long timeMillis, Continuation continuation) {
      return DelayKt.delay(timeMillis, continuation);
   }

   /**
    * Inserts id, session, request and generation in that order, then appends the extras. Empty
    * strings and negative generation are left out. Because the map is a LinkedHashMap, an extra
    * whose key is already present replaces the value but keeps the earlier position. For example,
    * if getPath() is empty and the extras hold ("session", ""), session is skipped first and then
    * added last with the empty value.
    */
   public static final LinkedHashMap buildBaseMap(ResourcePool pool, Pair... extras) {
      String request = pool.getToken();
      String session = pool.getPath();
      LinkedHashMap map = new LinkedHashMap(extras.length + 3);
      String id = pool.getName();
      if (id.length() > 0) {
         map.put("id", id);
      }

      if (session.length() > 0) {
         map.put("session", session);
      }

      if (request.length() > 0) {
         map.put("request", request);
      }

      // A negative type counts as "no generation", so 0 is kept but -1 is dropped.
      int generation = pool.getType();
      if (generation >= 0) {
         map.put("generation", generation);
      }

      // Extras are added after the base keys, so an extra with a duplicate key wins.
      for (Pair extra : extras) {
         map.put((String)extra.getFirst(), extra.getSecond());
      }

      return map;
   }

   /**
    * id must be non-null because its length is read directly; all other optional arguments may be
    * null and are then omitted. active is always present and is the first key.
    */
   public static final LinkedHashMap buildSessionStateMap(boolean active, String id, String session, String request, Integer generation, Boolean closed, String engineType) {
      LinkedHashMap map = new LinkedHashMap(7);
      map.put("active", active);
      if (id.length() > 0) {
         map.put("id", id);
      }

      if (session != null && session.length() != 0) {
         map.put("session", session);
      }

      if (request != null && request.length() != 0) {
         map.put("request", request);
      }

      if (generation != null && generation.intValue() >= 0) {
         map.put("generation", generation);
      }

      if (closed != null) {
         map.put("closed", closed);
      }

      if (engineType != null && engineType.length() != 0) {
         map.put("engineType", engineType);
      }

      return map;
   }

   /**
    * Same map as buildSessionStateMap, except the closed key is never written.
    */
   public static LinkedHashMap buildSessionStateMapNoClosed(boolean active, String id, String session, String request, Integer generation, String engineType) {
      return buildSessionStateMap(active, id, session, request, generation, null, engineType);
   }

   /**
    * Copies the base map with no extras, so code, params, retryable and the optional keys follow
    * the pool identifiers in that order. params must be non-null; an empty params map is omitted
    * rather than written as {}.
    */
   public static final LinkedHashMap buildFailureMap(ResourcePool pool, String code, Map params, boolean retryable, String engineType, String failureStage) {
      LinkedHashMap map = new LinkedHashMap(buildBaseMap(pool));
      map.put("code", code);
      if (!params.isEmpty()) {
         map.put("params", params);
      }

      map.put("retryable", retryable);
      if (engineType != null && engineType.length() != 0) {
         map.put("engineType", engineType);
      }

      if (failureStage != null && failureStage.length() != 0) {
         map.put("failureStage", failureStage);
      }

      return map;
   }

   /**
    * Trace: containerBoot false gives null. containerBoot true with firstFrameReached false gives
    * "container_boot". With both true, a "timeout" code whose params stage is
    * "first_frame_watchdog" or "first_frame_hard_timeout" gives "first_frame_timeout". Every other
    * case falls through to "before_first_frame".
    */
   public static final String resolveFailureStage(boolean containerBoot, boolean firstFrameReached, String code, Map params) {
      if (!containerBoot) {
         return null;
      } else if (!firstFrameReached) {
         return "container_boot";
      } else if (code.equals("timeout")) {
         // params is read only on the timeout path, so it may hold any value types for other
         // codes.
         String stage = (String)params.get("stage");
         if (Intrinsics.areEqual(stage, "first_frame_watchdog") || Intrinsics.areEqual(stage, "first_frame_hard_timeout")) {
            return "first_frame_timeout";
         }
      }

      return "before_first_frame";
   }

   /**
    * Passing the path as an extra means session is always present, as an empty string when the
    * pool has none. engineType comes from the record even when it does not match the pool, while
    * gameSessionId is added only after matchSessionAttribution accepts the record.
    */
   public static final LinkedHashMap buildEngineMap(ResourcePool pool, LaunchRecord attribution) {
      Pair[] extras = new Pair[1];
      String session = pool.getPath();
      extras[0] = new Pair("session", session);
      LinkedHashMap base = buildBaseMap(pool, extras);
      LinkedHashMap merged = new LinkedHashMap(base);
      if (attribution != null) {
         String engineType = attribution.getChannel();
         if (engineType != null) {
            merged.put("engineType", engineType);
         }
      }

      LaunchRecord matchedAttribution = matchSessionAttribution(pool, attribution);
      if (matchedAttribution != null) {
         merged.put("gameSessionId", matchedAttribution.getSessionId());
      }

      return merged;
   }

   /**
    * Like buildEngineMap, but also records source and the boxed atMs timestamp. engineType here is
    * the caller's argument rather than the record's channel.
    */
   public static final LinkedHashMap buildSourceMap(ResourcePool pool, String source, long atMs, String engineType, LaunchRecord attribution) {
      Pair[] extras = new Pair[3];
      String session = pool.getPath();
      extras[0] = new Pair("session", session);
      extras[1] = new Pair("source", source);
      Long at = atMs;
      extras[2] = new Pair("atMs", at);
      LinkedHashMap base = buildBaseMap(pool, extras);
      LinkedHashMap merged = new LinkedHashMap(base);
      if (engineType != null) {
         merged.put("engineType", engineType);
      }

      // The record only contributes its session ID; a non-matching or null record leaves
      // gameSessionId absent.
      LaunchRecord matchedAttribution = matchSessionAttribution(pool, attribution);
      if (matchedAttribution != null) {
         merged.put("gameSessionId", matchedAttribution.getSessionId());
      }

      return merged;
   }

   /**
    * Returns null unless the attribution matched the pool, because only a match adds
    * gameSessionId. A reason of 4 additionally sets code to "runtime_error"; any other reason
    * returns the engine map unchanged.
    */
   public static final LinkedHashMap buildErrorMap(ResourcePool pool, LaunchRecord attribution, int reason) {
      LinkedHashMap map = new LinkedHashMap(buildEngineMap(pool, attribution));
      if (!map.containsKey("gameSessionId")) {
         return null;
      } else {
         if (reason == 4) {
            map.put("code", "runtime_error");
         }

         return map;
      }
   }

   /**
    * Only the states "adult" and "minor" report TRUE straight away on the calling thread. Any
    * other state, including an unknown one, hands the full set of callbacks to an AdRunnable on
    * the worker pool and returns without calling callback.
    */
   public static final void runAgeCheck(String ageState, CallerInfo info, ThreadPoolExecutor worker, DirectHandlerExecutor dispatcher, ActionClickListener mainScopeDelegate, ActionClickListener onMinorFloatingViewHide, DbCallback teenagerPeriodCallback, BooleanCallback callback, AdShowTask2 isTeenagerPeriod, DbCallback cb) {
      if (!ageState.equals("adult") && !ageState.equals("minor")) {
         try {
            worker.execute(new AdRunnable(info, dispatcher, teenagerPeriodCallback, mainScopeDelegate, cb, onMinorFloatingViewHide, isTeenagerPeriod, callback));
            return;
         } catch (RuntimeException e) {
            if ((Boolean)mainScopeDelegate.invoke()) {
               cb.invoke("防沉迷校验暂不可用，请稍后重试");
            }
            return;
         }
      }

      callback.invoke(Boolean.TRUE);
   }

   public static final Object withContextSuspend(CoroutineContext newContext, Function2 block, Continuation frame) {
      return BuildersKt.withContext(newContext, block, frame);
   }

   /**
    * Trims, then lowercases with Locale.ROOT so the result does not depend on the device language.
    * For example " AbC " becomes "abc", while null or "   " gives null.
    */
   public static String normalizeIdentifier(String identifier) {
      if (identifier != null) {
         String trimmed = identifier.trim();
         if (!trimmed.isEmpty()) {
            return trimmed.toLowerCase(Locale.ROOT);
         }
      }

      return null;
   }

   /**
    * Builds one event and returns it in a one-element array. The base args are copied through a
    * string round-trip before the state fields are added. end_reason falls back to
    * fallbackEndReason when endReason is null. total_active_duration_ms is written as JSON null so
    * the key is present but has no value.
    */
   public static JSONObject[] buildSessionEndedEvents(String gameInstanceId, String sessionId, String launchId, long durationMs, Long foregroundMs, String endReason, String fallbackEndReason, QuadKeyData launchRecord) throws JSONException {
      JSONObject args = (new JSONObject()).put("session_id", sessionId).put("launch_id", launchId).put("duration_ms", durationMs);
      if (foregroundMs != null) {
         args.put("foreground_ms", foregroundMs);
      }

      if (endReason != null) {
         args.put("end_reason", endReason);
      }

      JSONObject statePayload = (new JSONObject(args.toString())).put("event_kind", "game_session_state").put("state", "ended").put("end_reason", endReason == null ? fallbackEndReason : endReason).put("total_active_duration_ms", JSONObject.NULL);
      // The attempt ID is attached only when the record matches this game, session and launch. The
      // launch comparison uses Objects.equals, so a null launchId matches a record with a null
      // third field.
      if (launchRecord != null && launchRecord.first.equals(gameInstanceId) && launchRecord.second.equals(sessionId) && Objects.equals(launchRecord.third, launchId)) {
         String attemptId = launchRecord.fourth;
         if (attemptId != null) {
            statePayload.put("launch_attempt_id", attemptId);
         }
      }

      return new JSONObject[]{(new JSONObject()).put("action", "game_session_state_v2").put("extra", (new JSONObject()).put("game_id", gameInstanceId)).put("args", statePayload)};
   }

   /**
    * A record with the same app, session and performance session is returned as is, so a new
    * launchInfo is ignored until one of those keys changes.
    */
   public static QuadKeyData buildLaunchRecord(QuadKeyData current, String tapAppId, String sessionId, String performanceSessionId, String launchInfo) {
      if (current != null && current.first.equals(tapAppId) && current.second.equals(sessionId) && Objects.equals(current.third, performanceSessionId)) {
         return current;
      } else {
         // Keeps launchInfo only if it is 1 to 64 characters drawn from letters, digits, dot,
         // underscore, colon and hyphen. For example "run_1:a" is kept, while "a b" or a
         // 65-character string becomes null.
         String attemptId = launchInfo == null || !launchInfo.matches("[A-Za-z0-9._:-]{1,64}") ? null : launchInfo;
         QuadKeyData newRecord = new QuadKeyData(tapAppId, sessionId, performanceSessionId, attemptId);
         return newRecord;
      }
   }

   /**
    * Accepts the record only when the pool has a non-empty path, the record's session ID equals
    * that path, the tokens are equal, the record index equals the pool type, and validateRequestId
    * returns non-null for the ID. Any failed check gives null.
    */
   public static final LaunchRecord matchSessionAttribution(ResourcePool pool, LaunchRecord attribution) {
      if (attribution != null) {
         String id = attribution.getSessionId();
         if (pool.getPath().length() != 0 && Intrinsics.areEqual(id, pool.getPath()) && Intrinsics.areEqual(attribution.getToken(), pool.getToken()) && attribution.getIndex() == pool.getType() && ApiException2.validateRequestId(id) != null) {
            return attribution;
         }
      }

      return null;
   }

   /**
    * Builds a new pool only where a field is missing: an empty path or token is replaced from the
    * record, and a negative type takes the record index. The name is always kept. With a null
    * record the same pool instance is returned.
    */
   public static final ResourcePool fillMissingFields(ResourcePool pool, LaunchRecord info) {
      if (info == null) {
         return pool;
      } else {
         String alignChars = pool.getName();
         String id = pool.getPath();
         String alignPercent = id.length() == 0 ? info.getSessionId() : id;
         String request = pool.getToken();
         request = request.length() == 0 ? info.getToken() : request;
         int generation = pool.getType();
         generation = generation < 0 ? info.getIndex() : generation;
         return new ResourcePool(alignChars, alignPercent, request, generation);
      }
   }

   /**
    * Writes the game identifiers and launch flags into the caller's object. The engine type is the
    * mapped track value of the game type, or a fixed default when the mapping gives null.
    * auto_test is written only when known.
    */
   public static final void fillGameInfo(JSONObject object, IRunningGameInfo gameInfo) throws JSONException {
      object.put("game_id", gameInfo.getTapAppId());
      object.put("mini_game_id", gameInfo.getAppId());
      object.put("mini_game_version", gameInfo.getVersionName());
      object.put("mini_game_version_id", gameInfo.getVersionId());
      object.put("mini_game_package_id", gameInfo.getPackageId());
      object.put("p_session_id", InstantGamePerformanceStatistics.performanceSessionId);
      object.put("session_id", gameInfo.getSessionId());
      object.put("host_runtime_version", "2.19.0");
      object.put("start_env_type", gameInfo.isDevelop() ? "develop" : "release");
      object.put("start_type", gameInfo.getGameStartType());
      String engineType = MiniGameTypeKt.mapTrackValue(gameInfo.getGameType());
      object.put("mini_game_engine_type", engineType == null ? "taptap" : engineType);
      Boolean isAutoTest = gameInfo.isAutoTest();
      if (isAutoTest != null) {
         object.put("auto_test", isAutoTest.booleanValue());
      }

   }

   /**
    * Copies hits, misses and saved bytes into a new snapshot, so callers do not hold the network
    * layer's instance. Returns null when no snapshot is available.
    */
   public static final CasSnapshot getCasSnapshot() {
      CasSnapshot casSnapshot = DradaBexHostNetwork.getCasSnapshot();
      if (casSnapshot != null) {
         return new CasSnapshot(casSnapshot.hits, casSnapshot.misses, casSnapshot.savedBytes);
      }
      return null;
   }

   /**
    * Same fields as fillGameInfo, but takes the performance session ID from
    * PerformanceStatisticsImpl and reports "dradabex" as the engine when isSceDradabex is TRUE. A
    * null flag counts as false.
    */
   public static final void fillGameInfoWithCas(JSONObject object, IRunningGameInfo gameInfo, CasSnapshot casStats) {
      try {
         object.put("game_id", gameInfo.getTapAppId());
         object.put("mini_game_id", gameInfo.getAppId());
         object.put("mini_game_version", gameInfo.getVersionName());
         object.put("mini_game_version_id", gameInfo.getVersionId());
         object.put("mini_game_package_id", gameInfo.getPackageId());
         object.put("p_session_id", PerformanceStatisticsImpl.performanceSessionId);
         object.put("session_id", gameInfo.getSessionId());
         object.put("host_runtime_version", "2.19.0");
         object.put("start_env_type", gameInfo.isDevelop() ? "develop" : "release");
         object.put("start_type", gameInfo.getGameStartType());
         Boolean sceDradabex = gameInfo.isSceDradabex();
         Boolean trueValue = Boolean.TRUE;
         String engineType;
         if (Intrinsics.areEqual(sceDradabex, trueValue)) {
            engineType = "dradabex";
         } else {
            engineType = MiniGameTypeKt.mapTrackValue(gameInfo.getGameType());
            if (engineType == null) {
               engineType = "taptap";
            }
         }

         object.put("mini_game_engine_type", engineType);
         // CAS counters are written only for that engine, with stats present and at least one hit
         // or miss. Saved bytes are reported in whole kilobytes, e.g. 5000 bytes gives 4.
         if (Intrinsics.areEqual(gameInfo.isSceDradabex(), trueValue) && casStats != null) {
            long misses = casStats.misses;
            long hits = casStats.hits;
            if (hits > 0L || misses > 0L) {
               object.put("cas_hits", hits);
               object.put("cas_misses", misses);
               object.put("cas_saved_kb", casStats.savedBytes / 1024L);
            }
         }

         Boolean isAutoTest = gameInfo.isAutoTest();
         if (isAutoTest != null) {
            object.put("auto_test", isAutoTest.booleanValue());
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }

   }

   /**
    * Picks a launch shape by packageType. Any required field that is missing, or an empty miniapp
    * ID, makes the method return null instead of a partial response. A null session ID becomes an
    * empty string in every branch.
    */
   public static RuntimeStartV2Response buildRuntimeStartResponse(LaunchInfo runtime) {
      String tapAppId = runtime.appName;
      String resolvedSessionId = runtime.sessionId;
      String appId = runtime.miniappId;
      String type = runtime.packageType;
      // The comparison is written with the literal first, so a null type does not fail at this
      // check.
      if ("webglhost".equals(type)) {
         String baseUrl = runtime.packageUrl;
         if (baseUrl != null) {
            String gamePkgDir = runtime.packageMd5;
            if (gamePkgDir != null) {
               Long packageId = runtime.versionId;
               if (packageId != null) {
                  long longPackageIdTmp = packageId;
                  if (appId.length() != 0) {
                     Long gameTgpkSize = runtime.packageSize;
                     // Missing size defaults to 0. packageExpiresAt is integer-divided by 1000, or
                     // 0 when absent, e.g. 5500 gives 5.
                     long gameTgpkSizeTmp = gameTgpkSize != null ? gameTgpkSize.longValue() : 0L;
                     Number gameTgpkSizeKb = runtime.packageExpiresAt;
                     long gameTgpkSizeKbTmp = gameTgpkSizeKb != null ? gameTgpkSizeKb.longValue() / 1000L : 0L;
                     MiniAppEntryPackageBean entryPackage = new MiniAppEntryPackageBean(baseUrl, gameTgpkSizeTmp, gamePkgDir, gameTgpkSizeKbTmp);
                     String sessionId = resolvedSessionId == null ? "" : resolvedSessionId;
                     DomainConfig domains = runtime.domains;
                     MiniAppDomainsBean domainsBean;
                     if (domains != null) {
                        List request = domains.request;
                        List socket = domains.socket;
                        List upload = domains.upload;
                        List download = domains.download;
                        List udp = domains.udp;
                        List tcp = domains.tcp;
                        domainsBean = new MiniAppDomainsBean(request, socket, upload, download, udp, tcp);
                     } else {
                        domainsBean = null;
                     }

                     TapLaunchAppBean tapLaunchAppBean = new TapLaunchAppBean(null, entryPackage, null, null, domainsBean);
                     MiniAppBean miniAppBean = new MiniAppBean(appId, tapAppId, runtime.iconUrl, null);
                     int versionId = (int)longPackageIdTmp;
                     Integer versionCode = runtime.packageId;
                     int versionCodeValue = versionCode != null ? versionCode.intValue() : 0;
                     // The version type code is 1 for this branch, 2 for h5_game, and taken from
                     // the miniapp info for the third branch.
                     MiniAppVersionBean versionBean = new MiniAppVersionBean(versionCodeValue, versionId, null, null, null, Integer.valueOf(1), null);
                     return new RuntimeStartV2Response(sessionId, "release", false, null, null, tapLaunchAppBean, miniAppBean, versionBean, null);
                  }
               }
            }
         }
      } else if (type.equals("h5_game")) {
         String h5Url = runtime.indexUrl;
         if (h5Url != null && appId.length() != 0) {
            String sessionId = resolvedSessionId == null ? "" : resolvedSessionId;
            // Needs only the index URL and a non-empty miniapp ID; the version IDs are fixed at 0.
            H5LaunchAppBean h5LaunchAppBean = new H5LaunchAppBean(new CollectionAppBean(), h5Url, null);
            MiniAppBean miniAppBean = new MiniAppBean(appId, tapAppId, runtime.iconUrl, null);
            MiniAppVersionBean versionBean = new MiniAppVersionBean(0, 0, null, null, null, Integer.valueOf(2), null);
            return new RuntimeStartV2Response(sessionId, "release", false, h5LaunchAppBean, null, null, miniAppBean, versionBean, null);
         }
      } else if (type.equals("dradabex")) {
         SparkMiniAppInfo apkInfo = runtime.miniAppInfo;
         if (apkInfo != null) {
            long versionId = apkInfo.versionId;
            SparkLaunchData sparkData = runtime.launchData;
            // Rejects version IDs above Integer.MAX_VALUE, so the int cast below does not wrap for
            // large positive values.
            if (sparkData != null && appId.length() != 0 && versionId <= 2147483647L) {
               String sessionId = resolvedSessionId == null ? "" : resolvedSessionId;
               String challenge = sparkData.identifier;
               String entry = sparkData.launchParams;
               String key = sparkData.sceEngineType;
               int version = sparkData.testType;
               SparkLaunchAppBean sparkLaunchApp = new SparkLaunchAppBean(new CollectionAppBean(), challenge, entry, key, version);
               MiniAppBean miniAppBean = new MiniAppBean(appId, tapAppId, runtime.iconUrl, null);
               Integer typeCode = apkInfo.typeCode;
               MiniAppVersionBean versionBean = new MiniAppVersionBean(0, (int)versionId, null, null, null, typeCode, null);
               return new RuntimeStartV2Response(sessionId, "release", false, null, sparkLaunchApp, null, miniAppBean, versionBean, null);
            }
         }
      }

      return null;
   }

   /**
    * Bit 1 of defaults replaces the given context with EmptyCoroutineContext, and bit 2 switches
    * the start mode from UNDISPATCHED to DEFAULT. For example, defaults 3 launches in the scope's
    * own context with normal dispatch, while 0 runs the block on the caller's thread until its
    * first suspension.
    */
   public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block, int defaults) {
      CoroutineStart start = CoroutineStart.UNDISPATCHED;
      if ((defaults & 1) != 0) {
         context = EmptyCoroutineContext.INSTANCE;
      }
      if ((defaults & 2) != 0) {
         start = CoroutineStart.DEFAULT;
      }
      return BuildersKt.launch(scope, context, start, block);
   }

   /**
    * Same omission rules as buildSessionStateMap: empty or null strings and negative generation
    * are skipped, and id must be non-null. The capacity of 4 matches the most keys this method can
    * write.
    */
   public static final LinkedHashMap buildRequestMap(String id, String request, Integer generation, String gameSessionId) {
      LinkedHashMap map = new LinkedHashMap<>(4);
      if (id.length() > 0) {
         map.put("id", id);
      }
      if (request != null && request.length() != 0) {
         map.put("request", request);
      }
      if (generation != null && generation.intValue() >= 0) {
         map.put("generation", generation);
      }
      if (gameSessionId != null && gameSessionId.length() != 0) {
         map.put("gameSessionId", gameSessionId);
      }
      return map;
   }

   /**
    * The cast to T is erased at runtime, so the original throwable is thrown unchanged. Declaring
    * a RuntimeException return lets callers write throw sneakyThrow(e) so the compiler sees the
    * branch end.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
