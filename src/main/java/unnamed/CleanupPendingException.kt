package unnamed

/** A cache deletion that did not finish; the page is told to count the storage again. */
class CleanupPendingException : IllegalStateException("清理尚未完成，请稍后重新统计")
