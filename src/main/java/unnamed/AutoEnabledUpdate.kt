package unnamed

/** A change of the automatic cache cleaning setting, applied to PreloadWorker's held listing. */
class AutoEnabledUpdate(val enabled: Boolean)
