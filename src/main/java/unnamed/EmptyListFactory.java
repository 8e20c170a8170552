/*
 * An IntFunction that ignores the requested length and always returns the shared, immutable
 * Collections.EMPTY_LIST instance.
 */
package unnamed;

import com.taptap.lite.host.AbnormalExitCollector;

import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.IntFunction;

public final class EmptyListFactory implements IntFunction {
	@Override
	public final Object apply(int length) {
		ScheduledExecutorService scheduler = AbnormalExitCollector.EXECUTOR;
		return Collections.EMPTY_LIST;
	}
}
