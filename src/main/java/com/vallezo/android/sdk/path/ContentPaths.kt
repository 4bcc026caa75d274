/*
 * Maps content paths between relative and absolute forms, using the template resource location for
 * pdf content and the app files directory for other types.
 */
package com.vallezo.android.sdk.path

import com.vallezo.android.sdk.extension.Files

import java.io.IOException

object ContentPaths {
    fun contentAbsolutePath(userId: String, contentType: String, contentRelativePath:String): String {
        var path =
            if (contentType == "pdf") {
                TemplatePaths.templateResAbsolutePath(contentRelativePath, userId)
            } else {
                AppPaths.filesDirAbsolutePath(contentRelativePath)
            }

        // If no file exists at the resolved path, the files directory path is used instead, so a
        // pdf missing from the template location is looked up there.
        if (!Files.isFileExist(path)) {
            path = AppPaths.filesDirAbsolutePath(contentRelativePath)
        }
        return path
    }

    @Throws(IOException::class)
    fun contentRelativePath(userId: String, contentType: String, contentAbsolutePath:String): String {
        return if (contentType == "pdf") {
            TemplatePaths.templateResRelativePath(contentAbsolutePath, userId)
        } else {
            AppPaths.filesDirRelativePath(contentAbsolutePath)
        }
    }
}
