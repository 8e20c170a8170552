/*
 * Imports user-picked images into app storage and removes image files that are no longer needed.
 * copyImagesFromUris checks each URI's MIME type, streams the data into a ".part" file under a
 * size cap, confirms that it decodes as an image, then renames it to a "review-<uuid>" name and
 * reports url, width and height. pruneOldFiles runs after an import or through pruneExcept, and
 * keeps files named in the text records of the sibling review-records directory plus
 * caller-protected files. Record scanning returns a LayoutState whose complete flag says whether
 * its name set can be relied on; while it is false, pruning deletes only stale ".part" files.
 */
package unnamed;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.system.ErrnoException;
import android.system.Os;
import android.webkit.MimeTypeMap;

import com.taptap.lite.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ReviewImageUtils {

    /**
     * Seven days in milliseconds (604,800,000); unreferenced, unprotected images older than this
     * are deleted outright by pruneOldFiles.
     */
    private static final long DRAFT_MAX_AGE_MS = 7L * 24L * 60L * 60L * 1000L;
    /**
     * 64 × 1024 × 1024 = 67,108,864 bytes; this is the cap on the combined size of non-".part"
     * files, and it is enforced by deleting unreferenced files only.
     */
    private static final long DRAFT_MAX_BYTES = 64L * 1024L * 1024L;
    /**
     * File-count cap for non-".part" files; it is enforced together with DRAFT_MAX_BYTES, and
     * either limit being exceeded starts eviction.
     */
    private static final int DRAFT_MAX_FILES = 24;
    /**
     * 65,536 bytes; a record longer than this is not parsed and makes the lookup incomplete.
     */
    private static final int RECORD_FILE_READ_LIMIT = 64 * 1024;
    /**
     * Once this many records have been counted, the next candidate record makes
     * collectReferencedNames return an incomplete lookup.
     */
    private static final int RECORD_MAX_FILES = 100000;
    /**
     * Extracts image names from record text; names made by copyImagesFromUris ("review-" + UUID +
     * "." + extension) match it, and matches are stored lowercased.
     */
    public static final Pattern REVIEW_FILE_PATTERN = Pattern.compile("review-[0-9a-fA-F-]+\\.[a-z0-9]+", Pattern.CASE_INSENSITIVE);
    public static final String[] ALLOWED_IMAGE_TYPES = new String[]{
            "image/jpeg",
            "image/png",
            "image/webp",
            "image/heic"
    };
    /**
     * Only selection mode depends on maxImages, for example 1 gives a single pick and 3 allows
     * multiple; the picker does not enforce the count, which copyImagesFromUris caps.
     */
    public static Intent createPickImageIntent(int maxImages) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, ALLOWED_IMAGE_TYPES);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxImages > 1);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Returns one map per imported image, in URI order, up to maxImages. A null uris or a
     * maxImages of 0 or less returns an empty list without pruning. Any URI with a missing or
     * disallowed type throws and aborts the rest of the batch, while images already copied stay on
     * disk and in imageFiles.
     */
    public static ArrayList copyImagesFromUris(MainActivity activity, List uris, int maxImages, List imageFiles) throws ImageImportException {
        ArrayList images = new ArrayList();
        if (uris != null) {
            if (maxImages > 0) {
                // The mkdirs result is ignored; if the directory cannot exist, opening the output
                // stream fails and becomes an ImageImportException.
                File targetDir = new File(activity.getFilesDir(), "nsh/review-images");
                targetDir.mkdirs();
                nextUri:
                for (Object object : uris) {
                    Uri uri = (Uri) object;
                    // URIs beyond the cap are skipped without their type being checked.
                    if (images.size() >= maxImages) {
                        break;
                    }
                    File tmpFile;
                    final String type;
                    File outputFile;
                    try {
                        // A resolver RuntimeException is turned into ImageImportException, so
                        // callers only need to handle that one type.
                        type = activity.getContentResolver().getType(uri);
                    } catch (RuntimeException e) {
                        throw new ImageImportException("\u56fe\u7247\u8bfb\u53d6\u5931\u8d25");
                    }
                    // A null type, or a type that matches none of the allowed entries, falls
                    // through to the unsupported-format throw after the loop.
                    if (type != null) {
                        int length = ALLOWED_IMAGE_TYPES.length;

                        for (int i = 0; i < length; i++) {
                            if (ALLOWED_IMAGE_TYPES[i].equalsIgnoreCase(type)) {
                                // A null or empty extension becomes "img", giving a name such as
                                // "review-<uuid>.img", which REVIEW_FILE_PATTERN still matches.
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                                if (extension != null) {
                                    if (extension.isEmpty()) {
                                        extension = "img";
                                    }
                                } else {
                                    extension = "img";
                                }
                                outputFile = new File(targetDir, "review-" + UUID.randomUUID() + "." + extension);
                                // Bytes land in a ".part" sibling first, so a final-named file
                                // exists only after validation; pruning deletes unprotected
                                // ".part" files older than 15 minutes.
                                tmpFile = new File(targetDir, outputFile.getName() + ".part");
                                // Per-image limit of 20971520 bytes (20 × 1024 × 1024).
                                long maxBytes = 20971520L;
                                // Both paths are recorded before any data is written, which lets
                                // deleteAll remove the partial or finished file if this image or a
                                // later one fails.
                                imageFiles.add(tmpFile);
                                imageFiles.add(outputFile);
                                InputStream inputStream = null;
                                FileOutputStream fos = null;
                                Map image;
                                try {
                                    try {
                                        inputStream = activity.getContentResolver().openInputStream(uri);
                                        if (inputStream == null) {
                                            throw new ImageImportException("\u56fe\u7247\u8bfb\u53d6\u5931\u8d25");
                                        }

                                        fos = new FileOutputStream(tmpFile);
                                        byte[] buf = new byte[32768];
                                        long totalBytes = 0L;

                                        while (true) {
                                            int n = inputStream.read(buf);
                                            // read returns -1 at end of stream; the size check
                                            // happens before the write, so a 20,971,521-byte
                                            // source fails with at most 20,971,520 bytes written
                                            // to the ".part" file.
                                            if (n <= 0) {
                                                break;
                                            }

                                            totalBytes += (long) n;
                                            if (totalBytes > maxBytes) {
                                                throw new ImageImportException("\u56fe\u7247\u8fc7\u5927");
                                            }

                                            fos.write(buf, 0, n);
                                        }

                                        // The data is flushed, synced to disk and the stream
                                        // closed before decoding and renaming. Nulling fos keeps
                                        // the failure handler from closing it a second time.
                                        fos.flush();
                                        fos.getFD().sync();
                                        fos.close();
                                        fos = null;

                                        // A source that yields no bytes is rejected even though
                                        // the copy succeeded.
                                        if (totalBytes == 0L) {
                                            throw new ImageImportException("\u56fe\u7247\u8bfb\u53d6\u5931\u8d25");
                                        }

                                        // Only the header is decoded here; a file whose dimensions
                                        // cannot be read is rejected as an unsupported format.
                                        int[] dimensions = decodeImageSize(tmpFile);
                                        if (dimensions == null) {
                                            throw new ImageImportException("\u56fe\u7247\u683c\u5f0f\u4e0d\u652f\u6301");
                                        }
                                        try {
                                            // The rename stays within one directory, so the final
                                            // name appears in a single step, and only for a file
                                            // that passed every check.
                                            Os.rename(tmpFile.getAbsolutePath(), outputFile.getAbsolutePath());
                                        } catch (ErrnoException renameError) {
                                            throw new ImageImportException("\u56fe\u7247\u6682\u5b58\u5931\u8d25");
                                        }
                                        // LinkedHashMap keeps the keys in the order url, width,
                                        // height.
                                        image = new LinkedHashMap();
                                        image.put("url", outputFile.getAbsolutePath());
                                        image.put("width", dimensions[0]);
                                        image.put("height", dimensions[1]);
                                    } catch (IOException | RuntimeException readError) {
                                        throw new ImageImportException("\u56fe\u7247\u8bfb\u53d6\u5931\u8d25");
                                    }
                                } catch (Throwable failure) {
                                    try {
                                        if (inputStream != null) {
                                            inputStream.close();
                                        }
                                    } catch (IOException ignored) {

                                    } finally {
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (IOException ignored) {

                                            }
                                        }

                                    }

                                    throw failure;
                                }

                                // On success only the input stream is still open here, because fos
                                // was closed and nulled after the copy.
                                try {
                                    inputStream.close();
                                } catch (IOException ignored) {

                                }

                                images.add(image);
                                // Moves on to the next URI and skips the unsupported-format throw
                                // below, which only unmatched types reach.
                                continue nextUri;
                            }
                        }
                    }
                    throw new ImageImportException("\u56fe\u7247\u683c\u5f0f\u4e0d\u652f\u6301");
                }

                // Every file this call recorded, plus any the caller already listed, is protected,
                // so the new images survive even though no record names them yet.
                HashSet protectedFiles = imageFiles == null ? new HashSet() : new HashSet(imageFiles);
                pruneOldFiles(targetDir, System.currentTimeMillis(), protectedFiles);
            }
        }
        return images;
    }

    /**
     * Prunes the directory, protecting only keepUrl in both its given and canonical forms; an
     * empty keepUrl protects nothing.
     */
    public static void pruneExcept(File directory, String keepUrl) {
        if (!directory.isDirectory()) {
            return;
        }

        HashSet<File> retained = new HashSet<File>();
        if (!keepUrl.isEmpty()) {
            File kept = new File(keepUrl);
            retained.add(kept);
            try {
                retained.add(kept.getCanonicalFile());
            } catch (IOException ignored) {
            }
        }
        pruneOldFiles(directory, System.currentTimeMillis(), retained);
    }

    /**
     * True only when the child's canonical path equals parent plus the child's name, meaning a
     * direct entry not redirected elsewhere by a symlink. The parent is compared as given, so
     * callers pass canonical parents. Example: if /base/nsh/review-records links to /tmp/x, its
     * canonical path /tmp/x differs and the result is false.
     */
    public static boolean isChildOf(File parent, File child) throws IOException {
        return parent != null && child != null && new File(parent, child.getName()).equals(child.getCanonicalFile());
    }

    /**
     * The record lookup comes from the "review-records" sibling of the canonical directory. A
     * missing records directory gives a complete, empty lookup, so every unprotected file counts
     * as unreferenced. An invalid records directory, an I/O error or a missing parent gives an
     * incomplete lookup, so every non-".part" file counts as referenced and only stale ".part"
     * files can be deleted.
     */
    public static void pruneOldFiles(File directory, long nowMs, HashSet protectedFiles) {
        if (directory.isDirectory()) {
            File canonicalDir;
            try {
                canonicalDir = directory.getCanonicalFile();
                if (!canonicalDir.isDirectory()) {
                    return;
                }
            } catch (IOException ignored) {
                return;
            }
            File[] files = canonicalDir.listFiles();
            if (files != null) {
                LayoutState recordLookup;
                File nshDir = canonicalDir.getParentFile();
                if (nshDir != null && nshDir.isDirectory()) {
                    File recordsDir = new File(nshDir, "review-records");
                    try {
                        if (!recordsDir.exists()) {
                            recordLookup = new LayoutState(Collections.emptySet(), true);
                        } else if (!recordsDir.isDirectory() || !isChildOf(nshDir, recordsDir)) {
                            recordLookup = new LayoutState(Collections.emptySet(), false);
                        } else {
                            recordLookup = collectReferencedNames(recordsDir.getCanonicalFile());
                        }
                    } catch (IOException ignored) {
                        recordLookup = new LayoutState(Collections.emptySet(), false);
                    }
                } else {
                    recordLookup = new LayoutState(Collections.emptySet(), false);
                }

                // Given and canonical forms are both stored, so a protected file matches whichever
                // form the directory listing produces.
                HashSet<File> protectedPaths = new HashSet<File>();

                for (File protectedFile : (HashSet<File>) protectedFiles) {
                    if (protectedFile != null) {
                        protectedPaths.add(protectedFile);

                        try {
                            protectedPaths.add(protectedFile.getCanonicalFile());
                        } catch (IOException ignored) {
                        }
                    }
                }

                ArrayList activeFiles = new ArrayList();
                long totalBytes = 0;
                int validFiles = 0;

                for (File file : files) {
                    // Entries that are not regular files, or that resolve outside the directory,
                    // give null and are neither deleted nor counted.
                    File canonicalFile = resolveCanonicalChild(canonicalDir, file);
                    if (canonicalFile != null) {
                        String name = canonicalFile.getName();
                        boolean protectedFile = protectedPaths.contains(file) || protectedPaths.contains(canonicalFile);
                        // A modification time in the future counts as age 0, so such a file is
                        // never old enough to delete.
                        long ageMs = nowMs > canonicalFile.lastModified() ? nowMs - canonicalFile.lastModified() : 0;

                        if (name.endsWith(".part")) {
                            // Abandoned partial copies are removed after 15 minutes
                            if (!protectedFile && ageMs > 900_000L) {
                                canonicalFile.delete();
                            }
                        } else {
                            // The lookup stores lowercased names, so the file name is lowercased
                            // before the check. For example, "Review-AB12.JPG" is found when a
                            // record mentions "review-ab12.jpg".
                            boolean referenced = !recordLookup.complete || ((Set) recordLookup.names).contains(name.toLowerCase(Locale.ROOT)) || protectedFile;
                            if (!referenced && ageMs > DRAFT_MAX_AGE_MS) {
                                canonicalFile.delete();
                            } else {
                                // Referenced and unreferenced survivors both count toward the size
                                // and count caps, but only unreferenced ones become eviction
                                // candidates.
                                totalBytes += Math.max(0L, canonicalFile.length());
                                if (referenced) {
                                    ++validFiles;
                                } else {
                                    activeFiles.add(canonicalFile);
                                }
                            }
                        }
                    }
                }

                // Candidates are sorted by the long key from LongExtractor(1) and deleted in that
                // order until both caps hold. Example: 20 referenced plus 10 candidates is 30
                // files, so at most 6 are removed when size is within the limit. Referenced files
                // are never evicted, so the caps can stay exceeded once no candidates remain.
                if (validFiles + activeFiles.size() > DRAFT_MAX_FILES || totalBytes > DRAFT_MAX_BYTES) {
                    activeFiles.sort(Comparator.comparingLong(new LongExtractor(1)));
                    int remainingFiles = validFiles + activeFiles.size();

                    for (int x = 0, size = activeFiles.size(); x < size; ++x) {
                        File unpinnedFile = (File) activeFiles.get(x);
                        if (remainingFiles <= DRAFT_MAX_FILES && totalBytes <= DRAFT_MAX_BYTES) {
                            break;
                        }

                        long length = Math.max(0L, unpinnedFile.length());
                        // Counters only change when the delete succeeds; a failed delete leaves
                        // them unchanged and the loop moves on to the next candidate.
                        if (unpinnedFile.delete()) {
                            --remainingFiles;
                            // The clamp keeps the total at zero or above if a file's length
                            // changed since it was counted.
                            totalBytes = Math.max(0L, totalBytes - length);
                        }
                    }

                }
            }
        }
    }

    /**
     * Reads records from <argument>/nsh/review-records. If nsh or the records directory is absent,
     * the lookup is complete and empty, meaning nothing is referenced. A null argument, a path
     * that is not a direct directory child, or an I/O error gives an incomplete lookup.
     */
    public static LayoutState loadReviewRecords(File imagesDir) {
        if (imagesDir == null) {
            return new LayoutState(Collections.emptySet(), false);
        }

        try {
            File canonicalImages = imagesDir.getCanonicalFile();
            File nshDir = new File(canonicalImages, "nsh");
            if (!nshDir.exists()) {
                return new LayoutState(Collections.emptySet(), true);
            }

            if (!nshDir.isDirectory() || !isChildOf(canonicalImages, nshDir)) {
                return new LayoutState(Collections.emptySet(), false);
            }

            File recordsDir = new File(nshDir, "review-records");
            if (!recordsDir.exists()) {
                return new LayoutState(Collections.emptySet(), true);
            }

            if (!recordsDir.isDirectory() || !isChildOf(nshDir, recordsDir)) {
                return new LayoutState(Collections.emptySet(), false);
            }

            return collectReferencedNames(recordsDir.getCanonicalFile());
        } catch (IOException ignored) {
            return new LayoutState(Collections.emptySet(), false);
        }
    }

    /**
     * Only ".rec" files and ".tmp-" files modified within the last 60,000 ms (or in the future)
     * are read; any other entry is ignored without affecting completeness. Each considered entry
     * that cannot be resolved, is too long or cannot be read clears the complete flag, while its
     * names, if any, are skipped.
     */
    public static LayoutState collectReferencedNames(File recordsDir) {
        File[] files = recordsDir.listFiles();
        if (files == null) {
            return new LayoutState(Collections.emptySet(), false);
        }

        // An empty directory means no records exist, which is a complete lookup and not a failed
        // one.
        if (files.length == 0) {
            return new LayoutState(Collections.emptySet(), true);
        }

        HashSet<String> names = new HashSet<String>();
        boolean complete = true;
        int scanned = 0;
        long nowMs = System.currentTimeMillis();

        for (File recordFile : files) {
            String fileName = recordFile.getName();
            boolean validTmp = fileName.startsWith(".tmp-") && (nowMs <= recordFile.lastModified() || nowMs - recordFile.lastModified() <= 60_000);
            if ((fileName.endsWith(".rec") || validTmp)) {
                // scanned counts only entries accepted for reading, so the entry that comes after
                // 100,000 accepted ones returns the names gathered so far, marked incomplete.
                if (scanned >= RECORD_MAX_FILES) {
                    return new LayoutState(names, false);
                }

                File recordSource = resolveCanonicalChild(recordsDir, recordFile);
                if (recordSource == null) {
                    complete = false;
                } else {
                    long length = recordSource.length();
                    if (length >= 0L && length <= RECORD_FILE_READ_LIMIT) {
                        ++scanned;
                        // An empty record counts as scanned and contributes no names while leaving
                        // the lookup complete.
                        if (length == 0L) {
                            continue;
                        }

                        String content = null;
                        try (InputStream inputStream = new FileInputStream(recordSource)) {
                            // The initial capacity is min(4096, 65536) = 4096 bytes; the buffer
                            // grows as chunks are appended.
                            ByteArrayOutputStream output = new ByteArrayOutputStream(Math.min(4096, RECORD_FILE_READ_LIMIT));
                            byte[] buffer = new byte[4096];

                            while (true) {
                                int readLength = inputStream.read(buffer);
                                if (readLength <= 0) {
                                    // Content is only set at end of stream, so breaking out on the
                                    // size limit leaves it null.
                                    content = new String(output.toByteArray(), StandardCharsets.UTF_8);
                                    break;
                                }

                                // A record growing past the limit is treated as unreadable
                                if (output.size() + readLength > RECORD_FILE_READ_LIMIT) {
                                    break;
                                }
                                output.write(buffer, 0, readLength);
                            }
                        } catch (IOException ignored) {
                            content = null;
                        }

                        if (content == null) {
                            complete = false;
                        } else {
                            Matcher matcher = REVIEW_FILE_PATTERN.matcher(content);

                            // Every match in the record is added, so one record can reference
                            // several images.
                            while (matcher.find()) {
                                names.add(matcher.group().toLowerCase(Locale.ROOT));
                            }
                        }
                    } else {
                        complete = false;
                    }
                }
            }
        }

        return new LayoutState(names, complete);
    }

    /**
     * Returns the canonical file only when child is a direct, non-redirected entry of parent and a
     * regular file. A null child, a directory or an I/O error gives null.
     */
    public static File resolveCanonicalChild(File parent, File child) {
        try {
            if (child != null && isChildOf(parent, child)) {
                File canonical = child.getCanonicalFile();
                return !canonical.isFile() ? null : canonical;
            }
        } catch (IOException ignored) {
        }

        return null;
    }

    /**
     * With inJustDecodeBounds only the header is read and no bitmap is allocated; the size comes
     * back in outWidth and outHeight. Returns {width, height}, or null when either value is not
     * positive or reading the file fails.
     */
    public static int[] decodeImageSize(File imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try (InputStream inputStream = new FileInputStream(imageFile)) {
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException | RuntimeException ignored) {
            return null;
        }

        if (options.outWidth > 0 && options.outHeight > 0) {
            return new int[]{options.outWidth, options.outHeight};
        } else {
            return null;
        }
    }

    /**
     * Deletes each listed File that exists, ignoring whether the delete worked, then empties the
     * list; a null list does nothing.
     */
    public static void deleteAll(List imageFiles) {
        if (imageFiles == null) {
            return;
        }
        for (Object object : imageFiles) {
            File file = (File) object;
            if (file.exists()) {
                file.delete();
            }

        }
        imageFiles.clear();

    }

    /**
     * A ".part" file is stale once it is more than 900,000 ms (15 minutes) old, and a future
     * timestamp never is. Any other file counts only when the lookup is complete and lacks its
     * lowercased name; unlike pruneOldFiles, age and protection are not considered. With an
     * incomplete lookup every non-".part" file gives false.
     */
    public static boolean isStaleOrUnreferenced(File imageFile, LayoutState recordLookup, long nowMs) {
        String fileName = imageFile.getName();
        if (fileName.endsWith(".part")) {
            return nowMs > imageFile.lastModified() && nowMs - imageFile.lastModified() > 900_000;
        } else {
            return recordLookup.complete && !((Set) recordLookup.names).contains(fileName.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Returns the canonical base/nsh/review-images directory only when both levels exist as
     * directories and are direct, non-redirected children; otherwise, including for a null base or
     * an I/O error, it returns null.
     */
    public static File getReviewImagesDir(File baseDir) {
        if (baseDir == null) {
            return null;
        } else {
            try {
                File canonicalBase = baseDir.getCanonicalFile();
                File nshDir = new File(canonicalBase, "nsh");
                if (nshDir.isDirectory() && isChildOf(canonicalBase, nshDir)) {
                    File imagesDir = new File(nshDir, "review-images");
                    return imagesDir.isDirectory() && isChildOf(nshDir, imagesDir) ? imagesDir.getCanonicalFile() : null;
                } else {
                    return null;
                }
            } catch (IOException ignored) {
                return null;
            }
        }
    }

}
