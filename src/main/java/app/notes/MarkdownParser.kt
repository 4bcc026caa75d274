/*
 * Turns lines of Markdown-style note text into per-line Block records for an editor. parseBlocks
 * runs parseBlock over the lines in order, passing each block's returned kind to the next line, so
 * fenced code, frontmatter and multi-line HTML comments carry state across lines; a second pass
 * then turns plain pipe rows around a delimiter row into TABLE blocks. parseBlock strips line
 * prefixes (quotes, callouts, headings, bullets, checkboxes, task keywords) and hands the rest to
 * parseInline. parseInline walks the line once and appends styled spans, dimmed markup ranges and
 * image embeds into lists shared with its caller, recursing into link labels and emphasis
 * contents. The remaining functions are helpers for link targets, URL decoding, anchors and table
 * cells.
 */
package app.notes

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

/** The helpers below under the names the editor calls them by. */
object MarkdownParser {
    fun isImage(path: String): Boolean = isImageUrl(path)
    /**
     * The package-qualified calls are needed because an unqualified name inside this object would
     * resolve to the member itself and recurse forever.
     */
    fun hasUrlScheme(t: String): Boolean = app.notes.hasUrlScheme(t)
    fun urlDecode(s: String): String = app.notes.urlDecode(s)
    fun splitAnchor(target: String): Pair<String, String?> = app.notes.splitAnchor(target)
}

/**
 * One to six '#' followed by at least one space or tab, so "#tag" with no space is left for
 * parseInline's tag rule; the heading level is the length of group 1.
 */
val headingPattern = Regex("^(#{1,6})[ \t]+")
/**
 * Up to three leading spaces, then three or more of the same char among '-', '*' and '_' (the
 * backreference \1), optionally separated by spaces or tabs: "- - -" matches, "-*-" does not.
 */
val hrPattern = Regex("^[ ]{0,3}([-*_])([ \t]*\\1){2,}[ \t]*$")
/**
 * Group 1 is the indentation and group 2 the marker: '-', '*', '+' or one to nine digits followed
 * by '.' or ')'.
 */
val bulletPattern = Regex("^([ \t]*)([-*+]|\\d{1,9}[.)])[ \t]+")
val checkboxPattern = Regex("^\\[([ xX])\\][ \t]")
/**
 * Matches a "{: width 300}" suffix and captures the digits.
 */
val widthPattern = Regex("^\\{:\\s*width\\s+(\\d+)\\s*\\}")

/**
 * Finds the closing [delim] at or after [from]. A match counts only if it is not preceded by whitespace
 * and not directly followed by another delimiter char. Returns -1 if there is none.
 */
fun findClosingDelimiter(from: Int, s: String, delim: String): Int {
    var j = s.indexOf(delim, from)
    // A match at index 0 also ends the loop, because it has no preceding char to test.
    while (j > 0) {
        // Example: s = "*a**", delim "*", from 1: the '*' at 2 is skipped because '*' follows it,
        // and the one at 3 is returned.
        if (!s[j - 1].isWhitespace() && (s.getOrNull(j + delim.length) != delim[0])) return j
        j = s.indexOf(delim, j + 1)
    }
    return -1
}

/** Lowercases [s] and folds German umlauts, ß and some accented vowels to ASCII. */
fun transliterateGerman(s: String): String {
    val out = StringBuilder(s.length)
    // Lowercasing first means that uppercase umlauts such as 'Ä' are folded too.
    for (c in s.lowercase()) out.append(
        when (c) {
            'ä' -> "ae"; 'ö' -> "oe"; 'ü' -> "ue"; 'ß' -> "ss"
            'à', 'á', 'â' -> "a"; 'è', 'é', 'ê' -> "e"
            else -> c
        }
    )
    return out.toString()
}

/**
 * True if the trimmed line starts with '|' or has a '|' that is not backslash-escaped and lies
 * outside backtick code, e.g. "a | b" is true, while "a `x|y`" and "a \| b" are false; each
 * backtick toggles the code state.
 */
