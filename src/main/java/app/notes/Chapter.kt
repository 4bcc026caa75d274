/*
 * Stores a named, colored folder, and dir simply returns path.
 */
package app.notes

import java.io.File

data class Chapter(
    val name: String,
    val path: File,
    val color: String
) {
    val dir: File get() = path
}
