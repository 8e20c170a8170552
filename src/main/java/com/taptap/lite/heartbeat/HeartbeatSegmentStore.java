/*
 * Persists one file per stream in dir and keeps two maps, entries and entrySizes, that mirror the
 * tracked files. Each write goes to a temp file that is synced and then renamed, and the maps
 * change only after the disk step succeeds. Write and delete failures are reported to reporter as
 * named events and returned as false. reload rebuilds the maps from a directory scan and then
 * calls prune, which packs every entry into parallel arrays for HeartbeatStorePolicy.evaluate and
 * deletes the files it names. sortedEntries packs the entries the same way for
 * HeartbeatStorePolicy.order. save, removeEntry and reload are synchronized on the store; prune is
 * not.
 */
package com.taptap.lite.heartbeat;

import com.taptap.lite.telemetry.TelemetryNative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ElapsedRealtimeClock;
import unnamed.SimpleJsonParser;
import unnamed.MiscUtils;
import unnamed.PlaybackSessionInfo;
import unnamed.HeartbeatMetrics;

/**
 * 心跳段的应用私有持久化:每个 stream_id 一个 seg-&lt;id&gt;.json 文件,写入先落 `.tmp` 再改名。
 * 残骸文件(删不掉的 `.tmp` 与无法解析的段)的字节计入 orphanBytes;淘汰由原生策略给出。
 */
public final class HeartbeatSegmentStore {
    public final File dir;
    public final ElapsedRealtimeClock clock;
    public final HeartbeatMetrics reporter;
    // 格式:第一行 JSON 头(stream_id/seq/total_ms/closed/updated_wall_ms/acceptance_id),其后原样 payload。
    public final LinkedHashMap<String, PlaybackSessionInfo> entries = new LinkedHashMap<>();
    /**
     * Holds the byte size of each tracked segment, keyed like entries. save stores the encoded
     * length and reload stores the file length. Every method that changes one map changes the
     * other with it.
     */
    public final LinkedHashMap<String, Long> entrySizes = new LinkedHashMap<>();
    /**
     * Reset by reload and only added to there. prune passes it to the policy inside the config
     * words.
     */
    public long orphanBytes;
    /**
     * How far the last snapshot write got (1 writing, 2 written) and the stream it wrote, so a
     * write that did not finish can be told from one that did.
     */
    public int writeStage;
    public String writeStagePath;

    public HeartbeatSegmentStore(File dir, ElapsedRealtimeClock clock, HeartbeatMetrics reporter) {
        this.dir = dir;
        this.clock = clock;
        this.reporter = reporter;
    }

    /**
     * The header names differ from the fields they come from: stream_id is accountId, seq is
     * createdAt, total_ms is expiresAt, closed is isGuest, updated_wall_ms is duration and
     * acceptance_id is source. The newline after the payload is what lets readEntry find the
     * payload's end with lastIndexOf.
     */
    public static String toJsonLine(PlaybackSessionInfo ga) {
        int cap = 200 + ga.extraJson.length();
        return new StringBuilder(cap).append('{')
            .append("\"stream_id\":").append(SimpleJsonParser.quote(ga.accountId)).append(',')
            .append("\"seq\":").append(ga.createdAt).append(',')
            .append("\"total_ms\":").append(ga.expiresAt).append(',')
            .append("\"closed\":").append(ga.isGuest).append(',')
            .append("\"updated_wall_ms\":").append(ga.duration).append(',')
            .append("\"acceptance_id\":").append(SimpleJsonParser.quote(ga.source))
            .append("}\n").append(ga.extraJson).append('\n').toString();
    }

    // 每条 4 个 long 字 + 1 个标志字 + 65 字节的 stream_id 槽
    public static void fillSlot(long[] slots, int[] flags, byte[] arena, int index, PlaybackSessionInfo ga,
            Long size, int extraFlags) {
        // For example, index 2 fills longs 8 to 11 with seq, updated_wall_ms, total_ms and size,
        // writes flags[2], and fills arena bytes 130 to 194.
        int offset = index * 4;
        slots[offset] = ga.createdAt;
        slots[offset + 1] = ga.duration;
        slots[offset + 2] = ga.expiresAt;
        slots[offset + 3] = size == null ? 0L : size.longValue();
        // Bit 1 carries closed, and callers OR in further bits, such as the 2 that prune sets for
        // its key. A missing size is sent as 0.
        flags[index] = (ga.isGuest ? 1 : 0) | extraFlags;
        HeartbeatOwnerNative.clearSlot(index, ga.accountId, arena);
    }

