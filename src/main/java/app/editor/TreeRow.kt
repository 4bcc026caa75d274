/*
 * Holds the display values for one library tree row, with value equality over title, dotColor,
 * iconName and level, so rows built from the same data compare equal.
 */
package app.editor

/**
 * Display data for one tree row. dotColor is a colour string, or null for no dot.
 */
class TreeRow(val title: String, val dotColor: String?, val iconName: String, val level: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TreeRow) return false
        if (title != other.title) return false
        if (dotColor != other.dotColor) return false
        if (iconName != other.iconName) return false
        if (level != other.level) return false
        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // A null dotColor adds 0, and multiplying by 31 between fields keeps hashCode consistent
        // with the four-field equals.
        result = 31 * result + (dotColor?.hashCode() ?: 0)
        result = 31 * result + iconName.hashCode()
        result = 31 * result + level.hashCode()
        return result
    }

    override fun toString(): String {
        return "Quad(a=" + title + ", b=" + dotColor + ", c=" + iconName + ", d=" + level + ")"
    }
}
