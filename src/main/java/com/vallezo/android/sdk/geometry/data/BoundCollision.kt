/*
 * Collects, for each of the four edges of a bound, the points where something meets that edge.
 * singleLeft, singleTop, singleRight and singleBottom read only the first point in each list. An
 * empty list makes them throw, so hasDisjointEdge should be checked before calling them or
 * distinctCollision.
 */
package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.data.note.TouchPoint

data class BoundCollision(val leftJoins: List<TouchPoint>,
                          val rightJoins: List<TouchPoint>,
                          val topJoins: List<TouchPoint>,
                          val bottomJoins: List<TouchPoint>) {

    /**
     * Returns the edges in the order left, top, right, bottom, not in the constructor's order.
     */
    fun distinctCollision(): List<TouchPoint> {
        return listOf(singleLeft(), singleTop(), singleRight(), singleBottom())
    }

    /**
     * True as soon as any one edge has no join point.
     */
    fun hasDisjointEdge(): Boolean {
        return leftJoins.isEmpty() || rightJoins.isEmpty() || topJoins.isEmpty() || bottomJoins.isEmpty()
    }

    fun singleBottom(): TouchPoint {
        return bottomJoins[0]
    }

    fun singleLeft(): TouchPoint {
        return leftJoins[0]
    }

    fun singleRight(): TouchPoint {
        return rightJoins[0]
    }

    fun singleTop(): TouchPoint {
        return topJoins[0]
    }
}
