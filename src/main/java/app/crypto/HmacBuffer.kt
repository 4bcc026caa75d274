/*
 * Holds one of three shapes, with kind deciding what its fields mean. The three-argument
 * constructor builds kind 1. The kind constructor builds a kind 2 block chain, or for any other
 * value an HMAC-SHA1 accumulator. primary holds the Protocol, the head block or the Mac. secondary
 * holds the message, the tail block or the byte buffer. count holds the status code, the next free
 * slot or the MAC length. Each method casts the fields to the shape it expects, and setKey must
 * run before update, because an uninitialized Mac rejects updates.
 */
package app.crypto

import io.reactivex.internal.util.AppendOnlyLinkedArrayList
import java.io.ByteArrayOutputStream
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Protocol

/**
 * Depending on [kind]: 1 = status line (protocol, code, message), 2 = chained blocks of four
 * elements with a link to the next block in slot 4, otherwise an HMAC-SHA1 over buffered bytes.
 */
class HmacBuffer {
    val kind: Int
    var secondary: Any?
    val primary: Any?
    var count: Int = 0

    constructor(protocolVersion: Protocol, statusCode: Int, protocolVersionString: String) {
        kind = 1
        primary = protocolVersion
        count = statusCode
        secondary = protocolVersionString
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            2 -> {
                // Head and tail start as the same array, whose slot 4 stays null until the chain
                // grows.
                val block = arrayOfNulls<Any?>(5)
                primary = block
                secondary = block
            }
            else -> {
                secondary = ByteArrayOutputStream(4096)
                val mac =
                    try {
                        Mac.getInstance("HmacSHA1")
                    } catch (nsae: NoSuchAlgorithmException) {
                        throw RuntimeException(nsae)
                    }
                primary = mac
                // For HmacSHA1 this is 20, the digest size in bytes.
                count = mac.macLength
            }
        }
    }

    fun append(element: Any?) {
        var index: Int = count
        // Once four slots are used, a new block is linked into slot 4 and becomes the tail. For
        // example, the sixth append lands in slot 1 of the second block and leaves count at 2.
        if (index == 4) {
            val block = arrayOfNulls<Any?>(5)
            (secondary as Array<Any?>)[4] = block
            secondary = block
            index = 0
        }
        (secondary as Array<Any?>)[index] = element
        count = index + 1
    }

    /**
     * Feeds all buffered bytes except the last numBytes in chunks of at most 16, then resets the
     * buffer, which drops those last bytes too. For example, 40 bytes with numBytes 20 give chunks
     * of 16 and 4, and a numBytes at or above the size feeds nothing.
     */
    fun update(numBytes: Int) {
        val outputStream = secondary as ByteArrayOutputStream
        val byteArray = outputStream.toByteArray()
        val end = byteArray.size - numBytes
        var index = 0
        while (index < end) {
            val next = index + 16
            val length = if (next <= end) 16 else end - index
            (primary as Mac).update(byteArray, index, length)
            index = next
        }
        outputStream.reset()
    }

    fun match(predicate: AppendOnlyLinkedArrayList.NonThrowingPredicate<Any>) {
        // A null slot ends the scan of that block, and the walk stops at the first accepted
        // element or after the last block.
        var block = primary as Array<Any?>?
        while (block != null) {
            for (i in 0..3) {
                val element = block[i] ?: break
                if (predicate.test(element)) {
                    return
                }
            }
            block = block[4] as Array<Any?>?
        }
    }

    /**
     * A null or empty key makes SecretKeySpec throw IllegalArgumentException, which is not
     * wrapped.
     */
    fun setKey(key: ByteArray?) {
        try {
            (primary as Mac).init(SecretKeySpec(key, "HmacSHA1"))
        } catch (ike: InvalidKeyException) {
            throw RuntimeException(ike)
        }
    }

    override fun toString(): String {
        when (kind) {
            1 -> {
                val s = StringBuilder()
                // Every other protocol prints as HTTP/1.1, so code 200 with message OK gives
                // HTTP/1.1 200 OK.
                if (primary as Protocol === Protocol.HTTP_1_0) {
                    s.append("HTTP/1.0")
                } else {
                    s.append("HTTP/1.1")
                }
                s.append(' ').append(count).append(' ').append(secondary as String)
                return s.toString()
            }
            else -> return super.toString()
        }
    }
}
