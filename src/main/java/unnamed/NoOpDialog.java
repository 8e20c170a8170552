/*
 * The shared instance lets code that needs a DialogInterface pass one without any real dialog
 * behind it.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 空操作的 DialogInterface 实现，cancel 与 dismiss 均不做任何事。
 */
public final
class NoOpDialog implements DialogInterface
{
	public static final NoOpDialog INSTANCE = new NoOpDialog();

	@Override
	public final void cancel()
	{
	}

	@Override
	public final void dismiss()
	{
	}
}
