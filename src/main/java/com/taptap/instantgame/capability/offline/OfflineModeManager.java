/*
 * Serves three page bridge calls. "enableOffline" returns the app's offline-support flag.
 * "isOfflineRequest" reports whether a URL has a local resource. "resolveOfflinePath" copies that
 * resource into the page's temp folder and returns the copy's path. Both URL calls read "url" from
 * the parameter object and look it up through LauncherBridgeProxy under the page's app id. If the
 * raw URL finds nothing, they retry once with its URI-decoded form. Any other method name returns
 * CrossResultDefaults.UNHANDLED.
 */
package com.taptap.instantgame.capability.offline;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taptap.instantgame.capability.launcher.LauncherBridgeProxy;

import java.io.File;
import java.security.SecureRandom;

import unnamed.CallbackDispatcher2;
import kotlin.jvm.internal.Intrinsics;
import unnamed.CrossResult;
import unnamed.CrossResultDefaults;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Result.Failure;
import unnamed.JsBoundObject;
import unnamed.JsonConverter;
import unnamed.JsonValue;
import unnamed.ContainerLog;
import unnamed.MiscUtils;
import unnamed.RequestPayload;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class OfflineModeManager extends JsBoundObject {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "OfflineModeManager";

    @Override
    public CrossResult onCrossMethod(RequestPayload param) {
        Intrinsics.checkNotNullParameter(param, "param");
        CallbackDispatcher2 callbackCall = param.parsedResult;
        String method = param.method;
        // The hash code picks a case, and equals then confirms the exact method name.
        switch (method.hashCode()) {
            case -1952237796:
                if (method.equals("resolveOfflinePath")) {
                    return doResolveOfflinePath(param.getElement(), callbackCall);
                }
                break;
            case -429140256:
                if (method.equals("enableOffline")) {
                    return doEnableOffline();
                }
                break;
            case 120794870:
                if (method.equals("isOfflineRequest")) {
                    return doIsOfflineRequest(param.getElement(), callbackCall);
                }
                break;
        }
        return CrossResultDefaults.UNHANDLED;
    }

    private final CrossResult doResolveOfflinePath(JsonElement parameterObj, CallbackDispatcher2 callbackCall) {
        Object parsedUrl = null;
        // A non-object parameter, or a missing or unparsable "url", leaves parsedUrl null.
        if (parameterObj instanceof JsonObject) {
            Object result;
            try {
                JsonElement urlElement = ((JsonObject) parameterObj).get("url");
                result = JsonConverter.INSTANCE.fromJson(urlElement, String.class);
            } catch (Throwable it) {
                // The throwable is wrapped as a Failure, and the check below then discards it.
                result = ResultKt.createFailure(it);
            }
            if (!(result instanceof Failure)) {
                parsedUrl = result;
            }
        }
        String url = (String) parsedUrl;
        // A missing URL becomes "" and is still looked up.
        if (url == null) {
            url = "";
        }
        File localFileWithDecode = getLocalFileWithDecode(url);
        // With no local file, the game gets an empty string rather than null.
        if (localFileWithDecode == null || !localFileWithDecode.exists()) {
            ContainerLog.DEFAULT.i(TAG, "doResolveOfflinePath url: " + url + ", result: null");
            return new JsonValue("");
        }
        String extension = kotlin.io.FilesKt.getExtension(localFileWithDecode);
        // 44 random bytes become 88 hex characters, followed by the source's extension, such as
        // ".png".
        String fileName = MiscUtils.concatTriple(generateRandomHexString(44), ".", extension);
        String cacheFilePath = MiscUtils.concatTriple(getPage().getToolbar().getTempDir(), "/", fileName);
        // The page's file helper works on real paths under its temp folder, so the game receives
        // the copy's real path.
        String virtualPath = MiscUtils.concatTriple(getPage().getToolbar().getTempDir(), "/", fileName);
        File targetFile = new File(cacheFilePath);
        // Creates the temp folder if needed, so the copy below has a parent directory.
        targetFile.getParentFile().mkdirs();
        // With overwrite false, copyTo throws if the target already exists, and the random name
        // makes that unlikely.
        kotlin.io.FilesKt.copyTo(localFileWithDecode, targetFile, false, 8192);
        ContainerLog.DEFAULT.i(TAG, "doResolveOfflinePath url: " + url + ", result: " + virtualPath);
        return new JsonValue(virtualPath);
    }

    private final CrossResult doIsOfflineRequest(JsonElement parameterObj, CallbackDispatcher2 callbackCall) {
        Object parsedUrl = null;
        if (parameterObj instanceof JsonObject) {
            Object result;
            try {
                JsonElement urlElement = ((JsonObject) parameterObj).get("url");
                result = JsonConverter.INSTANCE.fromJson(urlElement, String.class);
            } catch (Throwable it) {
                result = ResultKt.createFailure(it);
            }
            if (!(result instanceof Failure)) {
                parsedUrl = result;
            }
        }
        String url = (String) parsedUrl;
        if (url == null) {
            url = "";
        }
        File localFileWithDecode = getLocalFileWithDecode(url);
        boolean needOffline = false;
        // A file that was found is checked for existence again before it is reported as offline.
        if (localFileWithDecode != null && localFileWithDecode.exists()) {
            needOffline = true;
        }
        ContainerLog.DEFAULT.i(TAG, "doIsOfflineRequest url: " + url + ", result: " + needOffline);
        return new JsonValue(needOffline);
    }

    private final CrossResult doEnableOffline() {
        // The value comes straight from the page's app info on each call.
        boolean enableOffline = getPage().getAppInfo().getSupportOfflineMode();
        return new JsonValue(enableOffline);
    }

    private final String generateRandomHexString(int length) {
        // A new SecureRandom is created on every call.
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        // The empty separator, prefix and postfix join the bytes into one continuous string, and a
        // limit of -1 means no truncation.
        return kotlin.collections.ArraysKt.joinToString(bytes, "", "", "", -1, "...", HexByteFormatter.INSTANCE);
    }

    private final File getLocalFileIfExist(String url) {
        try {
            String appId = getPage().getAppInfo().getAppId();
            // A null app id is passed to the lookup as "".
            if (appId == null) {
                appId = "";
            }
            String localPath = LauncherBridgeProxy.INSTANCE.getResourceLocalPathByUrl(appId, url);
            // A path is returned only if a file exists there.
            if (localPath != null && new File(localPath).exists()) {
                return new File(localPath);
            }
        } catch (Throwable it) {
            // Any error during the lookup is swallowed, and the method returns null.
            ResultKt.createFailure(it);
        }
        return null;
    }

    private final File getLocalFileWithDecode(String url) {
        File localFile = getLocalFileIfExist(url);
        if (localFile == null) {
            try {
                String decode = Uri.decode(url);
                // The second lookup runs only when decoding changes the URL, for example when
                // "a%20b.png" becomes "a b.png".
                if (!Intrinsics.areEqual(decode, url)) {
                    return getLocalFileIfExist(decode);
                }
                return localFile;
            } catch (Throwable it) {
                // If decoding throws, the result is the null from the first lookup.
                ResultKt.createFailure(it);
                return localFile;
            }
        }
        return localFile;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
