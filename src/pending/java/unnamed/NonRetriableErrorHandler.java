/*
 * Job error policy whose handleChildFailure returns false for every child failure and does nothing
 * else.
 */
package unnamed;

import kotlinx.coroutines.Job;

public final class NonRetriableErrorHandler extends JobErrorPolicy {
    @Override
    public final boolean handleChildFailure(Throwable th) {
        return false;
    }

    public NonRetriableErrorHandler(Job job) {
        super(job);
    }
}
