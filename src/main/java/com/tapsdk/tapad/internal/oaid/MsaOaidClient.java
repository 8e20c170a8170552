/*
 * Loads the MSA OAID SDK through reflection, checks the app's certificate against it and then asks
 * it for the OAID through a dynamic proxy listener. loadMsaSdk probes for the helper, listener and
 * supplier classes and keeps the outcome in the static sdkProbed. It then passes control to
 * loadMsaSdk2, which reads the PEM from assets, calls InitCert and sets initSucceeded and
 * initFinished. fetchOaid uses the class fields that the probe filled in: it calls InitSdk with a
 * proxy whose handler writes the OAID into a shared StringBuilder and releases a latch, then waits
 * up to the given timeout. Results carry numeric codes: 0 for success, 1001 and 1002 for load
 * failures, 2001 to 2005 for fetch failures.
 */
package com.tapsdk.tapad.internal.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.util.OaidPair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.NamedThreadFactory;
import unnamed.OaidCallable;

/**
 * MSA OAID 客户端
 * 通过反射加载 MSA OAID SDK、校验证书并获取 OAID
 */
public final class MsaOaidClient {

    /**
     * Reflected MSA types, filled in by loadMsaSdk and read by fetchOaid and extractOaid, so a
     * fetch depends on a probe having set them on this same instance.
     */
    public Class mdidHelperClass;
    public Class listenerClass;
    public Class supplierClass;
    public Class libraryClass;

    /**
     * Stays null when the helper has no InitCert(Context, String); loadMsaSdk2 then treats the
     * certificate as valid.
     */
    public Method initCertMethod = null;
    /**
     * Success result with code 0; every successful loadMsaSdk2 returns this same instance.
     */
    public final OaidInfo successResult;
    /**
     * initFinished is set on every return of loadMsaSdk2, while initSucceeded is set only when the
     * SDK is present and the certificate check passes.
     */
    public boolean initSucceeded = false;
    public boolean initFinished = false;

    // SDK 探测结果在进程内共享
    public static volatile Boolean sdkProbed = null;
    /**
     * Set to true on the paths where a probe finds the SDK missing; like sdkProbed it is static,
     * so all instances share it.
     */
    public static volatile boolean certChecked = false;

    public static final ExecutorService executor =
            Executors.newFixedThreadPool(2, new NamedThreadFactory(12));

    public MsaOaidClient() {
        OaidInfoBuilder builder = new OaidInfoBuilder();
        builder.code = 0;
        this.successResult = new OaidInfo(builder);
    }

    /** 创建命名守护线程 */
    public static Thread newDaemonThread(Runnable r) {
        // Fixed thread name, marked daemon so the thread does not keep the process alive, and
        // priority 1, which is Thread.MIN_PRIORITY.
        Thread t = new Thread(r, "TapAd-OAID");
        t.setDaemon(true);
        t.setPriority(1);
        return t;
    }

    /** 从 assets 读取证书 PEM 文本 */
    public static String readCertPem(Context context) {
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            // The asset name is the package name plus .cert.pem, e.g. com.example.app.cert.pem,
            // which matches the rule quoted in the 1002 error message.
            String certFileName = context.getPackageName() + ".cert.pem";
            inputStream = context.getAssets().open(certFileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) break;
                // readLine strips line endings, so a newline is appended to each line to keep the
                // PEM's line structure.
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (Exception e) {
            e.getMessage();
            // Any failure, including a missing asset, yields an empty string, and loadMsaSdk2
            // treats that as an invalid certificate.
            return "";
        } finally {
            // The reader is closed before the stream, and close errors are swallowed so they
            // cannot replace the value already returned.
            try {
                if (reader != null) reader.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception e1) {
                e1.getMessage();
            }
        }
    }

    public final Callable createInitTask(Context context) {
        return new OaidCallable(this, context, 0);
    }

