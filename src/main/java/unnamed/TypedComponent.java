/*
 * The constructor picks an int kind and fills the payload to match: a list, a sparse array, a mask
 * view, an identity fetcher, a string or a bare Object. As a kind 7 host component it routes named
 * props and animated numbers to an AccessibilityMaskView and its scroll tracker. Most of those
 * routes rerun the mask or tracker only when a stored value actually changes. getTrackingIds reads
 * identifiers through a NativeBridge payload, and a static helper creates the default AES key in
 * the Android key store.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.util.SparseArray;
import android.view.View;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import javax.crypto.KeyGenerator;

/**
 * Multi-purpose holder; {@code kind} decides what the payload is and which methods apply. Its
 * copies of library code (media3 period merging and DRM, OkHttp headers and call callbacks) are
 * left out: only copies of those libraries used them.
 */
public final class TypedComponent implements NshComponent {
   public static volatile TypedComponent instance;
   public Object payload;
   public final int kind;

   public TypedComponent(Object payload, int kind) {
      this.kind = kind;
      this.payload = payload;
   }

   /**
    * Kind 5 gets an ArrayList of capacity 20, kind 15 a SparseArray, kind 12 leaves payload null,
    * and every other kind gets a new Object.
    */
   public TypedComponent(int kind) {
      this.kind = kind;
      switch(kind) {
         case 5:
            this.payload = new ArrayList(20);
            return;
         case 12:
            return;
         case 15:
            this.payload = new SparseArray();
            return;
         default:
            this.payload = new Object();
      }
   }

   /**
    * The list is wrapped, not copied, so later changes to it show through the read-only view; the
    * int argument is not used.
    */
   public TypedComponent(int ignored, ArrayList list) {
      this.kind = 1;
      this.payload = Collections.unmodifiableList(list);
   }

   /**
    * Needs a NativeBridge payload. Both ids come from the IdentityFetcher of its themisBridge
    * component, each read under the fetcher's lock and only once it reports ready. Null or empty
    * ids are left out; a ready fetcher with oneId "" and tdid "t1" yields only tdid=t1.
    */
   public final LinkedHashMap getTrackingIds() {
      String tdid = null;
      LinkedHashMap ids = new LinkedHashMap();
      TypedComponent bridge = ((NativeBridge)this.payload).themisBridge;
      String gid;
      if (bridge == null) {
         gid = null;
      } else {
         IdentityFetcher fetcher = (IdentityFetcher)bridge.payload;
         synchronized (fetcher.lock) {
            if (fetcher.isReady()) {
               gid = fetcher.oneId;
            } else {
               gid = null;
            }
         }
      }

      TypedComponent otherBridge = ((NativeBridge)this.payload).themisBridge;
      if (otherBridge != null) {
         IdentityFetcher fetcher = (IdentityFetcher)otherBridge.payload;
         synchronized (fetcher.lock) {
            if (fetcher.isReady()) {
               tdid = fetcher.tdid;
            }
         }
      }

      if (gid != null && !gid.isEmpty()) {
         ids.put("gid", gid);
      }

      if (tdid != null && !tdid.isEmpty()) {
         ids.put("tdid", tdid);
      }

      return ids;
   }

   /**
    * Handles only a finite "offset". In scroll-intent mode the tracker rereads its position
    * instead; otherwise the value is clamped at 0 (-0.25 becomes 0), and the mask is redrawn only
    * if the ratio changed.
    */
   @Override
   public final void setAnimatedNumber(String name, double value) {
      if ("offset".equals(name) && !Double.isNaN(value) && !Double.isInfinite(value)) {
         AccessibilityMaskView view = (AccessibilityMaskView)this.payload;
         if (view.enabled) {
            view.ticker.refreshPosition();
            return;
         }

         float offset = Math.max(0.0F, (float)value);
         if (offset != view.visibleRatio) {
            view.visibleRatio = offset;
            view.updateMask();
            return;
         }
      }

   }

