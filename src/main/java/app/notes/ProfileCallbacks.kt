/*
 * Bundles several unrelated callbacks in one class, and the [kind] fixed at construction picks how
 * the RxJava consumer, predicate and string form behave, and whether profile-install results are
 * logged; the identity function, the list supplier and the offset methods ignore it. The companion
 * holds stateless helpers: a binary search over a newline-separated byte table whose lines must be
 * in ascending unsigned byte order, a VM-name check, and conversion of OkHttp protocol lists into
 * names and into a length-prefixed byte encoding. No state is shared besides [kind].
 */
package app.notes

import android.util.Log
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.plugins.RxJavaPlugins
import java.io.Serializable
import java.nio.charset.StandardCharsets
import java.util.concurrent.Callable
import okhttp3.Protocol
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.decodeHex
import okio.ByteString.Companion.toByteString

// Shared callback and function implementations; [kind] picks the behaviour.
class ProfileCallbacks(val kind: Int) : Function<Any?, Any?>, Consumer<Any?>, Predicate<Any?>, Callable<List<Any?>> {
    override fun apply(t: Any): Any? {
        return t
    }

    /**
     * Kind 7 swallows every value, matching its EmptyConsumer name. Other kinds treat the value as
     * an error and hand it to RxJavaPlugins wrapped in OnErrorNotImplementedException, with a
     * NullPointerException as the cause when the value is null.
     */
    override fun accept(t: Any?) {
        when (kind) {
            7 -> return
        }
        val err = t as Throwable?
        RxJavaPlugins.onError(OnErrorNotImplementedException(err?.message, err ?: NullPointerException()))
    }

    /**
     * Kind 19 stays silent. Other kinds map [code] to a result name and log it, and codes outside
     * the table log an empty message.
     */
    fun onResult(code: Int, serializable: Serializable?) {
        when (kind) {
            19 -> {}
            else -> {
                val resultMessage = when (code) {
                    1 -> "RESULT_INSTALL_SUCCESS"
                    2 -> "RESULT_ALREADY_INSTALLED"
                    3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                    4 -> "RESULT_NOT_WRITABLE"
                    5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    7 -> "RESULT_IO_EXCEPTION"
                    8 -> "RESULT_PARSE_EXCEPTION"
                    10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    else -> ""
                }
                // Codes 6, 7 and 8 go to the error log with [serializable] as the throwable, so
                // for those codes it must be a Throwable or null or the cast throws; every other
                // code becomes a debug line.
                if (code != 6 &&
                    code != 7 &&
                    code != 8
                ) {
                    Log.d("ProfileInstaller", resultMessage)
                } else {
                    Log.e("ProfileInstaller", resultMessage, serializable as Throwable?)
                }
            }
        }
    }

    /**
     * Kind 19 suppresses output here too, as in onResult.
     */
    fun onDiagnostic() {
        when (kind) {
            19 -> {}
            else -> Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
        }
    }

    /**
     * Each call returns a new empty list with capacity 16, so callers never share one.
     */
    override fun call(): List<Any?> {
        return ArrayList(16)
    }

    /**
     * Kind 6 rejects by throwing rather than by returning, kind 8 rejects every item, and any
     * other kind accepts every item.
     */
    override fun test(t: Any): Boolean {
        return when (kind) {
            6 -> throw NullPointerException()
            8 -> false
            else -> true
        }
    }