fun containsTablePipe(text: String): Boolean {
    val s = text.trim()
    if (s.startsWith("|")) return true
    var inCode = false
    for (i in s.indices) {
        if (s[i] == '`') inCode = !inCode
        if (s[i] == '|' && !inCode && i > 0 && s[i - 1] != '\\') return true
    }
    return false
}

/**
 * Cells of two or more dashes with optional ':' alignment marks, separated by pipes, with the
 * outer pipes optional, e.g. "|:--|--:|".
 */
fun isTableDelimiter(text: String) =
    text.matches(Regex("^\\s*\\|?\\s*:?-{2,}:?\\s*(\\|\\s*:?-{2,}:?\\s*)*\\|?\\s*$")) && '-' in text

fun parseBlocks(lines: List<String>): ArrayList<Block> {
    val blocks = ArrayList<Block>(lines.size)
    // TOP is used only for the first line, because parseBlock never returns it, so "---" opens
    // frontmatter only on line one.
    var prev = BlockKind.TOP
    for (line in lines) {
        val b = parseBlock(line, prev)
        blocks += b
        prev = b.kind
    }
    // Second pass for tables; it runs after every block exists because it needs the styles of the
    // lines both before and after the delimiter row.
    var i = 0
    while (i < lines.size) {
        val b = blocks[i]
        if (b.style == BlockStyle.PLAIN && isTableDelimiter(lines[i]) && i > 0) {
            var d = i - 1
            // The header is the line directly above the delimiter and must itself be a plain line
            // with a pipe; a heading line never starts a table.
            if (containsTablePipe(lines[d]) && blocks[d].style == BlockStyle.PLAIN) {
                var r = i + 1
                // Body rows continue while lines stay plain, non-blank and pipe-bearing; r--
                // leaves r on the last body row, or on the delimiter if there is none.
                while (r < lines.size && blocks[r].style == BlockStyle.PLAIN && containsTablePipe(lines[r])
                    && !lines[r].isBlank()
                ) r++
                r--
                // header, delimiter and body rows all become table rows
                while (d <= r) {
                    // Table rows get no spans, dims or embeds, but keep their original kind, so
                    // the multi-line state computed in the first pass is unchanged.
                    blocks[d] = Block(BlockStyle.TABLE, emptyList(), emptyList(), 0, null, 0, emptyList(), blocks[d].kind, null)
                    d++
                }
                // Example: ["a|b", "--|--", "1|2", ""] gives d = 0 and r = 2, so blocks 0 to 2
                // become TABLE and the scan resumes at 3.
                i = r
            }
        }
        i++
    }
    return blocks
}

