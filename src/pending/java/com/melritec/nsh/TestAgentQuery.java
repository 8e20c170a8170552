/*
 * Defers a TestAgent lookup for one view and index: variant 0 returns boundsOf and any other
 * variant readInputText, both given the stored values.
 */
package com.melritec.nsh;

import java.util.concurrent.Callable;

public final class TestAgentQuery implements Callable<Object> {
    public final int variant;
    public final NshView view;
    public final int index;

    public TestAgentQuery(final NshView view, final int index, final int variant){
        this.variant = variant;
        this.view = view;
        this.index = index;
    }

    @Override
    public final Object call() {
        switch(variant) {
            case 0:
                return TestAgent.boundsOf(view, index);
            default:
                return TestAgent.readInputText(view, index);
        }
    }
}
