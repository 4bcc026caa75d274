/*
 * Renders charcoal pen strokes by turning touch points into texture bitmaps placed at computed
 * positions. The draw entry points cut the stroke into overlapping chunks, store each chunk in
 * renderArgs and hand it to an Impl method. The Impl method calls computeStrokeRenderPoints, which
 * maps the points through the screen matrix, feeds them to a short-lived NeoCharcoalPenV2 as down,
 * move and up events, and maps the results back. The Impl method then draws each bitmap on the
 * canvas and recycles the bitmaps. A static counter shared by all calls requests garbage
 * collection after many points have been drawn.
 */
package com.vallezo.android.sdk.pen;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.vallezo.android.sdk.data.note.TouchPoint;
import com.vallezo.android.sdk.utils.BitmapUtils;
import com.vallezo.android.sdk.utils.CollectionUtils;
import com.vallezo.android.sdk.utils.Debug;
import com.vallezo.android.sdk.utils.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

public class NeoCharcoalPenV2Wrapper {

    /**
     * Chunks advance by this value minus one, so neighbouring chunks overlap by one point.
     */
    private static final int CHARCOAL_MAX_RENDER_POINT_COUNT_ONCE = 500;
    private static final int CHARCOAL_RENDER_COUNT_GC_THRESHOLD = 5000;
    /**
     * The count accumulates across every call to drawBigStrokeImpl and is reset only when it
     * passes the threshold.
     */
    private static int charcoalRenderCount;

    /**
     * Flattens each render point into an x, y, bitmapIndex triple; for example, two render points
     * give six floats. The index is stored as a float and selects a bitmap in outBitmapList.
     */
    public static float[] computeStrokePoints(PenRenderArgs renderArgs,
                                              ArrayList<Bitmap> outBitmapList) {
        NeoRenderPoint [] renderPoints = computeStrokeRenderPoints(renderArgs, outBitmapList);
        if (renderPoints == null) {
            return new float[0];
        }

        float[] points = new float[renderPoints.length * 3];
        for (int i = 0; i < renderPoints.length; ++i) {
            points[i * 3] = renderPoints[i].x;
            points[i * 3 + 1] = renderPoints[i].y;
            points[i * 3 + 2] = renderPoints[i].bitmapIndex;
        }
        return points;
    }

    /**
     * Each returned point's bitmapIndex selects a bitmap that was added to outBitmapList. An empty
     * array comes back if the pen cannot be created, there are fewer than two points, or the
     * screen matrix cannot be inverted. In the last case bitmaps may already be in the list, and
     * the caller must still release them.
     */
    public static NeoRenderPoint[] computeStrokeRenderPoints(final PenRenderArgs renderArgs,
                                                             List<Bitmap> outBitmapList) {
        // The rotation angle is truncated to whole degrees.
        int rotateAngle = (int) MatrixUtils.getMatrixRotateAngel(renderArgs.getScreenMatrix());
        NeoPenConfig penConfig = new NeoPenConfig();
        penConfig.setColor(renderArgs.getColor());
        penConfig.setWidth(renderArgs.getStrokeWidth());
        penConfig.setTiltEnabled(renderArgs.isTiltEnabled());
        penConfig.setMaxTouchPressure(renderArgs.getCreateArgs().getMaxPressure());
        penConfig.setRotateAngle(rotateAngle);
        NeoCharcoalPenV2 charcoalPen = NeoCharcoalPenV2.Companion.create(penConfig);
        if (charcoalPen == null) {
            return new NeoRenderPoint[0];
        }

        // The finally block destroys the pen on every return path, including the early empty
        // returns.
        try {
            // mapToPenCanvas returns new TouchPoint objects, so the pressure division below leaves
            // renderArgs' points untouched.
            ArrayList<TouchPoint> points = mapToPenCanvas(renderArgs.getPoints(), renderArgs.getScreenMatrix());
            ArrayList<NeoRenderPoint> renderPoints = new ArrayList<>();
            if (points.size() < 2) {
                return new NeoRenderPoint[0];
            }
            // Scales pressure to a fraction of the maximum; for example, 2048 with a maximum of
            // 4096 becomes 0.5.
            for (int i = 0; i < points.size(); i++) {
                points.get(i).pressure /= renderArgs.getCreateArgs().getMaxPressure();
            }

            // The first point goes to down, the interior points to move and the last to up, so
            // each point is sent once. With five points that is 0, 1 to 3, and 4. With exactly two
            // points the move call is skipped because its sublist would be empty.
            NeoPenUtils.readTextureResult(charcoalPen.onPenDown(points.get(0), true), outBitmapList, renderPoints);
            if (points.size() > 2) {
                NeoPenUtils.readTextureResult(charcoalPen.onPenMove(points.subList(1, points.size() - 1), null, true), outBitmapList, renderPoints);
            }
            NeoPenUtils.readTextureResult(charcoalPen.onPenUp(points.get(points.size() - 1), true), outBitmapList, renderPoints);
            NeoRenderPoint[] nativeRenderPoints = renderPoints.toArray(new NeoRenderPoint[0]);
            Matrix matrix = new Matrix();
            // The pen's positions are in pen-canvas space, and the inverse of the screen matrix
            // maps them back.
            if (!renderArgs.getScreenMatrix().invert(matrix)) {
                return new NeoRenderPoint[0];
            }

            return mapFromPenCanvas(nativeRenderPoints, outBitmapList, matrix);
        } finally {
            charcoalPen.destroy();
        }
    }

