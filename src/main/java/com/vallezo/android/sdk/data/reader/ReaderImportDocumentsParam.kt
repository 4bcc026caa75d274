/*
 * Mutable holder for the path of a zip file to import.
 */
package com.vallezo.android.sdk.data.reader

class ReaderImportDocumentsParam(
    var zipFilePath: String = ""
)