fun parseBlock(line: String, kind: BlockKind): Block {
    val spans = ArrayList<Span>()
    val dim = ArrayList<IntRange>()

    // Inside a code block, any line starting with ``` or ~~~ closes it, whichever fence opened it.
    if (kind == BlockKind.CODE) {
        val bl = line.trimStart()
        return if (bl.startsWith("```") || bl.startsWith("~~~")) {
            simpleBlock(spans, dim, BlockStyle.CODE_FENCE, BlockKind.TEXT)
        } else {
            simpleBlock(spans, dim, BlockStyle.CODE, BlockKind.CODE)
        }
    }

    // Frontmatter ends at a line that trims to "---" or "...".
    if (kind == BlockKind.FRONT) {    // Frontmatter block
        val trim = line.trim()
        return if (trim == "---" || trim == "...")
            simpleBlock(spans, dim, BlockStyle.FRONTMATTER_FENCE, BlockKind.TEXT)
        else simpleBlock(spans, dim, BlockStyle.FRONTMATTER, BlockKind.FRONT)
    }

    if (kind == BlockKind.COMMENT) {
        // The comment continues until a line contains "-->"; that line is still styled as COMMENT.
        val nextkind = if ("-->" in line) BlockKind.TEXT else BlockKind.COMMENT
        return simpleBlock(spans, dim, BlockStyle.COMMENT, nextkind)
    }

    if (kind == BlockKind.TOP && line.trim() == "---") return simpleBlock(spans, dim, BlockStyle.FRONTMATTER_FENCE, BlockKind.FRONT)

    val bline = line.trimStart()

    // An opening fence is dimmed as a DIM span over the whole line, not as a dim range.
    if (bline.startsWith("```") || bline.startsWith("~~~")) {
        spans += Span(0, line.length, SpanStyle.DIM, null)
        return simpleBlock(spans, dim, BlockStyle.CODE_FENCE, BlockKind.CODE)
    }

    // Only an unclosed comment opens a multi-line comment; a comment closed on the same line falls
    // through to parseInline.
    if (bline.startsWith("<!--") && "-->" !in bline) {
        return simpleBlock(spans, dim, BlockStyle.COMMENT, BlockKind.COMMENT)
    }

    // Tested against the untrimmed line, so hrPattern's limit of three leading spaces applies.
    if (hrPattern.matches(line)) {
        dim += 0..line.length - 1
        return simpleBlock(spans, dim, BlockStyle.RULE, BlockKind.TEXT)
    }

    var depth = 0
    var i = 0
    // Each '>' plus one following space is dimmed, and depth counts the markers. For ">  > x", the
    // first marker dims 0..1, the extra space at 2 is skipped undimmed, and the second '>' at 3
    // gives depth 2.
    while (i < line.length && line[i] == '>') {
        depth++
        var e = i + 1
        if (e < line.length && line[e] == ' ') e = i + 2
        dim += i until e
        i = e
        // a single space before the next '>' of a nested quote is skipped
        if (i + 1 < line.length && line[i] == ' ' && line[i + 1] == '>') i++
    }

    var callout: String? = null
    if (depth > 0) {
        // A callout marker such as "[!note]" or "[!tip]-" must directly follow the quote markers;
        // its type is lowercased, the marker is dimmed and the rest of the line is bolded.
        val cm = Regex("^\\[!([A-Za-z]+)\\][+-]?[ \t]*").find(line.substring(i))
        if (cm != null) {
            callout = cm.groupValues[1].lowercase()
            dim += i..i + cm.value.length - 1
            spans += Span(i + cm.value.length, line.length, SpanStyle.BOLD)
            i += cm.value.length
        }
    }

    // A heading may still follow quote and callout prefixes, since the match runs on the text from
    // i onward.
    var style: NoteUtils = BlockStyle.PLAIN
    headingPattern.find(line.substring(i))?.let {
        style = Heading(it.groupValues[1].length)
        dim += i..i + it.value.length - 1
        i += it.value.length
    }

    // index of the checkbox mark inside "[ ]" / "[x]", if the line has one
    var checkboxAt: Int? = null
    var nestLevel = 0
    // Bullets are only recognised when the line is not a heading.
    if (style == BlockStyle.PLAIN) {
        val b = bulletPattern.find(line.substring(i))
        if (b != null) {
            // Tabs count as four columns, and every two columns are one level: "    - x" and "\t-
            // x" both give level 2.
            nestLevel = b.groupValues[1].replace("\t", "    ").length / 2
            spans += Span(i + b.groupValues[1].length, i + b.groupValues[1].length + b.groupValues[2].length,
                if (b.groupValues[2][0].isDigit()) SpanStyle.NUMBER else SpanStyle.BULLET)
            i += b.value.length
            val c = checkboxPattern.find(line.substring(i))
            if (c != null) {
                val todoDone = c.groupValues[1] != " "
                // Points at the mark between the brackets, so a caller can toggle that single
                // char.
                checkboxAt = i + 1
                spans += Span(i, i + 3, if (todoDone) SpanStyle.CHECKBOX_DONE else SpanStyle.CHECKBOX_OPEN)
                // Any non-space mark ('x' or 'X') counts as done, and the rest of the line is then
                // styled as done text.
                if (todoDone) spans += Span(i + c.value.length, line.length, SpanStyle.DONE_TEXT)
                i += c.value.length
            }
            val k = Regex("^(TODO|DOING|NOW|LATER|DONE)\\b")
                .find(line.substring(i))
            if (k != null) {
                val dn = k.value == "DONE"
                spans += Span(i, i + k.value.length, if (dn) SpanStyle.DONE_KW else SpanStyle.TODO_KW)
                if (dn) spans += Span(i + k.value.length, line.length, SpanStyle.DONE_TEXT)
            }
        }
    }

    val embeds = ArrayList<Embed>()
    // Inline parsing starts after every consumed prefix, so block markers are never read as inline
    // markup.
    parseInline(line, i, spans, dim, embeds)
    return Block(style, spans, dim, depth, callout, nestLevel, embeds, BlockKind.TEXT, checkboxAt)
}

