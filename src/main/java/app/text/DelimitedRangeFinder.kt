/*
 * Finds the first delimiter at or after index and returns its start and length, or null. Mode 0
 * searches for any char of a CharArray. Other modes search a list of strings and use plain indexOf
 * when there is one case-sensitive delimiter.
 */
package app.text

class DelimitedRangeFinder(
    private val searchValues: Any?,
    private val ignoreCase: Boolean,
    private val mode: Int,
) : Function2<CharSequence, Int, Pair<Int, Int>?> {

    override fun invoke(
        charSequence: CharSequence,
        index: Int,
    ): Pair<Int, Int>? {
        return when (mode) {
            0 -> {
                val idx =
                    charSequence.indexOfAny(
                        searchValues as CharArray,
                        index,
                        ignoreCase,
                    )
                // A single char always has length 1.
                if (idx < 0) null else idx to 1
            }
            else -> {
                val delimiters = searchValues as List<String>
                var result: Pair<Int, String>? = null
                val n = charSequence.length
                if (!ignoreCase && delimiters.size == 1) {
                    val single = delimiters.single()
                    val idx =
                        charSequence
                            .indexOf(
                                single,
                                index,
                                false,
                            )
                    result = idx.takeIf { it >= 0 }?.let { it to single }
                } else {
                    // A negative start is treated as 0.
                    var position = if (index < 0) 0 else index
                    // Position reaches n, so an empty delimiter can still match at the end. The
                    // first delimiter in list order wins, not the longest: ["a", "ab"] on "abc"
                    // gives (0, 1).
                    while (position <= n) {
                        val d =
                            delimiters.firstOrNull {
                                // A String receiver uses the String overload, anything else the CharSequence one.
                                if (charSequence is String) {
                                    it.regionMatches(
                                        0,
                                        charSequence,
                                        position,
                                        it.length,
                                        ignoreCase,
                                    )
                                } else {
                                    it.regionMatches(
                                        0,
                                        charSequence,
                                        position,
                                        it.length,
                                        ignoreCase,
                                    )
                                }
                            }
                        if (d != null) {
                            result = position to d
                            break
                        }
                        if (position == n) break
                        position++
                    }
                }
                // Converts the matched delimiter into its length.
                result?.let { (i, d) -> i to (d as String).length }
            }
        }
    }
}
