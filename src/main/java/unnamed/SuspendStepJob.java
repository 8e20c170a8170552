/*
 * Runs one of four short jobs as a coroutine body: evaluate a script in a game activity's web
 * view, copy picked content URIs into private files, accept the first game load result, or verify
 * and unpack a downloaded subpackage. The coroutine runtime calls invoke, which uses create to
 * build a fresh instance bound to the scope. It then runs invokeSuspend on that instance. Each
 * branch finishes without suspending. Outcomes reach callers through callbacks, a returned URI
 * array, or events reported to the subpackage download manager.
 */
package unnamed;

import kotlinx.coroutines.JobKt;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.taptap.game.launcher.engine.instant.subpackage.SubpackageBean;
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo;
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageRespBean;
import com.taptap.h5game.container.H5GameActivity;
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource;
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IH5GameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IInstantGameLoadResult;
import com.taptap.instantgame.capability.dependency.webview.IGameWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlinx.coroutines.CoroutineScopeKt;
import androidx.core.content.FileProvider;
import com.taptap.instantgame.capability.dependency.utils.ZipUtils;

/**
 * One coroutine body shared by four unrelated jobs. stateIndex is fixed by the constructor used
 * and picks the branch in create and invokeSuspend. What receiver and arg1 to arg3 hold depends on
 * that index.
 */
