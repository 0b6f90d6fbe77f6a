/*
 * Draws one vertical bar for each nonzero value of a ValueSeries, using a ValueSeriesCanvasHelper
 * to map data values to logical and pixel coordinates. setupBarData must be called before the view
 * draws, or onDraw throws. Each draw first reconfigures the helper from the current view size,
 * paddings and time range. It then draws the axis labels, the range highlight, the baseline, the
 * bars, and finally the last-reading line. Bars sit centred in equal slots across the plot width,
 * each as wide as its slot times the BarStyle ratio.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import epic.mychart.android.library.R;

/**
 * Graph view to display bar data graphs
 */
public final class BarGraphView extends GraphDataView {
    /*
    Fields
     */
    private ValueSeries barData;
    private final ValueSeriesCanvasHelper barCanvasHelper;
    /**
     * Bar width ratio; LARGE fills 90 percent of each slot.
     */
    private BarStyle barStyle = BarStyle.LARGE;
    /**
     * Fill alpha for bar bodies; the top or bottom border line is drawn at full opacity instead.
     */
    private int barAlpha;
    private int baseLineColor;

    /*
    Enums
     */
    public enum BarStyle {
        /**
         * Each constant gives the fraction of a bar's slot that the bar fills. XLARGE at 1.0 makes
         * neighbouring bars touch.
         */
        XLARGE {
            @Override
            double ratioToBarWidth() {
                return 1.0;
            }
        },
        LARGE {
            @Override
            double ratioToBarWidth() {
                return 0.9;
            }
        },
        MEDIUM {
            @Override
            double ratioToBarWidth() {
                return 0.8;
            }
        },
        SMALL {
            @Override
            double ratioToBarWidth() {
                return 0.7;
            }
        },
        XSMALL {
            @Override
            double ratioToBarWidth() {
                return 0.6;
            }
        };

        abstract double ratioToBarWidth();
    }

