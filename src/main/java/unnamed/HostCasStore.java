/*
 * Keeps a disk cache of GET responses whose URL paths match project asset, manifest and package
 * patterns, storing each object as objects/<shard>/<objectName>. identifyRequest turns a request
 * into a CasCacheEntry. existingFile serves a hit, beginFetch picks one fetcher per object, and
 * createDownloadSession or beginResume hands a CacheEntryWriter a temp file in tmp/; a package
 * download can leave a resume_<name>.part/.meta pair through savePartial. Exclusion works on two
 * levels: the static ACTIVE_KEYS map blocks a second holder of a lease inside this process, and
 * one-byte locks in 64 stripe files under locks/ block other processes. runLocked serializes file
 * work on one entry under the static GLOBAL_LOCK plus a blocking stripe lock. evictBytes,
 * evictExcept, evictToFree, cleanStaleTmp and purgeUnused scan objects and temp files and skip any
 * candidate that has an in-flight latch or a held lease.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

/**
 * 本地内容寻址缓存：objects/ 下按分片目录存放对象，tmp/ 存放下载中与续传的临时文件，
 * locks/ 下的条带锁文件用于跨进程互斥。
 */
public final class HostCasStore {
    /**
     * Project ids that prefetchPackage refuses to touch, so their cached packages and manifests
     * are never purged through it.
     */
    public static final Set SYSTEM_DIRS = Collections.unmodifiableSet(
            new HashSet(Arrays.asList("engine-res", "official-res", "engine-startup", "dradabex-libs")));
    /**
     * Static, so it serializes runLocked and cleanResume across every store instance in the
     * process, not just this one; the kind-2 stripe locks are only ever taken while holding it.
     */
    public static final Object GLOBAL_LOCK = new Object();

