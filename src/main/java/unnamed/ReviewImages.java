package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.taptap.lite.host.VerificationProtocolNative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The photos a review carries (lite.pickReviewImages): the system picker for up to the page's
 * limit, and the import of each picked image into files/nsh/review-images, the one folder the page
 * may read media from and upload from. Only images the upload takes (JPEG, PNG, GIF, WebP up to
 * 20 MiB, as the verification protocol checks them) are imported.
 */
public final class ReviewImages {
    public static final long MAX_BYTES = 20971520L;

    private ReviewImages() {
    }

    public static Intent pickerIntent(int limit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            if (limit > 1) {
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, limit);
            }
            return intent;
        }
        return new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
    }

    /**
     * Copies each picked image (at most limit) into the review-image folder under a new name and
     * describes it for the page: name, mime, size, width, height. Each file is listed in imported
     * as soon as it is created, so the caller can delete them all when the import fails.
     */
    public static List<Map<String, Object>> importImages(Context context, List<Uri> uris, int limit,
            List<File> imported) throws ReviewImageException {
        File folder = new File(context.getFilesDir(), "nsh/review-images");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new ReviewImageException("\u56fe\u7247\u4fdd\u5b58\u5931\u8d25");
        }
        VerificationProtocolNative.ensureLoaded();
        List<Map<String, Object>> images = new ArrayList<>();
        for (Uri uri : uris) {
            if (images.size() >= limit) {
                break;
            }
            byte[] content = read(context, uri);
            int[] probe = new int[2];
            String[] mime = new String[1];
            int head = Math.min(content.length, 64);
            int status = VerificationProtocolNative.uploadImage(Arrays.copyOf(content, head), head, content.length, probe);
            if (status != 0 || VerificationProtocolNative.uploadMimeName(probe[1], mime) != 0 || mime[0] == null) {
                throw new ReviewImageException(content.length > MAX_BYTES
                        ? "\u56fe\u7247\u8fc7\u5927" : "\u4e0d\u652f\u6301\u7684\u56fe\u7247\u683c\u5f0f");
            }
            String name = UUID.randomUUID().toString() + "." + mime[0].substring("image/".length());
            File file = new File(folder, name);
            imported.add(file);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(content);
            } catch (IOException e) {
                throw new ReviewImageException("\u56fe\u7247\u4fdd\u5b58\u5931\u8d25");
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(content, 0, content.length, bounds);
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("name", name);
            image.put("mime", mime[0]);
            image.put("size", content.length);
            image.put("width", Math.max(bounds.outWidth, 0));
            image.put("height", Math.max(bounds.outHeight, 0));
            images.add(image);
        }
        return images;
    }

    public static void deleteAll(List<File> files) {
        for (File file : files) {
            // A file that is already gone is fine.
            file.delete();
        }
    }

    private static byte[] read(Context context, Uri uri) throws ReviewImageException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new ReviewImageException("\u56fe\u7247\u8bfb\u53d6\u5931\u8d25");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                if (out.size() > MAX_BYTES) {
                    throw new ReviewImageException("\u56fe\u7247\u8fc7\u5927");
                }
            }
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            throw new ReviewImageException("\u56fe\u7247\u8bfb\u53d6\u5931\u8d25");
        }
    }
}
