/*
 * Unpacks XZ-compressed native libraries from the APK assets into the code cache, checks each
 * against the size and SHA-256 given in index.properties, and loads it with System.load, with
 * loadLibrary falling back to System.loadLibrary for names that are not packed or when no index
 * exists. bind must run first, because the public entry points read the bound Application context.
 * The index is read once and cached under the class lock. Extraction for a library runs under that
 * enum constant's monitor and a file lock in its hash-named version directory. Directories for
 * hashes the index no longer names are deleted on background threads.
 */
package com.taptap.lite.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CleanupTask;
import unnamed.DecoderConstants;
import unnamed.PackedLibrary;
import unnamed.StaleCleanupTask;

public final class PackedGameNatives {
    /**
     * Upper bound of 64 MiB (67,108,864 bytes) on the uncompressed size an index record may
     * declare; fileFor rejects larger records.
     */
    private static final long MAX_LIBRARY_BYTES = 1024L * 1024L * 64L;
    /**
     * 64 KiB read buffer used while hashing.
     */
    private static final int BUFFER_SIZE = 1024 * 64;
    /**
     * Prefix shared by asset paths and by the directory tree under the code cache.
     */
    private static final String ROOT = "packed-game-natives/";

    /**
     * Lets scheduleStaleVersionCleanup start its thread at most once while this class is loaded.
     */
    private static final AtomicBoolean staleCleanupScheduled = new AtomicBoolean();
    /**
     * Lets scheduleWarmup start its thread at most once; it is set only when a context is already
     * bound.
     */
    private static final AtomicBoolean warmupScheduled = new AtomicBoolean();
    /**
     * Volatile so background threads see the context stored by bind.
     */
    private static volatile Context application;
    /**
     * Guarded by the class lock in metadata; once set it is never reloaded, even when empty.
     */
    private static Properties index;

    private PackedGameNatives() {
    }

    /**
     * Must run before tryLoad or restoreDradaBexName, which throw IllegalStateException while no
     * context is bound.
     */
    public static void bind(Context context) {
        application = context;
    }

    /**
     * Calls made before bind do nothing and leave the flag clear, so a later call can still start
     * the thread; unlike the cleanup thread, this one is not a daemon.
     */
    public static void scheduleWarmup() {
        Context context = application;
        if (context != null && warmupScheduled.compareAndSet(false, true)) {
            Thread thread = new Thread(new CleanupTask(context, 4), "lite-game-native-warmup");
            thread.start();
        }
    }

    /**
     * Runs the warmup on the caller's thread.
     */
    public static void runWarmup(Context context) {
        warmupTask(context);
    }

    public static void runStaleCleanup(Context context, String abi) {
        staleCleanupTask(context, abi);
    }

    /**
     * Returns false for names no PackedLibrary constant has (even before bind) and when the index
     * is empty; an I/O failure becomes IllegalStateException instead of false, so loadLibrary does
     * not fall back in that case.
     */
    public static boolean tryLoad(String libraryName) {
        for (PackedLibrary library : PackedLibrary.values()) {
            if (!library.libraryName.equals(libraryName)) continue;
            Context context = application;
            if (context == null) throw new IllegalStateException("packed game libraries used before Application");
            try {
                if (metadata(context).isEmpty()) return false;
                load(context, library);
                return true;
            } catch (IOException error) {
                throw new IllegalStateException("cannot load packed game library " + libraryName, error);
            }
        }
        return false;
    }

    /**
     * Falls back only on a false result; exceptions from tryLoad propagate.
     */
    public static void loadLibrary(String libraryName) {
        if (!tryLoad(libraryName)) {
            System.loadLibrary(libraryName);
        }
    }

    /**
     * Returns the fallback until DRADABEX has been loaded from the cache.
     */
    public static String mainSharedObject(String fallback) {
        File dradabex = PackedLibrary.DRADABEX.loadedFile;
        return dradabex == null ? fallback : dradabex.getAbsolutePath();
    }

