package app.text

object TextFormat {
    /** Dateiname zu einem Seitentitel; ohne Endung wird es eine Markdown-Datei. */
    fun toFileName(title: String, ext: String): String = "$title.${ext.ifEmpty { "md" }}"
}
