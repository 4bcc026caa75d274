package app.editor

/** Pixel size of an image file, read from its header. */
class ImageSize(val width: Int, val height: Int)
