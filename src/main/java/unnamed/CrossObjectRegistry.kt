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
}
