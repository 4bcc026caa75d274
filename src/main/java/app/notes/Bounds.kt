package app.notes

/** Achsparallele Hülle eines Strichs. */
class Bounds(val left: Float, val top: Float, val right: Float, val bottom: Float)
