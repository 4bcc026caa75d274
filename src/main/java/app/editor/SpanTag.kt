package app.editor

/** Marks the spans the editor sets itself, so a restyle finds and removes exactly those. */
interface SpanTag

typealias SpacingSpan = SpanTag
typealias InlineStyleSpan = SpanTag
