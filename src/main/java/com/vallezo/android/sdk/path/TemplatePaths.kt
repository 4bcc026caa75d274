/*
 * Converts template resource paths between relative and absolute form, with both directions rooted
 * in the same per-user directory built through AppPaths.
 */
package com.vallezo.android.sdk.path

import java.io.File
import java.io.IOException

/**
 * Each user's template resources lie in the files dir under templateRes/{userId}.
 */
object TemplatePaths {

    private fun templateResDir(userId: String): String =
        AppPaths.filesDirAbsolutePath(PathConstant.LOCAL_TEMPLATE_RES_NAME + File.separator + userId)

    fun templateResAbsolutePath(relativePath: String, userId: String): String =
        File(templateResDir(userId), relativePath).absolutePath

    /**
     * Throws IOException for a path outside this user's directory, such as another user's, because
     * relativePath requires the base plus a separator as prefix.
     */
    @Throws(IOException::class)
    fun templateResRelativePath(absolutePath: String, userId: String): String =
        AppPaths.relativePath(templateResDir(userId), absolutePath)
}
