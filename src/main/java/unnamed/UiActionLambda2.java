/*
 * Runs one of five behaviours chosen by kind, casting first and second to the types that body
 * expects, so each creator must pass a matching pair. Kinds 0 and 1 write a string into a
 * JsonObject under a map entry's key. Kind 2 logs a reported fps and forwards it to a per-game
 * debug log helper. Kind 3 reacts to a view click by opening the app's settings page or requesting
 * a permission. Any other kind resumes a coroutine continuation from a dialog callback.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taptap.infra.widgets.permission.PermissionAct;
import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelper;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.GameDebugLogUtil;
import com.taptap.instantgame.capability.dependency.webview.IGameWebView;

import java.util.Map;
import kotlin.ResultKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CancellableContinuation;
import kotlin.jvm.internal.Intrinsics;

// One-argument lambda shared by several call sites; kind selects the body that runs.
public final class UiActionLambda2 extends Lambda implements Function1 {
   public final int kind;
   public final Object first;
   public final Object second;

   public UiActionLambda2(int kind, Object first, Object second) {
      super(1);
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   @Override
   public final Object invoke(Object input) {
      int kind = this.kind;
      Unit unit = Unit.INSTANCE;
      Object second = this.second;
      Object first = this.first;
      switch (kind) {
         case 0: {
            String newValue = (String)input;
            Intrinsics.checkNotNullParameter(newValue, "newValue");
            ((JsonObject)first).addProperty((String)((Map.Entry)second).getKey(), newValue);
            Object key = ((Map.Entry)second).getKey();
            Intrinsics.checkNotNullExpressionValue(key, "<get-key>(...)");
            return (String)key;
         }
         case 1: {
            String newValue = (String)input;
            Intrinsics.checkNotNullParameter(newValue, "newValue");
            ((JsonObject)((JsonElement)first)).addProperty((String)((Map.Entry)second).getKey(), newValue);
            Object key = ((Map.Entry)second).getKey();
            Intrinsics.checkNotNullExpressionValue(key, "<get-key>(...)");
            return (String)key;
         }
         case 2: {
            int fps = ((Number)input).intValue();
            LogChannel.instance.d("H5GameFpsManager", "js fps = " + fps);
            Function0 gameInfo = ((FpsMonitorListener)first).runningInfoProvider;
            // The running-info provider is invoked twice, once for this check and once below, and
            // appId still falls back to the empty string if the second call yields null.
            if (((IRunningGameInfo)gameInfo.invoke()).getAppId() != null) {
               IGameWebView webView = (IGameWebView)second;
               IRunningGameInfo info = (IRunningGameInfo)gameInfo.invoke();
               GameDebugLogUtil logUtil = GameDebugLogUtil.INSTANCE;
               Context context = webView.getContext();
               String gameType = info.getGameType();
               String appId = info.getAppId();
               IGameDebugLogHelper helper = logUtil.getOrCreateGameDebugLogHelper(context, gameType, appId == null ? "" : appId);
               if (helper != null) {
                  helper.updateFps(fps);
               }
            }

            return unit;
         }
         case 3: {
            Intrinsics.checkNotNullParameter((View)input, "it");
            PermissionAct act = (PermissionAct)first;
            // When no rationale is due, the app details settings screen opens with request code
            // 222; otherwise the activity's requested permission is asked for with request code
            // 1111.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(act, (String)second)) {
               Object result;
               try {
                  Uri uri = Uri.parse("package:" + act.getPackageName());
                  Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                  act.startActivityForResult(intent, 222);
                  result = unit;
               } catch (Throwable e) {
                  result = ResultKt.createFailure(e);
               }

               Throwable error = ResultWrapper.exceptionOf(result);
               if (error != null) {
                  error.printStackTrace();
                  act.finish();
               }
            } else {
               Object result;
               try {
                  ActivityCompat.requestPermissions(act, new String[]{act.requestedPermission}, 1111);
                  result = unit;
               } catch (Throwable e) {
                  result = ResultKt.createFailure(e);
               }

               Throwable error = ResultWrapper.exceptionOf(result);
               if (error != null) {
                  error.printStackTrace();
                  act.finish();
               }
            }

            return unit;
         }
         default: {
            Intrinsics.checkNotNullParameter((DialogInterface)input, "it");
            CancellableContinuation continuation = (CancellableContinuation)first;
            Boolean falseValue = Boolean.FALSE;
            Boolean value = ((BooleanHolder)second).value;
            // The continuation gets a pair of false and the holder's current value, and true is
            // returned to the caller.
            continuation.resumeWith(new Pair(falseValue, value));
            return Boolean.TRUE;
         }
      }
   }
}
