package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base view for drawing graph data, axis labels and range highlights.
 */

public class GraphDataView extends View {

    /*
    Fields
     */
    public final int normalColor = getResources().getColor(R.color.wp_graph_normal);
    /**
     * This needs Session.getServer() to return a server at construction time; otherwise building
     * any graph view fails.
     */
    public final int negativeTextColor = Session.getServer().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
    public final int fillColor = normalColor;
    public final int canvasBackgroundColor = getResources().getColor(R.color.wp_graph_canvas_background);
    public final int textColor = getResources().getColor(R.color.wp_graph_text);
    private final int dashedLineColor = getResources().getColor(R.color.wp_graph_line_dashed_line);
    public final int warningAlpha = getResources().getInteger(R.integer.wp_graph_warning_alpha);
    public final float lineWidth = getResources().getDimensionPixelSize(R.dimen.wp_graph_line_width);
    protected boolean showLastReadingLine;
    protected boolean showMetadata = false;

    /*
    Height and width of view in logical units.
     */
    protected double viewWidth;
    protected double viewHeight;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected double yAxisWidth;
    /*
    Amount of padding to draw around the graph area.
     */
    protected double dataPaddingRight;
    protected double dataPadding;
    protected double dataPaddingBottom;
    protected Date startDate;
    protected Date endDate;
    protected double startTime;
    protected double endTime;

    /*
    Constructors
     */
    public GraphDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewWidth = getResources().getInteger(R.integer.wp_graph_view_width);
        viewHeight = getResources().getInteger(R.integer.wp_graph_view_height);
        yAxisWidth = getResources().getInteger(R.integer.wp_graph_view_y_axis_width);
        dataPaddingRight = getResources().getInteger(R.integer.wp_graph_view_data_padding_right);
        dataPadding = getResources().getInteger(R.integer.wp_graph_view_data_padding);
        // The bottom padding takes the same resource as the general data padding.
        dataPaddingBottom = getResources().getInteger(R.integer.wp_graph_view_data_padding);

