/*
 * Receives a unified id result and reports it to TapDB. Any id found in the bundle is written into
 * the shared FlaggedText holder, and a source tag says how the receiver was reached. The holder's
 * flag is set only after the TapDB call returns without throwing, so a failing report leaves the
 * flag as it was.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.tds.tapdb.sdk.TapDB;

public final class UnifiedIdResultReceiver extends ResultReceiver {
   public final FlaggedText holder;
   public final boolean fromWakeTap;
   public final Context context;

   public UnifiedIdResultReceiver(Handler handler, FlaggedText holder, boolean fromWakeTap, Context context) {
      super(handler);
      this.holder = holder;
      this.fromWakeTap = fromWakeTap;
      this.context = context;
   }

   @Override
   public final void onReceiveResult(int resultCode, Bundle data) {
      super.onReceiveResult(resultCode, data);

      boolean hasId;
      // A null bundle makes containsKey throw, so the exception is printed and the method returns
      // without touching the holder or calling TapDB.
      try {
         hasId = data.containsKey("unified_id_result_param");
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

      FlaggedText holder = this.holder;

      try {
         if (hasId && data.get("unified_id_result_param") != null) {
            CommonUtils3.log("get did success:" + data.get("unified_id_result_param"));
            holder.text = data.get("unified_id_result_param").toString();
         }

         String source;
         if (this.fromWakeTap) {
            source = "wake_taptap";
         } else {
            source = "service_directly";
         }

         // When the bundle carried no id, or a null one, the holder's earlier text is reported
         // unchanged.
         TapDB.a(this.context, holder.text, source);
         holder.flag = true;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
