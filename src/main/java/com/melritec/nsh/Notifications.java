package com.melritec.nsh;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.AndroidApiHelper;
import unnamed.NotificationMediaHelper;
import unnamed.WebViewHelper;

/**
 * Shows notifications, and gives one back when it is pressed. The caller
 * names the notification itself, with a `tag`, and that is both the
 * notification's identity and the payload it comes back with. A posted
 * notification with the same tag replaces the old.
 *
 * Answers and presses reach js as map events (1, event 72). A press that
 * lands while no listener is set is held and delivered once one is. The
 * activity detects its own notification press on its launch Intent and
 * forwards it with [handleIntent].
 */
final class Notifications {

    private static final String TAG = "nsh";

    // The id of the channel notifications are posted to.
    private static final String CHANNEL = "com.melritec.nsh.notifications";

    // Tag of the fragment that asks for the permission.
    private static final String TAG_RESULTS = "com.melritec.nsh.Notifications";

    // Whether the permission has been asked at least once. On Android 13
    // a declared permission that has never been asked for reads back as
    // merely not granted, the same answer as "asked, and refused"; only
    // remembering which of the two it is tells whether asking can still
    // put the dialog up.
    private static final String PREFERENCES = "com.melritec.nsh.notifications";
    private static final String ASKED = "asked";

    // Every notification is posted under this id, told apart by its tag.
    private static final int NOTIFICATION_ID = 1;

    // The group silent notifications are posted in.
    private static final String SILENT_GROUP = "com.melritec.nsh.silent";

    // The intent extra a press comes back under. The tag rides inside it, so
    // a notification pressed from a process nothing is listening to still
    // hands the tag over.
    private static final String EXTRA = "com.melritec.nsh.NOTIFICATION";

    // Where presses go. Set by the listen command, cleared by [forget]. A
    // press with no listener is held in [presses].
    private static Mounter listener;

    // Presses that came in while nobody was listening.
    private static final List<String> presses = new ArrayList<>();

    // The number put on each notification; set by the setBadge command.
    private static int badge;

