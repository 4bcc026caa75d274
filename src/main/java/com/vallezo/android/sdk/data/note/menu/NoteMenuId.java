/*
 * Holds the string ids of note menu items as public static final String constants, with no methods
 * or state. Each field is a compile-time constant, so javac copies its value into every class that
 * reads it, and a changed value only reaches callers once they are recompiled; the constants can
 * also be used as switch case labels. Most values spell out the field name exactly, but nine use a
 * shorter value, so code that matches ids by their text must use the value, not the field name.
 * All values in the class are distinct, so an id string maps back to exactly one field.
 */
package com.vallezo.android.sdk.data.note.menu;

/**
 * Unique string ids of the note menu items.
 * */
public class NoteMenuId {

    /**
     * The value equals the field name, as for most ids below; ids are told apart only by their
     * text, so a new id must take a value no other field already holds.
     */
    public static final String ACTION_ADD_BOOKMARK = "ACTION_ADD_BOOKMARK";
    public static final String ACTION_ADD_DOC_TOC = "ACTION_ADD_DOC_TOC";
    public static final String ACTION_ADD_SUB_TOC = "ACTION_ADD_SUB_TOC";
    public static final String ACTION_DELETE_TOC = "ACTION_DELETE_TOC";
    public static final String ACTION_EDIT_TOC = "ACTION_EDIT_TOC";
    /**
     * The PREV and NEXT ids differ only at the end of their values, and ACTION_PASTE is a separate
     * shorter id below, so dispatch must compare whole strings rather than a shared prefix.
     */
    public static final String ACTION_PASTE_AS_PREV_PAGE = "ACTION_PASTE_AS_PREV_PAGE";
    public static final String ACTION_PASTE_AS_NEXT_PAGE = "ACTION_PASTE_AS_NEXT_PAGE";
    public static final String ACTION_INSERT_TEXT = "ACTION_INSERT_TEXT";
    /**
     * The stored value is exactly ACTION_PAST_LINK, identical to the field name, and a lookup by
     * text must use that exact spelling.
     */
    public static final String ACTION_PAST_LINK = "ACTION_PAST_LINK";
    public static final String ACTION_COPY_CURRENT_PAGE = "ACTION_COPY_CURRENT_PAGE";
    public static final String ACTION_PASTE = "ACTION_PASTE";
    public static final String BREAK_LINE = "BREAK_LINE";
    public static final String DASH_DELETE = "DASH_DELETE";
    public static final String RECOGNIZE_WITH_LINEBREAK = "RECOGNIZE_WITH_LINEBREAK";
    /**
     * Six ids share the GUIDE_TEXT_RECOGNIZE_ prefix, so a startsWith test on that prefix matches
     * all six at once; MARK_1 and MARK_2 differ only in their final digit.
     */
    public static final String GUIDE_TEXT_RECOGNIZE_DELETE = "GUIDE_TEXT_RECOGNIZE_DELETE";
    public static final String GUIDE_TEXT_RECOGNIZE_INSERT_LINE = "GUIDE_TEXT_RECOGNIZE_INSERT_LINE";
    public static final String GUIDE_TEXT_RECOGNIZE_JOIN_LINE = "GUIDE_TEXT_RECOGNIZE_JOIN_LINE";
    public static final String GUIDE_TEXT_RECOGNIZE_MARK_1 = "GUIDE_TEXT_RECOGNIZE_MARK_1";
    public static final String GUIDE_TEXT_RECOGNIZE_MARK_2 = "GUIDE_TEXT_RECOGNIZE_MARK_2";
    public static final String GUIDE_TEXT_RECOGNIZE_REMOVE_MARK = "GUIDE_TEXT_RECOGNIZE_REMOVE_MARK";
    /**
     * BOLD, ITALIC and UNDERLINE are single-word values with no group prefix, so no prefix filter
     * can select them as a set.
     */
    public static final String BOLD = "BOLD";
    public static final String ITALIC = "ITALIC";
    public static final String UNDERLINE = "UNDERLINE";
    /**
     * These four DISABLE_ ids, together with DISABLE_STATE_BAR, DISABLE_PAGE_TURN and
     * DISABLE_FINGER_PAGE_TURN further down, make seven values that start with DISABLE_.
     */
    public static final String DISABLE_SIDE_GESTURE = "DISABLE_SIDE_GESTURE";
    public static final String DISABLE_BOTTOM_GESTURE = "DISABLE_BOTTOM_GESTURE";
    public static final String DISABLE_TOUCH = "DISABLE_TOUCH";
    public static final String DISABLE_BACK = "DISABLE_BACK";
    /**
     * MARK_RECOGNITION is also the tail of CIRCLE_MARK_RECOGNITION further down, so an endsWith
     * test would match both.
     */
    public static final String MARK_RECOGNITION = "MARK_RECOGNITION";
    public static final String TEXT_RECOGNITION = "TEXT_RECOGNITION";
    public static final String NESTED_LIST = "NESTED_LIST";
    public static final String CUSTOM = "CUSTOM";
    /**
     * The sort ids come in ASC/DES pairs, two NOTE_TAG_ pairs and two NOTE_FILE_ pairs, eight
     * values in all, and each pair differs only in its last three letters.
     */
    public static final String NOTE_TAG_SORT_PAGE_ASC = "NOTE_TAG_SORT_PAGE_ASC";
    public static final String NOTE_TAG_SORT_PAGE_DES = "NOTE_TAG_SORT_PAGE_DES";
    public static final String NOTE_TAG_SORT_TIME_ASC = "NOTE_TAG_SORT_TIME_ASC";
    public static final String NOTE_TAG_SORT_TIME_DES = "NOTE_TAG_SORT_TIME_DES";
    public static final String NOTE_FILE_SORT_TIME_ASC = "NOTE_FILE_SORT_TIME_ASC";
    public static final String NOTE_FILE_SORT_TIME_DES = "NOTE_FILE_SORT_TIME_DES";
    public static final String NOTE_FILE_SORT_NAME_ASC = "NOTE_FILE_SORT_NAME_ASC";
    public static final String NOTE_FILE_SORT_NAME_DES = "NOTE_FILE_SORT_NAME_DES";
    public static final String NOTE_BACKWARD = "NOTE_BACKWARD";
    public static final String NOTE_FORWARD = "NOTE_FORWARD";
    /**
     * Other ids outside this block, such as TWO_FINGER_ZOOM, GUIDE_GESTURE_ZOOM and
     * SEEK_PROGRESS_ZOOM, also end in _ZOOM, so a suffix check would not isolate these seven.
     */
    public static final String FIT_SCREEN_ZOOM = "FIT_SCREEN_ZOOM";
    public static final String FIT_WIDTH_ZOOM = "FIT_WIDTH_ZOOM";
    public static final String FIT_HEIGHT_ZOOM = "FIT_HEIGHT_ZOOM";
    public static final String AMPLIFICATION_ZOOM = "AMPLIFICATION_ZOOM";
    public static final String FIT_CANVAS_ZOOM = "FIT_CANVAS_ZOOM";
    public static final String NARROW_ZOOM = "NARROW_ZOOM";
    public static final String FREE_SCALE_ZOOM = "FREE_SCALE_ZOOM";
    public static final String GUIDE_NOTE_SPEECH = "GUIDE_NOTE_SPEECH";
    /**
     * These three ids start with EXPAND_, while WIDTH_EXPAND, HEIGHT_EXPAND and
     * WIDTH_HEIGHT_EXPAND near the end put the word last; all six are separate values.
     */
    public static final String EXPAND_CLIP = "EXPAND_CLIP";
    public static final String EXPAND_CUSTOM = "EXPAND_CUSTOM";
    public static final String EXPAND_DEFAULT = "EXPAND_DEFAULT";
    public static final String EXIT_NOTE = "EXIT_NOTE";
    public static final String DISABLE_STATE_BAR = "DISABLE_STATE_BAR";
    /**
     * ALIGN is an id of its own and a prefix of ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT, so
     * startsWith on it matches exactly these four; SELECTION_ALIGN and RICH_TEXT_ALIGN values
     * begin differently and are not caught.
     */
    public static final String INDENT_LEFT = "INDENT_LEFT";
    public static final String INDENT_RIGHT = "INDENT_RIGHT";
    public static final String ALIGN = "ALIGN";
    public static final String ALIGN_LEFT = "ALIGN_LEFT";
    public static final String ALIGN_CENTER = "ALIGN_CENTER";
    public static final String ALIGN_RIGHT = "ALIGN_RIGHT";
    /**
     * SPACING and RICH_TEXT_SPACING are two different values, as are ALIGN and RICH_TEXT_ALIGN,
     * and INDENT_LEFT and RICH_TEXT_INDENT.
     */
    public static final String SPACING = "SPACING";
    public static final String FOLD_MENU = "FOLD_MENU";
    public static final String DISABLE_PAGE_TURN = "DISABLE_PAGE_TURN";
    public static final String DISABLE_FINGER_PAGE_TURN = "DISABLE_FINGER_PAGE_TURN";
    public static final String FINGER_TURN_PAGE = "FINGER_TURN_PAGE";
    public static final String MARKER_DIAGRAM_RECOGNIZE = "MARKER_DIAGRAM_RECOGNIZE";
    public static final String RECOGNIZE_IN_BACKGROUND = "RECOGNIZE_IN_BACKGROUND";
    public static final String TOUCH_CONTROL = "TOUCH_CONTROL";

