/*
 * Turns notebook files into model objects and back, and supplies geometry for handwritten strokes.
 * Stickers are Markdown with an optional front-matter header and an optional Base64 block holding
 * binary ink; parseSticker splits these and hands the decoded bytes to decodeInk, which reads the
 * little-endian layout that encodeInk writes. Stroke helpers (densify, simplify, smoothPoints,
 * distanceToSegment, strokeRadius, appendArcPoints) work on plain point lists and keep no state.
 * Trash helpers read each entry's metadata JSON, and restoreFromTrash puts files back through
 * moveFile and NotebookFiles. JSON helpers build indented text by hand, and the NoteUtils
 * companion forwards to these top-level functions.
 */
package app.notes

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Sticker paper colour: one of the ColorPreset values or a CustomColor holding a raw RGB int.
 */
abstract class NoteColor {

    /** Farbe als 0xRRGGBB, null = transparent. */
    fun toColorInt(): Int? = when (this) {
        // The mapping is by preset: SOLID gives null (transparent), DASHED gives 0xFFFFFF and
        // DOTTED gives 0xFFE87C. The else branch throws only for a subclass that is neither a
        // listed preset nor a CustomColor.
        ColorPreset.SOLID -> null
        ColorPreset.DASHED -> 0xFFFFFF
        ColorPreset.DOTTED -> 0xFFE87C
        is CustomColor -> rgb
        else -> throw NoWhenBranchMatchedException()
    }
}

/**
 * Basis der Absatzstile ([BlockStyle], [Heading]). Der Begleiter führt die Helfer dieser Datei
 * unter den Namen, mit denen der Editor sie ruft.
 */
abstract class NoteUtils {
    /**
     * Each member only forwards to the top-level function of the same purpose. toJsonObject quotes
     * each key but inserts each value as is, so values must already be valid JSON text.
     */
    companion object {
        fun quoteString(s: String): String = quote(s)
        fun jsonToString(indent: Int, value: Any?): String = formatJson(indent, value)
        fun toJsonObject(pairs: List<Pair<String, String>>, indent: Int): String =
            formatObject(pairs.map { quote(it.first) + ": " + it.second }, indent)
        fun moveFile(from: File, to: File) = app.notes.moveFile(from, to)
        fun listTrash(root: File): List<LibraryEntry> = app.notes.listTrash(root)
        /**
         * loadColors and loadPaletteColors are two names for the same loadPalette call.
         */
        fun loadColors(root: File, alpha: Int, key: String): ArrayList<Int>? = loadPalette(root, alpha, key)
        fun loadPaletteColors(root: File, alpha: Int, key: String): ArrayList<Int>? = loadPalette(root, alpha, key)
        fun encodeStrokes(strokes: List<Stroke>): ByteArray = encodeInk(strokes)
        fun findBacklinks(root: File, target: PageEntry): ArrayList<Backlink> = app.notes.findBacklinks(root, target)
        fun outlineRadius(tool: PenType, width: Float, pressure: Float, direction: FloatArray?): Float =
            strokeRadius(tool, width, pressure, direction)
        fun addCap(out: ArrayList<Float>, cx: Float, cy: Float, sx: Float, sy: Float, ex: Float, ey: Float) =
            appendArcPoints(out, cx, cy, sx, sy, ex, ey)
    }
}

/** Kennung am Anfang jeder Tinten-Datei ("BNINK\0"). */
@JvmField
val INK_MAGIC = byteArrayOf(66, 78, 73, 78, 75, 0)

/**
 * Matching is case-insensitive and ignores surrounding spaces. English and German names map to
 * presets, and anything unrecognised falls back to DOTTED.
 */
private fun parseColor(raw: String): NoteColor {
    val s = raw.trim().lowercase()
    val base: NoteColor? = when (s) {
        "yellow", "gelb" -> ColorPreset.DOTTED
        "weiß", "weiss", "white" -> ColorPreset.DASHED
        "transparent", "keine", "durchsichtig" -> ColorPreset.SOLID
        else -> null
    }
    // Eigene Hex-Farben (#rrggbb)
    if (base == null) {
        // The hex form needs a leading '#' and exactly six characters, so "#ff8800" becomes
        // CustomColor(0xFF8800), while "ff8800" or "#f80" fall through to the DOTTED default.
        val hex = s.trim().removePrefix("#")
        if (hex.length == 6 && s.trim().startsWith("#")) {
            hex.toIntOrNull(16)?.let { return CustomColor(it) }
        }
    }
    return base ?: ColorPreset.DOTTED
}

