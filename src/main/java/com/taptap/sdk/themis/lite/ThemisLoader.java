/*
 * Picks the native library name for the device ABI, then tries to load a patched copy from the
 * app's private THEMIS directory, falling back to the packaged library via System.loadLibrary. A
 * pending update is described by a manifest named after the packaged library's checksum; StartLoad
 * checks the manifest's CRC32 and each staged .tmp file, moves current files to .bak, renames the
 * .tmp files into place, rolls back on failure, and empties the manifest on success. The static
 * fields are shared state: LoadThemis must set the names before isLoaded or StartLoad run, and
 * LoadFromUpdate sets both directories from a non-null context.
 */
package com.taptap.sdk.themis.lite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.CRC32;

/**
 * 用来判断内置原有so和补丁更新so的类
 */

public class ThemisLoader {
    /**
     * Size in bytes of the padded file name stored in each manifest record.
     */
    public static int INF_NAME_LEN = 256;
    public static int INF_NUM_MAX = 5;
    /**
     * Width of each checksum field; the manifest starts with one and every record starts with one.
     */
    public static int INF_CRC_LEN = 4;
    /**
     * Each manifest record is a 4-byte checksum followed by a 256-byte name, 260 bytes in all.
     */
    public static int INF_STRUCT_LEN = INF_NAME_LEN + INF_CRC_LEN;
    public static String mNativeLibDir = "";
    /**
     * Set by LoadThemis for the ABI; the full file name is used for paths and for matching
     * /proc/self/maps, and the short name is used for System.loadLibrary.
     */
    public static String mThemisName = "";
    public static String mThemisShortName = "";
    /**
     * Absolute path of the private THEMIS directory that holds the manifest and the .tmp, .bak and
     * installed files.
     */
    public static String mUpdatePath = "";

    private ThemisLoader() {
    }

    /**
     * Refreshes both directory fields from the context and returns false if either is unavailable;
     * with a null context it keeps values from an earlier call. A library already mapped into the
     * process takes priority over applying an update.
     */
    public static boolean LoadFromUpdate(Context context) {

        if (context != null) {
            mNativeLibDir = context.getApplicationInfo().nativeLibraryDir;
            if (TextUtils.isEmpty(mNativeLibDir)) {
                LogUtil.err("mNativeLibDir is Empty");
                return false;
            }

            File themisPath = context.getDir("THEMIS", Context.MODE_PRIVATE);
            if (!themisPath.exists()) {
                LogUtil.log("not find themis dir");
                return false;
            }
            mUpdatePath = themisPath.getAbsolutePath();
        }
        if (isLoaded()) {
            LogUtil.log("themis is loaded");
            return true;
        }
        return StartLoad();
    }

    /**
     * Only the four listed ABIs set names; with the initial empty names, any other ABI makes this
     * return without loading anything.
     */
    public static void LoadThemis(Context context) {
        String cpuabi = Themis.getCPUABI();

        switch (cpuabi) {
            case "armeabi-v7a": {
                mThemisShortName = "themis-v7";
                mThemisName = "libthemis-v7.so";
                break;
            }
            case "arm64-v8a": {
                mThemisShortName = "themis-v8";
                mThemisName = "libthemis-v8.so";
                break;
            }
            case "x86_64": {
                mThemisShortName = "themis-x64";
                mThemisName = "libthemis-x64.so";
                break;
            }
            case "x86": {
                mThemisShortName = "themis-x86";
                mThemisName = "libthemis-x86.so";
                break;
            }
        }

        if (TextUtils.isEmpty(mThemisName) || TextUtils.isEmpty(mThemisShortName)) {
            LogUtil.err("not find themis name");
            return;
        }

        // The packaged library is loaded only when the update path reports false.
        if (!LoadFromUpdate(context)) {
            LogUtil.log("load from package");
            System.loadLibrary(mThemisShortName);
        } else {
            LogUtil.log("load from update success");
        }
    }

