package app.notes;

import java.util.List;

import kotlin.ranges.IntRange;

public final class Block {
    public final List<IntRange> dimmed;
    public final int depth;
    public final List<Embed> embeds;
    public final int nestLevel;
    public final List<Span> spans;
    public final BlockKind kind;
    public final Integer checkboxAt;
    public final NoteUtils style;
    public final String callout;

    /**
     * Arguments arrive in a different order from the fields: style, spans, dimmed ranges, quote
     * depth, callout, list nesting, embeds, the kind the next line is read with, and the checkbox
     * mark's index, which may be null.
     */
    public Block(NoteUtils style, List<Span> spans, List<IntRange> dimmed, int depth, String callout, int nestLevel, List<Embed> embeds, BlockKind kind, Integer checkboxAt) {
        this.style = style;
        this.spans = spans;
        this.dimmed = dimmed;
        this.depth = depth;
        this.callout = callout;
        this.nestLevel = nestLevel;
        this.embeds = embeds;
        this.kind = kind;
        this.checkboxAt = checkboxAt;
    }
}
