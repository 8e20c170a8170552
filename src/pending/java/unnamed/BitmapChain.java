package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.SystemClock;

import com.taptap.lite.download.TaskDeletion;

import java.io.EOFException;
import java.io.File;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import kotlin.jvm.internal.Intrinsics;

/**
 * Multi-purpose holder selected by {@code kind}: a chained 64-bit bitmap (2), a header reader over a
 * buffered source (3), an input wrapper that hides a start offset (5), or an ad timing holder (7).
 */
public final class BitmapChain implements wq0, ChannelProvider {
    public final int kind;
    /**
     * Meaning depends on kind: the bitmap word (2), the remaining header byte budget (3), the
     * hidden start offset (5), the creation time from elapsedRealtime (7), or a task id for the
     * download callbacks.
     */
    public long bits;
    /**
     * Holds the next 64-bit link (2), the source (3), the wrapped input (5), an AdMetadataBuilder
     * (7), or a DownloadTask for the download callbacks. The casts fail if kind and delegate
     * disagree.
     */
    public Object delegate;

    public BitmapChain(long bits, Object delegate, int kind) {
        this.kind = kind;
        this.bits = bits;
        this.delegate = delegate;
    }

    public BitmapChain(int kind) {
        this.kind = kind;
        switch (kind) {
            case 7:
                AdMetadataBuilder builder = new AdMetadataBuilder();
                builder.count = 0;
                builder.enabled = true;
                builder.silent = false;
                builder.retried = false;
                builder.extras = null;
                this.delegate = builder;
                // elapsedRealtime counts monotonically from boot, so wall-clock changes do not
                // affect the stamp.
                this.bits = SystemClock.elapsedRealtime();
                return;
            default:
                // Other kinds start as an empty bitmap word with no next link.
                bits = 0;
                return;
        }
    }

    /**
     * An index of 64 or more walks to the next link and allocates it if absent. Each link holds
     * bits 0 to 63 of its own range.
     */
    public void setBit(int i) {
        if (i >= 64) {
            ensureChild();
            ((BitmapChain)delegate).setBit(i - 64);
        } else {
            bits |= (1L << i);
        }
    }

    @Override
    public final void a(int offset, int length, byte[] buffer) {
        ((wq0)delegate).a(offset, length, buffer);
    }

    @Override
    public final boolean b(byte[] buffer, int offset, int length, boolean allowEndOfInput) {
        return ((wq0)delegate).b(buffer, 0, length, allowEndOfInput);
    }

    @Override
    public final int c(int offset, int length, byte[] target) {
        return ((wq0)delegate).c(offset, length, target);
    }

    @Override
    public final boolean d(int length, boolean allowEndOfInput) {
        return ((wq0)delegate).d(length, true);
    }

    @Override
    public final boolean e(byte[] buffer, int offset, int length, boolean allowEndOfInput) {
        return ((wq0)delegate).e(buffer, offset, length, allowEndOfInput);
    }

    @Override
    public final long f() {
        // Kind 5 subtracts the hidden offset from every position, so callers see the input as
        // starting at zero. The constructor check keeps the results non-negative.
        return ((wq0)delegate).f() - bits;
    }

    @Override
    public final void g(int i) {
        ((wq0)delegate).g(i);
    }

    @Override
    public final long getPosition() {
        return ((wq0)delegate).getPosition() - bits;
    }

    @Override
    public final int h(int i) {
        return ((wq0)delegate).h(i);
    }

    @Override
    public final long i() {
        return ((wq0)delegate).i() - bits;
    }

    @Override
    public final void j() {
        ((wq0)delegate).j();
    }

    @Override
    public final void release() {
        ((ChannelProvider)delegate).release();
    }

    @Override
    public final void l(int i) {
        ((wq0)delegate).l(i);
    }

    /**
     * Stamps the creation time into extras under a fixed key, creating the map if absent. It then
     * copies the builder into a new AdMetadata with phase 2. The extras map is shared with the
     * builder, not copied.
     */
    public AdMetadata toMetadata() {
        int i = 2;
        AdMetadataBuilder info = (AdMetadataBuilder) delegate;
        long id = bits;

        Long repair = Long.valueOf(id);
        if (info.extras == null) {
            info.extras = new HashMap<>();
        }
        info.extras.put("csj_b_st_ts", repair);

        AdMetadata mManifest = new AdMetadata();
        mManifest.name = info.name;
        mManifest.type = info.type;
        mManifest.value = info.value;
        mManifest.count = info.count;
        mManifest.enabled = info.enabled;
        mManifest.silent = info.silent;
        mManifest.tag = info.tag;
        mManifest.retried = info.retried;
        mManifest.extraData = info.extraData;
        mManifest.phase = i;
        mManifest.extras = info.extras;

        return mManifest;
    }