    /**
     * Kinds 7 and 9 get fixed names; the others fall back to the default identity-based string.
     */
    override fun toString(): String {
        return when (kind) {
            7 -> "EmptyConsumer"
            9 -> "IdentityFunction"
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Binary search in the newline-separated [universe] for the line equal to the labels of
         * [segments] from [offset] on, joined by dots.
         */
        @JvmStatic
        fun binarySearchRule(universe: ByteArray, segments: Array<ByteArray>, offset: Int): String? {
            // The range [left, right) counts bytes of [universe], not lines, and each step snaps
            // to a whole line.
            var left = 0
            var right = universe.size

            while (left < right) {
                // Back up to the start of the line holding the middle byte.
                var middle = (left + right) / 2
                // The scan stops at -1 when the middle byte lies in the first line, which gives
                // start 0.
                while (middle > -1 && universe[middle] != '\n'.code.toByte()) {
                    middle--
                }

                val start = middle + 1
                // Scanning from start + 1 assumes each line has at least one byte before its
                // newline, and the table must end with a newline so the scan stops inside the
                // array.
                var end = 1
                while (universe[start + end] != '\n'.code.toByte()) {
                    end++
                }
                val lineEnd = start + end
                val length = lineEnd - start
                var expectDot = false
                var n = 0
                var lineByte = 0
                var segment = offset

                var compare: Int
                // Walks the line and the labels in step, emitting a dot between labels, and
                // compares bytes unsigned so UTF-8 lead bytes sort above ASCII. The loop ends on
                // the first difference, at the end of the line, or after the last byte of the last
                // label.
                while (true) {
                    if (expectDot) {
                        compare = '.'.code
                        expectDot = false
                    } else {
                        compare = segments[segment][n].toInt() and 255
                    }
                    compare -= universe[start + lineByte].toInt() and 255
                    if (compare != 0) {
                        break
                    }
                    lineByte++
                    n++
                    if (lineByte == length) {
                        break
                    }
                    if (segments[segment].size == n) {
                        if (segment == segments.size - 1) {
                            break
                        }
                        segment++
                        expectDot = true
                        // n becomes -1 so that the n++ after the dot brings it back to 0 for the
                        // next label's first byte; it also makes size - n count the pending dot
                        // below.
                        n = -1
                    }
                }
                // A positive compare means the target sorts after this line, so the search resumes
                // past its newline.
                if (compare >= 0) {
                    if (compare > 0) {
                        left = lineEnd + 1
                        continue
                    }
                    // On an equal prefix the remaining byte counts decide. With labels ["b", "c"]
                    // and the line "b", the line ends after one byte while one label byte is left,
                    // so the target is longer and lies to the right. With the line "b.c" both
                    // counts reach 0 and that line is returned.
                    val lineBytesLeft = length - lineByte
                    var segmentBytesLeft = segments[segment].size - n
                    for (later in segment + 1 until segments.size) {
                        segmentBytesLeft += segments[later].size
                    }
                    if (segmentBytesLeft >= lineBytesLeft) {
                        if (segmentBytesLeft <= lineBytesLeft) {
                            return String(universe, start, length, StandardCharsets.UTF_8)
                        }
                        left = lineEnd + 1
                        continue
                    }
                }
                // The target sorts before this line (a smaller byte, or the line is the longer
                // one), so the upper bound drops to the newline before the line.
                right = middle
            }
            return null
        }

        @JvmStatic
        fun isDalvik(): Boolean = if ("Dalvik" == System.getProperty("java.vm.name")) {
            true
        } else false

        @JvmStatic
        fun protocolNames(protocols: List<Protocol>): ArrayList<String> {
            // HTTP/1.0 is dropped, and the remaining protocols keep their order and become their
            // string forms.
            val kept = ArrayList<Protocol>()
            for (protocol in protocols) {
                if (protocol != Protocol.HTTP_1_0) {
                    kept.add(protocol)
                }
            }
            return ArrayList<String>(kept.size).apply {
                for (protocol in kept) {
                    add(protocol.toString())
                }
            }
        }

        @JvmStatic
        fun encodeProtocols(protocols: List<Protocol>): ByteArray {
            // Each name is written as one length byte followed by its UTF-8 bytes, and then the
            // whole buffer is drained into one array; for example [HTTP_1_1] yields the byte 8
            // followed by "http/1.1".
            val result = Buffer()
            for (protocol in protocolNames(protocols)) {
                result.writeByte(protocol.length)
                result.writeUtf8(protocol)
            }
            return result.readByteArray(result.size)
        }

        @JvmStatic
        fun decodeHex(hex: String): ByteString {
            // Okio throws on odd-length input or on a character that is not a hex digit.
            return hex.decodeHex()
        }

        @JvmStatic
        fun encodeUtf8(s: String): ByteString {
            return s.toByteArray(Charsets.UTF_8).toByteString()
        }
    }

    /**
     * Both offset methods ignore their first and third arguments and return [i2] unchanged.
     */
    fun offsetOf(i: Int, i2: Int, jArr: ByteArray): Int {
        return i2
    }

    fun endOffsetOf(i: Int, i2: Int, jArr: ByteArray): Int {
        return i2
    }
}
