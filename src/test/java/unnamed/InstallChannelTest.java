/*
 * Checks two places a channel can be read from. The first builds a zip whose archive comment is
 * "channel = tap_store", points the application's sourceDir at it and reads the channel from the
 * link that HostCalls hands the page. The second builds files that hold only an APK signing block
 * and an end-of-central-directory record, then calls ChannelExtractor.readChannel on them
 * directly. One JSON value gives channel walle_ch with source walle; the same id written twice
 * gives null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.taptap.lite.HostCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The install channel a packer wrote into the APK, as the deep link hands it to the page. */
@RunWith(RobolectricTestRunner.class)
public class InstallChannelTest {

    @Test
    public void theLinkCarriesTheChannelPackedIntoTheApk() throws Exception {
        File apk = File.createTempFile("lite", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            zip.setComment("channel = tap_store");
        }
        // sourceDir must point at the temp file before HostCalls.start, or the channel would be
        // read from the runner's own APK path.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        HostCalls calls = HostCalls.start(new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://home/a")));
        JSONObject link = new JSONObject(calls.call("lite.deeplink.take", "null", 1)).getJSONObject("link");
        assertEquals("tap_store", link.getString("app_channel"));
        assertEquals("vasdolly", link.getString("app_channel_source"));
    }

    @Test
    public void aSigningBlockChannelIsReadAndAMalformedBlockIsRefused() throws Exception {
        byte[] walle = "{\"channel\":\"walle_ch\",\"x\":\"1\"}".getBytes(StandardCharsets.UTF_8);
        ChannelInfo read = ChannelExtractor.readChannel(apkWithBlock(pair(1903654775, walle)));
        assertEquals("walle_ch", read.channel);
        assertEquals("walle", read.source);
        // A repeated id rejects the whole block, though the wanted value was read before it.
        ByteArrayOutputStream twice = new ByteArrayOutputStream();
        twice.write(pair(1903654775, walle));
        twice.write(pair(1903654775, walle));
        assertNull(ChannelExtractor.readChannel(apkWithBlock(twice.toByteArray())));
    }

    /**
     * Each pair is a little-endian 8-byte length that counts the 4-byte id plus the value, then
     * the id, then the value. The 30-byte walle JSON gives length 34 and a 42-byte pair.
     */
    private static byte[] pair(int id, byte[] value) {
        return ByteBuffer.allocate(12 + value.length).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(4 + value.length).putInt(id).put(value).array();
    }

    /** An APK signing block holding the given id-value pairs, then an empty central directory. */
    private static String apkWithBlock(byte[] pairs) throws Exception {
        // The size field counts the pairs plus the trailing size field (8) and the 16-byte magic,
        // but not the leading size field. One 42-byte pair gives 66, and the buffer is 66 + 8 + 22
        // = 96 bytes.
        long blockSize = pairs.length + 24;
        ByteBuffer file = ByteBuffer.allocate((int) blockSize + 8 + 22).order(ByteOrder.LITTLE_ENDIAN);
        file.putLong(blockSize).put(pairs).putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The central directory is empty and starts right after the magic, so its offset is where
        // the signing block ends. A reader finds the block by stepping back from that offset.
        int centralDirectory = file.position();
        // A 22-byte end-of-central-directory record: its signature, zero disk numbers and entry
        // counts, directory size 0, the directory offset and no comment.
        file.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(centralDirectory).putShort((short) 0);
        File apk = File.createTempFile("block", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), file.array());
        return apk.getPath();
    }
}