        initPaints();
    }

    public GraphDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewWidth = getResources().getInteger(R.integer.wp_graph_view_width);
        viewHeight = getResources().getInteger(R.integer.wp_graph_view_height);
        yAxisWidth = getResources().getInteger(R.integer.wp_graph_view_y_axis_width);
        dataPaddingRight = getResources().getInteger(R.integer.wp_graph_view_data_padding_right);
        dataPadding = getResources().getInteger(R.integer.wp_graph_view_data_padding);
        dataPaddingBottom = getResources().getInteger(R.integer.wp_graph_view_data_padding);

        initPaints();
    }

    /*
    Private methods
     */
    private void drawFilledRect(Canvas canvas, double startXValue, double startYValue, double endXValue, double endYValue) {
        canvas.drawRect(getCanvasHelper().toPixelLength(startXValue), getCanvasHelper().logicalToPixelY(startYValue), getCanvasHelper().toPixelLength(endXValue), getCanvasHelper().logicalToPixelY(endYValue), paint);
    }

    private void initPaints() {
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.wp_graph_text_size));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(lineWidth);
    }

    /**
     * Values within GraphUtil's zero tolerance compare as equal.
     */
    private static int comparePoints(LabeledValue o1, LabeledValue o2) {
        double difference = o1.getValue() - o2.getValue();

        if (GraphUtil.isZero(difference)) {
            return 0;
        } else {
            return difference > 0 ? 1 : -1;
        }
    }

    /*
    Protected methods
     */
    /**
     * Draws a straight line at given logical points
     *
     * @param startXValue Start x value in logical coordinates
     * @param startYValue Start y value in logical coordinates
     * @param endXValue   End x value in logical coordinates
     * @param endYValue   End y value in logical coordinates
     * @param lineColor   Line color
     */
    protected void drawLine(Canvas canvas, double startXValue, double startYValue, double endXValue, double endYValue, int lineColor) {
        paint.setColor(lineColor);
        float startX = getCanvasHelper().toPixelLength(startXValue);
        float startY = getCanvasHelper().logicalToPixelY(startYValue);
        float endX = getCanvasHelper().toPixelLength(endXValue);
        float endY = getCanvasHelper().logicalToPixelY(endYValue);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    /**
     * Draws a straight line at given data points
     *
     * @param startXValue Start x value in data coordinates
     * @param startYValue Start y value in data coordinates
     * @param endXValue   End x value in data coordinates
     * @param endYValue   End y value in data coordinates
     * @param lineColor   Line color
     */
    protected void drawScaledLine(Canvas canvas, double startXValue, double startYValue, double endXValue, double endYValue, int lineColor) {
        paint.setColor(lineColor);
        float startX = getCanvasHelper().dataToPixelX(startXValue);
        float startY = getCanvasHelper().dataToPixelY(startYValue);
        float endX = getCanvasHelper().dataToPixelX(endXValue);
        float endY = getCanvasHelper().dataToPixelY(endYValue);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    /**
     * Draw label at given logical x and y with given label text
     *
     * @param label  Label to draw
     * @param value  Logical x value to draw label at
     * @param yValue Logical y value to draw label at
     */
    protected void drawLabel(Canvas canvas, String label, double value, double yValue) {
        drawFittedLabel(canvas, label, textColor, value, yValue);
    }

    /**
     * Draw label at given logical x and y with given label and color, shrinking the text
     * so it doesn't exceed the margins.
     *
     * @param label  Label to draw
     * @param color  Text color
     * @param xValue Logical x value to draw label at
     * @param yValue Logical y value to draw label at
     */
    protected void drawFittedLabel(Canvas canvas, String label, int color, double xValue, double yValue) {
        textPaint.setColor(color);
        float x = getCanvasHelper().toPixelLength(xValue);
        // Baseline that centers the text vertically on the y value
        float y = getCanvasHelper().logicalToPixelY(yValue) - (textPaint.ascent() + textPaint.descent()) / 2.0f;

        float textSize = textPaint.getTextSize();
        Rect bounds = new Rect();
        float textDistance;
        // Shrink the text until it fits on both sides of x, down to a minimum size
        do {
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(label, 0, label.length(), bounds);
            textDistance = bounds.width() / 2.0f;
            textSize = textSize - 1;
        }
        while ((bounds.width() > x || bounds.width() > getCanvasHelper().getPixelWidth() - x) && textSize >= 8);
        canvas.drawText(label, x - textDistance, y, textPaint);
    }

    /**
     * Draws label strings at given y axis logical values
     *
     * @param axisLabels Labels to draw
     */
    protected void drawAxisLabels(Set axisLabels, Canvas canvas) {
        // Labels sit to the left of the plot, inside the y axis padding.
        double xLabelCoords = getCanvasHelper().getLeftPadding() - getResources().getInteger(R.integer.wp_graph_view_y_axis_padding);

        for (Object axisLabel : axisLabels) {
            LabeledValue label = (LabeledValue) axisLabel;
            double value = label.getValue();
            // Labels outside the current y range are left out.
            if (value <= getCanvasHelper().getMaxY() &&
                    value >= getCanvasHelper().getMinY()) {

                drawLabel(canvas, label.getLabel(), xLabelCoords, getCanvasHelper().dataToLogicalY(value));
            }
        }
    }

    /*
    Public methods
     */
    /**
     * @return Returns the canvas helper or null if one is not available
     */
    public GraphCanvasHelper getCanvasHelper() {
        // Subclasses must override this method; every drawing helper here calls through it.
        return null;
    }

    /**
     * @return Returns the end date for the range
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @return Returns the start date for the range
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Called to draw a data range that the reading falls into (i.e. normal range)
     *
     * @param canvas Canvas to draw on
     */
    protected void drawRangeHighlight(Canvas canvas, DataSeries seriesData) {
        drawRangeHighlights(canvas, new DataSeries[]{seriesData});
    }

    /**
     * Called to draw a data range that the reading falls into (i.e. normal range)
     *
     * @param canvas Canvas to draw on
     */
    protected void drawRangeHighlights(Canvas canvas, DataSeries[] seriesData) {
        paint.setColor(fillColor);
        paint.setAlpha(warningAlpha);
        paint.setStyle(Paint.Style.FILL);

        for (DataSeries ranges : seriesData) {
            if (ranges != null && (ranges.isMinSet() || ranges.isMaxSet())) {
                // If one bound is missing, the axis limit is used in its place, so the band
                // reaches that edge of the plot.
                double min = ranges.isMinSet() ? ranges.getMin() : getCanvasHelper().getMinY();
                double max = ranges.isMaxSet() ? ranges.getMax() : getCanvasHelper().getMaxY();

                drawFilledRect(canvas, getCanvasHelper().getLeftPadding(), getCanvasHelper().dataToLogicalY(max), getCanvasHelper().getRightEdge(), getCanvasHelper().dataToLogicalY(min));
            }
        }
    }

    /**
     * Called to draw the axis labels and range limit labels
     *
     * @param canvas Canvas to draw on
     */
    protected void drawDataLabel(Canvas canvas, DataSeries seriesData) {
        drawDataLabels(canvas, new DataSeries[]{seriesData});
    }

    protected void drawDataLabels(Canvas canvas, DataSeries[] seriesData) {
        if (LineSeries.allEmpty(seriesData)) {
            return;
        }

        double xLabelCoords = getCanvasHelper().getLeftPadding() - getResources().getInteger(R.integer.wp_graph_view_y_axis_padding);

        // When all bars are of the same height (i.e. they're all 0, or every bar has a value that
        // equals the average of the data set.
        if (GraphUtil.isZero(getCanvasHelper().getRangeY())) {
            drawLabel(canvas, GraphUtil.formatValue(getCanvasHelper().getMinY(), seriesData[0].getColor()), xLabelCoords, getCanvasHelper().dataToLogicalY(getCanvasHelper().getMinY()));
        } else {
            Set result = new HashSet();

            // Collect a label for each range limit, falling back to the axis limits
            for (DataSeries ranges : seriesData) {
                if (ranges != null) {
                    boolean isDataRangeMaxSet = false;
                    boolean isDataRangeMinSet = false;

                    if (ranges.isMaxSet()) {
                        result.add(new LabeledValue(ranges.getMax(), ranges.getColor()));
                        isDataRangeMaxSet = true;
                    }

                    if (ranges.isMinSet()) {
                        result.add(new LabeledValue(ranges.getMin(), ranges.getColor()));
                        isDataRangeMinSet = true;
                    }

                    if (!isDataRangeMaxSet) {
                        result.add(new LabeledValue(getCanvasHelper().getMaxY(), ranges.getColor()));
                    }
                    if (!isDataRangeMinSet) {
                        result.add(new LabeledValue(getCanvasHelper().getMinY(), ranges.getColor()));
                    }
                }
            }

            // Alter result to filter out any labels that are overlapping each other
            result = filterOverlappingLabels(result);

            // Draw all the labels
            drawAxisLabels(result, canvas);
        }
    }

    /**
     * Gets a color based on whether the reading falls outside the bounds of the available ranges
     *
     * @param isWarning Whether the reading falls outside the bounds of available ranges
     */
    public int getLineColor(boolean isWarning) {
        return isWarning ? negativeTextColor : normalColor;
    }

    /**
     * Returns the displayed data value at the given pixel coordinates.
     *
     * @param xValue Pixel x coord (width pixels)
     */
    public double getValueAt(float xValue) {
        return getCanvasHelper().pixelToRatioX(xValue);
    }

    /**
     * @return Returns true if the last bar will be omitted in the graph
     */
    public boolean isLastBarOmitted() {
        return false;
    }

    /**
     * Returns a filtered Set where labels that are within 1 label height of each other are removed to minimize
     * overlapping labels.
     *
     * @param labels Set of points we wish to filter
     */
    protected Set filterOverlappingLabels(Set labels) {
        if (labels.size() < 2) {
            return new HashSet(labels);
        }

        List points = new ArrayList(labels);

        // Sort labels ascending, so the last point in the list has the highest value
        points.sort((o1, o2) -> comparePoints((LabeledValue) o1, (LabeledValue) o2));

        double highestPoint = ((LabeledValue) points.get(points.size() - 1)).getValue();
        double lowestPoint = ((LabeledValue) points.get(0)).getValue();

        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        // Converts one text line height in pixels into a span of data units: for example, a 30 px
        // line over a 300 px range from 0 to 100 gives a spacing of 10.
        double pixelToLogicalYAxisRatio = (double) (metrics.descent - metrics.ascent) /
                Math.abs((double) (getCanvasHelper().dataToPixelY(highestPoint) - getCanvasHelper().dataToPixelY(lowestPoint)));

        double minLabelSpacing = pixelToLogicalYAxisRatio * (highestPoint - lowestPoint);

        if (points.size() == 2 && highestPoint - lowestPoint < minLabelSpacing) {
            // Remove lowest point
            points.remove(0);
        } else {
            // Don't remove from the set if index is at size - 1
            for (int currentIndex = points.size() - 2; currentIndex >= 0; --currentIndex) {
                if (Math.abs(((LabeledValue) points.get(currentIndex)).getValue() -
                        ((LabeledValue) points.get(currentIndex + 1)).getValue()) < minLabelSpacing) {

                    // Both neighbours of a close pair may be removed, and the list shrinks while
                    // the loop runs, so the indexes shift after each removal.
                    if (currentIndex + 1 != points.size() - 1) {
                        points.remove(currentIndex + 1);
                    }
                    if (currentIndex != 0) {
                        points.remove(currentIndex);
                    }
                }
            }
        }

        return new HashSet(points);
    }

    /**
     * Draws the vertical dashed line at the position of the last reading
     */
    protected void drawLastReadingLine(Canvas canvas, double dataX) {
        // Off by default; it is turned on through setTryShowLastReadingLine.
        if (!showLastReadingLine) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);

        if (dataX <= getCanvasHelper().getMaxX() &&
                dataX >= getCanvasHelper().getMinX()) {
            float x = getCanvasHelper().dataToPixelX(dataX);
            float top = getCanvasHelper().logicalToPixelY(0);
            float bottom = getCanvasHelper().logicalToPixelY(getCanvasHelper().getLogicalHeight());
            // The caller's path effect is saved and restored afterwards, so the dash pattern
            // doesn't carry over into later drawing on the shared paint.
            PathEffect defaultPathEffect = paint.getPathEffect();

            paint.setColor(dashedLineColor);
            // The dash pattern is 20 px drawn, then 10 px of gap.
            paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
            Path path = new Path();
            path.moveTo(x, top);
            path.lineTo(x, bottom);
            canvas.drawPath(path, paint);

            paint.setPathEffect(defaultPathEffect);
        }
    }

    /**
     * Sets up the start and end date for the graph to accommodate the dates in the range
     *
     * @param dateRange Date range
     */
    public void setDatesForRange(DayWeekMonthYear dateRange) {
        this.startDate = dateRange.getStartDate();
        this.endDate = dateRange.getEndDate();
        // The date bounds are also stored as epoch milliseconds, for the canvas helper's x scale.
        this.startTime = this.startDate.getTime();
        this.endTime = this.endDate.getTime();
    }

    public void setShowMetadata(boolean showMetadata) {
        this.showMetadata = showMetadata;
    }

    /**
     * For line graphs, set this to true to show a dashed line at the location of the most recently taken reading.
     *
     * @param showLastReadingLine if true, a dashed line will be placed at the last reading location.
     */
    public void setTryShowLastReadingLine(boolean showLastReadingLine) {
        this.showLastReadingLine = showLastReadingLine;
    }
}