    /**
     * The rich-text block mixes two patterns: most values repeat the field name, as this one does,
     * but eight drop the RICH_TEXT_ prefix.
     */
    public static final String RICH_TEXT_INDENT = "RICH_TEXT_INDENT";
    /**
     * The value is TEXT_HEADING, not the field name:
     * NoteMenuId.RICH_TEXT_HEADING.equals("TEXT_HEADING") is true while
     * equals("RICH_TEXT_HEADING") is false, so an id built from the field name would miss this
     * item.
     */
    public static final String RICH_TEXT_HEADING = "TEXT_HEADING";
    /**
     * The stored value is FONT_FAMILY, and no other field holds that string, so it still maps back
     * to this field alone.
     */
    public static final String RICH_TEXT_FONT_FAMILY = "FONT_FAMILY";
    public static final String RICH_TEXT_TODO = "TODO";
    public static final String RICH_TEXT_LIST = "RICH_TEXT_LIST";
    public static final String RICH_TEXT_TAG = "RICH_TEXT_TAG";
    public static final String RICH_TEXT_SPACING = "RICH_TEXT_SPACING";
    public static final String RICH_TEXT_ALIGN = "RICH_TEXT_ALIGN";
    /**
     * The value FONT_SIZE differs from the TEXT_SIZE value further down, so the two ids stay
     * distinct.
     */
    public static final String RICH_TEXT_FONT_SIZE = "FONT_SIZE";
    public static final String RICH_TEXT_DIRECTION = "RICH_TEXT_DIRECTION";
    public static final String RICH_TEXT_TEMPLATE = "RICH_TEXT_TEMPLATE";
    public static final String RICH_TEXT_MORE = "RICH_TEXT_MORE";
    public static final String RICH_TEXT_SEARCH = "RICH_TEXT_SEARCH";
    public static final String RICH_TEXT_SHARE = "RICH_TEXT_SHARE";
    public static final String RICH_TEXT_SAVE = "RICH_TEXT_SAVE";
    public static final String RICH_TEXT_INSERT = "RICH_TEXT_INSERT";
    /**
     * The field name repeats TEXT, but the value is just TEXT_STYLE.
     */
    public static final String RICH_TEXT_TEXT_STYLE = "TEXT_STYLE";
    /**
     * The value is STATISTICS; with CLEAR_FORMAT and RESET below, these complete the eight
     * rich-text ids stored without the RICH_TEXT_ prefix.
     */
    public static final String RICH_TEXT_STATISTICS = "STATISTICS";
    public static final String RICH_TEXT_CLEAR_FORMAT = "CLEAR_FORMAT";
    public static final String RICH_TEXT_RESET = "RESET";
    public static final String RICH_TEXT_AI_RECOG = "RICH_TEXT_AI_RECOG";
    public static final String RICH_TEXT_RECORD = "RICH_TEXT_RECORD";
    /**
     * RICH_TEXT_REDO and RICH_TEXT_UNDO keep their prefix, so they clash neither with the plain
     * UNDO and REDO ids nor with SELECTION_UNDO and SELECTION_REDO.
     */
    public static final String RICH_TEXT_REDO = "RICH_TEXT_REDO";
    public static final String RICH_TEXT_UNDO = "RICH_TEXT_UNDO";
    public static final String RICH_TEXT_SYNC = "RICH_TEXT_SYNC";
    public static final String RICH_TEXT_HISTORY = "RICH_TEXT_HISTORY";
    /**
     * RICH_TEXT_CUSTOM_MENU, CUSTOM_MENU and CUSTOM are three distinct values.
     */
    public static final String RICH_TEXT_CUSTOM_MENU = "RICH_TEXT_CUSTOM_MENU";
    /**
     * The INSERT_ ids carry no RICH_TEXT_ prefix; RICH_TEXT_INSERT and INSERT_MENU are separate
     * ids, as are INSERT_TAKE_PHOTO and TAKE_PHOTO.
     */
    public static final String INSERT_ATTACHMENT = "INSERT_ATTACHMENT";
    public static final String INSERT_IMAGE= "INSERT_IMAGE";
    public static final String INSERT_LINK_NOTE = "INSERT_LINK_NOTE";
    public static final String INSERT_LINK_DOCUMENT = "INSERT_LINK_DOCUMENT";
    public static final String INSERT_LINK_URL = "INSERT_LINK_URL";
    public static final String INSERT_MENU = "INSERT_MENU";
    public static final String INSERT_TIME = "INSERT_TIME";
    public static final String INSERT_VOICE = "INSERT_VOICE";
    public static final String INSERT_TAKE_PHOTO = "INSERT_TAKE_PHOTO";
    public static final String TAKE_PHOTO = "TAKE_PHOTO";