   /**
    * Casts the payload to AccessibilityMaskView, so it applies only to kind 7. Unknown prop names
    * are ignored.
    */
   @Override
   public final void setProp(String name, Object value) {
      AccessibilityMaskView view = (AccessibilityMaskView)this.payload;
      String text = "";
      switch(name) {
         case "resetToken": {
            double token;
            // A non-number becomes 0.0, and NaN or infinite tokens are dropped. Otherwise the
            // token is stored as lastTime and applied together with the current paused flag.
            if (value instanceof Number) {
               token = ((Number)value).doubleValue();
            } else {
               token = 0.0D;
            }

            if (!Double.isNaN(token) && !Double.isInfinite(token)) {
               view.lastTime = token;
               view.ticker.applyState(view.paused, token);
            }
            break;
         }
         case "enabled": {
            ScrollTracker tracker = view.ticker;
            boolean enabled = CommonUtils3.toBoolean(value, true);
            if (enabled != tracker.enabled) {
               tracker.enabled = enabled;
               // Switching on resets lastCheckedPosition to Long.MIN_VALUE before checking for the
               // scroll view again; switching off removes the global layout listener.
               if (enabled) {
                  tracker.lastCheckedPosition = Long.MIN_VALUE;
                  tracker.checkAttachedScrollView();
               } else {
                  tracker.removeGlobalLayoutListener();
               }
            }
            break;
         }
         case "threshold": {
            Float threshold;
            // A non-number clears the threshold to null. Float.equals treats two NaN values as
            // equal, and null matches only null.
            if (value instanceof Number) {
               threshold = ((Number)value).floatValue();
            } else {
               threshold = null;
            }

            boolean same;
            if (threshold == null) {
               same = view.thresholdRatio == null;
            } else {
               same = threshold.equals(view.thresholdRatio);
            }

            if (!same) {
               view.thresholdRatio = threshold;
               view.updateMask();
            }
            break;
         }
         case "extent": {
            // 54 is passed to toFloat as its second argument, and the result is clamped to at
            // least 0.
            float extent = Math.max(0.0F, CommonUtils3.toFloat(value, 54.0F));
            if (extent != view.minVisiblePx) {
               view.minVisiblePx = extent;
               view.updateMask();
            }
            break;
         }
         case "offset":
            // In scroll-intent mode a numeric offset only makes the tracker refresh its position;
            // the stored ratio is kept.
            if (view.enabled) {
               if (value instanceof Number) {
                  view.ticker.refreshPosition();
               }
               break;
            }

            if (value instanceof Number) {
               float offset = Math.max(0.0F, ((Number)value).floatValue());
               if (offset != view.visibleRatio) {
                  view.visibleRatio = offset;
                  view.updateMask();
               }
            }
            break;
         case "scrollId": {
            ScrollTracker tracker = view.ticker;
            // A non-string becomes the empty string. A changed id detaches the layout listener,
            // resets lastCheckedPosition and searches for the scroll view again.
            String scrollId = value instanceof String ? (String)value : text;
            if (!scrollId.equals(tracker.targetIdName)) {
               tracker.targetIdName = scrollId;
               tracker.removeGlobalLayoutListener();
               tracker.lastCheckedPosition = Long.MIN_VALUE;
               tracker.checkAttachedScrollView();
            }
            break;
         }
         case "mode": {
            // Any value but the string "scrollIntent", null included, selects plain mode. Entering
            // scroll-intent mode restores a held masked view, and leaving it releases the tracker.
            // Both paths then refresh the tracker and the mask.
            boolean scrollIntent = "scrollIntent".equals(value);
            if (scrollIntent != view.enabled) {
               view.enabled = scrollIntent;
               if (scrollIntent) {
                  if (view.maskedView != null || view.maskedState != null) {
                     view.restoreMaskedView();
                  }
               } else {
                  view.ticker.release();
               }

               view.updateTracker();
               view.updateMask();
            }
            break;
         }
         case "compact": {
            // Applied even when unchanged: paused is stored, then applied together with the last
            // reset token.
            boolean compact = view.paused = CommonUtils3.toBoolean(value, false);
            view.ticker.applyState(compact, view.lastTime);
            break;
         }
         case "covered": {
            boolean covered = CommonUtils3.toBoolean(value, false);
            if (covered != view.forceVisible) {
               view.forceVisible = covered;
               view.updateMask();
            }
            break;
         }
         case "scopeId": {
            ScrollTracker tracker = view.ticker;
            // Same reset sequence as scrollId, keyed on targetId instead of targetIdName.
            String scopeId = value instanceof String ? (String)value : text;
            if (!scopeId.equals(tracker.targetId)) {
               tracker.targetId = scopeId;
               tracker.removeGlobalLayoutListener();
               tracker.lastCheckedPosition = Long.MIN_VALUE;
               tracker.checkAttachedScrollView();
            }
            break;
         }
         default:
            break;
      }

   }

   /**
    * The tracker is released before any masked view is restored.
    */
   @Override
   public final void destroy() {
      AccessibilityMaskView view = (AccessibilityMaskView)this.payload;
      view.ticker.release();
      view.restoreMaskedView();
   }

   /**
    * Throws ClassCastException for any kind whose payload is not an AccessibilityMaskView.
    */
   @Override
   public final View view() {
      return (AccessibilityMaskView)this.payload;
   }

   @Override
   public final String toString() {
      // Kind 13 holds a String shown in angle brackets, so payload "row" prints as "<row>".
      switch(this.kind) {
         case 13:
            StringBuilder builder = new StringBuilder();
            builder.append("<");
            builder.append((String)this.payload);
            builder.append(">");
            return builder.toString();
         default:
            return super.toString();
      }
   }

   /**
    * A null component context gives the mask view a null adapter.
    */
   public TypedComponent(Context context, NshComponentContext componentContext) {
      this.kind = 7;
      this.payload = new AccessibilityMaskView(context, componentContext == null ? null : new NshTabBarAdapter(componentContext));
   }

   public TypedComponent(IdentityFetcher fetcher) {
      this.kind = 4;
      if (fetcher != null) {
         this.payload = fetcher;
      } else {
         throw new IllegalArgumentException("host");
      }
   }

   /**
    * A key is created only when the alias is absent, so repeated calls keep the first key. Purpose
    * 3 combines encrypt and decrypt, and the key uses CBC with PKCS7 padding and no user
    * authentication.
    */
   public static void createDefaultKey(KeyStore store) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
      if (!store.containsAlias("default_secretkey_name")) {
         KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
         generator.init((new KeyGenParameterSpec.Builder("default_secretkey_name", 3)).setBlockModes(new String[]{"CBC"}).setUserAuthenticationRequired(false).setEncryptionPaddings(new String[]{"PKCS7Padding"}).build());
         store.setKeyEntry("default_secretkey_name", generator.generateKey(), null, null);
      }

   }
}
