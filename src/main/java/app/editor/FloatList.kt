/*
 * Growable float buffer. append writes at count and doubles the backing array when full; readers
 * use data and count directly.
 */
package app.editor

class FloatList {
    var data: Any?
    var count = 0

    constructor() {
        data = FloatArray(256)
    }

    constructor(kind: Int) {
        data = null
    }

    fun append(value: Float) {
        val values = data as FloatArray
        if (count == values.size) data = values.copyOf(count * 2)
        (data as FloatArray)[count++] = value
    }

    fun hasMore(): Boolean = count < (data as FloatArray).size
}