public final class SuspendStepJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The shown constructors set it to 0, 2, 3 or 4.
     */
    public final int stateIndex;
    /**
     * Branches 0 and 2 get the coroutine scope here from create. Branches 3 and 4 use it for their
     * first constructor argument.
     */
    public Object receiver;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each branch copies the arguments into a new instance. For 0 and 2 the new instance
        // stores the scope value; 3 and 4 keep the current receiver and ignore the value.
        switch (this.stateIndex) {
            case 0:
                SuspendStepJob activityJob = new SuspendStepJob((H5GameActivity) this.arg1, (Function1) this.arg3, (String) this.arg2, continuation);
                activityJob.receiver = value;
                return activityJob;
            case 2:
                SuspendStepJob copyJob = new SuspendStepJob((File) this.arg1, (List) this.arg3, (FileChooserHelper) this.arg2, continuation);
                copyJob.receiver = value;
                return copyJob;
            case 3:
                return new SuspendStepJob((IGameLoadResult) this.receiver, (LoadHolder) this.arg1, (LoadedDataSource) this.arg2, (Function1) this.arg3, continuation);
            default:
                return new SuspendStepJob((SubpackageDownloadInfo) this.receiver, (SubpackageRespBean) this.arg1, (String) this.arg2, (String) this.arg3, continuation);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Every branch does the same thing: build a bound copy and run it at once with Unit as the
        // resume value.
        switch (this.stateIndex) {
            case 0:
                return ((SuspendStepJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((SuspendStepJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((SuspendStepJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((SuspendStepJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SuspendStepJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Checked exceptions from the file I/O below are rethrown unchecked.
        try {
            switch (this.stateIndex) {
                // The callback is called exactly once from this branch. It gets "" when the
                // activity is destroyed or has no web view; otherwise it gets the evaluation result.
                case 0: {
                    String script = (String) this.arg2;
                    Unit unit = Unit.INSTANCE;
                    Object callback = this.arg3;
                    // Rethrows when the coroutine was resumed with a failure instead of running
                    // the branch.
                    ResultKt.throwOnFailure(result);
                    H5GameActivity activity = (H5GameActivity) this.arg1;
                    // Checks both the activity's own tracked state and the platform flag, so a
                    // destroyed activity is caught by either.
                    if (activity.getActivityState().get() == GameActivityState.DESTROYED || activity.isDestroyed()) {
                        ((Function1) callback).invoke("");
                        return unit;
                    }
                    IGameWebView webView = activity.getWebView();
                    if (webView != null) {
                        AppLog.logger.d("H5GameActivity", "Native call with JS: " + script);
                        // The callback goes straight to the web view, so it receives the script's
                        // result string.
                        webView.evaluateJavascript(script, (Function1) callback);
                    } else {
                        ((Function1) callback).invoke("");
                    }
                    return unit;
                }
                // Copies each picked URI into a new file under dir and returns FileProvider URIs
                // for the copies, in input order. Any failure, including cancellation, deletes all
                // of dir and rethrows, so partial copies are not left behind.
                case 2: {
                    File dir = (File) this.arg1;
                    ResultKt.throwOnFailure(result);
                    CoroutineScope scope = (CoroutineScope) this.receiver;
                    FileChooserHelper helper;
                    Context context;
                    ArrayList list;
                    Iterator iterator;
                    long totalBytes;
                    try {
                        // mkdirs returns false for a folder that already exists, so dir must be
                        // new. An existing dir fails here and the catch below deletes it.
                        if (!dir.mkdirs()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        Iterable uris = (List) this.arg3;
                        helper = (FileChooserHelper) this.arg2;
                        context = helper.activity;
                        // Sizes the list from the input's size, or 10 when the input is not a
                        // Collection.
                        list = new ArrayList(CollectionsKt.collectionSizeOrDefault(uris, 10));
                        iterator = uris.iterator();
                        totalBytes = 0L;
                    } catch (Throwable th) {
                        FilesKt.deleteRecursively(dir);
                        throw th;
                    }
                    Uri[] uriArray;
                    try {
                        while (iterator.hasNext()) {
                            Uri uri = (Uri) iterator.next();
                            // Cancellation is checked before each URI and before each buffer read.
                            // The resulting CancellationException goes through the same catch that
                            // deletes dir.
                            JobKt.ensureActive(scope.getCoroutineContext());
                            String authority = uri.getAuthority();
                            // The provider lookup gives the owning app's uid, which the check
                            // below compares with this app's uid.
                            ProviderInfo providerInfo = authority != null ? context.getPackageManager().resolveContentProvider(authority, 0) : null;
                            String type = context.getContentResolver().getType(uri);
                            // Only content served by another app's provider with an accepted MIME type is copied.
                            if (!Intrinsics.areEqual(uri.getScheme(), "content") || providerInfo == null || providerInfo.applicationInfo.uid == context.getApplicationInfo().uid || type == null || !(helper.acceptedMimeTypes.contains(type) || (helper.acceptedMimeTypes.contains("image/*") && StringUtils.startsWith(type, "image/", false)))) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // For example "image/png" gives "png". A type the map does not know
                            // falls back to "img".
                            String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                            if (extensionFromMimeType == null) {
                                extensionFromMimeType = "img";
                            }
                            // createTempFile picks a unique name inside dir, so duplicate input
                            // URIs still get separate files.
                            File file = File.createTempFile("image-", "." + extensionFromMimeType, dir);
                            InputStream inputStream = context.getContentResolver().openInputStream(uri);
                            if (inputStream == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            long copiedBytes;
                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                try {
                                    // Copies in 8 KiB chunks, counting bytes for this file and for
                                    // the whole batch.
                                    byte[] buffer = new byte[8192];
                                    copiedBytes = 0L;
                                    while (true) {
                                        JobKt.ensureActive(scope.getCoroutineContext());
                                        int read = inputStream.read(buffer);
                                        if (read < 0) {
                                            break;
                                        }
                                        long count = read;
                                        copiedBytes += count;
                                        // With three 50 MiB files, each passes the per-file limit.
                                        // The third stops once the running total passes 128 MiB,
                                        // and the whole batch fails.
                                        totalBytes += count;
                                        // At most 64 MiB per file and 128 MiB in total.
                                        if (copiedBytes > 67108864L || totalBytes > 134217728L) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        // The limit is checked before writing, so the chunk that
                                        // crosses it is never written.
                                        fileOutputStream.write(buffer, 0, read);
                                    }
                                } catch (Throwable th) {
                                    // closeFinally closes the stream while keeping the first
                                    // exception as the one thrown.
                                    CloseableKt.closeFinally(fileOutputStream, th);
                                    throw th;
                                }
                                fileOutputStream.close();
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(inputStream, th);
                                throw th;
                            }
                            inputStream.close();
                            // An empty source fails the batch even when its type was accepted.
                            if (copiedBytes <= 0L) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // Uses the same ".h5.photos" authority as camera captures in
                            // FileChooserHelper.
                            list.add(FileProvider.getUriForFile(context, context.getPackageName() + ".h5.photos", file));
                        }
                        uriArray = (Uri[]) list.toArray(new Uri[0]);
                        // A last cancellation check, so a job cancelled after the final copy still
                        // deletes dir instead of returning.
                        JobKt.ensureActive(scope.getCoroutineContext());
                    } catch (Throwable th) {
                        FilesKt.deleteRecursively(dir);
                        throw th;
                    }
                    if (!CoroutineScopeKt.isActive(scope)) {
                        FilesKt.deleteRecursively(dir);
                    }
                    return uriArray;
                }
                // Only the first load result reaches the callback. A later result is logged and,
                // when it came from the network, passed to the stored first result through
                // updateResult.
                case 3: {
                    Unit unit = Unit.INSTANCE;
                    LogChannel logger = AppLog.logger;
                    ResultKt.throwOnFailure(result);
                    IInstantGameLoadResult loadResult = (IInstantGameLoadResult) this.receiver;
                    LoadHolder loadHolder = (LoadHolder) this.arg1;
                    // The shared LoadHolder's loaded flag is what stops a second result from
                    // reaching the callback.
                    if (loadHolder.loaded) {
                        logger.w("InstantGameActivity", "load is end");
                        // For example, a result from another source arrives first and a network
                        // result later: the later one updates the stored result instead of calling
                        // the callback again.
                        if (((LoadedDataSource) this.arg2) == LoadedDataSource.NETWORK) {
                            IInstantGameLoadResult previous = loadHolder.result;
                            if (previous != null) {
                                previous.updateResult(loadResult);
                            }
                        }
                        return unit;
                    }
                    // The flag and stored result are set before the callback runs, so a result
                    // arriving during the callback goes down the already-loaded path.
                    loadHolder.loaded = true;
                    logger.i("InstantGameLoadManager", "onLoadResultReturn, " + loadResult);
                    loadHolder.result = loadResult;
                    ((Function1) this.arg3).invoke(loadResult);
                    return unit;
                }
                // Checks the downloaded file's size, then its MD5, then unzips it under the
                // package URL's path. A failed step reports a download request event (10001 for
                // size, 10002 for MD5, 10003 for root or unzip) and stops; success reports a
                // download task event.
                default: {
                    Unit unit = Unit.INSTANCE;
                    ResultKt.throwOnFailure(result);
                    SubpackageDownloadInfo subpackageDownloadInfo = (SubpackageDownloadInfo) this.receiver;
                    SubpackageRespBean subpackageRespBean = (SubpackageRespBean) this.arg1;
                    String savePath = (String) this.arg2;
                    LogChannel logger = AppLog.logger;
                    Throwable sizeError;
                    // The labeled blocks act as error exits: break checkSize and break checkMd5
                    // jump to the generic error report that follows each block, carrying the
                    // caught Throwable.
                    checkSize:
                    {
                        Long sizeBytes;
                        // A null response bean or subpackage leaves sizeBytes null, which leads to
                        // the "size is null" report further down.
                        if (subpackageRespBean != null) {
                            try {
                                SubpackageBean subpackageBean = subpackageRespBean.getSubpackage();
                                sizeBytes = subpackageBean != null ? subpackageBean.getSizeBytes() : null;
                            } catch (Throwable th) {
                                sizeError = th;
                                break checkSize;
                            }
                        } else {
                            sizeBytes = null;
                        }
                        if (sizeBytes != null) {
                            try {
                                if (savePath.length() == 0) {
                                    logger.e("SubpackageDownloadManager", "check size error filePath is null");
                                    SubpackageDownloadManager.reportEvent(new SubpackageDownloadRequest(subpackageDownloadInfo, 10001, "filePath is null", true));
                                    return unit;
                                }
                                // File.length gives 0 for a missing file, so a missing download
                                // fails this comparison unless the expected size is 0.
                                long length = new File(savePath).length();
                                if (sizeBytes.longValue() != length) {
                                    logger.e("SubpackageDownloadManager", "check size error size " + sizeBytes + " fileSize " + length);
                                    SubpackageDownloadManager.reportEvent(new SubpackageDownloadRequest(subpackageDownloadInfo, 10001, "size not equal", true));
                                    return unit;
                                }
                                logger.i("SubpackageDownloadManager", "check size success");
                            } catch (Throwable th) {
                                sizeError = th;
                                break checkSize;
                            }
                            Throwable md5Error;
                            checkMd5:
                            {
                                String md5;
                                if (subpackageRespBean != null) {
                                    try {
                                        SubpackageBean subpackageBean = subpackageRespBean.getSubpackage();
                                        md5 = subpackageBean != null ? subpackageBean.getMd5() : null;
                                    } catch (Throwable th) {
                                        md5Error = th;
                                        break checkMd5;
                                    }
                                } else {
                                    md5 = null;
                                }
                                // A null or empty MD5 skips this block and falls through to the
                                // "md5 is null" report below.
                                if (md5 != null && md5.length() != 0) {
                                    try {
                                        String fileMd5 = com.taptap.instantgame.capability.dependency.utils.FileUtils.getFileMD5(savePath);
                                        // Both sides are lowercased with Locale.ROOT, so "AB12"
                                        // and "ab12" match whatever the device locale.
                                        Locale locale = Locale.ROOT;
                                        String expectedMd5 = md5.toLowerCase(locale);
                                        String actualMd5 = fileMd5.toLowerCase(locale);
                                        if (!expectedMd5.equals(actualMd5)) {
                                            logger.e("SubpackageDownloadManager", "check md5 error md5 " + md5 + " fileMd5 " + fileMd5);
                                            SubpackageDownloadManager.reportEvent(new SubpackageDownloadRequest(subpackageDownloadInfo, 10002, "md5 not equal", true));
                                            return unit;
                                        }
                                        logger.i("SubpackageDownloadManager", "check md5 success");
                                    } catch (Throwable th) {
                                        md5Error = th;
                                        break checkMd5;
                                    }
                                    String packageUrl = (String) this.arg3;
                                    String root;
                                    // A missing root becomes "", so the files are unpacked
                                    // straight into the URL's path.
                                    if (subpackageRespBean == null || (root = subpackageRespBean.getRoot()) == null) {
                                        root = "";
                                    }
                                    // For example, a URL whose path is "/games/main" with root
                                    // "sub1" unpacks into "/games/main/sub1".
                                    String path = Uri.parse(packageUrl).getPath();
                                    String parentPath = path == null ? "" : path;
                                    String absolutePath = new File(parentPath, root).getAbsolutePath();
                                    SubpackageDownloadManager.reportLog(packageUrl);
                                    // Rejects roots such as "../other" whose canonical target
                                    // leaves parentPath. This failure is reported with false as
                                    // the last argument, unlike the size and MD5 failures.
                                    if (!isInside(new File(parentPath, ""), new File(absolutePath))) {
                                        logger.e("SubpackageDownloadManager", "unzip subpackage error root " + root + " is outside " + parentPath);
                                        SubpackageDownloadManager.reportLog(packageUrl);
                                        SubpackageDownloadManager.reportEvent(new SubpackageDownloadRequest(subpackageDownloadInfo, 10003, "invalid root", false));
                                        return unit;
                                    }
                                    try {
                                        logger.i("SubpackageDownloadManager", "unzip subpackage savePath " + savePath + " destFilePath " + absolutePath);
                                        // The archive is deleted only after unzipFile returns
                                        // without throwing.
                                        ZipUtils.INSTANCE.unzipFile(new File(savePath), new File(absolutePath));
                                        new File(savePath).delete();
                                        logger.i("SubpackageDownloadManager", "unzip subpackage success");
                                        SubpackageDownloadManager.reportLog(packageUrl);
                                        SubpackageDownloadManager.reportEvent(new SubpackageDownloadTask(subpackageDownloadInfo));
                                        return unit;
                                    } catch (Throwable th) {
                                        logger.e("SubpackageDownloadManager", "unzip subpackage error", th);
                                        // Removes whatever the failed unzip wrote, so a failed
                                        // unpack leaves no partial subpackage behind.
                                        FilesKt.deleteRecursively(new File(absolutePath));
                                        SubpackageDownloadManager.reportLog(packageUrl);
                                        String message = th.getMessage();
                                        if (message == null) {
                                            message = "";
                                        }
                                        SubpackageDownloadManager.reportEvent(new SubpackageDownloadRequest(subpackageDownloadInfo, 10003, message, false));
                                        return unit;
                                    }
                                }
                                // Reached only when the MD5 is null or empty. A throw while
                                // logging or reporting falls to the generic MD5 error below.
                                try {
                                    logger.e("SubpackageDownloadManager", "check md5 error md5 is null");
                                    SubpackageDownloadManager.reportEvent(new SubpackageDownloadRequest(subpackageDownloadInfo, 10002, "md5 is null", true));
                                    return unit;
                                } catch (Throwable th) {
                                    md5Error = th;
                                }
                            }
                            // The generic MD5 failure: the exception's message, or "" when it has
                            // none, goes into a 10002 event.
                            logger.e("SubpackageDownloadManager", "check md5 error", md5Error);
                            String message = md5Error.getMessage();
                            if (message == null) {
                                message = "";
                            }
                            SubpackageDownloadManager.reportEvent(new SubpackageDownloadRequest(subpackageDownloadInfo, 10002, message, true));
                            return unit;
                        }
                        // Reached only when the expected size is null.
                        try {
                            logger.e("SubpackageDownloadManager", "check size error size is null");
                            SubpackageDownloadManager.reportEvent(new SubpackageDownloadRequest(subpackageDownloadInfo, 10001, "size is null", true));
                            return unit;
                        } catch (Throwable th) {
                            sizeError = th;
                        }
                    }
                    logger.e("SubpackageDownloadManager", "check size error", sizeError);
                    String message = sizeError.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    SubpackageDownloadManager.reportEvent(new SubpackageDownloadRequest(subpackageDownloadInfo, 10001, message, true));
                    return unit;
                }
            }
        } catch (Throwable th) {
            // Rethrows any Throwable unchanged, checked or not, without wrapping it.
            throw sneakyThrow(th);
        }
    }

    /**
     * Branch 0. The arity of 2 given to SuspendLambda matches the two arguments that invoke takes.
     */
    public SuspendStepJob(H5GameActivity activity, Function1 callback, String script, Continuation continuation) {
        super(2, continuation);
        this.stateIndex = 0;
        this.arg1 = activity;
        this.arg3 = callback;
        this.arg2 = script;
    }

    /**
     * Branch 2. dir should not exist yet, because invokeSuspend requires mkdirs to create it.
     */
    public SuspendStepJob(File dir, List uris, FileChooserHelper fileChooserHelper, Continuation continuation) {
        super(2, continuation);
        this.stateIndex = 2;
        this.arg1 = dir;
        this.arg3 = uris;
        this.arg2 = fileChooserHelper;
    }

    /**
     * Branch 3. The load result is kept in receiver, which create carries over to the new
     * instance.
     */
    public SuspendStepJob(IGameLoadResult loadResult, LoadHolder loadHolder, LoadedDataSource loadedDataSource, Function1 callback, Continuation continuation) {
        super(2, continuation);
        this.stateIndex = 3;
        this.receiver = loadResult;
        this.arg1 = loadHolder;
        this.arg2 = loadedDataSource;
        this.arg3 = callback;
    }

    /**
     * Branch 4. The package URL in arg3 is used only after both checks pass.
     */
    public SuspendStepJob(SubpackageDownloadInfo subpackageDownloadInfo, SubpackageRespBean subpackageRespBean, String savePath, String packageUrl, Continuation continuation) {
        super(2, continuation);
        this.stateIndex = 4;
        this.receiver = subpackageDownloadInfo;
        this.arg1 = subpackageRespBean;
        this.arg2 = savePath;
        this.arg3 = packageUrl;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Adding the separator
     * stops "/a/bc" from counting as inside "/a/b". Any IOException returns false, so a path that
     * cannot be resolved counts as outside.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The unchecked cast to a type parameter lets a checked exception escape without being
     * declared. The method never returns; its return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
