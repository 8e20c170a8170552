package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * The bridge objects that the script side may create with #CREATE, by simple class name. A class
 * needs a public constructor without arguments.
 */
object CrossObjectRegistry {
    @JvmField
    val classMap: MutableMap<String, Class<out JsBoundObject>> = ConcurrentHashMap()

    @JvmStatic
    fun register(vararg classes: Class<out JsBoundObject>) {
        for (cls in classes) {
            classMap[cls.simpleName] = cls
        }
    }

    /**
     * The lite game's bridge components (ApiRegistry), filled at the container's start: the
     * capabilities under their class names, the name-and-class pairs under the API name.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun fill() {
        ApiRegistry.SUPPORTED_APIS.forEach { register(it as Class<out JsBoundObject>) }
        (ApiRegistry.UNSUPPORTED_APIS + ApiRegistry.CLOUD_SAVE_API + ApiRegistry.MEDIA_UNSUPPORTED).forEach {
            val (name, cls) = it as Pair<String, Class<out JsBoundObject>>
            classMap[name] = cls
        }
    }
}
