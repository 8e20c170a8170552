/*
 * Holds process-wide static helpers and the shared download-configuration state behind them.
 * Configuration arrives either directly through configure, which stores the store and two positive
 * limits, or lazily through pendingConfig, whose two tasks ensureConfigured runs at most once and
 * which must end with CONFIG set. Once a lazy attempt fails, every later ensureConfigured call
 * rethrows the recorded error until configure succeeds and clears it. The other helpers validate
 * JSON event properties, read streams, run a shell command, clamp or compare values, and capture a
 * TLS handshake.
 */
package unnamed

import android.os.Build
import android.text.TextUtils

import com.taptap.instantgame.capability.dependency.ui.IGameUIProvider
import com.taptap.lite.download.ResourceStore

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.security.cert.Certificate
import java.util.Date

import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.TlsVersion

abstract class ResourceUtils2 {
    abstract fun filterList(list: List<Throwable?>, name: String): List<Throwable?>

    companion object {
        // Set only by configure or indirectly through pendingConfig; ensureConfigured treats a
        // non-null value as fully configured and returns at once.
        @JvmField
        @Volatile
        var CONFIG: ResourceStore? = null
        @JvmField
        @Volatile
        var CACHE_TIME_OUT: Long = 0L

        @JvmField
        @Volatile
        var CACHE_LIMIT: Long = 0L
        // Pair of tasks run first then second by ensureConfigured; the pair is cleared before
        // running, so it is used at most once.
        @JvmField
        var pendingConfig: Pair<() -> Unit, () -> Unit>? = null
        // Set true once a lazy attempt has begun or configure has run, so ensureConfigured never
        // starts a second attempt.
        @JvmField
        var configStarted: Boolean = false
        // Error from the last failed lazy attempt, rethrown by later ensureConfigured calls;
        // configure resets it to null.
        @JvmField
        var configError: IllegalStateException? = null
        @JvmField
        var end: Class<Any>? = null
        @JvmField
        var eventTime: Long = 0L
        // The page toast on screen now (MultiTask's toast kind), held weakly so a removed toast is
        // not kept alive.
        @JvmField
        var contextRef: WeakReference<*>? = null
        @JvmField
        var strategyRef: WeakReference<IGameUIProvider?>? = null
        @JvmField
        var mUIProvider: IGameUIProvider = TlsProtocolUiProvider(28)
        @JvmField
        val NO_OWNER: TypedComponent = TypedComponent("NO_OWNER", 13)

        @JvmStatic
        fun createDefault() : CompletableJob{
            return SupervisorJob(null)
        }

        @JvmStatic
        fun readStream(bufferedInputStream: BufferedInputStream): String {
            val temp = ByteArray(512)
            val stringBuilder = StringBuilder()

            try {
                var readCount: Int
                do {
                    readCount = bufferedInputStream.read(temp)
                    if (readCount > 0) {
                        val readText = String(temp, 0, readCount)
                        stringBuilder.append(readText)
                    }
                } while (readCount >= 512)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return stringBuilder.toString()
        }
        @JvmStatic
        fun validateJson(properties: JSONObject?) {
            if (properties != null) {
                val iterator = properties.keys()

                while (iterator.hasNext()) {
                    val key = iterator.next()
                    if (TextUtils.isEmpty(key)) {
                        throw TapDbException("The key is empty.")
                    }

                    try {
                        val value = properties.get(key)
                        if (value !== JSONObject.NULL) {
                            if (value !is CharSequence && value !is Number && value !is JSONArray && value !is Boolean && value !is Date) {
                                throw TapDbException("The property value must be an instance of CharSequence/Number/Boolean/JSONArray. [key='$key', value='${value.toString()}']")
                            }
                        } else {
                            iterator.remove()
                        }
                    } catch (e: JSONException) {
                        // A JSONException from get is rethrown as TapDbException so callers see
                        // one exception type.
                        throw TapDbException("Unexpected property key. [key='$key']")
                    }
                }
            }
        }

        @JvmStatic
        fun execShell(command: String): String? {
            var ins: BufferedInputStream? = null
            var process: Process? = null
            var writer: BufferedOutputStream? = null

            try {
                process = Runtime.getRuntime().exec("sh")
                val shell = process
                writer = BufferedOutputStream(shell.outputStream)
                ins = BufferedInputStream(shell.inputStream)
                writer.write(command.toByteArray())
                // Byte 10 is a newline, so the shell receives the command as one complete line.
                writer.write(10)
                writer.flush()
                // Closing stdin gives the shell end of input, so it exits after the command and
                // the read below can reach end of stream.
                writer.close()
                // Output is read to end of stream before waiting for the shell to exit.
                val resultContent = String(ins.readBytes())
                shell.waitFor()

                try {
                    writer.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    ins.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                shell.destroy()

                return resultContent
            } catch (e: Exception) {
                // An ordinary exception falls through to the cleanup below and yields null, while
                // any other Throwable is cleaned up here and rethrown.
                e.printStackTrace()
            } catch (e: Throwable) {
                try {
                    writer?.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
                try {
                    ins?.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
                process?.destroy()
                throw e
            }

            try {
                writer?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                ins?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            process?.destroy()

            return null
        }

        @JvmStatic
        fun Float.coerceToUnit(): Float = when {
            this < 0.0f -> 0.0f
            this > 1.0f -> 1.0f
            else -> this
        }

        @JvmStatic
        @JvmName("clamp")
        fun coerceInInt(x: Int, minimumValue: Int, maximumValue: Int): Int {
            // Equal bounds are allowed and return that bound; only a minimum above the maximum
            // throws, for example clamp(5, 3, 1).
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            if (x < minimumValue) return minimumValue
            if (x > maximumValue) return maximumValue
            return x
        }

        @JvmStatic
        fun coerceInLong(x: Long, minimumValue: Long, maximumValue: Long): Long {
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            if (x < minimumValue) return minimumValue
            if (x > maximumValue) return maximumValue
            return x
        }

        @JvmStatic
        @JvmName("compareNullable")
        fun <T : Comparable<T>> T?.compareToNullable(other: T?): Int {
            return when {
                this === other -> 0
                this == null -> -1
                other == null -> +1
                else -> this.compareTo(other)
            }
        }

        @Synchronized
        @JvmStatic
        fun ensureConfigured() {
            if (CONFIG != null) {
                return
            }
            if (configStarted) {
                throw configError ?: IllegalStateException("Resource download configuration missing")
            }
            configStarted = true
            val task = pendingConfig
            pendingConfig = null
            if (task == null) {
                configError = IllegalStateException("Resource download configuration missing")
                throw configError!!
            }
            try {
                task.first()
                task.second()
            } catch (ex: RuntimeException) {
                configError = IllegalStateException("Resource download configuration missing", ex)
                throw configError!!
            }
            // The tasks finished without throwing but never set CONFIG, which is recorded as a
            // failure.
            if (CONFIG == null) {
                configError = IllegalStateException("Resource download configuration missing")
                throw configError!!
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readHandshake(sslSocket: SSLSession): Handshake {
            val cipherSuiteString = sslSocket.cipherSuite
                ?: throw IllegalStateException("cipherSuite == null")
            if ("TLS_NULL_WITH_NULL_NULL" == cipherSuiteString || "SSL_NULL_WITH_NULL_NULL" == cipherSuiteString) {
                throw IOException("cipherSuite == $cipherSuiteString")
            }
            val cipherSuite = CipherSuite.forJavaName(cipherSuiteString)
            val tlsVersionString = sslSocket.protocol
                ?: throw IllegalStateException("tlsVersion == null")
            if ("NONE" == tlsVersionString) throw IOException("tlsVersion == NONE")
            val tlsVersion = TlsVersion.forJavaName(tlsVersionString)
            val peerCertificates = try {
                sslSocket.peerCertificates.toList()
            } catch (_: SSLPeerUnverifiedException) {
                // An unverified peer gives an empty certificate list rather than failing.
                emptyList<Certificate>()
            }
            val localCertificates = sslSocket.localCertificates?.toList() ?: emptyList()
            // The peer list is captured now, and the handshake always returns that same list.
            return Handshake.get(tlsVersion, cipherSuite, peerCertificates, localCertificates)
        }

        @Synchronized
        @JvmStatic
        fun configure(config: ResourceStore, timeout: Long, limit: Long) {
            // Both limits must be positive; a rejected call changes no state.
            if (timeout <= 0L || limit <= 0L) {
                throw IllegalArgumentException("invalid download configuration")
            }
            CACHE_TIME_OUT = timeout
            CACHE_LIMIT = limit
            CONFIG = config
            // Marks configuration as started and clears any earlier failure and pending tasks, so
            // the lazy path in ensureConfigured is never taken afterwards.
            configStarted = true
            configError = null
            pendingConfig = null
        }

        // Bluetooth audio device types, including the BLE ones added in newer API levels.
        @JvmStatic
        fun isBluetoothAudioDevice(type: Int): Boolean {
            // Types 8 and 7 match on any SDK level; 26 and 27 need SDK 31 or newer and 30 needs
            // 33, so type 30 on SDK 32 returns false.
            if (type != 8 && type != 7) {
                val sdkInt = Build.VERSION.SDK_INT
                if (sdkInt >= 31 && (type == 26 || type == 27)) {
                    return true
                }
                return sdkInt >= 33 && type == 30
            }
            return true
        }

        // Two characters read as one base-128 number.
        @JvmStatic
        fun decodeCharPair(index: Int, text: String): Int {
            // The first character supplies the high bits, so codes 1 and 5 give (1 shl 7) + 5 =
            // 133; index + 1 must be inside the string.
            return (text[index].code shl 7) + text[index + 1].code
        }
    }
}