    /**
     * This value begins with the FOLD_MENU value, so a prefix test on FOLD_MENU matches both ids.
     */
    public static final String FOLD_MENU_DIVIDER_LINE = "FOLD_MENU_DIVIDER_LINE";

    /**
     * No other value in the class starts with the CATALOG_ prefix shared by these four ids.
     */
    public static final String CATALOG_PAGE ="CATALOG_PAGE";
    public static final String CATALOG_TAG ="CATALOG_TAG";
    public static final String CATALOG_SYLLABUS ="CATALOG_SYLLABUS";
    public static final String CATALOG_BOOK_MARK ="CATALOG_BOOK_MARK";

    /**
     * The PAGE_ ids are distinct from SELECTION_PREV_PAGE, SELECTION_NEXT_PAGE and
     * SELECTION_PAGE_TITLE, whose values end with similar words.
     */
    public static final String PAGE_REMOVE = "PAGE_REMOVE";
    public static final String PAGE_ADD = "PAGE_ADD";
    public static final String PAGE_TITLE = "PAGE_TITLE";
    public static final String PAGE_PREV = "PAGE_PREV";
    public static final String PAGE_NEXT = "PAGE_NEXT";
    public static final String PAGE_MODE = "PAGE_MODE";

    /**
     * SEARCH_INPUT sits apart from the block below but shares its prefix; SEARCH itself is a
     * prefix of every value in that block, so startsWith(SEARCH) picks up ten ids.
     */
    public static final String SEARCH_INPUT = "SEARCH_INPUT";

