package app.notes;

import java.util.List;

public final class Block {
    public final Object children;
    public final int depth;
    public final Object extra;
    public final int headingLevel;
    public final Object items;
    public final ElementKind kind;
    public final Integer marker;
    public final NoteUtils style;
    public final String text;

    /**
     * Arguments arrive in a different order from the fields. The list arguments are stored as
     * Object, and num may be null.
     */
    public Block(NoteUtils noteBlockStyle, List list, List list2, int i, String str, int i2, List list3, ElementKind elementKind, Integer num) {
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
