package app.notes

/** Zustand, mit dem die nächste Zeile gelesen wird: Seitenanfang, Text, Code, Front-Matter, Kommentar. */
enum class BlockKind { TOP, TEXT, CODE, FRONT, COMMENT }