    public static final String SEARCH = "SEARCH";
    public static final String SEARCH_PREV = "SEARCH_PREV";
    public static final String SEARCH_NEXT = "SEARCH_NEXT";
    public static final String SEARCH_HIT_TEXT = "SEARCH_HIT_TEXT";
    public static final String SEARCH_RETURN = "SEARCH_RETURN";
    public static final String SEARCH_MARK = "SEARCH_MARK";
    public static final String SEARCH_PAGE = "SEARCH_PAGE";
    public static final String SEARCH_SCRIBBLE = "SEARCH_SCRIBBLE";
    public static final String SEARCH_TAG = "SEARCH_TAG";
    /**
     * This id sits among the search ids but starts with GUIDE_, like the many guide ids later in
     * the class.
     */
    public static final String GUIDE_GESTURE_ZOOM = "GUIDE_GESTURE_ZOOM";

    /**
     * PEN is a short value that also begins PEN_TOUCH_PAGING and appears inside TOGGLE_PEN_STATE
     * and SELECTION_AUTO_SWITCH_PEN, so only whole-string equality identifies it.
     */
    public static final String GRAPHICAL = "GRAPHICAL";
    public static final String PEN = "PEN";
    public static final String ERASER = "ERASER";

    public static final String FILL_COLOR = "FILL_COLOR";

