package unnamed

/** The WebGL host's log channel on the app side (its privacy gate logs through it). */
object WGLogUtils : AppLog("WebGLHost")
