package app.text

object FileNames {
    /** Gleich ohne Rücksicht auf Groß-/Kleinschreibung; zwei null sind gleich. */
    @JvmStatic
    fun matches(a: String?, b: String?): Boolean = a.equals(b, ignoreCase = true)
}
