/*
 * Looks up a device advertising identifier through several vendor channels (reflection on a system
 * class, content provider queries and bound services) and caches the first usable value for
 * callers. submitRequest stores only the newest request in pendingRequest and hands a task to the
 * executor only when none is marked scheduled. runRequest, given a queued request, starts at most
 * one daemon worker thread, joins it until the request deadline, validates and caches the result,
 * then calls back. epoch and sequence, guarded by lock, mark requests stale: submitRequest, reset
 * and close all advance sequence, so an in-flight result is dropped before it is cached or
 * delivered.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * After close, getOaid returns "" and no new request is accepted. The executor is shut down and
 * any live worker thread is interrupted.
 */
public final class OaidHelper implements AutoCloseable {
    /** The host-given OAID source that OaidFetchTask polls; null while the host gives none. */
    public static volatile OaidSupplier callback;
    /**
     * Holds the application context when one is available, otherwise the context passed in.
     */
    public final Context context;
    /**
     * One thread, zero keep-alive and a queue of one: at most one task runs and one waits.
     * AbortPolicy throws RejectedExecutionException when the queue is full or the pool is shut
     * down, and submitRequest handles that case.
     */
    public final ThreadPoolExecutor executor;
    public final long timeoutMillis;
    public final Object lock = new Object();
    /**
     * Advanced by every submit, reset and close. A request stays current only while its captured
     * sequence still equals this value.
     */
    public long sequence;
    /**
     * Advanced only by reset and close, so a request captured before either of them can never
     * match again.
     */
    public long epoch;
    public boolean closed;
    /**
     * Set when submitRequest hands a task to the executor, and cleared again if the executor
     * rejects that task.
     */
    public boolean scheduled;
    /**
     * A newer submit replaces this request, so only the latest one is kept.
     */
    public QueuedOaidRequest pendingRequest;
    /**
     * Cached identifier; "" means nothing usable has been found yet or the cache was cleared by
     * reset or close.
     */
    public String oaid = "";
    /**
     * Vendor lookup thread. runRequest starts a new one only when this is null or no longer alive.
     */
    public volatile Thread worker;
    /**
     * System.nanoTime deadline of the current worker; 0 means unset, and remainingNanos then falls
     * back to 5000 ms.
     */
    public volatile long deadline;

    public OaidHelper(Context context) {
        Context actualContext = context;
        try {
            // getApplicationContext may return null or throw; either way the given context is
            // kept.
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                actualContext = applicationContext;
            }
        } catch (RuntimeException ignore) {
        }
        this.context = actualContext;