fun simpleBlock(spans: ArrayList<Span>, dim: ArrayList<IntRange>, style: BlockStyle, kind: BlockKind): Block =
    Block(style, spans, dim, 0, null, 0, emptyList(), kind, null)

/**
 * Offsets in spans, dims and embeds always index the full line. Recursive calls pass
 * line.substring(0, end), which keeps those offsets but stops the nested scan at the closing
 * delimiter.
 */
fun parseInline(line: String, start: Int, spans: ArrayList<Span>, dim: ArrayList<IntRange>, embeds: ArrayList<Embed>) {
    var i = start
    while (i < line.length) {
        val c = line[i]

        // backslash escape: `\` before a non-alphanumeric char dims the backslash and skips the escaped
        // char so its markup (** [[ ~~ …) can't trigger.
        if (c == '\\' && i + 1 < line.length && !line[i + 1].isLetterOrDigit()) {
            // Only the backslash is dimmed; letters and digits after a backslash are not escapes.
            dim += i..i; i += 2; continue
        }

        if (c == '`') {
            var run = 1
            while (i + run < line.length && line[i + run] == '`') run++
            val e = line.indexOf("`".repeat(run), i + run)
            if (e > i) {
                dim += i until i + run
                dim += e until e + run
                spans += Span(i + run, e, SpanStyle.CODE)
                i = e + run
                continue
            }
            // With no closing run, the whole run is skipped so it isn't re-read as a shorter run.
            i += run
            continue
        }

        // HTML comments: <!-- … --> are dimmed
        if (line.regionMatches(i, "<!--", 0, 4)) {
            // The dimmed range i..end + 2 includes the "-->"; an unclosed comment falls through to
            // the other rules.
            val end = line.indexOf("-->", startIndex = i + 4)
            if (end > 0) {
                dim += i..end + 2
                i = end + 3
                continue
            }
        }

        if (line.regionMatches(i, "![[", 0, 3)) {
            val e = line.indexOf("]]", startIndex = i + 3)
            if (e > 0) {
                val inner = line.substring(i + 3, e)
                // The part after '|' is an optional numeric width: "![[pic.png|200]]" gives url
                // "pic.png" and width 200. Targets without an image extension become a plain
                // WIKILINK span with no embed.
                val parsed = inner.split('|')
                val w = parsed.getOrNull(1)?.trim()?.toIntOrNull()
                if (isImageUrl(parsed[0])) {
                    embeds += Embed(i, e + 2, parsed[0].trim(), w, true)
                    spans += Span(i, e + 2, SpanStyle.IMAGE, parsed[0].trim())
                } else spans += Span(i, e + 2, SpanStyle.WIKILINK, parsed[0].trim())
                i = e + 2; continue
            }
        }

        if (c == '!' && i + 1 < line.length && line[i + 1] == '[') {
            val t = parseLinkTarget(i + 1, line)
            if (t != null) {
                // The width can come from the label, as in "![alt|300](x.png)".
                var sizePt = t.label.split('|').getOrNull(1)?.trim()?.toIntOrNull()
                var end = t.end
                // an explicit "{: width N}" after the image overrides the size from the label
                val sizeMatch = widthPattern.find(line.substring(end))
                if (sizeMatch != null) {
                    // Example: "![a](x.png){: width 120}" sets the size to 120 and extends the
                    // image span past the closing brace.
                    sizePt = sizeMatch.groupValues[1].toInt()
                    end += sizeMatch.value.length
                }

                val url = t.url
                embeds += Embed(i, end, url, sizePt, false)
                spans += Span(i, end, SpanStyle.IMAGE, url)

                i = end
                continue
            }
        }

        if (line.regionMatches(i, "[[", 0, 2)) {
            val end = line.indexOf("]]", i + 2)
            // The check end > i + 2 rejects an empty "[[]]".
            if (end > i + 2) {
                val wikilink = line.substring(i + 2, end)
                val pipe = wikilink.indexOf('|')
                val shown = when {
                    pipe >= 0 -> wikilink.substring(0, pipe)
                    else -> wikilink
                }
                // With an alias, everything from "[[" through the '|' is dimmed. For
                // "[[Note|alias]]" at 0, the pipe is at 4 in the inner text, so 0 until 7 is
                // dimmed, then 12 until 14, and the span's payload is "Note".
                dim += i until (pipe.takeIf { it >= 0 }?.let { i + 3 + pipe } ?: i + 2)
                dim += end until end + 2
                spans += Span(i, end + 2, SpanStyle.WIKILINK, shown.trim())
                i = end + 2
                continue
            }
        }

        if (line.regionMatches(i, "[^", 0, 2)) {
            val e = line.indexOf(']', i + 2)
            // A "[^id]" followed by ':' is a footnote definition, not a reference, so it is left
            // alone.
            if (e > i + 2 && (e + 1 >= line.length || line[e + 1] != ':')) {
                dim += i..i + 1
                dim += e..e
                spans += Span(i, e + 1, SpanStyle.FOOTREF)
                i = e + 1
                continue
            }
        }

        if (c == '[') {
            val t = parseLinkTarget(i, line)
            if (t != null) {
                dim += i..i
                dim += t.endLabel until t.end // "](url)"
                spans += Span(i, t.end, SpanStyle.LINK, t.url)
                // Wikilinks and footnote references were checked first, so here '[' starts an
                // ordinary link; the label text is scanned again for nested markup.
                parseInline(line.substring(0, t.endLabel), i + 1, spans, dim, embeds)    // also parse label for nested tokens
                i = t.end
                continue
            }
        }

        if (c == '<') {
            val e = line.indexOf('>', i + 1)
            if (e > i + 1) {
                val link = line.substring(i + 1, e)
                if (' ' !in link && (hasUrlScheme(link) || link.matches(Regex("^[^@\\s]+@[^@\\s]+\\.[a-z]+$")))) {
                    dim += i..i
                    dim += e..e
                    spans += Span(i, e + 1, SpanStyle.LINK,
                        if ('@' in link && !hasUrlScheme(link)) "mailto:$link" else link)
                    i = e + 1
                    continue
                }

                // inline HTML formatting tags
                val bm = Regex("^(/?)(u|kbd|sub|sup|mark|s|b|i|br)\\s*/?$").find(link.lowercase())
                if (bm != null) {
                    val tag = bm.groupValues[2]
                    var close = -1
                    if (bm.groupValues[1].isEmpty() && tag != "br")
                        close = line.indexOf("</$tag>", startIndex = e + 1)
                    if (close > 0) {
                        dim += i..e
                        // The closing tag "</tag>" is tag.length + 3 chars long.
                        dim += close until close + tag.length + 3
                        spans += Span(e + 1, close,
                            when (tag) {
                                "b" -> SpanStyle.BOLD; "i" -> SpanStyle.ITALIC; "s" -> SpanStyle.STRIKE
                                "u" -> SpanStyle.UNDERLINE; "mark" -> SpanStyle.HIGHLIGHT
                                "sub" -> SpanStyle.SUB; "sup" -> SpanStyle.SUP; "kbd" -> SpanStyle.KBD
                                else -> SpanStyle.ITALIC
                            })
                        i = e + 1
                        continue
                    }
                    if (tag == "br") {
                        spans += Span(i, e + 1, SpanStyle.DIM, null)
                        i = e + 1
                        continue
                    }
                }
            }
        }

        if ((c == 'h' || c == 'w') && (i == 0 || !line[i - 1].isLetterOrDigit())) {
            val m = Regex("^(https?://|www\\.)[^\\s<>]+")
                .find(line.substring(i))
            if (m != null) {
                val url = m.value.trimEnd('.', ',', ';', ':', '!', '?', ')')
                spans += Span(i, i + url.length, SpanStyle.LINK, if (url.startsWith("www.")) "https://$url" else url)
                i += url.length
                continue
            }
        }

        // A tag needs '#' at line start or after whitespace, then a letter, digit or '_'. It runs
        // over letters, digits, '_', '-' and '/', and its payload omits the '#', e.g. "#proj/a-b"
        // gives "proj/a-b".
        if (c == '#' && (i == 0 || line[i - 1].isWhitespace()) && i + 1 < line.length
            && (line[i + 1].isLetterOrDigit() || line[i + 1] == '_')
        ) {
            var e = i + 1
            while (e < line.length && (line[e].isLetterOrDigit() || line[e] in "_-/")) e++
            spans += Span(i, e, SpanStyle.TAG, line.substring(i + 1, e))
            i = e
            continue
        }

        if (c == '*' || c == '_') {
            var run = 1
            while (i + run < line.length && line[i + run] == c) run++
            val n = minOf(run, 3)
            // An underscore right after a letter or digit is intraword, as in snake_case, and
            // never opens emphasis.
            if (c == '_' && i > 0 && line[i - 1].isLetterOrDigit()) {
                i += run
                continue
            }
            val open = i + n
            if (open < line.length && !line[open].isWhitespace()) {
                val e = findClosingDelimiter(open, line, c.toString().repeat(n))
                if (e > 0) {
                    // dim the delimiters
                    dim += i until open
                    dim += e until e + n
                    if (n >= 2) spans += Span(open, e, SpanStyle.BOLD)
                    if (n != 2) spans += Span(open, e, SpanStyle.ITALIC)
                    // parse nested markup inside the span
                    parseInline(line.substring(0, e), open, spans, dim, embeds)
                    i = e + n
                    continue
                }
            }
            i += run
            continue
        }

        if (c == '~' || c == '=') {
            var run = 1
            while (i + run < line.length && line[i + run] == c) run++
            // "==" for highlight, "~" or "~~" for strike
            val need = if (c == '=' || run >= 2) 2 else 1
            if (run == need && i + need < line.length && !line[i + need].isWhitespace()) {
                val closing = findClosingDelimiter(i + need, line, "$c".repeat(need))
                if (closing > 0) {
                    dim += i until i + need
                    dim += closing until closing + need
                    spans += Span(i + need, closing, if (c == '~') SpanStyle.STRIKE else SpanStyle.HIGHLIGHT)
                    parseInline(line.substring(0, closing), i + need, spans, dim, embeds)
                    i = closing + need
                    continue
                }
            }
            i += run
            continue
        }

        i++
    }
}

