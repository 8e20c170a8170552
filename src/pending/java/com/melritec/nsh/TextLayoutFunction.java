/*
 * Maps each String it is applied to onto TextLayouts.newFamilyList of that string.
 */
package com.melritec.nsh;

import java.util.function.Function;

public final class TextLayoutFunction implements Function {
    @Override
    public final Object apply(Object obj) {
        return TextLayouts.newFamilyList((String) obj);
    }
}
