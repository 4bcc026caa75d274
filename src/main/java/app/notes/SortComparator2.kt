/*
 * Provides one Comparator whose ordering is fixed by [mode]. Mode 0 orders strings in
 * case-insensitive natural order, modes 1 to 4 pass the pair to static comparison helpers chosen
 * by argument type, and any other mode orders reflective constructors. Each branch casts both
 * arguments to the type it expects, so a comparator must only ever see values of its mode's type.
 */
package app.notes

import com.vallezo.android.sdk.data.ResourceDocumentArgs
import com.vallezo.android.sdk.extension.Files
import com.vallezo.android.sdk.geometry.boxmanager.DraftBoxManager
import com.vallezo.android.sdk.geometry.data.BoxInfo
import java.io.File
import java.lang.reflect.Constructor
import java.util.Locale

class SortComparator2(val mode: Int) : java.util.Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        when (mode) {
            // Natural order, ignoring case: runs of digits compare by their numeric value.
            0 -> {
                val a1: String = o1 as String;
                val a2: String = o2 as String
                val s1 = a1.lowercase(Locale.ROOT)
                val s2 = a2.lowercase(Locale.ROOT)
                var i1 = 0
                var i2 = 0
                while (i1 < s1.length || i2 < s2.length) {
                    // A string that runs out first sorts first, so "ab" comes before "abc".
                    if (i1 >= s1.length) return -1
                    if (i2 >= s2.length) return 1
                    val c1 = s1[i1]
                    val c2 = s2[i2]
                    if (c1 in '0'..'9' && c2 in '0'..'9') {
                        val ns1 = i1; var e1 = i1; while (e1 < s1.length && s1[e1] in '0'..'9') e1++
                        val ns2 = i2; var e2 = i2; while (e2 < s2.length && s2[e2] in '0'..'9') e2++
                        val a = s1.substring(ns1, e1).trimStart('0'); val b = s2.substring(ns2, e2).trimStart('0')
                        // Digit runs compare as numbers with leading zeros dropped: the longer run
                        // is larger, and runs of equal length compare character by character. So
                        // "file2" sorts before "file10", and "007" ties with "7", after which
                        // scanning resumes past both runs.
                        val cmp = if (a.length != b.length) a.length.compareTo(b.length) else a.compareTo(b)
                        if (cmp != 0) return cmp
                        i1 = e1; i2 = e2
                    } else {
                        if (c1 != c2) return c1.compareTo(c2)
                        i1++; i2++
                    }
                }
                return 0
            }

            1 -> {
                return ResourceDocumentArgs.compare(o1 as ResourceDocumentArgs?, o2 as ResourceDocumentArgs?)

            }

            2 -> {
                return Files.compareByName(o1 as File?, o2 as File?)
            }

            3 -> {
                return Files.compareByLastModified(o1 as File?, o2 as File?)
            }

            4 -> {
                return DraftBoxManager.compareCells(o1 as BoxInfo?, o2 as BoxInfo?)
            }

            else -> {
                val p1 = (o1 as Constructor<*>).parameterCount
                val p2 = (o2 as Constructor<*>).parameterCount
                // The order is reversed on parameter count, so the constructor with the most
                // parameters sorts first.
                return if (p1 < p2) 1 else if (p1 > p2) -1 else 0
            }
        }
    }
}
