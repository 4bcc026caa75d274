package app.text

/** Die Willkommensseite einer neuen Ablage: Text, Tinte, Zettel (Name, Text) und Bannerbild. */
class WelcomeContent {
    var markdown: String = ""
    var ink: ByteArray = ByteArray(0)
    var zettel: List<Pair<String, String>> = emptyList()
    var banner: ByteArray = ByteArray(0)
}
