/*
 * Suspending wrappers that await the task's gate and run its process.
 */
package unnamed

internal suspend fun DelayedTask.awaitGate(): Unit {
    gate.await()
}

internal suspend fun DelayedTask.runProcess(): Unit {
    process()
}
