/*
 * One class serves several interfaces, and the type of target depends on which method is called.
 * getValues builds a parameter map from an AnalyticsClient, openUnknownSourcesSettings starts a
 * settings intent through an AppUpdateManager, and onFocusChanged forwards to a BaseAdActivity.
 * load routes by kind to the matching AdapterHelper loader. Only load reads kind, and the
 * three-argument constructor ignores owner. A caller must pair each target type with the right
 * method, or the cast throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tapsdk.tapad.group.AdRouteEntry;
import com.tapsdk.tapad.group.AdapterHelper;
import com.tapsdk.tapad.group.AdapterLoaderSpi;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.adapter.AdapterBannerLoader;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoader;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoader;
import com.tapsdk.tapad.internal.runtime.plugin.PluginCallback;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DispatchingCallback implements ValueMapSource, PluginCallback, AdapterLoaderSpi {
   public final int kind;
   public final Object target;

   public DispatchingCallback(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   public DispatchingCallback(int kind, Object owner, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Entries are added in a fixed order: cached extras with oaid, then the version entries, then
    * gid and tdid. A later put replaces an earlier key of the same name. The key is empty when the
    * client is disabled, and that leads to the branch that resets the cache and adds nothing from
    * it.
    */
   @Override
   public Map getValues() {
      AnalyticsClient client = (AnalyticsClient)this.target;
      LinkedHashMap values = new LinkedHashMap();
      boolean enabled = client.isEnabled();
      String key;
      if (enabled) {
         key = client.privacyState.valueOrEmpty(client.store.getConsentAcceptanceId(), true);
      } else {
         key = "";
      }

      RemoteConfigCache cache = client.consentGate;
      Map cached;
      collect: {
         if (enabled && !key.isEmpty()) {
            LinkedHashMap snapshot;
            synchronized(cache.lock) {
               // A closed or disposed cache gives an empty map, and break collect also skips the
               // oaid lookup below.
               if (cache.closed || cache.disposed) {
                  cached = Collections.EMPTY_MAP;
                  break collect;
               }

               // When the key changes, extras are rebuilt from buildDeviceInfo, so extras gathered
               // under the previous key are not carried into the new one.
               if (!key.equals(cache.key)) {
                  cache.extras = new LinkedHashMap<>(cache.prefs.buildDeviceInfo());
                  cache.setKey(key);
               }

               cache.refresh(key);
               // The copy is taken under the lock, so adding oaid below does not change
               // cache.extras. cached is this same map, so oaid still reaches the result.
               snapshot = new LinkedHashMap<>(cache.extras);
               cached = snapshot;
            }

            // oaid is read outside the lock. If the first read is invalid, one refresh and one
            // retry follow, and only a valid value is added, trimmed.
            String oaid = cache.readValue(key);
            if (!RemoteConfigCache.isValidValue(oaid)) {
               cache.refresh(key);
               oaid = cache.readValue(key);
            }

            if (RemoteConfigCache.isValidValue(oaid)) {
               RemoteConfigCache.putIfNotEmpty("oaid", oaid.trim(), snapshot);
            }
         } else {
            // A disabled client or an empty key resets the cache under its lock, so a later
            // enabled call with a key rebuilds it from scratch.
            synchronized(cache.lock) {
               cache.reset();
            }

            cached = Collections.EMPTY_MAP;
         }
      }

      values.putAll(cached);
      values.put("version_name", "1.0.5");
      values.put("version_code", Integer.toString(1000501));
      TypedComponent identityRef = client.settings;
      // If settings is null, the map gets no gid or tdid. When the identity is ready, tdid is
      // always present, as "" when null, while gid is present only if isValidId accepts it.
      if (identityRef != null) {
         IdentityFetcher identity = (IdentityFetcher)identityRef.payload;
         Map ids;
         synchronized(identity.lock) {
            if (!identity.isReady()) {
               ids = Collections.EMPTY_MAP;
            } else {
               Map fields = new LinkedHashMap<>();
               if (IdentityFetcher.isValidId(identity.oneId)) {
                  fields.put("gid", identity.oneId);
               }

               String tdid = identity.tdid;
               fields.put("tdid", tdid == null ? "" : tdid);
               ids = Collections.unmodifiableMap(fields);
            }
         }

         if (ids.containsKey("gid")) {
            values.put("gid", (String)ids.get("gid"));
         }

         if (ids.containsKey("tdid")) {
            values.put("tdid", (String)ids.get("tdid"));
         }
      }

      return values;
   }

   /**
    * true opens the screen for this app through a "package:" URI built from the context's package
    * name; false opens the general screen. Exceptions from startOnUiThread propagate to the
    * caller.
    */
   public void openUnknownSourcesSettings(boolean forThisPackage) throws Exception {
      AppUpdateManager manager = (AppUpdateManager)this.target;
      Intent intent;
      if (forThisPackage) {
         intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + manager.appContext.getPackageName()));
      } else {
         intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
      }

      manager.startOnUiThread(intent);
   }

   @Override
   public void onFocusChanged(boolean focused) {
      ((BaseAdActivity)this.target).postFocusChanged(focused);
   }

   /**
    * Kinds 15 to 19 select banner, splash, reward, express feed and native feed. Any other kind is
    * treated as interstitial, so target must be the loader type matching kind.
    */
   @Override
   public void load(Context context, AdRouteEntry entry, DirichletAdRequest request, AdapterLoadCallback callback) {
      switch(this.kind) {
      case 15:
         AdapterHelper.loadBanner((AdapterBannerLoader)this.target, context, entry, request, callback);
         break;
      case 16:
         AdapterHelper.loadSplash((AdapterSplashLoader)this.target, context, entry, request, callback);
         break;
      case 17:
         AdapterHelper.loadReward((AdapterRewardLoader)this.target, context, entry, request, callback);
         break;
      case 18:
         AdapterHelper.loadExpressFeed((AdapterExpressFeedLoader)this.target, context, entry, request, callback);
         break;
      case 19:
         AdapterHelper.loadNativeFeed((AdapterNativeFeedLoader)this.target, context, entry, request, callback);
         break;
      default:
         AdapterHelper.loadInterstitial((AdapterInterstitialLoader)this.target, context, entry, request, callback);
      }

   }
}
