/*
 * Runs one of two RecyclerView tasks, chosen by kind. Kind 0 reacts to a pending update on the
 * view. Any other kind drains the item animator's four pending lists into animations. Additions
 * start at once; moves, changes and removals are scheduled by the durations read from the
 * animator, so each group waits for the earlier ones. That other kind always clears k0 at the end.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final
class RecyclerLayoutTask implements Runnable
{
	public final RecyclerView recyclerView;
	public final int kind;
	@Override
	public void run() {

		switch (kind) {
			case 0:
				// Acts only when flag t is set and no layout is already requested. It then
				// requests layout, sets v, or calls k(), depending on r and w.
				if (recyclerView.t && !recyclerView.isLayoutRequested()) {
					if (!recyclerView.r) {
						recyclerView.requestLayout();
					} else if (recyclerView.w) {
						recyclerView.v = true;
					} else {
						recyclerView.k();
					}
				}
				break;
			default:
				androidx.recyclerview.widget.d animator = recyclerView.K;
				if (animator != null) {
					// The animator is cast to ItemAnimatorOwner, so any other animator type throws
					// here.
					ItemAnimatorOwner defaultAnimator = (ItemAnimatorOwner) animator;
					long removeDuration = defaultAnimator.d;
					long moveDuration = defaultAnimator.e;
					long changeDuration = defaultAnimator.f;

					ArrayList pendingRemovals = defaultAnimator.pendingRemovals;
					ArrayList pendingMoves = defaultAnimator.pendingMoves;
					ArrayList pendingChanges = defaultAnimator.pendingChanges;
					ArrayList pendingAdditions = defaultAnimator.pendingAdditions;

					// 在清空列表之前记录状态，后续批次据此决定是否延迟
					boolean additionsEmpty = pendingAdditions.isEmpty();
					boolean movesEmpty = pendingMoves.isEmpty();
					boolean changesEmpty = pendingChanges.isEmpty();
					boolean removalsEmpty = pendingRemovals.isEmpty();

					boolean noPending = additionsEmpty &&
							movesEmpty &&
							changesEmpty &&
							removalsEmpty;
					if (!noPending) {
						for (Object item : pendingAdditions) {
							RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) item;
							View view = holder.itemView;
							ViewPropertyAnimator animation = view.animate();
							defaultAnimator.additionAnimations.add(holder);
							// Each addition is added to additionAnimations before it starts, then
							// fades to alpha 0 over removeDuration.
							animation.setDuration(removeDuration)
									.alpha(0.0f)
									.setListener(new ItemAnimatorListener(defaultAnimator,
											holder, animation, view)).start();
						}
						pendingAdditions.clear();

						if (!movesEmpty) {
							ArrayList batch = new ArrayList();
							batch.addAll(pendingMoves);
							defaultAnimator.moveBatches.add(batch);
							pendingMoves.clear();
							AnimatorBatch runner = new AnimatorBatch(defaultAnimator, batch, 0);
							// Moves wait removeDuration only when additions were pending;
							// otherwise they start at once. batch.get(0) is safe because the list
							// was non-empty.
							if (!additionsEmpty) {
								View first = ((MoveInfo) batch.get(0)).holder.itemView;
								WeakHashMap animators = ViewAnimatorCache.animators;
							    first.postOnAnimationDelayed(runner, removeDuration);
							} else {
								runner.run();
							}
						}

						if (!changesEmpty) {
							ArrayList batch2 = new ArrayList();
							batch2.addAll(pendingChanges);
							defaultAnimator.changeBatches.add(batch2);
							pendingChanges.clear();
							AnimatorBatch runner2 = new AnimatorBatch(defaultAnimator, batch2, 1);
							// Changes follow the same rule as moves.
							if (!additionsEmpty) {
								View first = ((ChangeInfo) batch2.get(0)).holder.itemView;
								WeakHashMap animators = ViewAnimatorCache.animators;
						        first.postOnAnimationDelayed(runner2, removeDuration);
							} else {
								runner2.run();
							}
						}

						if (!removalsEmpty) {
							ArrayList batch3 = new ArrayList();
							batch3.addAll(pendingRemovals);
							defaultAnimator.removalBatches.add(batch3);
							pendingRemovals.clear();
							AnimatorBatch runner3 = new AnimatorBatch(defaultAnimator, batch3, 2);
							// Removals start at once only when nothing else was pending.
							if (additionsEmpty && movesEmpty && changesEmpty) {
								runner3.run();
							} else {
								long additionDelay = additionsEmpty ? 0L : removeDuration;
								long moveChangeDelay = movesEmpty ? 0L : moveDuration;
								long changeDelay = changesEmpty ? 0L : changeDuration;
								// The delay is the addition wait plus the longer of the move and
								// change waits. With additions and moves pending, removeDuration
								// 120 and moveDuration 250, removals start after 120 + max(250, 0)
								// = 370 ms.
								long totalDelay = additionDelay + Math.max(moveChangeDelay, changeDelay);
								View first3 = ((RecyclerView.ViewHolder) batch3.get(0)).itemView;
								WeakHashMap animators = ViewAnimatorCache.animators;
						        first3.postOnAnimationDelayed(runner3, totalDelay);
							}
						}
					}
				}
				// k0 is cleared even when there is no animator or nothing was pending.
				recyclerView.k0 = false;
				break;
		}
	}

	public RecyclerLayoutTask(RecyclerView recyclerView, int kind) {
		super();
		this.kind = kind;
		this.recyclerView = recyclerView;
	}
}