    public static final String COLOR = "COLOR";
    public static final String ORIGIN = "ORIGIN";
    public static final String PEN_TOUCH_PAGING = "PEN_TOUCH_PAGING";
    public static final String TWO_FINGER_ZOOM = "TWO_FINGER_ZOOM";
    /**
     * Ten SIZE_ ids share one prefix and differ only in the suffix; SIZE_ON_16 and SIZE_ON_BIG_16,
     * and likewise the 32 pair, differ only by the BIG_ part.
     */
    public static final String SIZE_DEFAULT = "SIZE_DEFAULT";
    public static final String SIZE_ON_8 = "SIZE_ON_8";
    public static final String SIZE_ON_16 = "SIZE_ON_16";
    public static final String SIZE_ON_32 = "SIZE_ON_32";
    public static final String SIZE_ON_BIG_16 = "SIZE_ON_BIG_16";
    public static final String SIZE_ON_BIG_32 = "SIZE_ON_BIG_32";
    public static final String SIZE_A3 = "SIZE_A3";
    public static final String SIZE_A4 = "SIZE_A4";
    public static final String SIZE_ENVELOPE_6 = "SIZE_ENVELOPE_6";
    public static final String SIZE_ENVELOPE_7 = "SIZE_ENVELOPE_7";
    /**
     * LAYER is a prefix of the eight LAYER_ values that follow, so startsWith(LAYER) matches nine
     * ids.
     */
    public static final String LAYER = "LAYER";
    public static final String LAYER_MERGE = "LAYER_MERGE";
    public static final String LAYER_SHOW = "LAYER_SHOW";
    public static final String LAYER_HIDE  = "LAYER_HIDE";
    public static final String LAYER_LOCK  = "LAYER_LOCK";
    public static final String LAYER_ALPHA  = "LAYER_ALPHA";
    public static final String LAYER_DELETE = "LAYER_DELETE";
    public static final String LAYER_LINK = "LAYER_LINK";
    public static final String LAYER_SELECT_ALL = "LAYER_SELECT_ALL";

    /**
     * SELECTION begins every SELECTION_ value, so a prefix test cannot separate this base id from
     * the rest of the family.
     */
    public static final String SELECTION = "SELECTION";
    public static final String SELECTION_ALL_SELECT = "SELECTION_ALL_SELECT";
    public static final String SELECTION_UNDO = "SELECTION_UNDO";
    public static final String SELECTION_REDO = "SELECTION_REDO";
    public static final String SELECTION_COPY = "SELECTION_COPY";
    public static final String SELECTION_CREATE_EVENT = "SELECTION_CREATE_EVENT";
    public static final String SELECTION_CLONE = "SELECTION_CLONE";
    public static final String SELECTION_PASTE = "SELECTION_PASTE";
    public static final String SELECTION_DELETE = "SELECTION_DELETE";
    public static final String SELECTION_TAG = "SELECTION_TAG";
    public static final String SELECTION_TOC = "SELECTION_TOC";
    public static final String SELECTION_AI = "SELECTION_AI";
    /**
     * SELECTION_TYPE_ALL_SELECT and SELECTION_ALL_SELECT are another pair of distinct values
     * inside this family.
     */
    public static final String SELECTION_INCLUSIVE_ALL_MODE = "SELECTION_INCLUSIVE_ALL_MODE";
    public static final String SELECTION_RECT_INTERSECT_MODE = "SELECTION_RECT_INTERSECT_MODE";

    public static final String SELECTION_LINK = "SELECTION_LINK";
    public static final String SELECTION_COLOR = "SELECTION_COLOR";
    public static final String SELECTION_ROTATE = "SELECTION_ROTATE";

