/*
 * Creates Typefaces by calling Typeface's non-public static createFromFamiliesWithDefault through
 * reflection. createFamiliesMethod looks up the overload taking an array of the given family
 * class, a String and two ints, and makes it accessible. createTypeface wraps one family object in
 * a one-element array of fontFamilyClass and invokes the inherited createFromFamiliesMethod with
 * sans-serif and -1 for both ints.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class TypefaceCreator extends TypefaceBase {
    @Override // unnamed.TypefaceBase
    public final Method createFamiliesMethod(Class cls) throws NoSuchMethodException {
        Method declaredMethod = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", new Class[]{Array.newInstance((Class<?>) cls, 1).getClass(), String.class, Integer.TYPE, Integer.TYPE});
        declaredMethod.setAccessible(true);
        return declaredMethod;
    }

    @Override // unnamed.TypefaceBase
    public final Typeface createTypeface(Object obj) {
        try {
            Object newInstance = Array.newInstance(fontFamilyClass, 1);
            Method method = createFromFamiliesMethod;
            Integer valueOf = -1;
            Array.set(newInstance, 0, obj);
            return (Typeface) method.invoke(null, new Object[]{newInstance, "sans-serif", valueOf, valueOf});
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection access and invocation failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