private val BASE64_ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

/** Dekodiert Base64 ohne Padding; null bei ungültigem Zeichen. */
private fun decodeBase64(s: String): ByteArray? {
    // Padding is stripped first, so both padded and unpadded input decode the same way.
    val clean = s.trimEnd('=')
    val out = ByteArrayOutputStream(clean.length * 3 / 4)
    var buffer = 0
    var bits = 0
    for (c in clean) {
        val value = BASE64_ALPHABET.indexOf(c)
        if (value < 0) return null
        // Each character adds 6 bits. Once at least 8 bits are pending, the top byte is written
        // out, and the higher bits left in the Int are masked off by 'and 0xff'.
        buffer = (buffer shl 6) or value
        // bits counts the unread bits in buffer. Adding 6 and removing 8 nets -2, so a full
        // 4-character group yields exactly 3 bytes.
        if (bits + 6 >= 8) {
            bits -= 2
            out.write((buffer shr bits) and 0xff)
        } else {
            bits += 6
        }
    }
    return out.toByteArray()
}

/** Hängt [name] an die gespeicherte Reihenfolge von [dir] an, falls eine existiert. */
fun addToOrder(dir: File, name: String) {
    // An empty order list is left untouched, and a name that is already listed is not added a
    // second time.
    val meta = NotebookFiles.readMeta(dir)
    if (meta.order.isNotEmpty() && !meta.order.contains(name)) {
        meta.order.add(name)
        NotebookFiles.writeMeta(dir, meta)
    }
}

/**
 * Fügt fünf Zwischenpunkte eines Bogens um (cx, cy) vom Startpunkt (sx, sy)
 * in Richtung des Endpunkts (ex, ey) mit negativem Drehsinn an [out] an.
 */
fun appendArcPoints(out: ArrayList<Float>, cx: Float, cy: Float, sx: Float, sy: Float, ex: Float, ey: Float) {
    // The start angle and radius come from the start point's offset from the centre, and the end
    // point gives only a direction.
    val dy = (sy - cy).toDouble()
    val dx = (sx - cx).toDouble()
    val start = atan2(dy, dx).toFloat()
    val radius = hypot(dx, dy).toFloat()
    // Below a 0.05 radius the arc collapses to the centre, so no points are added.
    if (radius < 0.05f) {
        return
    }
    // The sweep is pushed down to -2π..0, so the arc always turns in the negative direction. For
    // example, start angle 0 and end angle π/2 give a sweep of π/2 − 2π = −3π/2.
    var sweep = atan2((ey - cy).toDouble(), (ex - cx).toDouble()).toFloat() - start
    while (sweep > 0f) {
        sweep -= 6.2831855f
    }
    // When start and end directions coincide, a half turn is used instead of an empty sweep.
    if (abs(sweep) < 0.001f) {
        sweep = -3.1415927f
    }
    // Steps i = 1..5 out of 6 add only interior points. The start and end points themselves are
    // expected from the caller.
    for (i in 1 until 6) {
        val angle = (i * sweep / 6f + start).toDouble()
        out.add(cos(angle).toFloat() * radius + cx)
        out.add(sin(angle).toFloat() * radius + cy)
    }
}

/**
 * The layout is: 6-byte magic, u16 version, u32 stroke count, then per stroke a tool byte, 4 RGBA
 * bytes, f32 width, u32 anchor line, u32 point count and 12 bytes per point. An empty array yields
 * no strokes rather than an error.
 */
