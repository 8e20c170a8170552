package unnamed

// Yields the job of every child node attached to the given job.
suspend fun JobSequenceScope.drainWaiters(job: AsyncJob) {
    when (val cur = AsyncJob.stateUpdater.get(job)) {
        is ChildJobNode -> { yieldJob(cur.childJob) }
        is Flags -> {
            val head = cur.nodeList() ?: return
            // Starts after head and stops when the circular list returns to it; head is never
            // yielded.
            var node = LinkedListNode.nextUpdater.get(head) as LinkedListNode
            while (node != head) {
                if (node is ChildJobNode) {
                    yieldJob(node.childJob)
                }
                node = node.nextNode()
            }
        }
    }
}
