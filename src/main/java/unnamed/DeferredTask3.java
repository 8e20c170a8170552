/*
 * Runnable that carries one of several deferred calls, packed into four generic Object slots plus
 * a long token, and runs the one chosen by kind. The typed constructors fix kind at 2, 3 or 4 and
 * place their arguments in the slots that the matching run branch casts back. The six-argument
 * constructor takes any kind, with the slots in declaration order. run is a single switch, so each
 * branch depends on the slot layout written by its constructor.
 */
package unnamed;

import android.util.Log;

import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.taptap.lite.host.AppHost;
import com.taptap.lite.host.CertSessionManager;
import com.taptap.lite.host.SecureUrlPolicy;
import com.taptap.lite.host.VerificationProtocolNative;

import org.json.JSONObject;

public final class DeferredTask3 implements Runnable {
   /**
    * Selects the branch of run and never changes after construction.
    */
   public final int kind;
   public final Object first;
   public final Object second;
   public final long token;
   public final Object third;
   public final Object fourth;


   public DeferredTask3(com.tapsdk.tapad.internal.ionia.IoniaManager manager, com.tapsdk.tapad.internal.ionia.PermissionCallback result,
           WasmModule.SecurityExecPermission permission, long token, com.tapsdk.tapad.internal.ionia.SecurityResult response) {
      // Slot layout for kind 2: manager first, callback second, permission third, response fourth.
      this.kind = 2;
      this.first = manager;
      this.second = result;
      this.third = permission;
      this.token = token;
      this.fourth = response;
   }

   public DeferredTask3(com.tapsdk.tapad.group.config.AdapterInitCoordinator registry, long token, String value1, String value2, String value3) {
      this.kind = 3;
      this.first = registry;
      this.token = token;
      // Kind 3 stores the three strings in second, third and fourth, in parameter order.
      this.second = value1;
      this.third = value2;
      this.fourth = value3;
   }

   public DeferredTask3(com.tapsdk.tapad.group.ads.AdData adData, JSONObject json, long token, String value1, String value2) {
      this.kind = 4;
      this.first = adData;
      // Kind 4 keeps the JSON in second and the two strings in third and fourth.
      this.second = json;
      this.token = token;
      this.third = value1;
      this.fourth = value2;
   }

   @Override
   public final void run() {
      // Kind 0 comes only from the six-argument constructor. Kind 4 and any unknown kind run
      // the default branch.
      switch (this.kind){
         case 0 : {
            CertSessionManager manager = (CertSessionManager)this.first;
            WebViewSession session = (WebViewSession)this.second;
            AppHost host = (AppHost)this.third;
            SecureUrlPolicy policy = (SecureUrlPolicy)this.fourth;
            // Captured by the lambda in the finally block.
            long requestToken = this.token;

            try {
               // The policy is applied only while this session is still the manager's current one;
               // a session replaced in the meantime is skipped.
               if (manager.currentSession == session) {
                  host.applyPolicy(policy, false);
               }
            } catch (ApiException2 ex) {
               Log.w("DeferredTask3", "Applying the secure URL policy failed", ex);
               // The refresh is reported as finished either way.
            } finally {
               // Also runs for a skipped stale session and for exceptions not caught above,
               // posting the finish for this token on the UI thread.
               manager.activity.runOnUiThread(() -> VerificationProtocolNative.certRefreshFinish(requestToken));
            }
         }
         break;
         case 2 : {
            ((com.tapsdk.tapad.internal.ionia.IoniaManager)this.first).completePermission((com.tapsdk.tapad.internal.ionia.PermissionCallback)this.second,
                                                                          (WasmModule.SecurityExecPermission)this.third,
                                                                          this.token,
                                                                          (com.tapsdk.tapad.internal.ionia.SecurityResult)this.fourth);
         }
         break;
         case 3 : {
            ((com.tapsdk.tapad.group.config.AdapterInitCoordinator)this.first).updateSettings(this.token,
                                                                                          (String) this.second,
                                                                                          (String)this.third,
                                                                                          (String)this.fourth);
         }
         break;
         default: {
            com.tapsdk.tapad.group.ads.NoticeReporter.sendLossWithReason((com.tapsdk.tapad.group.ads.AdData)this.first,
                                                                   (JSONObject)this.second,
                                                                   this.token,
                                                                   (String)this.third,
                                                                   (String)this.fourth);
         }
      }
   }

   /**
    * Generic constructor: the token comes after the four slots and kind comes last, unlike the
    * typed constructors.
    */
   public DeferredTask3(Object first, Object second, Object third, Object fourth, long token, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
      this.token = token;
   }
}
