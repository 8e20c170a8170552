package com.melritec.nsh;

/**
 * The pure part of the image viewport gate.
 *
 * <p>The platform code walks the ancestor chain and hands each ancestor's rect to
 * {@link Eval}. Everything here is plain {@code int} arithmetic with no Android type
 * in sight, so the whole decision is a JVM unit test.
 *
 * <h3>What decides, and from what</h3>
 * Let V be the image's visible rect, C its rect clipped by every {@code clipChildren}
 * ancestor below the nearest vertical scroller, and S the viewport of that nearest
 * vertical scroller, clipped by the {@code clipChildren} ancestors above it, or "none".
 *
 * <pre>
 *   V nonempty      ->  VISIBLE
 *   no S            ->  NONE
 *   otherwise       ->  intersects(C, M(S)) ? MARGIN : NONE   (M = S grown by the margin, top and bottom only)
 * </pre>
 */
final class ImageViewport {
    /**
     * The lower bound of the margin added above and below the viewport, in dp; it is
     * itself capped at the viewport height.
     */
    static final float MIN_MARGIN_DP = 200f;

    /** The ceiling of the viewport-relative part of the margin, in dp. */
    static final float MAX_MARGIN_DP = 400f;

    /** The viewport-relative part of the margin, as a fraction of the viewport height. */
    static final float MARGIN_VIEWPORT_RATIO = 0.5f;

    /** The image is visible on screen. */
    static final int TIER_VISIBLE = 2;

    /** The image is not visible but lies within the margin around its scroller's viewport. */
    static final int TIER_MARGIN = 1;

    /** Neither visible nor within the margin. */
    static final int TIER_NONE = 0;

    private ImageViewport() {}

    /**
     * The gate's entire decision: which tier the image should stand in.
     *
     * @param hasVerticalScroll whether a vertically scrolling container encloses <b>this</b> view
     */
    public static int classify(boolean attached, boolean visible, boolean hasVerticalScroll,
                               boolean suppressed, int vL, int vT, int vR, int vB,
                               int sL, int sT, int sR, int sB, float density) {
        // Detachment and suppression are checked before visibility, so a suppressed image stays at
        // NONE even while on screen.
        if (!attached) return TIER_NONE;
        if (suppressed) return TIER_NONE;
        // On the screen.
        if (visible) return TIER_VISIBLE;
        // Without a vertical scroller there is no viewport to grow, so an offscreen image can
        // never reach the margin tier.
        if (!hasVerticalScroll) return TIER_NONE;
        return intersectsVerticalMargin(vL, vT, vR, vB, sL, sT, sR, sB,
                verticalMarginPx(sB - sT, density)) ? TIER_MARGIN : TIER_NONE;
    }

    /**
     * Whether the rect V intersects the viewport S grown by {@code verticalMarginPx} at
     * the top and bottom; the sides are untouched and a negative margin counts as zero.
     */
    public static boolean intersectsVerticalMargin(int vL, int vT, int vR, int vB, int sL, int sT, int sR, int sB, int verticalMarginPx) {
        // The margin is clamped at zero so the test never shrinks S. Only the top and bottom move;
        // the sides of S stay as given.
        return intersects(vL, vT, vR, vB, sL, sT - Math.max(0, verticalMarginPx), sR, sB + Math.max(0, verticalMarginPx));
    }

    /**
     * The margin for a viewport {@code sH} pixels tall: half the viewport height, capped
     * at {@link #MAX_MARGIN_DP}, but never less than {@link #MIN_MARGIN_DP} (itself
     * capped at the viewport height). Zero for an empty viewport or a non-positive density.
     */
    public static int verticalMarginPx(int sH, float density) {
        // An empty viewport gives no margin, and intersects would reject that empty S anyway.
        if (sH <= 0 || density <= 0f) return 0;
        // At density 2 with a 1000 px viewport, the result is max(min(1000, 400), min(800, 500)) =
        // 500. With a 300 px viewport it is max(min(300, 400), min(800, 150)) = 300.
        return Math.max(Math.min(sH, Math.round(MIN_MARGIN_DP * density)), Math.min(Math.round(MAX_MARGIN_DP * density), Math.round(sH * MARGIN_VIEWPORT_RATIO)));
    }

    /**
     * The gate's measurement walk folded into its single decision.
     *
     * <p>Platform code calls {@link #reset} once, {@link #visitAncestor} once per
     * ancestor, and {@link #finish} at the end. A {@code false} from either call means
     * the walk is dead and {@link #finish} answers {@link #TIER_NONE}. A degenerate
     * rect (not laid out yet) kills the walk.
     */
    public static final class Eval {
        /**
         * vis holds V clipped so far, clip holds C, and sc holds S once a scroller is found.
         */
        private int visL, visT, visR, visB;
        private int clipL, clipT, clipR, clipB;

        private int scL, scT, scR, scB;
        private boolean globallyVisible, alive, hasVerticalScroll;

