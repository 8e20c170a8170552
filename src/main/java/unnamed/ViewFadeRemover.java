package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * Action 0 fades the view out over 150 ms and then queues action 1. Action 1 detaches the view
 * from its parent.
 */
public final class ViewFadeRemover implements Runnable {

	public final int action;
	public final TextView textView;

	public ViewFadeRemover(TextView textView, int i) {
		this.action = i;
		this.textView = textView;
	}

	@Override
	public final void run() {
		switch (this.action) {
			case 0:
				TextView textView = this.textView;
				// A view that is already detached is left alone.
				if (textView.getParent() != null) {
					textView.animate().alpha(0.0f).setDuration(150L).withEndAction(new ViewFadeRemover(textView, 1))
							.start();
					return;
				}
				return;
			case 1:
				View view = this.textView;
				ViewParent parent = view.getParent();
				// A parent that is not a ViewGroup cannot remove children, so nothing happens.
				if (parent instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
					return;
				}
				return;
			default:
				// The ad plugin's kind has no creator; see DROPPED-CASES.md.
				throw new IllegalArgumentException("ViewFadeRemover action " + this.action);
		}
	}
}