@Throws(InkFormatException::class)
fun decodeInk(bs: ByteArray): List<Stroke> {
    if (bs.isEmpty()) {
        return emptyList()
    }
    val buffer = ByteBuffer.wrap(bs).order(ByteOrder.LITTLE_ENDIAN)
    ensureRemaining(buffer, 6)
    val magic = ByteArray(6)
    buffer.get(magic)
    if (!magic.contentEquals(INK_MAGIC)) {
        throw InkFormatException("keine IxleVel-Tinten-Datei")
    }
    ensureRemaining(buffer, 2)
    val version = buffer.short.toInt() and 0xffff
    if (version > 1) {
        throw InkFormatException("Tinten-Format Version $version ist neuer als diese App")
    }
    ensureRemaining(buffer, 4)
    val count = buffer.int.toLong() and 0xffffffffL
    // The capacity is capped at 2^20 so that a huge count in the header cannot force a large
    // allocation before the data is checked.
    val strokes = ArrayList<Stroke>(min(count, 1048576L).toInt())
    for (i in 0L until count) {
        ensureRemaining(buffer, 1)
        // Tool codes 1 to 3 map to named tools, and any other value, including 0, is read as PEN.
        val tool = when (buffer.get().toInt() and 0xff) {
            1 -> PenType.MARKER
            2 -> PenType.FOUNTAIN
            3 -> PenType.PENCIL
            else -> PenType.PEN
        }
        ensureRemaining(buffer, 4)
        val rgba = IntArray(4)
        for (c in 0 until 4) {
            rgba[c] = buffer.get().toInt() and 0xff
        }
        val width = readFloat(buffer)
        ensureRemaining(buffer, 4)
        var anchorLine = buffer.int.toLong() and 0xffffffffL
        ensureRemaining(buffer, 4)
        val pointCount = buffer.int.toLong() and 0xffffffffL
        // Each point takes three 4-byte floats. A count that would need more bytes than remain is
        // rejected before any allocation, for example 100 points with only 1000 bytes left.
        if (pointCount > buffer.remaining() / 12) {
            throw InkFormatException("Tinten-Datei ist abgeschnitten")
        }
        val points = ArrayList<PressurePoint>(pointCount.toInt())
        for (j in 0L until pointCount) {
            val x = readFloat(buffer)
            val y = readFloat(buffer)
            val pressure = readFloat(buffer)
            points.add(PressurePoint(x, y, pressure))
        }
        // Strokes without points are read but dropped, so a decoded list can be shorter than its
        // header count.
        if (points.isNotEmpty()) {
            // The unsigned anchor line is clamped to fit Stroke's Int field.
            if (anchorLine > Int.MAX_VALUE) {
                anchorLine = Int.MAX_VALUE.toLong()
            }
            strokes.add(Stroke(tool, rgba, width, anchorLine.toInt(), points))
        }
    }
    return strokes
}

/**
 * Rejects NaN and infinities so that corrupt data cannot reach geometry code as non-finite
 * numbers.
 */
@Throws(InkFormatException::class)
fun readFloat(buffer: ByteBuffer): Float {
    ensureRemaining(buffer, 4)
    val value = buffer.float
    if (value.isInfinite() || value.isNaN()) {
        throw InkFormatException("ungültige Zahl")
    }
    return value
}

/**
 * Every read in decodeInk goes through this check first, so a short buffer raises
 * InkFormatException instead of a ByteBuffer underflow.
 */
@Throws(InkFormatException::class)
fun ensureRemaining(buffer: ByteBuffer, count: Int) {
    if (buffer.remaining() < count) {
        throw InkFormatException("Tinten-Datei ist abgeschnitten")
    }
}

/** Füllt die Linie zwischen den Punkten in Schritten von höchstens 2 Einheiten auf. */
fun densify(points: List<PointF2>, pressure: Float): ArrayList<PressurePoint> {
    val out = ArrayList<PressurePoint>()
    val size = points.size
    for (i in 1 until size) {
        val prev = points[i - 1]
        val cur = points[i]
        val dx = (cur.x - prev.x).toDouble()
        val dy = cur.y - prev.y
        // Each segment gets ceil(length / 2) steps, and at least one. A segment of length 5 gives
        // 3 steps at t = 0, 1/3 and 2/3, spaced about 1.67 apart.
        val steps = max(ceil(hypot(dx, dy.toDouble()).toFloat() / 2f), 1f).toInt()
        for (j in 0 until steps) {
            val t = j.toFloat() / steps
            out.add(PressurePoint((cur.x - prev.x) * t + prev.x, t * dy + prev.y, pressure))
        }
    }
    // The loop emits only segment starts, so the final point is appended here once. A single input
    // point yields just that point, and an empty list yields nothing.
    val last = points.lastOrNull()
    if (last != null) {
        out.add(PressurePoint(last.x, last.y, pressure))
    }
    return out
}

