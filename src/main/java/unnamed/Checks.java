package unnamed;

import android.app.Application;

import java.lang.reflect.Method;
import java.util.Objects;

/**
 * Argument, state and null checks shared across the app, a few float helpers of the UI, and the
 * application's start-up hook.
 */
public final class Checks {

    private Checks() {
    }

    /** Called first in Application.onCreate: from here on the app's code reaches its context. */
    public static void init(Application application, boolean debug) {
        AppContextHolder2.mApplicationContext = application.getApplicationContext();
        AppContextHolder2.debug = debug;
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static boolean equalsNullSafe(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static void check(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkTrue(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(String message, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /** A non-null parameter of a Kotlin-style signature; the name goes into the message. */
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkParameter(Object value, String name) {
        checkParameterNotNull(value, name);
    }

    /** A platform call's result that must not be null; the expression goes into the message. */
    public static <T> T checkValue(T value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
        return value;
    }

    /** Narrows a long to an int, saturating at the int range. */
    public static int checkValue(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }

    public static void throwUninitialized(String propertyName) {
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float lerp(float start, float stop, float fraction) {
        return start + (stop - start) * fraction;
    }

    /** The index of the one of count equal slots across [left, left + width) that holds x. */
    public static int indexAt(int count, float x, float left, float width) {
        int index = (int) ((x - left) / (width / count));
        return Math.max(0, Math.min(count - 1, index));
    }

    /** A system property through android.os.SystemProperties, or null where it cannot be read. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
