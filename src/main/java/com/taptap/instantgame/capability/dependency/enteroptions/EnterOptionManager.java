/*
 * Tracks how a mini game page was entered and builds EnterOptions from that state. onCreate and
 * onNewIntent read appId, game_nav_data and sceneParam from the page Bundle. The nav data JSON is
 * parsed by Gson into MiniGameNavData, and sceneParam is kept raw and also split into decoded
 * pairs in launchQuery. getEnterOptions prefers enterQuery, filled through addEnterQuery, over
 * launchQuery, and both option getters attach a ReferrerInfo with appId and the parsed extraData
 * JSON, cached per source string. onNewIntent and onStartGameSuccess send the current options
 * through the optional callback.
 */
package com.taptap.instantgame.capability.dependency.enteroptions;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taptap.instantgame.capability.dependency.bean.FromGameInfo;
import com.taptap.instantgame.capability.dependency.bean.MiniGameNavData;
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Result;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import unnamed.AppLog;
import unnamed.LogChannel;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

/**
 * 负责管理 EnterOption，提供了方便调用 getEnterOptions 获取 EnterOption；
 *
 * @param activity                  小游戏页面的 Activity
 * @param updateEnterOptionsToEngine 用于更新 EnterOptions 到 Engine 当中，可以为空
 */
public final class EnterOptionManager implements IEnterOptionManager, IPageListener {

  // Fields BEGIN *************************************************

  private static final String TAG = "EnterOptionManager";

  public static final Companion Companion = new Companion();

  /**
   * One Gson instance shared by all instances, used both for the nav data and for extraData.
   */
  private static final Gson gson = new Gson();

  /**
   * 小游戏页面当中的 Activity 对象
   */
  private final Activity activity;

  /**
   * 用来把 EnterOptions 更新到 Engine 当中
   */
  private final Function1 updateEnterOptionsToEngine;

  /**
   * 当前小游戏 ID
   */
  private String appId;

  /**
   * 小游戏的当次 EnterOption
   */
  private Map<String, String> enterQuery;

  /**
   * 游戏启动时的查询参数
   */
  private Map<String, String> launchQuery;

  /**
   * 原始 GAME_NAV_DATA 字符串；
   */
  private String gameNavDataStr;

  /**
   * 解析后的 GameNavData 实例
   */
  private MiniGameNavData gameNavData;

  /**
   * 上一次解析的 ext 数据源，用于缓存 extraObject
   */
  private String cachedExtraDataSource;

  /**
   * 缓存的 ext 解析数据
   */
  private JsonObject cachedExtraObject;

  // Field END *************************************************

  public EnterOptionManager(Activity activity, Function1 updateEnterOptionsToEngine) {
    this.activity = activity;
    this.updateEnterOptionsToEngine = updateEnterOptionsToEngine;
  }

  // 带默认参数的构造，mask 第 2 位表示 updateEnterOptionsToEngine 使用默认值 null
  public EnterOptionManager(Activity activity, Function1 updateEnterOptionsToEngine, int mask,
      DefaultConstructorMarker marker) {
    // For example, mask 2 or 3 discards the passed callback and uses null, while mask 0 or 1 keeps
    // it.
    this(activity, (mask & 2) != 0 ? null : updateEnterOptionsToEngine);
  }

  // LifeCycle BEGIN *************************************************

  @Override
  public void onCreate(Bundle args) {
    LogChannel logger = AppLog.logger;
    logger.d(TAG, "onCreate args=" + args);
    logger.d(TAG, "onCreate args=" + (args != null ? args.keySet() : null));
    logger.d(TAG, "onCreate GAME_NAV_DATA " + (args != null ? args.getString("game_nav_data") : null));
    // A null Bundle clears appId and nav data; launchQuery is left as it is when sceneParam is
    // null or blank, and enterQuery is not touched.
    this.appId = args != null ? args.getString("appId") : null;
    setGameNavDataStr(args != null ? args.getString("game_nav_data") : null);
    logger.d(TAG, "onCreate, appId=" + appId + ", gameNavData=" + gameNavData);
    // Adds to any launchQuery already present instead of replacing it, unlike onNewIntent and
    // refreshSceneParam, which drop it first.
    absorbSceneParam(args != null ? args.getString("sceneParam") : null);
  }

  @Override
  public void onNewIntent(Bundle bundle) {
    this.appId = bundle != null ? bundle.getString("appId") : null;
    setGameNavDataStr(bundle != null ? bundle.getString("game_nav_data") : null);
    // Dropping enterQuery makes getEnterOptions fall back to the launchQuery rebuilt below, so
    // entries added for the previous intent do not carry over.
    this.enterQuery = null;

    this.launchQuery = null; // 清除启动信息，onNewIntent 如果设置了 sceneParam 需要取最新的 sceneParam 值
    absorbSceneParam(bundle != null ? bundle.getString("sceneParam") : null);

    // 生成新的 enter option，并且重新设置
    EnterOptions enterOptions = getEnterOptions();
    AppLog.logger.d(TAG, "onNewIntent, bundle=" + bundle + " enterOptions=" + enterOptions);
    if (updateEnterOptionsToEngine != null) {
      updateEnterOptionsToEngine.invoke(enterOptions);
    }
  }

