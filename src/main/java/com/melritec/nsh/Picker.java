/*
 * Turns a Request into a picker intent and starts it through a retained Results fragment, which
 * files the request under a request code. On the result, that fragment collects the chosen URIs,
 * trims them to the request's limit and reads them on a new thread. Documents are read whole under
 * a byte cap. Images go through prepare, which reads the bytes, finds the MIME type, size and EXIF
 * orientation, and then keeps the bytes or decodes, rotates, scales and re-encodes them. Results
 * reach Native.picked through answer, and a missing activity, a picker that cannot start or a
 * cancelled pick answers with an empty list.
 */
package com.melritec.nsh;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ExtensionLevels;

// Shows the system photo or document picker and hands the chosen items back
// to the native view. The items are read off the main thread and, for images,
// scaled and re-encoded as the request asks. A retained fragment keeps the
// pending requests while the picker is shown.
final class Picker {
    private Picker() {}

    private static final String TAG       = "nsh";
    private static final String FRAGMENT  = "com.melritec.nsh.Picker";
    /**
     * Values returned by encoding(): KEEP hands back the read bytes untouched, while PNG and JPEG
     * re-encode the scaled and oriented bitmap in that format.
     */
    private static final int    KEEP      = 0;
    private static final int    PNG       = 1;
    private static final int    JPEG      = 2;

    /**
     * limit caps how many URIs are kept, and maxDimension of 0 or less turns off scaling. A
     * negative quality means no JPEG recompression, and prepare then encodes at 0.9. current stops
     * conversion of types other than JPEG, PNG, GIF and WebP, files switches to the document
     * picker with the maxBytes cap, and extensions filter its MIME types.
     */
    public static final class Request {
        NshView  view;
        int      id;
        int      limit;
        int      maxDimension;
        float    quality;
        boolean  current;
        boolean  files;
        int      maxBytes;
        String[] extensions = new String[0];
    }

    /**
     * For images, width and height are the shown size (after scaling when re-encoded). readFile
     * never sets them, so documents report 0 by 0.
     */
    public static final class Picked {
        String name;
        String type;
        int    width;
        int    height;
        byte[] bytes;

        private Picked() {}
    }

