package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import epic.mychart.android.library.R;

import java.util.List;
import java.util.Map;

/**
 * Represents a line graph with 1 or more lines representing different series of data.
 */
public class LineGraphView extends GraphDataView {
	private float radius; // Circle radius for dots and halo around dot
	private LineSeries[] series;
	private final MultiSourceGraph lineHelper = new MultiSourceGraph();

	/**
	 * Constructor.
	 * @param context The Android app context to inflate graphical resources.
	 * @param attrs The XML attribute set corresponding to this view.
	 */
	public LineGraphView(Context context, AttributeSet attrs){
		super(context, attrs);
		radius = getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
	}

	/**
	 * Constructor.
	 * @param context The Android app context to inflate graphical resources.
	 * @param attrs The XML attribute set corresponding to this view.
	 * @param styleAttr The style attributes for this graph.
     */
	public LineGraphView(Context context, AttributeSet attrs, int styleAttr){
		super(context, attrs, styleAttr);
		radius = getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
	}

	/**
	 * Draw a point on the graph where a dotted line is present.
	 * @param canvas The canvas on which lines are drawn
	 * @param x X position of the data point
	 * @param y Y position of the data point
	 * @param color Color in which the point will be displayed
	 */
	private void drawHaloPoint(final Canvas canvas, final double x, final double y, final int color){
		drawHalo(canvas, x, y, color, 1.5f * getRadius(), 0.5f * getRadius());
	}

	/**
	 * Draw a point on the graph.
	 * @param canvas The canvas on which lines are drawn
	 * @param x X position of the data point
	 * @param y Y position of the data point
	 * @param color Color in which the point will be displayed
	 * @param radiusOut Outer radius of the halo
	 * @param radiusIn Inner radius of the halo
	 */
	private void drawHalo(final Canvas canvas, final double x, final double y, final int color, final float radiusOut, final float radiusIn){
		// first draw a large circle in the specified color in order to create a ring/halo around points and line
		// endpoints so that the graph *line* isn't visible there.
		drawCircle(canvas, x, y, color, radiusOut);

		// then draw a smaller circle in the canvas background color as a fill for the above halo.
		drawCircle(canvas, x, y, canvasBackgroundColor, radiusIn);
	}