    public final OaidInfo loadMsaSdk(Context context) {
        boolean sdkAvailable;
        // The probe runs only while sdkProbed is null; once it is set, later calls on any instance
        // take the else branch and reuse it.
        if (sdkProbed == null) {
            try {
                mdidHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            } catch (Throwable th) {
                // MdidSdkHelper is not on the classpath, so the SDK is recorded as absent for the
                // whole process and the call ends with a 1001 result.
                sdkProbed = false;
                if (!certChecked) {
                    certChecked = true;
                }
                sdkAvailable = false;
                return loadMsaSdk2(context, sdkAvailable);
            }

            try {
                initCertMethod = mdidHelperClass.getMethod("InitCert", Context.class, String.class);
            } catch (NoSuchMethodException e) {
                // MSA SDK 版本不同，InitCert 方法可能不存在，此时跳过证书初始化
            }

            // The listener and supplier interfaces are looked up in three package layouts in turn
            // and the first layout that resolves is used; the two later layouts also require
            // JLibrary.
            try {
                listenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
                supplierClass = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
            } catch (Exception e1) {
                // MSA SDK 版本不同，部分反射类可能不存在，逐级降级尝试
                try {
                    listenerClass = Class.forName("com.bun.supplier.IIdentifierListener");
                    supplierClass = Class.forName("com.bun.supplier.IdSupplier");
                    libraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
                } catch (Exception e2) {
                    try {
                        listenerClass = Class.forName("com.bun.miitmdid.core.IIdentifierListener");
                        supplierClass = Class.forName("com.bun.miitmdid.supplier.IdSupplier");
                        libraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
                    } catch (Exception e3) {
                        // Reached only when all three layouts fail; libraryClass is non-null here
                        // only if JLibrary resolved in an earlier attempt, and then its InitEntry
                        // runs before the completeness check.
                        if (libraryClass != null) {
                            try {
                                Method initEntry = libraryClass.getDeclaredMethod("InitEntry", Context.class);
                                initEntry.invoke(null, context);
                            } catch (Throwable th) {
                                sdkProbed = false;
                                sdkAvailable = false;
                                return loadMsaSdk2(context, sdkAvailable);
                            }
                        }
                        // If any of the three core classes is missing, the SDK is marked absent
                        // for the process; otherwise it is marked present.
                        boolean allFound = mdidHelperClass != null && listenerClass != null && supplierClass != null;
                        if (!allFound) {
                            if (!certChecked) {
                                certChecked = true;
                            }
                            sdkProbed = false;
                            sdkAvailable = false;
                            return loadMsaSdk2(context, sdkAvailable);
                        }
                        sdkProbed = true;
                    }
                }
            }
            // Leaving the probe without an early return means the SDK counts as available for this
            // call.
            sdkAvailable = true;
        } else {
            // 已探测过：直接复用结果
            if (!sdkProbed && !certChecked) {
                certChecked = true;
            }
            // A reused true goes on to the certificate check, and a reused false returns 1001.
            sdkAvailable = sdkProbed;
        }
        return loadMsaSdk2(context, sdkAvailable);
    }

    /** MSA SDK 加载后续流程：校验证书并给出结果 */
    private OaidInfo loadMsaSdk2(Context context, boolean sdkAvailable) {
        // Code 1001 when the SDK is absent; the message string is dropped by buildErrorResult.
        if (!sdkAvailable) {
            initFinished = true;
            return buildErrorResult(
                    1001, "The MSA OAID SDK is Not imported into the project / UnSupported MSA OAID SDK version");
        }

        boolean certValid;
        // The certificate check gives false for an empty PEM or an InitCert exception, true when
        // InitCert returns null, and otherwise the Boolean that InitCert returns; with no InitCert
        // method at all the certificate counts as valid.
        if (initCertMethod != null) {
            try {
                String pem = readCertPem(context);
                certValid = false;
                if (!TextUtils.isEmpty(pem)) {
                    Object result = initCertMethod.invoke(null, context, pem);
                    if (result != null) {
                        certValid = ((Boolean) result).booleanValue();
                    } else {
                        certValid = true;
                    }
                }
            } catch (Throwable th) {
                certValid = false;
            }
        } else {
            certValid = true;
        }

        // An invalid certificate gives code 1002 and leaves initSucceeded false.
        if (!certValid) {
            initFinished = true;
            return buildErrorResult(
                    1002,
                    "The certificate configuration is abnormal; Pls check certificate file name is ${packageName}.cert.pem and file is placed in the src/main/assets");
        }

        initSucceeded = true;
        initFinished = true;
        return this.successResult;
    }

    /** 构建错误 OaidInfo（错误信息参数未使用） */
    public static OaidInfo buildErrorResult(int errorCode, String errorMsg) {
        // Only the code is stored, so errorMsg never reaches the OaidInfo.
        OaidInfoBuilder builder = new OaidInfoBuilder();
        builder.code = errorCode;
        return new OaidInfo(builder);
    }

    public final Callable createFetchTask(Context context) {
        return new OaidCallable(this, context, 1);
    }

