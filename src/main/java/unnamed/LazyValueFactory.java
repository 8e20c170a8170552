/*
 * Produces one of several unrelated values when invoke() is called, chosen by the integer type
 * fixed at construction. The values are a main-thread Handler, a reflected SQLite method, constant
 * flags, ad placeholders, a millisecond clock reading, deferred startup work and a configured
 * OkHttp client. Nothing is cached here: each call builds or runs its branch again, so a caller
 * that needs one shared value must keep the first result. A type with no branch throws
 * IllegalStateException.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;

import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy;
import com.taptap.instantgame.capability.dependency.utils.BaseUIUtils;
import com.taptap.instantgame.net.TapHttp;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;

/**
 * One class serves many lazily computed values; type picks the branch. The first commit's
 * uncreated types on classes that exist nowhere (2, 7, 12, 13 and the Engine default) are left
 * out (DROPPED-CASES.md).
 */
public final class LazyValueFactory implements Function0 {
   /**
    * Selects the branch in invoke(); it is fixed for the object's life.
    */
   public final int type;

   public LazyValueFactory(int type) {
      this.type = type;
   }

   @Override
   public final Object invoke() {
      int type = this.type;
      Method method = null;
      switch (type) {
         case 0:
            return new Handler(Looper.getMainLooper());
         case 1:
            try {
               // Looked up reflectively. If the lookup or setAccessible throws, null is returned,
               // so callers must handle a null Method.
               Method declaredMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession");
               declaredMethod.setAccessible(true);
               method = declaredMethod;
            } catch (Throwable ignored) {
            }

            return method;
         case 3:
            return Boolean.FALSE;
         case 4:
            return LiteAdPublisherIdentity.EMPTY;
         case 5:
            // The third argument is another factory of type 3, which yields Boolean.FALSE each
            // time it is invoked.
            return new AdData("", -2, new LazyValueFactory(3));
         case 6:
            return Boolean.FALSE;
         case 8:
            CommonUtils2.sendGameResumed(0, 0);
            return Unit.INSTANCE;
         case 9:
            // Comes from the monotonic nanosecond clock, so only differences between two readings
            // are meaningful. It is not wall-clock time.
            return System.nanoTime() / 1000000L;
         case 10:
            Trace.beginSection("lite.startup.deferred.performance");

            try {
               PerformanceStatisticsProxy.INSTANCE.init(InstantGamePerformanceStatistics.INSTANCE);
            } finally {
               // Sits in finally, so the trace section is closed even when init throws; otherwise
               // later sections would nest under it.
               Trace.endSection();
            }

            return Unit.INSTANCE;
         case 11:
            Trace.beginSection("lite.startup.deferred.webView");

            try {
               Context context = AppContextHolder2.mApplicationContext;
               // Warmup is skipped when no application context has been stored yet.
               if (context != null) {
                  GameWarmup.prepare(context);
               }
            } finally {
               Trace.endSection();
            }

            return Unit.INSTANCE;
         case 12:
            DialogHost host = DialogHost.INSTANCE;
            Activity activity = DialogHost.currentActivity();
            if (activity != null) {
               // Shows a toast only when a current activity exists; otherwise nothing is shown and
               // Unit is still returned.
               BaseUIUtils.INSTANCE.showToast(activity, "暂不支持");
            }

            return Unit.INSTANCE;
         case 14:
            return Unit.INSTANCE;
         case 15:
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            builder.connectTimeout(60L, unit);
            builder.readTimeout(60L, unit);
            builder.writeTimeout(60L, unit);
            // All three timeouts are 60 seconds, and the client retries on connection failure and
            // follows redirects, including between http and https.
            builder.retryOnConnectionFailure(true);
            builder.followRedirects(true);
            builder.followSslRedirects(true);
            Function1 configClient = TapHttp.Companion.getConfigClient();
            // An optional hook can change the builder before build(), so its settings override the
            // defaults above.
            if (configClient != null) {
               configClient.invoke(builder);
            }

            return builder.build();
         case 16:
            ContainerLog.DEFAULT.d("OfflineResCheckWorker", "enter offline tip clicked");
            return Unit.INSTANCE;
         case 17:
            return new VideoMediaReflector();
         case 18:
            return Boolean.TRUE;
         default:
            // The first commit's other kinds are left out (DROPPED-CASES.md).
            throw new IllegalStateException("unknown type " + type);
      }
   }
}