	/**
	 * Determines the segment color of the line connecting start and end and draws it.
	 * @param canvas The canvas on which lines are drawn
	 * @param start Beginning graph point of the line
	 * @param end Ending graph point of the line
	 * @param max Maximum y value of the range set for this series.
	 * @param maxSet Determines whether a maximum has been set for this series.
	 * @param min Minimum y value of the range set for this series.
	 * @param minSet Determines whether a minimum has been set for this series.
	 */
	private void drawSegment(final Canvas canvas, GraphPoint start, GraphPoint end, double max, boolean maxSet,
							 double min, boolean minSet){
		// Recursing with the endpoints swapped ensures every later step sees start with the lower
		// x value, which interpolateX's measurement from the lower point relies on.
		GraphPoint temp;
		if(start.getXValue() > end.getXValue()){
			temp = start;
			start = end;
			end = temp;
			drawSegment(canvas, start, end, max, maxSet, min, minSet);
			return;
		} else if(GraphUtil.approxEquals(start.getYValue(), end.getYValue())
				&& !(minSet && start.getYValue() < min) && !(maxSet && start.getYValue() > max)){
			// A level segment within the limits is drawn in the line color of its starting point.
			drawScaledLine(canvas, start.getXValue(), start.getYValue(), end.getXValue(), end.getYValue(),
					getLineColor(start.isHighlighted()));
			return;
		}

		// Check for definitively-good/bad segments (both elements past one value or the other)
		final boolean valueBelowMin = minSet && start.getYValue() <= min && end.getYValue() <= min;
		final boolean valueAboveMax = maxSet && start.getYValue() >= max && end.getYValue() >= max;
		if(valueBelowMin || valueAboveMax){
			drawScaledLine(canvas, start.getXValue(), start.getYValue(), end.getXValue(), end.getYValue(),
					negativeTextColor);
			return;
		} else {
			// These checks only pass when both limits are set; with a single limit, a segment on
			// the good side still falls through to the clipping code below and ends up in the
			// normal color.
			final boolean valueAboveMin = minSet && start.getYValue() >= min && end.getYValue() >= min;
			final boolean valueBelowMax = maxSet && start.getYValue() <= max && end.getYValue() <= max;
			if(valueAboveMin && valueBelowMax){
				drawScaledLine(canvas, start.getXValue(), start.getYValue(), end.getXValue(), end.getYValue(),
						normalColor);
				return;
			}
		}

		// Assume the line is 'good' everywhere unless it changes when calculating critical x values
		// until we've proven otherwise below.
		double startX = start.getXValue();
		double startY = start.getYValue();
		double endX = end.getXValue();
		double endY = end.getYValue();

		// Find critical X Values and draw lines illustrating intermediate transitional segments.
		if (minSet) {
			// Example: from (0, 2) to (10, 12) with min 5 gives a crossing at x 3, so 0..3 is
			// drawn negative and the normal part then starts at (3, 5).
			final double xCutoffMin = interpolateX(start.getXValue(), start.getYValue(), end.getXValue(),
					end.getYValue(), min);
			// A negative result means no crossing was found, since level segments were already
			// drawn above and return -1 here.
			if(xCutoffMin >= 0) {
				// draw the 'bad' segment here but record a new starting x-point if it's truncated from a 'good' line
				// segment.
				if (start.getYValue() <= min && end.getYValue() >= min) {
					drawScaledLine(canvas, start.getXValue(), start.getYValue(), xCutoffMin, min, negativeTextColor);
					startX = xCutoffMin;
					startY = min;
				} else if (start.getYValue() >= min && end.getYValue() <= min) {
					drawScaledLine(canvas, end.getXValue(), end.getYValue(), xCutoffMin, min, negativeTextColor);
					endX = xCutoffMin;
					endY = min;
				}
			}
		}
		if (maxSet) {
			// Draw the 'bad' segment here but record a new ending x-point if it's truncated from a 'good' line
			// segment.
			final double xCutoffMax = interpolateX(start.getXValue(), start.getYValue(), end.getXValue(),
					end.getYValue(), max);
			if(xCutoffMax >= 0) {
				// The max test reads the original endpoints, not the values clipped by min above,
				// so both cutoffs trim the same segment from opposite ends.
				if (start.getYValue() >= max && end.getYValue() <= max) {
					drawScaledLine(canvas, start.getXValue(), start.getYValue(), xCutoffMax, max, negativeTextColor);
					startX = xCutoffMax;
					startY = max;
				} else if (start.getYValue() <= max && end.getYValue() >= max) {
					drawScaledLine(canvas, end.getXValue(), end.getYValue(), xCutoffMax, max, negativeTextColor);
					endX = xCutoffMax;
					endY = max;
				}
			}
		}

		// What remains after both trims lies between the limits, so it is drawn in the normal
		// color.
		drawScaledLine(canvas, startX, startY, endX, endY, normalColor);
	}

