/*
 * Persists analytics state as files in one directory: a JSON journal with one event per line, an
 * owner record, cached evaluations and a policy document. Events are appended to the journal with
 * fsync and rolled back on failure. load parses the journal back, skipping and counting the lines
 * that parseEvent rejects. rewriteJournal and the JSON writers each write a temp file, sync it and
 * rename it into place. A revoked marker file makes the next load wipe the store through clearAll,
 * which also writes that marker when the journal cannot be deleted, so the wipe is retried.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsStore {
    /**
     * Each path field is typed Object but holds a File set by the constructor, and every method
     * casts it back before use.
     */
    public final Object directory;
    public Object journalFile;
    public Object journalTmpFile;
    public Object ownerFile;
    /**
     * Holds owner.json.tmp, the staging file that writeOwner renames onto owner.json.
     */
    public Object eventDatabase;
    /**
     * Holds the revoked marker path; load only checks whether this file exists, not what it
     * contains.
     */
    public Object journalIndex;

    /**
     * Returns null instead of throwing for any rejected line, so load can count it as corrupt. An
     * accepted line needs v equal to 1, an id of 1 to 64 chars, a positive at, an object ev,
     * non-negative a and next, a Boolean urgent if present, and a pending_parent of 1 to 64 chars
     * if present.
     */
    public static FrozenEvent parseEvent(String line) {
        try {
            JSONObject json = new JSONObject(line);
            if (json.optInt("v", 0) != 1) {
                return null;
            }
            String id = json.optString("id", "");
            long timestamp = json.optLong("at", 0L);
            Object event = json.opt("ev");
            if (id.isEmpty() || id.length() > 64 || timestamp <= 0L || !(event instanceof JSONObject)) {
                return null;
            }
            int attempts = json.optInt("a", 0);
            long nextRetryAt = json.optLong("next", 0L);
            if (attempts < 0 || nextRetryAt < 0L) {
                return null;
            }
            boolean urgent = false;
            if (json.has("urgent")) {
                Object urgentValue = json.opt("urgent");
                if (!(urgentValue instanceof Boolean)) {
                    return null;
                }
                urgent = (Boolean) urgentValue;
            }
            String eventJson = ((JSONObject) event).toString();
            // An event whose action is app_entry_v2 may be up to 139264 UTF-8 bytes and every
            // other event is capped at 8192, so a 9000-byte event passes only when it is
            // app_entry_v2.
            boolean lifecycleEvent = "app_entry_v2".equals(((JSONObject) event).optString("action", ""));
            int maxEventBytes = lifecycleEvent ? 139264 : 8192;
            if (eventJson.getBytes(StandardCharsets.UTF_8).length > maxEventBytes) {
                return null;
            }
            String pendingParent = json.has("pending_parent") ? json.getString("pending_parent") : null;
            if (pendingParent != null && (pendingParent.isEmpty() || pendingParent.length() > 64)) {
                return null;
            }
            return new FrozenEvent(urgent, timestamp, id, eventJson, attempts, nextRetryAt, pendingParent);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null when the file is missing, including when it disappears between the exists check
     * and opening it; a file over 8388608 bytes (8 MiB) fails with an IOException.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        if (!file.exists()) {
            return null;
        }
        if (file.length() > 8388608L) {
            throw new IOException("journal too large");
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream((int) Math.max(64L, file.length()));
        try (FileInputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = input.read(buffer)) > 0) {
                // The cap is checked again while reading because the file can grow after its
                // length was checked.
                if ((long) output.size() + read > 8388608L) {
                    throw new IOException("journal too large");
                }
                output.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            if (file.exists()) {
                throw e;
            }
            return null;
        }
        return output.toByteArray();
    }

    /**
     * Appends one JSON line and fsyncs it before returning. If writing or syncing fails, the file
     * is truncated back to its earlier length so no partial line remains; if that truncation also
     * fails, a JournalRollbackException wrapping the original error is thrown instead.
     */
    public void appendEvent(FrozenEvent event) throws IOException {
        File file = (File) this.journalFile;
        File directory = (File) this.directory;
        // The second isDirectory check covers the directory being created by someone else between
        // the first check and mkdirs, which then returns false.
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("analytics directory unavailable");
        }
        byte[] bytes = (event.toJson() + "\n").getBytes(StandardCharsets.UTF_8);
        long originalLength = file.exists() ? file.length() : 0L;
        // The stream is opened outside the catch, so a failure to open propagates directly, with
        // nothing written and nothing to roll back.
        FileOutputStream stream = new FileOutputStream(file, true);
        IOException failure = null;
        try (FileOutputStream output = stream) {
            output.write(bytes);
            output.flush();
            output.getFD().sync();
        } catch (IOException e) {
            failure = e;
        }
        if (failure == null) {
            return;
        }
        // Roll the journal back to its length before the failed append.
        try (RandomAccessFile random = new RandomAccessFile(file, "rw")) {
            random.setLength(Math.max(0L, originalLength));
            random.getFD().sync();
        } catch (IOException e) {
            throw new JournalRollbackException(failure);
        }
        throw failure;
    }

    /**
     * Temp files go first, then the journal. If the journal cannot be deleted, the revoked marker
     * is written so the next load calls clearAll again, and false is returned with the owner and
     * evaluation files untouched. On success the marker itself is removed; policy.json is never
     * deleted here.
     */
    public boolean clearAll() {
        File owner = (File) this.ownerFile;
        File tmpOwner = (File) this.journalTmpFile;
        tmpOwner.delete();
        ((File) this.eventDatabase).delete();
        File journal = (File) this.journalFile;
        boolean cleared = !journal.exists() || journal.delete();
        if (!cleared) {
            writeRevokedMarker();
            return false;
        }
        owner.delete();
        ((File) this.journalIndex).delete();
        File directory = (File) this.directory;
        new File(directory, "evaluations.json.tmp").delete();
        new File(directory, "evaluations.json").delete();
        // True only when the journal, events.log.tmp and owner.json are all gone.
        return !journal.exists() && !tmpOwner.exists() && !owner.exists();
    }

    public JSONObject readEvaluations() throws IOException {
        File evaluationsFile = new File((File) this.directory, "evaluations.json");
        // A file over 1048576 bytes counts as absent, the same limit writeEvaluations applies;
        // content that is not valid JSON also yields null.
        if (!evaluationsFile.exists() || evaluationsFile.length() > 1048576L) {
            return null;
        }
        byte[] data = readFileBytes(evaluationsFile);
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Failures are swallowed, so the marker may not be written, and callers get no signal of that.
     */
    public void writeRevokedMarker() {
        File directory = (File) this.directory;
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            return;
        }
        try (FileOutputStream output = new FileOutputStream((File) this.journalIndex, false)) {
            output.write('1');
            output.flush();
            output.getFD().sync();
        } catch (IOException e) {
        }
    }

    /**
     * A missing file yields null, but content that is not valid JSON yields an empty object, so
     * the two cases give different results.
     */
    public JSONObject readOwner() throws IOException {
        byte[] data = readFileBytes((File) this.ownerFile);
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Returns a TypedComponent of the corrupt-line count and the parsed events. If the revoked
     * marker is present, the store is wiped and an empty result is returned. For example, a
     * three-line journal whose middle line has v equal to 2 yields count 1 and the other two
     * events in file order.
     */
    public TypedComponent load() throws IOException {
        File dir = (File) this.directory;
        File journal = (File) this.journalFile;
        if (((File) this.journalIndex).exists()) {
            clearAll();
            return new TypedComponent(0, new ArrayList());
        }
        ArrayList events = new ArrayList();
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("analytics directory unavailable");
        }
        ((File) this.journalTmpFile).delete();
        if (journal.isDirectory()) {
            throw new IOException("journal is not a file");
        }
        if (!journal.exists()) {
            return new TypedComponent(0, events);
        }
        if (journal.length() > 8388608L) {
            throw new IOException("journal too large");
        }
        int corruptEvents = 0;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new SizeLimitedInputStream(new FileInputStream(journal)), StandardCharsets.UTF_8),
                16384)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped and are not counted as corrupt.
                if (line.isEmpty()) {
                    continue;
                }
                FrozenEvent event = parseEvent(line);
                if (event == null) {
                    corruptEvents++;
                } else {
                    events.add(event);
                }
            }
        } catch (FileNotFoundException e) {
            // A journal deleted between the exists check and opening is treated as empty.
            if (journal.exists()) {
                throw e;
            }
            return new TypedComponent(0, events);
        }
        return new TypedComponent(corruptEvents, events);
    }

    /**
     * Serializes every event as one line into events.log.tmp, syncs it and renames it over
     * events.log; an empty list leaves an empty journal. The temp file is deleted when writing or
     * the rename fails.
     */
    public void rewriteJournal(ArrayList events) throws IOException {
        File tmp = (File) this.journalTmpFile;
        File dir = (File) this.directory;
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("analytics directory unavailable");
        }
        StringBuilder builder = new StringBuilder();
        int size = events.size();
        for (int i = 0; i < size; i++) {
            FrozenEvent event = (FrozenEvent) events.get(i);
            builder.append(event.toJson()).append('\n');
        }
        byte[] bytes = builder.toString().getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream output = new FileOutputStream(tmp, false)) {
            output.write(bytes);
            output.flush();
            output.getFD().sync();
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        if (!tmp.renameTo((File) this.journalFile)) {
            tmp.delete();
            throw new IOException("journal replace failed");
        }
    }

    /**
     * Fails silently. Data over 1048576 UTF-8 bytes is not written, so readEvaluations accepts any
     * file this method produces.
     */
    public void writeEvaluations(JSONObject data) {
        File file = (File) this.directory;
        if (!file.isDirectory() && !file.mkdirs() && !file.isDirectory()) {
            return;
        }
        byte[] bytes = data.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 1048576L) {
            return;
        }
        File tmp = new File((File) this.directory, "evaluations.json.tmp");
        try (FileOutputStream output = new FileOutputStream(tmp, false)) {
            output.write(bytes);
            output.flush();
            output.getFD().sync();
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(new File((File) this.directory, "evaluations.json"))) {
            tmp.delete();
        }
    }

    /**
     * Returns true only after owner.json.tmp has been written, synced and renamed onto owner.json;
     * the temp file is deleted on any failure.
     */
    public boolean writeOwner(JSONObject data) {
        File tmp = (File) this.eventDatabase;
        File dir = (File) this.directory;
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            return false;
        }
        try (FileOutputStream output = new FileOutputStream(tmp, false)) {
            output.write(data.toString().getBytes(StandardCharsets.UTF_8));
            output.flush();
            output.getFD().sync();
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        if (tmp.renameTo((File) this.ownerFile)) {
            return true;
        }
        tmp.delete();
        return false;
    }

    /**
     * Uses the same temp, sync and rename steps as writeOwner, with policy.json.tmp and
     * policy.json; no size limit applies.
     */
    public boolean writePolicy(JSONObject data) {
        File dir = (File) this.directory;
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            return false;
        }
        File tmp = new File(dir, "policy.json.tmp");
        try (FileOutputStream output = new FileOutputStream(tmp, false)) {
            output.write(data.toString().getBytes(StandardCharsets.UTF_8));
            output.flush();
            output.getFD().sync();
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        if (!tmp.renameTo(new File(dir, "policy.json"))) {
            tmp.delete();
            return false;
        }
        return true;
    }

    /**
     * Only builds paths; nothing is created on disk until a write or load runs.
     */
    public AnalyticsStore(File directory) {
        this.directory = directory;
        this.journalFile = new File(directory, "events.log");
        this.journalTmpFile = new File(directory, "events.log.tmp");
        this.ownerFile = new File(directory, "owner.json");
        this.eventDatabase = new File(directory, "owner.json.tmp");
        this.journalIndex = new File(directory, "revoked");
    }
}
