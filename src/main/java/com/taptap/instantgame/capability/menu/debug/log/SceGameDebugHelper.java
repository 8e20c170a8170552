/*
 * Reads fps and memory from a runtime getter that must be installed through
 * initSceRuntimeDebugInfoGetter. Until it is installed, both return null. Every query calls the
 * getter again and parses its JSON, with nothing cached. prepareUploadLogFiles gathers at most two
 * local logs: the newest runtime log from the folder resolved at construction, and the Lua log
 * path reported by the runtime. It copies each one through the inherited copyLogFileToUpload and
 * returns only the copies that succeeded.
 */
package com.taptap.instantgame.capability.menu.debug.log;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import unnamed.ContainerLog;
import kotlin.jvm.functions.Function0;
import unnamed.StringConcat;
import unnamed.StringUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Debug log helper for SCE games. Fps and memory come from a JSON string returned by the runtime
 * getter. Uploads include the newest DradaBex runtime log and the Lua log.
 */
public final class SceGameDebugHelper extends GameDebugLogHelper {
    /**
     * Null until initSceRuntimeDebugInfoGetter runs. While null, getSceRuntimeDebugInfo returns
     * null.
     */
    private Function0 sceRuntimeDebugInfoGetter;
    /**
     * The identity hash is appended so log lines from separate helper instances can be told apart.
     */
    private final String tag = StringConcat.concat("SceGameLogHelper@", hashCode());
    private final File dradaBexRuntimeLogFolder;

    public SceGameDebugHelper(Context context, String gameType, String miniAppId) {
        super(context, gameType, miniAppId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(gameType, "gameType");
        Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
        File uRFilesDir = context.getFilesDir();
        Intrinsics.checkNotNullExpressionValue(uRFilesDir, "getFilesDir(...)");
        // Resolved once here, as the app files directory plus "logs/game". The folder is not
        // checked for existence at this point.
        this.dradaBexRuntimeLogFolder = SceGameDebugHelperKt.resolveDradaBexRuntimeLogFolder(uRFilesDir);
    }

    private final SceRuntimeDebugInfo getSceRuntimeDebugInfo() {
        String infoStr;
        Function0 sceRuntimeDebugInfoGetter = this.sceRuntimeDebugInfoGetter;
        // Runs the getter on every call. A null string, or JSON that fails to parse, gives null.
        if (sceRuntimeDebugInfoGetter != null && (infoStr = (String) sceRuntimeDebugInfoGetter.invoke()) != null) {
            ContainerLog.DEFAULT.d(getTag(), "getSceRuntimeDebugInfo: infoStr=" + infoStr);
            return SceRuntimeDebugInfo.Companion.fromJsonString(infoStr);
        }
        return null;
    }

    @Override
    public Integer getFps() {
        SceRuntimeDebugInfo sceRuntimeDebugInfo = getSceRuntimeDebugInfo();
        if (sceRuntimeDebugInfo != null) {
            return sceRuntimeDebugInfo.getFps();
        }
        return null;
    }

    @Override
    public Integer getMemoryUsageMB() {
        Float memoryMB;
        SceRuntimeDebugInfo sceRuntimeDebugInfo = getSceRuntimeDebugInfo();
        if (sceRuntimeDebugInfo != null && (memoryMB = sceRuntimeDebugInfo.getMemoryMB()) != null) {
            // The float is truncated toward zero, so 123.9 MB reports as 123.
            return Integer.valueOf((int) memoryMB.floatValue());
        }
        return null;
    }

    @Override
    public String getTag() {
        return this.tag;
    }

    @Override
    public void initSceRuntimeDebugInfoGetter(Function0 runtimeDebugInfoGetter) {
        Intrinsics.checkNotNullParameter(runtimeDebugInfoGetter, "runtimeDebugInfoGetter");
        this.sceRuntimeDebugInfoGetter = runtimeDebugInfoGetter;
    }

    @Override
    public synchronized List<String> prepareUploadLogFiles() {
        List<String> uploadFiles;
        uploadFiles = new ArrayList<>();
        SceRuntimeDebugInfo debugInfo = getSceRuntimeDebugInfo();
        File localFile = SceGameDebugHelperKt.findLatestDradaBexRuntimeLog(this.dradaBexRuntimeLogFolder);
        String localFileName = localFile != null ? localFile.getAbsolutePath() : null;
        String luaFileName = debugInfo != null ? debugInfo.getLuaLogPath() : null;
        // An empty Lua path counts as absent, the same as null.
        if (luaFileName == null || luaFileName.length() <= 0) {
            luaFileName = null;
        }
        // Dropping the nulls keeps whichever logs exist. The runtime log comes first and the Lua
        // log second.
        List<String> logPaths = (List<String>) CollectionsKt.filterNotNull(ArraysKt.asList(new String[]{localFileName, luaFileName}));
        for (String localFileName2 : logPaths) {
            // Only the name after the last "/" is kept. For example, "/x/y/lua.log" becomes
            // "lua.log" and then goes to getUploadFilePath.
            String localFileBaseName = StringUtils.substringAfterLast(localFileName2, "/");
            String uploadFileName = getUploadFilePath(localFileBaseName);
            // A null result from the copy skips the file, so it is not included in the returned
            // list.
            if (copyLogFileToUpload(localFileName2, uploadFileName) != null) {
                ContainerLog.DEFAULT.d(getTag(), "prepareUploadFile: upload file prepared at " + uploadFileName);
                uploadFiles.add(uploadFileName);
            }
        }
        return uploadFiles;
    }
}
