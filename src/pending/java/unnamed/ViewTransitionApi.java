/*
 * Implements the ViewTransformUtils operations by forwarding each one straight to the matching
 * View method, with no checks or extra logic.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;

public final class ViewTransitionApi extends ViewTransformUtils {
	@Override
	public final void setTransitionAlpha(View view, float alpha) {
		view.setTransitionAlpha(alpha);
	}

	/**
	 * Takes visibility before the view, unlike the other overrides, which take the view first.
	 */
	@Override
	public final void setTransitionVisibility(int visibility, View view) {
		view.setTransitionVisibility(visibility);
	}

	@Override
	public final void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
		v.setLeftTopRightBottom(left, top, right, bottom);
	}

	@Override
	public final void transformMatrixToGlobal(View view, Matrix matrix) {
		view.transformMatrixToGlobal(matrix);
	}

	@Override
	public final void transformMatrixToLocal(View view, Matrix matrix) {
		view.transformMatrixToLocal(matrix);
	}

	@Override
	public final float getTransitionAlpha(View view) {
		return view.getTransitionAlpha();
	}
}
