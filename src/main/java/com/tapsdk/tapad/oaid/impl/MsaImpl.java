/*
 * Fetches the device OAID through the MSA SDK, loaded by reflection, with a fallback that binds
 * the MSA service and reads the ID over raw Binder transactions. doGet wraps the getter in an
 * OaidRequest and runs the reflection attempt on a single-thread executor. It also schedules two
 * watchdog tasks: one at 1500 ms and one at 9000 ms. The static run* methods expose the private
 * steps for those tasks. An isFinished flag shared per request lets the AIDL fallback start at
 * most once, whether reflection fails or the delayed step fires first. The fallback goes through
 * OaidConnection with an OaidAdapter as extractor, and fetchOaidFromBinder does the actual
 * transactions.
 */
package com.tapsdk.tapad.oaid.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.oaid.OaidGuard;
import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;
import com.tapsdk.tapad.oaid.OaidConnection;
import com.tapsdk.tapad.oaid.OaidException;
import com.tapsdk.tapad.oaid.aidl.MsaIdConstants;
import com.tapsdk.tapad.oaid.aidl.MsaIdInterface;
import com.tapsdk.tapad.oaid.aidl.MsaIdProxy;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BannerPostRunnable;
import unnamed.CodeUtils;
import unnamed.DispatchRunnable3;
import unnamed.LoadErrorTask;
import unnamed.OaidAdapter;
import unnamed.ThreadFactoryDispatcher;
import unnamed.WebViewHelper;

public class MsaImpl implements IOAID {

    private static final String TAG = "MsaImpl";

    /**
     * Overall deadline after which a still-incomplete request gets a timeout error.
     */
    private static final long DEFAULT_TOTAL_TIMEOUT_MS = 9000L;
    /**
     * Delay before the scheduled fallback step may start the AIDL path if reflection has not yet
     * produced a result.
     */
    private static final long DEFAULT_AIDL_FALLBACK_DELAY_MS = 1500L;

    /**
     * Single thread, so reflection attempts from several doGet calls run one after another rather
     * than concurrently.
     */
    private static final ExecutorService MSA_EXECUTOR = Executors.newSingleThreadExecutor(
            new ThreadFactoryDispatcher(8)
    );