    public static final String SELECTION_UPDATE = "SELECTION_UPDATE";
    public static final String SELECTION_RETURN = "SELECTION_RETURN";
    public static final String SELECTION_RECTANGLE = "SELECTION_RECTANGLE";
    public static final String SELECTION_FREE = "SELECTION_FREE";
    public static final String SELECTION_PREV_PAGE = "SELECTION_PREV_PAGE";
    public static final String SELECTION_NEXT_PAGE = "SELECTION_NEXT_PAGE";
    public static final String SELECTION_PAGE_TITLE = "SELECTION_PAGE_TITLE";
    public static final String SELECTION_EDIT_CANCEL = "SELECTION_EDIT_CANCEL";
    public static final String SELECTION_EDIT_CONFIRM = "SELECTION_EDIT_CONFIRM";
    public static final String SELECTION_XAXIS_MIRROR = "SELECTION_XAXIS_MIRROR";
    public static final String SELECTION_YAXIS_MIRROR = "SELECTION_YAXIS_MIRROR";
    /**
     * The values are spelled CW and CWW exactly as shown, and SELECTION_ROTATE is a prefix of
     * both.
     */
    public static final String SELECTION_ROTATE_90_CW = "SELECTION_ROTATE_90_CW";
    public static final String SELECTION_ROTATE_90_CWW = "SELECTION_ROTATE_90_CWW";
    public static final String SELECTION_EDIT = "SELECTION_EDIT";
    public static final String SELECTION_CUT = "SELECTION_CUT";
    public static final String SELECTION_VERTEX_EDIT = "SELECTION_VERTEX_EDIT";
    public static final String SELECTION_MOVE_TO_LAYER = "SELECTION_MOVE_TO_LAYER";
    public static final String SELECTION_MORE = "SELECTION_MORE";
    public static final String SELECTION_ALIGN = "SELECTION_ALIGN";
    /**
     * SELECTION_ALIGN is a prefix of the six SELECTION_ALIGN_ values that follow.
     */
    public static final String SELECTION_ALIGN_TOP = "SELECTION_ALIGN_TOP";
    public static final String SELECTION_ALIGN_BOTTOM = "SELECTION_ALIGN_BOTTOM";
    public static final String SELECTION_ALIGN_LEFT = "SELECTION_ALIGN_LEFT";
    public static final String SELECTION_ALIGN_RIGHT = "SELECTION_ALIGN_RIGHT";
    public static final String SELECTION_ALIGN_CENTER_VERTICAL = "SELECTION_ALIGN_CENTER_VERTICAL";
    public static final String SELECTION_ALIGN_CENTER_HORIZONTAL = "SELECTION_ALIGN_CENTER_HORIZONTAL";
    public static final String SELECTION_TYPE_ALL_SELECT = "SELECTION_TYPE_ALL_SELECT";
    public static final String SELECTION_SMART = "SELECTION_SMART";
    public static final String SELECTION_AUTO_SWITCH_PEN = "SELECTION_AUTO_SWITCH_PEN";

    /**
     * Short ids such as UNDO, REDO, SAVE, MORE and SHARE reappear inside longer values, for
     * example RICH_TEXT_UNDO, SELECTION_MORE and FUN_MORE, so contains-style matching would mix
     * them up.
     */
    public static final String UNDO = "UNDO";
    public static final String RECENT = "RECENT";
    public static final String REFRESH = "REFRESH";
    public static final String REDO = "REDO";
    public static final String AI = "AI";
    public static final String SAVE = "SAVE";
    public static final String MORE = "MORE";
    public static final String FUN_MORE = "FUN_MORE";
    public static final String SHARE = "SHARE";
    public static final String DRAFT_BOOKMARK = "DRAFT_BOOKMARK";

    public static final String BORDER = "BORDER";
    public static final String MATERIAL = "MATERIAL";
    public static final String ORIENTATION = "ORIENTATION";

    public static final String AI_READING_COMPANION = "AI_READING_COMPANION";

    public static final String MOVE_LEFT = "MOVE_LEFT";
    public static final String MOVE_RIGHT = "MOVE_RIGHT";

    public static final String TEMPLATE = "TEMPLATE";

    /**
     * TEXT_SIZE is a prefix of TEXT_SIZE_PLUS and TEXT_SIZE_MINUS, and TEXT_ begins many other
     * values in the class, including TEXT_RECOGNITION, TEXT_STYLE and TEXT_HEADING.
     */
    public static final String TEXT_COMMON = "TEXT_COMMON";
    public static final String TEXT_RECENT = "TEXT_RECENT";
    public static final String TEXT_RETURN = "TEXT_RETURN";
    public static final String TEXT_SIZE = "TEXT_SIZE";
    public static final String TEXT_SIZE_PLUS = "TEXT_SIZE_PLUS";
    public static final String TEXT_SIZE_MINUS = "TEXT_SIZE_MINUS";
    public static final String TEXT_FONT = "TEXT_FONT";
    public static final String TEXT_MORE = "TEXT_MORE";

