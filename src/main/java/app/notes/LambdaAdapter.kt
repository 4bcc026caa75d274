package app.notes

// Modes 0 and 1 indent JSON dump lines one level below [depth].
class LambdaAdapter(val depth: Int, val method: Int) : (Any?) -> Any? {
    override fun invoke(o0: Any?): Any? { return when (method){
        // Two spaces per level, one deeper than depth: depth 1 gives four spaces.
        0 -> "  ".repeat(depth + 1) + (o0 as String)
        else -> {val pair = o0 as Pair<*, *>
            "  ".repeat(depth + 1) + quote(pair.first as String) + ": " + pair.second}
    }
    }
}