    private Notifications() {}

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Whether the manifest asks for POST_NOTIFICATIONS. An undeclared permission can never be
     * granted by asking.
     */
    private static boolean declared(Context context) {
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS)
                    .requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("nsh", "cannot read the app's permissions", e);
        }
        return false;
    }

    /**
     * "default" while asking can still put the dialog up; otherwise
     * "granted" or "denied".
     */
    private static String permission(Context context) {
        // On 33 and up, when not granted: a declared permission that has never been asked reads as
        // "default", and one that was asked or is undeclared reads as "denied". A fresh install
        // gives "default"; after one refusal, "denied".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
            return preferences(context).getBoolean(ASKED, false) || !declared(context)
                    ? "denied"
                    : "default";
        }
        // Below 13, or once granted, the answer is whether notifications are
        // enabled for the app.
        return manager(context).areNotificationsEnabled() ? "granted" : "denied";
    }

    /**
     * A headless fragment that asks for the permission, and answers everyone
     * who waited on the question once the result comes back.
     */
    public static final class Results extends Fragment {

        /**
         * Picks out this fragment's own request in onRequestPermissionsResult.
         */
        private static final int CODE = 20224;

        /**
         * Pending (mounter, request id) pairs. Only the first ask puts the dialog up; asks made
         * while it is showing wait on the same answer.
         */
        private final List<Object[]> waiting = new ArrayList<>();

        public void ask(Mounter mounter, int id) {
            waiting.add(new Object[] { mounter, id });
            if (waiting.size() == 1) {
                requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, CODE);
            }
        }

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            // Retained, so the waiting list survives the activity being recreated while the dialog
            // is up.
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
            if (code != CODE) {
                super.onRequestPermissionsResult(code, permissions, results);
                return;
            }
            // The question has been asked no matter the answer: from here
            // on, a refusal reads as "denied".
            if (results.length > 0) {
                preferencesOf(getActivity()).edit().putBoolean(ASKED, true).apply();
            }
            // Copied and cleared before answering, so an ask that comes in afterwards finds the
            // list empty and puts up a fresh dialog.
            List<Object[]> asked = new ArrayList<>(waiting);
            waiting.clear();
            for (Object[] one : asked) {
                answerPermissionRequest((Mounter) one[0], (Integer) one[1]);
            }
        }
    }

    // The preferences the asked flag is kept in.
    public static SharedPreferences preferencesOf(Activity activity) {
        return preferences(activity);
    }

    /** Tells the mounter the permission's current state, for request [id]. */
    private static void answerPermission(Mounter mounter, int id) {
        // The id goes out as a double, the only number type the map carries to js.
        mounter.eventMap(1, Native.NOTIFICATION,
                new String[] { "id", "permission" },
                new Object[] { (double) id, permission(mounter.context) });
    }

    public static void answerPermissionRequest(Mounter mounter, int id) {
        answerPermission(mounter, id);
    }

    public static void command(Mounter mounter, ByteBuffer message, Object[] strings) {
        Context context = mounter.context;
        // The command comes first. Every string field is an int index into strings.
        switch (message.getInt()) {
            case 0: { // permission
                int id = message.getInt();
                boolean ask = message.getInt() != 0;
                // Asks only when asking can still change the answer;
                // otherwise answers at once.
                if (!ask || !permission(context).equals("default")) {
                    answerPermission(mounter, id);
                    return;
                }
                // Without an activity to ask through, the current state is
                // the answer.
                Activity activity = SystemUi.activity(context);
                if (activity == null) {
                    answerPermission(mounter, id);
                } else {
                    results(activity).ask(mounter, id);
                }
                return;
            }
            case 1: { // notify
                int id = message.getInt();
                String tag = (String) strings[message.getInt()];
                String title = (String) strings[message.getInt()];
                String body = (String) strings[message.getInt()];
                boolean silent = message.getInt() != 0;
                // False when the permission is not granted or the os refused the post.
                boolean shown = show(context, tag, title, body, silent);
                mounter.eventMap(1, Native.NOTIFICATION,
                        new String[] { "id", "shown" }, new Object[] { (double) id, shown });
                return;
            }
            case 2: { // dismiss
                // Dismissing a tag that is not showing does nothing.
                manager(context).cancel((String) strings[message.getInt()], NOTIFICATION_ID);
                return;
            }
            case 3: { // listen
                // Takes whatever queued, exactly once.
                Notifications.listener = mounter;
                // Each held press is delivered once, in the order it came in.
                List<String> held = new ArrayList<>(presses);
                presses.clear();
                for (String tag : held) {
                    pressed(tag);
                }
                return;
            }
            case 4: { // setBadge
                // A value of zero or less puts no number on notifications posted afterwards.
                badge = message.getInt();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Posts the notification and names it by tag, so a later show with the
     * same one replaces it and nothing else. Returns whether the os
     * accepted it, so js is not told of a notification that has not
     * appeared.
     */
    private static boolean show(Context context, String tag, String title, String body,
                                boolean silent) {
        // "default" or "denied": nothing is posted.
        if (!permission(context).equals("granted")) {
            return false;
        }
        NotificationManager manager = manager(context);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created the first time it is missing.
            if (WebViewHelper.notificationChannel(manager) == null) {
                NotificationChannel channel =
                        AndroidApiHelper.createNotificationsChannel();
                NotificationMediaHelper.showBadge(channel);
                manager.createNotificationChannel(channel);
            }
            builder = AndroidApiHelper.createNotificationBuilder(context);
        } else {
            // Below 8 priority and sound are set on each notification; a
            // silent one keeps only the lights.
            builder = new Notification.Builder(context);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setDefaults(silent ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL);
        }

        if (silent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Silent notifications are grouped apart.
            WebViewHelper.silenceGroup(builder.setGroup(SILENT_GROUP));
        }

        // An app with no icon reads as 0, which is not a usable small icon.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setAutoCancel(true)
                // When it came, in the row under its title.
                .setShowWhen(true);
        // An empty body leaves the text line off.
        if (!body.isEmpty()) {
            builder.setContentText(body);
        }
        if (badge > 0) {
            // Puts the badge count on the notification itself.
            builder.setNumber(badge);
        }

        // The press comes back to the front activity, carrying the tag. A
        // fixed extra and a request code from the tag's hash, so
        // notifications do not overwrite one another's intent.
        Intent launch = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // A launch activity already on top receives the intent through onNewIntent rather than
            // being started again.
            launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launch.putExtra(EXTRA, tag);
            // Two tags with the same hash share one PendingIntent. FLAG_UPDATE_CURRENT then makes
            // the later tag the one both notifications carry.
            builder.setContentIntent(PendingIntent.getActivity(context, tag.hashCode(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        // By tag: a notification with the same tag is replaced, the others
        // are left standing.
        try {
            manager.notify(tag, NOTIFICATION_ID, builder.build());
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot show a notification", e);
            return false;
        }
    }

    /** Delivers a notification press carried by the activity's intent. */
    public static void handleIntent(Intent intent) {
        String tag = intent == null ? null : intent.getStringExtra(EXTRA);
        if (tag == null) {
            return;
        }
        // Removed where it was read, so the same intent does not deliver the
        // same press twice.
        intent.removeExtra(EXTRA);

        pressed(tag);
    }

    /** Delivers a press to the listener, or holds it for one that mounts. */
    private static void pressed(String tag) {
        Mounter listener = Notifications.listener;
        if (listener == null) {
            // Held in arrival order, with no limit.
            presses.add(tag);
        } else {
            listener.eventMap(1, Native.NOTIFICATION,
                    new String[] { "pressed" }, new Object[] { tag });
        }
    }

    // The activity's permission fragment, added on first use.
    private static Results results(Activity activity) {
        android.app.FragmentManager fragments = activity.getFragmentManager();
        Results existing = (Results) fragments.findFragmentByTag(TAG_RESULTS);
        if (existing != null) {
            return existing;
        }
        Results created = new Results();
        // commitNow, so the fragment is added before ask requests the permission and later lookups
        // find it.
        fragments.beginTransaction().add(created, TAG_RESULTS).commitNow();
        return created;
    }

    /**
     * Clears the listener if it is the mounter going away; presses that come
     * after are held for the next one.
     */
    public static void forget(Mounter mounter) {
        // Only the current listener is cleared; an older mounter going away leaves a newer one in
        // place.
        if (listener == mounter) {
            listener = null;
        }
    }
}