    private static final ScheduledExecutorService MSA_WATCHDOG = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryDispatcher(9)
    );

    /**
     * Compared with equalsIgnoreCase, so case variants of these entries are rejected too.
     */
    private static final List<String> INVALID_OAID_LIST = Arrays.asList(
            "00000000-0000-0000-0000-000000000000",
            "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF", ""
    );

    private final Context context;

    /**
     * These class and method handles are filled in by prepareMSASDK and reassigned on every call
     * to it.
     */
    private Class<?> midSDKHelper;
    private Class<?> identifyListener;
    private Class<?> idSupplier;
    private Class<?> jLibrary;
    private Method loadCertMethod;

    public MsaImpl(Context context) {
        this.context = context;
    }

    /**
     * 直接检测设备是否支持 MSA，不经任何 opt-out 守卫。
     */
    @Override
    public void supported() {
        // A missing package is swallowed by the catch below, so only prepareMSASDK decides whether
        // this method throws.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.mdid.msa", 0);
            if (info == null) {
                throw new OaidException("com.mdid.msa package not found");
            }
        } catch (Exception ignored) {
        }
        if (!prepareMSASDK()) {
            throw new OaidException("MSA SDK not available or prepare failed");
        }
    }

    @Override
    public void doGet(IGetter getter) {
        // Every outcome for this call goes through this one request, so its completed flag is what
        // the scheduled steps consult.
        OaidRequest request = new OaidRequest(getter);
        if (!request.isAllowed()) {
            request.onOAIDGetError(new OaidException("OAID collection is not allowed"));
            return;
        }

        // Shared by the reflection step and the delayed fallback step; whichever wins the
        // compareAndSet in tryStartAidlFallback starts the AIDL path.
        AtomicBoolean isFinished = new AtomicBoolean(false);
        OaidCallbackHandler handler = new OaidCallbackHandler(request);

        MSA_EXECUTOR.execute(new BannerPostRunnable(this, request, isFinished, 8));

        MSA_WATCHDOG.schedule(
                new LoadErrorTask(this, request, isFinished, handler, 11),
                DEFAULT_AIDL_FALLBACK_DELAY_MS, TimeUnit.MILLISECONDS
        );

        MSA_WATCHDOG.schedule(
                new DispatchRunnable3(request, 0),
                DEFAULT_TOTAL_TIMEOUT_MS, TimeUnit.MILLISECONDS
        );
    }

    /**
     * Any failure here, including a non-accepted InitSdk code, switches to the AIDL fallback
     * immediately instead of waiting for the 1500 ms step.
     */
    private void reflectionGetStep(OaidRequest request, AtomicBoolean isFinished) {
        try {
            getMSAOAIDByReflection(request);
        } catch (Exception e) {
            tryStartAidlFallback(request, isFinished, request);
        }
    }

    /**
     * With no InitCert method in the loaded SDK there is nothing to verify, so the check passes;
     * otherwise an empty PEM, a non-true result or any exception fails it.
     */
    private boolean checkCertificate() {
        if (loadCertMethod == null) {
            return true;
        }
        try {
            String pem = loadPemFromAssetFile();
            if (TextUtils.isEmpty(pem)) {
                return false;
            }
            Object result = loadCertMethod.invoke(null, context, pem);
            if (result != null && (boolean) result) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Tries three SDK layouts in order and keeps the first whose listener and supplier classes
     * load. The first layout needs no JLibrary. The other two also load JLibrary, and success
     * depends on InitEntry. InitCert is optional and only enables the certificate check.
     */
    private boolean prepareMSASDK() {
        try {
            midSDKHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        } catch (ClassNotFoundException cnfe) {
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        try {
            loadCertMethod = midSDKHelper.getMethod("InitCert", Context.class, String.class);
        } catch (NoSuchMethodException ignored) {
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            identifyListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            idSupplier = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
            return true;
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            identifyListener = Class.forName("com.bun.supplier.IIdentifierListener");
            idSupplier = Class.forName("com.bun.supplier.IdSupplier");
            jLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
            return initJLibrary();
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            identifyListener = Class.forName("com.bun.miitmdid.core.IIdentifierListener");
            idSupplier = Class.forName("com.bun.miitmdid.supplier.IdSupplier");
            jLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
            return initJLibrary();
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * When jLibrary is null there is nothing to initialise, so it counts as success; an exception
     * from InitEntry fails preparation.
     */
    private boolean initJLibrary() {
        if (jLibrary != null) {
            try {
                Method InitEntry = jLibrary.getDeclaredMethod("InitEntry", Context.class);
                InitEntry.invoke(null, context);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the asset named after the app package plus ".cert.pem", appending a newline after each
     * line. A missing or unreadable file gives "", which checkCertificate treats as failure.
     */
    private String loadPemFromAssetFile() {
        try {
            String fileName = context.getPackageName() + ".cert.pem";
            try (InputStream is = context.getAssets().open(fileName);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.getMessage();
            return "";
        }
    }

    /**
     * The proxy passed to InitSdk implements the SDK listener and routes every callback into
     * onReflectionCallback, so the ID arrives asynchronously rather than from this call.
     */
    private void getMSAOAIDByReflection(IGetter getter)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        OaidGuard.ensureAllowed(getter);

        if (!prepareMSASDK()) {
            throw new OaidException("MSA SDK prepare failed");
        }

        if (!checkCertificate()) {
            throw new OaidException("MSA certificate check failed");
        }

        InvocationHandler handler = (proxy, method, args) ->
                onReflectionCallback(getter, proxy, method, args);

        Method InitSdk = midSDKHelper.getDeclaredMethod("InitSdk",
                Context.class, boolean.class, identifyListener);
        OaidGuard.ensureAllowed(getter);
        Object midSDKHelperObject = InitSdk.invoke(null, context,
                true, Proxy.newProxyInstance(context.getClassLoader(),
                        new Class[]{identifyListener}, handler));

        // The two listed codes count as an accepted start, and a null result also returns
        // normally. Any other code throws, which sends reflectionGetStep into the fallback.
        if (midSDKHelperObject != null) {
            int errorCode = (int) midSDKHelperObject;
            if (errorCode == 1008614 || errorCode == 1008612) {
                return;
            }
            throw new OaidException(CodeUtils.concatInt(
                    "MSA InitSdk failed with error code: ", errorCode));
        }
    }

    /**
     * Handles two callback spellings: OnSupport reads the supplier from args[1] only when args[0]
     * is true, and onSupport reads it from args[0]. Any other method name yields null.
     */
    private String extractOAIDFromCallback(Method method, Object[] args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        String methodName = method.getName();
        if ("OnSupport".equals(methodName)) {
            if (args != null && args.length > 0 && (boolean) args[0]) {
                Method getOAID = idSupplier.getDeclaredMethod("getOAID");
                return (String) getOAID.invoke(args[1]);
            }
        } else if ("onSupport".equals(methodName)) {
            if (args != null && args.length > 0) {
                Method getOAID = idSupplier.getDeclaredMethod("getOAID");
                return (String) getOAID.invoke(args[0]);
            }
        }
        return null;
    }

    /**
     * Rejects null, empty and any INVALID_OAID_LIST entry.
     */
    private boolean isValidOAID(String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return false;
        }
        for (String invalid : INVALID_OAID_LIST) {
            if (invalid.equalsIgnoreCase(oaid)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An invalid ID delivers nothing, leaving the request to the fallback or the 9000 ms timeout.
     * Returns null for every proxied method invocation.
     */
    private Object onReflectionCallback(IGetter getter, Object proxy, Method method, Object[] args) {
        try {
            OaidGuard.ensureAllowed(getter);
            String methodName = method.getName();
            String oaid = extractOAIDFromCallback(method, args);

            if (isValidOAID(oaid)) {
                getter.onOAIDGetComplete(oaid);
            } else {
                TextUtils.isEmpty(oaid);
            }
        } catch (Exception e) {
            getter.onOAIDGetError(new OaidException("MSA callback error: " + e.getMessage()));
        }
        return null;
    }

    /**
     * Below Android O a plain startService is used; from O on the start goes through
     * WebViewHelper.startForegroundService. A failure is reported to the getter but does not stop
     * doGetByAIDL from going on to bind.
     */
    private void startMsaKlService(IGetter getter) {
        try {
            OaidGuard.ensureAllowed(getter);
            Intent intent = new Intent("com.bun.msa.action.start.service");
            intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
            intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(intent);
            } else {
                WebViewHelper.startForegroundService(context, intent);
            }
        } catch (Throwable e) {
            getter.onOAIDGetError(new OaidException(e));
        }
    }

    /**
     * Order matters: an already finished request is left alone, revoked consent ends it with an
     * error, and only then does isFinished guard against a second fallback start.
     */
    private void tryStartAidlFallback(OaidRequest request, AtomicBoolean isFinished, IGetter realGetter) {
        if (request.completed.get()) {
            return;
        }
        if (!request.isAllowed()) {
            request.onOAIDGetError(new OaidException("OAID collection was revoked"));
            return;
        }
        if (!isFinished.compareAndSet(false, true)) {
            return;
        }
        try {
            doGetByAIDL(realGetter);
        } catch (Throwable e) {
            realGetter.onOAIDGetError(new OaidException(e));
        }
    }

    private void aidlFallbackStep(OaidRequest request, AtomicBoolean isFinished, IGetter realGetter) {
        if (request.completed.get()) {
            return;
        }
        tryStartAidlFallback(request, isFinished, realGetter);
    }

    /**
     * Fires only for a request that has not completed by the overall deadline.
     */
    private static void timeoutStep(OaidRequest request) {
        if (request.completed.get()) {
            return;
        }
        OaidException error = new OaidException("MSA OAID fetch timeout");
        request.onOAIDGetError(error);
    }

    /**
     * Starts the MSA keep-alive service first, then binds the ID service; OaidConnection drives
     * the rest and reports through the same getter.
     */
    private void doGetByAIDL(IGetter getter) {
        OaidGuard.ensureAllowed(getter);
        startMsaKlService(getter);
        Intent intent = new Intent("com.bun.msa.action.bindto.service");
        intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());

        OaidAdapter adapter = new OaidAdapter(getter);
        OaidConnection.connect(context, intent, getter, adapter);
    }

    /**
     * Wraps the binder in an MsaIdProxy unless it resolves to a local interface, then runs two
     * transactions. Transaction 1 reads an int where non-zero means supported; transaction 3, run
     * after a fresh permission check, reads the OAID string. readException rethrows any remote
     * exception, and the finally blocks recycle both parcels on success or failure.
     */
    private static String fetchOaidFromBinder(IGetter getter, IBinder binder) throws RemoteException {
        OaidGuard.ensureAllowed(getter);
        int version = MsaIdConstants.version;
        MsaIdInterface msaIdInterface;
        if (binder == null) {
            msaIdInterface = null;
        } else {
            IInterface local = binder.queryLocalInterface("com.bun.lib.MsaIdInterface");
            if (local instanceof MsaIdInterface) {
                msaIdInterface = (MsaIdInterface) local;
            } else {
                msaIdInterface = new MsaIdProxy(binder);
            }
        }
        if (msaIdInterface == null) {
            throw new OaidException("MsaIdInterface is null");
        }
        MsaIdProxy msaIdProxy = (MsaIdProxy) msaIdInterface;

        // Transaction 1: isSupported
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean supported;
        try {
            data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
            msaIdProxy.remote.transact(1, data, reply, 0);
            reply.readException();
            supported = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        if (!supported) {
            throw new OaidException("MsaIdInterface#isSupported return false");
        }

        OaidGuard.ensureAllowed(getter);

        // Transaction 3: read the OAID string
        Parcel oaidData = Parcel.obtain();
        Parcel oaidReply = Parcel.obtain();
        try {
            oaidData.writeInterfaceToken("com.bun.lib.MsaIdInterface");
            msaIdProxy.remote.transact(3, oaidData, oaidReply, 0);
            oaidReply.readException();
            return oaidReply.readString();
        } finally {
            oaidReply.recycle();
            oaidData.recycle();
        }
    }

    /**
     * Public entry so code outside this class can run the Binder read.
     */
    public static String readOaid(IGetter getter, IBinder binder) throws RemoteException {
        return fetchOaidFromBinder(getter, binder);
    }

    public static Thread newWatchdogThread(Runnable r) {
        return createWatchdogThread(r);
    }

    public static void runTimeout(OaidRequest request) {
        timeoutStep(request);
    }

    public static Thread newMsaThread(Runnable r) {
        return createMsaThread(r);
    }

    /**
     * Static bridges let task objects created in doGet call the private steps.
     */
    public static void runReflectionGet(MsaImpl self, OaidRequest request, AtomicBoolean isFinished) {
        self.reflectionGetStep(request, isFinished);
    }

    public static void runAidlFallback(MsaImpl self, OaidRequest request, AtomicBoolean isFinished,
                                       OaidCallbackHandler handler) {
        self.aidlFallbackStep(request, isFinished, handler);
    }

    /**
     * Daemon threads at minimum priority, so these executors never keep the process alive.
     */
    private static Thread createMsaThread(Runnable r) {
        Thread t = new Thread(r, "TapAd-MSA");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }

    private static Thread createWatchdogThread(Runnable r) {
        Thread t = new Thread(r, "TapAd-MSA-Watchdog");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }

    @Override
    public String getName() {
        return "MSA";
    }
}
