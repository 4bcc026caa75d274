package com.vallezo.android.sdk.extension

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object Files {

    fun isFileExist(path: String): Boolean = File(path).exists()

    /**
     * Writes the content as UTF-8 and syncs it to the disk before returning; false when writing fails.
     */
    fun saveContentWithDiskSync(content: String, file: File): Boolean = try {
        FileOutputStream(file).use {
            it.write(content.toByteArray())
            it.fd.sync()
        }
        true
    } catch (e: IOException) {
        false
    }

    /**
     * Makes sure the folder of the file exists.
     */
    @JvmStatic
    fun handleFile(file: File) {
        file.parentFile?.mkdirs()
    }

    /**
     * Adds the mapped files to the list collecting them.
     */
    @JvmStatic
    fun addMappedFiles(into: MutableList<Any?>, mapper: (Any?) -> Any?, files: List<*>): Boolean = into.addAll(files.map(mapper))

    /** By name. */
    @JvmStatic
    fun compareByName(file1: File?, file2: File?): Int = compareValues(file1?.name, file2?.name)

    /** Oldest first. */
    @JvmStatic
    fun compareByLastModified(file1: File?, file2: File?): Int = compareValues(file1?.lastModified(), file2?.lastModified())

    @JvmStatic
    fun mapFileList(files: List<File>): List<String> = files.map { it.absolutePath }
}
