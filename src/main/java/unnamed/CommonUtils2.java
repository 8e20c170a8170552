/*
 * Static helpers for the app: null and argument checks whose exceptions have this class's frames
 * stripped so traces start at the caller, logging serialized on one lock and formatted by
 * formatLog, collection, range and binary-search utilities, JSON event posting to a
 * region-dependent report host, and device probes for ROM info, navigation-bar inset and an emoji
 * font provider. Report posting reads the static baseUrl or customBaseUrl fields, and romName and
 * romVersion hold detected values only after initRomInfo has run.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Insets;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowInsets;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.common.base.Predicate;
import com.tds.tapdb.sdk.TapDB;

import java.io.IOException;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONObject;
import kotlin.UninitializedPropertyAccessException;
import kotlin.jvm.functions.Function1;

public abstract class CommonUtils2 {
    /**
     * Shared monitor for every log method and again inside formatLog; Java monitors are reentrant,
     * so the nested acquisition by the same thread does not block.
     */
    public static final Object lock = new Object();

    /**
     * The same reference is equal; any other Map is compared by entry set, so equal key/value
     * pairs match across map classes; non-maps, including null, give false.
     */
    public static boolean mapEquals(Object obj, Map map) {
        if (map == obj) {
            return true;
        }
        if (obj instanceof Map) {
            return map.entrySet().equals(((Map) obj).entrySet());
        }
        return false;
    }

    /**
     * Returns whatever the set's iterator yields first, so the choice follows the set's iteration
     * order; an empty set gives defaultValue.
     */
    public static Object firstOrDefault(AbstractSet abstractSet, String defaultValue) {
        Iterator iterator = abstractSet.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return defaultValue;
    }

    /**
     * Lists take the indexed path after an explicit emptiness check; other iterables are walked to
     * the end, and an empty one fails at the first next() with NoSuchElementException.
     */
    public static Object last(Iterable iterable) {
        if (iterable instanceof List) {
            List list = (List) iterable;
            if (list.isEmpty()) {
                throw new NoSuchElementException();
            }
            return MiscUtils.getFromEndList(1, list);
        }
        Iterator it = iterable.iterator();
        Object next = it.next();
        while (it.hasNext()) {
            next = it.next();
        }
        return next;
    }

    // Last value reached when stepping from start towards end by step.
    public static final int getProgressionLastElement(int start, int end, int step) {
        // Positive step moves end down to the nearest value congruent to start modulo step.
        // Example start 0, end 10, step 3: endMod 1, startMod 0, delta 1, result 9 (0, 3, 6, 9).
        if (step > 0) {
            if (start < end) {
                // Java's % keeps the dividend's sign, so each remainder is shifted into 0..step-1;
                // end -1 with step 3 gives -1, which becomes 2.
                int endMod = end % step;
                if (endMod < 0) {
                    endMod += step;
                }
                int startMod = start % step;
                if (startMod < 0) {
                    startMod += step;
                }
                int delta = (endMod - startMod) % step;
                if (delta < 0) {
                    delta += step;
                }
                return end - delta;
            }
        } else if (step < 0) {
            // Mirrors the positive case but moves end up. Example start 10, end 0, step -3:
            // startMod 1, endMod 0, delta 1, result 1 (10, 7, 4, 1).
            if (start > end) {
                int absStep = -step;
                int startMod = start % absStep;
                if (startMod < 0) {
                    startMod += absStep;
                }
                int endMod = end % absStep;
                if (endMod < 0) {
                    endMod += absStep;
                }
                int delta = (startMod - endMod) % absStep;
                if (delta < 0) {
                    delta += absStep;
                }
                return end + delta;
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
        // Reached when start is not before end in the step's direction, so the range is empty and
        // end itself is returned.
        return end;
    }

    public static final Object[] EMPTY_OBJECT_ARRAY = {};

    public static void logInfo(String tag, String message) {
        synchronized (lock) {
            Log.i(tag, formatLog(message, null));
        }
    }

    /**
     * True for any name outside the HTTP/1.1 hop-by-hop set, compared case-insensitively; a null
     * name matches no constant and so yields true.
     */
    public static boolean isEndToEndHeader(String name) {
        return (!"Connection".equalsIgnoreCase(name) && !"Keep-Alive".equalsIgnoreCase(name) && !"Proxy-Authenticate".equalsIgnoreCase(name) && !"Proxy-Authorization".equalsIgnoreCase(name) && !"TE".equalsIgnoreCase(name) && !"Trailers".equalsIgnoreCase(name) && !"Transfer-Encoding".equalsIgnoreCase(name) && !"Upgrade".equalsIgnoreCase(name));
    }

    public static final long[] EMPTY_LONG_ARRAY = {};
    public static final int[] EMPTY_INT_ARRAY = {};

    /**
     * The check only asserts the library's non-null return; a null obj is still placed in the
     * list.
     */
    public static List singletonList2(Object obj) {
        List singletonList = Collections.singletonList(obj);
        requireNotNullMessage(singletonList, "singletonList(...)");
        return singletonList;
    }

    /**
     * Only the exact upper-case GET and HEAD count as body-less, so lower-case get returns true; a
     * null method throws through checkParameterNotNull.
     */
    public static final boolean hasRequestBody(String method) {
        checkParameterNotNull(method, "method");
        return (method.equals("GET") || method.equals("HEAD")) ? false : true;
    }

    /**
     * A null bridge, or a privacy state without a true privacyAccepted flag, counts as not
     * accepted.
     */
    public static boolean isPrivacyAccepted(NativeBridge nativeBridge) {
        if (nativeBridge == null || !nativeBridge.buildPrivacyState().optBoolean("privacyAccepted", false)) {
            return false;
        }
        return true;
    }

    /**
     * Empty until initRomInfo runs; afterwards either may be null when a system property lookup
     * fails.
     */
    public static String romName = "";
    public static String romVersion = "";

    // Drops every stack frame up to and including the last one belonging to the given class.
    public static void sanitizeStackTrace(RuntimeException runtimeException, String className) {
        StackTraceElement[] stackTrace = runtimeException.getStackTrace();
        int length = stackTrace.length;
        // Starting at -1 means that when no frame matches, copying from index 0 leaves the trace
        // unchanged.
        int i = -1;
        // i keeps being overwritten, so the last matching frame wins and every frame up to it is
        // cut, even if the class appears more than once.
        for (int index = 0; index < length; index++) {
            if (className.equals(stackTrace[index].getClassName())) {
                i = index;
            }
        }
        runtimeException.setStackTrace(Arrays.copyOfRange(stackTrace, i + 1, length));
    }

    public static void sendPageEvent(String eventName, String pageId, String session) {
        Context context = AppContextHolder.appContext;
        // With no application context or an empty page id nothing is sent or logged.
        if (context != null && pageId.length() != 0) {
            Log.i("NshGame", "page_event_sent:".concat(eventName));
            // Failure arrives only as a false return; it is logged as a warning, never retried or
            // thrown.
            if (!HostBridge.reportPageEvent(context, eventName, pageId, session, GamePageListener.launchSource)) {
                Log.w("NshGame", "page_event_send_failed:".concat(eventName));
            }
        }
    }

    public static void sendGameResumed(int generation, int document) {
        String launchReferrer = GamePageListener.launchReferrer;
        String launchExtra = GamePageListener.launchExtra;
        // The referrer is sent as the page id and the extra as the session, and both must be
        // non-empty; the skipped warning records only whether each is present.
        if (launchReferrer.length() != 0 && launchExtra.length() != 0) {
            Log.i("NshGame", CodeUtils.buildLine(launchExtra.length(), "game_resumed_sent:id=", launchReferrer, ",session_len=", ",gen=").append(generation).append(",document=").append(document).toString());
            sendPageEvent("game_resumed", launchReferrer, launchExtra);
            return;
        }
        Log.w("NshGame", "game_resumed_skipped:has_id=" + (launchReferrer.length() > 0) + ",has_session=" + (launchExtra.length() > 0));
    }

    /**
     * Walks from the tail down to index end + 1 removing elements the predicate accepts, then
     * removes indices end - 1 down to start unconditionally, so the element at index end is never
     * tested. Going backwards keeps lower indices valid during removal. Example: size 6, start 1,
     * end 3 tests indices 5 and 4, then removes 2 and 1.
     */
    public static void removeIfInRange(List list, Predicate objectPredicate, int start, int end) {
        for (int size = list.size() - 1; size > end; size--) {
            if (objectPredicate.apply(list.get(size))) {
                list.remove(size);
            }
        }
        for (int index = end - 1; index >= start; index--) {
            list.remove(index);
        }
    }

    public static String concat2(String prefix, Serializable value) {
        return prefix + value;
    }

    /**
     * Builds the Kotlin lateinit message and strips this class's frames so the trace starts at the
     * caller.
     */
    public static void throwUninitialized(String propertyName) {
        UninitializedPropertyAccessException exception = new UninitializedPropertyAccessException(MiscUtils.concatThree("lateinit property ", propertyName, " has not been initialized"));
        sanitizeStackTrace(exception, CommonUtils2.class.getName());
        throw exception;
    }

    public static void logWarn(String tag, String message) {
        synchronized (lock) {
            Log.w(tag, formatLog(message, null));
        }
    }

    public static void logWarnWithThrowable(String tag, String message, Throwable throwable) {
        synchronized (lock) {
            Log.w(tag, formatLog(message, throwable));
        }
    }

    /**
     * Makes one attempt, posting to getReportUrl() with no path appended and 5-second connect and
     * read timeouts; only HTTP 200 counts as success, and every failure is logged and swallowed.
     */
    public static void postEvent(final JSONObject data) {
        CommonUtils3.logInfo("post data to:  " + getReportUrl() + "  data:  " + data.toString());
        try {
            String reportUrl = getReportUrl();
            HttpRequest httpRequest = HttpRequest.post(reportUrl);
            httpRequest.getConnection().setRequestProperty("Content-Type", "application/json");
            httpRequest.getConnection().setReadTimeout(5000);
            httpRequest.getConnection().setConnectTimeout(5000);
            httpRequest.send(data.toString().getBytes("UTF-8"));
            if (200 == httpRequest.code()) {
                CommonUtils3.logInfo("post data to: " + getReportUrl() + " success ");
            } else {
                CommonUtils3.logError("post data to: " + getReportUrl() + " failed:   " + httpRequest.message());
            }
        } catch (Exception e) {
            CommonUtils3.logError("post data to:  " + getReportUrl() + " with error:  " + e.getCause().getMessage());
        }
    }

    /**
     * Reflection on a vendor class: devices without it throw, which is caught and reported as
     * false; with it, a non-empty OS brand string means true.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> cls = Class.forName("com.huawei.system.BuildEx");
            return !TextUtils.isEmpty((String) cls.getMethod("getOsBrand", new Class[0]).invoke(cls, new Object[0]));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Bottom inset of the tappable area (navigation bar) divided by the given density.
    public static Integer getNavigationBarHeight(WindowInsets windowInsets, float density) {
        int bottom;
        // Null insets, or a density that is zero, negative, NaN or infinite, give null instead of
        // a number.
        if (windowInsets == null || !Float.isFinite(density) || density <= 0.0f) {
            return null;
        }
        // API 30+ reads tappable-element insets by type, API 29 uses the older getter for the same
        // insets, and earlier versions take the smaller of the stable and system-window bottom
        // insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            bottom = windowInsets.getInsets(WindowInsets.Type.tappableElement()).bottom;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            Insets tappableElementInsets = windowInsets.getTappableElementInsets();
            bottom = tappableElementInsets.bottom;
        } else {
            bottom = Math.min(windowInsets.getStableInsetBottom(), windowInsets.getSystemWindowInsetBottom());
        }
        if (bottom <= 0) {
            return 0;
        }
        // Pixels divided by density and rounded: 126 px at density 2.625 gives 48.
        return Math.round(bottom / density);
    }

    public static void appendElement(StringBuilder sb, Object obj, Function1 objectToString) throws IOException {
        // A converter, when given, decides the text; otherwise null and CharSequences are appended
        // directly (null as the text null), a Character as one char, and anything else via
        // toString.
        if (objectToString != null) {
            sb.append((CharSequence) objectToString.invoke(obj));
        } else if (obj == null ? true : obj instanceof CharSequence) {
            sb.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            sb.append(((Character) obj).charValue());
        } else {
            sb.append(obj.toString());
        }
    }

    // Appends the indented stack trace of the throwable, or a short note when it was caused by a missing network.
    public static String formatLog(String message, Throwable throwable) {
        String stackTrace;
        if (throwable != null) {
            synchronized (lock) {
                Throwable cause = throwable;
                // Walks the whole cause chain: an UnknownHostException anywhere in it swaps the
                // trace for the short note; otherwise the outer throwable's full trace is used
                // with tabs widened to four spaces.
                while (true) {
                    if (cause == null) {
                        stackTrace = Log.getStackTraceString(throwable).trim().replace("\t", "    ");
                        break;
                    }
                    if (cause instanceof UnknownHostException) {
                        stackTrace = "UnknownHostException (no network)";
                        break;
                    }
                    cause = cause.getCause();
                }
            }
        } else {
            stackTrace = null;
        }
        // Every trace line is indented two spaces under the message and a newline is appended;
        // with no throwable the message comes back unchanged. Example: message m and trace lines
        // a, b give m, then two spaces a, then two spaces b, then a newline.
        return !TextUtils.isEmpty(stackTrace)
                ? MiscUtils.newBuilderPair(message, "\n  ").append(stackTrace.replace("\n", "\n  ")).append('\n').toString()
                : message;
    }

    /**
     * Two nulls are equal; otherwise obj's own equals decides.
     */
    public static boolean equalsNullSafe(Object obj, Object other) {
        if (obj == null) {
            return other == null;
        }
        return obj.equals(other);
    }

    public static void logDebug(String tag, String message) {
        synchronized (lock) {
            Log.d(tag, formatLog(message, null));
        }
    }

    /**
     * Compares byteCount bytes from each offset, with byteCount 0 giving true; offsets are not
     * validated first, so a range past either array ends in ArrayIndexOutOfBoundsException.
     */
    public static final boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        checkParameterNotNull(a, "a");
        checkParameterNotNull(b, "b");
        for (int index = 0; index < byteCount; index++) {
            if (a[index + aOffset] != b[index + bOffset]) {
                return false;
            }
        }
        return true;
    }

    public static String getReportUrl() {
        // A non-empty customBaseUrl wins. Otherwise TapDB.v picks the host: TapDbRegion.IO gets the
        // first, every other region the second.
        return TextUtils.isEmpty(customBaseUrl) ? TapDB.v == TapDbRegion.IO ? "https://e.tapdb.ap-sg.tapapis.com/" : "https://e.tapdb.net/" : customBaseUrl;
    }

    /**
     * baseUrl feeds postEventWithRetry and customBaseUrl feeds getReportUrl; when the one read is
     * null or empty, the region default host is used.
     */
    public static String baseUrl;
    public static String customBaseUrl;

    /**
     * Searches the first size entries, which must be sorted ascending, returning the match index
     * or ~insertion point, which is negative. Example [1, 3, 5], value 4: mid 1 moves low to 2,
     * mid 2 moves high to 1, result ~2 = -3. With duplicates any matching index may come back.
     */
    public static final int binarySearchInts(int size, int value, int[] array) {
        checkParameterNotNull(array, "array");
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            // The unsigned shift halves the sum correctly even when low + high overflows int.
            int mid = (low + high) >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return ~low;
    }

    /**
     * Same search on longs; the parameter order differs from binarySearchInts.
     */
    public static final int binarySearchLongs(long[] array, int size, long value) {
        checkParameterNotNull(array, "array");
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return ~low;
    }

    /**
     * Checks only the first count slots and names the first null index found.
     */
    public static void checkElementsNotNull(int count, Object[] array) {
        for (int index = 0; index < count; index++) {
            if (array[index] == null) {
                throw new NullPointerException(CodeUtils.concatInt("at index ", index));
            }
        }
    }

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            NullPointerException nullPointerException = new NullPointerException();
            sanitizeStackTrace(nullPointerException, CommonUtils2.class.getName());
            throw nullPointerException;
        }
    }

    public static void checkNotNullWithMessage(Object obj, String message) {
        if (obj == null) {
            NullPointerException nullPointerException = new NullPointerException(message);
            sanitizeStackTrace(nullPointerException, CommonUtils2.class.getName());
            throw nullPointerException;
        }
    }

    /**
     * The message is the expression followed by must not be null, e.g. singletonList(...) must not
     * be null.
     */
    public static void requireNotNullMessage(Object obj, String expression) {
        if (obj == null) {
            NullPointerException nullPointerException = new NullPointerException(expression.concat(" must not be null"));
            sanitizeStackTrace(nullPointerException, CommonUtils2.class.getName());
            throw nullPointerException;
        }
    }

    // Reports the first caller outside this class as the method that received the null parameter.
    public static void checkParameterNotNull(Object obj, String paramName) {
        if (obj == null) {
            // The first loop skips frames until one belongs to this class, the second skips every
            // consecutive frame of this class, leaving the first outside caller, whose class and
            // method go into the message.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String name = CommonUtils2.class.getName();
            int i = 0;
            while (!stackTrace[i].getClassName().equals(name)) {
                i++;
            }
            while (stackTrace[i].getClassName().equals(name)) {
                i++;
            }
            StackTraceElement stackTraceElement = stackTrace[i];
            String message = MiscUtils.newBuilderFive("Parameter specified as non-null is null: method ", stackTraceElement.getClassName(), ".", stackTraceElement.getMethodName(), ", parameter ").append(paramName).toString();
            NullPointerException nullPointerException = new NullPointerException(message);
            sanitizeStackTrace(nullPointerException, CommonUtils2.class.getName());
            throw nullPointerException;
        }
    }

    /**
     * OR-ing offset and byteCount sets the sign bit if either is negative, so one test covers
     * both; comparing size - offset with byteCount avoids overflow in offset + byteCount. Example
     * size 10, offset 4, byteCount 7: 6 < 7 throws.
     */
    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(MiscUtils.buildLongString(size, "size=", " offset=").append(offset).append(" byteCount=").append(byteCount).toString());
        }
    }

    public static int compareInts(int left, int right) {
        return left < right ? -1 : left == right ? 0 : 1;
    }

    // Looks up a system-installed provider of the emoji font and builds its configuration.
    public static FontRequestEmojiCompatConfig createEmojiFontConfig(Context context) {
        DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper contextKeys;
        FontRequest imageHolder;
        // API 28 and later get the helper subclass for that level; the helper is used only to read
        // the provider's signatures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            contextKeys = new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28();
        } else {
            contextKeys = new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper();
        }
        PackageManager packageManager = context.getPackageManager();
        CoreUtils.checkNotNullWithMessage(packageManager, "Package manager required to locate emoji font provider");
        // Keeps the first provider whose application has bit 1, ApplicationInfo.FLAG_SYSTEM, set,
        // so only a system-installed provider is accepted.
        Iterator<ResolveInfo> it = packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).iterator();
        ProviderInfo providerInfo;
        while (true) {
            // The reset matters: otherwise a trailing non-system provider left in providerInfo
            // would be used.
            if (!it.hasNext()) {
                providerInfo = null;
                break;
            }
            providerInfo = it.next().providerInfo;
            if (providerInfo != null) {
                ApplicationInfo applicationInfo = providerInfo.applicationInfo;
                if (applicationInfo != null) {
                    if ((applicationInfo.flags & 1) == 1) break;
                }
            }
        }
        if (providerInfo != null) {
            try {
                String authority = providerInfo.authority;
                String packageName = providerInfo.packageName;
                Signature[] signatures = contextKeys.getSigningSignatures(packageManager, packageName);
                // All signatures go into one inner list, so the FontRequest carries a single
                // certificate set containing each of them.
                ArrayList arrayList = new ArrayList();
                for (Signature signature : signatures) {
                    arrayList.add(signature.toByteArray());
                }
                imageHolder = new FontRequest(authority, packageName, "emojicompat-emoji-font", Collections.singletonList(arrayList));
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
                imageHolder = null;
            }
        } else {
            imageHolder = null;
        }
        if (imageHolder != null) {
            return new FontRequestEmojiCompatConfig(context, imageHolder);
        }
        return null;
    }

    public static void postEventWithRetry(final JSONObject data) {
        // Unlike postEvent, this reads baseUrl rather than customBaseUrl and appends the v2/event
        // path.
        String reportUrl = TextUtils.isEmpty(CommonUtils2.baseUrl) ?
                (TapDB.v == TapDbRegion.IO ? "https://e.tapdb.ap-sg.tapapis.com/" : "https://e.tapdb.net/") :
                CommonUtils2.baseUrl;
        StringBuilder urlBuilder = new StringBuilder(reportUrl);
        if (!TextUtils.isEmpty("v2/event")) {
            urlBuilder.append("v2/event");
        }
        String urlStr = urlBuilder.toString();
        CommonUtils3.logInfo(MiscUtils.newBuilderTriple("post data to:  ", urlStr, "  data:  ").append(data.toString()).toString());
        // Decremented before the check, so at most 999 attempts are made.
        int retryTimes = 1000;
        boolean success = false;
        while (true) {
            retryTimes--;
            if (retryTimes <= 0) {
                break;
            }
            try {
                HttpRequest request = HttpRequest.post(urlStr);
                request.getConnection().setRequestProperty("Content-Type", "application/json");
                request.getConnection().setReadTimeout(5000);
                request.getConnection().setConnectTimeout(5000);
                request.send(data.toString().getBytes("UTF-8"));

                // 200 ends the loop as success; any status other than 200 or 400, or an exception,
                // leads to a 5-second pause and another attempt, blocking the calling thread all
                // along.
                success = (200 == request.code());
                // A 400 response is not retried.
                if (success || 400 == request.code()) {
                    StringBuilder logMsg = new StringBuilder().append("post data to: ").append(urlStr);
                    logMsg.append((400 == request.code()) ? " bad request 400" : " success  ");
                    CommonUtils3.logInfo(logMsg.toString());
                    break;
                } else {
                    CommonUtils3.logError("post data to: " + urlStr + " failed:   " + request.message());
                }
            } catch (Exception e) {
                CommonUtils3.logError(MiscUtils.newBuilderTriple("post data to:  ", urlStr, " with error:  ").append(e.getCause().getMessage()).toString());
            }
            if (!success) {
                try {
                    // An interrupted sleep is logged and the loop carries on.
                    Thread.sleep(5000L);
                } catch (Exception e2) {
                    CommonUtils3.logError(e2.getMessage());
                }
            }
        }
    }

    // Detects the vendor ROM name and version from the device brand and system properties.
    public static void initRomInfo() {
        String brand = Build.BRAND;
        try {
            // Spaces are removed and the brand upper-cased with Locale.US so matching ignores the
            // device locale; a null or empty brand goes to the default branch.
            String upperBrand = TextUtils.isEmpty(brand) ? "" : brand.replaceAll(" ", "").toUpperCase(Locale.US);
            String record;
            switch (upperBrand) {
                case "HUAWEI":
                    if (isHarmonyOs()) {
                        romName = "HarmonyOS";
                        record = getSystemProperty("hw_sc.build.platform.version");
                        break;
                    } else {
                        romName = "EMUI";
                        record = getSystemProperty("ro.build.version.emui");
                        break;
                    }
                case "HONOR":
                    // HONOR on HarmonyOS without a platform version keeps romName HarmonyOS,
                    // clears romVersion and returns early.
                    if (isHarmonyOs()) {
                        romName = "HarmonyOS";
                        if (!TextUtils.isEmpty(getSystemProperty("hw_sc.build.platform.version"))) {
                            record = getSystemProperty("hw_sc.build.platform.version");
                            break;
                        } else {
                            romVersion = "";
                            return;
                        }
                    } else if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.magic"))) {
                        romName = "MagicUI";
                        record = getSystemProperty("ro.build.version.magic");
                        break;
                    } else {
                        romName = "EMUI";
                        record = getSystemProperty("ro.build.version.emui");
                        break;
                    }
                case "OPPO":
                    romName = "ColorOS";
                    record = getSystemProperty("ro.build.version.opporom");
                    break;
                case "VIVO":
                    romName = "Funtouch";
                    record = getSystemProperty("ro.vivo.os.version");
                    break;
                case "REALME":
                    romName = "ColorOS";
                    record = getSystemProperty("ro.build.version.opporom");
                    break;
                case "MEIZU":
                    romName = "Flyme";
                    record = getSystemProperty("ro.build.display.id");
                    break;
                case "XIAOMI":
                    romName = "MIUI";
                    record = getSystemProperty("ro.miui.ui.version.name");
                    break;
                case "ONEPLUS":
                    romName = "HydrogenOS";
                    record = getSystemProperty("ro.rom.version");
                    break;
                case "REDMI":
                    romName = "MIUI";
                    record = getSystemProperty("ro.miui.ui.version.name");
                    break;
                case "NUBIA":
                    // Both name and version come from system properties, so romName itself can be
                    // null here.
                    romName = getSystemProperty("ro.build.nubia.rom.name");
                    record = getSystemProperty("ro.build.nubia.rom.code");
                    break;
                default:
                    // Unlisted brands report Android and the platform release string.
                    romName = "Android";
                    record = Build.VERSION.RELEASE;
            }
            romVersion = record;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflects into the hidden SystemProperties class; any reflection failure is printed and
     * returns null.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            return (String) systemPropertiesClass.getDeclaredMethod("get", String.class).invoke(systemPropertiesClass, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void logError(String tag, String message) {
        synchronized (lock) {
            Log.e(tag, formatLog(message, null));
        }
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable throwable) {
        synchronized (lock) {
            Log.e(tag, formatLog(message, throwable));
        }
    }
}
