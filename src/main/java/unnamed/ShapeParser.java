package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Column lookups of the generated database code, the status bar height and main-thread checks.
 */
public final class ShapeParser {

    private ShapeParser() {
    }

    /** The index of the named column of the statement's result, or -1; a quoted name (`name`) matches too. */
    public static int columnIndex(SqlCursor statement, String name) {
        int count = statement.getColumnCount();
        String quoted = "`" + name + "`";
        for (int i = 0; i < count; i++) {
            String column = statement.getColumnName(i);
            if (name.equals(column) || quoted.equals(column)) {
                return i;
            }
        }
        return -1;
    }

    /** As columnIndex, but a column the query does not return is an error of the generated code. */
    public static int getColumnIndexOrThrow(SqlCursor statement, String name) {
        int index = columnIndex(statement, name);
        if (index >= 0) {
            return index;
        }
        List<String> columns = new ArrayList<>();
        int count = statement.getColumnCount();
        for (int i = 0; i < count; i++) {
            columns.add(statement.getColumnName(i));
        }
        throw new IllegalArgumentException("Column '" + name + "' does not exist. Available columns: " + columns);
    }

    /** The system's status bar height in pixels, 0 where the system does not name one. */
    @SuppressLint("InternalInsetResource")
    public static int getStatusBarHeight(Context context) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void checkMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }

    /**
     * Whether the host still signs in as this cloud-save identity (the same user, session and
     * access token, still valid). The host compares the key by its SHA-256 fingerprint, so the key
     * itself does not cross to it again. An unreachable host counts as not current.
     */
    public static boolean identityKey(Context context, CloudIdentity identity) {
        Bundle extras = new Bundle();
        extras.putString("cloudUser", identity.currentUserId);
        extras.putString("cloudSession", identity.session);
        extras.putString("cloudKid", identity.authKeyId);
        extras.putString("cloudKeyFp", sha256Hex(identity.accessTokenKey));
        Bundle answer = HostCalls.callHost(context, "gameCloudIdentityCurrent", identity.miniappId, extras);
        return answer != null && answer.getBoolean("cloudCurrent", false);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