        // Both operands are 5000, so the fetch timeout is always 5000 ms.
        long timeoutMillis = Math.min(5000L, 5000L);
        this.timeoutMillis = timeoutMillis;
        this.executor = new ThreadPoolExecutor(1, 1, 0L, java.util.concurrent.TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(1), new PresetNameThreadFactory(5), new ThreadPoolExecutor.AbortPolicy());
    }

    public static String toLowerSafe(String value) {
        // Locale.ROOT keeps case mapping independent of the device locale. Null becomes "" so
        // callers need no null check.
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    public static boolean matchesIgnoreCase(String value, String expected) {
        return value != null && value.equalsIgnoreCase(expected);
    }

    public static boolean isBrandMatch(String expected) {
        // Either Build field may carry the vendor name, so a match on either one counts.
        return matchesIgnoreCase(Build.MANUFACTURER, expected) || matchesIgnoreCase(Build.BRAND, expected);
    }

    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is reached by reflection; a missing class, missing method or
            // non-String result all yield "".
            Class<?> cls = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method method = cls.getMethod("get", String.class);
            Object result = method.invoke((Object) null, key);
            return result instanceof String ? (String) result : "";
        } catch (Throwable ignore) {
            return "";
        }
    }

    public final String getOaid() {
        synchronized (lock) {
            // After close this returns "" without reading the cache.
            return closed ? "" : oaid;
        }
    }

    public final void submitRequest(long timeoutMillis, RequestValidator validator, OaidValueCallback callback) {
        boolean shouldSchedule;
        try {
            // The validator is asked before the lock is taken. An inactive session, or a validator
            // that throws, drops the request without calling back.
            if (!validator.isActiveSession(timeoutMillis)) {
                return;
            }
        } catch (RuntimeException ignore) {
            return;
        }

        long submitNanos = System.nanoTime();
        synchronized (lock) {
            if (closed) {
                return;
            }
            long epoch = this.epoch;
            // A new sequence makes every older queued or running request stale, because
            // isRequestCurrent compares against it.
            long seq = ++sequence;
            pendingRequest = new QueuedOaidRequest(seq, timeoutMillis, validator, callback, epoch, submitNanos);
            // Example: two quick submits. The first sets scheduled and executes a task with
            // sequence 1. The second only replaces pendingRequest with sequence 2, so a run of
            // request 1 fails isRequestCurrent and only request 2 can reach its callback.
            shouldSchedule = !scheduled;
            if (shouldSchedule) {
                scheduled = true;
            }
        }

        if (shouldSchedule) {
            try {
                executor.execute(new EventRunnable(this, 10));
            } catch (RejectedExecutionException ignore) {
                synchronized (lock) {
                    scheduled = false;
                    pendingRequest = null;
                }
            }
        }
    }

    public final void reset() {
        Thread oldWorker;
        synchronized (lock) {
            // Advancing both counters invalidates every outstanding request. The worker is
            // interrupted outside the lock.
            epoch++;
            sequence++;
            oaid = "";
            oldWorker = worker;
        }
        if (oldWorker != null) {
            oldWorker.interrupt();
        }
    }

    @Override
    public final void close() {
        Thread oldWorker;
        synchronized (lock) {
            if (closed) {
                return;
            }
            // A repeated close returns early above. shutdownNow interrupts the executor thread and
            // discards any queued task.
            closed = true;
            epoch++;
            sequence++;
            oaid = "";
            pendingRequest = null;
            oldWorker = worker;
        }
        executor.shutdownNow();
        if (oldWorker != null) {
            oldWorker.interrupt();
        }
    }

    public final String getIdProviderOaid() {
        Context ctx = context;
        if (ctx == null) return "";

        String result = "";
        try {
            // A system implementation class is created by reflection, and its constructor is made
            // accessible when allowed. getAAID is tried only when getOAID returns null or empty,
            // and any failure leaves the result "".
            Class<?> cls = Class.forName("com.android.id.impl.IdProviderImpl");
            Constructor<?> ctor = cls.getDeclaredConstructor();
            try {
                ctor.setAccessible(true);
            } catch (RuntimeException ignore) {
            }
            Object provider = ctor.newInstance();

            Method getOAID = cls.getMethod("getOAID", Context.class);
            String oaid = (String) getOAID.invoke(provider, ctx);

            if (oaid == null || oaid.isEmpty()) {
                Method getAAID = cls.getMethod("getAAID", Context.class);
                oaid = (String) getAAID.invoke(provider, ctx);
            }

            if (oaid != null) {
                result = oaid;
            }
        } catch (Throwable ignore) {
        }
        return result;
    }

    public final String getHuaweiOaid() {
        String packageName = "";
        String[] packages = new String[]{
                "com.huawei.hwid",
                "com.huawei.hms",
                "com.huawei.hwid.tv"
        };

        // Packages are tried in list order, and the first installed one is used for the bind.
        for (String pkg : packages) {
            if (isPackageInstalled(pkg)) {
                packageName = pkg;
                break;
            }
        }

        if (packageName.isEmpty()) {
            return "";
        }

        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage(packageName);

        // Binds that package's service and passes the binder to the codec; the returned string, or
        // "", is the result.
        return bindForId(intent, new MultiCallback(23));
    }

    public final String getMeizuOaid() {
        Context ctx = context;
        if (ctx == null) return "";

        try {
            // The provider must resolve before it is queried; a null ProviderInfo means the
            // channel is absent.
            ProviderInfo info = ctx.getPackageManager()
                    .resolveContentProvider("com.meizu.flyme.openidsdk", 0);

            if (info == null) {
                return "";
            }

            Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
            // "oaid" is passed as the selection arguments with no selection clause. The answer is
            // read from the first row's "value" column, and a missing column gives "".
            try (Cursor cursor = ctx.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("value");
                    return index < 0 ? "" : cursor.getString(index);
                }
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    public final String getNubiaOaid() {
        Context ctx = context;
        // This channel is used only on Android 10 and later.
        if (ctx == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return "";

        ContentProviderClient client = null;
        try {
            ContentResolver resolver = ctx.getContentResolver();
            Uri uri = Uri.parse("content://cn.nubia.identity/identity");

            client = resolver.acquireContentProviderClient(uri);
            if (client == null) {
                return "";
            }

            Bundle bundle = client.call("getOAID", null, null);
            // The call must report code 0. A missing code defaults to -1 and counts as failure.
            if (bundle == null || bundle.getInt("code", -1) != 0) {
                return "";
            }

            return bundle.getString("id");
        } catch (Throwable ignore) {
            return "";
        } finally {
            // The client is closed in finally on every path, and an error while closing is
            // ignored.
            if (client != null) {
                try {
                    client.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    public final String getHeytapOaid() {
        String packageName = "com.heytap.openid";
        if (!isPackageInstalled(packageName)) {
            return "";
        }

        // The service call needs this app's signing hash, so an empty hash stops before any bind.
        String sig = getAppSignatureHash();
        if (sig.isEmpty()) {
            return "";
        }

        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));

        // Same bind path as getOplusOaid, but with a different service component and a flag of 1
        // instead of 0.
        return bindForId(intent, new OuidFetcher(this, sig, 1));
    }

    public final String getOplusOaid() {
        String packageName = "com.coloros.mcs";
        if (!isPackageInstalled(packageName)) {
            return "";
        }

        String sig = getAppSignatureHash();
        if (sig.isEmpty()) {
            return "";
        }

        Intent intent = new Intent("action.com.oplus.stdid.ID_SERVICE");
        intent.setComponent(new ComponentName("com.coloros.mcs", "com.oplus.stdid.IdentifyService"));

        return bindForId(intent, new OuidFetcher(this, sig, 0));
    }

    public final String getVivoOaid() {
        Context ctx = context;
        // This channel requires Android 9 or later, plus one of the two system properties set to
        // "1".
        if (ctx == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return "";

        if (!"1".equals(getSystemProperty("persist.sys.identifierid.supported")) &&
                !"1".equals(getSystemProperty("persist.sys.identifierid"))) {
            return "";
        }

        try {
            Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
            try (Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("value");
                    return index < 0 ? "" : cursor.getString(index);
                }
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    public final boolean isPackageInstalled(String packageName) {
        Context ctx = context;
        if (ctx == null || packageName == null) return false;

        try {
            // getPackageInfo throws when the package cannot be found, which is reported as not
            // installed.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    public final void runRequest(QueuedOaidRequest request) {
        long requestEpoch = request.epoch;
        long seq = request.sequence;
        RequestValidator validator = request.validator;
        long requestTimeout = request.timeoutMillis;
        long startNanos = request.startNanos;
        OaidValueCallback callback = request.callback;
        // The request fields are copied first. A stale request exits before any lookup or
        // callback.
        if (!isRequestCurrent(requestEpoch, seq, validator, requestTimeout)) {
            return;
        }

        String currentOaid;
        synchronized (lock) {
            currentOaid = oaid;
        }

        // A cached value skips the lookup entirely and goes straight to the callback check at the
        // end.
        if (currentOaid.isEmpty()) {
            // The vendor lookup runs on its own thread and must finish within timeoutMillis of the request.
            long deadlineNanos = startNanos + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
            String fetchedOaid = "";
            // If the deadline has already passed, fetchedOaid stays "" and the callback can
            // receive "".
            if (deadlineNanos - System.nanoTime() > 0) {
                Thread previousWorker = worker;
                // A worker still alive from an earlier request is not replaced. This run then gets
                // "" instead of waiting on that worker.
                if (previousWorker == null || !previousWorker.isAlive()) {
                    TaskAdapter controller = new TaskAdapter(this, 10);
                    AsyncStringFetcher fetcher = new AsyncStringFetcher(controller);
                    MultiTask task = new MultiTask(18, this, fetcher);
                    Thread thread = new Thread(task, "oaid-vendor-call");
                    thread.setDaemon(true);

                    boolean started = false;
                    try {
                        // Liveness is re-checked under the lock so that two runs cannot both start
                        // a worker. Close here returns with no callback.
                        synchronized (lock) {
                            if (closed) {
                                return;
                            }
                            Thread existing = worker;
                            if (existing == null || !existing.isAlive()) {
                                worker = thread;
                                deadline = deadlineNanos;
                                thread.start();
                                started = true;
                            }
                        }
                    } catch (Throwable startError) {
                        // A failed start clears the worker slot and deadline only if they still
                        // belong to this thread.
                        synchronized (lock) {
                            if (worker == thread) {
                                worker = null;
                                deadline = 0L;
                            }
                        }
                    }
                    if (started) {
                        try {
                            long waitNanos = deadlineNanos - System.nanoTime();
                            // The wait is recomputed each pass because join can return early.
                            // Example: waitNanos 2,500,000 becomes join(2, 500000). The loop ends
                            // at the deadline or when the thread dies.
                            while (waitNanos > 0 && thread.isAlive()) {
                                long millis = waitNanos / 1000000L;
                                int nanos = (int) (waitNanos % 1000000L);
                                thread.join(millis, nanos);
                                waitNanos = deadlineNanos - System.nanoTime();
                            }
                            // A worker still running at the deadline is interrupted, and its
                            // result is ignored.
                            if (thread.isAlive()) {
                                thread.interrupt();
                            } else {
                                String value = fetcher.result;
                                fetchedOaid = value != null ? value : "";
                            }
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            thread.interrupt();
                        }
                    }
                }
            }

            // The value is trimmed before validation, so padding alone never makes a value usable.
            currentOaid = fetchedOaid.trim();
            if (!isUsableOaid(currentOaid)) {
                currentOaid = "";
            }

            // Re-checked because a reset, close or newer submit may have happened during the wait.
            if (!isRequestCurrent(requestEpoch, seq, validator, requestTimeout)) {
                return;
            }

            if (!currentOaid.isEmpty()) {
                synchronized (lock) {
                    // Checked again under the lock so that a reset between the checks cannot have
                    // its cleared cache overwritten.
                    if (closed || epoch != requestEpoch || seq != sequence) {
                        return;
                    }
                    oaid = currentOaid;
                }
            }
        }

        // Only a still-current request is answered, possibly with "". Exceptions thrown by the
        // callback are swallowed.
        if (isRequestCurrent(requestEpoch, seq, validator, requestTimeout)) {
            try {
                callback.onResult(currentOaid);
            } catch (RuntimeException ignore) {
            }
        }
    }

    public final boolean isRequestCurrent(long requestEpoch, long seq, RequestValidator validator, long timeoutMillis) {
        synchronized (lock) {
            // The lock is released before the validator runs, so validator code never executes
            // while holding it.
            if (closed || epoch != requestEpoch || sequence != seq) {
                return false;
            }
        }
        try {
            return validator.isActiveSession(timeoutMillis);
        } catch (RuntimeException ignore) {
            return false;
        }
    }

    public final String getAppSignatureHash() {
        Context ctx = context;
        if (ctx == null) return "";

        try {
            String packageName = ctx.getPackageName();
            android.content.pm.PackageManager pm = ctx.getPackageManager();
            Signature signature = null;

            // Android 9 and later read signingInfo; older releases use the signatures field. In
            // both cases only the first signer is hashed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                android.content.pm.PackageInfo info =
                        pm.getPackageInfo(packageName, android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES);
                Signature[] sigs = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
                if (sigs != null && sigs.length != 0) {
                    signature = sigs[0];
                }
            } else {
                android.content.pm.PackageInfo info =
                        pm.getPackageInfo(packageName, android.content.pm.PackageManager.GET_SIGNATURES);
                Signature[] sigs = info.signatures;
                if (sigs != null && sigs.length != 0) {
                    signature = sigs[0];
                }
            }

            if (signature != null) {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] digest = md.digest(signature.toByteArray());
                StringBuilder builder = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    // OR-ing with 0x100 forces three hex digits, and the first is dropped.
                    // Example: byte 0x0A gives "10a", which becomes "0a". A 20-byte SHA-1 yields
                    // 40 characters.
                    String hex = Integer.toHexString(0x100 | (b & 0xFF)).substring(1);
                    builder.append(hex);
                }
                return builder.toString();
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    public static boolean transactBoolean(IBinder binder, String descriptor, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            // A false return from transact leaves no reply to read, so the result is false.
            // readException rethrows any exception the remote side wrote.
            if (binder.transact(code, data, reply, 0)) {
                reply.readException();
                return reply.readInt() != 0;
            }
            return false;
        } finally {
            // Both parcels are recycled in finally, even when transact or a read throws.
            reply.recycle();
            data.recycle();
        }
    }

    public static void registerCallback(IBinder binder, int code, IdCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token is fixed here, and the callback travels as a strong binder; the
            // reply carries no value.
            data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
            data.writeStrongBinder(callback);
            if (binder.transact(code, data, reply, 0)) {
                reply.readException();
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public static String transactString(IBinder binder, String descriptor, int code, String... values)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = "";
        try {
            data.writeInterfaceToken(descriptor);
            // Values are written in argument order after the token. A null reply string stays "".
            for (String v : values) {
                data.writeString(v);
            }
            if (binder.transact(code, data, reply, 0)) {
                reply.readException();
                String value = reply.readString();
                if (value != null) {
                    result = value;
                }
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    // Rejects empty, overlong, control-character and all-zero placeholder identifiers.
    private static boolean isUsableOaid(String value) {
        // Values longer than 256 characters are rejected outright.
        if (value == null || value.isEmpty() || value.length() > 256) {
            return false;
        }

        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Any control character or DEL makes the value unusable.
            if (ch < 0x20 || ch == 0x7f) {
                return false;
            }
        }

        if (value.equals("00000000-0000-0000-0000-000000000000")
                || value.equals("0000000000000000000000000000000000000000000000000000000000000000")
                || value.equals("00000-00000-00000-00000")) {
            return false;
        }

        // Dashes are removed before the zero scan. Example: "0000-0000-0000-0000" compacts to 16
        // zeros and is rejected. "ab-cd" compacts to 4 characters and is accepted without a scan.
        String compact = value.replace("-", "");
        if (compact.length() < 16) {
            return true;
        }

        for (int i = 0; i < compact.length(); i++) {
            if (compact.charAt(i) != '0') {
                return true;
            }
        }
        return false;
    }

    /**
     * Any failure returns "". The connection is unbound whether or not bindService succeeded.
     */
    public final String bindForId(Intent intent, BinderStringCodec fetcher) {
        Context ctx = context;
        if (ctx == null) return "";

        // The connection receives serviceRef and latch; the wait below ends once the latch is
        // released or time runs out.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<IBinder> serviceRef = new AtomicReference<>();
        ServiceBindingWaiter connection = new ServiceBindingWaiter(serviceRef, latch);
        boolean bound = false;

        try {
            bound = ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                // A failed bind can still leave the connection registered, so it is released here.
                ctx.unbindService(connection);
                return "";
            }

            // The wait is limited by the worker deadline, or by 5000 ms when none is set.
            long waitNanos = remainingNanos();
            if (waitNanos <= 0 || !latch.await(waitNanos, TimeUnit.NANOSECONDS)) {
                return "";
            }

            IBinder binder = serviceRef.get();
            // Time is checked again after the latch, so a connection that arrives late is not
            // queried.
            if (binder == null || remainingNanos() <= 0) {
                return "";
            }

            return fetcher.readStringFromBinder(binder);
        } catch (Throwable ignore) {
            return "";
        } finally {
            // Unbinding happens here only after a successful bind; the failed-bind case unbinds
            // above.
            if (bound) {
                try {
                    ctx.unbindService(connection);
                } catch (Throwable ignore) {
                }
            }
        }
    }

    // Time left until the worker deadline, or the default timeout when no worker deadline is set.
    public final long remainingNanos() {
        long deadlineNanos = deadline;
        // Example: a deadline 1 s ahead returns about 1,000,000,000. A passed deadline returns a
        // negative value, which callers treat as expired.
        if (deadlineNanos == 0) {
            return TimeUnit.MILLISECONDS.toNanos(5000);
        }
        return deadlineNanos - System.nanoTime();
    }

}