    /**
     * Guards the check-then-open sequence in openLockChannel so two threads never open two
     * channels for the same stripe file.
     */
    public static final Object CHANNEL_LOCK = new Object();
    /**
     * One FileChannel per canonical lock-file path, shared by all stores; a JVM rejects
     * overlapping locks on the same file even through different channels, so reusing one channel
     * keeps lock ownership in a single place.
     */
    public static final ConcurrentHashMap OPEN_CHANNELS = new ConcurrentHashMap();
    /**
     * In-process lease registry mapping "locksPath:prefix+key" to the marker object of the current
     * holder; a second acquireLease for the same key sees the entry and reports busy.
     */
    public static final ConcurrentHashMap ACTIVE_KEYS = new ConcurrentHashMap();
    /**
     * A single worker thread, so GcTask runs never overlap one another.
     */
    public static final ScheduledExecutorService SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactorySelector(1));

    public final File rootDir;
    public final File objectsDir;
    public final File tmpDir;
    public final File locksDir;
    /**
     * Both limits are fixed at 512 MiB: maxBytes caps the cache's own files, and minFreeBytes is
     * the disk space ensureFreeSpace keeps free on the tmp volume.
     */
    public final long maxBytes;
    public final long minFreeBytes;

    /**
     * Hit, miss and saved-byte totals that recordHit reads and updates for its log line.
     */
    public final AtomicLong hits = new AtomicLong();
    public final AtomicLong misses = new AtomicLong();
    public final AtomicLong savedBytes = new AtomicLong();
    public final AtomicLong bypassCount = new AtomicLong();
    public final AtomicLong lookupCount = new AtomicLong();
    public final AtomicLong unusedCount = new AtomicLong();
    /**
     * Counts only deleted object files; resume pairs removed through cleanResume add nothing here.
     */
    public final AtomicLong evictedFiles = new AtomicLong();
    public final AtomicLong evictedBytes = new AtomicLong();
    public final AtomicLong trackedBytes = new AtomicLong();
    // Bytes of small commits since the last gc; CacheEntryWriter triggers a gc at 32 MiB.
    public final AtomicLong pendingSmallBytes = new AtomicLong();
    /**
     * True while an immediate GcTask is queued by triggerGc; scheduleGc will not add a delayed
     * task while it is set.
     */
    public final AtomicBoolean gcQueued = new AtomicBoolean(false);
    public final AtomicBoolean gcStopped = new AtomicBoolean(false);
    public final Object scheduleLock = new Object();
    public final Object evictionLock = new Object();
    public ScheduledFuture gcTask;
    /**
     * Time of the last evictToFree scan that freed nothing, or 0; a non-zero value within 2 s
     * suppresses another full scan, and purgeUnused resets it.
     */
    public volatile long lastEvictScan = 0L;

    /**
     * Maps an objectName to the latch of the fetch currently producing it; deleteIfUnused and
     * cleanResume leave any key present here alone.
     */
    public final ConcurrentHashMap inFlightLatches = new ConcurrentHashMap();
    /**
     * Temp file names that are being written or committed right now; cleanStaleTmp, purgeUnused
     * and removeStaleFile skip them.
     */
    public final Set activeTempNames = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Insertion-ordered and capped at 64 by rememberRecent; compound operations on it synchronize
     * on the set itself.
     */
    public final Set recentFiles = Collections.synchronizedSet(new LinkedHashSet());
    /**
     * Bumped whenever purgeUnused clears recentFiles, so a holder of an older value can tell the
     * list was reset.
     */
    public final AtomicLong generation = new AtomicLong(0L);

    /**
     * Only computes paths; no directory is created here, since acquireLease, runLocked and the
     * download paths create tmp/ and locks/ on demand. The optional first gc is delayed by 15 s.
     */
    public HostCasStore(File rootDir, boolean scheduleInitialGc) {
        this.rootDir = rootDir;
        objectsDir = new File(rootDir, "objects");
        tmpDir = new File(rootDir, "tmp");
        locksDir = new File(rootDir, "locks");
        maxBytes = Math.max(0L, 536870912L);
        minFreeBytes = Math.max(0L, 536870912L);
        if (scheduleInitialGc) {
            scheduleGc(15000L);
        }
    }

    /**
     * Returns null for anything not cacheable, else an entry of kind 1 (asset), 2 (JSON manifest),
     * 3 (mfb manifest) or 4 (7z package). A non-zero flags value, a bodiless GET and an absolute
     * http(s) URL with no user info, query or fragment are required first.
     */
    public static CasCacheEntry identifyRequest(String method, String url, byte[] body, String[] reqHdrs, int flags) {
        if (flags == 0) return null;
        if (!"GET".equalsIgnoreCase(method)) return null;
        if (body != null && body.length > 0) return null;
        // Any element equal to one of these header names makes the request uncacheable, since its
        // response could be partial, per-user or conditional.
        if (reqHdrs != null) {
            for (int i = 0; i < reqHdrs.length; i++) {
                String n = reqHdrs[i];
                if (n == null) continue;
                if ("Range".equalsIgnoreCase(n)
                        || "Authorization".equalsIgnoreCase(n)
                        || "Cookie".equalsIgnoreCase(n)
                        || "If-None-Match".equalsIgnoreCase(n)
                        || "If-Modified-Since".equalsIgnoreCase(n)) return null;
            }
        }

        if (url == null || url.isEmpty()) return null;
        URI uri;
        try { uri = URI.create(url); } catch (IllegalArgumentException e) { return null; }
        String scheme = uri.getScheme();
        if (scheme == null || (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme))) return null;
        String host = uri.getHost();
        if (host == null || host.isEmpty()) return null;
        // A query or fragment could select different content for the same path, so such URLs are
        // never mapped to a shared object.
        if (uri.getRawUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null) return null;
        String p = uri.getRawPath();
        if (p == null || p.isEmpty()) return null;
        // Rejecting "..", "//" and any percent escape keeps every path segment literal, so the
        // segments checked below are exactly the names used to build object keys.
        if (p.contains("..") || p.contains("//")) return null;
        if (p.indexOf('%') >= 0) return null;

        String prefix = "/src/";
        int off = p.indexOf(prefix);
        if (off < 0) return null;
        String tail = p.substring(off + prefix.length());
        // Everything after the first "/src/" must be exactly project/segment/file; for example
        // "/src/p1/assets/hero-0a1b2c3d.png" yields "p1", "assets" and "hero-0a1b2c3d.png", while
        // a deeper or shallower path returns null.
        String[] parts = tail.split("/");
        if (parts.length != 3) return null;

        String projectId = parts[0];
        String assetPathInProject = parts[1];
        String assetFileNameInProject = parts[2];
        if (!isSafeName(128, projectId)) return null;
        if (assetFileNameInProject.isEmpty()) return null;

        // 图片/音频：/src/{projectId}/assets/{name}-{8hex}{ext}
        if ("assets".equals(assetPathInProject)) {
            String ext = "";
            String namePart = assetFileNameInProject;
            // The extension starts at the first dot, so "a.b.png" gives name "a" and extension
            // ".b.png", which is allowed because dots may appear inside an extension.
            int dot = namePart.indexOf('.');
            if (dot >= 0) {
                String maybeName = namePart.substring(0, dot);
                String maybeExt = namePart.substring(dot).toLowerCase(Locale.ROOT);
                if (maybeExt.length() < 2 || maybeExt.length() > 16 || maybeExt.charAt(0) != '.' || maybeExt.endsWith(".") || maybeExt.contains("..")) return null;
                boolean okExt = true;
                for (int i = 1; i < maybeExt.length(); i++) {
                    char c = maybeExt.charAt(i);
                    boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.';
                    if (!ok) { okExt = false; break; }
                }
                if (!okExt) return null;
                namePart = maybeName;
                ext = maybeExt;
            }
            // The shortest valid name is one base character, a dash and eight hex digits, which is
            // 10 characters.
            if (namePart.length() < 10) return null;
            int pos = namePart.lastIndexOf('-');
            // The dash must sit exactly nine characters from the end, so "hero-0a1b2c3d" (length
            // 13) splits at index 4 into "hero" and "0a1b2c3d"; a dash anywhere else returns null.
            if (pos <= 0 || pos != namePart.length() - 9) return null;
            String baseName = namePart.substring(0, pos);
            String hash = namePart.substring(pos + 1);
            if (baseName == null || baseName.isEmpty() || baseName.length() > 128) return null;
            for (int i = 0; i < baseName.length(); i++) {
                char c = baseName.charAt(i);
                boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-';
                if (!ok) return null;
            }
            if (!isHex8(hash)) return null;

            long import_assetKey;
            try {
                import_assetKey = Long.parseLong(hash, 16);
            } catch (NumberFormatException e) {
                return null;
            }

            // For "hero-0a1b2c3d.png" this gives object "asset_0a1b2c3d.png" in shard "0a" with
            // numeric key 0x0a1b2c3d and type image/png; the base name is dropped, so two assets
            // with the same hash and extension share one object.
            String objectName = MiscUtils.concatThree("asset_", hash, ext);
            String shard = hash.substring(0, 2);
            String contentType;
            switch (ext) {
                case ".mp3": contentType = "audio/mpeg"; break;
                case ".wav": contentType = "audio/wav"; break;
                case ".ogg": contentType = "audio/ogg"; break;
                case ".jpg":
                case ".jpeg": contentType = "image/jpeg"; break;
                case ".png": contentType = "image/png"; break;
                case ".json": contentType = "application/json"; break;
                default: contentType = "application/octet-stream"; break;
            }

            return new CasCacheEntry(1, objectName, shard, import_assetKey, contentType);
        }

        // The middle segment here is a version name of up to 64 safe characters; if neither
        // manifest suffix yields eight hex digits, control falls through to the package check,
        // which cannot match a manifest file name, so null results.
        if (isSafeName(64, assetPathInProject) && assetFileNameInProject.startsWith("manifest-")) {
            // manifest：/src/{projectId}/{version}/manifest-{8hex}.json 或 .mfb
            if (assetFileNameInProject.endsWith(".json")) {
                String hash = assetFileNameInProject.substring("manifest-".length(), assetFileNameInProject.length() - ".json".length());
                if (isHex8(hash)) {
                    StringBuilder k = new StringBuilder("src/").append(projectId).append("/")
                            .append(assetPathInProject).append("/").append(assetFileNameInProject);
                    // Manifest objects are keyed by a SHA-256 of the whole relative path, so the
                    // same manifest hash under two versions or projects gives two distinct
                    // objects; the shard is the first two hex digits of that digest.
                    String hk = sha256Hex(k.toString());
                    if (hk == null) return null;
                    String objectName = MiscUtils.concatThree("manifest_", hk, ".json");
                    String shard = hk.substring(0, 2);
                    return new CasCacheEntry(2, objectName, shard, -1L, "application/json");
                }
            }
            if (assetFileNameInProject.endsWith(".mfb")) {
                String hash = assetFileNameInProject.substring("manifest-".length(), assetFileNameInProject.length() - ".mfb".length());
                if (isHex8(hash)) {
                    StringBuilder k = new StringBuilder("src/").append(projectId).append("/")
                            .append(assetPathInProject).append("/").append(assetFileNameInProject);
                    String hk = sha256Hex(k.toString());
                    if (hk == null) return null;
                    String objectName = MiscUtils.concatThree("manifest_", hk, ".mfb");
                    String shard = hk.substring(0, 2);
                    return new CasCacheEntry(3, objectName, shard, -1L, "application/octet-stream");
                }
            }
        }


        // Packages require a version segment that contains an inner dot and a digit, such as
        // "1.2.0"; the file must be "assets.7z" or "assets@<platform>.7z" with a platform of up to
        // 32 safe characters, and "assets@.7z" is rejected because its platform is empty.
        if (isPackageFileName(assetPathInProject)) {
            // assets 包：/src/{projectId}/{version}/assets.7z 或 /src/{projectId}/{version}/assets@{platform}.7z
            String fileLower = assetFileNameInProject.toLowerCase(Locale.ROOT);
            boolean isAssetsZip = false;
            if ("assets.7z".equals(fileLower)) {
                isAssetsZip = true;
            } else if (fileLower.startsWith("assets@") && fileLower.endsWith(".7z")) {
                String platform = fileLower.substring("assets@".length(), fileLower.length() - ".7z".length());
                if (isSafeName(32, platform)) {
                    isAssetsZip = true;
                }
            }

            if (isAssetsZip) {
                    // The file name is lowercased before hashing, so "Assets.7Z" and "assets.7z"
                    // under the same version resolve to the same object.
                    String variant = assetFileNameInProject.toLowerCase(Locale.ROOT);
                    StringBuilder k = new StringBuilder("src/").append(projectId).append("/")
                            .append(assetPathInProject).append("/").append(variant);
                    String hk = sha256Hex(k.toString());
                    if (hk != null) {
                        String objectName = MiscUtils.concatThree("pkg_", hk, ".7z");
                        String shard = hk.substring(0, 2);
                        return new CasCacheEntry(4, objectName, shard, -1L, "application/x-7z-compressed");
                    }
            }
        }

        return null;
    }

    /**
     * Produces 64 lowercase hex digits, or null if the digest cannot be created, which every
     * caller treats as uncacheable.
     */
    public static String sha256Hex(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] d = digest.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (int i = 0; i < d.length; i++) {
                // Emits the high nibble and then the low nibble of each byte; masking with 0xF
                // after the shift discards the sign extension of negative bytes.
                sb.append(Character.forDigit((d[i] >> 4) & 0xF, 16));
                sb.append(Character.forDigit(d[i] & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    // 从 byte 数组读取 little-endian 整数

    public static long readLongLE(int off, byte[] buf) {
        // Byte off is least significant; masking each byte with 0xFFL stops sign extension, so
        // bytes ff 00 00 00 00 00 00 00 give 255 rather than -1. The caller must supply at least
        // eight bytes from off.
        return   (buf[off]     & 0xFFL)
               | ((buf[off + 1] & 0xFFL) <<  8)
               | ((buf[off + 2] & 0xFFL) << 16)
               | ((buf[off + 3] & 0xFFL) << 24)
               | ((buf[off + 4] & 0xFFL) << 32)
               | ((buf[off + 5] & 0xFFL) << 40)
               | ((buf[off + 6] & 0xFFL) << 48)
               | ((buf[off + 7] & 0xFFL) << 56);
    }

    /**
     * Same little-endian assembly over four bytes, returned as an unsigned value in a long, so
     * bytes ff ff ff ff give 4294967295.
     */
    public static long readIntLE(int off, byte[] buf) {
        return   (buf[off]     & 0xFFL)
               | ((buf[off + 1] & 0xFFL) <<  8)
               | ((buf[off + 2] & 0xFFL) << 16)
               | ((buf[off + 3] & 0xFFL) << 24);
    }

    // 校验 7z 签名头：魔数、起始头 CRC，以及下一个头的位置与总长度是否吻合
    public static boolean isWellFormed7z(File f, long expectedBytes) {
        // A valid archive needs at least the 32-byte signature header, so shorter expected or
        // actual lengths fail at once; any read error also yields false.
        if (expectedBytes < 32) return false;
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            if (raf.length() < 32) return false;
            byte[] hdr = new byte[32];
            raf.readFully(hdr);
            if ((hdr[0] & 0xFF) != 0x37 || (hdr[1] & 0xFF) != 0x7A || (hdr[2] & 0xFF) != 0xBC
                    || (hdr[3] & 0xFF) != 0xAF || (hdr[4] & 0xFF) != 0x27 || (hdr[5] & 0xFF) != 0x1C
                    || (hdr[6] & 0xFF) != 0x00) return false;
            // The stored CRC at offset 8 covers the 20 bytes from 12 to 31, which hold the
            // next-header offset and size read below.
            long storedCrc = readIntLE(8, hdr);
            CRC32 crc = new CRC32();
            crc.update(hdr, 12, 20);
            if ((crc.getValue() & 0xFFFFFFFFL) != storedCrc) return false;
            long nextOffset = readLongLE(12, hdr);
            long nextSize = readLongLE(20, hdr);
            // The next-header offset counts from the end of the 32-byte header, so the archive
            // must end exactly where that header ends: expected 1000 with offset 900 and size 68
            // passes because 32 + 900 + 68 = 1000, while size 69 fails.
            if (nextOffset < 0 || nextSize < 0 || nextOffset > expectedBytes - 32) return false;
            return 32 + nextOffset + nextSize == expectedBytes;
        } catch (IOException x) {
            return false;
        }
    }

    /**
     * Imports an already downloaded 7z file as the entry's object after checking its length and
     * header, returning true only if CommitTask reports success under the entry's stripe lock.
     */
    public static boolean adoptExistingFile(HostCasStore store, CasCacheEntry entry, File src, long expectedBytes,
                                            long expectedUncompressedBytes, String etag) {
        // Synchronizes on the store, the same monitor held by getResumeInfo and beginResume, so an
        // adoption never runs alongside those calls on this instance.
        synchronized (store) {
            if (!src.isFile() || src.length() != expectedBytes || !isWellFormed7z(src, expectedBytes)) return false;
            String token = UUID.randomUUID().toString();
            String tmpName = token + ".meta.tmp";
            // A kind-3 lease on a fresh token is the same lease removeStaleFile takes before
            // deleting token-named temp files, so a parallel sweep cannot remove this commit's
            // temp file.
            CasLookupResult lr = store.acquireLease(3, token, true);
            if (lr.status != 1) return false;
            CasLockHandle lock2 = (CasLockHandle) lr.value;
            if (lock2 == null) return false;
            // Registering the temp name keeps cleanStaleTmp and purgeUnused from touching it even
            // where no lock file is consulted.
            store.activeTempNames.add(tmpName);
            try {
                CommitTask task = new CommitTask(store, entry, tmpName, expectedUncompressedBytes, etag,
                        src, expectedBytes);
                // CommitTask runs inside runLocked, so any IOException or RuntimeException turns
                // into the FALSE fallback instead of propagating.
                Boolean result = (Boolean) store.runLocked(entry, Boolean.FALSE, task);
                return Boolean.TRUE.equals(result);
            } finally {
                store.activeTempNames.remove(tmpName);
                lock2.close();
            }
        }
    }

    /**
     * Removes only the resume pair for the entry; the published object under objects/ is left in
     * place, and the delete results are ignored.
     */
    public static void deleteEntryFiles(HostCasStore store, CasCacheEntry entry) {
        File p = store.partFileFor(entry);
        p.delete();
        File m = store.metaFileFor(entry);
        m.delete();
    }

    /**
     * Tries a plain rename first; if that fails, the old target is deleted and the rename retried,
     * so for a moment dst does not exist, and an IOException is thrown only when the target cannot
     * be removed or the second rename fails.
     */
    public static void publishFile(File src, File dst) throws IOException {
        if (!src.renameTo(dst)) {
            if (dst.exists() && !dst.delete() && dst.exists()) {
                throw new IOException("unable to replace existing CAS object");
            }
            if (!src.renameTo(dst)) {
                throw new IOException("unable to publish CAS object");
            }
        }
    }

    /**
     * Null stands for both a null argument and a path that cannot be canonicalized; callers then
     * skip the directory.
     */
    public static File canonicalOrNull(File f) {
        if (f == null) return null;
        try { return f.getCanonicalFile(); } catch (IOException e) { return null; }
    }

    /**
     * Only "resume_" names ending in ".part" or ".meta" yield a key, so a part and meta of the
     * same download map to one key; a name like "resume_x.meta.w" or one whose key is empty yields
     * null.
     */
    public static String resumeKeyOf(String name) {
        if (name != null && name.startsWith("resume_")) {
            if (name.endsWith(".part") || name.endsWith(".meta")) {
                String key = MiscUtils.substringTrimmed(name, 5, 7);
                if (key.isEmpty()) return null;
                return key;
            }
        }
        return null;
    }

    /**
     * Returns the cached channel for the canonical path when it is still open and the file still
     * exists, else reopens it; the fast path reads without a lock and is repeated under
     * CHANNEL_LOCK before opening.
     */
    public static FileChannel openLockChannel(File lockFile) throws IOException {
        File canonical = lockFile.getCanonicalFile();
        String key = canonical.getPath();

        FileChannel cached = (FileChannel) OPEN_CHANNELS.get(key);
        if (cached != null && cached.isOpen() && canonical.isFile()) return cached;

        synchronized (CHANNEL_LOCK) {
            cached = (FileChannel) OPEN_CHANNELS.get(key);
            if (cached != null && cached.isOpen() && canonical.isFile()) return cached;

            // A cached channel whose file vanished or that was closed is dropped and closed;
            // closing a channel also releases any locks taken through it.
            if (cached != null) {
                OPEN_CHANNELS.remove(key, cached);
                try { cached.close(); } catch (IOException e) { }
            }
            File lockParent = canonical.getParentFile();
            if (lockParent != null && !lockParent.isDirectory() && !lockParent.mkdirs()) {
                if (!lockParent.isDirectory()) {
                    throw new IOException("locks directory unavailable");
                }
            }
            RandomAccessFile lockRaf = new RandomAccessFile(canonical, "rw");
            FileChannel opened = lockRaf.getChannel();
            // The channel stays open and cached for the life of the process, since releasing a
            // lock must not close the channel other keys on the same stripe still use.
            OPEN_CHANNELS.put(key, opened);
            return opened;
        }
    }

    /**
     * The child must resolve, after following links and dots, to exactly parent/<its name>; this
     * only matches when parent is already canonical, which is why callers pass a canonicalOrNull
     * base or a path built from one.
     */
    public static boolean isChildOf(File parent, File child) {
        if (parent == null) return false;
        try { return child.getCanonicalFile().equals(new File(parent, child.getName())); } catch (IOException e) { return false; }
    }

    /**
     * Accepts exactly eight lowercase hex digits, so "0A1B2C3D" is rejected; prefetchPackage
     * lowercases hashes before calling it.
     */
    public static boolean isHex8(String s) {
        if (s == null || s.length() != 8) return false;
        for (int i = 0; i < 8; i++) {
            char c = s.charAt(i);
            boolean ok = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f');
            if (!ok) return false;
        }
        return true;
    }

    /**
     * Allows ASCII letters, digits, '_', '-' and '.', with "." and ".." rejected by name; a null,
     * empty or over-long string fails.
     */
    public static boolean isSafeName(int maxLen, String s) {
        if (s == null || s.isEmpty() || s.length() > maxLen) return false;
        if (".".equals(s) || "..".equals(s)) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.';
            if (!ok) return false;
        }
        return true;
    }

    /**
     * A version-like name needs a dot that is neither first nor last and at least one digit: "1.0"
     * passes, while "v1" (no dot), ".5" (leading dot) and "abc.def" (no digit) fail.
     */
    public static boolean isPackageFileName(String s) {
        if (!isSafeName(64, s)) return false;
        if (s.indexOf('.') <= 0 || s.endsWith(".")) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') return true;
        }
        return false;
    }

    // 条带锁文件内的字节区间位置：高位按锁类型分区，低 61 位取键的 SHA-256（失败时用 FNV-1a）
    public static long lockKeyFor(int kind, String resumeKey) {
        // The result is the byte offset locked in the stripe file, so two keys in the same stripe
        // only block each other when kind and hash both match.
        String key = CasKind.prefix(kind) + resumeKey;
        long result;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            long acc = 0L;
            for (int i = 0; i < 8; i++) acc = (acc << 8) | (hash[i] & 0xFFL);
            // Takes the first eight digest bytes big-endian and keeps the low 61 bits, so the hash
            // is never negative and always fits below the next kind's base.
            result = acc & 0x1FFFFFFFFFFFFFFFL;
        } catch (Exception ignored) {
            long hash = 0xCBF29CE484222325L;
            for (int i = 0; i < key.length(); i++) {
                hash ^= key.charAt(i);
                hash *= 0x100000001B3L;
            }
            result = hash & 0x1FFFFFFFFFFFFFFFL;
        }
        // Kind 1 starts at 0, kind 2 at 2^61 and kind 3 at 2^62; with the hash below 2^61 the
        // three ranges never overlap, so a kind-2 commit lock never blocks a kind-1 lease on the
        // same name.
        long base;
        if (kind == 1) {
            base = 0L;
        } else if (kind == 2) {
            base = 2305843009213693952L;
        } else if (kind == 3) {
            base = 4611686018427387904L;
        } else {
            // Any kind outside 1 to 3 ends here with NullPointerException, which acquireLease
            // catches as a RuntimeException and reports as status 3.
            throw new NullPointerException();
        }
        return base + result;
    }

    /**
     * Sums the lengths of files one level inside each shard directory under objects/ plus every
     * file directly in tmp/, lock files included; deeper nesting and anything that fails the
     * isChildOf checks are ignored.
     */
    public static long computeDiskUsage(File baseDir) {
        if (baseDir == null || !baseDir.isDirectory()) return 0L;
        File base = canonicalOrNull(baseDir);
        if (base == null || !base.isDirectory()) return 0L;

        long total = 0L;
        File objectsDir = new File(base, "objects");
        if (objectsDir.isDirectory() && isChildOf(base, objectsDir)) {
            File[] buckets = objectsDir.listFiles();
            if (buckets != null) {
                for (File prefix : buckets) {
                    if (!prefix.isDirectory() || !isChildOf(objectsDir, prefix)) continue;
                    File[] files = prefix.listFiles();
                    if (files == null) continue;
                    for (File f : files) {
                        if (f.isFile() && isChildOf(prefix, f)) total += Math.max(0L, f.length());
                    }
                }
            }
        }
        File tmpDir = new File(base, "tmp");
        if (tmpDir.isDirectory() && isChildOf(base, tmpDir)) {
            File[] files = tmpDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && isChildOf(tmpDir, f)) total += Math.max(0L, f.length());
                }
            }
        }

        return total;
    }

    /**
     * Returns a writer for a fresh download, or null when the entry is missing, the expected size
     * exceeds 128 MiB, the content encoding is unsupported, space cannot be found or the temp
     * lease is busy.
     */
    public final CacheEntryWriter createDownloadSession(CasCacheEntry entry, String resHdr, long expectedBytes, String etag) {
        if (entry == null || maxBytes <= 0) return null;
        if (expectedBytes > 128L * 1024 * 1024) return null;
        int enc = 0;
        // A missing header or "identity" is encoding 1, "gzip" 2 and "deflate" 3; any other value,
        // including stacked encodings such as "gzip, br", makes the response uncacheable.
        if (resHdr == null || resHdr.isEmpty() || "identity".equalsIgnoreCase(resHdr.trim())) {
            enc = 1;
        } else if ("gzip".equalsIgnoreCase(resHdr.trim())) {
            enc = 2;
        } else if ("deflate".equalsIgnoreCase(resHdr.trim())) {
            enc = 3;
        } else {
            return null;
        }
        if (!tmpDir.exists() && !tmpDir.mkdirs()) {
            if (!tmpDir.isDirectory()) return null;
        }
        // 压缩传输时解码前后的数据可能同时落盘，按两倍预留（上限 256MB）
        long reserve = expectedBytes > 0
                ? (enc == 1 ? expectedBytes : Math.min(256L * 1024L * 1024L, expectedBytes * 2L))
                : 64L * 1024;
        // For a 100 MiB gzip body the reserve is min(256 MiB, 200 MiB) = 200 MiB, while an unknown
        // length (0 or less) reserves 64 KiB.
        if (!ensureFreeSpace(reserve)) return null;
        // Packages and bodies of 1 MiB or more first shrink the cache so it can take expectedBytes
        // without exceeding maxBytes; a negative expected size becomes 0 and evictBytes then
        // returns at once.
        if (entry.kind == 4 || expectedBytes >= 1024L * 1024L) {
            evictBytes(Math.max(0L, expectedBytes), null, null);
        }
        String token = UUID.randomUUID().toString();
        // The writer's temp file is named after this token, and the kind-3 lease on it keeps
        // removeStaleFile from deleting the file mid-download.
        CasLookupResult lr = acquireLease(3, token, true);
        if (lr.status != 1) return null;
        CasLockHandle lock2 = (CasLockHandle) lr.value;
        if (lock2 == null) return null;
        // Identity bodies are written straight to a .part file, while compressed ones land in a
        // .wire file; both names are covered by removeStaleFile's lease check.
        File tmp = new File(tmpDir, enc == 1 ? token + ".part" : token + ".wire");
        try {
            // From here the writer owns lock2; only if its constructor fails is the temp file
            // removed and the lease closed here.
            return new CacheEntryWriter(this, entry, enc, tmp, token, lock2, expectedBytes, etag, 0L);
        } catch (IOException e) {
            tmp.delete();
            lock2.close();
            return null;
        }
    }

    /**
     * Counts a hit and adds entryBytes to the saved total when positive; the log line is written
     * for the first 10 hits, every 25th hit and every package or JSON manifest hit.
     */
    public final void recordHit(int kind, long entryBytes) {
        long h = hits.incrementAndGet();
        long sb = entryBytes > 0 ? savedBytes.addAndGet(entryBytes) : savedBytes.get();
        if (h <= 10 || h % 25 == 0 || kind == 4 || kind == 2) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("cas_hit:kind=").append(CasKind.label(kind));
            sb2.append(",bytes=").append(entryBytes);
            MiscUtils.appendLongPair(sb2, ",hits=", h, ",misses=");
            sb2.append(misses.get()).append(",saved_bytes=").append(sb);
            String msg = sb2.toString();
            // Logging failures are swallowed so a missing log backend cannot break hit counting.
            try {
                Log.i("DradaBexHostCas", msg);
            } catch (Throwable e) { }
        }
    }

    /**
     * A positive interval schedules one delayed GcTask in mode 0 unless an immediate run is queued
     * or a delayed one is still pending; a zero or negative interval cancels the pending task,
     * sets gcStopped and queues an immediate run.
     */
    public final void scheduleGc(long minIntervalMs) {
        if (minIntervalMs > 0) {
            synchronized (scheduleLock) {
                if (gcQueued.get()) return;
                if (gcTask != null && !gcTask.isDone()) return;
                try {
                    gcTask = SCHEDULER.schedule(new GcTask(this, 0), minIntervalMs, TimeUnit.MILLISECONDS);
                } catch (RuntimeException e) {
                }
            }
        } else {
            // Cancelling without interrupt lets a delayed task that has already started finish its
            // work.
            synchronized (scheduleLock) {
                if (gcTask != null) {
                    gcTask.cancel(false);
                    gcTask = null;
                }
            }
            gcStopped.set(true);
            triggerGc();
        }
    }

    /**
     * compareAndSet ensures at most one immediate GcTask is queued at a time; concurrent callers
     * return without queueing.
     */
    public final void triggerGc() {
        if (!gcQueued.compareAndSet(false, true)) return;
        try {
            SCHEDULER.execute(new GcTask(this, 1));
        } catch (RuntimeException e) {
            // Clearing the flag after a rejected submission lets a later call try again instead of
            // being blocked forever.
            gcQueued.set(false);
        }
    }

    /**
     * Deletes temp files older than 10 minutes; resume pairs are judged once per key by the newer
     * of their two timestamps, and other files by their own modification time.
     */
    public final void cleanStaleTmp(long nowMs) {
        File base = canonicalOrNull(rootDir);
        if (base == null) return;

        File td = new File(base, "tmp");
        if (td.isDirectory() && isChildOf(base, td)) {
            File[] tmpFiles = td.listFiles();
            if (tmpFiles != null) {
                HashSet resumeSet = new HashSet();
                for (File f : tmpFiles) {
                    if (!f.isFile() || !isChildOf(td, f)) continue;
                    String name = f.getName();
                    // Stripe-style lock files and names of live downloads or commits are left
                    // alone.
                    if (name.endsWith(".lock")) continue;
                    if (activeTempNames.contains(name)) continue;
                    String rk = resumeKeyOf(name);
                    if (rk != null) {
                        // The set makes a part and meta of the same key trigger only one
                        // cleanResume call.
                        if (resumeSet.add(rk)) {
                            cleanResume(nowMs, rk, true);
                        }
                    } else {
                        // 600000 ms is 10 minutes; removeStaleFile still takes the kind-3 lease
                        // for token-named files, so an active writer's file survives even when it
                        // looks old.
                        if (nowMs - f.lastModified() > 600000L) {
                            removeStaleFile(f, name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes every object and temp file that no latch, lease or active name protects, regardless
     * of age, and returns the bytes freed.
     */
    public final long purgeUnused() {
        synchronized (recentFiles) {
            // Clearing recentFiles under its own monitor and bumping generation together means
            // readers never see a cleared list with the old generation.
            generation.incrementAndGet();
            recentFiles.clear();
        }
        unusedCount.set(0L);
        lastEvictScan = 0L;

        // Holding evictionLock keeps evictBytes, evictExcept and evictToFree from scanning the
        // same files while they are being deleted.
        synchronized (evictionLock) {
            File base = canonicalOrNull(rootDir);
            if (base == null || !base.isDirectory()) return 0L;
            long reclaimed = 0L;

            File objectsRoot = new File(base, "objects");
            if (objectsRoot.isDirectory() && isChildOf(base, objectsRoot)) {
                File[] buckets = objectsRoot.listFiles();
                if (buckets != null) {
                    for (File prefix : buckets) {
                        if (!prefix.isDirectory() || !isChildOf(objectsRoot, prefix)) continue;
                        File[] files = prefix.listFiles();
                        if (files != null) {
                            for (File f : files) {
                                if (!f.isFile() || !isChildOf(prefix, f)) continue;
                                String fileName = f.getName();
                                long entryBytes = Math.max(0L, f.length());
                                // The object's file name doubles as the lease key, which matches
                                // the kind-1 lease tryLockEntry takes on entry.objectName, so a
                                // locked entry is skipped.
                                if (deleteIfUnused(f, fileName)) {
                                    reclaimed += entryBytes;
                                    evictedFiles.incrementAndGet();
                                    if (entryBytes > 0) evictedBytes.addAndGet(entryBytes);
                                }
                            }
                        }
                        // A shard directory left empty is removed; a non-empty or unreadable one
                        // stays.
                        String[] remaining = prefix.list();
                        if (remaining != null && remaining.length == 0) {
                            prefix.delete();
                        }
                    }
                }
            }

            File td = new File(base, "tmp");
            if (td.isDirectory() && isChildOf(base, td)) {
                File[] tmpFiles = td.listFiles();
                if (tmpFiles != null) {
                    HashSet seen = new HashSet();
                    for (File f : tmpFiles) {
                        if (!f.isFile() || !isChildOf(td, f)) continue;
                        String name = f.getName();
                        if (activeTempNames.contains(name)) continue;
                        String rk = resumeKeyOf(name);
                        if (rk != null) {
                            if (seen.add(rk)) {
                                // A nowMs of 0 with the age check off means every unprotected
                                // resume pair is removed, not just old ones.
                                reclaimed += cleanResume(0L, rk, false);
                            }
                        } else {
                            if (!name.endsWith(".lock")) reclaimed += removeStaleFile(f, name);
                        }
                    }
                }
            }

            // Recreates the three directories only when the root still exists, so a purge never
            // creates the root itself.
            if (rootDir.exists()) {
                objectsDir.mkdirs();
                tmpDir.mkdirs();
                locksDir.mkdirs();
            }

            return reclaimed;
        }
    }

    /**
     * Returns true when the tmp volume can hold reserveBytes on top of the 512 MiB floor, evicting
     * cached files first when it cannot; an unknown free-space reading (0 or less) counts as
     * enough.
     */
    public final boolean ensureFreeSpace(long reserveBytes) {
        if (minFreeBytes <= 0) return true;
        long usable = tmpDir.getUsableSpace();
        if (usable <= 0) return true;
        long required = minFreeBytes + Math.max(0L, reserveBytes);
        if (usable >= required) {
            // Passing with under 32 MiB to spare still queues an immediate gc so the margin is
            // rebuilt before the next request.
            if (usable < required + 32L * 1024 * 1024) {
                scheduleGc(0L);
            }
            return true;
        }
        // The free-space check repeats under evictionLock because another thread may have freed
        // space while this one waited.
        synchronized (evictionLock) {
            usable = tmpDir.getUsableSpace();
            if (usable <= 0 || usable >= required) return true;
            // The target overshoots by 32 MiB: with a 100 MiB reserve and 600 MiB usable, required
            // is 612 MiB and evictToFree is asked for 612 - 600 + 32 = 44 MiB.
            long needed = required - usable + 32L * 1024 * 1024;
            evictToFree(needed);
            usable = tmpDir.getUsableSpace();
            if (usable <= 0 || usable >= required) return true;
            return false;
        }
    }

    /**
     * Deletes unprotected cache entries in the order given by LongExtractor(2) until neededBytes
     * are reclaimed or the list runs out.
     */
    public final void evictToFree(long neededBytes) {
        if (neededBytes <= 0) return;
        synchronized (evictionLock) {
            long nowMs = System.currentTimeMillis();
            // A scan that recently found or freed nothing is not repeated for 2 s, which keeps
            // repeated low-space calls from rescanning the whole tree; successful runs leave the
            // timer alone.
            if (lastEvictScan > 0 && nowMs - lastEvictScan < 2000L) return;
            IntervalTracker scan = scanEntries(null, null);
            if (scan.intervals.isEmpty()) {
                lastEvictScan = nowMs;
                return;
            }
            // Sorting in place is fine because each scan builds a fresh list.
            scan.intervals.sort(Comparator.comparingLong(new LongExtractor(2)));
            long reclaimed = 0L;
            for (Object o : scan.intervals) {
                FileEntry e = (FileEntry) o;
                if (reclaimed >= neededBytes) break;
                long freed = evictEntry(e);
                if (freed > 0) reclaimed += freed;
            }
            // Entries that are leased or in flight report 0 freed, so a run where every candidate
            // was protected also starts the 2 s back-off.
            if (reclaimed == 0) lastEvictScan = nowMs;
        }
    }

    /**
     * Despite its name this deletes: for one project and version it removes the cached packages,
     * JSON and mfb manifests for each given hash, and package resume pairs, returning the bytes
     * freed; the platform argument fills the version segment and must pass isPackageFileName.
     */
    public final long prefetchPackage(Collection typeHashes, String projectId, String platform) {
        if (!isSafeName(128, projectId) || SYSTEM_DIRS.contains(projectId)) return 0;
        if (!isPackageFileName(platform)) return 0;

        ArrayList entries = new ArrayList();
        // The URLs are built only to pass through identifyRequest, which yields the same
        // objectNames and shards a real request for those paths would produce; no network access
        // happens here.
        String prefix = MiscUtils.concatFive("https://cdn.example/src/", projectId, "/", platform, "/");
        String pkgOs = MiscUtils.concatPair(prefix, "assets@android.7z");
        // A flags value of 1 satisfies identifyRequest's non-zero check; an entry that fails
        // identification is just left out.
        CasCacheEntry pkgEntry = identifyRequest("GET", pkgOs, null, null, 1);
        if (pkgEntry != null) entries.add(pkgEntry);

        String pkgAll = MiscUtils.concatPair(prefix, "assets.7z");
        CasCacheEntry pkgAllEntry = identifyRequest("GET", pkgAll, null, null, 1);
        if (pkgAllEntry != null) entries.add(pkgAllEntry);

        if (typeHashes != null) {
            for (String h : (Collection<String>) typeHashes) {
                if (h == null) continue;
                String hash = h.trim().toLowerCase(Locale.ROOT);
                if (!isHex8(hash)) continue;
                StringBuilder sb1 = new StringBuilder(prefix).append("manifest-").append(hash).append(".json");
                CasCacheEntry m1 = identifyRequest("GET", sb1.toString(), null, null, 1);
                if (m1 != null) entries.add(m1);

                StringBuilder sb2 = new StringBuilder(prefix).append("manifest-").append(hash).append(".mfb");
                CasCacheEntry m2 = identifyRequest("GET", sb2.toString(), null, null, 1);
                if (m2 != null) entries.add(m2);
            }
        }

        // All deletions run under evictionLock so an eviction scan cannot race them; each deletion
        // still checks latches and leases through deleteIfUnused or cleanResume.
        long purged = 0L;
        synchronized (evictionLock) {
            File objectsRoot = null;
            File base = canonicalOrNull(rootDir);
            if (base != null) objectsRoot = new File(base, "objects");
            for (Object o : entries) {
                CasCacheEntry se = (CasCacheEntry) o;
                if (objectsRoot != null && objectsRoot.isDirectory() && isChildOf(base, objectsRoot)) {
                    File bucket = new File(objectsRoot, se.shard);
                    if (bucket.isDirectory() && isChildOf(objectsRoot, bucket)) {
                        File cached = new File(bucket, se.objectName);
                        if (cached.isFile() && isChildOf(bucket, cached)) {
                            long sz = Math.max(0L, cached.length());
                            if (deleteIfUnused(cached, se.objectName)) {
                                purged += sz;
                                evictedFiles.incrementAndGet();
                                if (sz > 0) evictedBytes.addAndGet(sz);
                            }
                        }
                    }
                }
                // Only package entries can have a resume pair, keyed by their objectName as
                // partFileFor and metaFileFor name it.
                if (se.kind == 4) {
                    purged += cleanResume(0L, se.objectName, false);
                }
            }
        }
        return purged;
    }

    /**
     * Resume entries go through cleanResume with no age check and do not touch the eviction
     * counters; object entries are deleted only when unleased and not in flight, and then report
     * their scanned size.
     */
    public final long evictEntry(FileEntry e) {
        long before = e.size;
        String name = e.key;
        if (e.resume) {
            return cleanResume(0L, name, false);
        }
        if (deleteIfUnused(e.file, name)) {
            evictedFiles.incrementAndGet();
            if (before > 0) evictedBytes.addAndGet(before);
            return before;
        }
        return 0L;
    }

    /**
     * Returns the object file for a hit, or null when caching is off, the file is missing or
     * shorter than the minimum for the kind's size class; a missing file reads length 0 and fails
     * the size test before isFile.
     */
    public final File existingFile(CasCacheEntry entry) {
        if (entry == null || maxBytes <= 0) return null;
        File f = entryFile(entry);
        long fLen = f.length();
        // The minimum length comes from the class KindOrdinals assigns the kind: class 1 needs 2
        // bytes, 2 needs 8, 3 needs 32 and any other class 1 byte.
        int sizeClass = KindOrdinals.of(entry.kind);
        long minSize;
        switch (sizeClass) {
            case 1: minSize = 2L; break;
            case 2: minSize = 8L; break;
            case 3: minSize = 32L; break;
            default: minSize = 1L; break;
        }
        if (fLen < minSize) return null;
        if (!f.isFile()) return null;
        long nowMs = System.currentTimeMillis();
        // Reading refreshes the modification time, at most once a minute, so a file's timestamp
        // reflects recent use for the age-based sweeps.
        if (nowMs - f.lastModified() > 60000L) f.setLastModified(nowMs);
        // Asset hits are not remembered; rememberRecent would also ignore kind 1.
        if (entry.kind == 1) return f;
        synchronized (recentFiles) {
            rememberRecent(f, entry.kind);
        }
        return f;
    }

    /**
     * Reads the resume pair of a package through KeyTracker under the entry's stripe lock,
     * returning null when the entry is not a package, caching is off, neither file exists or the
     * locked read fails.
     */
    public final synchronized CasRangeInfo getResumeInfo(CasCacheEntry entry) {
        if (entry.kind != 4 || maxBytes <= 0) return null;
        File partFile = partFileFor(entry);
        File metaFile = metaFileFor(entry);
        if (!partFile.exists() && !metaFile.exists()) return null;
        KeyTracker tracker = new KeyTracker();
        tracker.store = this;
        tracker.partFile = partFile;
        tracker.metaFile = metaFile;
        tracker.entry = entry;
        return (CasRangeInfo) runLocked(entry, null, tracker);
    }

    /**
     * Takes the same kind-1 lease on objectName that deleteIfUnused and cleanResume need, so while
     * the caller holds it neither the object nor its resume pair can be deleted.
     */
    public final CasLookupResult tryLockEntry(CasCacheEntry entry) {
        if (maxBytes <= 0) return new CasLookupResult(3, null, 11);
        return acquireLease(1, entry.objectName, true);
    }

    /**
     * Status 1 carries a CasLockHandle in value, status 2 means the key is held in this process or
     * by another, and status 3 means the lease could not be attempted. With needWrite false,
     * missing locks/ or stripe files are not created.
     */
    public final CasLookupResult acquireLease(int kind, String resumeKey, boolean needWrite) {
        if (resumeKey == null || resumeKey.isEmpty()) return new CasLookupResult(3, null, 11);
        boolean locksDirExists = locksDir.isDirectory();
        if (!locksDirExists && needWrite) {
            locksDirExists = locksDir.mkdirs() || locksDir.isDirectory();
            if (!locksDirExists) return new CasLookupResult(3, null, 11);
        }
        File locksBase = canonicalOrNull(locksDir);
        String locksKey = locksBase != null ? locksBase.getPath() : locksDir.getAbsolutePath();
        // The locks directory is part of the key, so stores rooted at different directories never
        // block each other in ACTIVE_KEYS.
        String lockKey = locksKey + ":" + CasKind.prefix(kind) + resumeKey;

        Object marker = new Object();
        // Claiming the in-process key first is required because the file lock alone would throw
        // OverlappingFileLockException for a second thread in the same JVM.
        if (ACTIVE_KEYS.putIfAbsent(lockKey, marker) != null) return new CasLookupResult(2, null, 11);

        try {
            // With no locks directory on a read-only attempt, the handle guards only within this
            // process and holds no file lock.
            if (!locksDirExists) {
                CasLockHandle lock2 = new CasLockHandle(null, lockKey, marker);
                return new CasLookupResult(1, lock2, 11);
            }
            File lockFile = lockFileFor(resumeKey);
            // A read-only probe on a stripe file that does not exist yet holds only the in-process
            // marker, which avoids creating lock files just to check a key.
            if (!needWrite && !lockFile.isFile()) {
                CasLockHandle lock2 = new CasLockHandle(null, lockKey, marker);
                return new CasLookupResult(1, lock2, 11);
            }
            FileChannel ch = openLockChannel(lockFile);
            // A non-blocking, exclusive lock on the single byte at this key's offset; other keys
            // sharing the stripe file lock other bytes and are unaffected.
            FileLock lock = ch.tryLock(lockKeyFor(kind, resumeKey), 1L, false);
            // Null means another process holds the byte; the marker is withdrawn on this and every
            // other failure path so the key is not left blocked in this process.
            if (lock == null) {
                ACTIVE_KEYS.remove(lockKey, marker);
                return new CasLookupResult(2, null, 11);
            }
            CasLockHandle lock2 = new CasLockHandle(lock, lockKey, marker);
            return new CasLookupResult(1, lock2, 11);
        } catch (OverlappingFileLockException e) {
            ACTIVE_KEYS.remove(lockKey, marker);
            return new CasLookupResult(2, null, 11);
        } catch (IOException | RuntimeException e) {
            ACTIVE_KEYS.remove(lockKey, marker);
            return new CasLookupResult(3, null, 11);
        }
    }

    /**
     * Deletes the file only when no fetch is in flight for the key and the kind-1 lease can be
     * had, returning whether the delete succeeded; without a locks directory only the latch is
     * checked.
     */
    public final boolean deleteIfUnused(File entryPath, String resumeKey) {
        if (resumeKey == null || inFlightLatches.containsKey(resumeKey)) return false;
        if (!locksDir.isDirectory()) return entryPath.delete();
        CasLookupResult cr = acquireLease(1, resumeKey, false);
        CasLockHandle lock2 = (CasLockHandle) cr.value;
        if (cr.status != 1 || lock2 == null) return false;
        try {
            // The latch is checked again after leasing because a fetch may have started between
            // the first check and acquiring the lease.
            if (inFlightLatches.containsKey(resumeKey)) return false;
            return entryPath.delete();
        } finally {
            lock2.close();
        }
    }

    /**
     * Deletes the resume pair for a key and returns the bytes removed, or 0 when it is in flight,
     * leased, locked by a commit, too young when checkAge is set, or absent.
     */
    public final long cleanResume(long nowMs, String resumeKey, boolean checkAge) {
        if (resumeKey == null) return 0L;
        if (inFlightLatches.containsKey(resumeKey)) return 0L;

        CasLockHandle lock2 = null;
        if (locksDir.isDirectory()) {
            CasLookupResult cr = acquireLease(1, resumeKey, false);
            if (cr.status != 1) return 0L;
            lock2 = (CasLockHandle) cr.value;
            if (lock2 == null) return 0L;
        }

        long reclaimed = 0L;
        try {
            // GLOBAL_LOCK is what runLocked holds, so within this process the pair cannot be
            // deleted while savePartial, KeyTracker or a resume writer task is working on it.
            synchronized (GLOBAL_LOCK) {
                File pf = new File(tmpDir, "resume_" + resumeKey + ".part");
                File mf = new File(tmpDir, "resume_" + resumeKey + ".meta");
                if (!pf.exists() && !mf.exists()) return 0L;

                // With checkAge set, a pair whose newer file changed within the last 10 minutes is
                // kept; if both timestamps read 0 the age test does not apply.
                if (checkAge) {
                    long newest = Math.max(pf.exists() ? pf.lastModified() : 0L,
                                           mf.exists() ? mf.lastModified() : 0L);
                    if (newest > 0 && nowMs - newest <= 600000L) return 0L;
                }

                // Trying the kind-2 byte without blocking detects another process inside runLocked
                // for this key; in this process GLOBAL_LOCK already rules that out, so the tryLock
                // cannot overlap one of our own locks.
                FileLock writeLock = null;
                if (locksDir.isDirectory()) {
                    File lf = lockFileFor(resumeKey);
                    if (lf.isFile()) {
                        try {
                            writeLock = openLockChannel(lf).tryLock(lockKeyFor(2, resumeKey), 1L, false);
                        } catch (IOException | RuntimeException e) {
                            return 0L;
                        }
                        if (writeLock == null) return 0L;
                    }
                }
                try {
                    if (pf.isFile()) {
                        long sz = Math.max(0L, pf.length());
                        reclaimed = pf.delete() ? sz : 0L;
                    }
                    if (mf.isFile()) {
                        long sz2 = Math.max(0L, mf.length());
                        if (mf.delete()) reclaimed += sz2;
                    }
                } finally {
                    if (writeLock != null && writeLock.isValid()) {
                        try { writeLock.release(); } catch (IOException | RuntimeException e) { }
                    }
                }
                return reclaimed;
            }
        } finally {
            if (lock2 != null) lock2.close();
        }
    }

    /**
     * Deletes one stale temp file and returns its size, or 0 if it is active, leased or gone;
     * resume and .lock names are deleted directly without a lease.
     */
    public final long removeStaleFile(File file, String name) {
        if (activeTempNames.contains(name)) return 0L;
        String resId = null;
        // The order matters: ".meta.tmp" is tested before ".part", and any "resume_" name is
        // caught first, so a resume part never reaches the token branch.
        if (name.startsWith("resume_") || name.endsWith(".lock")) {
            resId = null;
        } else if (name.endsWith(".meta.tmp")) {
            resId = MiscUtils.substringTrimmed(name, 9, 0);
            if ("".equals(resId)) resId = null;
        } else if (name.endsWith(".part") || name.endsWith(".wire")) {
            resId = MiscUtils.substringTrimmed(name, 5, 0);
            if ("".equals(resId)) resId = null;
        }
        if (resId == null) {
            if (!file.isFile()) return 0L;
            long sz = Math.max(0L, file.length());
            return file.delete() ? sz : 0L;
        }
        // Token-named temp files are guarded by the kind-3 lease that createDownloadSession and
        // adoptExistingFile hold on the same token, so an active writer makes this return 0.
        CasLookupResult cr = acquireLease(3, resId, false);
        CasLockHandle lock2 = (CasLockHandle) cr.value;
        if (cr.status != 1 || lock2 == null) return 0L;
        try {
            // The active-name set is checked again once the lease is held, as a commit may have
            // registered the name in between.
            if (activeTempNames.contains(name)) return 0L;
            if (!file.isFile()) return 0L;
            long sz = Math.max(0L, file.length());
            return file.delete() ? sz : 0L;
        } finally {
            lock2.close();
        }
    }

    /**
     * Runs callback while holding GLOBAL_LOCK and a blocking kind-2 lock on the entry's stripe
     * byte, returning fallback if the directories cannot be made or an IOException or
     * RuntimeException occurs.
     */
    public final Object runLocked(CasCacheEntry entry, Boolean fallback, ValueTask callback) {
        synchronized (GLOBAL_LOCK) {
            if (!tmpDir.isDirectory() && !tmpDir.mkdirs() && !tmpDir.isDirectory()) return fallback;
            if (!locksDir.isDirectory() && !locksDir.mkdirs() && !locksDir.isDirectory()) return fallback;
            FileLock lock = null;
            try {
                FileChannel ch = openLockChannel(lockFileFor(entry.objectName));
                // Unlike acquireLease this lock blocks, so the call waits for another process
                // committing the same key instead of failing.
                lock = ch.lock(lockKeyFor(2, entry.objectName), 1L, false);
                return callback.run();
            } catch (IOException | RuntimeException e) {
                return fallback;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            } finally {
                if (lock != null && lock.isValid()) {
                    try { lock.release(); } catch (IOException | RuntimeException e) { }
                }
            }
        }
    }

    /**
     * Returns an owner handle with a new latch for the first caller per objectName and a waiter
     * handle on the existing latch for the rest, or null when caching is off.
     */
    public final ReleaseLatch beginFetch(CasCacheEntry entry) {
        String resumeKey = entry.objectName;
        if (maxBytes <= 0) return null;
        while (true) {
            CountDownLatch existing = (CountDownLatch) inFlightLatches.get(resumeKey);
            if (existing != null) {
                if (existing.getCount() > 0) return new ReleaseLatch(false, existing, inFlightLatches, resumeKey);
                // A latch already counted down is finished work left in the map; removing it lets
                // the loop install a new one.
                inFlightLatches.remove(resumeKey, existing);
                continue;
            }
            CountDownLatch next = new CountDownLatch(1);
            // putIfAbsent can lose to a concurrent caller, in which case the loop starts over and
            // normally returns that caller's latch as a waiter.
            if (inFlightLatches.putIfAbsent(resumeKey, next) == null) {
                return new ReleaseLatch(true, next, inFlightLatches, resumeKey);
            }
        }
    }

    /**
     * Deletes a package's resume pair under its stripe lock; the existence check beforehand avoids
     * taking the lock when there is nothing to delete.
     */
    public final void discardPartial(CasCacheEntry entry) {
        if (entry == null || entry.kind != 4) return;
        File part = partFileFor(entry);
        File meta = metaFileFor(entry);
        if (!part.exists() && !meta.exists()) return;
        runLocked(entry, null, () -> {
            part.delete();
            meta.delete();
            return null;
        });
    }

    /**
     * Spreads all keys over 64 stripe files regardless of lock kind; masking the sign bit keeps
     * the remainder in 0..63, so bucket 10 gives "stripe_0a.lock".
     */
    public final File lockFileFor(String resumeKey) {
        int hash = resumeKey.hashCode() & 0x7FFFFFFF;
        int bucket = hash % 64;
        String name = String.format(Locale.US, "stripe_%02x.lock", bucket);
        return new File(locksDir, name);
    }

    // 调用方需持有 recentFiles 的锁
    public final void rememberRecent(File file, int kind) {
        if (kind == 1) return;
        Set set = recentFiles;
        // The oldest entry is dropped before adding when the set holds 64, even if file is already
        // present, since LinkedHashSet keeps a re-added element at its original position.
        if (set.size() >= 64) {
            Iterator it = set.iterator();
            if (it.hasNext()) {
                it.next();
                it.remove();
            }
        }
        set.add(file);
    }

    /**
     * Keeps an unfinished package download as the entry's resume pair: the temp file becomes
     * "resume_<name>.part" and "resume_<name>.meta" records bytes kept, total length and
     * validator, the three lines KeyTracker reads back. The meta is written last, so a pair
     * without it is never resumed.
     */
    public static boolean savePartial(HostCasStore store, CasCacheEntry entry, File tmp, long written, long total,
                                      String validator) {
        // The whole swap runs inside runLocked, so a failure there yields FALSE and no other
        // thread in this process can read a half-written pair.
        Object result = store.runLocked(entry, Boolean.FALSE, () -> {
            File part = store.partFileFor(entry);
            File meta = store.metaFileFor(entry);
            // Removing the old meta first means that if publishing the new part fails, no meta is
            // left describing the wrong part.
            meta.delete();
            try {
                publishFile(tmp, part);
                File metaTmp = new File(store.tmpDir, "resume_" + entry.objectName + ".meta.w");
                java.nio.file.Files.write(metaTmp.toPath(),
                        (written + "\n" + total + "\n" + validator + "\n").getBytes(StandardCharsets.UTF_8));
                publishFile(metaTmp, meta);
                return Boolean.TRUE;
            } catch (IOException e) {
                part.delete();
                return Boolean.FALSE;
            }
        });
        return Boolean.TRUE.equals(result);
    }

    /** Counts a large object or resume file and plans a deferred gc run for it. */
    public final void trackLargeFile(File f) {
        // trackedBytes only grows here; the 30 s delay lets several large files share one
        // scheduled gc.
        trackedBytes.addAndGet(Math.max(0L, f.length()));
        scheduleGc(30000L);
    }

    /**
     * These names match the ones cleanResume and scanEntries rebuild from a resume key, which is
     * always the entry's objectName.
     */
    public final File partFileFor(CasCacheEntry entry) {
        String name = CodeUtils.appendTwo(new StringBuilder("resume_"), entry.objectName, ".part");
        return new File(tmpDir, name);
    }

    public final File metaFileFor(CasCacheEntry entry) {
        String name = CodeUtils.appendTwo(new StringBuilder("resume_"), entry.objectName, ".meta");
        return new File(tmpDir, name);
    }

    /**
     * Continues a package download from a saved resume pair, returning null when the entry is not
     * a package, the object already exists, space cannot be found or the locked task fails.
     */
    public final synchronized CacheEntryWriter beginResume(CasCacheEntry entry, CasRangeInfo resumeSource) {
        if (entry == null || resumeSource == null || entry.kind != 4 || maxBytes <= 0) return null;
        // existingFile also refreshes the object's timestamp, so a completed package is served
        // instead of resumed.
        if (existingFile(entry) != null) return null;
        // Only the remaining bytes are reserved: a 50 MiB package resumed at 20 MiB reserves 30
        // MiB, and an offset past the total gives 0, which makes evictBytes do nothing.
        long expectedBytes = Math.max(0L, resumeSource.totalLength - resumeSource.offset);
        if (!ensureFreeSpace(expectedBytes)) return null;
        evictBytes(expectedBytes, null, null);
        CasResumeWriterTask task = new CasResumeWriterTask(this, entry, resumeSource);
        return (CacheEntryWriter) runLocked(entry, null, task);
    }

    /**
     * Evicts in LongExtractor(3) order until the scanned total fits under maxBytes minus
     * reserveBytes; the two protected names are temp file names left out of the scan entirely.
     */
    public final void evictBytes(long reserveBytes, String protectName, String protectName2) {
        if (maxBytes <= 0 || reserveBytes <= 0) return;
        synchronized (evictionLock) {
            long nowMs = System.currentTimeMillis();
            // Stale temp files are cleared first so old downloads are not counted against the cap.
            cleanStaleTmp(nowMs);
            IntervalTracker scan = scanEntries(protectName, protectName2);
            // With maxBytes of 512 MiB and a 100 MiB reserve the cap is 412 MiB; a reserve at or
            // above maxBytes makes the cap 0, so every unprotected entry may go.
            long cap = Math.max(0L, maxBytes - Math.min(reserveBytes, maxBytes));
            long total = scan.nextStart;
            // Temp files that are not resume pairs raise the total but are never candidates, so
            // the loop can end with the total still above the cap.
            if (total <= cap) return;
            scan.intervals.sort(Comparator.comparingLong(new LongExtractor(3)));
            for (Object o : scan.intervals) {
                FileEntry e = (FileEntry) o;
                if (total <= cap) break;
                long freed = evictEntry(e);
                if (freed > 0) total = Math.max(0L, total - freed);
            }
        }
    }

    /**
     * Returns the total bytes and the evictable entries: one per object file, keyed by its name,
     * and one per resume pair. Ordinary temp files are counted but not listed.
     */
    public final IntervalTracker scanEntries(String ph1, String ph2) {
        ArrayList files = new ArrayList();
        long total = 0L;
        File base = canonicalOrNull(rootDir);
        if (base == null || !base.isDirectory()) return new IntervalTracker(0L, files);

        File objectsRoot = new File(base, "objects");
        if (objectsRoot.isDirectory() && isChildOf(base, objectsRoot)) {
            File[] buckets = objectsRoot.listFiles();
            List entries = buckets == null ? Collections.EMPTY_LIST : new ArrayList();
            if (buckets != null) {
                for (File prefix : buckets) {
                    if (!prefix.isDirectory() || !isChildOf(objectsRoot, prefix)) continue;
                    File[] files2 = prefix.listFiles();
                    if (files2 == null) continue;
                    for (File file : files2) {
                        if (file.isFile() && isChildOf(prefix, file)) {
                            entries.add(new FileEntry(file, file.length(), file.lastModified(), file.getName(), false));
                        }
                    }
                }
            }
            for (FileEntry e : (List<FileEntry>) entries) {
                total += e.size;
                files.add(e);
            }
        }

        File tempDir = new File(base, "tmp");
        if (tempDir.isDirectory() && isChildOf(base, tempDir)) {
            File[] tmpFiles = tempDir.listFiles();
            if (tmpFiles != null) {
                HashSet seenResume = new HashSet();
                for (File file : tmpFiles) {
                    if (!file.isFile() || !isChildOf(tempDir, file)) continue;
                    String name = file.getName();
                    // A skipped name is neither counted nor listed, so the caller's own temp file
                    // does not push others out on its behalf.
                    if (name.equals(ph1) || name.equals(ph2)) continue;
                    String rk = resumeKeyOf(name);
                    if (rk != null) {
                        // A pair becomes one entry whose file is the part file even when only the
                        // meta exists, its size is both lengths added and its time comes from the
                        // part when present.
                        if (seenResume.add(rk)) {
                            File partFile = new File(tempDir, MiscUtils.concatThree("resume_", rk, ".part"));
                            File metaFile = new File(tempDir, MiscUtils.concatThree("resume_", rk, ".meta"));
                            long sz = 0L;
                            if (partFile.isFile() && isChildOf(tempDir, partFile)) sz += Math.max(0L, partFile.length());
                            if (metaFile.isFile() && isChildOf(tempDir, metaFile)) sz += Math.max(0L, metaFile.length());
                            if (sz > 0) {
                                total += sz;
                                long mt = partFile.isFile() ? partFile.lastModified() : metaFile.lastModified();
                                files.add(new FileEntry(partFile, sz, mt, rk, true));
                            }
                        }
                    } else {
                        // Ordinary temp files, including active downloads and lock files, count
                        // toward the total only.
                        total += Math.max(0L, file.length());
                    }
                }
            }
        }

        return new IntervalTracker(total, files);
    }

    /**
     * Once the scanned total passes maxBytes, evicts in LongExtractor(4) order down to 85% of
     * maxBytes, sparing targetFile unless it alone exceeds maxBytes.
     */
    public final void evictExcept(File targetFile) {
        synchronized (evictionLock) {
            long nowMs = System.currentTimeMillis();
            cleanStaleTmp(nowMs);
            if (maxBytes <= 0) return;
            IntervalTracker scan = scanEntries(null, null);
            long total = scan.nextStart;
            if (total <= maxBytes) return;
            File targetCanonical = targetFile != null ? canonicalOrNull(targetFile) : null;
            // Evicting to 85% leaves headroom so the next write does not trigger another pass
            // immediately: 536870912 * 85 / 100 = 456340275 bytes.
            long targetSize = maxBytes * 85L / 100L;
            scan.intervals.sort(Comparator.comparingLong(new LongExtractor(4)));
            for (Object o : scan.intervals) {
                FileEntry e = (FileEntry) o;
                if (total <= targetSize) break;
                if (targetCanonical != null) {
                    File entryFile = e.file;
                    // Paths are compared in canonical form, so a different spelling of the
                    // target's path still matches it.
                    if (targetCanonical.equals(canonicalOrNull(entryFile))) {
                        if (e.size <= maxBytes) continue;
                    }
                }
                long freed = evictEntry(e);
                if (freed > 0) total = Math.max(0L, total - freed);
            }
        }
    }

    /**
     * The shard is the first two hex digits of the hash or digest chosen by identifyRequest.
     */
    public final File entryFile(CasCacheEntry entry) {
        return new File(new File(objectsDir, entry.shard), entry.objectName);
    }

    /**
     * The unchecked cast to T is erased at runtime, so any Throwable is rethrown without a throws
     * clause; the RuntimeException return type lets callers write "throw sneakyThrow(e)" so the
     * compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
