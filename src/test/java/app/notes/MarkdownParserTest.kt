/*
 * Tests the line-based markdown parser. parseBlocks walks the lines in order and carries fence,
 * comment and front-matter state from one line to the next. parseBlock turns one line into spans
 * and embeds whose offsets index into that line. Helpers for URL decoding, anchors, URL schemes
 * and German transliteration are checked separately at the end.
 */
package app.notes

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MarkdownParserTest {
    /**
     * Each span becomes (style, matched text cut by its start and end offsets, data), which lets
     * the assertions compare plain strings.
     */
    private fun spans(line: String) = parseBlock(line, BlockKind.TEXT).spans.map { Triple(it.style, line.substring(it.start, it.end), it.data) }

    @Test
    fun blocksCarryTheirStateFromLineToLine() {
        // "# kein Kopf" sits inside a code fence, so it is expected as CODE and not as a heading.
        // The comment opened by "<!-- a" also covers the next line.
        val lines = listOf("---", "titel: x", "---", "## Kopf", "```", "# kein Kopf", "```", "<!-- a", "b -->",
            "| a | b |", "|---|---|", "| 1 | 2 |", "***", "> [!note] Hinweis", "  - [x] fertig")
        val blocks = parseBlocks(lines)
        assertEquals(listOf(BlockStyle.FRONTMATTER_FENCE, BlockStyle.FRONTMATTER, BlockStyle.FRONTMATTER_FENCE, Heading(2),
            BlockStyle.CODE_FENCE, BlockStyle.CODE, BlockStyle.CODE_FENCE, BlockStyle.COMMENT, BlockStyle.COMMENT,
            BlockStyle.TABLE, BlockStyle.TABLE, BlockStyle.TABLE, BlockStyle.RULE, BlockStyle.PLAIN, BlockStyle.PLAIN),
            blocks.map { it.style })
        // Index 13 is the callout line: one ">" gives depth 1 and "[!note]" gives the callout
        // name.
        assertEquals(listOf(1, "note"), listOf(blocks[13].depth, blocks[13].callout))
        val task = blocks[14]
        assertEquals(1, task.nestLevel)
        // In "  - [x] fertig" the two leading spaces give nest level 1, and index 5 is the "x"
        // inside the brackets.
        assertEquals(5, task.checkboxAt)
        assertEquals(listOf(SpanStyle.BULLET, SpanStyle.CHECKBOX_DONE, SpanStyle.DONE_TEXT), task.spans.map { it.style })
        // Cells are trimmed. A pipe inside backticks does not split a cell, and an escaped pipe
        // becomes a literal "|".
        assertEquals(listOf("a", "`x|y`", "1 | 2"), splitTableCells("| a | `x|y` | 1 \\| 2 |"))
    }

    @Test
    fun inlineMarkupBecomesSpans() {
        // snake_case_name yields no italic span and the escaped asterisk yields none either.
        // Markup inside the code span is not parsed again.
        assertEquals(listOf(Triple(SpanStyle.BOLD, "fett", null), Triple(SpanStyle.ITALIC, "kursiv", null),
            Triple(SpanStyle.STRIKE, "weg", null), Triple(SpanStyle.HIGHLIGHT, "gelb", null), Triple(SpanStyle.CODE, "a*b*", null)),
            spans("**fett** _kursiv_ ~~weg~~ ==gelb== `a*b*` snake_case_name \\*nicht*"))
        assertEquals(listOf(Triple(SpanStyle.WIKILINK, "[[Seite#Kopf|Alias]]", "Seite#Kopf"), Triple(SpanStyle.TAG, "#idee/neu", "idee/neu"),
            Triple(SpanStyle.LINK, "[Text](<a b.md> \"T\")", "a b.md"), Triple(SpanStyle.LINK, "www.x.de", "https://www.x.de"),
            Triple(SpanStyle.LINK, "<mail@x.de>", "mailto:mail@x.de")),
            spans("[[Seite#Kopf|Alias]] #idee/neu [Text](<a b.md> \"T\") www.x.de. <mail@x.de>"))
        val image = parseBlock("![Bild|300](../assets/a.png){: width 120}", BlockKind.TEXT).embeds.single()
        // The trailing "{: width 120}" overrides the "|300" in the alt text.
        assertEquals(listOf("../assets/a.png", 120, false), listOf(image.target, image.width, image.obsidian))
        val wiki = parseBlock("![[b.JPG?x|80]] ![[Seite]]", BlockKind.TEXT)
        // Only the image wikilink is an embed, spanning offsets 0 to 15 and keeping "?x" in its
        // target. "![[Seite]]" ends up as a WIKILINK span.
        assertEquals(listOf(Embed(0, 15, "b.JPG?x", 80, true)), wiki.embeds)
        assertEquals(SpanStyle.WIKILINK, wiki.spans.last().style)
    }

    @Test
    fun linkTargetsAndSearchTextAreNormalised() {
        // A percent sequence that is not valid UTF-8, like "%E4" alone, is left as written.
        assertEquals("Doppelte Qualität", urlDecode("Doppelte%20Qualit%C3%A4t"))
        assertEquals("%E4 bleibt", urlDecode("%E4 bleibt"))
        // The split happens at the first "#" only, and with no "#" the anchor is null.
        assertEquals("note" to "a#b", splitAnchor("note#a#b"))
        assertNull(splitAnchor("note").second)
        assertEquals(listOf(true, false), listOf(hasUrlScheme("mailto:x"), hasUrlScheme("../a.md")))
        // Transliteration lowercases and maps Ä to ae, ß to ss and é to e.
        assertEquals("aepfel strasse cafe", transliterateGerman("Äpfel Straße Café"))
    }
}
