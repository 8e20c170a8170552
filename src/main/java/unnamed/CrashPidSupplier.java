/*
 * Builds one of three results from the host, chosen by a mode fixed at construction: the set of
 * pids found in fatal crash records on disk, a list of app exit infos, or a consent acceptance id.
 * Mode 0 walks each subdirectory of the app's no-backup "crash" folder. It reads records.jsonl one
 * JSON object per line, then reads each file in that subdirectory's archive folder as a single
 * JSON object. Unreadable or malformed files are skipped silently, so the set reflects only the
 * records that parsed. get() casts the input object to the type its mode expects.
 */
package unnamed;

import android.content.Context;

import com.taptap.lite.host.AbnormalExitCollector;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashPidSupplier implements Supplier {
   /**
    * Selects the branch in get(): 0 for crash pids, 1 for exit infos, and any other value for the
    * consent id.
    */
   public final int mode;
   public final Object input;

   public CrashPidSupplier(Object input, int mode) {
      this.mode = mode;
      this.input = input;
   }

   @Override
   public final Object get() {
      switch (this.mode) {
         case 0: {
            // Collects the pids of processes whose crash records are marked fatal
            Context context = AbnormalExitCollector.resolveAppContext((Context) this.input);
            HashSet pids = new HashSet();
            if (context != null) {
               // Prefers the application context so the no-backup directory is the app-wide one,
               // and falls back to the given context when that is null.
               Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

               File[] crashDirs = new File(appContext.getNoBackupFilesDir(), "crash").listFiles();
               if (crashDirs != null) {
                  for (File fl : crashDirs) {
                     if (fl == null || !fl.isDirectory())
                        continue;
                     File fl2 = (new File(fl, "records.jsonl"));
                     // Journals larger than 192 KiB (196608 bytes) are not read at all.
                     if (fl2.isFile() && fl2.length() <= 196608L) {
                        try {
                           BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(fl2), StandardCharsets.UTF_8));

                           try {
                              int j = 0;
                              for (; ; ) {

                                 String line;
                                 JSONObject jsonObject;
                                 if ((line = bufferedReader.readLine()) == null || j++ >= 64)
                                    break;
                                 if (line.isEmpty())
                                    continue;
                                 // A line that is not valid JSON throws here and ends the whole
                                 // journal; pids gathered from earlier lines stay in the set.
                                 jsonObject = new JSONObject(line);
                                 if (!jsonObject.optBoolean("crash_fatal", false))
                                    continue;
                                 int pid = jsonObject.optInt("pid", 0);
                                 // A missing or non-positive pid (optInt defaults to 0) is
                                 // ignored.
                                 if (pid > 0) {
                                    pids.add(pid);
                                 }
                              }
                           } catch (Throwable readError) {
                              try {
                                 bufferedReader.close();
                              } catch (Throwable closeError) {
                                 readError.addSuppressed(closeError);
                              }

                              // The error is rethrown after closing so the outer catch can swallow
                              // it; a failure to close is attached to it as suppressed.
                              throw readError;
                           }

                           bufferedReader.close();
                        } catch (IOException | JSONException | RuntimeException ignored) {
                        }
                     }

                     File[] archives = (new File(fl, "archive")).listFiles();
                     if (archives == null)
                        continue;

                     for (File fl3 : archives) {
                        if (fl3 == null || !fl3.isFile()) {
                           continue;
                        }

                        // Archive files over 48 KiB (49152 bytes) are skipped before they are
                        // opened.
                        if (fl3.length() > 49152L) {
                           continue;
                        }

                        try {
                           FileInputStream fileInputStream = new FileInputStream(fl3);
                           try {
                              // The initial capacity is the file length clamped to 64..49152, so a
                              // 1000-byte file gets a 1000-byte buffer and a 10-byte file gets 64.
                              ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((int) Math.min(49152L, Math.max(64L, fl3.length())));
                              byte[] buffer = new byte[4096];

                              while (true) {
                                 int numRead = fileInputStream.read(buffer);

                                 if (numRead > 0) {
                                    // If the file grew past the limit while being read, the loop
                                    // stops without parsing this file.
                                    if (byteArrayOutputStream.size() + numRead > 49152)
                                       break;

                                    byteArrayOutputStream.write(buffer, 0, numRead);
                                    continue;
                                 }

                                 // Reached at end of stream; an empty file yields no record.
                                 if (byteArrayOutputStream.size() != 0) {
                                    JSONObject record = (new JSONObject(new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8)));
                                    if (record.optBoolean("crash_fatal", false)) {
                                       int pid = record.optInt("pid", 0);
                                       if (pid > 0) {
                                          pids.add(pid);
                                       }
                                    }
                                 }
                                 break;
                              }
                           } catch (Throwable throwable) {
                              try {
                                 fileInputStream.close();
                              } catch (Throwable closeError) {
                                 throwable.addSuppressed(closeError);
                              }

                              throw throwable;
                           }

                           fileInputStream.close();
                        } catch (IOException | JSONException | RuntimeException ignored) {
                        }
                     }
                  }
               }
            }

            return pids;
         }
         case 1:
            // Delegates to the bridge helper with arguments 0 and 32 and returns its result as is.
            return BridgeUtils.getAppExitInfos(AbnormalExitCollector.resolveAppContext((Context) this.input), 0, 32);
         default: {
            HostBridge2 source = (HostBridge2) this.input;
            ScheduledExecutorService service = AbnormalExitCollector.EXECUTOR;
            String s = "";
            if (source != null) {
               // A RuntimeException or a null from the bridge leaves the empty string, so this
               // branch returns a non-null value.
               try {
                  String text = source.getConsentAcceptanceId();
                  if (text != null) {
                     s = text;
                  }
               } catch (RuntimeException ignored) {
               }
            }
            return s;
         }
      }
   }
}