    // Picks any document, filtered by the MIME types of the requested extensions.
    private static Intent documents(Request r) {
        Intent in = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        in.addCategory(Intent.CATEGORY_OPENABLE);
        in.setType("*/*");
        // The extra is only a hint: the limit is enforced afterwards in onActivityResult by
        // trimming the returned URIs.
        in.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, r.limit > 1);
        ArrayList<String> kinds = new ArrayList<>();
        // Duplicate MIME types are dropped, so "jpg" and "jpeg" add one entry. With no extensions
        // the list stays empty and no MIME filter is set.
        for (String wanted : r.extensions) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(wanted);
            if (mime == null) {
                // An extension without a known type leaves the picker unfiltered.
                return in;
            }
            if (!kinds.contains(mime)) {
                kinds.add(mime);
            }
        }
        if (!kinds.isEmpty()) {
            in.putExtra(Intent.EXTRA_MIME_TYPES, kinds.toArray(new String[0]));
        }
        return in;
    }

    /**
     * Retained across configuration changes so the pending map survives while the picker covers
     * the activity. It is found again by tag in show.
     */
    public static final class Results extends Fragment {
        private final SparseArray<Request> pending = new SparseArray<>();
        /**
         * Request codes cycle through the 256 values 0x4E00 to 0x4EFF, keeping them inside the int
         * range that startActivityForResult accepts and apart from other codes.
         */
        private int next = 0x4E00;

        @Override public void onCreate(Bundle saved) {
            super.onCreate(saved);
            setRetainInstance(true);
        }

        public void start(Intent in, Request r) {
            int code = next;
            // Example: after code 0x4EFF is handed out, next wraps back to 0x4E00 instead of
            // becoming 0x4F00.
            next = next + 1 > 0x4EFF ? 0x4E00 : next + 1;
            pending.put(code, r);
            try {
                startActivityForResult(in, code);
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot show the photo picker", e);
                pending.remove(code);
                answer(r, new ArrayList<>());
            }
        }

        @Override public void onActivityResult(int code, int result, Intent data) {
            Request r = pending.get(code);
            // Codes this fragment did not issue belong to someone else and go to the default
            // handling.
            if (r == null) {
                super.onActivityResult(code, result, data);
                return;
            }
            pending.remove(code);
            ArrayList<Uri> uris = new ArrayList<>();
            // A cancelled pick or a missing intent leaves the list empty, which still reaches
            // answer through the reader thread.
            if (result == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                // Multiple selections come back as ClipData. A single pick may only fill the
                // intent's data URI, so both are checked.
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            // Keep no more than the request's limit.
            if (uris.size() > r.limit) {
                // Example: limit 3 with five URIs keeps the first three. A limit of 0 keeps none.
                uris = new ArrayList<>(uris.subList(0, r.limit));
            }
            final List<Uri> picked = uris;
            final Request request = r;
            // The resolver is taken here on the main thread while the fragment is attached,
            // because the reader thread must not touch the activity.
            final ContentResolver cr = getActivity().getContentResolver();
            Log.i(TAG, "picked " + picked.size()
                  + (request.files ? " file(s)" : " image(s)"));
            // Each result gets its own thread, so answer and Native.picked run off the main thread
            // for real picks.
            new Thread(() -> answer(request, read(cr, picked, request)), "nsh-picker").start();
        }
    }

    public static void show(final Context context, final Request request) {
        Activity activity = SystemUi.activity(context);
        // startActivityForResult needs a live activity, so without one the request is answered at
        // once with an empty list.
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "the photo picker needs an activity");
            answer(request, new ArrayList<>());
            return;
        }
        Intent in;
        if (request.files) {
            in = documents(request);
        } else if (photoPicker()) {
            in = new Intent(MediaStore.ACTION_PICK_IMAGES);
            in.setType("image/*");
            if (request.limit > 1) {
                int max = Math.min(request.limit, MediaStore.getPickImagesMaxLimit());
                // The picker takes this extra only above 1, so a limit capped down to 1 leaves a
                // single-selection picker.
                if (max > 1) {
                    in.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, max);
                }
            }
        } else {
            // Without the photo picker, GetContent picks the images.
            in = new Intent(Intent.ACTION_GET_CONTENT);
            in.setType("image/*");
            in.addCategory(Intent.CATEGORY_OPENABLE);
            in.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, request.limit > 1);
        }

        FragmentManager fm = activity.getFragmentManager();
        Results results = (Results) fm.findFragmentByTag(FRAGMENT);
        if (results == null) {
            results = new Results();
            // commitNow attaches the fragment immediately, since start calls
            // startActivityForResult, which requires an attached fragment.
            fm.beginTransaction().add(results, FRAGMENT).commitNow();
        }
        results.start(in, request);
    }

    private static boolean photoPicker() {
        // API 33 and up always has the photo picker, and below API 30 it is never used. From 30 to
        // 32, it depends on ExtensionLevels.extensionVersion() being at least 2.
        int api = Build.VERSION.SDK_INT;
        if (api >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        if (api < Build.VERSION_CODES.R) {
            return false;
        }
        return ExtensionLevels.extensionVersion() >= 2;
    }

    // The provider's display name, else the last path segment, else "image".
    private static String displayName(ContentResolver cr, Uri uri) {
        // Any failure of the provider query, including a thrown exception, falls through to the
        // URI-based name.
        try (Cursor c = cr.query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                                 null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String name = c.getString(0);
                if (name != null) {
                    return name;
                }
            }
        } catch (Exception ignored) {
        }
        String seg = uri.getLastPathSegment();
        return seg != null ? seg : "image";
    }

    private static void answer(Request request, List<Picked> list) {
        // Items go out as parallel arrays indexed alike. In sizes, item i keeps its width at 2i
        // and its height at 2i+1, so items of 640x480 and 100x50 give {640, 480, 100, 50}.
        int n = list.size();
        String[] names = new String[n];
        String[] mimes = new String[n];
        byte[][] datas = new byte[n][];
        int[] sizes = new int[n * 2];
        for (int i = 0; i < n; i++) {
            Picked p = list.get(i);
            names[i] = p.name;
            mimes[i] = p.type;
            datas[i] = p.bytes;
            sizes[i * 2] = p.width;
            sizes[i * 2 + 1] = p.height;
        }
        long handle = request.view.handle;
        // A view whose handle is 0 gets nothing, and the packed arrays are dropped.
        if (handle != 0) {
            Native.picked(handle, request.id, names, mimes, datas, sizes);
        }
    }

    private static Picked prepare(ContentResolver cr, Uri uri, Request r)
            throws Exception {
        byte[] data = readAll(cr, uri);
        if (data == null) {
            return null;
        }
        Picked out = new Picked();
        out.name = displayName(cr, uri);

        // A bounds-only decode reads the type and size without allocating pixels. For undecodable
        // data outMimeType is null, so the resolver's type is used, and the size clamps to 0,
        // which keeps the original bytes.
        BitmapFactory.Options info = new BitmapFactory.Options();
        info.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, info);
        String type = info.outMimeType != null ? info.outMimeType : cr.getType(uri);
        out.type = type != null ? type.toLowerCase(Locale.ROOT) : "";

        int orientation = orientation(data);
        // Orientations 5 to 8 (transpose, rotate 90, transverse, rotate 270) swap the axes, so the
        // shown width is the stored height.
        boolean sideways = orientation >= ExifInterface.ORIENTATION_TRANSPOSE
                        && orientation <= ExifInterface.ORIENTATION_ROTATE_270;
        // Size as shown, after the EXIF orientation is applied.
        int width  = Math.max(0, sideways ? info.outHeight : info.outWidth);
        int height = Math.max(0, sideways ? info.outWidth : info.outHeight);
        out.width  = width;
        out.height = height;
        int encoding = encoding(out.type, width, height, r);

        // Kept bytes stay in their stored orientation. Only the reported width and height account
        // for EXIF.
        if (encoding == KEEP || width <= 0 || height <= 0) {
            out.bytes = data;
            return out;
        }

        int longest = Math.max(width, height);
        // Example: 4000x3000 with maxDimension 1000 gives ratio 0.25, so sw 1000 and sh 750. With
        // no maxDimension, ratio 1 keeps the size and only re-encodes.
        float ratio = r.maxDimension > 0 && longest > r.maxDimension
                ? (float) r.maxDimension / longest : 1f;
        int sw = Math.max(1, Math.round(width * ratio));
        int sh = Math.max(1, Math.round(height * ratio));

        BitmapFactory.Options full = new BitmapFactory.Options();
        int sample = 1;
        // Doubles the sample size while the decoded image would still be at least the target.
        // Example: longest 4000 and target 1000 gives 2, then 4, and stops before 8 (500 < 1000).
        // The decode therefore never drops below the target, and the matrix scales the rest.
        while (longest / (sample * 2) >= Math.max(sw, sh)) {
            sample *= 2;
        }
        full.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, full);
        if (bitmap == null) {
            return null;
        }
        Matrix fix = orientationMatrix(orientation);
        // The scale is applied after the orientation. For sideways images the output width comes
        // from the decoded height, hence the swapped divisors.
        fix.postScale((float) sw / (sideways ? bitmap.getHeight() : bitmap.getWidth()),
                      (float) sh / (sideways ? bitmap.getWidth() : bitmap.getHeight()));
        // Rotates, flips and scales in one pass.
        Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                          bitmap.getHeight(), fix, true);
        // createBitmap can return the source itself when the matrix changes nothing. Recycling it
        // then would destroy the result.
        if (transformed != bitmap) {
            bitmap.recycle();
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        boolean png = encoding == PNG;
        // Quality is clamped to 0 to 1 and mapped to 0 to 100, so 0.9 becomes 90. PNG is lossless
        // and ignores it.
        float quality = r.quality >= 0 ? r.quality : 0.9f;
        transformed.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                      Math.round(Math.max(0f, Math.min(1f, quality)) * 100f), stream);
        out.width = transformed.getWidth();
        out.height = transformed.getHeight();
        transformed.recycle();
        out.bytes = stream.toByteArray();
        out.type = png ? "image/png" : "image/jpeg";
        return out;
    }

    // Runs off the main thread; an item that cannot be read is left out.
    private static List<Picked> read(ContentResolver cr, List<Uri> uris,
                                     Request r) {
        // OutOfMemoryError is caught as well, so one oversized image is skipped and the rest are
        // still read.
        ArrayList<Picked> out = new ArrayList<>();
        for (Uri uri : uris) {
            try {
                Picked picked = r.files
                        ? readFile(cr, uri, r)
                        : prepare(cr, uri, r);
                if (picked != null) {
                    out.add(picked);
                }
            } catch (Exception | OutOfMemoryError e) {
                Log.w(TAG, "cannot read a picked image", e);
            }
        }
        return out;
    }

    private static Picked readFile(ContentResolver cr, Uri uri, Request r)
            throws Exception {
        long length = -1;
        try (AssetFileDescriptor afd = cr.openAssetFileDescriptor(uri, "r")) {
            if (afd != null) {
                length = afd.getLength();
            }
        } catch (Exception ignored) {
        }
        // A reported length over maxBytes skips the read entirely. Example: a 2,000,000-byte
        // length against maxBytes 1,000,000 never loads the file. A length of -1 means unknown, so
        // it reads and relies on the check below.
        byte[] data = length > r.maxBytes ? null : readAll(cr, uri);
        // The reported length may be unknown, so the read size is checked too.
        if (data == null || data.length > r.maxBytes) {
            Log.w(TAG, "a picked file is left out: larger than " + r.maxBytes + " bytes");
            return null;
        }
        Picked out = new Picked();
        out.name = displayName(cr, uri);
        String type = cr.getType(uri);
        out.type = type != null ? type.toLowerCase(Locale.ROOT) : "";
        out.bytes = data;
        return out;
    }

    // Reads the whole content; a known length sizes the first buffer, and
    // anything past it is still read.
    private static byte[] readAll(ContentResolver cr, Uri uri) throws Exception {
        long length = -1;
        try (AssetFileDescriptor afd = cr.openAssetFileDescriptor(uri, "r")) {
            if (afd != null) {
                length = afd.getLength();
            }
        } catch (Exception ignored) {
        }
        try (InputStream in = cr.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            // A known length that fits in an int sizes the array exactly. A length of 0 or -1, or
            // one that is too large, uses the growing buffer below.
            if (length > 0 && length < Integer.MAX_VALUE) {
                byte[] data = new byte[(int) length];
                int n = 0;
                while (n < data.length) {
                    int read = in.read(data, n, data.length - n);
                    if (read <= 0) {
                        break;
                    }
                    n += read;
                }
                // After filling the array, one more byte is probed. Example: a stated length of 10
                // with 12 real bytes reads 10, then the probe returns byte 11, and the loop below
                // adds byte 12.
                int extra = n == data.length ? in.read() : -1;
                // Exactly the stated length with end of stream returns the array without a copy. A
                // stream shorter than stated falls through and returns only the n bytes read.
                if (n == data.length && extra < 0) {
                    return data;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream(n + 65536);
                stream.write(data, 0, n);
                if (extra >= 0) {
                    stream.write(extra);
                }
                byte[] chunk = new byte[65536];
                for (int read; (read = in.read(chunk)) > 0; ) {
                    stream.write(chunk, 0, read);
                }
                return stream.toByteArray();
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] chunk = new byte[65536];
            for (int read; (read = in.read(chunk)) > 0; ) {
                stream.write(chunk, 0, read);
            }
            return stream.toByteArray();
        }
    }

    private static int encoding(String mime, int width, int height, Request r) {
        // PNG larger than maxDimension stays PNG. Other types choose JPEG when larger, when not
        // JPEG, PNG, GIF or WebP (unless current), or when JPEG with a quality set. Example: a
        // large GIF becomes JPEG. An empty type counts as one to convert.
        boolean png = mime.equals("image/png");
        boolean bigger = r.maxDimension > 0 && Math.max(width, height) > r.maxDimension;
        boolean convert = !mime.equals("image/jpeg") && !png
                && !mime.equals("image/gif") && !mime.equals("image/webp");
        if (r.current) {
            convert = false;
        }
        boolean compress = r.quality >= 0 && mime.equals("image/jpeg");
        if (png && bigger) {
            return PNG;
        }
        return bigger || convert || compress ? JPEG : KEEP;
    }

    private static int orientation(byte[] bytes) {
        try {
            // Unreadable or missing EXIF data counts as normal orientation, so the image is used
            // as stored.
            return new ExifInterface(new ByteArrayInputStream(bytes)).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    private static Matrix orientationMatrix(int o) {
        Matrix m = new Matrix();
        // Normal and unknown values leave the identity matrix. The flip cases mirror on one axis,
        // and transpose and transverse rotate first, then mirror horizontally.
        switch (o) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            default:
                break;
        }
        return m;
    }
}
