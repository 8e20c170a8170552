/*
 * Thin static wrappers around platform APIs: font fallback building, font styles, video codec
 * performance points, status bar contrast and TLS session tickets. Each method forwards its
 * arguments to one platform call and adds no logic. The font methods work as a group:
 * createCustomFallbackBuilder starts a Typeface.CustomFallbackBuilder from a first family, then
 * addFallbackFamily, setFontStyle and setSystemFallback adjust that same builder.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.media.MediaCodecInfo;
import android.net.ssl.SSLSockets;
import android.view.Window;

import javax.net.ssl.SSLSocket;

public abstract class ApiCompat {
    public static Typeface.CustomFallbackBuilder createCustomFallbackBuilder(FontFamily fontFamily) {
        return new Typeface.CustomFallbackBuilder(fontFamily);
    }

    public static FontStyle createFontStyle(int weight, int slant) {
        return new FontStyle(weight, slant);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    public static void noOpFirst() {
    }

    public static void noOpSecond() {
    }

    public static void noOpThird() {
    }

    /**
     * Families added here are tried in the order they were added, after the family passed when the
     * builder was created.
     */
    public static void addFallbackFamily(Typeface.CustomFallbackBuilder customFallbackBuilder, FontFamily fontFamily) {
        customFallbackBuilder.addCustomFallback(fontFamily);
    }

    public static void disableStatusBarContrast(Window window) {
        // Passing false lets the system stop enforcing contrast behind a transparent status bar,
        // so the window's own content shows through.
        window.setStatusBarContrastEnforced(false);
    }

    public static void enableSessionTickets(SSLSocket sSLSocket) {
        // Turns on TLS session tickets for this socket, which lets later connections resume a
        // session.
        SSLSockets.setUseSessionTickets(sSLSocket, true);
    }

    public static void setFontStyle(Typeface.CustomFallbackBuilder customFallbackBuilder, FontStyle fontStyle) {
        customFallbackBuilder.setStyle(fontStyle);
    }

    /**
     * The named system family is used after the custom families when none of them has a glyph.
     */
    public static void setSystemFallback(Typeface.CustomFallbackBuilder customFallbackBuilder, String familyName) {
        customFallbackBuilder.setSystemFallback(familyName);
    }
}