    public final void recordStage(int stage, String streamId) {
        writeStage = stage;
        writeStagePath = streamId;
    }

    /**
     * The stream id goes into the file name unchanged.
     */
    public final File fileFor(String streamId) { return new File(dir, "seg-" + streamId + ".json"); }

    // 失败只计数并返回 false,不向上抛。
    public final synchronized boolean save(PlaybackSessionInfo ga) {
        String streamId = ga.accountId;
        File target = fileFor(streamId);
        // The temp name ends in .json.tmp, the pattern reload deletes on its next scan if the file
        // is left behind.
        File tmp = new File(dir, target.getName() + ".tmp");
        byte[] data = toJsonLine(ga).getBytes(StandardCharsets.UTF_8);
        try {
            writeSynced(tmp, data);
        } catch (IOException e) {
            tmp.delete();
            reporter.recordEvent("store_write_failed");
            return false;
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            reporter.recordEvent("store_rename_failed");
            return false;
        }
        entries.put(streamId, ga);
        entrySizes.put(streamId, (long) data.length);
        return true;
    }

    /**
     * Uses the same write, sync and rename steps for one fixed file and leaves the maps untouched.
     * Neither of its names starts with seg-, so reload neither loads nor deletes these files.
     */
    public final synchronized boolean saveRevokedAcceptance(String acceptanceId) {
        String id = acceptanceId == null ? "" : acceptanceId;
        File tmp = new File(dir, "revoked-acceptance.tmp");
        byte[] data = ("{\"acceptance_id\":" + SimpleJsonParser.quote(id) + "}\n").getBytes(StandardCharsets.UTF_8);
        try {
            writeSynced(tmp, data);
        } catch (IOException e) {
            tmp.delete();
            reporter.recordEvent("store_write_failed");
            return false;
        }
        if (!tmp.renameTo(new File(dir, "revoked-acceptance"))) {
            tmp.delete();
            reporter.recordEvent("store_rename_failed");
            return false;
        }
        return true;
    }

    /**
     * Protects a newer record: if a later save replaced the entry, its seq differs and the file is
     * kept. For example, an entry saved with seq 7 survives removeEntry(6, id). A failed delete
     * also leaves the maps alone, so they still match the disk.
     */
    public final synchronized boolean removeEntry(long expectedSeq, String streamId) {
        // 只有登记的 seq 与预期一致时才删除
        PlaybackSessionInfo ga = entries.get(streamId);
        if (ga != null && ga.createdAt == expectedSeq) {
            if (!deleteFile(fileFor(streamId))) {
                reporter.recordEvent("store_delete_failed");
                return false;
            }
            entries.remove(streamId);
            entrySizes.remove(streamId);
            return true;
        }
        return false;
    }

