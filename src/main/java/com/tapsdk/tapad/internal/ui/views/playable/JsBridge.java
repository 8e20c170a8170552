/*
 * Connects page JavaScript to native code for a playable ad, and the WebView exposes it under the
 * name Android. MRAID calls become actions on the host activity: opening a URL or a video with an
 * intent, or finishing the activity. Calls from super_html and from the page's window lifecycle
 * hooks are forwarded to a PlayableWebController through its postEvent methods. Telemetry goes
 * through the PluginSession reporter under fixed event ids. JavascriptInterface methods run off
 * the UI thread, so every activity action is posted with runOnUiThread.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tapsdk.tapad.internal.runtime.plugin.CoreViewRenderer;
import com.tapsdk.tapad.internal.runtime.plugin.PlayableWebController;
import com.tapsdk.tapad.internal.runtime.plugin.PluginSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript 桥接类，以 "Android" 名称注入 WebView，供 MRAID 脚本调用
 */

public final class JsBridge {
    /**
     * This is the target of runOnUiThread, startActivity and finish. MRAIDWebView passes null here
     * when no Activity is found behind its context.
     */
    public final Activity activity;
    /**
     * MRAIDWebView assigns this field. When it is set it must be a PluginSession, because every
     * report casts it to read its reporter. Null turns off all telemetry from the bridge.
     */
    public TelemetryListener telemetryListener;
    /**
     * When it is set it must be a PlayableWebController, because each lifecycle callback casts it.
     * Null limits those callbacks to the toast call.
     */
    public GameLifeCircleListener gameLifeCircleListener;
    public double audioVolume = 1.0; // 默认音量为100%
    /**
     * Holds the last exposure the page reported, so the next change can be sent together with its
     * previous value.
     */
    public double exposurePercentage;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    // ==================== MRAID 3.0 核心API ====================

    @JavascriptInterface
    public void close() {
        // The report is sent before the finish is posted, so it goes out even though the activity
        // then closes.
        reportApiCall("close", null);
        activity.runOnUiThread(this::closeActivity);
    }

