package unnamed;

/**
 * The glass tab bar's thumb motion: a position spring toward one of the tab stops (the tab
 * centres, in px), a velocity spring in spans per second that drives the squash and stretch, and
 * the flags of the press, drag and fling that move them.
 */
public final class DragState {
    // Threshold 0.5 px: the bar treats the thumb as resting within half a pixel of its target.
    public final SpringAnimator positionSpring = new SpringAnimator(300.0F, 0.8F, 0.5F);
    public final SpringAnimator velocitySpring = new SpringAnimator(300.0F, 1.0F, 0.001F);
    public float[] stops = new float[0];
    public boolean pressed;
    public boolean tracking;
    public boolean dragging;
    public boolean followVelocity;
    public boolean damped;
    public boolean hasFlingVelocity;
    public float flingVelocity;
    public float dragStartX;
    public float dragStartTarget;

    /**
     * Distance from the first stop to the last, at least 1 so that callers can divide by it with
     * fewer than two stops.
     */
    public float getSpan() {
        if (stops.length < 2) {
            return 1.0F;
        }
        return Math.max(1.0F, stops[stops.length - 1] - stops[0]);
    }
}
