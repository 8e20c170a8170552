/*
 * Static helpers that connect Mounter to Android system services. dialog builds a native
 * AlertDialog from parallel labels and kinds arrays and takes its colours from
 * mounter.dialogColors. It reports exactly one DIALOG event through eventMap: a click sets a
 * shared decided flag, and the dismiss listener sends -1 only if that flag is still clear. openUrl
 * and openPath start ACTION_VIEW intents, and readClipboard and setClipboard go through
 * ClipboardManager. statusBar sets icon tone and visibility, using view flags up to API 29 and the
 * insets controller from API 30. Each helper that needs an Activity finds it with activity, which
 * follows the chain of base contexts.
 */
package com.melritec.nsh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.TextView;

import java.io.File;

import unnamed.WindowInsetsApi30;

/**
 * System UI integration: native AlertDialogs, clipboard, status bar,
 * open-URL / open-path.
 */
final class SystemUi {
    private SystemUi() {}

    /**
     * Follows ContextWrapper base contexts until it reaches an Activity. It returns null when the
     * chain ends at a non-wrapper context without meeting one.
     */
    public static Activity activity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * Sends id and index as doubles under the keys "id" and "index".
     */
    private static void answer(Mounter mounter, int id, int index) {
        mounter.eventMap(1, Native.DIALOG,
            new String[]{"id", "index"},
            new Object[]{(double) id, (double) index});
    }

    // The answered index counts labels from the end: the positive button
    // is the last label, the negative the one before, the neutral the next.
    static void onPositiveClick(boolean[] decided, Mounter m, int id,
                                int count, DialogInterface d, int w) {
        // decided is set before answering, so the dismiss listener that runs after the click does
        // not also send -1. Example: with labels [A, B, C], the positive button shows C and
        // answers 2, the negative shows B and answers 1, and the neutral shows A and answers 0.
        decided[0] = true;
        answer(m, id, count - 1);
    }

    static void onNegativeClick(boolean[] decided, Mounter m, int id,
                                int count, DialogInterface d, int w) {
        decided[0] = true;
        answer(m, id, count - 2);
    }

    static void onNeutralClick(boolean[] decided, Mounter m, int id,
                               int count, DialogInterface d, int w) {
        decided[0] = true;
        answer(m, id, count - 3);
    }

    private static CharSequence colored(String text, int color) {
        // A colour of 0 means no colour is configured, so the text is returned unstyled.
        if (color == 0) return text;
        SpannableString s = new SpannableString(text);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
        return s;
    }

