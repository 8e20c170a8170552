/*
 * Models three outcomes of a review attempt, Failed, Cancelled and Submitted, as stateless
 * singletons sharing one abstract base. Each subclass has a private constructor and a single
 * INSTANCE created in its static initializer. Callers can therefore tell results apart by type or
 * by identity with INSTANCE, and no per-result data is carried.
 */
package com.taptap.instantgame.capability.review.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ReviewResult {
    public ReviewResult(DefaultConstructorMarker marker) {
        this();
    }

    private ReviewResult() {
    }

    public static final class Failed extends ReviewResult {
        public static final ReviewResult.Failed INSTANCE;

        private Failed() {
            super((DefaultConstructorMarker) null);
        }

        static {
            ReviewResult.Failed instance = new ReviewResult.Failed();
            INSTANCE = instance;
        }
    }

    public static final class Cancelled extends ReviewResult {
        public static final ReviewResult.Cancelled INSTANCE;

        private Cancelled() {
            super((DefaultConstructorMarker) null);
        }

        static {
            ReviewResult.Cancelled instance = new ReviewResult.Cancelled();
            INSTANCE = instance;
        }
    }

    public static final class Submitted extends ReviewResult {
        public static final ReviewResult.Submitted INSTANCE;

        private Submitted() {
            super((DefaultConstructorMarker) null);
        }

        static {
            ReviewResult.Submitted instance = new ReviewResult.Submitted();
            INSTANCE = instance;
        }
    }
}