	/**
	 * Check if the series are all empty and draw the lines
	 * and points that are inside the series.
	 * @param canvas The canvas on which lines are drawn
     */
	private void drawSeriesLines(Canvas canvas) {
		// Returning here means no range highlights, last reading line or halos are drawn for an
		// empty data set.
		if (LineSeries.allEmpty(series)) {
			return;
		}

		// Range highlights are drawn before the lines so that the lines appear on top of them.
		drawRangeHighlights(canvas, series);

		// Segments change color where they cross the minimum or maximum set for their series.
		GraphPoint furthestPoint = null;
		boolean hasMarker = false;
		for(final LineSeries s : series){
			if(s != null){
				drawSegments(canvas, s.getPoints(), s.getMax(), s.isMaxSet(), s.getMin(), s.isMinSet());
				if (showMetadata) {
					boolean markerDrawn = drawMealMarkers(canvas, s);
					// Once any series has a marker on its last point, the flag stays true, which
					// suppresses the end circles of every series.
					hasMarker = hasMarker ? hasMarker : markerDrawn;
				}
				if(!s.isEmpty()) {
					// The last point in list order is taken as the series end; the list is assumed
					// to be sorted by x.
					final GraphPoint endPoint = (GraphPoint) s.getPoints().get(s.getPoints().size() - 1);
					if (furthestPoint == null || endPoint.getXValue() > furthestPoint.getXValue())
						furthestPoint = endPoint;
				}
			}
		}

		if(furthestPoint != null){
			drawLastReadingLine(canvas, furthestPoint.getXValue());
		}

		// Don't draw the marker and the circle in the same spot.
		if (!hasMarker) {
			for(final LineSeries s : series){
				if(s != null && !s.isEmpty()) {
					final GraphPoint endPoint = (GraphPoint) s.getPoints().get(s.getPoints().size() - 1);
					// The halo is drawn last so that it covers the line ends beneath it.
					drawHaloPoint(canvas, endPoint.getXValue(), endPoint.getYValue(), getLineColor(endPoint.isHighlighted()));
				}
			}
		}
	}


	/**
	 * Draw the segments of the line.
	 * @param canvas The canvas to be drawn on.
	 * @param points The list of points.
	 * @param max Maximum y value of the range set for this series.
	 * @param maxSet Determines whether a maximum has been set for this series.
	 * @param min Minimum y value of the range set for this series.
	 * @param minSet Determines whether a minimum has been set for this series.
     */
	private void drawSegments(Canvas canvas, List points, double max, boolean maxSet, double min, boolean minSet){
		for (int i = 1; i < points.size(); i++){
			drawSegment(canvas, (GraphPoint) points.get(i - 1), (GraphPoint) points.get(i),
					max, maxSet, min, minSet);
		}
	}

	/**
	 * Draw the meal markers in the graph
	 * @param canvas Canvas to draw the meal markers one.
	 * @param series Series of the data set to be drawn.
	 * @return True if a marker was drawn on the last point of the series.
	 */
	private boolean drawMealMarkers(Canvas canvas, LineSeries series) {
		// Starting at -1 means the index is 0 at the first point once it is incremented.
		int index = -1;
		boolean drew = false;
		for (GraphPoint p : (List<GraphPoint>) series.getPoints()) {
			index++;
			Map labels = p.getLabels();
			if (labels == null) {
				continue;
			}
			// The meal type is stored under key "2": "1" marks a reading before a meal, "2" one after a meal.
			String tag = (String) p.getLabels().get("2");
			float x = getLineCanvasHelper().dataToPixelX(p.getXValue());
			float y = getLineCanvasHelper().dataToPixelY(p.getYValue());
			if (tag != null && tag.equals("1")) {
				BeforeMealView.drawMealMarker(getContext(), canvas, x, y, getLineColor(p.isHighlighted()));
			} else if (tag != null && tag.equals("2")) {
				AfterMealView.drawMealMarker(getContext(), canvas, x, y, getLineColor(p.isHighlighted()));
			} else {
				continue;
			}

			// A marker on the last reading takes the place of the last reading circle.
			if (index == series.getSize() - 1) {
				drew = true;
			}
		}
		return drew;
	}

	/**
	 * Draws a colored circle onto the canvas at graph coordinates (x,y).
	 * @param canvas The canvas on which the circle is drawn.
	 * @param x x-coordinate of the center of the circle.
	 * @param y y-coordinate of the center of the circle.
	 * @param color Color in which the point will be displayed.
	 * @param radius The radius of the circle in pixels.
	 */
	private void drawCircle(final Canvas canvas, double x, double y, final int color, final float radius){
		paint.setColor(color);
		final float pixelX = getLineCanvasHelper().dataToPixelX(x);
		final float pixelY = getLineCanvasHelper().dataToPixelY(y);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(pixelX, pixelY, radius, paint);
	}

