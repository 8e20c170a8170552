/*
 * Shows a full-screen notice, built entirely in code, when the installed WebView cannot run the
 * game. onCreate reads the detail extra and pulls the WebView package, the version and WebAssembly
 * support out of it. It logs them, then lays out a title, an explanation that ends with the
 * current version, and two buttons. One button opens the app store page for the parsed package and
 * the other closes the screen.
 */
package com.taptap.lite.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kotlin.collections.CollectionsKt;

import unnamed.MiscUtils;
import unnamed.StringUtils;

/**
 * WebView 升级等待页。WebView 版本 / 能力不足时展示此页,
 * 引导用户去应用商店更新「Android System WebView」。
 *
 * <p>intent extra detail 形如 `webview=&lt;pkg&gt;@&lt;version&gt;,wasm=...`。页面解析版本信息展示给用户,
 * 并提供「去更新」与「返回」两个按钮。</p>
 */
public final class WebViewUpgradeActivity extends Activity {

  public static final int INITIAL_STATE = 0;

  /**
   * Multiplies by the display density and truncates the result, so at density 2.75 a value of 28
   * dp gives 77 px.
   */
  public final int dpToPx(int dp) {
    return (int) (dp * getResources().getDisplayMetrics().density);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A missing intent or extra leaves detail empty, and every parse below then falls back to its
    // default.
    String detail = "";
    Intent in = getIntent();
    if (in != null && in.getStringExtra("detail") != null) {
      detail = in.getStringExtra("detail");
    }
    // detail = "webview=<pkg>@<versionName>,wasm=true,wasm_validate=true"
    String pkg = StringUtils.substringBefore(StringUtils.substringAfter(detail, "webview=", ""), "@");
    if (pkg.isEmpty()) pkg = "com.google.android.webview";

    Log.i("WebViewUpgrade", "upgrade_screen_shown:" + detail + ",store_package=" + pkg);

    // 直接 Activity + LinearLayout 出 UI
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setGravity(Gravity.CENTER);
    root.setPadding(dpToPx(28), dpToPx(28), dpToPx(28), dpToPx(28));
    root.setBackgroundColor(Color.WHITE);

    TextView title = new TextView(this);
    title.setText("系统 WebView 版本过低");
    title.setTextColor(Color.parseColor("#111111"));
    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
    title.setGravity(Gravity.CENTER);
    root.addView(title);

    TextView body = new TextView(this);
    final String gameName = "这个小游戏";
    // detail 形如 "webview=<pkg>@<versionName>,wasm=true,wasm_validate=true"
    String webviewName = StringUtils.substringBefore(StringUtils.substringAfter(detail, "webview=", "unknown"), "@");
    // The version is the text after the first @ up to the next comma, which is 1.2 in the example
    // above.
    String webviewVer = StringUtils.substringBefore(StringUtils.substringAfter(detail, "@", "unknown"), ",");
    // detail 里出现 wasm=false 或 wasm_validate=false 时视为不支持 WebAssembly
    List<String> wasmIssues = CollectionsKt.createListBuilder();
    // Both keys are checked because wasm_validate=false does not contain wasm=false; the match is
    // case-sensitive.
    if (StringUtils.contains(detail, "wasm=false", false)
        || StringUtils.contains(detail, "wasm_validate=false", false)) {
      wasmIssues.add("WebAssembly");
    }
    // The list is frozen only after every issue has been added.
    wasmIssues = CollectionsKt.build(wasmIssues);
    boolean featureFail = !wasmIssues.isEmpty();
    // With an issue, the example reads a.b 1.2（不支持 WebAssembly）. Several issues would be joined
    // with 、 and no limit.
    String currentDesc = featureFail
        ? webviewName + " " + webviewVer + "（不支持 " + CollectionsKt.joinToString(wasmIssues, "、", "", "", -1, "...", null) + "）"
        : MiscUtils.concatTriple(webviewName, " ", webviewVer);
    body.setText(gameName + "需要较新的 Android System WebView 才能运行。\n"
        + "请在应用商店更新「Android System WebView」后重试。\n\n"
        + "当前：" + currentDesc);
    body.setTextColor(Color.parseColor("#666666"));
    body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    body.setGravity(Gravity.CENTER);
    body.setPadding(0, dpToPx(16), 0, dpToPx(28));
    root.addView(body);

    // A copy is needed because pkg is reassigned above, and a lambda may only capture effectively
    // final locals.
    final String finalPkg = pkg;
    Button go = new Button(this);
    go.setText("去更新");
    // Opens the store page for the package. If no app can handle it, the exception is caught
    // and only logged, and the page stays open.
    go.setOnClickListener(v -> {
      try {
        startActivity(
            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + finalPkg))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      } catch (Exception e) {
        Log.w("WebViewUpgrade", "failed to launch store package " + finalPkg, e);
      }
    });
    root.addView(go, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    Button back = new Button(this);
    back.setText("返回");
    back.setOnClickListener(v -> finish());
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // The top margin keeps the two full-width buttons apart.
    lp.topMargin = dpToPx(12);
    root.addView(back, lp);

    setContentView(root);
  }

}
