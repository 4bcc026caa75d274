/*
 * Exercises the binary ink format and the sticky-note markdown reader. encodeInk and decodeInk
 * turn strokes into bytes and back. A sticky note carries such bytes as Base64 inside an HTML
 * comment after its front matter. crackFragment splits a stroke where an eraser touches it. The
 * shared strokes list feeds the first three tests, and the eraser test builds its own line.
 */
package app.notes

import java.util.Base64
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class InkAndNotesTest {
    private val strokes = listOf(
        Stroke(PenType.FOUNTAIN, intArrayOf(10, 20, 30, 255), 2.5f, 7, listOf(PressurePoint(1f, 2f, 0.5f), PressurePoint(3f, 4f, 1f))),
        Stroke(PenType.MARKER, intArrayOf(255, 0, 0, 110), 16f, 0, listOf(PressurePoint(0f, 0f, 0f))),
    )

    @Test
    fun inkSurvivesEncodeAndDecode() {
        val bytes = encodeInk(strokes)
        // The expected size adds a 12-byte lead, 17 bytes per stroke and 12 bytes per point. That
        // gives 12 + (17 + 2·12) + (17 + 1·12) = 82.
        assertEquals(12 + 17 + 24 + 17 + 12, bytes.size)
        val back = decodeInk(bytes)
        assertEquals(strokes.map { it.tool }, back.map { it.tool })
        assertArrayEquals(strokes[1].rgba, back[1].rgba)
        assertEquals(7, back[0].anchorLine)
        assertEquals(strokes[0].points, back[0].points)
        assertEquals(2.5f, back[0].width, 0f)
        // Empty input decodes to an empty list rather than raising InkFormatException.
        assertTrue(decodeInk(ByteArray(0)).isEmpty())
    }

    @Test
    fun brokenInkIsRejected() {
        val good = encodeInk(strokes)
        val newer = good.copyOf().also { it[6] = 2 }
        // Each of the three inputs must raise InkFormatException: one with a different six-byte
        // lead, one cut one byte short, and one whose byte 6 is set to 2. fail() runs only if
        // decodeInk returns normally.
        for (bad in listOf("BNINX\u0000".toByteArray() + good.copyOfRange(6, good.size), good.copyOf(good.size - 1), newer)) {
            try {
                decodeInk(bad); fail()
            } catch (e: InkFormatException) {
            }
        }
    }

    @Test
    fun stickyNoteReadsFrontMatterAndInk() {
        val ink = Base64.getEncoder().encodeToString(encodeInk(strokes.take(1)))
        // The front matter starts with a BOM, uses CRLF and a decimal comma. The expected values
        // show width 1000 coming back as 900 and height 12,5 as 64, so both are bounded. Angle 270
        // becomes -90, and y, which is missing, is 0.
        val md = "\ufeff---\r\nbreite: 1000\r\nhöhe: 12,5\r\nwinkel: 270\r\nx: 30\r\nart: Handschrift\r\nzeile: 4\r\nfarbe: #00ff80\r\n---\r\n" +
            "Text\r\n<!-- ixlevel-tinte\r\n$ink\r\n-->\r\n"
        val n = parseSticker("z1", md)
        assertEquals("z1", n.id)
        assertEquals("Text", n.text)
        assertEquals(listOf(900f, 64f, -90f, 30f, 0f), listOf(n.width, n.height, n.angle, n.x, n.y))
        assertEquals(4, n.line)
        assertTrue(n.handwritten)
        assertEquals(0x00ff80, n.paper.toColorInt())
        assertEquals(strokes[0].points, n.strokes.single().points)
        // "weiß" selects the WHITE preset and the unparsable width falls back to 220. A marker
        // comment without decodable ink stays part of the text.
        val plain = parseSticker("z2", "---\nfarbe: weiß\nbreite: x\n---\n<!-- ixlevel-tinte kaputt -->")
        assertEquals(ColorPreset.WHITE, plain.paper)
        assertEquals(220f, plain.width, 0f)
        assertEquals("<!-- ixlevel-tinte kaputt -->", plain.text)
        // Front matter with no closing fence is kept as plain text. An empty note gets x 560,
        // width 220 and height 200.
        assertEquals("---\nkein Ende", parseSticker("z3", "---\nkein Ende\n").text)
        assertEquals(listOf(560f, 220f, 200f), parseSticker("z4", "").let { listOf(it.x, it.width, it.height) })
    }

    @Test
    fun eraserSplitsAStroke() {
        // A horizontal line of 11 points from x=0 to x=100, 10 apart.
        val line = Stroke(PenType.PEN, intArrayOf(0, 0, 0, 255), 2f, 0, (0..10).map { PressurePoint(it * 10f, 0f, 1f) })
        // An erase point 30 units off the line touches nothing, so null comes back. At (50, 0)
        // with 4 the line splits into two parts, ending before x=46 and starting after x=54.
        assertEquals(null, line.crackFragment(50f, 30f, 4f))
        val parts = line.crackFragment(50f, 0f, 4f)!!
        assertEquals(2, parts.size)
        assertTrue(parts[0].points.last().x < 46f && parts[1].points.first().x > 54f)
    }
}
