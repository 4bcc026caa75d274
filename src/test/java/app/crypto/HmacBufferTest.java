/*
 * Tests three uses of HmacBuffer, one per constructor: a status line built from protocol, code and
 * reason; a chain of small blocks that match walks until the predicate accepts; and an HMAC-SHA1
 * fed from a secondary byte buffer. The MAC test writes bytes to the secondary stream, calls
 * update, and compares the primary Mac's result with a reference Mac.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Protocol;

public class HmacBufferTest {

    @Test
    public void statusLineNamesHttp10OnlyForThatProtocol() {
        assertEquals("HTTP/1.0 404 Not Found", new HmacBuffer(Protocol.HTTP_1_0, 404, "Not Found").toString());
        // Only HTTP/1.0 keeps its own name here; HTTP/2 is written as HTTP/1.1.
        assertEquals("HTTP/1.1 200 OK", new HmacBuffer(Protocol.HTTP_2, 200, "OK").toString());
    }

    @Test
    public void chainedBlocksAreWalkedInOrderUpToTheFirstAcceptedElement() {
        HmacBuffer blocks = new HmacBuffer(2);
        for (int i = 1; i <= 6; i++) {
            blocks.append(i);
        }
        List<Object> seen = new ArrayList<>();
        // The predicate records each element and accepts 5, so the walk stops there and 6 is never
        // seen.
        blocks.match(e -> seen.add(e) && e.equals(5));
        assertEquals(List.of(1, 2, 3, 4, 5), seen);
        seen.clear();
        // add returns true, so the negated predicate never accepts and all six elements across the
        // blocks are visited.
        blocks.match(e -> !seen.add(e));
        assertEquals(List.of(1, 2, 3, 4, 5, 6), seen);
    }

    @Test
    public void macCoversTheBufferedBytesButTheLastOnes() throws Exception {
        byte[] key = "key".getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[40];
        Arrays.fill(data, (byte) 7);
        HmacBuffer hmac = new HmacBuffer(0);
        hmac.setKey(key);
        ((ByteArrayOutputStream) hmac.getSecondary()).write(data);
        // update(8) passes all but the last 8 of the 40 buffered bytes, so 32, to the Mac and
        // leaves the secondary buffer empty.
        hmac.update(8);
        assertEquals(0, ((ByteArrayOutputStream) hmac.getSecondary()).size());

        Mac expected = Mac.getInstance("HmacSHA1");
        expected.init(new SecretKeySpec(key, "HmacSHA1"));
        // The reference Mac over the same key and the first 32 bytes must give the primary's
        // result.
        expected.update(data, 0, 32);
        assertArrayEquals(expected.doFinal(), ((Mac) hmac.getPrimary()).doFinal());
    }
}
