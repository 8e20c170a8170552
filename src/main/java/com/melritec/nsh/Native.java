/*
 * Declares the Java side of the bridge to the native library "nsh", which the static initializer
 * loads when the class is first initialized. A view handle comes from create and is the first
 * argument of most methods, from setup and loading through input, frames and gestures to destroy.
 * Trust and package methods use their own long handles instead: trustCreate opens a trust handle,
 * trustOpenPackage returns a package handle, and runPackage hands that package to a view handle.
 * The int constants are event codes, and the codes 0 through 82 each appear exactly once.
 */
package com.melritec.nsh;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The class is final and its constructor is private, so it is never instantiated and is only used
 * through its static members.
 */
final class Native {
    /**
     * These are compile-time constants, so Java inlines them at each use. Reading one does not
     * initialize Native and does not load the library.
     */
    static final int PRESS = 0;
    static final int LONG_PRESS = 1;
    static final int PAN_START = 2;
    static final int PAN_END = 3;
    static final int REFRESH = 4;
    static final int LOAD_MORE = 5;
    static final int SCROLL_END = 6;
    static final int LOAD = 7;
    static final int ERROR = 8;
    static final int CHANGE_TEXT = 9;
    static final int SUBMIT_EDITING = 10;
    static final int FOCUS = 11;
    static final int BLUR = 12;
    static final int PRESS_IN = 13;
    static final int PRESS_OUT = 14;
    static final int LAYOUT = 15;
    static final int PINCH_START = 16;
    static final int PINCH_END = 17;
    static final int ROTATION_START = 18;
    static final int ROTATION_END = 19;
    static final int ACCESSIBILITY_ACTION = 20;
    static final int DISMISS = 21;
    static final int REQUEST_CLOSE = 22;
    static final int SHOW = 23;
    static final int INSETS = 24;
    static final int LOAD_START = 25;
    static final int MESSAGE = 26;
    static final int NAVIGATION_STATE_CHANGE = 27;
    static final int PROGRESS = 28;
    static final int END = 29;
    static final int BUFFER = 30;
    static final int VIEWABLE_ITEMS_CHANGE = 31;
    static final int BACK_PRESS = 32;
    static final int SCROLL = 33;
    static final int SCROLL_DRAG_START = 34;
    static final int SCROLL_DRAG_END = 35;
    static final int MOMENTUM_START = 36;
    static final int MOMENTUM_END = 37;
    static final int DIALOG = 38;
    static final int TOUCH = 39;
    static final int SELECTION_CHANGE = 40;
    static final int KEY_PRESS = 41;
    static final int LOAD_END = 42;
    static final int IMAGE_INFO = 43;
    static final int TEXT_LAYOUT = 44;
    static final int CONTENT_SIZE_CHANGE = 45;
    static final int BACK_REQUEST = 46;
    static final int NATIVE_EVENT = 47;
    static final int CLIPBOARD = 48;
    static final int KEY_COMMAND = 49;
    static final int MENU = 50;
    static final int MOUSE_ENTER = 51;
    static final int MOUSE_LEAVE = 52;
    static final int FILE_DRAG_ENTER = 53;
    static final int FILE_DRAG_LEAVE = 54;
    static final int FILE_DROP = 55;
    static final int MOUSE_MOVE = 56;
    static final int CONTEXT_MENU = 57;
    static final int COMPOSITION_CHANGE = 58;
    static final int PRESS_OUTSIDE = 59;
    static final int CANCEL = 60;
    static final int POSITION = 61;
    static final int HOST = 62;
    static final int PICK = 63;
    static final int LOAD_MORE_AT_START = 64;
    static final int OPEN_URL = 65;
    static final int CARET_MOVE = 66;
    static final int PASTE = 67;
    static final int SCREEN_COLOR = 68;
    static final int FILE_REQUEST = 69;
    static final int DOWNLOAD = 71;
    static final int NOTIFICATION = 72;
    static final int URL_SCHEME = 73;
    static final int SECOND_INSTANCE = 74;
    static final int AUDIO = 75;
    static final int WINDOW = 76;
    static final int EDIT_ACTION = 77;
    static final int WHEEL = 78;
    static final int WEB_EVALUATION = 79;
    static final int MOUSE_UP = 80;
    static final int READY_FOR_DISPLAY = 81;
    static final int BACK_GESTURE = 82;
    /**
     * SPEECH comes last but takes 70, the gap between FILE_REQUEST (69) and DOWNLOAD (71). A new
     * code must not reuse a taken value, and the next free one is 83.
     */
    static final int SPEECH = 70;

    private Native() {
    }

    /**
     * Returns the long view handle that every later call with a handle parameter expects.
     * NavTransition treats a handle of 0 as no live view and skips native calls then.
     */
    public static native long create(NshView view, float density, boolean emulator, String storageDirectory, String cacheDirectory);

    public static native void setLimits(long handle, int maxNodes, int maxDepth, int maxConcurrentFetches, int maxFetchBytes, int maxRedirects);

    public static native void setStorage(long handle, String path);

    public static native void setCache(long handle, int location, String directory, int images, int imagesMaxMegabytes);

    public static native void setStandaloneLimits(long handle);

    public static native boolean allowsWebview(long handle, String host);

    public static native boolean allowsWebMedia(long handle, String kind);

    public static native void load(long handle, byte[] code, boolean isBytecode, String sourceMap, String capabilities, String packageJson, String updater);

    public static native boolean connectDevServer(long handle, String url);

    public static native boolean sendHostEvent(long handle, String service, String json);

    public static native String mediaRedirect(long handle, String current, String location);

    public static native boolean setMediaReadRoots(long handle, String[] roots);

