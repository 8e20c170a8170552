/*
 * Holds either a growable bit set or the callbacks that close one download attempt, chosen by
 * kind. As a bit set (kind 2), each node keeps 64 bits and its delegate node keeps the next 64. An
 * index of 64 or more recurses into the child with 64 subtracted, and nodes are created on demand.
 * The download callbacks treat bits as the attempt's task id. Under the DownloadTask's lock they
 * act only while that id is still active and the state is not negative, and they post the
 * StateUpdateTask after the lock is released.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.taptap.lite.download.TaskDeletion;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

/**
 * Multi-purpose holder selected by {@code kind}: a chained 64-bit bitmap (2) or a download task's
 * callbacks (the header reader, start-offset input/output and ad timing kinds are library copies
 * or missing types with no creator: DROPPED-CASES.md).
 */
public final class BitmapChain {
    public final int kind;
    /**
     * Meaning depends on kind: the bitmap word (2) or a task id for the download callbacks.
     */
    public long bits;
    /**
     * Holds the next 64-bit link (2) or a DownloadTask for the download callbacks. The casts fail
     * if kind and delegate disagree.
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
            default:
                bits = 0;
                return;
        }
    }

    /**
     * Example: setBit(130) creates any missing nodes and becomes setBit(66) on the child, then
     * setBit(2) on the grandchild.
     */
    public void setBit(int i) {
        if (i >= 64) {
            ensureChild();
            ((BitmapChain)delegate).setBit(i - 64);
        } else {
            bits |= (1L << i);
        }
    }

    /**
     * Creates no nodes: without a child, a bit at 64 or above is already clear.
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
    * Moves the finished temporary file to the task's target path and sets state -3. stage stays
    * integrity until the move starts and is io from then on, so an exception is reported through
    * fail with the step it reached.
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
                usecase.state = -3;
            }
            DownloadTask usecase2 = (DownloadTask) delegate;
            usecase2.post(new StateUpdateTask(usecase2, 2));
        } catch (Exception e) {
            DownloadTask usecase3 = (DownloadTask) delegate;
            usecase3.fail(bits, stage, null);
        } finally {
            // Runs on every path, including the early returns for a stale id or a negative state.
            taskDeletion.delete();
        }
    }


    /**
     * Counts set bits strictly below i across the chain. Example: bits 0b1011 and i 2 give mask
     * 0b11 and a count of 2. For i of 64 or more, the whole word counts, plus the child's count
     * below i - 64 when a child exists.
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

    public void ensureChild() {
        if ((BitmapChain)delegate == null)
            delegate = new BitmapChain(2);
    }

    /**
     * A reason of exactly cancelled moves a current task to state -2 and posts update 1. Any other
     * reason goes to fail with the reason as the code and the HTTP code as text, or null when
     * there is none.
     */
    public void handleResult(ResourceError result) {
        if (Intrinsics.areEqual(result.reason, "cancelled")) {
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
            String code = result.reason;
            Intrinsics.checkNotNullExpressionValue(code, "code");
            usecase.fail(taskId, code, result.httpCode == null ? null : String.valueOf(result.httpCode));
        }
    }

    /**
     * Testing an index of 64 or more still creates a child, so a read can lengthen the chain.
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
        // Prints the highest word first, with words joined by xx. toBinaryString drops leading
        // zeros, so word widths in the output vary.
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
     * Shifts the bits from i upward by one and writes value at i. The old bit 63 carries into the
     * child's bit 0, and the carry continues whenever a child exists. Example: bits 0b101 with
     * insertBit(1, true) gives lowMask 0b1, then 0b1 | (0b100 << 1) = 0b1001, then 0b1011.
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
            if (carry || (BitmapChain)delegate != null) {
                ensureChild();
                ((BitmapChain)delegate).insertBit(0, carry);
            }
        }
    }

    /**
     * Moves the task to state 2 and posts the progress update outside the lock. A stale id or a negative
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
        usecase2.post(new StateUpdateTask(usecase2, code, extra));
    }

    /**
     * Removes index i, shifts every higher bit in the chain down by one, and returns whether the
     * removed bit was set. Example: bits 0b1101 with removeBit(2) clears to 0b1001, keeps the low
     * part 0b01, and rotates the high part 0b1000 to 0b100, giving 0b101 and true.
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
            // With bit i cleared and the lower bits masked off, the rotation always brings a zero
            // into bit 63, which the child's bit 0 then fills.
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
}
