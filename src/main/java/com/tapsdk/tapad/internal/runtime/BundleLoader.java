package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

import com.tapsdk.tapad.internal.runtime.bundle.BundleInstaller;
import com.tapsdk.tapad.internal.runtime.bundle.BundleSlot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * Installs one bundle from its slot's stored files (candidate, current, previous .drch). The
 * runtime checks each file's signature and version itself; a file it refuses is not retried here.
 */
public final class BundleLoader {
    public final String bundleName;
    public final BundleSlot storage;

    public BundleLoader(Context context, String bundleName) {
        this.bundleName = bundleName;
        this.storage = new BundleSlot(context, bundleName);
    }

    /**
     * A waiting candidate is promoted first unless the bundle is deferred (forced overrides
     * that). If current is refused, previous is tried as the last good copy. Without a stored
     * copy the runtime takes, it is asked for the copy built into it (no bytes), where it has one.
     */
    public boolean install(BundleInstaller installer, boolean deferred, boolean forced) {
        boolean stored = ((!deferred || forced) && storage.resolveSlotFile("candidate.drch").isFile()
                ? installCandidate(installer)
                : installCurrent(installer)) || installFile(installer, "previous.drch");
        return stored || installer.install(new byte[0], 0L, 0);
    }

    public boolean installCandidate(BundleInstaller installer) {
        return storage.activateCandidate() && installCurrent(installer);
    }

    public boolean installCurrent(BundleInstaller installer) {
        return installFile(installer, "current.drch");
    }

    private boolean installFile(BundleInstaller installer, String fileName) {
        File file = storage.resolveSlotFile(fileName);
        if (!file.isFile()) {
            return false;
        }
        byte[] bytes;
        try {
            bytes = readAll(file);
        } catch (IOException unreadable) {
            return false;
        }
        // The version and flags are the bundle's own: the runtime reads them from the signed file.
        return bytes.length > 0 && installer.install(bytes, 0L, 0);
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