    /**
     * Returns an int file descriptor or throws IOException. closeMediaFd takes that same
     * descriptor and needs no view handle.
     */
    public static native int openMediaFile(long handle, String uri) throws IOException;

    public static native void closeMediaFd(int fd);

    public static native void setHostHandler(long handle, String service, boolean enabled);

    public static native void setOpenUrlHandler(long handle, boolean enabled);

    /**
     * Takes a request id instead of a view handle, so it can answer an open-URL request on its
     * own.
     */
    public static native void openUrlReply(long requestId, boolean opened);

    /**
     * These two take the reply value instead of a view handle. hostReply passes a JSON result and
     * an error string, and hostCallFree releases the reply.
     */
    public static native void hostReply(long reply, String json, String error);

    public static native void hostCallFree(long reply);

    public static native boolean setHostParams(long handle, String json);

    public static native String setThemeOverrides(long handle, String themes);

    public static native boolean setGranted(long handle, String grants);

    public static native void componentEvent(long handle, int id, String name, String payload);

    public static native void event(long handle, int id, int what, String text, int state, float x, float y);

    public static native void eventMap(long handle, int id, int what, String[] keys, Object[] values);

    public static native void states(long handle, int id, int state);

    public static native void frame(long handle);

    public static native void runMainThreadTasks(long handle);

    public static native void runRust(long handle);

    public static native void componentSize(long handle, int id, float width, float height);

    public static native void rootSize(long handle, int id, float width, float height, float top, float right, float bottom, float left);

    public static native void touch(long handle, int phase, int[] pointers, int[] targets, int[] pathCounts, int[] path, float[] window, boolean[] changed, long time, int gate);

    public static native void press(long handle, int what, int node, float x, float y, float screenX, float screenY, int platform, int pointer);

    public static native byte[] imageCacheComplete(long handle, String key, int length, String[] names, byte[] values);

    public static native void keepRendered(long handle, int[] ids);

    public static native String registerFont(long handle, byte[] source);

    public static native Object imageCacheLookup(long handle, String key);

    public static native void mouse(long handle, int source, int x, float y, float button, float orderX, float orderY, int platform);

    public static native boolean keyDown(long handle, int keyCode, int unicodeChar, int metaState, boolean repeat, boolean childFocused);

    public static native boolean keyUp(long handle, int keyCode);

    public static native void paste(long handle, int id, String text, byte[][] images, String[] paths);

    public static native void picked(long handle, int requestId, String[] names, String[] mimes, byte[][] data, int[] sizes);

    public static native void resize(long handle, float width, float height);

    /**
     * The host environment NshView publishes: values holds, in this order, the safe-area insets
     * top, right, bottom, left and the keyboard height (dp), the keyboard animation ms, font
     * scale, RTL, reduced motion, density, screen reader, SDK level, device type, lifecycle state
     * and 24-hour clock.
     */
    public static native void environment(long handle, float[] values, boolean dark, String locale,
                                          String timeZone, String locales, String formatLocale);

    /**
     * Takes the same handle that create returned. Code in this document checks only for 0 before
     * calling with a handle, so callers must not keep using one after destroy.
     */
    public static native void destroy(long handle);

    public static native float[] tick(long handle, long timeNanos);

    public static native byte[] imageBytes(long handle, String key);

    public static native float[] pull(long handle, int id, float amount);

    public static native boolean hasPan(long handle, int id);

    public static native float[] pan(long handle, int source, int state, float x, float y, float translationX, float translationY);

    public static native float[] scroll(long handle, int id, float x, float y, int applied);

    public static native float[] scrollEnded(long handle, int id);

    public static native void inputScroll(long handle, int id, float y, float width, float height, float contentWidth, float viewport);

    public static native void zoom(long handle, int id, float scale);

    /**
     * NavTransition.start calls this with its key, the group size and two captured pixel buffers,
     * each with its own row stride. A false result makes start return null without adding an
     * overlay.
     */
    public static native boolean navTransition(long handle, int key, int mode, int width, int height, ByteBuffer from, int fromBytesPerRow,
                                        ByteBuffer to, int toBytesPerRow, boolean reverse);

    /**
     * NavTransition only calls this from finish, through end(true), and skips it when the handle
     * is 0. Cancelling, or a run that ends on its own, does not call it.
     */
    public static native void navTransitionEnd(long handle, int key);

    public static native boolean shaderSize(long handle, int key, int width, int height);

    public static native boolean shaderInput(long handle, int key, int slot, ByteBuffer bitmap, int width, int height, int bytesPerRow);

    public static native boolean shaderTransition(long handle, int key, float progress);

    public static native float[] transformGesture(long handle, int center, boolean buttons, int pointer, float x, float y);

    public static native float[] afterBatch(long handle, long now);

    /**
     * Joins the two handle kinds: the view handle runs a package handle that trustOpenPackage
     * produced.
     */
    public static native void runPackage(long handle, long packageHandle);

    public static native void packageFree(long packageHandle);

    /**
     * Returns a trust handle that is separate from view handles. trustAddRoot,
     * trustUpdateRevocations, trustOpenPackage and trustDestroy take it as their first argument.
     */
    public static native long trustCreate(String path);

    public static native boolean trustAddRoot(long trust, String root);

    public static native boolean trustUpdateRevocations(long trust, String revocations);

    public static native long trustOpenPackage(long trust, String path, String[] entries);

    public static native void trustDestroy(long trust);

    /**
     * Static with no handle of any kind, so it can be called before create or after destroy.
     */
    public static native byte[] svg(byte[] body, int targetSize, float density, int[] out, float[] intrinsic);

    static {
        // Runs once, when the class is initialized. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("nsh");
    }
}
