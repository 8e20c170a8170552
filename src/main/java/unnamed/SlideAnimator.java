package unnamed;

/**
 * A sliding view's animator: the animation update moves it by an offset (AnimationUpdateHandler
 * kind 1), and a scroll of its container updates its position unless updates are suspended
 * (ScrollChangeListener).
 */
public abstract class SlideAnimator {
    public boolean updatesSuspended;

    public abstract void applyOffset(float offset);

    public abstract void updatePosition(boolean animate, boolean force);
}
