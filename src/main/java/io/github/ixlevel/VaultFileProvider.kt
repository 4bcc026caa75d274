/*
 * Resolves each content URI path against the vault directory saved in preferences and returns
 * read-only descriptors for regular files inside it. query returns no cursor, and insert, delete
 * and update throw.
 */
package io.github.ixlevel

import adapter.Prefs
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.editor.FileUtils2
import java.io.File
import java.io.FileNotFoundException

/**
 * Serves the vault's files read-only to the apps that open linked files: content://<package>.files/<path in
 * the vault>, as FileUtils2.getFileUri builds it.
 */
class VaultFileProvider : ContentProvider() {
    override fun onCreate() = true

    private fun fileOf(uri: Uri): File {
        // With no vault saved, every request fails with FileNotFoundException.
        val vault = Prefs(context!!).sp.getString("vault", null) ?: throw FileNotFoundException(uri.toString())
        val root = File(vault).canonicalFile
        // Canonical paths resolve .. segments and symlinks, so the check below tests the real
        // location.
        val file = File(root, uri.pathSegments.joinToString("/")).canonicalFile
        // Requiring root plus separator excludes the root itself and siblings such as /vault2 for
        // root /vault; directories fail the isFile test.
        if (!file.path.startsWith(root.path + File.separator) || !file.isFile) throw FileNotFoundException(uri.toString())
        return file
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Any mode other than exactly r, such as w or rw, is refused.
        if (mode != "r") throw SecurityException("read-only")
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * The type is derived from the last segment's file name alone; without a segment, an empty
     * name is passed.
     */
    override fun getType(uri: Uri) = FileUtils2.getMimeType(uri.lastPathSegment ?: "")
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = throw UnsupportedOperationException()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int = throw UnsupportedOperationException()
}
