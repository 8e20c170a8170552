/*
 * Hosts one NshView for the activity's lifetime. onCreate builds it with standalone limits and
 * hands it the launch intent, then either runs the Rust app or loads the asset bundle named nsh,
 * depending on a boolean manifest meta-data flag. Back presses, configuration changes, new intents
 * and destruction are then forwarded to that view or to DevActivity helpers.
 */
package com.melritec.nsh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * App-bundle host. It loads the bundled asset app, or runs a Rust app when the
 * manifest's RUST meta-data flag is set.
 */
public final class AppActivity extends Activity {
  private NshView view;

  private boolean rustApp() {
    try {
      Bundle meta = getPackageManager()
          .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
          .metaData;
      // A missing meta-data bundle, a missing flag or a lookup failure all yield false, which
      // loads the asset bundle.
      return meta != null && meta.getBoolean("com.melritec.nsh.RUST", false);
    } catch (PackageManager.NameNotFoundException ignored) {
      return false;
    }
  }

  /**
   * Falls back to the default back behavior when no view exists or the view declines the press.
   */
  @Override public void onBackPressed() { if (view == null || !view.handleBack()) super.onBackPressed(); }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    DevActivity.systemBars(this);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DevActivity.edgeToEdge(this);
    view = new NshView(this);
    view.useStandaloneLimits();
    setContentView(view);
    view.handleNotificationIntent(getIntent());
    // URL scheme intents are handled only on a fresh start, while notification intents are handled
    // on every creation.
    if (savedInstanceState == null) view.handleUrlSchemeIntent(getIntent());
    if (rustApp()) view.runRustApp("nsh");
    else view.loadAssetBundle("nsh", true);
  }

  @Override public void onDestroy() { view.destroy(); super.onDestroy(); }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (view == null) return;
    view.handleNotificationIntent(intent);
    view.handleUrlSchemeIntent(intent);
  }
}
