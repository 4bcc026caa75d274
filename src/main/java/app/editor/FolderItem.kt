/*
 * Wraps a Chapter as a library browser entry; equals and hashCode delegate to the chapter, so
 * equal chapters give equal items.
 */
package app.editor

import app.notes.Chapter

class FolderItem(val folder: Chapter) : BrowserItem() {
    override fun toString(): String {
        return "C(c=" + folder + ")"
    }

    override fun hashCode(): Int {
        return folder.hashCode()
    }

    override fun equals(other: Any?) = this === other || other is FolderItem &&
        folder == other.folder
}