    /**
     * Applies a pending update if a valid manifest exists, then loads the library from the update
     * directory if that file is present; returns false for a missing manifest, a failed manifest
     * checksum or no updated library.
     */
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    public static boolean StartLoad() {
        if (TextUtils.isEmpty(mNativeLibDir)) {
            return false;
        }

        if (TextUtils.isEmpty(mUpdatePath)) {
            return false;
        }
        RandomAccessFile raf = null;
        try {
            String strUpdatePath = "";
            String strThemisPath = mNativeLibDir + "/" + mThemisName;
            LogUtil.log("package lib themis path=" + strThemisPath);
            long MD5ThemisPath = MD5Util.getFileCrc32(strThemisPath);
            // The manifest is keyed by the packaged library's checksum as eight hex digits, so it
            // applies only to the package build it was written for; a value of 0x1a2b3c gives
            // update_001a2b3c.inf.
            strUpdatePath = String.format("%s/update_%08x.inf", mUpdatePath, MD5ThemisPath);
            LogUtil.log("strUpdatePath = " + strUpdatePath);
            File update_inf = new File(strUpdatePath);

            if (!update_inf.exists()) {
                LogUtil.log("file " + strUpdatePath + " not exists");
                return false;
            }
            // Opened read-write because FileChannel.lock takes an exclusive lock that needs a
            // writable channel and the success path truncates the file; the lock is released when
            // raf is closed in finally.
            raf = new RandomAccessFile(update_inf, "rw");
            FileChannel fc = raf.getChannel();
            fc.lock();
            int fileLen = (int) fc.size();
            int index = 0;
            // Needs the header checksum plus one full record, 4 + 260 = 264 bytes; an emptied
            // manifest skips straight to loading the installed library.
            if (fileLen >= INF_CRC_LEN + INF_STRUCT_LEN) {
                // 读取update_xxx.inf文件内容
                MappedByteBuffer buff = fc.map(FileChannel.MapMode.READ_ONLY, index, fileLen);
                buff.order(ByteOrder.LITTLE_ENDIAN);
                // The header checksum is read little-endian from offset 0.
                int lFileSum = buff.getInt();
                // Everything after the 4-byte header is the checksummed body.
                byte[] db = new byte[fileLen - INF_CRC_LEN];
                ((Buffer) buff).position(INF_CRC_LEN);
                buff.get(db, 0, fileLen - INF_CRC_LEN);

                // 检查update_xxx.inf文件完整性
                CRC32 crc32 = new CRC32();
                crc32.update(db);
                // CRC32 gives an unsigned 32-bit value in a long; casting to int keeps the low 32
                // bits so it compares equal to the signed int read from the header.
                int lfileMySum = (int) (crc32.getValue());
                if (lFileSum != lfileMySum) {
                    LogUtil.err(String.format("checksum failed, s = %08x, m = %08x", lFileSum, lfileMySum));
                    return false;
                }

                index += INF_CRC_LEN;
                byte[] bufByteName = new byte[INF_NAME_LEN];

                // 检查它更新的所有新的文件的完整性
                int name_num = (fileLen - index) / INF_STRUCT_LEN;
                int i = 0;
                for (i = 0; i < name_num; i++) {
                    ((Buffer) buff).position(index + i * INF_STRUCT_LEN + INF_CRC_LEN);
                    buff.get(bufByteName, 0, INF_NAME_LEN);
                    String strName = new String(bufByteName);
                    // trim strips the NUL padding as well as spaces, since NUL sorts below the
                    // space character.
                    strName = strName.trim();

                    // Each record's checksum must match its staged name.tmp; a mismatch breaks
                    // with i below name_num, so no file is renamed.
                    int nNewFileMD5 = (int) MD5Util.getFileCrc32(mUpdatePath + "/" + strName + ".tmp");
                    ((Buffer) buff).position(index + i * INF_STRUCT_LEN);
                    int nSrcFileMD5 = buff.getInt();
                    if (nNewFileMD5 != nSrcFileMD5) {
                        LogUtil.err(String.format("inf themis checksum failed src_file=%08x, new_file=%08x", nSrcFileMD5, nNewFileMD5));
                        break;
                    }
                }
                if (i == name_num) {

                    // 重命名所有原有文件
                    boolean[] backedUp = new boolean[name_num];
                    // backedUp records which names really had an existing file moved to .bak, so a
                    // rollback restores only those.
                    for (i = 0; i < name_num; i++) {
                        ((Buffer) buff).position(index + i * INF_STRUCT_LEN + INF_CRC_LEN);
                        buff.get(bufByteName, 0, INF_NAME_LEN);
                        String strName = new String(bufByteName);
                        strName = strName.trim();
                        String strOldName = mUpdatePath + "/" + strName;
                        String strNewName = mUpdatePath + "/" + strName + ".bak";

                        File srcFile = new File(strOldName);
                        File dstFile = new File(strNewName);
                        // A missing original is not an error; the assignment inside the condition
                        // runs only when the file exists.
                        if (srcFile.exists() && !(backedUp[i] = srcFile.renameTo(dstFile))) {
                            LogUtil.err("rename: " + strOldName + " failed");
                            // Restores the backups of records 0 to i-1, then the break leaves i
                            // below name_num so the install step is skipped.
                            for (int n = 0; n < i; n++) {
                                ((Buffer) buff).position(index + n * INF_STRUCT_LEN + INF_CRC_LEN);
                                buff.get(bufByteName, 0, INF_NAME_LEN);
                                String strOrigName = mUpdatePath + "/" + new String(bufByteName).trim();
                                if (backedUp[n] && !new File(strOrigName + ".bak").renameTo(new File(strOrigName))) {
                                    LogUtil.err("renameTo file " + strOrigName + " failed");
                                }
                            }
                            break;
                        }
                    }
                    if (i == name_num) {

                        // 将新的文件命名为原来的文件名
                        for (i = 0; i < name_num; i++) {
                            ((Buffer) buff).position(index + i * INF_STRUCT_LEN + INF_CRC_LEN);
                            buff.get(bufByteName, 0, INF_NAME_LEN);
                            String strName = new String(bufByteName);
                            strName = strName.trim();
                            String strOldName = mUpdatePath + "/" + strName + ".tmp";
                            String strNewName = mUpdatePath + "/" + strName;

                            File srcFile = new File(strOldName);
                            File dstFile = new File(strNewName);

                            // A failed rename breaks with i below name_num, which triggers the
                            // rollback below.
                            if (!srcFile.renameTo(dstFile)) {
                                LogUtil.err("rename: " + strOldName + " failed");
                                break;
                            } else {
                                LogUtil.log("start setExecutable file " + strNewName + " ");
                                // The installed file is made executable for its owner only.
                                if (!dstFile.setExecutable(true, true)) {
                                    LogUtil.err("setExecutable file " + strNewName + " failed");
                                }

                            }
                        }

                        // Every record's .bak is moved back over its name, including names already
                        // installed in this pass.
                        if (i != name_num) {
                            // 更新失败回滚原有文件
                            for (int n = 0; n < name_num; n++) {
                                ((Buffer) buff).position(index + n * INF_STRUCT_LEN + INF_CRC_LEN);
                                buff.get(bufByteName, 0, INF_NAME_LEN);
                                String strName = new String(bufByteName);
                                strName = strName.trim();
                                String strOldName = mUpdatePath + "/" + strName;
                                String strNewName = mUpdatePath + "/" + strName + ".bak";

                                File srcFile = new File(strOldName);
                                File dstFile = new File(strNewName);

                                if (!dstFile.renameTo(srcFile)) {
                                    LogUtil.err("renameTo file " + strOldName + " failed");
                                }
                            }
                        } else {
                            // 清空更新文件
                            raf.seek(0);
                            // Emptying the manifest marks the update as applied: its length drops
                            // below 264, so later starts go straight to loading the installed
                            // file.
                            raf.setLength(0);
                        }
                    }
                }
            }

            // Runs whether or not an update was applied in this call, so an update applied on an
            // earlier start is still loaded.
            String strLoadPath = mUpdatePath + "/" + mThemisName;
            File loadFile = new File(strLoadPath);
            if (loadFile.exists()) {
                System.load(strLoadPath);
                return true;
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            // Any exception or link error gives false, so LoadThemis falls back to the packaged library.
            LogUtil.err(e.getMessage());
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ignored) {
                }
            }
        }
        // No updated library is present, so LoadThemis falls back to the packaged one.
        return false;
    }

    /**
     * Returns true after calling System.load on the mapped path of a library whose path ends with
     * mThemisName; mThemisName must already be set.
     */
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    public static boolean isLoaded() {
        if (TextUtils.isEmpty(mThemisName)) {
            return false;
        }
        File procMapsFile = new File("/proc/self/maps");
        if (!procMapsFile.exists()) {
            LogUtil.log("proc maps File doesn't not exist.");
            return false;
        }

        try {
            InputStream is = new FileInputStream(procMapsFile);
            InputStreamReader isReader = new InputStreamReader(is);

            BufferedReader bufferedReader = new BufferedReader(isReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                if (line.endsWith(mThemisName)) {
                    // Each mapping line ends with the mapped file's pathname, which starts at the
                    // first '/'.
                    int offset = line.indexOf('/');
                    String libPathName = line.substring(offset);
                    is.close();
                    System.load(libPathName);
                    return true;
                }
            }
            is.close();
        } catch (Exception e) {
            LogUtil.err(e.getMessage());
        }

        return false;
    }
}
