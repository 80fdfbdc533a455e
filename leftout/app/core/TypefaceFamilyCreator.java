/*
 * Builds a Typeface from one font family object by calling Typeface's non-public static
 * createFromFamiliesWithDefault through reflection, using the family class and method that the
 * base class keeps.
 */
package app.core;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TypefaceFamilyCreator extends FontFamilyTypefaceFactory {
    @Override
    protected Typeface createFromFamilies(Object obj) {
        try {
            Object newInstance = Array.newInstance(fontFamilyClass, 1);
            Array.set(newInstance, 0, obj);
            // Invoked with a null receiver because the method is static; its arguments are the
            // one-element family array, "sans-serif" and -1 for both int parameters.
            return (Typeface) createFromFamiliesMethod.invoke(null, newInstance, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Method obtainCreateFromFamiliesMethod(Class<?> cls) throws NoSuchMethodException {
        // The empty array exists only to get the array class, which is the parameter type the
        // lookup needs.
        Object newInstance = Array.newInstance(cls, 1);
        Method declaredMethod = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", newInstance.getClass(), String.class, Integer.TYPE, Integer.TYPE);
        declaredMethod.setAccessible(true);
        return declaredMethod;
    }
}