/** Vereinfacht die Linie nach Douglas-Peucker mit Toleranz [epsilon]. */
fun simplify(points: List<PointF2>, epsilon: Float): List<PointF2> {
    // Lists of two or fewer points are returned as they are, the same instance.
    if (points.size < 3) {
        return points
    }
    val first = points[0]
    val last = points.last()
    val end = points.size - 1
    var maxDist = 0f
    var index = 0
    for (i in 1 until end) {
        val d = distanceToSegment(points[i], first, last)
        if (d > maxDist) {
            index = i
            maxDist = d
        }
    }
    // When the farthest point exceeds epsilon, both halves are simplified recursively and share
    // that point. It is removed from the left result so that it appears once in the joined list.
    return if (maxDist > epsilon) {
        val left = simplify(points.subList(0, index + 1), epsilon).toMutableList()
        val right = simplify(points.subList(index, points.size), epsilon)
        left.removeAt(left.size - 1)
        left + right
    } else {
        listOf(first, last)
    }
}

fun encodeInk(strokes: List<Stroke>): ByteArray {
    var size = 0
    for (stroke in strokes) {
        // Each stroke takes 17 bytes (tool 1, rgba 4, width 4, anchor line 4, point count 4) plus
        // 12 per point. rgba must hold exactly 4 entries or the buffer overflows.
        size += stroke.points.size * 12 + 17
    }
    // 12 header bytes: 6 for the magic, 2 for the version and 4 for the stroke count.
    size += 12
    val buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
    buffer.put(INK_MAGIC)
    buffer.putShort(1.toShort())
    buffer.putInt(strokes.size)
    for (stroke in strokes) {
        buffer.put(stroke.tool.code.toByte())
        for (c in stroke.rgba) {
            buffer.put(c.toByte())
        }
        buffer.putFloat(stroke.width)
        buffer.putInt(stroke.anchorLine)
        val points = stroke.points
        buffer.putInt(points.size)
        for (p in points) {
            buffer.putFloat(p.x)
            buffer.putFloat(p.y)
            buffer.putFloat(p.pressure)
        }
    }
    return buffer.array()
}

/** Sucht alle Seiten, die per Wiki- oder Markdown-Link auf [target] verweisen. */
fun findBacklinks(root: File, target: PageEntry): ArrayList<Backlink> {
    val targetFile = target.markdownFile.canonicalFile
    val targetTitle = target.title.trim().lowercase()
    val result = ArrayList<Backlink>()
    for (book in NotebookFiles.listBooks(root)) {
        for (chapter in NotebookFiles.listChapters(book.path)) {
            for (page in NotebookFiles.listPages(chapter.path)) {
                // The target page itself is skipped, so self-links do not count.
                if (page.markdownFile.canonicalFile == targetFile) continue
                val text = runCatching { page.markdownFile.readText() }.getOrNull()
                // A cheap text filter runs first, so pages with neither a wiki link nor a ".md"
                // reference are never parsed line by line.
                if (text == null || !text.contains("[[") && !text.contains(".md")) continue
                var state = BlockKind.TOP
                var hit: Pair<Int, String>? = null
                // Only the first matching line per page is recorded. Block state carries from line
                // to line because parseBlock depends on it.
                lines@ for ((index, line) in text.lines().withIndex()) {
                    val scan = parseBlock(line, state)
                    for (span in scan.spans) {
                        val dest = span.data ?: continue
                        when (span.style) {
                            SpanStyle.LINK -> {
                                // The '#' anchor is dropped, external URLs are ignored, and only
                                // .md paths are resolved. They are resolved relative to the
                                // linking page's directory after URL decoding, then compared by
                                // canonical path.
                                val path = dest.substringBefore('#')
                                if (hasUrlScheme(path)) continue
                                if (!path.lowercase().endsWith(".md")) continue
                                if (File(page.directory, urlDecode(path)).canonicalFile != targetFile) continue
                            }
                            SpanStyle.WIKILINK -> {
                                // The title must match case-insensitively and also resolve from
                                // this page's directory to the same file. This keeps a page with
                                // the same title elsewhere from counting.
                                val title = splitAnchor(dest).first.trim()
                                if (title.lowercase() != targetTitle) continue
                                val found = NotebookFiles.findPage(root, page.directory, title)
                                if (found?.markdownFile?.canonicalFile != targetFile) continue
                            }
                            else -> continue
                        }
                        // The excerpt is the trimmed line, cut to 90 characters plus an ellipsis.
                        // The stored index is zero-based, as given by withIndex.
                        var excerpt = line.trim()
                        if (excerpt.length > 90) {
                            excerpt = excerpt.take(90) + "…"
                        }
                        hit = index to excerpt
                        break@lines
                    }
                    state = scan.kind
                }
                if (hit != null) {
                    result.add(Backlink(page, book.name, chapter.name, hit.first, hit.second))
                }
            }
        }
    }
    return result
}

