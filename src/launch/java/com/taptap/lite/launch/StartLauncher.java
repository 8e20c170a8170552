package com.taptap.lite.launch;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taptap.lite.AndroidKeyStoreStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.List;

/**
 * Starts the program under Robolectric, the Android host here: Robolectric creates the Application that the
 * manifest names; this starts the manifest's launcher activity (or the activity given), runs its lifecycle to
 * resumed, prints the view tree and writes a screenshot to target/start.png. Not a test.
 *
 * <p>Arguments: [activity class] [action] [data uri] [key=value extras ...]
 */
public final class StartLauncher {

    public static void main(String[] argv) {
        // the test class runs in Robolectric's own class loader: the arguments cross as a property
        System.setProperty("start.args", String.join("\u0001", argv));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getMessage());
            // the sandbox loads its own StartException, so it is known by name
            if (failure.getException() != null
                    && !failure.getException().getClass().getName().equals(StartException.class.getName())) {
                failure.getException().printStackTrace();
            }
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static final class StartException extends RuntimeException {
        StartException(String message) {
            super(message);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Start {

        @Test
        public void start() throws Exception {
            String joined = System.getProperty("start.args", "");
            String[] args = joined.isEmpty() ? new String[0] : joined.split("\u0001", -1);
            android.content.Context context = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + context.getClass().getName());
            // Sign-in keeps its credential in the device's key store, which Robolectric lacks.
            if (Security.getProvider("AndroidKeyStore") == null) {
                AndroidKeyStoreStandIn.install();
            }
            Intent intent = new Intent(args.length > 1 ? args[1] : Intent.ACTION_MAIN);
            String activity = args.length > 0 && !args[0].isEmpty() ? args[0] : null;
            if (activity == null) {
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(context.getPackageName());
                List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
                if (found.isEmpty()) {
                    throw new StartException("The manifest names no launcher activity that builds yet.");
                }
                activity = found.get(0).activityInfo.name;
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            if (args.length > 2 && !args[2].isEmpty()) {
                intent.setData(Uri.parse(args[2]));
            }
            for (int i = 3; i < args.length; i++) {
                int eq = args[i].indexOf('=');
                intent.putExtra(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
            Class<? extends Activity> type;
            try {
                type = Class.forName(activity).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new StartException("The activity " + activity + " is not in the build yet.");
            }
            intent.setClassName(context, activity);
            host(context, activity);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            ShadowLooper.idleMainLooper();
            settle();
            Activity shown = controller.get();
            View root = shown.getWindow().getDecorView();
            System.out.println("Activity: " + activity + (shown.isFinishing() ? " (finishing)" : ""));
            print(root, "");
            int width = root.getWidth() > 0 ? root.getWidth() : 1080;
            int height = root.getHeight() > 0 ? root.getHeight() : 1920;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }

        /**
         * The host's part that Robolectric leaves out: an activity whose manifest entry names another
         * process starts in that process, whose Application then runs there; and a bind reaches the
         * manifest's service (created on the first bind on a device, here before the start).
         */
        private static void host(android.content.Context context, String activity) throws Exception {
            PackageManager pm = context.getPackageManager();
            String process = pm.getActivityInfo(new ComponentName(context, activity), 0).processName;
            if (process != null && !process.equals(context.getPackageName())) {
                ShadowApplication.setProcessName(process);
                ((Application) context).onCreate();
            }
            for (ServiceInfo info : pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services) {
                try {
                    Service service = Robolectric.setupService(Class.forName(info.name).asSubclass(Service.class));
                    ComponentName name = new ComponentName(context, info.name);
                    Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindService(name,
                            service.onBind(new Intent().setComponent(name)));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    System.out.println("Service " + info.name + " not bindable: " + e);
                }
            }
        }

        /**
         * Work that the activity hands to its own threads (the home page's package check, for one) reports back
         * through the main looper: that is run as it comes, until the looper has had nothing new for half a
         * second, for five seconds at most.
         */
        private static void settle() throws InterruptedException {
            ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
            long end = System.currentTimeMillis() + 5000;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
                if (!main.isIdle()) {
                    main.idle();
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(20);
            }
        }

        private static void print(View view, String indent) {
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
            if (view.getId() != View.NO_ID) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException e) {
                    line.append(" #").append(Integer.toHexString(view.getId()));
                }
            }
            line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
            if (view.getVisibility() != View.VISIBLE) {
                line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
            }
            if (view instanceof TextView) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
