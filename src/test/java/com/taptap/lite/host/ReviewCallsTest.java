package com.taptap.lite.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.MediaStore;

import com.taptap.lite.HostCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A review's drafts and images: lite.reviewRecord keeps a draft per key, lite.pickReviewImages
 * opens the system picker for up to three photos.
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
}
