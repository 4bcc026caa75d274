package widgets

/** The editor's tools, one per tool-bar button. */
enum class ToolType { TEXT, PEN, MARKER, ERASER, LASSO }
