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
    public Block(NoteUtils noteBlockStyle, List<Span> list, List<IntRange> list2, int i, String str, int i2, List<Embed> list3, BlockKind elementKind, Integer num) {
        this.style = noteBlockStyle;
        this.items = list;
        this.children = list2;
        this.depth = i;
        this.text = str;
        this.headingLevel = i2;
        this.extra = list3;
        this.kind = elementKind;
        this.marker = num;
    }
}
