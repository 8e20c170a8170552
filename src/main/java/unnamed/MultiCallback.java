/*
 * Bundles several unrelated callback roles into one class, with the int kind choosing the behavior
 * where roles differ. The roles are reading an identifier string from a bound service's binder,
 * matching four-byte frame ids, creating per-call OkHttp event listeners, checking an ads session,
 * forwarding results to SDK hooks, and reporting a heartbeat status held in target. Only kind and
 * target are instance state, and neither changes after construction. The static statFile stats a
 * path without following symlinks and falls back to FileStatProvider when the lstat path is
 * disabled.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;
import android.system.StructTimespec;

import com.tapsdk.tapad.TapAdConfig;
import com.taptap.instantgame.capability.dependency.tapdb.TapDBPageLifecycleListener;
import com.taptap.instantgame.capability.dependency.tapdb.TapDBResultCallback;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.EventListener;

public final class MultiCallback implements
        RequestValidator, FiveIntPredicate, EventListener.Factory,
        TapDBResultCallback, com.tapsdk.tapad.lib_tapadadapter.AdnInitializer, BinderStringCodec,
        HeartbeatTransport
{
    public final int kind;
    /** Kind 21: the status the heartbeat transport reports. */
    public Object target;

    /**
     * Leaves target null; the heartbeat methods read target, so heartbeat use needs the
     * two-argument constructor.
     */
    public MultiCallback(final int kind) {
        this.kind = kind;
    }

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 21, the heartbeat transport when there is no host: nothing is sent, the status says why. */
    @Override
    public BridgeAdapter sendHeartbeat(HostBridge2 request) throws HeartbeatException {
        throw new HeartbeatException(1, 0L, ((StatusResult) target).message);
    }

    @Override
    public StatusResult getHeartbeatSupport() {
        return (StatusResult) target;
    }

    /**
     * Returns null when the path or a parent component does not exist (ENOENT or ENOTDIR); every
     * other failure becomes an IOException carrying the errno or the cause.
     */
    public static FileStat statFile(final String s) throws IOException {
        if (GameCacheUtils.fileTypesSupported) {
            try {
                final StructStat lstat = Os.lstat(s);
                FileType fileType;
                if (lstat == null) {
                    throw new IOException("lstat returned null: ".concat(s));
                }
                final int st_mode = lstat.st_mode;
                // The mode tests run in this order, and lstat describes a link itself, so links
                // report SYMLINK; anything not a link, directory or regular file is OTHER.
                if (OsConstants.S_ISLNK(st_mode)) {
                    fileType = FileType.SYMLINK;
                }
                else if (OsConstants.S_ISDIR(st_mode)) {
                    fileType = FileType.DIRECTORY;
                }
                else if (OsConstants.S_ISREG(st_mode)) {
                    fileType = FileType.REGULAR_FILE;
                }
                else {
                    fileType = FileType.OTHER;
                }
                long modifiedMs;
                // From API 27, st_mtim keeps sub-second precision: tv_sec 5 and tv_nsec 250000000
                // give 5 * 1000 + 250 = 5250 ms; otherwise whole seconds are scaled to
                // milliseconds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    final StructTimespec st_mtim = lstat.st_mtim;
                    if (st_mtim != null) {
                        modifiedMs = st_mtim.tv_sec * 1000L + st_mtim.tv_nsec / 1000000L;
                    }
                    else {
                        modifiedMs = lstat.st_mtime * 1000L;
                    }
                }
                else {
                    modifiedMs = lstat.st_mtime * 1000L;
                }
                final FileType regular_FILE = FileType.REGULAR_FILE;
                long st_size = 0L;
                // Size is reported only for regular files and is never negative; directories,
                // links and others get 0.
                if (fileType == regular_FILE) {
                    final long st_size2 = lstat.st_size;
                    if (st_size2 >= 0L) {
                        st_size = st_size2;
                    }
                }
                return new FileStat(fileType, st_size, modifiedMs);
            }
            catch (ErrnoException ex) {
                if (ex.errno == OsConstants.ENOENT || ex.errno == OsConstants.ENOTDIR) {
                    return null;
                }
                throw new IOException("lstat failed (errno=" + ex.errno + "): " + s, ex);
            }
            catch (LinkageError linkageError) {
                throw new IOException("lstat unavailable", linkageError);
            }
            catch (SecurityException ex2) {
                throw new IOException("lstat denied: ".concat(s), ex2);
            }
        }
        // Without the lstat path, API levels below 26 cannot stat at all and fail; newer ones
        // delegate to FileStatProvider.
        final int sdk_INT = Build.VERSION.SDK_INT;
        if (sdk_INT < 26) {
            throw new IOException(CodeUtils.concatInt("lstat unavailable on API ", sdk_INT));
        }
        return FileStatProvider.stat(s);
    }

    /**
     * Each kind queries a different service by interface descriptor and transaction code, and
     * kinds other than 20 to 24 take the default case. Where a boolean transaction gates the read,
     * a false answer yields an empty string without asking for the string.
     */
    @Override
    public String readStringFromBinder(final IBinder binder) throws RemoteException {
        switch (this.kind) {
            default: {
                if (!OaidHelper.transactBoolean(binder, "com.asus.msa.SupplementaryDID.IDidAidlInterface", 1)) {
                    return "";
                }
                return OaidHelper.transactString(binder, "com.asus.msa.SupplementaryDID.IDidAidlInterface", 3);
            }
            case 24: {
                if (!OaidHelper.transactBoolean(binder, "com.qiku.id.IOAIDInterface", 1)) {
                    return "";
                }
                return OaidHelper.transactString(binder, "com.qiku.id.IOAIDInterface", 3);
            }
            case 23: {
                final String transactString = OaidHelper.transactString(binder, "com.uodis.opendevice.aidl.IOAIDService", 1);
                // Here the check is inverted: the string is fetched first and discarded when it is
                // empty or when transaction 2 returns true.
                if (transactString.isEmpty() || OaidHelper.transactBoolean(binder, "com.uodis.opendevice.aidl.IOAIDService", 2)) {
                    return "";
                }
                return transactString;
            }
            case 22: {
                return OaidHelper.transactString(binder, "com.android.creator.IdsSupplier", 3);
            }
            case 21: {
                if (!OaidHelper.transactBoolean(binder, "com.zui.deviceidservice.IDeviceidInterface", 3)) {
                    return "";
                }
                return OaidHelper.transactString(binder, "com.zui.deviceidservice.IDeviceidInterface", 1);
            }
            case 20: {
                return OaidHelper.transactString(binder, "com.samsung.android.deviceidservice.IDeviceIdService", 1);
            }
        }
    }

    // Matches "COMM" and "MLLT" frame ids.
    @Override
    public final boolean accept2(final int n, final int n2, final int n3, final int n4, final int n5) {
        switch (this.kind) {
            default: {
                // A match needs the first three id bytes of either pattern; the fourth byte is
                // checked too unless n is 2, in which case only three bytes count.
                if ((n2 != 67 || n3 != 79 || n4 != 77 || (n5 != 77 && n != 2)) && (n2 != 77 || n3 != 76 || n4 != 76 || (n5 != 84 && n != 2))) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    @Override
    public EventListener create(Call cancelable) {
        // A new listener per call, so no listener instance is shared between calls.
        return new TimingEventListener();
    }

    @Override
    public final boolean isActiveSession(final long n) {
        final NshAdsManager instance = NshAdsManager.INSTANCE;
        // The counter shifted right by one without sign must equal n: a counter of 7 gives 3, so
        // only n == 3 is active, and only while consent is granted.
        return NshAdsManager.isConsentGranted() && NshAdsManager.sessionCounter.get() >>> 1 == n;
    }

    @Override
    public final void onResult(final int code, final String message) {
        TapDBPageLifecycleListener.onRegisterResult(code, message);
    }

    @Override
    public final boolean init(final Context context, final TapAdConfig config) {
        return com.tapsdk.tapad.TapAdManager.init(context, config);
    }
}