/** Liest einen Zettel aus Markdown mit optionalem Front-Matter und eingebetteter Tinte. */
fun parseSticker(id: String, contentIn: String): Note {
    val sticker = Note(id)
    // A leading byte-order mark is removed and CRLF is turned into LF, so the front-matter
    // delimiters below match regardless of the file's line endings.
    val content = contentIn.removePrefix("\ufeff").replace("\r\n", "\n")
    // Without an opening "---" line, the whole content is sticker text and all fields keep their
    // Note defaults.
    if (!content.startsWith("---\n")) {
        sticker.text = content.trimEnd('\n')
        return sticker
    }
    // The 4 skipped characters are the opening "---\n", and the +5 below skips the closing
    // "\n---\n".
    val rest = content.substring(4)
    val end = rest.indexOf("\n---\n")
    val header: String
    val body: String
    if (end >= 0) {
        header = rest.substring(0, end)
        body = rest.substring(end + 5)
    } else {
        // A header that is never closed is not front matter, so the full content, including the
        // dashes, becomes text.
        if (!rest.endsWith("\n---")) {
            sticker.text = content.trimEnd('\n')
            return sticker
        }
        header = rest.removeSuffix("\n---")
        body = ""
    }
    for (line in header.lines()) {
        val colon = line.indexOf(':')
        if (colon < 0) continue
        val key = line.substring(0, colon).trim().lowercase()
        val value = line.substring(colon + 1).trim()
        // Decimal commas are accepted ("1,5" reads as 1.5), and non-finite values count as
        // missing. Keys without a colon are ignored, and unknown keys change nothing.
        val number = value.replace(',', '.').toFloatOrNull()?.takeIf { !it.isInfinite() && !it.isNaN() }
        when (key) {
            "breite", "width" -> sticker.width = (number ?: 220f).coerceIn(90f, 900f)
            "height", "höhe", "hoehe" -> sticker.height = (number ?: 200f).coerceIn(64f, 2000f)
            "winkel", "angle" -> {
                // The angle is normalised into (-180, 180]. For example, 350 becomes -10, and -540
                // becomes -180 after % 360 and then +180.
                var angle = (number ?: 0f) % 360f
                if (angle > 180f) {
                    angle -= 360f
                } else if (angle <= -180f) {
                    angle += 360f
                }
                sticker.angle = angle
            }
            "x" -> sticker.x = number ?: sticker.x
            "y" -> sticker.y = number ?: 0f
            "art", "kind" -> sticker.handwritten = value.lowercase() == "handschrift" || value.lowercase() == "ink"
            "line", "zeile" -> sticker.line = value.toIntOrNull() ?: 0
            "color", "farbe" -> sticker.paper = parseColor(value)
        }
    }
    // Tinten-Block nur am Zeilenanfang
    var marker = body.indexOf("<!-- ixlevel-tinte")
    // A marker counts only at offset 0 or right after a newline, so a marker in the middle of a
    // line is skipped and the next one is searched.
    while (marker > 0 && body[marker - 1] != '\n') {
        marker = body.indexOf("<!-- ixlevel-tinte", marker + 1)
    }
    val parsed: Pair<String, List<Stroke>> = if (marker < 0) {
        body to emptyList()
    } else {
        // 18 is the length of "<!-- ixlevel-tinte".
        val after = body.substring(marker + 18)
        val close = after.indexOf("-->")
        if (close >= 0) {
            // Whitespace inside the comment is removed, so the Base64 may be wrapped over several
            // lines.
            val payload = after.substring(0, close).filterNot { it.isWhitespace() }
            val bytes = decodeBase64(payload)
            if (bytes == null) {
                body to emptyList()
            } else {
                try {
                    // Only after a successful decode is the ink block cut from the text. On a bad
                    // Base64 string or bad ink data the whole body, marker included, stays as
                    // text.
                    body.substring(0, marker) to decodeInk(bytes)
                } catch (e: Exception) {
                    body to emptyList()
                }
            }
        } else {
            body to emptyList()
        }
    }
    sticker.strokes = parsed.second.toMutableList()
    sticker.text = parsed.first.trimEnd('\n')
    return sticker
}

