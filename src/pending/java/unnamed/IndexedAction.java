/*
 * Runs one of three actions with a stored index. Kind 0 always throws an index error; kind 1 and
 * any other kind pass the index and a DatabaseConnection to TapDBQueueDao_Impl.
 */
package unnamed;

import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueDao_Impl;
import kotlin.jvm.functions.Function1;

public final
class IndexedAction implements Function1
{
	public final int kind;
	public final int index;
	@Override
	public Object invoke(Object arg) {
		switch (kind) {
			// arg is unboxed before the throw, so a null or non-Integer arg fails with that
			// exception instead of the index error.
			case 0: {
				((Integer) arg).intValue();
				throw new IndexOutOfBoundsException("Collection doesn't contain element at index " + this.index + ".");
			}
			case 1:
				return TapDBQueueDao_Impl.runHead(this.index, (DatabaseConnection) arg);
			default:
				return TapDBQueueDao_Impl.runOldestIds(this.index, (DatabaseConnection) arg);
		}
	}

	public IndexedAction(int index, int kind) {
		this.kind = kind;
		this.index = index;
	}
}
