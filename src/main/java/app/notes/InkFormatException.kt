package app.notes

/** Eine Tinten-Datei ist beschädigt oder zu neu. */
class InkFormatException(message: String) : Exception(message)
