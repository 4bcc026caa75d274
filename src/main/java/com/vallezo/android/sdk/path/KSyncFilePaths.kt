package com.vallezo.android.sdk.path

/**
 * Root of the K-Sync files: {filesDir}/kSync.
 */
object KSyncFilePaths {

    val kSyncFilesPath: String
        get() = AppPaths.filesDirAbsolutePath("kSync")
}