    /**
     * Mutates and returns the same list, so it must be modifiable; the name is added at most once,
     * and only when something is packed.
     */
    public static List<String> restoreDradaBexName(List<String> names) {
        Context context = application;
        if (context == null) throw new IllegalStateException("packed game libraries used before Application");
        try {
            if (!metadata(context).isEmpty()) {
                if (!names.contains("DradaBexRuntime")) {
                    names.add("DradaBexRuntime");
                }
            }
            return names;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read packed game library index", e);
        }
    }

    /**
     * Extracts every library ahead of use without re-hashing files already present
     * (needsVerification false). A failure for one library is logged and the loop goes on, but an
     * unreadable index ends the warmup before anything is extracted.
     */
    private static void warmupTask(Context context) {
        boolean empty;
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            empty = metadata(context).isEmpty();
        } catch (IOException | RuntimeException error) {
            Log.w("PackedGameNatives", "warmup unavailable: " + error.getClass().getSimpleName());
            return;
        }
        if (empty) return;
        Log.i("PackedGameNatives", "warmup started after first screen");
        for (PackedLibrary library : PackedLibrary.values()) {
            try {
                // Same monitor that load holds, so a warmup extraction and a foreground load of
                // one library never run at once in this process.
                synchronized (library) {
                    fileFor(context, library, false);
                }
            } catch (IOException | RuntimeException error) {
                Log.w("PackedGameNatives", "warmup deferred for " + library.libraryName + ": " + error.getClass().getSimpleName());
            }
        }
        Log.i("PackedGameNatives", "warmup finished");
        cleanupStaleVersionDirs(context, "arm64-v8a");
    }

    /**
     * A missing index asset yields an empty Properties that is cached, meaning nothing is packed
     * for the life of the process; a non-empty index without format=1 throws and stays uncached,
     * so the next call reads it again.
     */
    private static Properties metadata(Context context) throws IOException {
        synchronized (PackedGameNatives.class) {
            if (index != null) return index;
            Properties loaded = new Properties();
            try (InputStream input = context.getAssets().open(ROOT + "index.properties")) {
                loaded.load(input);
            } catch (FileNotFoundException missing) {
                // No index: an empty set means nothing is packed.
            }
            if (!loaded.isEmpty() && !"1".equals(loaded.getProperty("format"))) {
                throw new IOException("unknown packed library format");
            }
            index = loaded;
            return loaded;
        }
    }

    private static void load(Context context, PackedLibrary library) throws IOException {
        // CRONET is loaded first, outside WEBGL's monitor.
        if (library == PackedLibrary.WEBGL) load(context, PackedLibrary.CRONET);
        synchronized (library) {
            // A second call returns early, so System.load runs once per library; loadedFile is set
            // only after System.load returns, so a failed load can be retried.
            if (library.loadedFile != null) {
                return;
            }
            long startedAt = SystemClock.elapsedRealtime();
            File file = fileFor(context, library, true);
            System.load(file.getAbsolutePath());
            library.loadedFile = file;
            Log.i("PackedGameNatives", library.libraryName + " loaded in "
                + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        }
    }

    /**
     * For library name foo the index keys are arm64-v8a/libfoo.so.sha256 and .bytes, the asset is
     * packed-game-natives/arm64-v8a/libfoo.so.xz, and the cache file is
     * <codeCache>/packed-game-natives/arm64-v8a/<sha256>/libfoo.so.
     */
    private static File fileFor(Context context, PackedLibrary library, boolean needsVerification) throws IOException {
        if (!Process.is64Bit()) {
            throw new IOException("unsupported 32-bit process; arm64-v8a required");
        }
        String abi = "arm64-v8a";
        String name = System.mapLibraryName(library.libraryName);
        String entry = abi + "/" + name;
        Properties metadata = metadata(context);
        // A missing hash defaults to "", which the pattern check below rejects.
        String sha256 = metadata.getProperty(entry + ".sha256", "");

        long bytes;
        try {
            // A missing size defaults to "0", which the bytes <= 0 check rejects.
            bytes = Long.parseLong(metadata.getProperty(entry + ".bytes", "0"));
        } catch (NumberFormatException error) {
            throw new IOException("invalid packed library byte count " + entry, error);
        }
        // Only 64 lowercase hex digits pass, which matches the lowercase hex that checksum
        // produces.
        if (!sha256.matches("[0-9a-f]{64}") || bytes <= 0 || bytes > MAX_LIBRARY_BYTES) {
            throw new IOException("invalid packed library record " + entry);
        }

        // The directory is named by the expected hash, so an index with a new hash unpacks into a
        // fresh directory and never overwrites a file that may already be loaded.
        File versionDir = new File(context.getCodeCacheDir(), ROOT + "arm64-v8a/" + sha256);
        // mkdirs returns false when the directory exists, so isDirectory separates that case from
        // a real failure.
        if (!versionDir.mkdirs() && !versionDir.isDirectory()) {
            throw new IOException("cannot create library cache");
        }
        File library_file = new File(versionDir, name);
        File verified = new File(versionDir, name + ".verified");
        // The file lock keeps other processes from extracting into this directory at the same
        // time; within this process the per-library monitor that callers hold does the same.
        try (RandomAccessFile lockFile = new RandomAccessFile(new File(versionDir, "extract.lock"), "rw");
             FileLock ignored = lockFile.getChannel().lock()) {
            // Fast path: a file of the right length is returned as is when verification is not
            // needed, or when the marker shows it was hashed before; otherwise it is hashed now
            // and the marker is written on a match.
            if (library_file.isFile() && library_file.length() == bytes) {
                if (!needsVerification || verified.isFile()) {
                    return library_file;
                }
                try (InputStream existing = new FileInputStream(library_file)) {
                    if (sha256.equals(checksum(existing, bytes))) {
                        verified.createNewFile();
                        return library_file;
                    }
                }
            }
            // Reached when the file is missing, has the wrong length or fails the hash; the marker
            // goes first so it can never vouch for a half-written replacement.
            verified.delete();
            File temporary = new File(versionDir, "unpack.tmp");
            // Leftover from an interrupted extraction; it must be removed before
            // ParcelFileDescriptor recreates it.
            if (temporary.exists() && !temporary.delete()) {
                throw new IOException("cannot replace interrupted extraction");
            }
            long startedAt = SystemClock.elapsedRealtime();
            try {
                // openFd works only for assets stored uncompressed in the APK, and the decoder
                // reads packedLength bytes from packedOffset in the APK's descriptor.
                try (AssetFileDescriptor packed = context.getAssets().openFd(ROOT + entry + ".xz")) {
                    try (ParcelFileDescriptor output = ParcelFileDescriptor.open(
                        temporary, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                            | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
                        // The permission change does not affect the writable descriptor that is
                        // already open.
                        if (!temporary.setReadOnly()) {
                            throw new IOException("cannot make library read-only");
                        }
                        // Touching the class runs its static initializer before decoding.
                        int decoderValue = DecoderConstants.value;
                        // A false result from the native decoder becomes IOException.
                        if (!decodePackedLibrary(packed.getParcelFileDescriptor().getFd(),
                            packed.getStartOffset(), packed.getLength(), output.getFd(), bytes)) {
                            throw new IOException("invalid XZ stream or packed library write failed");
                        }
                    }
                } catch (LinkageError error) {
                    throw new IOException("packed native decoder unavailable", error);
                }
                // The decoder's output is hashed again before install, so the final name gets
                // content only after it is fully written and matches.
                try (InputStream written = new FileInputStream(temporary)) {
                    if (!sha256.equals(checksum(written, bytes))) {
                        throw new IOException("library hash mismatch");
                    }
                }
                // The rename stays within one directory.
                if (!temporary.renameTo(library_file)) {
                    throw new IOException("cannot install library cache entry");
                }
                verified.createNewFile();
                Log.i("PackedGameNatives", library.libraryName + " unpacked in "
                    + (SystemClock.elapsedRealtime() - startedAt) + " ms");
            } catch (Throwable error) {
                temporary.delete();
                throw error;
            }
            // After a successful rename the temporary file no longer exists, so this normally
            // deletes nothing.
            temporary.delete();
        }
        // Scheduled after every successful call, fast path included, though the thread starts only
        // once.
        scheduleStaleVersionCleanup(context, abi);
        return library_file;
    }

    private static void scheduleStaleVersionCleanup(Context context, String abi) {
        if (!staleCleanupScheduled.compareAndSet(false, true)) return;
        Thread thread = new Thread(new StaleCleanupTask(context, abi, 0), "lite-game-native-gc");
        // Daemon, so cleanup never keeps the process from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private static void staleCleanupTask(Context context, String abi) {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            cleanupStaleVersionDirs(context, abi);
        } catch (RuntimeException ignored) {
            // Best-effort cleanup; failures are ignored.
        }
    }

    /**
     * Keeps the hashes of all PackedLibrary constants for the ABI and returns without deleting
     * anything if any of them is missing or malformed. Example: if the index lists hashes A and B
     * and the directory holds A, B, C and a file named tmp, only directory C is deleted.
     */
    private static void cleanupStaleVersionDirs(Context context, String abi) {
        try {
            Properties metadata = metadata(context);
            if (metadata.isEmpty()) return;
            Set<String> keptVersions = new HashSet<>();
            for (PackedLibrary library : PackedLibrary.values()) {
                String entry = abi + "/" + System.mapLibraryName(library.libraryName);
                String sha256 = metadata.getProperty(entry + ".sha256", "");
                if (!sha256.matches("[0-9a-f]{64}")) {
                    return;
                }
                keptVersions.add(sha256);
            }
            // listFiles returns null when the ABI directory does not exist yet.
            File[] versions = new File(context.getCodeCacheDir(), ROOT + abi).listFiles();
            if (versions == null) return;
            for (File version : versions) {
                String name = version.getName();
                if (version.isDirectory()
                    && name.matches("[0-9a-f]{64}")
                    && !keptVersions.contains(name)) {
                    deleteRecursivelyBestEffort(version);
                }
            }
        } catch (IOException error) {
            // Best-effort cleanup; failures are ignored.
        } catch (RuntimeException ignored) {
            // Best-effort cleanup; failures are ignored.
        }
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory;
     * each failure is ignored.
     */
    private static void deleteRecursivelyBestEffort(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursivelyBestEffort(child);
            }
        }
        file.delete();
    }

    /**
     * Reads to end of stream, failing as soon as more than expectedBytes arrive or if fewer arrive
     * in total. Each byte becomes two lowercase hex digits: 0xA5 gives unsigned 165, so 165 >>> 4
     * = 10 gives a and 165 & 0x0f = 5 gives 5.
     */
    private static String checksum(InputStream input, long expectedBytes) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide SHA-256, so this is treated as impossible.
            throw new AssertionError(ex);
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        long cumulative = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            cumulative += read;
            if (cumulative > expectedBytes) {
                throw new IOException("library exceeds expected size");
            }
            digest.update(buffer, 0, read);
        }
        if (cumulative != expectedBytes) {
            throw new IOException("library size mismatch");
        }
        StringBuilder hex = new StringBuilder(64);
        for (byte value : digest.digest()) {
            int unsigned = value & 0xff;
            hex.append(Character.forDigit(unsigned >>> 4, 16));
            hex.append(Character.forDigit(unsigned & 0x0f, 16));
        }
        return hex.toString();
    }

    /**
     * Returns false on failure, which fileFor turns into IOException.
     */
    private static native boolean decodePackedLibrary(
        int packedFd, long packedOffset, long packedLength, int outputFd, long expectedBytes);
}
