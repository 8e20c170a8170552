/*
 * Maps a bundle id to its on-disk slot under the app's private files directory: a directory of
 * candidate, current and previous archives plus a sibling .drch backup archive. Every path is
 * canonicalized and checked to sit directly inside its expected parent. activateCandidate rotates
 * the archives, restoreFromBackup moves the backup into a slot file, and withSlotLock runs an
 * operation under a process-wide monitor and a file lock.
 */
package com.tapsdk.tapad.internal.runtime.bundle;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import unnamed.MiscUtils;

public final class BundleSlot {
    /**
     * Static, so slots of different bundles are serialized against each other too.
     */
    public static final Object LOCK = new Object();

    public final File slotRoot;
    public final File archiveFile;

    public BundleSlot(Context context, String bundleId) {
        if (context == null || !BundleIds.isValidId(bundleId)) {
            throw new IllegalArgumentException("invalid bundle slot id");
        }

        String safeBundleId =
                "core".equals(bundleId) ? "core_mediation" : bundleId;
        File bundleRootDir = canonicalFile(
                new File(context.getApplicationContext().getFilesDir(), "dirichlet/bundles")
        );
        this.slotRoot = canonicalFile(new File(bundleRootDir, safeBundleId));
        this.archiveFile = canonicalFile(
                new File(bundleRootDir, MiscUtils.concatPair(safeBundleId, ".drch"))
        );

        // Canonical paths resolve links and dot segments, so an id resolving anywhere but directly
        // under the bundles directory throws.
        if (
                !bundleRootDir.equals(slotRoot.getParentFile())
                        || !bundleRootDir.equals(archiveFile.getParentFile())
        ) {
            throw new IllegalArgumentException("bundle slot escaped private bundle directory");
        }
    }

    public boolean activateCandidate() {
        File candidateFile = resolveSlotFile("candidate.drch");
        File currentFile = resolveSlotFile("current.drch");
        File previousFile = resolveSlotFile("previous.drch");
        if (
                !candidateFile.isFile()
                        || (!slotRoot.isDirectory() && !slotRoot.mkdirs())
                        || !canonicalFile(slotRoot).equals(slotRoot)
        ) {
            return false;
        }

        // Previous is deleted first so the rename has a free target; with no current, the
        // candidate becomes current and previous is untouched.
        if (currentFile.isFile()) {
            if (previousFile.exists() && !previousFile.delete()) {
                return false;
            }
            if (!currentFile.renameTo(previousFile)) {
                return false;
            }
        }
        // If this rename fails, false is returned with current already moved to previous.
        return candidateFile.renameTo(currentFile);
    }

    public boolean restoreFromBackup(File targetFile) {
        File canonicalTarget = canonicalFile(targetFile);
        // && binds tighter than ||, so the target must be one of the three slot files, the backup
        // must exist, the parent must exist or be made, and an existing target must be deleted.
        if (
                !canonicalTarget.equals(resolveSlotFile("candidate.drch"))
                        && !canonicalTarget.equals(resolveSlotFile("current.drch"))
                        && !canonicalTarget.equals(resolveSlotFile("previous.drch"))
                        || !archiveFile.isFile()
                        || targetFile.getParentFile() == null
                        || !targetFile.getParentFile().isDirectory()
                        && !targetFile.getParentFile().mkdirs()
                        || targetFile.exists() && !targetFile.delete()
        ) {
            return false;
        }
        return archiveFile.renameTo(targetFile);
    }

    public Object withSlotLock(Operation operation) throws IOException {
        if (operation == null) {
            throw new IllegalArgumentException("operation == null");
        }

        // The monitor serializes threads in this process and the FileLock on .slot.lock serializes
        // other processes; both are released after run returns or throws.
        synchronized (LOCK) {
            if (
                    (!slotRoot.isDirectory() && !slotRoot.mkdirs())
                            || !canonicalFile(slotRoot).equals(slotRoot)
            ) {
                throw new IOException("cannot create bundle slot root " + slotRoot);
            }

            File lockFile = resolveSlotFile(".slot.lock");
            try (
                    RandomAccessFile accessFile = new RandomAccessFile(lockFile, "rw");
                    FileChannel channel = accessFile.getChannel();
                    FileLock lock = channel.lock()
            ) {
                return operation.run();
            }
        }
    }

    public File resolveSlotFile(String fileName) {
        // A name with a separator or .. resolves to another parent and throws; e.g. "../x" lands
        // in the bundles directory.
        File resolved = canonicalFile(new File(slotRoot, fileName));
        if (!slotRoot.equals(resolved.getParentFile())) {
            throw new IllegalStateException("bundle slot escaped slot root");
        }
        return resolved;
    }

    public static File canonicalFile(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalStateException("cannot resolve bundle slot path", e);
        }
    }
}
