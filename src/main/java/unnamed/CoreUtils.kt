/*
 * Collects stand-alone helpers: copying a collection into an array when its size may change during
 * iteration, argument and state checks with formatted messages, HTTP header checks, HTTP/2 padding
 * arithmetic and a file CRC32. Its connectivity helpers turn ConnectivityManager and
 * TelephonyManager state into short string codes or a NetworkStatus. getNetworkTypeCode and
 * hasNetworkConnection both rely on isNetworkConnected, and getNetworkTypeCode falls back to
 * getCellularNetworkCode. The companion also holds process-wide state: debug switches written by
 * applyDebugFlags, and two volatile flags plus a lock so the lite_core_jni load is tried once.
 * Subclasses supply withValue and parse, which read from an okio Source.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.AbstractList
import java.util.RandomAccess
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.CRC32
import com.google.common.collect.Lists
import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.internal.isSensitiveHeader
import okio.Source

abstract class CoreUtils {
    abstract fun withValue(input: Source, value: Any?): CoreUtils

    abstract fun parse(input: Source): Any?

    companion object {
        // Becomes true after the first attempt to load lite_core_jni, whether it worked or not. It
        // is volatile so the unlocked checks in loadNativeLibrary see the write.
        @Volatile
        var libraryAttempted: Boolean = false
        // True only if that load succeeded; once true, loadNativeLibrary returns at once without
        // loading anything.
        @Volatile
        var libraryLoaded: Boolean = false
        @JvmField
        var noShadow: Boolean = false
        @JvmField
        var noGlow: Boolean = false
        @JvmField
        var trace: Boolean = false
        @JvmField
        var slowMo: Boolean = false
        @JvmField
        var stripes: Boolean = false
        // Result of toObjectArray for an empty collection; a zero-length array has no slots to
        // write, so one instance serves every caller.
        val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)
        val LOCK: Any = Any()

        // Matches by substring, so one string such as "noshadow,trace" sets several switches.
        // Every call rewrites all five companion switches, so any switch missing from the string
        // goes back to false. The GlassState fields change only on Android 12 (S) and later and
        // otherwise keep their values.
        @JvmStatic
        fun applyDebugFlags(flags: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                GlassState.noThumbFx = flags.contains("nothumbfx")
                flags.contains("nobarfx")
                GlassState.noBlur = flags.contains("noblur")
            }
            this.noShadow = flags.contains("noshadow")
            this.noGlow = flags.contains("noglow")
            this.trace = flags.contains("trace")
            this.slowMo = flags.contains("slowmo")
            this.stripes = flags.contains("stripes")
        }

        // Trusts the iterator rather than size, so a collection that changes while being copied
        // still yields exactly the elements iterated. With fewer elements the array is trimmed;
        // with more it grows.
        fun toObjectArray(collection: Collection<*>): Array<Any?> {
            val size = collection.size
            if (size == 0) {
                return EMPTY_ARRAY
            }
            val it = collection.iterator()
            if (it.hasNext().not()) {
                return EMPTY_ARRAY
            }
            var array = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                val count = i + 1
                array[i] = it.next()
                if (count >= array.size) {
                    if (!it.hasNext()) {
                        return array
                    }
                    // Grow by roughly 1.5x, capped near the maximum array size
                    var newSize: Int = (((count * 3) + 1) ushr 1)
                    // If count*3+1 overflows, the unsigned shift can give a size not above count;
                    // the size then jumps to the 2147483645 cap, and only a count already at the
                    // cap throws. Normal case: count 10 grows to (31 ushr 1) = 15.
                    if (newSize <= count) {
                        newSize = 2147483645
                        if (count >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    array = array.copyOf(newSize)
                } else if (!it.hasNext()) {
                    // Fewer elements than size reported: with size 5 and 3 elements, a copy of
                    // length 3 is returned.
                    return array.copyOf(count)
                }
                i = count
            }
        }

        // Follows the toArray(T[]) contract and fills the caller's array when it is big enough.
        // Otherwise it makes a new array of the same component type, then grows or trims it like
        // toObjectArray.
        fun toTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
            val size = collection.size
            if (size == 0) {
                // An empty collection still writes a null into slot 0 of a non-empty caller array,
                // marking where the elements end.
                if (array.isEmpty().not()) {
                    array[0] = null as Any?
                }
                return array
            }
            val it = collection.iterator()
            if (it.hasNext().not()) {
                if (array.isEmpty().not()) {
                    array[0] = null as Any?
                }
                return array
            }
            @Suppress("UNCHECKED_CAST")
            var result = (
                if (size <= array.size)
                    array
                else
                    java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            )
            var i = 0
            while (true) {
                val count = i + 1
                result[i] = it.next()
                if (count >= result.size) {
                    if (!it.hasNext()) {
                        return result
                    }
                    // Grow by roughly 1.5x, capped near the maximum array size
                    var newSize: Int = (((count * 3) + 1) ushr 1)
                    if (newSize <= count) {
                        newSize = 2147483645
                        if (count >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = result.copyOf(newSize)
                } else if (!it.hasNext()) {
                    // A new or grown array is trimmed to the elements copied. The caller's own
                    // array comes back whole with a null just after the last element: 3 elements
                    // in a length-5 array set index 3 to null.
                    if (result !== array) {
                        return result.copyOf(count)
                    }
                    array[count] = null as Any?
                    return array
                }
                i = count
            }
        }

        @JvmStatic
        fun transformedList(list: List<Any?>, function: ComparableFunction): List<Any?> {
            // Guava's Lists.transform makes this same RandomAccess choice between its two views.
            return Lists.transform(list, function::apply)
        }

        // Without ACCESS_NETWORK_STATE, with no connected network, or on any exception (reported),
        // the result is "Unknown". A connected Wi-Fi network gives "2"; anything else, including a
        // null ConnectivityManager, goes on to the cellular lookup.
        @JvmStatic
        fun getNetworkTypeCode(context: Context): String {
            return try {
                if (ContextFactory.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                    val connectivityManager: ConnectivityManager? = context.getSystemService("connectivity") as ConnectivityManager?
                    if (connectivityManager != null) {
                        if (isNetworkConnected(connectivityManager)) {
                            val activeNetwork: Network? = connectivityManager.activeNetwork
                            val networkCapabilities: NetworkCapabilities? =
                                if (activeNetwork != null) connectivityManager.getNetworkCapabilities(activeNetwork) else null
                            // Transport 1 is NetworkCapabilities.TRANSPORT_WIFI.
                            val hasTransport: Boolean = networkCapabilities?.hasTransport(1) ?: false
                            if (hasTransport) {
                                return "2"
                            }
                        } else {
                            return "Unknown"
                        }
                    }
                    getCellularNetworkCode(context, context.getSystemService("phone") as TelephonyManager?, connectivityManager)
                } else {
                    "Unknown"
                }
            } catch (e: Exception) {
                ContextFactory.reportException(e)
                "Unknown"
            }
        }

        // On Android 11 (R) and later, dataNetworkType needs READ_PHONE_STATE or carrier
        // privileges. Without them, or before R, the deprecated networkType is used, and an
        // exception from it is reported and treated as type 0.
        fun getCellularNetworkCode(context: Context, telephonyManager: TelephonyManager?, connectivityManager: ConnectivityManager?): String {
            val networkType: Int = if (telephonyManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (ContextFactory.hasPermission(context, "android.permission.READ_PHONE_STATE") || telephonyManager.hasCarrierPrivileges())) {
                    telephonyManager.dataNetworkType
                } else {
                    try {
                        @Suppress("DEPRECATION")
                        telephonyManager.networkType
                    } catch (e: Exception) {
                        ContextFactory.reportException(e)
                        0
                    }
                }
            } else {
                0
            }
            // Type 0 gives "3" at once on R and later. Before R, the deprecated NetworkInfo
            // subtype of the active network is tried as a second source.
            val resolvedType: Int = if (networkType != 0) {
                networkType
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return "3"
            } else if (connectivityManager != null) {
                @Suppress("DEPRECATION")
                connectivityManager.activeNetworkInfo?.subtype ?: networkType
            } else {
                networkType
            }
            // TelephonyManager type constants grouped into codes: LTE (13) gives "6", NR (20)
            // gives "7", and types such as 16 or 17 fall to "3".
            return when (resolvedType) {
                1, 2, 4, 7, 11 -> "4"
                3, 5, 6, 8, 9, 10, 12, 14, 15 -> "5"
                13, 18, 19 -> "6"
                20 -> "7"
                else -> "3"
            }
        }

        // A null manager, no active network or no capabilities gives false. Otherwise the result
        // is true when the network has Wi-Fi (1), cellular (0), Ethernet (3), VPN (4) or transport
        // 7, or failing those has capability 16 (NET_CAPABILITY_VALIDATED).
        fun isNetworkConnected(connectivityManager: ConnectivityManager?): Boolean {
            val activeNetwork: Network? = connectivityManager?.activeNetwork
            val networkCapabilities: NetworkCapabilities? = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
            if (networkCapabilities != null) {
                if (!networkCapabilities.hasTransport(1) && !networkCapabilities.hasTransport(0) && !networkCapabilities.hasTransport(3) && !networkCapabilities.hasTransport(7) && !networkCapabilities.hasTransport(4) && !networkCapabilities.hasCapability(16)) {
                    return false
                }
            } else {
                return false
            }
            return true
        }

        // Case-insensitive: 'a' is code 97, so 97 - 87 = 10, and 'F' is code 70, so 70 - 55 = 15.
        fun hexDigitValue(c: Char): Int {
            if (c in '0'..'9') {
                return c.code - 48
            }
            return if (c in 'a'..'f') {
                c.code - 87
            } else if (c in 'A'..'F') {
                c.code - 55
            } else {
                throw IllegalArgumentException("Unexpected hex digit: $c")
            }
        }

        // The first NetworkStatus argument is true only when an active network with capability 12
        // (NET_CAPABILITY_INTERNET) exists and is not blocked. The second is the blocked flag,
        // which forceBlocked sets even when the system reports no block. A missing manager or a
        // RuntimeException gives (true, false).
        @JvmStatic
        fun getNetworkStatus(context: Context, forceBlocked: Boolean): NetworkStatus {
            return try {
                val connectivityManager: ConnectivityManager? = context.getSystemService("connectivity") as ConnectivityManager?
                if (connectivityManager == null) {
                    NetworkStatus(true, false)
                } else {
                    val activeNetwork: Network? = connectivityManager.activeNetwork
                    val networkCapabilities: NetworkCapabilities? = if (activeNetwork == null) null else connectivityManager.getNetworkCapabilities(activeNetwork)
                    @Suppress("DEPRECATION")
                    val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                    @Suppress("DEPRECATION")
                    val blocked: Boolean = if (forceBlocked || activeNetworkInfo?.detailedState == NetworkInfo.DetailedState.BLOCKED) true else false
                    NetworkStatus(activeNetwork != null && networkCapabilities != null && networkCapabilities.hasCapability(12) && !blocked, blocked)
                }
            } catch (e: RuntimeException) {
                NetworkStatus(true, false)
            }
        }

        // Same ACCESS_NETWORK_STATE requirement as getNetworkTypeCode; without it, or on an
        // exception (reported), the answer is false.
        fun hasNetworkConnection(context: Context): Boolean {
            return if (!ContextFactory.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                false
            } else {
                try {
                    val connectivityManager: ConnectivityManager? =
                        context.getSystemService("connectivity") as ConnectivityManager?
                    connectivityManager != null && isNetworkConnected(connectivityManager)
                } catch (e: Exception) {
                    ContextFactory.reportException(e)
                    false
                }
            }
        }

        // Two lowercase hex digits per byte, masked with 0xff so negative bytes are not
        // sign-extended: {10, -1} gives "0aff". Null or empty input gives null, not "".
        fun bytesToHex(bytes: ByteArray?): String? {
            val sb: StringBuilder = StringBuilder("")
            return if (bytes != null && bytes.size > 0) {
                var i = 0
                while (i < bytes.size) {
                    val hexString: String = Integer.toHexString(bytes[i].toInt() and 0xff)
                    if (hexString.length < 2) {
                        sb.append(0)
                    }
                    sb.append(hexString)
                    i++
                }
                sb.toString()
            } else {
                null
            }
        }

        /** A frame phase's duration in ns as FrameMetrics gives it; a reading outside 0..600 s counts as 0. */
        @JvmStatic
        fun sanitizeDuration(durationNanos: Long): Long {
            return if (durationNanos in 0L..600_000_000_000L) durationNanos else 0L
        }

        // A null message becomes the text "null" through toString, whereas checkState passes null
        // on unchanged.
        @JvmStatic
        fun checkArgumentWithMessage(message: String?, condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException(message.toString())
            }
        }

        @JvmStatic
        fun checkArgument(condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException()
            }
        }

        // Both bounds are inclusive: with [0, 5], 5 passes and 6 throws the "too high" message.
        fun checkInRange(value: Int, lower: Int, upper: Int, name: String) {
            if (value < lower) {
                throw IllegalArgumentException(name + " is out of range of [" + lower + ", " + upper + "] (too low)")
            } else if (value > upper) {
                throw IllegalArgumentException(name + " is out of range of [" + lower + ", " + upper + "] (too high)")
            }
        }

        // The key is checked first, so when both are null the error reports the null key.
        @JvmStatic
        fun checkEntryNotNull(key: Any?, value: Any?) {
            if (key == null) {
                throw NullPointerException("null key in entry: null=" + value)
            } else if (value == null) {
                throw NullPointerException("null value in entry: " + key + "=null")
            }
        }

        @JvmStatic
        fun checkNonNegative(value: Int, name: String) {
            if (value < 0) {
                throw IllegalArgumentException(name + " cannot be negative but was: " + value)
            }
        }

        @JvmStatic
        fun checkNotNullWithMessage(obj: Any?, message: String?) {
            if (obj == null) {
                throw NullPointerException(message.toString())
            }
        }

        @JvmStatic
        fun checkState(message: String?, condition: Boolean) {
            if (!condition) {
                throw IllegalStateException(message)
            }
        }

        // The payload is a flat list of alternating names and values: adding ("Accept", " json ")
        // appends "Accept" then "json". Only the value is trimmed, and a payload that is not an
        // ArrayList fails the cast.
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun addHeader(component: TypedComponent, name: String, value: String) {
            (component.payload as ArrayList<String>).add(name)
            (component.payload as ArrayList<String>).add(value.trim())
        }

        fun enumEntriesList(entries: Array<Enum<*>>): List<Enum<*>> {
            // A read-only view over the entries array, as the stdlib's EnumEntriesList.
            return java.util.Collections.unmodifiableList(entries.asList())
        }

        // A missing file (logged) and any exception (stack trace printed) both return 0, the same
        // value as the CRC32 of an empty file, which maps no sections.
        @JvmStatic
        fun crc32OfFile(path: String): Long {
            val file = File(path)
            if (!file.exists()) {
                ThemisSdkUtils.logInfo("file " + file.absolutePath + " doesn't not exist.")
                return 0L
            }
            try {
                FileInputStream(file).channel.use { channel: FileChannel ->
                val size: Long = channel.size()
                // The file is mapped in sections of at most Int.MAX_VALUE bytes
                val ceil: Double = Math.ceil(size.toDouble() / 2.147483647E9)
                // With a 5,000,000,000-byte file, ceil gives 3 sections: 2147483647, 2147483647
                // and 705032706 bytes. The last chunk is shortened to what remains.
                val sectionCount: Int = ceil.toInt()
                val arr: Array<MappedByteBuffer?> = arrayOfNulls(sectionCount)
                var offset: Long = 0L
                var chunkSize: Long = 2147483647L
                var i = 0
                while (i < sectionCount) {
                    val remaining = size - offset
                    if (remaining < 2147483647L) {
                        chunkSize = remaining
                    }
                    val map = channel.map(FileChannel.MapMode.READ_ONLY, offset, chunkSize)
                    arr[i] = map
                    offset += chunkSize
                    i++
                }
                // Every section is mapped before any is read. Each one is then copied into a heap
                // array of its full size and fed to the CRC in file order.
                val crc32 = CRC32()
                for (section in 0..<sectionCount) {
                    val bytes = ByteArray(arr[section]!!.remaining())
                    arr[section]!!.get(bytes)
                    crc32.update(bytes)
                }
                return crc32.value
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return 0L
            }
        }

        // Accepts only '!' through '~' (0x21 to 0x7e). A name "a b" fails with "Unexpected char
        // 0x20 at 1 in header name: a b", and codes under 0x10 are padded to two digits.
        @JvmStatic
        fun checkHeaderName(name: String) {
            if (name.length <= 0) {
                throw IllegalArgumentException("name is empty")
            } else {
                val length = name.length
                var i = 0
                while (i < length) {
                    val charAt = name[i]
                    if (charAt >= '!' && charAt < '\u007f') {
                        i++
                    } else {
                        val sb = StringBuilder("Unexpected char 0x")
                        val num = charAt.code.toString(16)
                        sb.append(if (num.length < 2) "0$num" else num).append(" at ").append(i).append(" in header name: ")
                        val msg = sb.append(name).toString()
                        throw IllegalArgumentException(msg)
                    }
                }
            }
        }

        // Tab and ' ' through '~' are allowed. The message includes the value only when OkHttp's
        // isSensitiveHeader is false for the name, so values of sensitive headers stay out of
        // exceptions.
        @JvmStatic
        fun checkHeaderValue(value: String, name: String) {
            val length = value.length
            var i = 0
            while (i < length) {
                val charAt = value[i]
                if (charAt != '\t' && (charAt < ' ' || charAt >= '\u007f')) {
                    val sb = StringBuilder("Unexpected char 0x")
                    val num = charAt.code.toString(16)
                    sb.append(if (num.length < 2) "0$num" else num).append(" at ").append(i).append(" in ")
                    val msg = sb.append(name).append(" value")
                        .append(if (isSensitiveHeader(name)) "" else ": $value")
                        .toString()
                    throw IllegalArgumentException(msg)
                }
                i++
            }
        }

        // With flag bit 8 (HTTP/2 PADDED) set, one byte of the frame holds the pad length and is
        // subtracted first. Length 10, flags 8, padding 3 gives 9 - 3 = 6; padding 10 would throw.
        @Throws(IOException::class)
        fun readPaddingLength(length: Int, flags: Int, padding: Int): Int {
            val remaining = if (flags and 8 != 0) length - 1 else length
            return if (padding > remaining) {
                throw IOException(CodeUtils.buildKey(padding, remaining, "PROTOCOL_ERROR padding ", " > remaining length "))
            } else {
                remaining - padding
            }
        }

        // Replaces each "%s" in turn with the next argument: ("a %s b", 1, 2) gives "a 1 b [2]".
        // Arguments without a placeholder go in brackets, and placeholders without an argument
        // stay as literal "%s".
        @JvmStatic
        fun formatTemplate(template: String?, vararg args: Any?): String {
            val text = template.toString()
            @Suppress("UNCHECKED_CAST")
            val arr = args as Array<Any?>
            var index = 0
            while (index < arr.size) {
                val obj = arr[index]
                // The arguments array is overwritten with strings. A null becomes "null"; a
                // toString that throws is logged and replaced by a marker naming the object and
                // the exception class.
                arr[index] = if (obj == null) {
                    "null"
                } else {
                    try {
                        obj.toString()
                    } catch (e: Exception) {
                        val fqn = obj.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(obj))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for $fqn", e)
                        MiscUtils.newBuilderTriple("<", fqn, " threw ").append(e.javaClass.name).append(">")
                            .toString()
                    }
                }
                index++
            }
            // The starting capacity allows about 16 characters per argument plus the template.
            val builder = StringBuilder(arr.size * 16 + text.length)
            var i = 0
            var start = 0
            while (i < arr.size) {
                val indexOf = text.indexOf("%s", start)
                if (indexOf == -1) {
                    break
                }
                builder.append(text, start, indexOf)
                builder.append(arr[i])
                start = indexOf + 2
                i++
            }
            builder.append(text, start, text.length)
            // Arguments without a placeholder are appended in brackets
            if (i < arr.size) {
                builder.append(" [")
                builder.append(arr[i])
                var rest = i + 1
                while (rest < arr.size) {
                    builder.append(", ")
                    builder.append(arr[rest])
                    rest++
                }
                builder.append(']')
            }
            return builder.toString()
        }

        // Double-checked locking makes the lite_core_jni attempt happen at most once. If it
        // loaded, the named library is never loaded. If it failed, or was tried earlier without
        // success, System.loadLibrary(name) runs on each call.
        @JvmStatic
        fun loadNativeLibrary(name: String) {
            if (!libraryLoaded) {
                if (!libraryAttempted) {
                    synchronized(LOCK) {
                        if (!libraryAttempted) {
                            try {
                                System.loadLibrary("lite_core_jni")
                                libraryLoaded = true
                            } catch (e: UnsatisfiedLinkError) {
                                libraryLoaded = false
                            } finally {
                                // Set in finally, so an error other than UnsatisfiedLinkError
                                // still marks the attempt as done, with libraryLoaded left false,
                                // before it propagates.
                                libraryAttempted = true
                            }
                        }
                    }
                    if (libraryLoaded) {
                        return
                    }
                }
                System.loadLibrary(name)
            }
        }

        // Returns the text before the first '.', which must be exactly "7": "7.abc" gives "7",
        // "8.abc" throws the mismatch error, and ".abc" or "7" with no dot throws the invalid
        // error.
        @Throws(IOException::class)
        fun parseMidPrefix(value: String): String {
            return value.indexOf('.').let {
                if (it > 0) {
                    (value.substring(0, it).also {
                        if ("7" != it) {
                            throw IOException("ionia Mid mismatch")
                        }
                    })
                } else throw IOException("invalid ionia Kv")
            }
        }

        // OkHttp's own parser of the Cache-Control and Pragma directives; its CacheControl is built
        // only there.
        fun parseCacheControl(headers: Headers): CacheControl {
            return CacheControl.parse(headers)
        }
    }
}