  @Override
  public void onStartGameSuccess() {
    // Changes no state; once the game has started it resends to the engine the same options that
    // getEnterOptions would give.
    EnterOptions enterOptions = getEnterOptions();
    AppLog.logger
        .d(TAG,
            "onStartGameSuccess, update enter options to engine " + enterOptions + " ");
    if (updateEnterOptionsToEngine != null) {
      updateEnterOptionsToEngine.invoke(enterOptions);
    }
  }

  // LifeCycle END *************************************************

  // Enter Options BEGIN *************************************************

  /**
   * 解析后的 GameNavData 信息
   */
  @Override
  public MiniGameNavData getGameNavData() {
    return gameNavData;
  }

  @Override
  public FromGameInfo getNavigateBackTargetGameInfo() {
    return navigateBackTargetGameInfo;
  }

  /**
   * Written only by setGameNavDataStr: set when the nav data's navigate type is "navigate", and
   * cleared when no nav data is given.
   */
  private FromGameInfo navigateBackTargetGameInfo;

  @Override
  public String getGameNavDataStr() {
    return gameNavDataStr;
  }

  /**
   * 获取当前的小游戏进入选项：优先使用 enterQuery，为空时使用 launchQuery
   */
  @Override
  public EnterOptions getEnterOptions() {
    // Not a merge: with enterQuery {a=1} and launchQuery {sceneParam=..., b=2} the result holds
    // only a=1, and with both null the query is null.
    Map<String, String> enterQuery = this.enterQuery == null ? this.launchQuery : this.enterQuery;
    // The first argument is always null here, and the extra object is null when there is no nav
    // data, no extraData, or extraData fails to parse.
    EnterOptions enterOptions = new EnterOptions(
        null, enterQuery, new ReferrerInfo(appId, getExtraObject(gameNavData)));
    return enterOptions;
  }

  /**
   * 获取启动选项信息
   */
  @Override
  public EnterOptions getLaunchOptions() {
    // Always uses launchQuery, so entries added through addEnterQuery never appear here.
    return new EnterOptions(null, launchQuery,
        new ReferrerInfo(appId, getExtraObject(gameNavData)));
  }

  // Enter Options END *************************************************

  /**
   * 更新 sceneParam 到 launchOptions 当中
   *
   * @param sceneParam 场景值参数
   */
  public final void refreshSceneParam(String sceneParam) {
    // Null or blank input keeps the current launchQuery; otherwise launchQuery is rebuilt from
    // this value alone, which also removes entries added earlier through addLaunchQuery.
    if (sceneParam != null && !StringsKt.isBlank(sceneParam)) {
      launchQuery = null;
      absorbSceneParam(sceneParam);
      AppLog.logger.d(TAG,
          "refreshSceneParam keys=" + (launchQuery != null ? launchQuery.keySet() : null));
    }
  }

  private final void absorbSceneParam(String sceneParamStr) {
    if (sceneParamStr == null || StringsKt.isBlank(sceneParamStr)) {
      return;
    }
    // 添加 sceneParam 原文
    addLaunchQuery("sceneParam", sceneParamStr);

    // 取 '?' 之后的部分，按 '&' 拆分 key=value，解码后逐个加入 launchQuery
    String queryStr = StringsKt.substringAfter(sceneParamStr, '?', "");
    // With no '?' the query part is empty, and a query with no '=' yields no pairs, so only the
    // raw sceneParam entry is stored.
    if (StringsKt.contains(queryStr, '=', false)) {
      // Example: "p?a=1&b=x%20y&&c" splits into a=1, b=x%20y, an empty segment that is skipped,
      // and c; the result adds a=1, b="x y" and c="" next to the raw sceneParam.
      for (String query : (List<String>) StringsKt.split(queryStr, new char[]{'&'}, false, 0)) {
        if (query.length() == 0) {
          continue;
        }
        // A segment with no '=' is used whole as the key with an empty value; a segment like "=5"
        // has an empty key and is skipped.
        String key = StringsKt.substringBefore(query, '=', query);
        if (key.length() == 0) {
          continue;
        }
        // Keeps a query pair of the same name from overwriting the raw sceneParam string stored
        // above.
        if (key.equals("sceneParam")) {
          continue;
        }
        Object value;
        try {
          // URLDecoder turns '+' into a space and %XX escapes into UTF-8 bytes; a broken escape
          // such as %zz throws IllegalArgumentException.
          value = URLDecoder.decode(StringsKt.substringAfter(query, '=', ""), "UTF-8");
        } catch (Throwable e) {
          value = ResultKt.createFailure(e);
        }
        // 解码失败时使用原始值
        String rawValue = StringsKt.substringAfter(query, '=', "");
        // For "a=%zz" the decode fails and a is stored as the raw "%zz".
        if (value instanceof Result.Failure) {
          value = rawValue;
        }
        // Later duplicates win: "a=1&a=2" leaves a=2.
        addLaunchQuery(key, (String) value);
      }
    }
  }

