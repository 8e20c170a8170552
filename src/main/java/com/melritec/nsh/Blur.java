package com.melritec.nsh;

import android.graphics.Bitmap;

/**
 * Gaussian-like blur of a decoded image (the image `blur` prop): three box passes each way, which
 * come close to a Gaussian of the given radius. Runs on the image thread, on the CPU.
 */
final class Blur {
    private Blur() { }

    /** A blurred copy of the bitmap; the radius is in pixels and below 1 returns the bitmap. */
    static Bitmap blurred(Bitmap bitmap, float radius) {
        int r = Math.round(radius);
        if (r < 1 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return bitmap;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        Bitmap source = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap
                : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Average colours weighted by alpha, so transparent pixels add no colour of their own.
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], al = p >>> 24;
            pixels[i] = p & 0xFF000000 | ((p >> 16) & 0xFF) * al / 255 << 16
                    | ((p >> 8) & 0xFF) * al / 255 << 8 | (p & 0xFF) * al / 255;
        }
        int[] scratch = new int[pixels.length];
        // Three passes of a box a third of the radius wide spread like one Gaussian.
        int box = Math.max(1, r / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, scratch, width, height, box, true);
            boxBlur(scratch, pixels, width, height, box, false);
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], al = p >>> 24;
            pixels[i] = al == 0 ? 0 : p & 0xFF000000 | ((p >> 16) & 0xFF) * 255 / al << 16
                    | ((p >> 8) & 0xFF) * 255 / al << 8 | (p & 0xFF) * 255 / al;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        out.setDensity(bitmap.getDensity());
        return out;
    }

    // One running-sum pass along rows (horizontal) or columns, clamping at the edges.
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24; red += (p >> 16) & 0xFF; green += (p >> 8) & 0xFF; blue += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (red / window) << 16
                        | (green / window) << 8 | blue / window;
                int leaving = in[start + clamp(i - r, length) * step];
                int entering = in[start + clamp(i + r + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                green += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                blue += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }
}
