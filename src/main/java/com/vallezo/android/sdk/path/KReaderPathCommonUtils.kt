package com.vallezo.android.sdk.path

import java.io.File

object KReaderPathCommonUtils {

    /**
     * Determines whether the provided [path] points to a locally stored K-Sync book
     * in the K-Sync files directory.
     *
     * The path must:
     * 1. Not be empty
     * 2. Begin with the K-Sync files directory followed by a separator
     * 3. Have 'reader' as the 2nd path component after the K-Sync root:
     *    `{KSYNC_ROOT}/{online_book_id}/reader/...`
     */
    @JvmStatic
    fun isLocalKSyncBookPath(path: String): Boolean {
        if (path.isEmpty()) {
            return false
        }
        // check path starts with private kSyncFilesPath
        val kSyncFilesPath = KSyncFilePaths.kSyncFilesPath
        // Appending the separator stops a sibling directory whose name merely starts with the root
        // name from matching.
        if (!path.startsWith(kSyncFilesPath + File.separator)) {
            return false
        }

        // check {kSyncFilesPath}/{online_path}/{'reader'}/...
        val subPath = path.substring(kSyncFilesPath.length + File.separator.length)
        val parts = subPath.split(File.separator.toRegex())

        val primaryDir = parts.getOrNull(0)
        val readerDir = parts.getOrNull(1)
        val pdfFile = parts.getOrNull(2)

        // Only the second component is checked, so the first can be anything, even empty if the
        // path doubles a separator.
        return readerDir == "reader"
    }
}
