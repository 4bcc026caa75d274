package app.notes

/** A [style] over [start, end), with optional [data]. */
data class Span(val start: Int, val end: Int, val style: SpanStyle, val data: String? = null)
