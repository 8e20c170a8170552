/*
 * Provides one shared dispatcher whose scheduler is built once, in a static initializer, from
 * SchedulerConfig sizes, keep-alive time and name. It refuses to close, and only requests below
 * the core pool size get a narrower view.
 */
package unnamed;

public final class DefaultDispatcher extends CoroutineDispatcher {
    public static final DefaultDispatcher INSTANCE;

    static {
        int corePoolSize = SchedulerConfig.corePoolSize;
        int maxPoolSize = SchedulerConfig.maxPoolSize;
        long idleWorkerKeepAliveNs = SchedulerConfig.idleWorkerKeepAliveNs;
        String schedulerName = SchedulerConfig.schedulerName;
        // The scheduler is set before INSTANCE is assigned, so INSTANCE never exposes a dispatcher
        // without one.
        DefaultDispatcher dispatcher = new DefaultDispatcher();
        dispatcher.scheduler = new DefaultScheduler(
                corePoolSize,
                maxPoolSize,
                idleWorkerKeepAliveNs,
                schedulerName
        );
        INSTANCE = dispatcher;
    }

    @Override
    public final void close() {
        // Shared singleton. Closing always throws.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final BaseConfig limitedDispatch(int parallelism) {
        // Uses the requested parallelism. When it is at least the core pool size, this
        // dispatcher itself is returned.
        ThemisSdkUtils.checkParallelism(parallelism);
        // With a core pool size of 8, asking for 8 or 12 returns this dispatcher, while 4 goes to
        // the superclass.
        if (parallelism >= SchedulerConfig.corePoolSize) return this;
        return super.limitedDispatch(parallelism);
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
