/*
 * Persists EventEntry records to a primary file with a .bak sibling. readIndex fills the caller's
 * key map and its id-to-key array. On a bad version, a missing cipher, a checksum mismatch,
 * trailing bytes or an IOException, it clears both and deletes both files. writeIndex always
 * writes version 2, unencrypted, with a summed entry hash that readIndex recomputes. Entry
 * additions and updates set dirty, only a successful write clears it, and it must be false before
 * readIndex runs.
 */
package unnamed;

import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DiskCacheIndex implements EventIndexStore
{
    public boolean dirty;
    public ReusableBufferedOutputStream encryptedStream;
    public final Cipher cipher = null;
    public final SecretKeySpec keySpec = null;
    public final HostBridge2 files;

    public DiskCacheIndex(File file) {
        HostBridge2 files = new HostBridge2();
        files.primary = file;
        files.secondary = new File(file.getPath() + ".bak");
        this.files = files;
    }

    @Override
    public final void onEntryAdded(EventEntry eventEntry) {
        this.dirty = true;
    }

    @Override
    public final void onEntryUpdated(EventEntry eventEntry, boolean bl) {
        this.dirty = true;
    }

    @Override
    public final void onBytesChanged(long l) {
    }

    @Override
    public final boolean exists2() {
        return ((File) this.files.primary).exists() || ((File) this.files.secondary).exists();
    }

    @Override
    public final void delete() {
        ((File) this.files.primary).delete();
        ((File) this.files.secondary).delete();
    }

    @Override
    public final void readIndex(HashMap hashMap, SparseArray sparseArray) {
        // Reading while unsaved changes exist would overwrite them, so the state check rejects it.
        Checks.checkState(!this.dirty);
        File primary = (File) this.files.primary;
        File file = (File) this.files.secondary;
        if (!primary.exists() && !file.exists()) {
            return;
        }
        DataInputStream stream = null;
        try {
            load:
            {
                // A leftover backup replaces the primary file.
                if (file.exists()) {
                    primary.delete();
                    file.renameTo(primary);
                }
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(primary));
                stream = new DataInputStream(bufferedInputStream);
                // File layout: int version (0 to 2), int flags, an optional 16-byte IV, int count,
                // the entries, the int hash sum, then end of file.
                int version = stream.readInt();
                if (version < 0 || version > 2) {
                    break load;
                }
                // Flag bit 0 marks an encrypted body; when cipher is null such a file cannot be
                // read and is discarded.
                if ((stream.readInt() & 1) != 0) {
                    Cipher cipher = this.cipher;
                    if (cipher == null) {
                        break load;
                    }
                    byte[] iv = new byte[16];
                    stream.readFully(iv);
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                    try {
                        String deviceInfo = Constants.DEVICE_INFO;
                        // Mode 2 is Cipher.DECRYPT_MODE; only the bytes after the IV pass through
                        // the cipher, since the header was already read from the plain buffered
                        // stream.
                        cipher.init(2, this.keySpec, ivParameterSpec);
                    }
                    catch (InvalidKeyException | InvalidAlgorithmParameterException invalidKeyException) {
                        throw new IllegalStateException(invalidKeyException);
                    }
                    stream = new DataInputStream(new CipherInputStream(bufferedInputStream, cipher));
                }
                int count = stream.readInt();
                int hashSum = 0;
                // A repeated key overwrites the earlier HashMap entry while its id stays in the
                // array; the hash still adds every entry read.
                for (int i = 0; i < count; i++) {
                    EventEntry eventEntry = DiskCacheIndex.readEntry(version, stream);
                    String key = eventEntry.key;
                    hashMap.put(key, eventEntry);
                    sparseArray.put(eventEntry.id, key);
                    // The int sum may overflow and wrap; since addition commutes, entry order does
                    // not change it.
                    hashSum += DiskCacheIndex.computeEntryHash(eventEntry, version);
                }
                int storedHash = stream.readInt();
                boolean atEnd = stream.read() == -1;
                if (storedHash != hashSum || !atEnd) {
                    break load;
                }
                Constants.closeQuietly(stream);
                return;
            }
            Constants.closeQuietly(stream);
        }
        catch (IOException iOException) {
            // An I/O failure falls through to clearing the maps and deleting the files, the same
            // as a failed check; other throwables propagate after closing and leave maps and files
            // as they are.
            if (stream != null) {
                Constants.closeQuietly(stream);
            }
        }
        catch (Throwable throwable) {
            if (stream != null) {
                Constants.closeQuietly(stream);
            }
            throw throwable;
        }
        hashMap.clear();
        sparseArray.clear();
        primary.delete();
        file.delete();
    }

    @Override
    public final void writeIndex(HashMap hashMap) throws IOException {
        HostBridge2 files = this.files;
        DataOutputStream dataOutputStream = null;
        try {
            AtomicOutputStream outputStream = files.openAtomicFile();
            ReusableBufferedOutputStream encryptedStream = this.encryptedStream;
            if (encryptedStream == null) {
                this.encryptedStream = new ReusableBufferedOutputStream(outputStream);
            } else {
                encryptedStream.reset(outputStream);
            }
            dataOutputStream = new DataOutputStream(this.encryptedStream);
            // Version 2 and flags 0: writes are never encrypted, whatever the cipher fields hold.
            dataOutputStream.writeInt(2);
            dataOutputStream.writeInt(0);
            dataOutputStream.writeInt(hashMap.size());
            Iterator iterator = hashMap.values().iterator();
            int n2 = 0;
            while (iterator.hasNext()) {
                EventEntry eventEntry = (EventEntry) iterator.next();
                dataOutputStream.writeInt(eventEntry.id);
                dataOutputStream.writeUTF(eventEntry.key);
                AnalyticsStore.writeEvaluationMap(eventEntry.evaluations, dataOutputStream);
                // Hashing with the version-2 rule matches what readIndex recomputes for this
                // version.
                n2 += DiskCacheIndex.computeEntryHash(eventEntry, 2);
            }
            dataOutputStream.writeInt(n2);
            // The backup is deleted only once the new file is closed; a failure before that leaves
            // it for readIndex to restore.
            dataOutputStream.close();
            ((File) files.secondary).delete();
        }
        catch (Throwable throwable) {
            Constants.closeQuietly(dataOutputStream);
            // dirty stays true on failure, so a later flushIfDirty retries.
            throw throwable;
        }
        String deviceInfo = Constants.DEVICE_INFO;
        this.dirty = false;
    }

    @Override
    public final void flushIfDirty(HashMap hashMap) throws IOException {
        if (!this.dirty) {
            return;
        }
        this.writeIndex(hashMap);
    }

    /**
     * Combines the id and the key hash. Below version 2 it folds the eight-byte exo_len value (or
     * -1 when absent) into an int: a length of 5 folds to 5, giving (id * 31 + keyHash) * 31 + 5.
     * Version 2 uses the evaluation map's hashCode instead.
     */
    public static int computeEntryHash(EventEntry eventEntry, int n) {
        int n2 = eventEntry.id * 31 + eventEntry.key.hashCode();
        if (n < 2) {
            byte[] byArray = (byte[]) eventEntry.evaluations.values.get("exo_len");
            long l = byArray != null ? ByteBuffer.wrap(byArray).getLong() : -1L;
            return n2 * 31 + (int) (l ^ l >>> 32);
        } else {
            return n2 * 31 + eventEntry.evaluations.hashCode();
        }
    }

    /**
     * An entry is an id, a UTF key, then either a single long (versions below 2), which is put
     * into an ExpiringStore and decoded, or a full evaluation map.
     */
    public static EventEntry readEntry(int n, DataInputStream dataInputStream) throws IOException {
        EvaluationMap evaluations;
        int n2 = dataInputStream.readInt();
        String string = dataInputStream.readUTF();
        if (n < 2) {
            long l = dataInputStream.readLong();
            ExpiringStore store = new ExpiringStore();
            ExpiringStore.putEmpty(store, l);
            evaluations = EvaluationMap.DECODER.decode(store);
        } else {
            evaluations = AnalyticsStore.readEvaluationMap(dataInputStream);
        }
        return new EventEntry(n2, string, evaluations);
    }
}