    /*
    Constructors
     */
    public BarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barCanvasHelper = new ValueSeriesCanvasHelper();
        barAlpha = getResources().getInteger(R.integer.wp_graph_bar_alpha);
        baseLineColor = getResources().getColor(R.color.wp_graph_bar_base_line);
    }

    public BarGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        barCanvasHelper = new ValueSeriesCanvasHelper();
        barAlpha = getResources().getInteger(R.integer.wp_graph_bar_alpha);
        baseLineColor = getResources().getColor(R.color.wp_graph_bar_base_line);
    }

    /*
    Private methods
     */
    private double getLogicalBarWidth() {
        // Slot width times the style ratio; for a plot width of 300 with 10 values and LARGE, 30 ×
        // 0.9 = 27. It is only reached from the bar loop, where the size is at least 1.
        return getBarCanvasHelper().getLogicalPlotWidth() / barData.getSize() * barStyle.ratioToBarWidth();
    }

    /**
     * A positive bar spans from its value down to the bottom pixel, while a negative bar hangs
     * from the bottom pixel down to its value. The shared paint is left in stroke style at full
     * alpha afterwards.
     */
    private void drawBar(Canvas canvas, double xValue, double yValue, boolean isPositive, int color) {
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAlpha(barAlpha);

        double barWidth = getLogicalBarWidth();
        float left = getBarCanvasHelper().toPixelLength(xValue - barWidth / 2);
        float top = isPositive ? getBarCanvasHelper().logicalToPixelY(yValue) : getBarCanvasHelper().getBottomPixel();
        float right = getBarCanvasHelper().toPixelLength(xValue + barWidth / 2);
        float bottom = isPositive ? getBarCanvasHelper().getBottomPixel() : getBarCanvasHelper().logicalToPixelY(yValue);
        canvas.drawRect(left, top, right, bottom, paint);

        // Now draw the border line
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAlpha(255);
        // The border goes on the edge away from the baseline: the top for positive bars, the
        // bottom for negative ones.
        if (isPositive) {
            canvas.drawLine(left, top, right, top, paint);
        } else {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
    }

    /**
     * The highlight is drawn first so that the bars and baseline paint over it.
     */
    private void drawBars(Canvas canvas) {
        // Draw highlighted range
        drawRangeHighlight(canvas, barData);

        // Draw baseline
        drawBaseLine(canvas);

        int numBars = barData.getSize();
        // Stays -1 when the series is empty or every value is zero, which suppresses the
        // last-reading line.
        double centerOfLastBar = -1;
        for (int i = 0; i < numBars; i++) {
            double value = barData.getValue(i);
            if (GraphUtil.isZero(value)) {
                continue;
            }

            centerOfLastBar = getBarCenterX(i, barData);
            // A value outside the series bounds gets the negative text color; any other value gets
            // the normal color.
            drawBar(canvas, centerOfLastBar, getBarCanvasHelper().dataToLogicalY(value), value > 0, getLineColor(barData.exceedsBounds(value)));
        }

        // Draw the last reading line only if there are bars in the graph
        if (centerOfLastBar > -1) {
            // Converted back from logical to data x, because drawLastReadingLine expects data
            // coordinates.
            drawLastReadingLine(canvas, getBarCanvasHelper().logicalToDataX(centerOfLastBar));
        }
    }

    private void drawBaseLine(Canvas canvas) {
        double leftPadding = getBarCanvasHelper().getLeftPadding();
        double bottomPadding = getBarCanvasHelper().getBottomPadding();
        // A horizontal line at logical y equal to the bottom padding, from the left padding to the
        // right edge.
        drawLine(canvas, leftPadding, bottomPadding, getBarCanvasHelper().getRightEdge(), bottomPadding, baseLineColor);
    }

    /*
    Public methods
     */
    /**
     * @return Returns canvas helper object
     */
    public ValueSeriesCanvasHelper getBarCanvasHelper() {
        return barCanvasHelper;
    }

    @Override
    public GraphCanvasHelper getCanvasHelper() {
        return getBarCanvasHelper();
    }

    @Override
    public boolean isLastBarOmitted() {
        // True whenever the series has any values; the base view returns false.
        return !barData.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null series, or a non-positive logical width or height, fails fast here rather than
        // drawing a broken graph.
        if (barData == null || viewWidth <= 0 || viewHeight <= 0) {
            throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
        }

        // Set up the canvas helper
        getBarCanvasHelper().setupSeries(barData, getWidth(), getHeight(), viewWidth, viewHeight, yAxisWidth,
                dataPaddingRight, dataPadding, dataPaddingBottom);
        getBarCanvasHelper().setStartTime(startTime);
        getBarCanvasHelper().setEndTime(endTime);
        getBarCanvasHelper().applySeries(barData);

        // Draw the axis labels
        drawDataLabel(canvas, barData);

        // Draw barData
        drawBars(canvas);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Sets up bar data for view. This method will not trigger onDraw() call.
     *
     * @param barData Bar data to display
     */
    public void setupBarData(ValueSeries barData) {
        // The reference is stored as given, so later changes to the series show on the next draw.
        this.barData = barData;
    }


    /**
     * @param index      index of data point whose x category center is to be obtained
     * @param sampleData sampleData
     * @return Returns logical x value of the center of category, for the given index of data
     */
    public double getBarCenterX(int index, ValueSeries sampleData) {
        // An index past the end returns Double.MIN_VALUE, the smallest positive double, not a
        // negative number.
        if (index >= sampleData.getSize()) {
            return Double.MIN_VALUE;
        } else {
            // Centre of slot index within the plot: with a left padding of 50, a plot width of 300
            // and 10 values, index 2 gives 50 + 0.25 × 300 = 125.
            return getBarCanvasHelper().getLeftPadding() + ((index + 0.5) / sampleData.getSize()) * getBarCanvasHelper().getLogicalPlotWidth();
        }
    }
}