    /**
     * Clearing beyond the end of the chain does nothing and never allocates links.
     */
    public void clearBit(int i) {
        if (i >= 64) {
            BitmapChain child = (BitmapChain)delegate;
            if (child != null) {
                child.clearBit(i - 64);
            }
        } else {
            bits &= ~(1L << i);
        }
    }

   /**
    * Runs only while bits still names the active task and its state is non-negative; negative
    * states are final. The stage variable records which step threw, for the failure report. The
    * finally block deletes taskDeletion on every path, including the early returns.
    */
   public final void commitDownload(TaskDeletion taskDeletion) {
       String stage = "integrity";
        try {
            DownloadTask usecase = (DownloadTask) delegate;
            long taskId = bits;
            synchronized (usecase) {
                if (usecase.activeTaskId != taskId) {
                    return;
                }
                int i = usecase.state;
                if (i < 0) {
                    return;
                }
                usecase.currentPath.set(taskDeletion.file.getAbsolutePath());
                usecase.currentPath.remove();
                stage = "io";
                DownloadTask.moveFile(usecase, taskDeletion.file, new File(usecase.targetPath));
                // The value -3 marks completion. The update is posted only after the lock is
                // released.
                usecase.state = -3;
            }
            DownloadTask usecase2 = (DownloadTask) delegate;
            usecase2.post(new StateUpdateTask(usecase2, 2));
        } catch (Exception e) {
            DownloadTask usecase3 = (DownloadTask) delegate;
            usecase3.fail(bits, stage, null);
        } finally {
            taskDeletion.delete();
        }
    }


    /**
     * Counts the set bits at indices below i across the whole chain. For example, bits 0b1011 with
     * i 2 gives mask 0b11 and a count of 2.
     */
    public int countBitsBefore(int i) {
        BitmapChain child = (BitmapChain)delegate;
        if (child == null) {
            if (i >= 64) {
                return Long.bitCount(bits);
            } else {
                return Long.bitCount(bits & ((1L << i) - 1));
            }
        } else {
            if (i < 64) {
                return Long.bitCount(bits & ((1L << i) - 1));
            } else {
                return Long.bitCount(bits) + child.countBitsBefore(i - 64);
            }
        }
    }

    @Override
    public final TrackWriter createTrack(int id, int type) {
        return ((ChannelProvider)delegate).createTrack(id, type);
    }

    public void ensureChild() {
        if ((BitmapChain)delegate == null)
            delegate = new BitmapChain(2);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length)
            throws InterruptedIOException, UnsupportedEncodingException, DataReadException, ParseFailureException {
        return ((wq0)delegate).read(buffer, offset, length);
    }

    @Override
    public final void readFully(byte[] buffer, int offset, int length) {
        ((wq0)delegate).readFully(buffer, offset, length);
    }

    /**
     * A cancelled result moves the task to -2, under the same id and state guard. Any other code
     * is passed to fail, which requires code to be non-null.
     */
    public void handleResult(DownloadResult result) {
        if (Intrinsics.areEqual(result.code, "cancelled")) {
            DownloadTask usecase = (DownloadTask) delegate;
            long taskId = bits;
            synchronized (usecase) {
                if (usecase.activeTaskId != taskId) {
                    return;
                }
                int state = usecase.state;
                if (state < 0) {
                    return;
                }
                usecase.state = -2;
            }
            DownloadTask usecase2 = (DownloadTask) delegate;
            usecase2.post(new StateUpdateTask(usecase2, 1));
        } else {
            DownloadTask usecase = (DownloadTask) delegate;
            long taskId = bits;
            String code = result.code;
            Intrinsics.checkNotNullExpressionValue(code, "code");
            usecase.fail(taskId, code, result.detail);
        }
    }

    /**
     * Testing index 64 or more allocates the missing link, so a read can grow the chain.
     */
    public boolean testBit(int i) {
        if (i >= 64) {
            ensureChild();
            return ((BitmapChain)delegate).testBit(i - 64);
        } else {
            return (bits & (1L << i)) != 0;
        }
    }

    @Override
    public String toString() {
        // Higher links print first, separated by xx. toBinaryString drops leading zeros, so the
        // words can differ in width.
        switch (kind) {
            case 2:
                if ((BitmapChain)delegate == null) {
                    return Long.toBinaryString(bits);
                } else {
                    return ((BitmapChain)delegate).toString() + "xx" + Long.toBinaryString(bits);
                }
            default:
                return super.toString();
        }
    }

