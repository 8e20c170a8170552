/*
 * Creates three animations from a ThreeValueSpec, hands each to baseLayer.e, and subscribes to all
 * three, so any value change is forwarded to every ContentGroupHost added through addListener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CombinedListener implements StateListener3, ContentGroupHost
{
    public final ArrayList listeners;
    public final boolean specFlag;
    public final int specType;
    public final ht0 firstAnimation;
    public final ht0 secondAnimation;
    public final ht0 thirdAnimation;

    public CombinedListener(final vl baseLayer, final ThreeValueSpec spec) {
        super();
        this.listeners = new ArrayList();
        this.specFlag = spec.flag;
        this.specType = spec.type;
        final AnimationBase first = spec.first.createAnimation();
        // The cast to ht0 requires each spec part to create that type; any other AnimationBase
        // fails with a ClassCastException here.
        this.firstAnimation = (ht0)first;
        final AnimationBase second = spec.second.createAnimation();
        this.secondAnimation = (ht0)second;
        final AnimationBase third = spec.third.createAnimation();
        this.thirdAnimation = (ht0)third;
        baseLayer.e(first);
        baseLayer.e(second);
        baseLayer.e(third);
        first.addListener(this);
        second.addListener(this);
        third.addListener(this);
    }

    @Override
    public final void onValueChanged() {
        // size() is read on every pass, so a listener added during dispatch is notified in the
        // same pass.
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((ContentGroupHost)this.listeners.get(i)).onValueChanged();
        }
    }

    @Override
    public final void applyDiff(final List list, final List list2) {
    }

    public final void addListener(final ContentGroupHost contentGroupHost) {
        this.listeners.add(contentGroupHost);
    }
}
