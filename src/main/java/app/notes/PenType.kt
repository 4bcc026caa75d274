package app.notes

/** Werkzeug eines Strichs; [code] ist sein Byte in der Tinten-Datei. */
enum class PenType(val code: Int) {
    PEN(0), MARKER(1), FOUNTAIN(2), PENCIL(3)
}
