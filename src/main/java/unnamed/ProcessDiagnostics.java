package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class ProcessDiagnostics {
   public static final AtomicBoolean isRegistered = new AtomicBoolean(false);
   public static final AtomicBoolean isReported = new AtomicBoolean(false);

   public static String describeRendererPriority(WebViewHost host) {
      String label;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         label = CodeUtils.concatInt("api_", Build.VERSION.SDK_INT);
      } else {
         int requested = host.getRendererRequestedPriority();
         if (requested == 0) {
            WebViewHelper.refresh(host);
         }

         int updated = host.getRendererRequestedPriority();
         StringBuilder builder = new StringBuilder();
         if (requested != 0) {
            if (requested != 1) {
               label = "important";
            } else {
               label = "bound";
            }
         } else {
            label = "waived";
         }

         builder = builder.append(label).append("->");
         if (updated != 0) {
            if (updated != 1) {
               label = "important";
            } else {
               label = "bound";
            }
         } else {
            label = "waived";
         }

         builder = builder.append(label).append(",waived_when_not_visible=").append(host.getRendererPriorityWaivedWhenNotVisible());
         label = builder.toString();
      }

      return label;
   }

   // Summarises process name, importance, OOM score, cpuset and thread priority of the current process.
   public static String describeProcess() {
      ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
      Object stateResult;
      try {
         ActivityManager.getMyMemoryState(info);
         stateResult = Unit.INSTANCE;
      } catch (Throwable e) {
         stateResult = ResultKt.createFailure(e);
      }

      Number importance;
      if (!(stateResult instanceof Result.Failure)) {
         importance = info.importance;
      } else {
         importance = null;
      }

      String unifiedPath = "";
      String cpuset = "unknown";
      String processName;
      resolved: {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Object nameResult;
            try {
               nameResult = Application.getProcessName();
            } catch (Throwable e) {
               nameResult = ResultKt.createFailure(e);
            }

            processName = (String) (nameResult instanceof Result.Failure ? null : nameResult);
            if (processName != null) {
               break resolved;
            }
         }

         Object cmdlineResult;
         try {
            String cmdline = FilesKt.readText(new File("/proc/self/cmdline"), Charsets.UTF_8);
            cmdlineResult = StringsKt.trim(cmdline, new char[]{'\u0000'});
         } catch (Throwable e) {
            cmdlineResult = ResultKt.createFailure(e);
         }

         processName = (String) (cmdlineResult instanceof Result.Failure ? null : cmdlineResult);
         if (processName == null) {
            processName = "";
         }

         if (processName.length() == 0) {
            processName = "unknown";
         }
      }

      String process = truncateName(processName);
      Object importanceValue = importance == null ? "?" : importance;
      String importanceName;
      if (importance != null) {
         int importanceCode = importance.intValue();
         switch (importanceCode) {
            case 100:
               importanceName = "foreground";
               break;
            case 125:
               importanceName = "foreground_service";
               break;
            case 200:
               importanceName = "visible";
               break;
            case 230:
               importanceName = "perceptible";
               break;
            case 300:
               importanceName = "service";
               break;
            case 325:
               importanceName = "top_sleeping";
               break;
            case 400:
               importanceName = "cached";
               break;
            default:
               importanceName = CodeUtils.concatInt("importance_", importanceCode);
               break;
         }

         if (importanceName == null) {
            importanceName = "unknown";
         }
      } else {
         importanceName = "unknown";
      }

      Object oomResult;
      try {
         oomResult = StringsKt.trim((CharSequence) FilesKt.readText(new File("/proc/self/oom_score_adj"), Charsets.UTF_8)).toString();
      } catch (Throwable e) {
         oomResult = ResultKt.createFailure(e);
      }

      String oomScore = (String) (oomResult instanceof Result.Failure ? null : oomResult);
      if (oomScore == null || oomScore.length() <= 0) {
         oomScore = "?";
      }

      Object cgroupResult;
      try {
         cgroupResult = FilesKt.readText(new File("/proc/self/cgroup"), Charsets.UTF_8);
      } catch (Throwable e) {
         cgroupResult = ResultKt.createFailure(e);
      }

      String cgroup = (String) (!(cgroupResult instanceof Result.Failure) ? cgroupResult : null);
      if (cgroup != null) {
         Iterator lines = StringsKt.lineSequence(cgroup).iterator();
         while (true) {
            if (!lines.hasNext()) {
               // No cpuset controller line: fall back to the unified hierarchy path, if any.
               if (unifiedPath.length() == 0) {
                  break;
               }

               cpuset = "unified:".concat(truncateName(unifiedPath));
               break;
            }

            List parts = StringsKt.split((String) lines.next(), new char[]{':'}, false, 0);
            if (parts.size() >= 3) {
               String controllers = (String) parts.get(1);
               String path = (String) parts.get(2);
               if (StringsKt.contains(controllers, "cpuset", false)) {
                  cpuset = truncateName(path);
                  break;
               }

               if (controllers.length() == 0 && unifiedPath.length() == 0) {
                  unifiedPath = path;
               }
            }
         }
      }

      Object niceResult;
      try {
         niceResult = String.valueOf(android.os.Process.getThreadPriority(android.os.Process.myTid()));
      } catch (Throwable e) {
         niceResult = ResultKt.createFailure(e);
      }

      String nice = (String) (!(niceResult instanceof Result.Failure) ? niceResult : "?");
      StringBuilder builder = new StringBuilder("process=");
      builder.append(process);
      builder.append(",importance=");
      builder.append(importanceValue);
      builder.append(",importance_name=");
      CodeUtils.appendThree(builder, importanceName, ",oom_score_adj=", oomScore);
      builder.append(",cpuset=");
      return CodeUtils.appendThree(builder, cpuset, ",nice=", nice);
   }

   public static String truncateName(String name) {
      String sanitized = name.replace(',', '_').replace('\n', '_');
      String truncated;
      if (sanitized.length() <= 48) {
         truncated = sanitized;
      } else {
         truncated = sanitized.substring(0, 48);
      }

      return truncated;
   }
}