    public static void drawBigStroke(final PenRenderArgs renderArgs) {
        List<TouchPoint> sourcePoints = renderArgs.getPoints();
        // The size is read before the loop, because setPoints replaces the list that renderArgs
        // holds.
        final int pointCount = CollectionUtils.getSize(sourcePoints);
        int startIndex;
        // For example, 1200 points give chunks 0-499, 499-998 and 998-1199, and the loop stops
        // because 998+500 >= 1200. Consecutive chunks share one point, so no segment is skipped.
        // renderArgs keeps the last chunk as its points.
        for (startIndex = 0; true; startIndex += CHARCOAL_MAX_RENDER_POINT_COUNT_ONCE - 1) {
            List<TouchPoint> points = CollectionUtils.safelySubList(sourcePoints, startIndex, startIndex + CHARCOAL_MAX_RENDER_POINT_COUNT_ONCE);
            if (CollectionUtils.isNullOrEmpty(points)) {
                break;
            }
            renderArgs.setPoints(points);
            drawBigStrokeImpl(renderArgs);
            if (startIndex + CHARCOAL_MAX_RENDER_POINT_COUNT_ONCE >= pointCount) {
                break;
            }
        }
    }

    /**
     * Skips drawing when the content rect is null or empty. Each texture is translated to its
     * point first and then transformed by renderMatrix; for example, point (10, 20) under a scale
     * of 2 lands at (20, 40), with the bitmap drawn twice as large.
     */
    private static void drawBigStrokeImpl(final PenRenderArgs renderArgs) {
        RectF contentRect = renderArgs.getContentRect();
        if (contentRect == null || renderArgs.getContentRect().isEmpty()) {
            Debug.e(NeoCharcoalPenV2Wrapper.class, "empty view port");
            return;
        }
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        NeoRenderPoint []  renderPoints = computeStrokeRenderPoints(renderArgs, bitmapList);
        if (renderPoints == null) {
            return;
        }
        Paint paint = null;
        if (renderArgs.isErase()) {
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        // This adds input touch points for the chunk, not render points.
        charcoalRenderCount += CollectionUtils.getSize(renderArgs.getPoints());
        if (charcoalRenderCount > CHARCOAL_RENDER_COUNT_GC_THRESHOLD) {
            // After more than 5000 accumulated points, GC is requested and the count starts over.
            // Eleven 500-point chunks reach 5500 and trigger it; ten reach only 5000.
            System.gc();
            charcoalRenderCount = 0;
        }
        for (NeoRenderPoint point : renderPoints) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(point.x, point.y);
            matrix.postConcat(renderArgs.getRenderMatrix());
            renderArgs.getCanvas().drawBitmap(bitmapList.get(point.bitmapIndex), matrix, paint);
        }
        // The bitmaps exist only for this call, so they are recycled and the list cleared after
        // every point is drawn.
        BitmapUtils.recycle(bitmapList);
        bitmapList.clear();
    }

