/*
 * Mutable holder of export settings: target directory, output file name, source paths and a PDF
 * conversion flag.
 */
package com.vallezo.android.sdk.data.reader

class ReaderExportDocumentsParam(
    var exportDir: String = "",
    var exportFileName: String = "",

    var pathList: List<String> = emptyList(),
    var convertToPDF: Boolean = false
)
