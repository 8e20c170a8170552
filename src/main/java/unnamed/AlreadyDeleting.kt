package unnamed

/** The claim outcome when a delete of the same mini app is already running. */
object AlreadyDeleting : Claim()