    /**
     * Shifts the bits at i and above up by one and carries bit 63 into index 0 of the next link.
     * For example, bits 0b101 with insertBit(1, true) keeps the low part 0b1, shifts 0b100 to
     * 0b1000, then sets bit 1, giving 0b1011.
     */
    public void insertBit(int i, boolean value) {
        if (i >= 64) {
            ensureChild();
            ((BitmapChain)delegate).insertBit(i - 64, value);
        } else {
            boolean carry = false;
            if ((bits & 0x8000000000000000L) != 0) {
               carry = true;
            }
            long lowMask = (1L << i) - 1;
            bits = (bits & lowMask) | ((bits & ~(lowMask)) << 1);
            if (value) {
                setBit(i);
            } else {
                clearBit(i);
            }
            // An existing link must shift too even when carry is false, or its bits would stay
            // misaligned with this word.
            if (carry || (BitmapChain)delegate != null) {
                ensureChild();
                ((BitmapChain)delegate).insertBit(0, carry);
            }
        }
    }

    @Override
    public final void attach(TimedSource timedSource) {
        ((ChannelProvider)delegate).attach(new OffsetTimedSource(this, timedSource, timedSource));
    }

    /**
     * Moves the task to state 2 and posts AdErrorTask outside the lock. A stale id or a negative
     * state makes it a no-op.
     */
    public void finishWith(long code, Long extra) {
        int i = 2;
        DownloadTask usecase = (DownloadTask) delegate;
        long taskId = bits;
        synchronized (usecase) {
            if (usecase.activeTaskId != taskId) {
                return;
            }
            int state = usecase.state;
            if (state < 0) {
                return;
            }
            usecase.state = i;
        }
        DownloadTask usecase2 = (DownloadTask) delegate;
        usecase2.post(new AdErrorTask(usecase2, code, extra, 0));
    }

    /**
     * Reads lines until an empty one. Each line's length is charged against the byte budget in
     * bits, which readLineStrict receives as its limit. A line whose only colon is its first
     * character gets an empty name. A line with no colon is kept whole as the value.
     */
    public i91 readHeaders() throws EOFException {
        TypedComponent builder = new TypedComponent(5);
        while (true) {
            String readUtf8LineStrict = ((SourceStream)delegate).readLineStrict(bits);
            bits -= readUtf8LineStrict.length();
            if (readUtf8LineStrict.length() != 0) {
                int colon = StringUtils.indexOfChar(readUtf8LineStrict, ':', 1, 4);
                if (colon != -1) {
                    String name = readUtf8LineStrict.substring(0, colon);
                    Intrinsics.checkNotNullExpressionValue(name, "substring(...)");
                    String value = readUtf8LineStrict.substring(colon + 1);
                    Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                    CoreUtils.addHeader(builder, name, value);
                } else if (readUtf8LineStrict.charAt(0) == ':') {
                    String value = readUtf8LineStrict.substring(1);
                    Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                    CoreUtils.addHeader(builder, "", value);
                } else {
                    CoreUtils.addHeader(builder, "", readUtf8LineStrict);
                }
            } else {
                return builder.toHeaders();
            }
        }
    }

    /**
     * Removes bit i, shifts the higher bits down, and pulls index 0 of the next link into bit 63.
     * The shifted part never has bit 0 set, so rotateRight acts as an unsigned shift. For example,
     * bits 0b1011 with removeBit(1) returns true and leaves 0b101.
     */
    public boolean removeBit(int i) {
        if (i >= 64) {
            ensureChild();
            return ((BitmapChain)delegate).removeBit(i - 64);
        } else {
            long mask = 1L << i;
            boolean wasSet = (bits & mask) != 0;
            long cleared = bits & ~mask;
            this.bits = cleared;
            long lowMask = mask - 1;
            this.bits = (cleared & lowMask) | Long.rotateRight(~lowMask & cleared, 1);
            BitmapChain child = (BitmapChain)delegate;
            if (child != null) {
                if (child.testBit(0)) {
                    setBit(63);
                }
                ((BitmapChain)delegate).removeBit(0);
            }
            return wasSet;
        }
    }

    public void clearAll() {
        bits = 0;
        BitmapChain child = (BitmapChain)delegate;
        if (child != null) {
            child.clearAll();
        }
    }

    public BitmapChain(Object delegate, long bits, int kind) {
        this.kind = kind;
        this.delegate = delegate;
        this.bits = bits;
    }

    public BitmapChain(BufferedSourceImpl bufferedSourceImpl) {
        this.kind = 3;
        Intrinsics.checkNotNullParameter(bufferedSourceImpl, "source");
        this.delegate = bufferedSourceImpl;
        // Remaining byte budget for header lines.
        this.bits = 262144L;
    }

    public BitmapChain(wq0 extractorInput, long offset) {
        this.kind = 5;
        this.delegate = extractorInput;
        // Rejects an offset past the current position, so relative positions start at zero or
        // above.
        Checks.checkArgument(extractorInput.getPosition() >= offset);
        this.bits = offset;
    }
}
