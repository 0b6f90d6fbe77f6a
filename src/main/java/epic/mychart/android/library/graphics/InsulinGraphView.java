/*
 * Draws insulin doses as vertical strokes from a base line, walking both series of a SeriesPair in
 * step through nextPair. setupData must be called, and the inherited logical width and height must
 * be positive, before the view draws, or onDraw throws. Each draw reloads the paired helper with
 * the current sizes and ignore flags. It then widens the helper's x range to the inherited start
 * and end times before the label and the doses are drawn.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Graph of insulin doses: the two series of a {@link SeriesPair} (basal first, bolus second) are
 * drawn as bars from zero, stacked where both have a dose at the same time.
 */
public class InsulinGraphView extends GraphDataView {

    private SeriesPair data;
    private final PairedGraph pairedHelper = new PairedGraph();
    private boolean ignoreFirst;
    private boolean ignoreSecond;

    public InsulinGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsulinGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the doses to draw. This does not redraw by itself. */
    public void setupData(SeriesPair data) {
        this.data = data;
    }

    public SeriesPair getData() {
        return data;
    }

    /** Leaves out one or both series, for example when the user hides basal doses. */
    public void setIgnoredSeries(boolean ignoreFirst, boolean ignoreSecond) {
        this.ignoreFirst = ignoreFirst;
        this.ignoreSecond = ignoreSecond;
    }

    public PairedGraph getPairedCanvasHelper() {
        return pairedHelper;
    }

    @Override
    public GraphCanvasHelper getCanvasHelper() {
        return pairedHelper;
    }

    @Override
    public boolean isLastBarOmitted() {
        return data != null && !data.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || viewWidth <= 0 || viewHeight <= 0) {
            throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
        }
        // Loaded on every draw so size or ignore-flag changes since the last draw take effect.
        pairedHelper.load(data, getWidth(), getHeight(), viewWidth, viewHeight, yAxisWidth,
                dataPaddingRight, dataPadding, dataPaddingBottom, ignoreFirst, ignoreSecond);
        pairedHelper.extendMinX(startTime);
        pairedHelper.extendMaxX(endTime);
        drawDataLabel(canvas, data);
        drawDoses(canvas);
    }

    private void drawDoses(Canvas canvas) {
        // nextPair advances these shared counters itself; the loop stops when it returns no point
        // from either series.
        AtomicInteger firstIndex = new AtomicInteger(0);
        AtomicInteger secondIndex = new AtomicInteger(0);
        double lastX = -1;
        while (true) {
            // nextPair's flags mean "ignore", as in PairedGraph.
            GraphPoint[] pair = data.nextPair(firstIndex, secondIndex, ignoreFirst, ignoreSecond);
            GraphPoint first = pair[0];
            GraphPoint second = pair[1];
            if (first == null && second == null) {
                break;
            }
            double base = 0;
            if (first != null) {
                drawDose(canvas, first, base, normalColor);
                // The second dose starts where the first ends: a first value of 2 and a second of
                // 3 draw strokes from 0 to 2 and from 2 to 5.
                base = first.getYValue();
                lastX = first.getXValue();
            }
            if (second != null) {
                // When the fill and normal colors are equal, the second series uses the text color
                // so the two stay apart.
                drawDose(canvas, second, base, fillColor == normalColor ? textColor : fillColor);
                lastX = second.getXValue();
            }
        }
        // lastX stays -1 when no dose was drawn, so the last reading line appears only after at
        // least one dose.
        if (lastX >= 0) {
            drawLastReadingLine(canvas, lastX);
        }
    }

    private void drawDose(Canvas canvas, GraphPoint point, double base, int color) {
        paint.setStyle(Paint.Style.STROKE);
        // Highlighted doses use the negative text color in place of the series color.
        drawScaledLine(canvas, point.getXValue(), base, point.getXValue(), base + point.getYValue(),
                point.isHighlighted() ? negativeTextColor : color);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