    /**
     * Uses the same overlapping chunking as drawBigStroke, but without the content-rect check, the
     * GC counter or the render matrix.
     */
    public static void drawNormalStroke(final PenRenderArgs renderArgs) {
        List<TouchPoint> sourcePoints = renderArgs.getPoints();
        final int pointCount = CollectionUtils.getSize(sourcePoints);
        int startIndex;
        for (startIndex = 0; true; startIndex += CHARCOAL_MAX_RENDER_POINT_COUNT_ONCE - 1) {
            List<TouchPoint> points = CollectionUtils.safelySubList(sourcePoints, startIndex, startIndex + CHARCOAL_MAX_RENDER_POINT_COUNT_ONCE);
            if (CollectionUtils.isNullOrEmpty(points)) {
                break;
            }
            renderArgs.setPoints(points);
            drawNormalStrokeImpl(renderArgs);
            if (startIndex + CHARCOAL_MAX_RENDER_POINT_COUNT_ONCE >= pointCount) {
                break;
            }
        }
    }

    private static void drawNormalStrokeImpl(final PenRenderArgs renderArgs) {
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        NeoRenderPoint[] renderPoints = computeStrokeRenderPoints(renderArgs, bitmapList);
        // With erase, the CLEAR mode makes each texture's shape clear canvas pixels instead of
        // painting; a null paint draws normally.
        Paint paint = null;
        if (renderArgs.isErase()) {
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        for (NeoRenderPoint point : renderPoints) {
            // Positions are used directly as canvas coordinates for the bitmap's top-left corner.
            renderArgs.getCanvas().drawBitmap(bitmapList.get(point.bitmapIndex), point.x, point.y, paint);
        }
        BitmapUtils.recycle(bitmapList);
        bitmapList.clear();
    }

    /**
     * Maps each bitmap's centre rather than its corner, so the texture stays centred on the
     * transformed point. For example, a 10x10 bitmap at (0, 0) has centre (5, 5). A scale of 2
     * moves that to (10, 10), and subtracting half the size gives (5, 5), whereas mapping the
     * corner would give (0, 0).
     */
    private static NeoRenderPoint[] mapFromPenCanvas(NeoRenderPoint[] sourceArray, List<Bitmap> bitmapList, Matrix matrix) {
        float [] points = new float[sourceArray.length * 2];
        for (int i = 0; i < sourceArray.length; ++i) {
            points[i * 2] = sourceArray[i].x + bitmapList.get(sourceArray[i].bitmapIndex).getWidth() / 2.0f;
            points[i * 2 + 1] = sourceArray[i].y + bitmapList.get(sourceArray[i].bitmapIndex).getHeight() / 2.0f;
        }
        matrix.mapPoints(points);
        NeoRenderPoint[] targetArray = new NeoRenderPoint[sourceArray.length];
        for (int i = 0; i < sourceArray.length; i++) {
            // Builds each new point from its source with NeoRenderPoint.create and overwrites only
            // x and y.
            targetArray[i] = NeoRenderPoint.create(sourceArray[i]);
            targetArray[i].x = points[i * 2] - bitmapList.get(targetArray[i].bitmapIndex).getWidth() / 2.0f;
            targetArray[i].y = points[i * 2 + 1] - bitmapList.get(targetArray[i].bitmapIndex).getHeight() / 2.0f;
        }
        return targetArray;
    }

    /**
     * Packs all coordinates into one array for a single mapPoints call, then builds new TouchPoint
     * objects with the mapped x and y and leaves the input list unchanged.
     */
    private static ArrayList<TouchPoint> mapToPenCanvas(List<TouchPoint> touchPointList, Matrix matrix) {
        float [] points = new float[touchPointList.size() * 2];
        for (int i = 0; i < touchPointList.size(); ++i) {
            points[i * 2] = touchPointList.get(i).x;
            points[i * 2 + 1] = touchPointList.get(i).y;
        }
        matrix.mapPoints(points);

        ArrayList<TouchPoint> dstPoints = new ArrayList<>();
        TouchPoint point;
        for (int i = 0; i < touchPointList.size(); ++i) {
            point = new TouchPoint(touchPointList.get(i));
            point.x = points[i * 2];
            point.y = points[i * 2 + 1];
            dstPoints.add(point);
        }
        return dstPoints;
    }
}
