package app.notes;

import java.util.List;

import kotlin.ranges.IntRange;

public final class Block {
    public final List<IntRange> children;
    public final int depth;
    public final List<Embed> extra;
    public final int headingLevel;
    public final List<Span> items;
    public final BlockKind kind;
    public final Integer marker;
    public final NoteUtils style;
    public final String text;

    /**
     * Arguments arrive in a different order from the fields: style, spans (items), dimmed ranges
     * (children), quote depth, callout (text), list nesting (headingLevel), embeds (extra), the
     * kind the next line is read with, and the checkbox mark's index, which may be null.
     */
    public Block(NoteUtils style, List<Span> items, List<IntRange> children, int depth, String text, int headingLevel, List<Embed> extra, BlockKind kind, Integer marker) {
        this.style = style;
        this.items = items;
        this.children = children;
        this.depth = depth;
        this.text = text;
        this.headingLevel = headingLevel;
        this.extra = extra;
        this.kind = kind;
        this.marker = marker;
    }
}