    @JavascriptInterface
    public String getEnvironmentDetails() {
        JSONObject jsObj = new JSONObject();
        try {
            // MRAID 3.0 环境信息，版本 3.0
            jsObj.put("version", "3.0");
            jsObj.put("sdk", "PlayableDemo");
            jsObj.put("sdkVersion", "1.0");
            return jsObj.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @JavascriptInterface
    public String getLocation() {
        // 不返回位置信息
        return "-1";
    }

    @JavascriptInterface
    public void onExposureChange(float exposure) {
        // For example, a change from 0 to 50 reports exposed_percentage 50 and previous_percentage
        // 0.
        double previous = this.exposurePercentage;
        this.exposurePercentage = exposure;

        if (telemetryListener != null) {
            CoreViewRenderer.report(
                    ((PluginSession) telemetryListener).reporter,
                    24,
                    new Object[]{
                            "exposed_percentage", this.exposurePercentage,
                            "previous_percentage", previous
                    }
            );
        }
    }

    @JavascriptInterface
    public void onAudioVolumeChange(float volume) {
        double previous = this.audioVolume;
        // The injected script passes volume multiplied by 100, so a volume of 0.5 in JavaScript
        // arrives and is stored here as 50.
        this.audioVolume = volume;

        if (telemetryListener != null) {
            CoreViewRenderer.report(
                    ((PluginSession) telemetryListener).reporter,
                    25,
                    new Object[]{
                            "volume_percentage", this.audioVolume,
                            "previous_volume", previous
                    }
            );
        }
    }

    @JavascriptInterface
    public double getCurrentAudioVolume() {
        return 1.0;
    }

    @JavascriptInterface
    public String getExpandProperties() {
        JSONObject jsObj = new JSONObject();
        try {
            // MRAID 3.0 扩展属性
            Resources res = activity.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            // This is the pixel size of the activity's display, not the size of the WebView.
            jsObj.put("width", metrics.widthPixels);
            jsObj.put("height", metrics.heightPixels);
            jsObj.put("useCustomClose", false);
            jsObj.put("isModal", true);
            return jsObj.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @JavascriptInterface
    public void expand(String url) {
        reportApiCall("expand", url);

        // A non-empty URL goes through open, which reports a second time as open. An empty or null
        // URL only produces the expand report.
        if (url != null && !url.isEmpty()) {
            open(url); // 使用 open 方法处理 URL
        }
    }

    @JavascriptInterface
    public void open(String url) {
        reportApiCall("open", url);
        // A null or unparseable URL ends in the catch block of startViewIntent.
        activity.runOnUiThread(() -> startViewIntent(url));
    }

    @JavascriptInterface
    public void playVideo(String url) {
        reportApiCall("playVideo", url);
        activity.runOnUiThread(() -> startVideoIntent(url));
    }

    @JavascriptInterface
    public void unload() {
        reportApiCall("unload", null);
        activity.runOnUiThread(this::finishActivity);
    }

    // ==================== MRAID 3.0 可选API ====================

    @JavascriptInterface
    public void setExpandProperties(String properties) {
        // 不处理扩展属性设置
    }

    @JavascriptInterface
    public void storePicture(String url) {
        // 不保存图片
        activity.runOnUiThread(JsBridge::skipStorePicture);
    }

    // ==================== super_html SDK 支持 ====================

    @JavascriptInterface
    public void superHtmlDownload() {

        // Both the super_html calls and the window hooks map onto the same events: download and
        // install go to postEventThree, ready to postEventOne, end to postEventZero and render
        // failure to postEventTwo.
        showToast("游戏下载");
        if (gameLifeCircleListener != null) {
            ((PlayableWebController) gameLifeCircleListener).postEventThree();
        }
    }

    @JavascriptInterface
    public void superHtmlGameReady() {

        showToast("游戏准备就绪");
        if (gameLifeCircleListener != null) {
            ((PlayableWebController) gameLifeCircleListener).postEventOne();
        }
    }

    @JavascriptInterface
    public void superHtmlGameEnd() {

        showToast("游戏结束");
        if (gameLifeCircleListener != null) {
            ((PlayableWebController) gameLifeCircleListener).postEventZero();
        }
    }

    public final void reportApiCall(String method, String url) {
        if (telemetryListener != null) {
            String paramType = null;
            // Only methods that carry a URL get a parameter name. For close and unload, both the
            // key and the value of the second pair are null.
            if ("open".equals(method)) {
                paramType = "open_url";
            } else if ("expand".equals(method)) {
                paramType = "expand_url";
            } else if ("playVideo".equals(method)) {
                paramType = "video_url";
            }

            CoreViewRenderer.report(
                    ((PluginSession) telemetryListener).reporter,
                    23,
                    new Object[]{
                            "api_method", method,
                            paramType, url
                    }
            );
        }
    }

    // ==================== 游戏生命周期事件监听 ====================

    /**
     * 监听游戏结束调用
     */
    @JavascriptInterface
    public void onGameEnd() {
        showToast("🎮 监听到游戏结束调用");
        if (gameLifeCircleListener != null) {
            ((PlayableWebController) gameLifeCircleListener).postEventZero();
        }
    }

    /**
     * 监听游戏安装调用
     */
    @JavascriptInterface
    public void onInstall() {
        showToast("📱 监听到安装游戏调用");
        if (gameLifeCircleListener != null) {
            ((PlayableWebController) gameLifeCircleListener).postEventThree();
        }
    }

    /**
     * 监听游戏准备就绪调用
     */
    @JavascriptInterface
    public void onGameReady() {
        showToast("🎯 监听到游戏准备就绪调用");
        if (gameLifeCircleListener != null) {
            ((PlayableWebController) gameLifeCircleListener).postEventOne();
        }
    }

    /**
     * 监听渲染失败调用
     */
    @JavascriptInterface
    public void onRenderFail() {
        showToast("❌ 监听到渲染失败调用");
        if (gameLifeCircleListener != null) {
            ((PlayableWebController) gameLifeCircleListener).postEventTwo();
        }
    }

    /**
     * 监听游戏关闭调用
     */
    @JavascriptInterface
    public void onGameClose() {
        // Close and retry only call showToast and forward nothing to the lifecycle listener.
        showToast("🚪 监听到游戏关闭调用");
    }

    /**
     * 监听游戏重试调用
     */
    @JavascriptInterface
    public void onGameRetry() {
        showToast("🔄 监听到游戏重试调用");
    }

    // ==================== 辅助方法 ====================

    public final void startViewIntent(String url) {
        // Any failure is caught and shown as a short toast instead of propagating. This covers a
        // null URL rejected by Uri.parse and the case where no app can handle the link.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "无法打开链接", Toast.LENGTH_SHORT).show();
        }
    }

    public final void startVideoIntent(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The data and a video MIME type are set together, so only apps that handle video can
            // match the intent.
            intent.setDataAndType(Uri.parse(url), "video/*");
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "无法播放视频", Toast.LENGTH_SHORT).show();
        }
    }

    public final void closeActivity() {
        activity.finish();
    }

    public final void finishActivity() {
        activity.finish();
    }

    public static void skipStorePicture() {}

    // 提示不实际展示
    public static void suppressToast(String message) {}

    /**
     * Pages can also call this from JavaScript. The message is posted to suppressToast, whose body
     * is empty, so nothing appears on screen.
     */
    @JavascriptInterface
    public void showToast(String message) {
        activity.runOnUiThread(() ->
                suppressToast(message)
        );
    }


}