    public static final String TEXT_INPUT = "TEXT_INPUT";
    public static final String TEXT_COPY = "TEXT_COPY";
    public static final String TEXT_PASTE = "TEXT_PASTE";
    public static final String TEXT_DELETE = "TEXT_DELETE";
    public static final String SEEK_PROGRESS_ZOOM = "SEEK_PROGRESS_ZOOM";

    public static final String STYLUS_SETTINGS = "STYLUS_SETTINGS";
    public static final String OTHER = "OTHER";
    public static final String CUSTOM_MENU = "CUSTOM_MENU";
    /**
     * This id and TWO_FINGER_PAGE_TURN_ENABLE sit beside DISABLE_FINGER_PAGE_TURN and
     * FINGER_TURN_PAGE; all four share words but are distinct values.
     */
    public static final String SINGLE_FINGER_PAGE_TURN_ENABLE = "SINGLE_FINGER_PAGE_TURN_ENABLE";

    public static final String TWO_FINGER_PAGE_TURN_ENABLE = "TWO_FINGER_PAGE_TURN_ENABLE";

    public static final String RECOGNIZE_HIGHLIGHTER_STROKES = "RECOGNIZE_HIGHLIGHTER_STROKES";
    public static final String LINK_NOTE_JUMP_EXIT = "LINK_NOTE_JUMP_EXIT";
    public static final String TOOLBOX = "TOOLBOX";
    public static final String SYNC = "SYNC";
    public static final String SWITCH_LEFT_RIGHT = "SWITCH_LEFT_RIGHT";

    public static final String TWO_FINGER_TAP_UNDO_HINT = "TWO_FINGER_TAP_UNDO_HINT";
    public static final String THREE_FINGER_TAP_REDO_HINT = "THREE_FINGER_TAP_REDO_HINT";

    public static final String NAVIGATE_CANVAS_WITH_TWO_FINGER = "NAVIGATE_CANVAS_WITH_TWO_FINGER";

    public static final String TOGGLE_FAST_HIGHLIGHT = "TOGGLE_FAST_HIGHLIGHT";

    public static final String TOGGLE_FINGER_MOVE_PAGE = "TOGGLE_FINGER_MOVE_PAGE";

    public static final String GUIDE_RECOGNIZE_MARK = "GUIDE_RECOGNIZE_MARK";

    public static final String ONE_STROKE_FORMING = "ONE_STROKE_FORMING";

    public static final String GUIDE_RECOGNIZE_ONE_STROKE = "GUIDE_RECOGNIZE_ONE_STROKE";

    public static final String GUIDE_RECOGNIZE_DASH_DELETE = "GUIDE_RECOGNIZE_DASH_DELETE";

    public static final String GUIDE_RECOGNIZE_HIGHLIGHTER_STROKES = "GUIDE_RECOGNIZE_HIGHLIGHTER_STROKES";

    public static final String AUDIO_LIST = "AUDIO_LIST";

    /**
     * GUIDE_IMPORT_SELECT_PAGE is close in spelling to GUIDE_EXPORT_SELECT_PAGE but is a separate
     * value outside the GUIDE_EXPORT_ prefix.
     */
    public static final String GUIDE_EXPORT_START = "GUIDE_EXPORT_START";

    public static final String GUIDE_EXPORT_FORMAT_NOTE = "GUIDE_EXPORT_FORMAT_NOTE";

    public static final String GUIDE_EXPORT_FORMAT_TXT = "GUIDE_EXPORT_FORMAT_TXT";

    public static final String GUIDE_EXPORT_SINGLE_PNG = "GUIDE_EXPORT_SINGLE_PNG";

    public static final String GUIDE_EXPORT_BITMAP_PDF = "GUIDE_EXPORT_BITMAP_PDF";

    public static final String GUIDE_EXPORT_VECTOR_PDF = "GUIDE_EXPORT_VECTOR_PDF";

    public static final String GUIDE_EXPORT_SELECT_PAGE = "GUIDE_EXPORT_SELECT_PAGE";

    public static final String GUIDE_EXPORT_ALL_LAYER = "GUIDE_EXPORT_ALL_LAYER";

    public static final String GUIDE_EXPORT_VISIBLE_LAYER = "GUIDE_EXPORT_VISIBLE_LAYER";

    public static final String GUIDE_IMPORT_SELECT_PAGE = "GUIDE_IMPORT_SELECT_PAGE";

