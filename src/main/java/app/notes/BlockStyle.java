/*
 * Twelve shared NoteUtils instances, one per block kind. BlockStyle adds no fields, so the
 * constants differ only by object identity, and each reference names exactly one kind.
 */
package app.notes;

public final class BlockStyle extends NoteUtils {
    public static final BlockStyle CODE = new BlockStyle();
    public static final BlockStyle CODE_FENCE = new BlockStyle();
    public static final BlockStyle COMMENT = new BlockStyle();
    public static final BlockStyle FRONTMATTER = new BlockStyle();
    public static final BlockStyle FRONTMATTER_FENCE = new BlockStyle();
    public static final BlockStyle IMAGE = new BlockStyle();
    public static final BlockStyle LIST = new BlockStyle();
    public static final BlockStyle NOTE = new BlockStyle();
    public static final BlockStyle PLAIN = new BlockStyle();
    public static final BlockStyle QUOTE = new BlockStyle();
    public static final BlockStyle RULE = new BlockStyle();
    public static final BlockStyle TABLE = new BlockStyle();
}
