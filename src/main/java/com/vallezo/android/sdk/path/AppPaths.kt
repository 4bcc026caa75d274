package com.vallezo.android.sdk.path

import com.vallezo.android.sdk.utils.ResManager

import java.io.File
import java.io.IOException

/**
 * Paths inside the app's files dir.
 */
object AppPaths {

    private val filesDir: String
        get() = ResManager.getAppContext().filesDir.absolutePath

    fun filesDirAbsolutePath(relativePath: String): String = File(filesDir, relativePath).absolutePath

    @Throws(IOException::class)
    fun filesDirRelativePath(absolutePath: String): String = relativePath(filesDir, absolutePath)

    /**
     * The part of path below baseDir; an IOException when path is not below it.
     */
    @Throws(IOException::class)
    internal fun relativePath(baseDir: String, path: String): String {
        if (!path.startsWith(baseDir + File.separator)) {
            throw IOException("$path is not in $baseDir")
        }
        return path.substring(baseDir.length + File.separator.length)
    }
}