  /**
   * Once any entry exists, getEnterOptions uses only enterQuery and ignores launchQuery until
   * onNewIntent clears it; ConcurrentHashMap throws NullPointerException for a null key or value.
   */
  public final void addEnterQuery(String key, String value) {
    if (enterQuery == null) {
      enterQuery = new ConcurrentHashMap<>();
    }
    Map<String, String> map = enterQuery;
    if (map != null) {
      map.put(key, value);
    }
  }

  public final void addLaunchQuery(String key, String value) {
    if (launchQuery == null) {
      launchQuery = new ConcurrentHashMap<>();
    }
    Map<String, String> map = launchQuery;
    if (map != null) {
      map.put(key, value);
    }
  }

  /**
   * 解析 extraData 为 JsonObject，并按数据源缓存结果
   */
  private final JsonObject getExtraObject(MiniGameNavData gameNavData) {
    LogChannel logger = AppLog.logger;
    if (gameNavData == null) {
      return null;
    } else {
      String extraDataStr = gameNavData.getExtraData();
      if (extraDataStr == null) {
        return null;
      } else if (Intrinsics.areEqual(cachedExtraDataSource, extraDataStr)) {
        return cachedExtraObject;
      } else {
        logger.d("EnterOptionManager",
            "parse extraData to JsonObject, extraData=" + extraDataStr);
        try {
          // JSON that is not an object makes Gson throw, and the catch below turns that into null.
          JsonObject extraObject = gson.fromJson(extraDataStr, JsonObject.class);
          cachedExtraDataSource = extraDataStr;
          cachedExtraObject = extraObject;
          logger.d("EnterOptionManager",
              "parse extraData to JsonObject success, extraObject=" + extraObject);
          return extraObject;
        } catch (Exception e) {
          logger.e("EnterOptionManager", "parse extraData to JsonObject failed",
              e);
          return null;
        }
      }
    }
  }

  private final void setGameNavDataStr(String gameNavDataStr) {
    this.gameNavDataStr = gameNavDataStr;
    // The extraData cache belongs to the previous nav data, so it is reset with every new string.
    this.cachedExtraDataSource = null;
    this.cachedExtraObject = null;
    LogChannel logger = AppLog.logger;
    if (gameNavDataStr != null && gameNavDataStr.length() != 0) {
      try {
        this.gameNavData = gson.fromJson(gameNavDataStr, MiniGameNavData.class);
        // Null-safe chain: any missing link gives null, which is not equal to "navigate", so the
        // target is then not assigned.
        if (Intrinsics.areEqual(gameNavData == null ? null : gameNavData.getFromGameInfo() == null ? null : gameNavData.getFromGameInfo().getNavigateType(), "navigate")) {
          this.navigateBackTargetGameInfo = gameNavData == null ? null : gameNavData.getFromGameInfo();
        }
      } catch (Exception e) {
        // gameNavDataStr still holds the unparsed text, so getGameNavDataStr can return text while
        // getGameNavData returns null.
        this.gameNavData = null;
        logger.e("getGameNavDataFromArgs",
            "parse GAME_NAV_DATA to MiniGameNavData failed", e);
      }
    } else {
      this.gameNavData = null;
      // A launch without nav data came from no game, so there is no game to go back to.
      this.navigateBackTargetGameInfo = null;
    }
  }

  public static final class Companion {

    private Companion() {
    }
  }

  @Override
  public void onStop() {
    // Apart from onCreate, onNewIntent and onStartGameSuccess, every page callback here only
    // forwards to IPageListener.DefaultImpls.
    IPageListener.DefaultImpls.onStop(this);
  }

  @Override
  public void onLoadStart() {
    IPageListener.DefaultImpls.onLoadStart(this);
  }

  @Override
  public void onLoadEnd(IGameLoadResult result) {
    IPageListener.DefaultImpls.onLoadEnd(this, result);
  }

  @Override
  public void onResume() {
    IPageListener.DefaultImpls.onResume(this);
  }

  @Override
  public void onPause() {
    IPageListener.DefaultImpls.onPause(this);
  }

  @Override
  public void onDestroy() {
    IPageListener.DefaultImpls.onDestroy(this);
  }

  @Override
  public void onClickExit() {
    IPageListener.DefaultImpls.onClickExit(this);
  }

  @Override
  public void onStart() {
    IPageListener.DefaultImpls.onStart(this);
  }

  @Override
  public void onFirstFrameRendered(IGamePageHost iGamePage) {
    IPageListener.DefaultImpls.onFirstFrameRendered(this, iGamePage);
  }

  @Override
  public void onStartGameFailed(int errorCode, String desc) {
    IPageListener.DefaultImpls.onStartGameFailed(this, errorCode, desc);
  }

  @Override
  public void onRestartGame() {
    IPageListener.DefaultImpls.onRestartGame(this);
  }
}
