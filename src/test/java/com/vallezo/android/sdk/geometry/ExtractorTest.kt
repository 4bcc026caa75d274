/*
 * Checks the geometry argument extractors, which fit a drawn outline to a shape's arguments. The
 * extractors map pairs each factory name with its singleton extractor. The factory test looks each
 * name up as written and in upper case, and expects an unknown name to give EmptyArgsExtractor.
 * The cases list pairs each name and outline, built with pts and oval, with a predicate over the
 * returned GeometryArgs, and one loop runs them all. A last test feeds extracted arguments into
 * ShapeAreaUtils.
 */
package com.vallezo.android.sdk.geometry

import android.graphics.Matrix
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.extractor.*
import com.vallezo.android.sdk.geometry.utils.ShapeAreaUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class ExtractorTest {

    /**
     * Each entry is a name the factory must resolve to that exact object, as checked by
     * assertSame.
     */
    private val extractors = mapOf(
        "Line" to LineArgsExtractor, "Curve" to CurveArgsExtractor, "Arc" to ArcArgsExtractor,
        "Parabola" to ParabolaArgsExtractor, "Dash-Line" to DashLineArgsExtractor, "Bi-Line" to BiLineArgsExtractor,
        "Wave-Line" to WaveLineArgsExtractor, "Arrow" to ArrowArgsExtractor, "Curvy-Arrow" to CurvyArrowArgsExtractor,
        "Bi-Arrow" to BiArrowArgsExtractor, "Bi-Curvy-Arrow" to BiCurvyArrowArgsExtractor, "Angle" to AngleArgsExtractor,
        "Ellipse" to EllipseArgsExtractor, "Circle" to CircleArgsExtractor, "Triangle" to TriangleArgsExtractor,
        "Right-Triangle" to RightTriangleArgsExtractor, "Isosceles-Triangle" to IsoscelesTriangleArgsExtractor,
        "Regular-Triangle" to RegularTriangleArgsExtractor, "Rectangle" to RectangleArgsExtractor,
        "Square" to SquareArgsExtractor, "Rhombus" to RhombusArgsExtractor, "Parallelogram" to ParallelogramArgsExtractor,
        "Trapezoid" to TrapezoidArgsExtractor, "Isosceles-Trapezoid" to IsoscelesTrapezoidArgsExtractor,
        "Right-Trapezoid" to RightTrapezoidArgsExtractor, "Pentagon" to PentagonArgsExtractor,
        "Hexagon" to HexagonArgsExtractor, "Octagon" to OctagonArgsExtractor, "Pentagram" to PentagramArgsExtractor,
        "Asterisk" to AsteriskArgsExtractor, "Curly-Bracket" to CurvyBracketArgsExtractor,
        "Square-Bracket" to SquareBracketArgsExtractor
    )

    @Test
    fun factoryFindsEveryListedNameIgnoringCase() {
        extractors.forEach { (name, extractor) ->
            assertSame(name, extractor, GeometryArgsExtractorFactory.create(name))
            assertSame(name, extractor, GeometryArgsExtractorFactory.create(name.uppercase()))
        }
        // Heart is not listed, so the factory gives EmptyArgsExtractor, whose arguments keep the
        // input points unchanged.
        assertSame(EmptyArgsExtractor, GeometryArgsExtractorFactory.create("Heart"))
        assertEquals(pts(1, 2), EmptyArgsExtractor.extractArgs(pts(1, 2)).points)
    }

    /**
     * at compares point i to within 0.01. near defaults to 0.5 and compares as floats, so Double
     * values such as PI work too.
     */
    private fun at(args: GeometryArgs, i: Int, x: Number, y: Number) = near(x, args.points[i].x, 0.01f) && near(y, args.points[i].y, 0.01f)
    private fun near(expected: Number, actual: Number, tolerance: Float = 0.5f) =
        kotlin.math.abs(expected.toFloat() - actual.toFloat()) < tolerance
    /**
     * side is the length between two argument points. cornerAngle builds AnglePoints from point i
     * and the other two triangle corners, picked by (i + 2) % 3 and (i + 1) % 3, and takes its
     * absoluteAngle.
     */
    private fun side(args: GeometryArgs, i: Int, j: Int) = TouchPointPair(args.points[i], args.points[j]).length()
    private fun cornerAngle(args: GeometryArgs, i: Int) =
        AnglePoints(args.points[i], args.points[(i + 2) % 3], args.points[(i + 1) % 3]).absoluteAngle()

    /**
     * Eleven points on y = -50 * (1 - (i - 5)^2 / 25) for x = 0..100: y is 0 at both ends and -50
     * at x = 50.
     */
    private val parabola = (0..10).map { TouchPoint(it * 10f, -50 * (1 - (it - 5) * (it - 5) / 25f)) }

    /** The drawn outline of each shape and what its arguments must show. */
    private val cases: List<Triple<String, List<TouchPoint>, (GeometryArgs) -> Boolean>> = listOf(
        Triple("Line", pts(0, 0, 50, 2, 100, 1)) { it.rotation == 0f && near(100, it.width) && it.top == 1f },
        Triple("Dash-Line", pts(0, 0, 100, 1)) { it.rotation == 0f && near(100, it.width) },
        Triple("Arrow", pts(0, 0, 100, 0, 90, -8, 100, 0, 90, 8)) { at(it, 1, 100, 0) && near(16, it.height) },
        // pointing left: the points turn so the tip comes last
        Triple("Arrow", pts(100, 0, 0, 0, 10, -8, 0, 0, 10, 8)) { at(it, 1, 0, 0) && near(PI, it.rotation, 0.01f) },
        Triple("Bi-Arrow", pts(0, 0, 100, 0, 90, -8, 100, 0, 90, 8)) { near(16, it.height) },
        Triple("Curve", parabola) { at(it, 1, 50, -100) && at(it, 2, 100, 0) },
        Triple("Curvy-Arrow", parabola) { at(it, 1, 50, -100) },
        Triple("Bi-Curvy-Arrow", parabola) { at(it, 1, 50, -100) },
        // the upper half circle from the left: the sweep turns the positive way
        Triple("Arc", oval(100f, 100f, 50f, 50f, 18, PI, PI)) { near(50, it.r) && near(100, it.cx) && near(PI, it.sweepAngle, 0.01f) },
        Triple("Bi-Line", pts(0, 0, 50, 0, 100, 0, 100, 20, 50, 20, 0, 20)) {
            near(100, it.width) && near(20, it.height) && near(20, TouchPointPair(it.points[0], it.points[1]).distance(it.points[3]))
        },
        Triple("Wave-Line", (0..100).map { TouchPoint(it * 4f, 30 * cos(2 * PI * it * 4 / 100).toFloat()) }) {
            it.cycle == 4f && near(30, it.peak, 1f) && near(400, it.width, 1f)
        },
        Triple("Angle", pts(100, 0, 0, 0, 100, 100)) { near(PI / 4, it.sweepAngle, 0.01f) && it.r == 24f && at(it, 1, 0, 0) },
        Triple("Ellipse", oval(100f, 100f, 60f, 30f)) { near(60, it.rx, 1f) && near(30, it.ry, 1f) },
        Triple("Circle", oval(100f, 100f, 50f, 50f)) { near(50, it.r) && near(100, it.width, 1f) && near(100, it.cy) },
        Triple("Triangle", pts(0, 0, 100, 3, 40, 80)) { at(it, 1, 100, 0) && it.width == 100f && it.height == 80f },
        Triple("Right-Triangle", pts(0, 0, 100, 0, 12, 95)) { near(PI / 2, cornerAngle(it, 1), 0.001f) },
        Triple("Isosceles-Triangle", pts(50, 0, 0, 100, 110, 100)) { near(side(it, 0, 1), side(it, 0, 2), 0.01f) },
        Triple("Regular-Triangle", pts(0, -50, 43, 25, -43, 25)) { near(side(it, 0, 1), side(it, 1, 2), 0.01f) },
        Triple("Rectangle", pts(0, 0, 200, 0, 200, 100, 0, 100, 100, 0)) { it.width == 200f && it.height == 100f },
        Triple("Square", pts(0, 0, 100, 0, 100, 90, 0, 90)) { it.width == 95f && near(95, side(it, 0, 1), 0.01f) },
        Triple("Rhombus", pts(0, 0, 100, 0, 150, 80)) { (0..3).all { i -> near(100, side(it, i, (i + 1) % 4), 0.01f) } },
        Triple("Parallelogram", pts(0, 0, 100, 0, 150, 50)) { at(it, 3, 50, 50) },
        Triple("Trapezoid", pts(20, 0, 75, 5, 100, 100, 0, 100)) { at(it, 1, 75, 0) },
        Triple("Isosceles-Trapezoid", pts(20, 0, 90, 0, 100, 100, 0, 100)) { near(80, it.points[1].x, 0.01f) && near(0, it.points[1].y, 0.01f) },
        Triple("Right-Trapezoid", pts(5, 0, 70, 3, 100, 100, 0, 100)) { near(0, it.points[0].x, 0.01f) && near(0, it.points[1].y, 0.01f) },
        Triple("Pentagon", oval(0f, 0f, 40f, 40f, 5).dropLast(1)) { near(40, it.r) && it.points.size == 5 },
        Triple("Hexagon", oval(0f, 0f, 40f, 40f, 6).dropLast(1)) { near(40, it.r) && it.points.size == 6 },
        Triple("Octagon", oval(0f, 0f, 40f, 40f, 8).dropLast(1)) { near(40, it.r) && it.points.size == 8 },
        Triple("Pentagram", oval(0f, 0f, 50f, 50f)) { near(50, it.r) && it.points.size == 10 },
        Triple("Parabola", pts(0, 0, 50, -40, 100, 0)) { it.width == 100f && it.height == -40f },
        Triple("Polygon", pts(0, 0, 10, 0, 20, 0, 30, 0, 40, 0, 40, 10, 40, 20, 40, 30, 40, 40)) { it.points.size == 2 },
        Triple("Polyline", pts(0, 0, 10, 0, 20, 0, 30, 0, 40, 0, 40, 10, 40, 20, 40, 30, 40, 40)) { at(it, 1, 40, 0) },
        // three strokes through the centre drawn as one: tip, centre, opposite tip, centre, ...
        Triple("Asterisk", listOf(90, 270, 150, 330, 210, 30).flatMap {
            listOf(TouchPoint(100 + 50 * cos(it * PI / 180).toFloat(), 100 + 50 * sin(it * PI / 180).toFloat()), TouchPoint(100f, 100f))
        }.dropLast(1)) { it.points.size == 6 && near(50, it.r, 1f) },
        Triple("Curly-Bracket", pts(60, 0, 30, 10, 30, 90, 0, 100, 30, 110, 30, 190, 60, 200)) {
            it.width == 50f && it.height == 200f && it.sx == 1f && it.rotation == 0f && it.cx == 35f
        },
        Triple("Square-Bracket", pts(50, 0, 0, 0, 0, 100, 50, 100)) { it.width == 50f && it.height == 100f && it.sx == 1f && it.rotation == 0f },
        Triple("Square-Bracket", pts(0, 0, 50, 0, 50, 100, 0, 100)) { it.sx == -1f },
    )

    @Test
    fun extractArgsFitsEachDrawnShape() {
        cases.forEach { (name, outline, check) ->
            // the factory lists no polygon or polyline; those two are reached directly
            val extractor = mapOf("Polygon" to PolygonArgsExtractor, "Polyline" to PolylineArgsExtractor)[name]
            // Polygon and Polyline come from the direct map and every other name from the factory.
            // The message prints the points and sizes when a check fails.
            val args = (extractor ?: GeometryArgsExtractorFactory.create(name)).extractArgs(outline)
            assertTrue("$name: ${args.points.map { it.x to it.y }} w=${args.width} h=${args.height} r=${args.r}", check(args))
        }
    }

    @Test
    fun shapeAreaFromArguments() {
        val rect = RectangleArgsExtractor.extractArgs(pts(0, 0, 200, 0, 200, 100, 0, 100, 100, 0))
        // 200 by 100 gives 20000, and the area stays 20000 after a translation by (30, 40).
        assertEquals(20000f, ShapeAreaUtils.getShapeArea("Rectangle", rect))
        // a moved shape keeps its size
        rect.applyMatrix(Matrix().apply { setTranslate(30f, 40f) })
        assertEquals(20000f, ShapeAreaUtils.getShapeArea("Rectangle", rect))
        // The ellipse area is PI * 60 * 30, about 5654.9, computed from bare arguments without an
        // extractor.
        assertEquals(PI.toFloat() * 60 * 30, ShapeAreaUtils.getShapeArea("Ellipse", GeometryArgs().apply { rx = 60f; ry = 30f }), 0.1f)
        // A base of 100 and a height of 80 give 100 * 80 / 2 = 4000.
        assertEquals(4000f, ShapeAreaUtils.getShapeArea("Triangle", TriangleArgsExtractor.extractArgs(pts(0, 0, 100, 0, 40, 80))))
        // The lower-case name gives -1, so names are matched with case.
        assertEquals(-1f, ShapeAreaUtils.getShapeArea("rectangle", rect))
    }
}
