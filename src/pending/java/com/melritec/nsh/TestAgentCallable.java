/*
 * Defers one TestAgent call: variants 0 to 2 cast arg to NshView for checkAnimating, goBack and
 * viewportSize, and any other variant casts it to String for findDialogPoint.
 */
package com.melritec.nsh;

import java.util.concurrent.Callable;

public final class TestAgentCallable implements Callable<Object> {
    public final int variant;
    public final Object arg;

    public TestAgentCallable(final Object arg, final int variant){
        this.variant = variant;
        this.arg = arg;
    }

    @Override
    public final Object call() {
        switch(variant) {
            case 0:
                return TestAgent.checkAnimating((NshView) arg);
            case 1:
                return TestAgent.goBack((NshView) arg);
            case 2:
                return TestAgent.viewportSize((NshView) arg);
            default:
                return TestAgent.findDialogPoint((String) arg);
        }
    }
}