fun isImageUrl(path: String): Boolean {
    // The query string is dropped and the match ignores case, so "Photo.JPG?x=1" counts as an
    // image.
    val base = path.lowercase().substringBefore('?')
    return listOf(".png", ".jpg", ".jpeg", ".gif", ".webp", ".bmp", ".svg").any { base.endsWith(it) }
}

fun hasUrlScheme(t: String) = run {
    // The scheme pattern is a letter, then letters, digits, '+', '.' or '-', then a colon;
    // "mailto:a" and "Note:" both match.
    val m = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:").matcher(t)
    m.find()
}

/** Parses a `[label](url)` markdown link or image `![]()` starting at [at] (which must be `[`). */
fun parseLinkTarget(at: Int, line: String): Token? {
    if (at >= line.length || line[at] != '[') return null
    // Brackets are counted so nested labels such as "[a [b] c]" end at the matching ']'; a
    // backslash skips the next char.
    var depth = 0
    var labelEnd = at
    while (labelEnd < line.length) {
        when (line[labelEnd]) {
            '[' -> depth++
            '\\' -> labelEnd++
            ']' -> if (--depth == 0) break
        }
        labelEnd++
    }
    if (labelEnd >= line.length || labelEnd + 1 >= line.length || line[labelEnd + 1] != '(') return null
    var close = labelEnd + 2
    var parens = 0
    val inBrackets = close < line.length && line[close] == '<'
    while (close < line.length) {
        val t = line[close]
        if (!inBrackets || t != '>') {
            // Nested parentheses in the URL stay balanced, so "(a_(b))" ends at the last ')'.
            if (t == '(') parens++
            if (t == ')') { if (parens == 0) break else parens-- }
        }
        close++
    }
    if (close >= line.length) return null
    // A trailing quoted title preceded by whitespace and enclosing angle brackets are removed:
    // `(<a b> "T")` yields "a b".
    val url = line.substring(labelEnd + 2, close).trim().replace(Regex("\\s+\"[^\"]*\"$"), "")
        .removePrefix("<").removeSuffix(">")
    // Fields: the label text, the index of the closing ']', the index after ')', and the url.
    return Token(line.substring(at + 1, labelEnd), labelEnd, close + 1, url)
}

