package app.notes

/** An embed of [target] over [start, end), with an optional [width]. */
data class Embed(val start: Int, val end: Int, val target: String, val width: Int?, val obsidian: Boolean)
