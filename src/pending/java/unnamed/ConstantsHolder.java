/*
 * Holds a shared default built from a single PerformanceHelper(15).
 */
package unnamed;

public interface ConstantsHolder {
    DefaultValues2 defaultScheduler = ImmutableList2.ofOne(new PerformanceHelper(15));
}
