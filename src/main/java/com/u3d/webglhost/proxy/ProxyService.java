/*
 * Android service that keeps the debugger proxy running as a foreground service with an ongoing
 * notification. setDebuggerEnabled starts or stops it. Each onStartCommand drops any running
 * ProxyInvoker and builds a new one bound to the device's Wi-Fi address, and onDestroy stops it.
 * On Android 14 and later, when the app targets that level, the service starts only if the
 * data-sync foreground-service permission is granted.
 */
package com.u3d.webglhost.proxy;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.network.IpAddress;


public class ProxyService extends Service {
  public static boolean debugOpen = false;
  private static Intent serviceIntent;
  private ProxyInvoker proxyInvoker;

  /**
   * Notification channels exist only from Android O, so on older versions this just returns the
   * id.
   */
  private String ensureChannel(String channelId, String label) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(channelId, label, NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);
    }
    return channelId;
  }

  private Notification buildNotification() {
    String channelId;
    String channelName = "Debugger Proxy Service Channel";
    channelId = "ProxyServiceChannel";
    channelId = ensureChannel(channelId, channelName);
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
    notificationBuilder.setOngoing(true);
    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
    notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

    return notificationBuilder.build();
  }

  private String getLocalIp() {
    return IpAddress.getWifiIpAddress(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    try {
      // The data-sync type is passed on Q and later for apps targeting 29 or higher; if
      // startForeground is refused with a SecurityException, the service stops itself.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
              && getApplicationInfo().targetSdkVersion >= 29) {
        startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
      } else {
        startForeground(1, buildNotification());
      }
    } catch (SecurityException e) {
      ULog.error("ProxyService", "SecurityException: " + e.getMessage());
      stopSelf();
      return;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ULog.info("ProxyService", "Stop service.");
    stopProxy();
    return;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Repeated start commands replace the proxy rather than running a second one; START_STICKY
    // asks the system to recreate the service if it is killed.
    stopProxy();
    proxyInvoker = new ProxyInvoker(getLocalIp());
    proxyInvoker.start();
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private void stopProxy() {
    if (proxyInvoker != null) {
      proxyInvoker.stop();
      proxyInvoker = null;
    }
    return;
  }

  public static void setDebuggerEnabled(Context context, boolean enabled) {
    // A call that repeats the current state does nothing, so the service is started or stopped
    // only on a change.
    if (enabled == debugOpen) {
      return;
    }

    if (serviceIntent == null) {
      serviceIntent = new Intent(context, ProxyService.class);
    }

    debugOpen = enabled;
    if (debugOpen) {
      ULog.info("cSharpDebugger", "open debugger");
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE
              && context.getApplicationInfo().targetSdkVersion
              >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC) != PackageManager.PERMISSION_GRANTED) {
          ULog.error("ProxyService", "Missing FOREGROUND_SERVICE_DATA_SYNC permission. Ignoring startService().");
          // debugOpen is reset so that a later call with true tries again.
          debugOpen = false;
          return;
        }
      }
      context.startService(serviceIntent);
    } else {
      ULog.info("cSharpDebugger", "close debugger");
      context.stopService(serviceIntent);
    }
  }
}
