package app.text

object Strings {
    /** Ohne Leerraum an Anfang und Ende. */
    fun normalize(s: CharSequence): CharSequence = s.trim()
}
