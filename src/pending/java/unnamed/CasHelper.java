package unnamed;

import sun.misc.Unsafe;

public abstract class CasHelper {

	/**
	 * Swaps the object field at the given offset from the expected value to the new one,
	 * retrying while the field still holds the expected value.
	 *
	 * @return true if the swap succeeded, false once the field holds another value
	 */
	public static boolean compareAndSetField(
		final Unsafe unsafe,
		final BuildFlags roster,
		final long rosterFieldOffset,
		final QueueState registration,
		final QueueState newReg
	) {
		// Comparison is by reference, not equals. The loop retries only when the swap failed while
		// the field still holds registration; an equal but distinct object returns false.
		while (!unsafe.compareAndSwapObject(roster, rosterFieldOffset, registration, newReg)) {
			if (unsafe.getObject(roster, rosterFieldOffset) != registration) {
				return false;
			}
		}
		return true;
	}
}
