/*
 * Recreates an activity or reapplies immersive flags, chosen by mode. Mode 0 skips finishing
 * activities and calls recreate directly from API 28. Below that it tries a path through
 * RecreateHelper's token and record lookups that registers RecreateCallbacks and posts
 * TaskRunnable work to the helper's handler around the recreate. Whenever that path cannot be
 * taken or throws, it falls back to a plain recreate.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;

import com.taptap.instantgame.capability.dependency.utils.ActivityExtensionsKt;

import java.lang.reflect.Method;

public final class ActivityRecreateRunnable implements Runnable {


    public final int mode;
    public final Activity activity;

    public ActivityRecreateRunnable(Activity activity, int mode) {
        this.mode = mode;


        this.activity = activity;
    }




    @Override
    public void run() {
        switch (mode) {
            case 0: {




                if (!activity.isFinishing()) {
                    Handler handler = RecreateHelper.mainHandler;
                    Method method = RecreateHelper.method;
                    Object token;
                    Object record;
                    int apiLevel = Build.VERSION.SDK_INT;
                    if (apiLevel >= 28) {
                        activity.recreate();
                    } else {
                        // On API 26 and 27 the helper path needs RecreateHelper.method; the path
                        // is also skipped when activityTokenField and activityRecordField are both
                        // null, and skipping ends in the plain recreate below.
                        if ((apiLevel != 26 && apiLevel != 27) || method != null) {
                            if ((null != RecreateHelper.activityTokenField ||
                                    null != RecreateHelper.activityRecordField)) {
                                try {

                                    token = RecreateHelper.tokenMap.get(activity);
                                    // A missing token or record throws, which the outer catch
                                    // turns into the plain recreate fallback.
                                    if (token == null) {
                                        throw new IllegalStateException();
                                    }
                                    record = RecreateHelper.recordMap.get(activity);
                                    if (record == null) {
                                        throw new IllegalStateException();
                                    }
                                    Application application = activity.getApplication();
                                    RecreateCallbacks callbacks = new RecreateCallbacks(activity);
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    // Posted before the recreate call, so on this handler it is
                                    // queued ahead of the mode-2 task posted afterwards.
                                    handler.post(new TaskRunnable(1, callbacks, token));
                                    boolean isOreoVariant = apiLevel == 26 || apiLevel == 27;
                                    try {
                                        if (isOreoVariant) {
                                            // On API 26 and 27 the reflected method is invoked on
                                            // the record with the token and fixed arguments
                                            // instead of calling recreate.
                                            method.invoke(record, token, null, null, Integer.valueOf(0), Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        } else {
                                            activity.recreate();
                                        }
                                    } catch (Throwable throwable) {
                                        // The same mode-2 TaskRunnable with the application and
                                        // callbacks is posted on the failing path as on the normal
                                        // one, before the exception goes on to the outer catch.
                                        handler.post(new TaskRunnable(2, application, callbacks));
                                        throw throwable;
                                    }
                                    handler.post(new TaskRunnable(2, application, callbacks));
                                    return;
                                } catch (Throwable throwable) {
                                    // fall back to a plain recreate below
                                }
                            }
                        }
                        activity.recreate();
                    }
                }
                return;




            }

            default: {
                ActivityExtensionsKt.applyImmersiveFlags(this.activity);
            }

        }


    }


}