    /**
     * The CLOSE and OPEN values differ only in their last word.
     */
    public static final String GUIDE_AUDIO_BACKGROUND_RECORD_CLOSE = "GUIDE_AUDIO_BACKGROUND_RECORD_CLOSE";

    public static final String GUIDE_AUDIO_BACKGROUND_RECORD_OPEN = "GUIDE_AUDIO_BACKGROUND_RECORD_OPEN";

    /**
     * This id and DOUBLE_TAP_RECOGNITION end in RECOGNITION, as MARK_RECOGNITION and
     * TEXT_RECOGNITION do; each is still its own value.
     */
    public static final String CIRCLE_MARK_RECOGNITION = "CIRCLE_MARK_RECOGNITION";
    public static final String MOVE_TO = "MOVE_TO";
    public static final String DOUBLE_TAP_RECOGNITION = "DOUBLE_TAP_RECOGNITION";
    public static final String PICK_UP = "PICK_UP";

    /**
     * COVER and PREVIEW_COVER are distinct values, as are FULL_SCREEN and PREVIEW_FULL_SCREEN.
     */
    public static final String COVER = "COVER";
    public static final String PREVIEW_SELECT_ALL = "PREVIEW_SELECT_ALL";
    public static final String PREVIEW_ADD = "PREVIEW_ADD";
    public static final String PREVIEW_PASTE = "PREVIEW_PASTE";
    public static final String PREVIEW_COPY = "PREVIEW_COPY";
    public static final String PREVIEW_DELETE = "PREVIEW_DELETE";
    public static final String PREVIEW_RETURN = "PREVIEW_RETURN";
    public static final String PREVIEW_FULL_SCREEN = "PREVIEW_FULL_SCREEN";

    public static final String PREVIEW_SHARE = "PREVIEW_SHARE";

    public static final String PREVIEW_COVER = "PREVIEW_COVER";
    public static final String FULL_SCREEN = "FULL_SCREEN";

    /**
     * COMMON, DRAFT_COMMON and TEXT_COMMON are three separate values.
     */
    public static final String COMMON = "COMMON";
    public static final String UNIVERSAL = "UNIVERSAL";

    /**
     * STUDY and TEXT_STUDY, and WORK and TEXT_WORK, come in plain and TEXT_ pairs, and each side
     * is its own id.
     */
    public static final String STUDY = "STUDY";
    public static final String TEXT_STUDY = "TEXT_STUDY";
    public static final String WORK = "WORK";
    public static final String TEXT_WORK = "TEXT_WORK";
    public static final String LIFE = "LIFE";
    public static final String ART = "ART";
    public static final String MEETING = "MEETING";
    public static final String TRADITIONAL = "TRADITIONAL";
    public static final String CALLIGRAPHY = "CALLIGRAPHY";
    public static final String SIMPLIFIED = "SIMPLIFIED";
    public static final String DRAFT_COMMON = "DRAFT_COMMON";
    /**
     * The value is MEETING_AI rather than the field name, the only such mismatch outside the
     * rich-text block, and it differs from the MEETING value above.
     */
    public static final String NOTE_MEETING_AI = "MEETING_AI";
    /**
     * WIDTH_HEIGHT_EXPAND is distinct from both WIDTH_EXPAND and HEIGHT_EXPAND, and none of the
     * three starts with EXPAND_.
     */
    public static final String WIDTH_HEIGHT_EXPAND = "WIDTH_HEIGHT_EXPAND";
    public static final String WIDTH_EXPAND = "WIDTH_EXPAND";
    public static final String HEIGHT_EXPAND = "HEIGHT_EXPAND";

    /**
     * These two ids share the TOGGLE_ prefix with TOGGLE_FAST_HIGHLIGHT and
     * TOGGLE_FINGER_MOVE_PAGE above.
     */
    public static final String TOGGLE_PEN_STATE = "TOGGLE_PEN_STATE";
    public static final String TOGGLE_TOOL_MENU_VISIBILITY = "TOGGLE_TOOL_MENU_VISIBILITY";

    public static final String CANVAS_EDITOR = "CANVAS_EDITOR";

    /**
     * ZOOM_MENU is the only value that starts with ZOOM; the other zoom ids put the word at the
     * end instead.
     */
    public static final String ZOOM_MENU = "ZOOM_MENU";

}