	/**
	 * Interpolates along a segment of x values to find the x-value where the line drawn between points
	 * (startX, startY) and (endX, endY) crosses a generic straight line with y value 'value'.
	 *
	 * @param startX x-value of left point (point with lower x-value)
	 * @param startY y-value of left point (point with lower x-value)
	 * @param endX x-value of right point (point with higher x-value)
	 * @param endY y-value of right point (point with higher x-value)
	 * @param value y-value of generic horizontal line
	 * @return The x value of the crossing; startX if the segment is vertical; -1 if startY and endY are equal.
	 */
	private double interpolateX(double startX, double startY, double endX, double endY, double value){
		// A level line either never crosses value or lies along it, so -1 is returned for "no
		// single crossing".
		if(GraphUtil.approxEquals(startY, endY)){
			return -1;
		} else if(GraphUtil.approxEquals(startX, endX)){
			return startX;
		}

		// Measure from the point with the lower y-value.
		double baseX;
		double baseY;
		if (startY < endY) {
			baseX = startX;
			baseY = startY;
		} else {
			baseX = endX;
			baseY = endY;
		}

		// Example: (0, 2) to (10, 12) with value 5 gives (5 - 2) * 10 / 10 + 0 = 3. The result is
		// not clamped to the segment, so an x outside [startX, endX] is possible.
		return (value - baseY) * (endX - startX) / (endY - startY) + baseX;
	}

	/**
	 * Gets the canvas helper for this graph - in this case, a LineGraph canvas helper to access line-specific methods.
	 * @return This view's canvas helper.
	 */
	@Override
	public GraphCanvasHelper getCanvasHelper() {
		return getLineCanvasHelper();
	}

	/**
	 * Gets the line canvas helper with its own type, so that its line-specific methods can be used without a cast.
	 * @return This view's canvas helper.
     */
	public MultiSourceGraph getLineCanvasHelper() { return lineHelper; }

	/**
	 * Returns the radius of the last reading circle for this view.
	 * @return The radius, in pixels, of the last reading circle for this view.
     */
	public float getRadius() {
		return radius;
	}

	/**
	 * If there are any data points in the series, return that the last bar is omitted in order to
	 * save a bit of space to draw the last data point.
	 * @return True if the series has at least one data point.
     */
	@Override
	public boolean isLastBarOmitted(){
		// Throws a NullPointerException if called before setupDataSet, and also if any element of
		// the array is null.
		if(series.length == 0){
			return false;
		}
		for(final LineSeries s : series){
			if(!s.isEmpty()) return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(null != series){
			if(viewWidth > 0 && viewHeight > 0) {
				// Loading resets the bounds, so the time extensions and series limits below must
				// come after it.
				getLineCanvasHelper().load(series, getWidth(), getHeight(), viewWidth, viewHeight,
						yAxisWidth, dataPaddingRight, dataPadding, dataPaddingBottom);
				getLineCanvasHelper().extendMinX(startTime);
				getLineCanvasHelper().extendMaxX(endTime);
				// Limits set on a series widen the y range, so the min and max lines stay visible.
				getLineCanvasHelper().extendBounds(series);
			} else {
				// Drawing needs a positive logical size as well as data; a missing value fails
				// loudly instead of drawing nothing.
				throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
			}
		} else {
			throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
		}
		// Labels are drawn before the lines, so the lines are painted over them.
		drawDataLabels(canvas, series);
		drawSeriesLines(canvas);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Sets the radius of the last reading circle for this view.
	 * @param radius The new radius of the last reading circle.
	 */
	public void setRadius(float radius) {
		// Nonpositive radii are ignored.
		if(radius > 0) {
			this.radius = radius;
		}
	}

	public void setupDataSet(LineSeries[] newSeries){
		// The caller's array is stored as is, so later changes to it affect what gets drawn.
		series = newSeries;
	}
}
