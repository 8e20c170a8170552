/*
 * Computes an MD5 hex string or a CRC32 value for a whole file. The file is mapped read-only in
 * regions of at most Integer.MAX_VALUE bytes, and the regions are fed in order to the digest or
 * checksum. getFileMD5 turns the digest bytes into text through bytesToHexString, while
 * getFileCrc32 copies each region through a 64 KiB heap buffer. Both print any exception and
 * return a fixed fallback: an empty string or 0.
 */
package com.taptap.sdk.themis.lite;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.zip.CRC32;

/**
 * 文件MD5、CRC32校验码工具类
 */
public class MD5Util {

    /**
     * Each byte is masked to 0–255 and written as two lowercase hex digits, with a leading 0 below
     * 16, so {0x0A, 0xFF} gives "0aff". Null or empty input returns null, not "".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    // 每段映射的最大长度 2^31-1
    private static final long BUFFER_SIZE = Integer.MAX_VALUE;

    public static String getFileMD5(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {

            FileChannel ch = fis.getChannel();
            long remaining = ch.size();
            // Regions are counted by rounding up. A 5,000,000,000-byte file gives ceil(2.33) = 3
            // regions, while an empty file gives 0, so nothing is mapped and the digest covers no
            // bytes.
            int count = (int) Math.ceil((double) remaining / BUFFER_SIZE);
            MappedByteBuffer[] mbbs = new MappedByteBuffer[count];
            long position = 0;
            long size = BUFFER_SIZE;
            for (int i = 0; i < count; i++) {
                // Only the last region can be shorter than BUFFER_SIZE. Once size shrinks it stays
                // shrunk, which is harmless because no region follows it.
                if (remaining - position < BUFFER_SIZE) {
                    size = remaining - position;
                }
                mbbs[i] = ch.map(FileChannel.MapMode.READ_ONLY, position, size);
                position += size;
            }
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            for (int i = 0; i < mbbs.length; i++) {
                // Each update consumes the region's remaining bytes, and the regions go in file
                // order, so the result equals the digest of the file read front to back.
                messageDigest.update(mbbs[i]);
            }
            return bytesToHexString(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This line is reached only after an exception was caught above.
        return "";
    }


    public static long getFileCrc32(String filePath) {

        File file = new File(filePath);
        // A missing file is logged through LogUtil, which shows only in debuggable builds, and
        // returns 0, the same value that a read failure returns.
        if (!file.exists()) {
            LogUtil.log("file " + file.getAbsolutePath() + " doesn't not exist.");
            return 0;
        }

        FileInputStream fileInputStream;

        try (FileInputStream in = new FileInputStream(file)) {
            fileInputStream = in;
            FileChannel fileChannel = fileInputStream.getChannel();
            long remaining = fileChannel.size();
            int count = (int) Math.ceil((double) remaining / BUFFER_SIZE);
            MappedByteBuffer[] mBuffer = new MappedByteBuffer[count];
            long position = 0;
            long size = BUFFER_SIZE;

            for (int i = 0; i < count; i++) {
                if (remaining - position < BUFFER_SIZE) {
                    size = remaining - position;
                }
                mBuffer[i] = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, size);
                position += size;
            }

            CRC32 crc32 = new CRC32();
            // Each region is read through one small buffer, so the heap never holds a whole
            // region. CRC32.update(ByteBuffer) would need API 26, above the app's minimum.
            byte[] buf = new byte[65536];
            for (int i = 0; i < mBuffer.length; i++) {
                while (mBuffer[i].hasRemaining()) {
                    // Each pass copies at most 64 KiB. A 100,000-byte region takes two passes:
                    // 65,536 bytes, then 34,464.
                    int n = Math.min(buf.length, mBuffer[i].remaining());
                    mBuffer[i].get(buf, 0, n);
                    crc32.update(buf, 0, n);
                }
            }

            // The unsigned 32-bit CRC sits in the low bits of the long, so the value ranges from 0
            // to 4,294,967,295.
            return crc32.getValue();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