    public final OaidPair fetchOaid(Context context, long timeoutMs) throws InterruptedException {
        // The latch is released either by the listener callback or by the early-failure paths
        // below; result and fetchResult are shared with the handler and guarded by result's
        // monitor.
        CountDownLatch latch = new CountDownLatch(1);
        StringBuilder result = new StringBuilder();
        OaidInfoBuilder fetchResult = new OaidInfoBuilder();
        InvocationHandler invocationHandler = createInvocationHandler(latch, result, fetchResult);

        try {
            Class mdidHelperClass = this.mdidHelperClass;
            Class[] initSdkParamTypes = new Class[3];
            initSdkParamTypes[0] = Context.class;
            initSdkParamTypes[1] = boolean.class;
            initSdkParamTypes[2] = listenerClass;
            // InitSdk(Context, boolean, listener) is resolved with the listener interface chosen
            // during probing as its third parameter type.
            Method initSdkMethod = mdidHelperClass.getDeclaredMethod("InitSdk", initSdkParamTypes);

            // The proxy implements the MSA listener interface and sends every call to onInvoke.
            Object proxyInstance = Proxy.newProxyInstance(
                    context.getClassLoader(), new Class[] {this.listenerClass}, invocationHandler);

            Object initResult = initSdkMethod.invoke(null, context, true, proxyInstance);
            // A null return from InitSdk gives 2002, the same code as any reflection failure in
            // this block.
            if (initResult == null) {
                fetchResult.code = 2002;
                OaidInfo errorInfo = new OaidInfo(fetchResult);
                return new OaidPair(errorInfo, "");
            }

            int code = ((Integer) initResult).intValue();
            // Only these two return codes lead to waiting for the callback; any other code gives
            // 2001 without waiting.
            if (1008614 == code || 1008610 == code) {
                // 初始化成功，等待 SDK 回调
            } else {
                latch.countDown();
                fetchResult.code = 2001;
                OaidInfo errorInfo = new OaidInfo(fetchResult);
                return new OaidPair(errorInfo, "");
            }
        } catch (Throwable th) {
            th.toString();
            latch.countDown();
            fetchResult.code = 2002;
            OaidInfo errorInfo = new OaidInfo(fetchResult);
            return new OaidPair(errorInfo, "");
        }

        // 等待 OAID 返回
        boolean success = latch.await(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS);

        // A timeout forces 2003 over whatever the handler set; otherwise the handler's code stands
        // (0 for a valid OAID, 2005 for an invalid one). The OAID string is empty when nothing
        // valid was appended.
        synchronized (result) {
            // 构建最终结果
            if (!success || result.length() <= 0) {
                if (!success) {
                    fetchResult.code = 2003;
                }
            } else if (fetchResult.code == 0) {
                fetchResult.code = 0;
            }

            OaidInfo fetchInfo = new OaidInfo(fetchResult);
            String oaid = result.toString();
            return new OaidPair(fetchInfo, oaid);
        }
    }

    /** 创建 MSA 回调接口的 InvocationHandler */
    public final InvocationHandler createInvocationHandler(
            CountDownLatch latch, StringBuilder result, OaidInfoBuilder fetchResult) {
        // Every call on the proxy, whatever its method, goes to onInvoke with the shared latch and
        // buffers.
        return (proxy, method, args) -> onInvoke(result, fetchResult, latch, proxy, method, args);
    }

    /** InvocationHandler.invoke 回调处理 */
    public final Object onInvoke(
            StringBuilder result,
            OaidInfoBuilder fetchResult,
            CountDownLatch latch,
            Object proxy,
            Method method,
            Object[] args) {
        method.getName();
        try {
            // extractOaid returns an empty string for methods other than the two support
            // callbacks, so such calls change neither the code nor the latch.
            String oaid = extractOaid(method, args);
            String trimmed = oaid == null ? "" : oaid.trim();

            synchronized (result) {
                // A valid trimmed OAID is normalized and appended and sets code 0, while a
                // non-empty invalid one sets 2005.
                if (OaidUtils.isValid(trimmed)) {
                    result.append(OaidUtils.normalize(oaid));
                    fetchResult.code = 0;
                } else if (!TextUtils.isEmpty(oaid)) {
                    // 返回了非法 OAID
                    fetchResult.code = 2005;
                }
            }

            // 拿到回调结果后结束等待
            if (oaid != null && oaid.length() > 0) {
                // Any non-empty OAID, valid or not, releases the waiting fetchOaid.
                latch.countDown();
            }
        } catch (Throwable th) {
            th.getMessage();
            synchronized (result) {
                // A failure inside the callback sets code 2003 and releases the waiter so it does
                // not sit out the full timeout.
                fetchResult.code = 2003;
            }
            latch.countDown();
        }
        // The listener methods are treated as void, so every call returns null.
        return null;
    }

    /** 从反射 MSA API 回调中提取 OAID */
    public final String extractOaid(Method method, Object[] args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        String methodName = method.getName();
        // For OnSupport(boolean, supplier), the OAID is read only when the first argument is true,
        // from the supplier in args[1].
        if ("OnSupport".equals(methodName)) {
            if (args != null && args.length > 0) {
                if (((Boolean) args[0]).booleanValue()) {
                    Method getOAID = supplierClass.getDeclaredMethod("getOAID", new Class[0]);
                    return (String) getOAID.invoke(args[1], new Object[0]);
                }
            }
        } else if ("onSupport".equals(methodName)) {
            // For onSupport(supplier), the supplier is args[0] and is always queried.
            if (args != null && args.length > 0) {
                Method getOAID2 = supplierClass.getDeclaredMethod("getOAID", new Class[0]);
                return (String) getOAID2.invoke(args[0], new Object[0]);
            }
        }
        // An unknown method, missing arguments or a false support flag gives an empty string.
        return "";
    }
}