/** Percent-decodes a url path component (e.g. "Doppelte%20Quali%C3%A4t" → "Doppelte Qualiät"). */
fun urlDecode(s: String): String {
    val bytes = s.encodeToByteArray()
    val out = ByteArrayOutputStream(bytes.size)
    var i = 0
    while (i < bytes.size) {
        if (bytes[i] == '%'.code.toByte() && i + 2 < bytes.size) {
            val hi = Character.digit(bytes[i + 1].toInt(), 16)
            val lo = Character.digit(bytes[i + 2].toInt(), 16)
            // Only a '%' followed by two hex digits is decoded; any other byte is copied as-is.
            if (hi >= 0 && lo >= 0) { out.write(hi * 16 + lo); i += 3; continue }
        }
        out.write(bytes[i].toInt())
        i++
    }
    // The decoder reports malformed input by throwing, so invalid UTF-8 such as "%FF" returns the
    // input unchanged.
    return try { StandardCharsets.UTF_8.newDecoder()
        .decode(ByteBuffer.wrap(out.toByteArray())).toString() } catch (e: Exception) { s }
}

fun splitAnchor(target: String): Pair<String, String?> {
    val h = target.indexOf('#')
    // Splits at the first '#': "Note#Sec" gives ("Note", "Sec"), "#Sec" gives ("", "Sec"), and no
    // '#' gives a null anchor.
    return if (h >= 0) Pair(target.substring(0, h), target.substring(h + 1))
    else Pair(target, null)
}

fun splitTableCells(text: String): ArrayList<String> {
    var s = text.trim()
    if (s.startsWith("|")) s = s.substring(1)
    // A trailing escaped pipe is kept as cell content rather than stripped as a border.
    if (s.endsWith("|") && !s.endsWith("\\|")) s = s.substring(0, s.length - 1)
    val cells = ArrayList<String>()
    val cur = StringBuilder()
    var i = 0
    var inCode = false
    while (i < s.length) {
        val c = s[i]
        // An escaped pipe becomes a literal '|' even inside backticks, since it is checked before
        // the code toggle.
        if (c == '\\' && i + 1 < s.length && s[i + 1] == '|') { cur.append('|'); i += 2; continue }
        if (c == '`') inCode = !inCode
        if (c == '|' && !inCode) { cells += cur.toString().trim(); cur.setLength(0) }
        else cur.append(c)
        i++
    }
    // The last cell is always added, so "| a | `x|y` | b\|c |" gives ["a", "`x|y`", "b|c"] and
    // empty text gives [""].
    cells += cur.toString().trim()
    return cells
}