/** Halbe Strichbreite (Umrissradius) je Werkzeug, Druck und (bei Füller) Schreibrichtung. */
fun strokeRadius(tool: PenType, width: Float, pressure: Float, direction: FloatArray?): Float {
    // Pressure is clamped to 0..1. PEN then ranges from 30% of the half width at zero pressure to
    // the full half width at pressure 1, and PENCIL from 75% to 100%.
    val p = pressure.coerceIn(0f, 1f)
    return when (tool) {
        PenType.PEN -> (p * 0.7f + 0.3f) * (width * 0.5f)
        PenType.MARKER -> width * 0.5f
        // The direction factor is the absolute dot product with the unit vector (-0.643, -0.766),
        // floored at 0.18. For example, p = 1 with the direction along that vector gives 1 × 1 ×
        // 0.85 × width. A null direction uses a factor of 1.
        PenType.FOUNTAIN -> (p * 0.45f + 0.55f) *
            (((if (direction != null) abs(direction[0] * -0.643f - direction[1] * 0.766f) else 1f) * 0.82f +
                0.18f) * (width * 0.85f))
        PenType.PENCIL -> (p * 0.25f + 0.75f) * (width * 0.5f)
    }
}

fun listTrash(root: File): List<LibraryEntry> {
    // A missing trash folder makes listFiles return null, and the result is then an empty list.
    val dirs = File(root, ".papierkorb").listFiles() ?: return emptyList()
    val result = ArrayList<LibraryEntry>()
    for (dir in dirs) {
        // Entries whose metadata is unreadable, lacks a required field or has an unknown kind tag
        // are skipped, not reported. level defaults to 0, and background becomes null when absent
        // or JSON null.
        val entry = try {
            val json = JSONObject(File(dir, "eintrag.json").readText())
            val kind = NoteKind.entries.firstOrNull { it.tag == json.getString("kind") }
            if (kind != null) {
                LibraryEntry(
                    dir,
                    Info(
                        kind,
                        json.getString("name"),
                        json.getString("original"),
                        json.getLong("deleted_at"),
                        json.optInt("level", 0),
                        if (json.has("background") && !json.isNull("background")) json.getString("background") else null,
                    ),
                )
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
        if (entry != null) {
            result.add(entry)
        }
    }
    // Newest deletions come first.
    return result.sortedWith(compareByDescending { it.info.deletedAt })
}

/** Verschiebt per Umbenennen, sonst per Kopieren und Löschen. */
fun moveFile(from: File, to: File) {
    to.parentFile?.mkdirs()
    // A rename is tried first. When it fails (for example across file systems), the source is
    // copied and then deleted. The copy functions from the Kotlin standard library do not
    // overwrite an existing target by default.
    if (from.renameTo(to)) {
        return
    }
    if (from.isDirectory) {
        from.copyRecursively(to)
        from.deleteRecursively()
    } else {
        from.copyTo(to)
        from.delete()
    }
}

/** Auf eine Nachkommastelle gerundet, ganze Zahlen ohne ".0". */
fun formatDecimal(value: Float): String {
    // The value is rounded to tenths, and whole results drop the decimal. For example, 2.96 gives
    // "3" and 2.94 gives "2.9". Locale.ROOT keeps the decimal point a '.'.
    val rounded = (value * 10f).toDouble().roundToLong() / 10.0
    return if (rounded == floor(rounded)) {
        rounded.toLong().toString()
    } else {
        String.format(Locale.ROOT, "%.1f", rounded)
    }
}

/**
 * Entries must already be formatted as key-value text. They are indented one level deeper than
 * indent, and the closing brace sits at indent.
 */
fun formatObject(entries: List<String>, indent: Int): String =
    if (entries.isEmpty()) {
        "{}"
    } else {
        entries.joinToString(",\n", "{\n", "\n" + "  ".repeat(indent) + "}") { "  ".repeat(indent + 1) + it }
    }

/** Liest bis zu 12 Hex-Farben aus dem Array [key] und setzt den Alphakanal [alpha]. */
fun parsePalette(alpha: Int, json: String, key: String): ArrayList<Int>? {
    var result: ArrayList<Int>? = null
    try {
        val array = JSONObject(json).optJSONArray(key)
        val colors = ArrayList<Int>()
        if (array != null) {
            val length = array.length()
            var i = 0
            // The limit of 12 counts only accepted colours, so invalid strings are skipped without
            // using a slot.
            while (i < length && colors.size < 12) {
                val hex = array.optString(i).trim().removePrefix("#")
                if (hex.length == 6) {
                    val rgb = hex.toIntOrNull(16)
                    if (rgb != null) {
                        // The alpha is placed in the top byte. For example, alpha 255 with
                        // "#ff0000" gives 0xFFFF0000.
                        colors.add(rgb or (alpha shl 24))
                    }
                }
                i++
            }
        }
        // An empty result, or any JSON error, gives null instead of an empty list, so callers can
        // tell that no palette is present.
        if (colors.isNotEmpty()) {
            result = colors
        }
    } catch (e: Exception) {
    }
    return result
}

/** Mittlerer Abstand der [points] zur Polylinie [line]. */
fun averageDistance(points: List<PointF2>, line: List<PointF2>): Float {
    // Each point's distance is its minimum over all segments of the line, and the mean of these
    // distances is returned.
    val distances = points.map { p ->
        (1 until line.size).minOf { i -> distanceToSegment(p, line[i - 1], line[i]) }
    }
    return distances.sum() / points.size
}

/** Löscht Papierkorb-Einträge, die älter als 30 Tage sind. */
fun purgeTrash(root: File) {
    // The cutoff is in seconds, matching deleted_at, and 2592000 equals 30 × 86400.
    val cutoff = System.currentTimeMillis() / 1000 - 2592000L
    val expired = listTrash(root).filter { it.info.deletedAt < cutoff }
    expired.count { e -> e.dir.deleteRecursively() }
}

/**
 * Reads farben.json in the .ixlevel folder under root. A missing or unreadable file gives null.
 */
fun loadPalette(root: File, alpha: Int, key: String): ArrayList<Int>? {
    var result: ArrayList<Int>? = null
    try {
        result = parsePalette(alpha, File(File(root, ".ixlevel"), "farben.json").readText(), key)
    } catch (e: Exception) {
    }
    return result
}

/** Stellt einen Papierkorb-Eintrag unter eindeutigem Namen wieder her. */
@Throws(IOException::class)
fun restoreFromTrash(root: File, entry: LibraryEntry): File {
    val info = entry.info
    // The original path is relative to root, and the restore goes into its parent folder, with
    // root used when there is no parent.
    val original = File(root, info.original)
    val dir = original.parentFile ?: root
    dir.mkdirs()
    val restored: File
    // Pages carry companion data: the ink file and the attachment folder are moved next to the new
    // .md name, and the saved level and background are reapplied under that name.
    if (info.kind == NoteKind.PAGE) {
        val name = NotebookFiles.uniqueName(dir, info.name, "md")
        restored = File(dir, "$name.md")
        val source = File(entry.dir, original.name)
        moveFile(source, restored)
        // The ink and attachment paths are derived from the page's path inside the trash entry, so
        // they are found even after the page itself has moved.
        val ink = NotebookFiles.inkFile(source)
        if (ink.exists()) {
            moveFile(ink, NotebookFiles.inkFile(restored))
        }
        val attachments = NotebookFiles.zettelDir(source)
        if (attachments.isDirectory) {
            moveFile(attachments, NotebookFiles.zettelDir(restored))
        }
        // The restored item is added to the folder's order only when that folder already keeps
        // one.
        addToOrder(dir, name)
        val level = info.level
        if (level > 0) {
            NotebookFiles.setLevel(dir, level, name)
        }
        val background = info.background
        if (background != null) {
            val meta = NotebookFiles.readMeta(dir)
            meta.backgrounds[name] = background
            NotebookFiles.writeMeta(dir, meta)
        }
    } else {
        val name = NotebookFiles.uniqueName(dir, info.name, "")
        restored = File(dir, name)
        moveFile(File(entry.dir, original.name), restored)
        addToOrder(dir, name)
    }
    // The files are already restored at this point, so this exception reports only the leftover
    // trash folder.
    if (!entry.dir.deleteRecursively()) {
        throw IOException("Papierkorb-Eintrag nicht entfernt")
    }
    return restored
}

/**
 * The point is projected onto segment ab, with the projection clamped to the ends. For example,
 * p(1,1) with a(0,0) and b(2,0) gives t = 0.5, nearest point (1,0) and distance 1. A segment
 * shorter than about 0.001 counts as the point a.
 */
fun distanceToSegment(p: PointF2, a: PointF2, b: PointF2): Float {
    val dx = b.x - a.x
    val dy = b.y - a.y
    val lengthSq = dy * dy + dx * dx
    val distance = if (lengthSq < 1e-6f) {
        hypot((p.x - a.x).toDouble(), (p.y - a.y).toDouble())
    } else {
        val t = (((p.y - a.y) * dy + (p.x - a.x) * dx) / lengthSq).coerceIn(0f, 1f)
        val nearestX = dx * t + a.x
        hypot((p.x - nearestX).toDouble(), (p.y - (t * dy + a.y)).toDouble())
    }
    return distance.toFloat()
}

/** Entfernt zu dichte Punkte (außer dem letzten) und glättet den Druck. */
fun smoothPoints(pts: ArrayList<PressurePoint>): ArrayList<PressurePoint> {
    val out = ArrayList<PressurePoint>(pts.size)
    var index = 0
    for (p in pts) {
        index++
        val prev = out.lastOrNull()
        // Points closer than 0.4 to the last kept point are dropped, except for the final input
        // point, so a stroke always ends where the input ended.
        if (prev != null && hypot((p.x - prev.x).toDouble(), (p.y - prev.y).toDouble()).toFloat() < 0.4f &&
            index != pts.size
        ) {
            continue
        }
        out.add(p)
    }
    // Interior pressures get a 1-2-1 weighted average taken from a copy of the old values, so
    // earlier updates do not feed into later ones. For example, 0.2, 0.6, 0.2 gives a middle value
    // of 0.4. The first and last points keep their pressure.
    if (out.size > 2) {
        val pressures = out.map { it.pressure }
        for (i in 1 until out.size - 1) {
            val p = out[i]
            out[i] = PressurePoint(p.x, p.y, (pressures[i - 1] + pressures[i] * 2f + pressures[i + 1]) * 0.25f)
        }
    }
    return out
}

/** JSON-String-Literal mit Escapes. */
fun quote(s: String): String {
    val sb = StringBuilder("\"")
    for (c in s) {
        when {
            c == '"' -> sb.append("\\\"")
            c == '\\' -> sb.append("\\\\")
            c == '\n' -> sb.append("\\n")
            c == '\r' -> sb.append("\\r")
            c == '\t' -> sb.append("\\t")
            c == '\b' -> sb.append("\\b")
            c == '\u000C' -> sb.append("\\f")
            c < ' ' -> sb.append(String.format("\\u%04x", c.code))
            else -> sb.append(c)
        }
    }
    return sb.append('"').toString()
}

/** Formatiert einen JSON-Wert eingerückt (zwei Leerzeichen je Ebene). */
@Throws(JSONException::class)
fun formatJson(indent: Int, value: Any?): String =
    if (value == null || value == JSONObject.NULL) {
        "null"
    } else {
        // Strings and unknown types are quoted, numbers and booleans use toString, and arrays and
        // objects recurse one indent level deeper. Object keys follow the JSONObject's own key
        // order.
        when (value) {
            is String -> quote(value)
            is Boolean, is Int, is Long -> value.toString()
            is Number -> value.toString()
            is JSONArray -> {
                // Each element is formatted at indent + 1. An empty array stays "[]" on one line,
                // like an empty object from formatObject.
                val items = (0 until value.length()).map { formatJson(indent + 1, value.get(it)) }
                if (items.isEmpty()) {
                    "[]"
                } else {
                    items.joinToString(",\n", "[\n", "\n" + "  ".repeat(indent) + "]") { "  ".repeat(indent + 1) + it }
                }
            }
            is JSONObject -> formatObject(
                value.keys().asSequence().map { key -> quote(key) + ": " + formatJson(indent + 1, value.get(key)) }.toList(),
                indent,
            )
            else -> quote(value.toString())
        }
    }

/**
 * Alias of parseSticker.
 */
fun parseNote(id: String, md: String): Note = parseSticker(id, md)

/**
 * Alias of purgeTrash.
 */
fun purgeOldTrash(root: File) = purgeTrash(root)

/**
 * Alias of distanceToSegment, so the distance is measured to the clamped segment, not the infinite
 * line.
 */
fun distanceToLine(p: PointF2, a: PointF2, b: PointF2): Float = distanceToSegment(p, a, b)

/**
 * Alias of averageDistance.
 */
fun polylineError(points: List<PointF2>, line: List<PointF2>): Float = averageDistance(points, line)

/**
 * Alias of densify, giving every point the same pressure.
 */
fun withPressure(points: List<PointF2>, pressure: Float): ArrayList<PressurePoint> = densify(points, pressure)
