package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.Bitmap;
import android.view.PixelCopy;

import com.taptap.h5game.container.web.TapCodeDeveloperHandler;
import com.taptap.instantgame.capability.dependency.bean.TapCodeDeveloperInfo;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import kotlin.jvm.internal.Intrinsics;

/**
 * Uploads the copied bitmap to the developer screenshot endpoint once PixelCopy completes.
 */
public final class ScreenshotCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final Bitmap bitmap;
    public final TapCodeDeveloperHandler handler;

    @Override
    public final void onPixelCopyFinished(int i) {
        OkHttpClient httpClient = TapCodeDeveloperHandler.companion;
        String str;
        // 0 is PixelCopy.SUCCESS; any other result uploads nothing.
        if (i == 0) {
            // Upload the captured frame as a multipart JPEG
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole JPEG, at quality 80, is held in memory before upload.
            this.bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            MediaType mediaType = MediaType.parse("image/jpeg");
            MultipartBody.Builder reporter = new MultipartBody.Builder();
            reporter.setType(MultipartBody.FORM);
            reporter.addFormDataPart("screenshot", "screenshot.jpeg", RequestBody.create(mediaType, byteArray));
            MultipartBody s = reporter.build();
            Request.Builder requestBuilder = new Request.Builder();
            TapCodeDeveloperInfo tapCodeDeveloperInfo = this.handler.developerInfo;
            if (tapCodeDeveloperInfo != null) {
                str = tapCodeDeveloperInfo.getScreenshotApi();
            } else {
                str = null;
            }
            // str is null when developerInfo is null, and it must be non-null before it reaches
            // url().
            Intrinsics.checkNotNull(str);
            Request build = requestBuilder.url(str).post(s).build();
            // The call is asynchronous, so this method returns before the upload finishes.
            TapCodeDeveloperHandler.companion.newCall(build).enqueue(new PerformanceHelper(4));
        }
    }

    public ScreenshotCopyListener(Bitmap bitmap, TapCodeDeveloperHandler tapCodeDeveloperHandler) {
        this.bitmap = bitmap;
        this.handler = tapCodeDeveloperHandler;
    }
}
