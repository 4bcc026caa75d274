package app.editor

/** Told on the main thread when an image size or bitmap the editor asked for has arrived. */
fun interface ThumbnailCallback {
    fun onLoaded()
}