    /**
     * 重新扫描目录:删掉残留的 `.tmp`,载入可解析的段;删不掉的 `.tmp` 与无法解析的段计入 orphanBytes。
     * 之后按两种原因各跑一次淘汰。
     */
    public final synchronized void reload() {
        entries.clear();
        entrySizes.clear();
        orphanBytes = 0;
        // Goes on if the directory exists, can be created, or appeared between the two checks;
        // otherwise the maps stay empty.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            reporter.recordEvent("store_unavailable");
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            reporter.recordEvent("store_unavailable");
            return;
        }
        for (File f : files) {
            String name = f.getName();
            // Only segment temp files are removed here; revoked-acceptance.tmp is left alone.
            if (name.startsWith("seg-") && name.endsWith(".json.tmp")) {
                if (!f.delete()) {
                    reporter.recordEvent("store_temp_left");
                    orphanBytes += f.length();
                }
            } else if (name.startsWith("seg-") && name.endsWith(".json")) {
                // Unreadable segments stay on disk and are only counted, so their bytes still
                // reach the policy through orphanBytes.
                PlaybackSessionInfo ga = readEntry(f);
                if (ga == null) {
                    reporter.recordEvent("store_unreadable");
                    orphanBytes += f.length();
                } else {
                    // The key comes from the header's stream_id, not from the file name.
                    entries.put(ga.accountId, ga);
                    entrySizes.put(ga.accountId, f.length());
                }
            }
        }
        // Both passes run with no marked key, reason 1 first and then reason 2, and the second
        // pass sees only the entries the first one left.
        prune(1, null);
        prune(2, null);
    }

    /**
     * 把当前条目交给原生策略评估,按返回的动作逐个删除段文件。
     * attackerKey 对应的条目带标志位 2;evictReason 为 2 时删除失败即停止。
     */
    public final void prune(int evictReason, String attackerKey) {
        TelemetryNative.ensureLoaded();
        // Each entry takes 4 longs, 1 flag int and a 65-byte id slot, packed in the iteration
        // order of entries. The slot numbers in the returned actions map back through this same
        // arena.
        long[] entrySlots = new long[entries.size() * 4];
        int[] entryFlags = new int[entries.size()];
        byte[] entryArena = new byte[entries.size() * 65];
        int entryCount = 0;
        for (PlaybackSessionInfo ga : entries.values()) {
            // equals on a null key is false, so a null second argument marks no entry.
            int flags = (ga.accountId.equals(attackerKey) ? 2 : 0);
            fillSlot(entrySlots, entryFlags, entryArena, entryCount, ga, entrySizes.get(ga.accountId), flags);
            entryCount++;
        }
        // Config words: 2 is the current wall clock, 3 and 4 are the constants noted below, 6 is
        // orphanBytes, 7 is the entry count and 8 is the reason. Word 5 stays 0.
        long[] slots = new long[9];
        slots[0] = 0L;
        slots[1] = 128L;
        slots[2] = System.currentTimeMillis();
        slots[3] = 259200000L; // 3 天(毫秒)
        slots[4] = 4194304L; // 4 MiB
        slots[6] = orphanBytes;
        slots[7] = entryCount;
        slots[8] = evictReason;
        long[] outputs = new long[9];
        // At least one action row is allocated even with no entries, and the policy is told this
        // capacity. Each row holds a slot index, a reason code and a byte count.
        long[] actions = new long[Math.max(1, entryCount) * 3];
        int[] actionCount = new int[1];
        int actionStatus = HeartbeatStorePolicy.evaluate(
            slots,
            entrySlots,
            entryFlags,
            entryArena,
            entryCount,
            outputs,
            actions,
            Math.max(1, entryCount),
            actionCount
        );
        // Nothing is deleted unless the call succeeded, outputs[0] reports 1 and at least one
        // action came back.
        if (actionStatus != 0
            || (int) outputs[0] != 1
            || actionCount[0] <= 0) return;
        for (int i = 0; i < actionCount[0]; i++) {
            int actionOffset = i * 3;
            int slot = (int) actions[actionOffset];
            int reason = (int) actions[actionOffset + 1];
            long bytes = actions[actionOffset + 2];
            // The policy returns slot positions rather than ids, so each position is turned back
            // into a stream id through the arena built above.
            String streamId = HeartbeatOwnerNative.readSlot(slot, entryArena);
            if (deleteFile(fileFor(streamId))) {
                entries.remove(streamId);
                entrySizes.remove(streamId);
                // Reason 0 is counted as expired and any other reason as evicted.
                reporter.recordEvent(reason == 0 ? "expired_segment" : "evicted_segment");
                // 已删字节累加到上报方
                synchronized (reporter) {
                    if (bytes > 0) reporter.evictedBytes += bytes;
                }
            } else {
                reporter.recordEvent("store_delete_failed");
                // For reason 2 the first failed delete ends the pass; for other reasons the loop
                // moves on to the next action.
                if (evictReason == 2) break;
            }
        }
    }

    // 在盘但未登记的段文件名;目录不可列时返回 null
    public final ArrayList<String> untrackedSegmentNames() {
        ArrayList<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            reporter.recordEvent("store_list_failed");
            return null;
        }
        for (File f : files) {
            String name = f.getName();
            if (name.startsWith("seg-") && name.endsWith(".json")) {
                // Here the id is cut from the file name, whereas reload keys entries by the
                // header.
                String streamId = MiscUtils.substringTrimmed(name, 5, 4);
                if (!entries.containsKey(streamId)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    // 按原生策略给出的顺序返回全部段
    public final synchronized ArrayList<PlaybackSessionInfo> sortedEntries() {
        ArrayList<PlaybackSessionInfo> sorted = new ArrayList<>(entries.values());
        // An empty store returns at once, without calling the native code.
        if (sorted.isEmpty()) return sorted;
        long[] orderSlots = new long[sorted.size() * 4];
        int[] orderFlags = new int[sorted.size()];
        byte[] orderArena = new byte[sorted.size() * 65];
        // order receives positions into sorted; for example, order {2, 0, 1} yields the third,
        // first and second entries.
        int[] order = new int[sorted.size()];
        int[] orderCount = new int[1];
        for (int i = 0; i < sorted.size(); i++) {
            PlaybackSessionInfo ga = sorted.get(i);
            fillSlot(orderSlots, orderFlags, orderArena, i, ga, entrySizes.get(ga.accountId), 0);
        }
        TelemetryNative.ensureLoaded();
        int status = HeartbeatStorePolicy.order(orderSlots, orderFlags, orderArena, sorted.size(), order, orderCount);
        // A partial or failed ordering is treated as an error rather than a fallback, so callers
        // never get a list that is missing entries.
        if (status != 0 || orderCount[0] != sorted.size()) {
            throw new IllegalStateException("heartbeat store order unavailable");
        }
        ArrayList<PlaybackSessionInfo> ordered = new ArrayList<>(sorted.size());
        for (int i = 0; i < sorted.size(); i++) ordered.add(sorted.get(order[i]));
        return ordered;
    }

    // 解析一个段文件;读不出或格式不符时返回 null
    public static PlaybackSessionInfo readEntry(File f) {
        String raw;
        try { raw = readText(f); } catch (IOException e) { return null; }
        // The header is everything before the first newline, and the payload is everything between
        // that newline and the last one, so the payload may itself contain newlines. A file with
        // no newline after the payload is rejected.
        int sep = raw.indexOf('\n');
        if (sep <= 0) return null;
        String header = raw.substring(0, sep);
        int end = raw.lastIndexOf('\n');
        if (end <= sep) return null;
        String payload = raw.substring(sep + 1, end);
        try {
            Map<?, ?> fields = SimpleJsonParser.parse(header);
            String streamId = fields.get("stream_id") instanceof String ? (String) fields.get("stream_id") : null;
            Object seq = fields.get("seq");
            Object total = fields.get("total_ms");
            long refUnixMs = 0;
            Object closedV = fields.get("closed");
            boolean closed = false;
            Object stampV = fields.get("updated_wall_ms");
            Object acceptanceV = fields.get("acceptance_id");
            String acceptanceId = "";
            // Every header field must have the exact type. Only acceptance_id may be missing, and
            // then it reads as an empty string.
            if (!(stampV instanceof Long) || !(closedV instanceof Boolean)
                || !(streamId instanceof String) || !(seq instanceof Long) || !(total instanceof Long)
                || (acceptanceV != null && !(acceptanceV instanceof String))) return null;
            refUnixMs = (Long) stampV;
            closed = (Boolean) closedV;
            acceptanceId = (String) acceptanceV;
            if (acceptanceId == null) acceptanceId = "";
            SimpleJsonParser.parse(payload); // payload 也必须是可解析的 JSON
            return new PlaybackSessionInfo(streamId, (Long) seq, (Long) total,
                closed, refUnixMs, payload, acceptanceId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads the whole file into memory in 4 KiB chunks and decodes it as UTF-8. The stream is
     * closed even when a read throws.
     */
    public static String readText(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static boolean deleteFile(File f) {
        if (f.delete()) return true;
        return !f.exists(); // 文件已不存在也算删除成功
    }

    /**
     * Opening the stream truncates any existing file, so a leftover temp file is overwritten from
     * the start. close runs in finally even if the write or the sync fails.
     */
    public static void writeSynced(File f, byte[] data) throws java.io.IOException {
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
            out.flush();
            out.getFD().sync(); // 改名前先落盘
        } finally {
            out.close();
        }
    }
}