        public int finish(float density) {
            // A dead walk answers NONE before anything else, which plays the role of classify's
            // detached check.
            if (!alive) return ImageViewport.TIER_NONE;
            if (globallyVisible) return ImageViewport.TIER_VISIBLE;
            if (!hasVerticalScroll) return ImageViewport.TIER_NONE;
            int verticalMarginPx = ImageViewport.verticalMarginPx(scB - scT, density);
            return ImageViewport.intersectsVerticalMargin(clipL, clipT, clipR, clipB, scL, scT, scR, scB,
                    verticalMarginPx) ? ImageViewport.TIER_MARGIN : ImageViewport.TIER_NONE;
        }

        /**
         * Seed for the view the gate starts on: its visible rect and its own rect.
         * Returns false on a degenerate rect: the walk is dead.
         */
        public boolean reset(boolean attached, boolean globallyVisible,
                             int visL, int visT, int visR, int visB,
                             int clipL, int clipT, int clipR, int clipB) {
            // The assignment marks the walk dead and returns false in one step.
            if (!attached || clipR <= clipL || clipB <= clipT) return alive = false;
            alive = true;
            // A reported-visible view with an empty visible rect counts as not visible.
            this.globallyVisible = globallyVisible && visR > visL && visB > visT;
            this.visL = visL;
            this.visT = visT;
            this.visR = visR;
            this.visB = visB;
            this.clipL = clipL;
            this.clipT = clipT;
            this.clipR = clipR;
            this.clipB = clipB;

            // Scroller state is cleared so a reused Eval carries nothing over from a previous
            // walk.
            hasVerticalScroll = false;
            scL = scT = scR = scB = 0;
            return true;
        }

        public boolean visitAncestor(boolean attached, int gvrL, int gvrT, int gvrR, int gvrB,
                                     boolean isVerticalScrollContainer, boolean hasViewport,
                                     int vpL, int vpT, int vpR, int vpB, boolean clipsChildren) {
            // Once dead, the walk stays dead until the next reset.
            if (!alive) return false;
            if (!attached || gvrR <= gvrL || gvrB <= gvrT) return alive = false;
            // Only the nearest vertical scroller's viewport is recorded; ancestors above it
            // can only clip it further.
            if (isVerticalScrollContainer) {
                // Only the first scroller is recorded. Any later scroller falls through to the
                // clip step and can only shrink S.
                if (!hasVerticalScroll) {
                    // A scroller with no viewport, or an empty one, kills the walk.
                    if (!hasViewport || vpR <= vpL || vpB <= vpT) return alive = false;
                    hasVerticalScroll = true;
                    scL = vpL;
                    scT = vpT;
                    scR = vpR;
                    scB = vpB;
                    if (globallyVisible) {
                        visL = Math.max(visL, vpL);
                        visT = Math.max(visT, vpT);
                        visR = Math.min(visR, vpR);
                        visB = Math.min(visB, vpB);
                        if (visR <= visL || visB <= visT) globallyVisible = false;
                    }
                    // Returning here skips this scroller's own clipsChildren; its viewport already
                    // bounds V and S.
                    return true;
                }
            }
            if (clipsChildren) {
                if (globallyVisible) {
                    visL = Math.max(visL, gvrL);
                    visT = Math.max(visT, gvrT);
                    visR = Math.min(visR, gvrR);
                    visB = Math.min(visB, gvrB);
                    if (visR <= visL || visB <= visT) globallyVisible = false;
                }
                // Below the scroller the view's own rect is clipped; above it, the scroller's viewport.
                if (!hasVerticalScroll) {
                    clipL = Math.max(clipL, gvrL);
                    clipT = Math.max(clipT, gvrT);
                    clipR = Math.min(clipR, gvrR);
                    clipB = Math.min(clipB, gvrB);
                    // An empty C kills the walk, so finish answers NONE even if V is still
                    // nonempty.
                    if (clipR <= clipL || clipB <= clipT) return alive = false;
                } else {
                    scL = Math.max(scL, gvrL);
                    scT = Math.max(scT, gvrT);
                    scR = Math.min(scR, gvrR);
                    scB = Math.min(scB, gvrB);
                    // An S emptied by clipping above the scroller also kills the walk.
                    if (scR <= scL || scB <= scT) return alive = false;
                }
            }
            return true;
        }
    }

    /**
     * Every flag must hold, and a zero or negative width or height fails.
     */
    public static boolean baseEligible(boolean attached, boolean globallyVisible,
                                       boolean renderable, boolean rendered, boolean laidOut,
                                       int width, int height) {
        return attached && globallyVisible && renderable && rendered && laidOut
                && width > 0 && height > 0;
    }

    public static boolean intersects(int vL, int vT, int vR, int vB,
                                     int sL, int sT, int sR, int sB) {
        // The comparisons are strict, so rects that only touch do not intersect. For example, V
        // ending at y 100 and S starting at y 100 give false. An empty rect never intersects.
        return vR > vL && vB > vT && sR > sL && sB > sT
                && vR > sL && vL < sR && vB > sT && vT < sB;
    }
}
