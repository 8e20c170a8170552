package unnamed;

import com.taptap.lite.host.AbnormalExitCollector;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.ToLongFunction;

/**
 * 从对象中提取 long 值的函数，用于比较器排序。
 * <p>
 * 节点为 null 时返回 Long.MIN_VALUE 保证 null 最小化。
 */
public final
class LongExtractor implements ToLongFunction
{
	public final int kind;
	@Override
	public long applyAsLong(Object input) {
		switch (kind) {
			case 0:
				ExitInfoRecord node = (ExitInfoRecord) input;
				ScheduledExecutorService executor = AbnormalExitCollector.EXECUTOR;
				return (node == null) ? Long.MIN_VALUE : node.timestamp;
			case 1:
				File file = (File) input;
				// lastModified returns 0 for a missing file or an I/O error, so such files sort as
				// the oldest.
				return file.lastModified();
			// Kinds 2, 3 and any other value all read FileEntry.time. A null input throws here.
			case 2:
				FileEntry timed = (FileEntry) input;
				return timed.time;
			case 3:
				FileEntry timed3 = (FileEntry) input;
				return timed3.time;
			default:
				FileEntry timed2 = (FileEntry) input;
				return timed2.time;
		}
	}

	public LongExtractor(int kind) {
		super();
		this.kind = kind;
	}
}
