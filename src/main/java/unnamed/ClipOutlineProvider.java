/*
 * Supplies a view's outline by mode: mode 0 copies a shape already held by a SwipeArmView, and any
 * other mode builds a rounded rectangle from the view's size and a RoundedOutlineView's corner
 * radius.
 */
package unnamed;

import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 按模式提供视图轮廓：模式 0 使用路径（API 30+）或矩形，
 * 其它模式按视图尺寸和圆角半径设置圆角矩形。
 */
public final
class ClipOutlineProvider extends ViewOutlineProvider
{
	public final View owner;
	public final int mode;

	public ClipOutlineProvider(View owner, int mode)
	{
		super();
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void getOutline(View view, Outline outline)
	{
		switch (this.mode) {
			case 0: {
				SwipeArmView owner = (SwipeArmView) this.owner;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					outline.setPath(owner.outlinePath);
				} else {
					outline.setRect(owner.outlineRect);
				}
				return;
			}
		}
		float w = (float) view.getWidth();
		float h = (float) view.getHeight();
		// A view with no width or height keeps the outline as given, and the owner is not cast.
		if (w <= 0.0F || h <= 0.0F) return;
		RoundedOutlineView owner = (RoundedOutlineView) this.owner;
		int right = (int) w;
		int bottom = (int) h;
		float outer = owner.cornerRadius;
		float limit = Math.min(w, h) / 2.0F;
		// The radius is capped at half the shorter side: a 100x40 view with cornerRadius 30 gets
		// 20, which gives pill-shaped ends.
		float radius = Math.min(outer, limit);
		outline.setRoundRect(0, 0, right, bottom, radius);
		outline.setAlpha(1.0F);
	}
}