    // Shows a native alert with up to three buttons, or a list of items when
    // `list` is set (kind 1 labels are left out of the list). Kind 2 labels
    // take the destructive colour. Answers id with the chosen label's index,
    // or -1 when the dialog is dismissed or cannot be shown.
    public static void dialog(Mounter mounter, int id, String title,
                              String message, boolean cancelable, boolean list,
                              String[] labels, int[] kinds) {
        Activity act = activity(mounter.context);
        // Without a live Activity no dialog can be shown, so the caller gets -1 at once.
        if (act == null || act.isFinishing()) { answer(mounter, id, -1); return; }
        final boolean[] decided = {false};
        AlertDialog.Builder b = new AlertDialog.Builder(act,
            mounter.night()
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        // dialogColors interleaves day/night pairs (night = +1): background,
        // title, message, button text, destructive text.
        final int[] dc = mounter.dialogColors;
        final int dbg, tColor, fg, buttonFg, danger;
        {
            // o picks the night entry of each pair. At night the colours come from dc[1], dc[3],
            // dc[5], dc[7] and dc[9].
            int o = mounter.night() ? 1 : 0;
            dbg = dc[o]; tColor = dc[o + 2]; fg = dc[o + 4];
            buttonFg = dc[o + 6]; danger = dc[o + 8];
        }
        if (title != null && !title.isEmpty()) {
            b.setTitle(colored(title, tColor));
        }
        b.setCancelable(cancelable);
        if (list) {
            // Kind 1 labels are left out of the list, so origin maps each visible row back to its
            // label index. Example: kinds [0, 1, 2] give two rows with origin [0, 2], and tapping
            // row 1 answers 2.
            int visible = 0;
            for (int k : kinds) if (k != 1) visible++;
            CharSequence[] items = new CharSequence[visible];
            final int[] origin = new int[visible];
            int w = 0;
            for (int i = 0; i < labels.length; i++) {
                int kind = kinds[i];
                if (kind == 1) continue;
                items[w] = colored(labels[i],
                    kind == 2 && danger != 0 ? danger : tColor);
                origin[w++] = i;
            }
            // Without a title, the message is shown as the title instead of as a message body.
            if ((title == null || title.isEmpty()) && message != null) {
                b.setTitle(colored(message, tColor));
            }
            b.setItems(items, (d, which) -> {
                decided[0] = true;
                answer(mounter, id, origin[which]);
            });
            // a list can always be cancelled
            b.setCancelable(true);
        } else {
            if (message != null) b.setMessage(colored(message, fg));
            // Only the last three labels become buttons; earlier labels are not shown.
            int total = labels.length;
            if (total >= 1) b.setPositiveButton(labels[total - 1],
                (d, w) -> onPositiveClick(decided, mounter, id, total, d, w));
            if (total >= 2) b.setNegativeButton(labels[total - 2],
                (d, w) -> onNegativeClick(decided, mounter, id, total, d, w));
            if (total >= 3) b.setNeutralButton(labels[total - 3],
                (d, w) -> onNeutralClick(decided, mounter, id, total, d, w));
        }
        // The listener runs after a button press, an item pick or a cancel. Checking decided makes
        // sure -1 goes out only when nothing was chosen.
        b.setOnDismissListener(d -> {
            // Forget the dialog and answer -1 unless a choice was made.
            if (TestAgent.shownDialog == d) TestAgent.shownDialog = null;
            if (!decided[0]) { decided[0] = true; answer(mounter, id, -1); }
        });
        final android.app.AlertDialog shown = b.show();
        // Records the open dialog in TestAgent.shownDialog. The dismiss listener clears it only if
        // it still refers to this same dialog.
        TestAgent.shownDialog = shown;
        // Tint the dialog background.
        if (dbg != 0 && shown.getWindow() != null) {
            // The decor background is mutated before tinting, so the tint stays on this window's
            // drawable.
            Drawable d = shown.getWindow().getDecorView().getBackground();
            if (d != null) d.mutate().setTint(dbg);
        }
        // Colour each button by the kind of its label.
        if (!list) {
            // Loop index 0 is the positive button, which shows the last label. So kinds is read
            // from the end: with three labels, index 0, 1 and 2 read kinds[2], kinds[1] and
            // kinds[0], matching the click handlers.
            int[] which = {DialogInterface.BUTTON_POSITIVE,
                DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL};
            for (int index = 0; index < Math.min(labels.length, 3); index++) {
                TextView button = shown.getButton(which[index]);
                int kind = kinds[labels.length - 1 - index];
                int color = kind == 2 && danger != 0 ? danger : buttonFg;
                if (button != null && color != 0) button.setTextColor(color);
            }
        }
    }

    // openPath(path): system open-with menu for an app-managed file;
    // returns whether anything handled it.
    public static boolean openPath(Context context, String path) {
        File file = new File(path);
        Uri uri = FilesProvider.uriFor(context, file);
        // Returns false when FilesProvider gives no URI or the path is not a regular file.
        if (uri == null || !file.isFile()) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, FilesProvider.typeOf(context, file));
        // Grants the receiving app read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Activity act = activity(context);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (act == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            (act != null ? act : context).startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }

    // openUrl(url): hands the URL to the system; returns whether anything
    // handled it.
    public static boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Activity act = activity(context);
        if (act == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            (act != null ? act : context).startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }

    // readClipboard(onlyIfText). With onlyIfText, returns "" when the clip
    // holds text and null otherwise, without reading the clip's content.
    public static String readClipboard(Context context, boolean onlyIfText) {
        ClipboardManager cm = (ClipboardManager)
            context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when there is no clipboard service or the clipboard is empty.
        if (cm == null || !cm.hasPrimaryClip()) return null;
        // In text-only mode only the clip description's MIME types are checked, so the clip data
        // itself is never read.
        if (onlyIfText) {
            ClipDescription desc = cm.getPrimaryClipDescription();
            boolean isText = desc != null
                && (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                    || desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML));
            return isText ? "" : null;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return null;
        // Only the first item is used. coerceToText turns it into text, and empty text becomes
        // null.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null && text.length() > 0 ? text.toString() : null;
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager)
            context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with a plain-text clip that has no label.
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void statusBar(Context context, int style, boolean hidden, boolean keyboardOpen) {
        Activity act = activity(context);
        if (act == null) return;
        statusBar(act.getWindow(), style, hidden, keyboardOpen);
    }

    // Style 2, or style 0 while keyboardOpen is false, asks for dark status
    // bar icons; every other case uses light icons.
    public static void statusBar(Window window, int style, boolean hidden,
                                 boolean keyboardOpen) {
        if (window == null) return;
        // Here dark means dark icons. Example: style 0 with the keyboard open gives light icons,
        // while style 0 with it closed gives dark ones.
        boolean dark = style == 2 || (style == 0 && !keyboardOpen);
        // Up to API 29, both the icon tone and fullscreen are system-UI visibility flags on the
        // decor view; SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is the flag for dark icons.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            View decor = window.getDecorView();
            int v = decor.getSystemUiVisibility();
            if (dark) v |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            else v &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            v = hidden
                ? v | View.SYSTEM_UI_FLAG_FULLSCREEN
                : v & ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            decor.setSystemUiVisibility(v);
        } else {
            WindowInsetsController c = window.getInsetsController();
            if (c != null) {
                // From API 30 the insets controller is used: APPEARANCE_LIGHT_STATUS_BARS requests
                // dark icons and 0 requests light ones, and the status bars are hidden or shown
                // through the controller.
                WindowInsetsApi30.setSystemBarsAppearance(c,
                    dark ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0);
                if (hidden) {
                    WindowInsetsApi30.setSystemBarsBehavior(c);
                    c.hide(WindowInsets.Type.statusBars());
                } else {
                    c.show(WindowInsets.Type.statusBars());
                }
            }
        }
    }
}
