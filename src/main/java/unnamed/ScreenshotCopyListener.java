package unnamed;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import com.taptap.h5game.container.web.TapCodeDeveloperHandler;
import com.taptap.instantgame.capability.dependency.bean.TapCodeDeveloperInfo;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Receives the game window's pixel copy and sends it, as PNG, to the developer tool's screenshot
 * API (the address the game page set through the developer handler).
 */
public final class ScreenshotCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final Bitmap bitmap;
    public final TapCodeDeveloperHandler handler;

    public ScreenshotCopyListener(Bitmap bitmap, TapCodeDeveloperHandler handler) {
        this.bitmap = bitmap;
        this.handler = handler;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        TapCodeDeveloperInfo info = handler.developerInfo;
        String api = info != null ? info.getScreenshotApi() : null;
        if (copyResult != PixelCopy.SUCCESS || api == null || api.isEmpty()) {
            bitmap.recycle();
            return;
        }
        Thread upload = new Thread(() -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            bitmap.recycle();
            Request request = new Request.Builder()
                    .url(api)
                    .post(RequestBody.create(png.toByteArray(), MediaType.parse("image/png")))
                    .build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                Logger3.channel.i("TapCodeDeveloper", "screenshot sent: " + response.code());
            } catch (Exception e) {
                Logger3.channel.e("TapCodeDeveloper", "screenshot upload failed", e);
            }
        }, "h5-screenshot");
        upload.setDaemon(true);
        upload.start();
    }
}
