package com.taptap.lite.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.taptap.lite.HostCalls;
import com.taptap.lite.stubserver.LiteApiServer;
import com.taptap.lite.stubserver.ReviewImageServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * A review's drafts and images: lite.reviewRecord keeps a draft per key, lite.pickReviewImages
 * opens the system picker for up to three photos, lite.uploadReviewImage uploads one.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewCallsTest {

    @Test
    public void draftsAreKeptByKeyAndThePickerOpens() throws Exception {
        HostCalls calls = HostCalls.start();
        String key = "\"key\":\"lite.review.v1.game-7\"";
        assertEquals("null", calls.call("lite.reviewRecord", "{\"action\":\"write\"," + key + ",\"value\":\"\u597d\u73a9\"}", 1));
        assertEquals("{\"value\":\"\u597d\u73a9\"}", calls.call("lite.reviewRecord", "{\"action\":\"read\"," + key + "}", 2));
        assertEquals("null", calls.call("lite.reviewRecord", "{\"action\":\"remove\"," + key + "}", 3));
        assertEquals("null", calls.call("lite.reviewRecord", "{\"action\":\"read\"," + key + "}", 4));
        assertEquals("null \u53c2\u6570\u65e0\u6548", calls.call("lite.reviewRecord", "{\"action\":\"read\",\"key\":\"other\"}", 5));

        calls.view.hostMessage("lite.pickReviewImages", "{\"limit\":5}", 6);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(calls.activity).getNextStartedActivityForResult();
        assertEquals(4101, picker.requestCode);
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        assertEquals(3, picker.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        shadowOf(calls.activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("{\"images\":[]}", calls.reply(6));
    }

    /**
     * A picked image uploads for a signed-in user: the API server grants the upload token, the storage
     * service (found through the discovery origin) takes the image with it and serves it at the address
     * the page gets.
     */
    @Test
    public void aPickedImageUploadsToTheStorageService() throws Exception {
        LiteApiServer api = LiteApiServer.startTls().trustInThisJvm().useAsBase();
        ReviewImageServer storage = ReviewImageServer.start(api).useAsQueryOrigin();
        HostCalls calls = null;
        try {
            calls = HostCalls.start();
            calls.signIn(api, "13900139001", 1);
            // The system picker hands over a photo its media provider serves.
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", image);
            byte[] png = image.toByteArray();
            Uri photo = Uri.parse("content://media/picker/0/1");
            shadowOf(calls.activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png));
            calls.view.hostMessage("lite.pickReviewImages", "{\"limit\":1}", 10);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult picker = shadowOf(calls.activity).getNextStartedActivityForResult();
            shadowOf(calls.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
            String name = new JSONObject(calls.reply(10)).getJSONArray("images").getJSONObject(0).getString("name");

            String url = new JSONObject(calls.call("lite.uploadReviewImage", "{\"id\":1,\"url\":\"" + name + "\"}", 11))
                    .getString("url");
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(png, in.readAllBytes());
            }
        } finally {
            // The signed-in page goes, so later tests find no live bridge with an account.
            if (calls != null) calls.controller.pause().stop().destroy();
            storage.stop();
            api.stop();
        }
    }
}
