/*
 * Computes the mean, the population variance (dividing by n) and the standard deviation of values
 * taken from each element by `expression`. An empty list gives 0 for all three.
 */
package com.vallezo.android.sdk.geometry.algorithm

object ExpectationAndVariance {
    fun <T> getExpectation(dataSource: List<T>, expression: (T) -> Number): Float {
        if (dataSource.isEmpty()) {
            return 0.0f
        }

        return dataSource.map { expression.invoke(it).toFloat() }.average().toFloat()
    }

    fun <T> getVariance(dataSource: List<T>, expression: (T) -> Number): Float {
        if (dataSource.isEmpty()) {
            return 0.0f
        }

        // Values 1, 2, 3 give mean 2 and squared deviations 1, 0, 1, so the variance is 2/3.
        val expectation: Float = getExpectation(dataSource, expression)
        return dataSource.map {
            val deviation = expression.invoke(it).toFloat() - expectation
            deviation * deviation
        }
            .average().toFloat()
    }

    fun <T> getStandardDeviation(dataSource: List<T>, expression: (T) -> Number): Float {
        return kotlin.math.sqrt(getVariance(dataSource, expression))
    }
}
