package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import epic.mychart.android.library.R;

import java.util.Arrays;
import java.util.List;

/**
 * Represents a point graph that draws the points of its series along a middle line.
 */
public class PointGraphView extends GraphDataView {
	private LineSeries[] series;

	private final MultiSeriesGraph pointHelper = new MultiSeriesGraph();
	/**
	 * Field initializers run after the superclass constructor, so getContext() and getResources()
	 * are already available here.
	 */
	private String entryLabel = getContext().getString(R.string.wp_flowsheet_point_graph_entry);

	private int middleLineColor = getResources().getColor(R.color.wp_graph_point_middle_line);
	private float radius; // Circle radius for dots and halo around dot

	/**
	 * Creates a point graph view and sets the radius of the last reading circle.
	 * @param context Context from which to extract necessary attributes.
	 * @param attrs Attributes to apply to this view.
     */
	public PointGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
	}

	/**
	 * Creates a point graph view and sets the radius of the last reading circle.
	 * @param context Context from which to extract necessary attributes.
	 * @param attrs Attributes to apply to this view.
	 * @param styleAttr The style attributes for this graph.
	 */
	public PointGraphView(Context context, AttributeSet attrs, int styleAttr) {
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
	 * Draw the middle line of the point graph.
	 * @param canvas The canvas to be drawn on.
     */
	private void drawMiddleLine(Canvas canvas) {
		final double startX = getPointCanvasHelper().getLeftPadding();
		final double endX = getPointCanvasHelper().getRightEdge();
		// Uses viewHeight, a logical value, as the y coordinate of the middle line.
		final double yValue = viewHeight / 2.0;

		drawLine(canvas, startX, yValue, endX, yValue, middleLineColor);
	}

	/**
	 * Draw a point at (x, y) on the visible canvas.
	 * @param canvas The canvas on which lines are drawn
	 * @param x X position of the data point
	 * @param y Y position of the data point
	 * @param color Color in which the point will be displayed
     */
	private void drawPoint(Canvas canvas, double x, double y, int color) {
		drawCircle(canvas, x, y, color, getRadius());
	}


	/**
	 * Draws a colored circle onto the canvas at graph coordinates (x,y).
	 * @param canvas The canvas on which the circle is drawn.
	 * @param x x-coordinate of the center of the circle.
	 * @param y y-coordinate of the center of the circle.
	 * @param color Color in which the point will be displayed.
	 * @param radius The radius of the circle in pixels.
     */
	private void drawCircle(Canvas canvas, double x, double y, int color, float radius) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);

		final float pixelX = getPointCanvasHelper().dataToPixelX(x);
		final float pixelY = getPointCanvasHelper().dataToPixelY(y);

		canvas.drawCircle(pixelX, pixelY, radius, paint);
	}

	/**
	 * Draw the points of every series, with a halo on the last point of each.
	 * @param canvas The canvas to be drawn on.
     */
	private void drawPoints(final Canvas canvas){
		if (LineSeries.allEmpty(series)) {
			return;
		}

		// Unlike the line graph, this loop does not skip null entries, so a null series causes a
		// NullPointerException.
		for(final LineSeries s : series){
			drawPointList(canvas, s.getPoints());
			if(!s.isEmpty()){
				final GraphPoint last = (GraphPoint) s.getPoints().get(s.getPoints().size() - 1);
				// Point halos always use the normal color, whether or not a point is highlighted.
				drawHaloPoint(canvas, last.getXValue(), last.getYValue(), normalColor);
			}
		}
	}

	/**
	 * Draw a list of points for a single series group.
	 * @param canvas The canvas to be drawn on.
	 * @param points The list of points.
	 */
	private void drawPointList(Canvas canvas, List points){
		for (GraphPoint point : (List<GraphPoint>) points) {
			drawPoint(canvas, point.getXValue(), point.getYValue(), normalColor);
		}
	}

	/**
	 * Draws the entry label in the left padding, level with the middle line.
	 * @param canvas The canvas to be drawn on.
     */
	private void drawEntryLabel(final Canvas canvas){
		if(GraphUtil.isBlank(entryLabel)) return;
		final int color = textColor;
		// The label is centered horizontally within the left padding.
		final double textX = getPointCanvasHelper().getLeftPadding() / 2.0;
		final double textY = viewHeight / 2.0;
		final String textValue = entryLabel;

		drawFittedLabel(canvas, textValue, color, textX, textY);
	}

	/**
	 * Gets the canvas helper for this graph
	 * @return This view's canvas helper
	 */
	@Override
	public GraphCanvasHelper getCanvasHelper() {
		return getPointCanvasHelper();
	}

	/**
	 * Gets the point canvas helper with its own type, so that its point-specific methods can be used without a cast.
	 * @return This view's canvas helper.
     */
	public MultiSeriesGraph getPointCanvasHelper() { return pointHelper; }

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
				getPointCanvasHelper().load(series, getWidth(), getHeight(), viewWidth, viewHeight,
						yAxisWidth, dataPaddingRight, dataPadding, dataPaddingBottom);
				// No extendBounds call is made here, so series limits do not affect this graph's y
				// range.
				getPointCanvasHelper().extendMinX(startTime);
				getPointCanvasHelper().extendMaxX(endTime);
			} else {
				throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
			}
		} else {
			throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
		}
		// The middle line is drawn first so that the points and halos sit on top of it.
		drawMiddleLine(canvas);
		drawEntryLabel(canvas);
		drawPoints(canvas);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Sets the radius of the last reading circle for this view.
	 * @param radius The new radius of the last reading circle.
     */
	public void setRadius(float radius){
		// Nonpositive radii are ignored.
		if(radius > 0) {
			this.radius = radius;
		}
	}

	/**
	 * Sets the data set for the graph.
	 * @param newSeries New data set to be drawn on the graph.
     */
	public void setupDataSet(LineSeries[] newSeries){
		// A shallow copy: the array is duplicated, but the series objects in it are shared with
		// the caller.
		series = Arrays.copyOf(newSeries, newSeries.length);
	}
}
