/*
 * Listener for one RecyclerView item animation, in a mode chosen by which constructor is used (the
 * two differ only in the order of animator and view). When the animation ends it clears the
 * animator's listener, tells the owner the holder is done, removes the holder from the owner's
 * remove or add list and calls dispatchFinished. Mode 0 also restores full alpha at the end, and
 * mode 1 restores it on cancel.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemAnimatorListener extends AnimatorListenerAdapter {
    public final ItemAnimatorOwner owner;
    public final RecyclerView.ViewHolder viewHolder;
    public final ViewPropertyAnimator animator;
    public final View itemView;
    public final int mode; // 0 = remove, 1 = add

    public ItemAnimatorListener(ItemAnimatorOwner owner, RecyclerView.ViewHolder viewHolder, ViewPropertyAnimator animator, View itemView) {
        this.mode = 0;
        this.owner = owner;
        this.viewHolder = viewHolder;
        this.animator = animator;
        this.itemView = itemView;
    }


    public ItemAnimatorListener(ItemAnimatorOwner owner, RecyclerView.ViewHolder viewHolder, View itemView, ViewPropertyAnimator animator) {
        this.mode = 1;
        this.owner = owner;
        this.viewHolder = viewHolder;
        this.itemView = itemView;
        this.animator = animator;
    }


    @Override
    public final void onAnimationStart(Animator animator) {
        switch (mode){
            // In both modes start only calls getClass, which throws if owner is null.
            case 0: owner.getClass(); break;
            default: owner.getClass(); break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (mode){
            case 0:
                // Detaching first means later animations run through the same view's
                // ViewPropertyAnimator do not call back into this listener.
                this.animator.setListener(null);
                this.itemView.setAlpha(1.0f);
                this.owner.endAnimation(this.viewHolder);
                this.owner.removeAnimations.remove(this.viewHolder);
                this.owner.dispatchFinished();
                break;
            default:
                this.animator.setListener(null);
                this.owner.endAnimation(this.viewHolder);
                this.owner.addAnimations.remove(this.viewHolder);
                this.owner.dispatchFinished();
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (mode){
            // A cancelled animator still gets onAnimationEnd afterwards, so the owner's
            // bookkeeping for an add runs there; only alpha is reset here.
            case 1: this.itemView.setAlpha(1.0f); break;
            default: super.onAnimationCancel(animator); break;
        }
    }
}
