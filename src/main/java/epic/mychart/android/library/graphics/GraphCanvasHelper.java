package epic.mychart.android.library.graphics;

/**
 * Handles canvas-specific logic for transforming the points of a graph into pixel coordinates, and tracks the
 * minimum and maximum values of the data being drawn.
 */
abstract class GraphCanvasHelper {
	private double maxX; // Maximum value of x for this view's data set.
	private double minX; // Minimum value of x for this view's data set.
	private double maxY; // Maximum value of y for this view's data set.
	private double minY; // Minimum value of y for this view's data set.
	/**
	 * Ranges are clamped at 0 so that an unset bound never yields a negative range.
	 */
	private double rangeX; // range of x values represented by the provided datasets.
	private double rangeY; // range of y values represented by the provided datasets.

	// Information about the canvas that this helper will be using.
	private int pixelWidth;
	private int pixelHeight;
	private double logicalWidth;
	private double logicalHeight;
	private double padLeft;
	private double padRight;
	private double padTop;
	private double padBottom;

	private void updateRangeX(){
		setRangeX(maxX - minX);
	}

	private void updateRangeY(){
		setRangeY(maxY - minY);
	}

	private void setRangeX(double newRangeX){
		// Right after a reset only one bound is finite, so the difference is negative and clamps
		// to 0 until both sides have been extended.
		rangeX = newRangeX > 0 ? newRangeX : 0;
	}

	private void setRangeY(double newRangeY){
		rangeY = newRangeY > 0 ? newRangeY : 0;
	}

	/**
	 * Converts an x position on the screen to a position on the logical graph.
	 * @param pixelPos Position on the screen, pixels
	 * @return Position on the graph's logical space.
	 */
	private double pixelToLogicalX(final float pixelPos){
		if(GraphUtil.isZero(pixelWidth)) return -1.0;
		final double ratio = pixelPos / pixelWidth;
		return ratio * logicalWidth;
	}

	/**
	 * Resets the bounds so that the next values extend them.
	 */
	private void resetBounds(){
		// Double.MIN_VALUE is the smallest positive double, not the most negative one, so maxY
		// stays positive until a larger value arrives. An all-negative data set therefore keeps a
		// max just above 0.
		maxX = Double.MIN_VALUE;
		minX = Double.MAX_VALUE;
		maxY = Double.MIN_VALUE;
		minY = Double.MAX_VALUE;
	}

	double dataToLogicalX(double x){
		final double plotWidth = getLogicalPlotWidth();
		// -1 is returned as a sentinel when there is no plot width; callers receive it as a
		// coordinate.
		if(GraphUtil.isZero(plotWidth)) return -1.0;
		// When every x value is equal, the points are centered horizontally in the plot.
		if(GraphUtil.isZero(rangeX)) return plotWidth / 2.0 + padLeft;
		// Example: with minX 10, range 20, plot width 100 and left pad 5, x 20 maps to 0.5 * 100 +
		// 5 = 55.
		return ((x - minX) / rangeX) * plotWidth + padLeft;
	}

	float dataToPixelY(final double y){
		final double logicalY = dataToLogicalY(y);
		return logicalToPixelY(logicalY);
	}

	double dataToLogicalY(final double y){
		final double plotHeight = getLogicalPlotHeight();
		if(GraphUtil.isZero(plotHeight)) return -1.0;
		// When every y value is equal, the points are centered vertically in the plot.
		if(GraphUtil.isZero(rangeY)) return plotHeight / 2.0 + padBottom;
		return ((y - minY) / rangeY) * plotHeight + padBottom;
	}

	void extendMaxX(double x){
		// Bounds only ever widen; only setupLayout narrows them again.
		if(maxX < x){
			maxX = x;
			updateRangeX();
		}
	}

	void extendMaxY(double y){
		if(maxY < y){
			maxY = y;
			updateRangeY();
		}
	}

	void extendMinX(double x){
		if(minX > x){
			minX = x;
			updateRangeX();
		}
	}

	void extendMinY(double y){
		if(minY > y){
			minY = y;
			updateRangeY();
		}
	}

	public void extendBoundsWith(DataSeries series){
		DataSeries[] extLine = new DataSeries[]{series};
		extendBounds(extLine);
	}

	public void extendBounds(DataSeries[] serieses){
		// If any of the series included limits, set them here so that they're automatically plotted.
		for(final DataSeries s : serieses){
			if(s.isMaxSet()) extendMaxY(s.getMax());
			if(s.isMinSet()) extendMinY(s.getMin());
		}
	}

	public int getPixelWidth() {
		return pixelWidth;
	}

	float getRightPixel(){
		return toPixelLength(getRightEdge());
	}

	float getLeftPixel(){
		return toPixelLength(getLeftPadding());
	}

	float getBottomPixel(){
		return logicalToPixelY(getBottomPadding());
	}

	double getPixelPlotWidth(){
		return getRightPixel() - getLeftPixel();
	}

	double getLogicalPlotHeight(){
		return logicalHeight - padTop - padBottom;
	}

	double getLogicalPlotWidth(){
		return logicalWidth - padLeft - padRight;
	}

	double getRightEdge(){
		return getLogicalPlotWidth() + padLeft;
	}

	double getLeftPadding(){
		return padLeft;
	}

	double getBottomPadding(){
		return padBottom;
	}

	double getLogicalHeight() {
		return logicalHeight;
	}

	double pixelToRatioX(final float pixelPos){
		final double logicalWidth = getLogicalPlotWidth();
		if(GraphUtil.isZero(logicalWidth)) return -1.0;
		final double logicalX = (pixelToLogicalX(pixelPos) - padLeft);
		return logicalX / logicalWidth;
	}

	// Get methods for the bounds, which are only changed by the extend methods.
	double getMaxX(){
		return maxX;
	}

	double getMaxY(){
		return maxY;
	}

	double getMinX(){
		return minX;
	}

	double getMinY(){
		return minY;
	}

	double getRangeY(){
		return rangeY;
	}

	public void setupLayout(int pixelWidth, int pixelHeight, double logicalWidth, double logicalHeight, double padLeft, double padRight, double padTop, double padBottom){
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
		this.logicalWidth = logicalWidth;
		this.logicalHeight = logicalHeight;
		this.padLeft = padLeft;
		this.padRight = padRight;
		this.padTop = padTop;
		this.padBottom = padBottom;

		// Every layout change clears the bounds, so data and limits must be applied again
		// afterwards.
		resetBounds();
	}

	/**
	 * Converts a logical value to a pixel length.
	 * @param length Distance in logical units.
	 * @return The equivalent distance in pixels.
	 */
	float toPixelLength(final double length){
		if(GraphUtil.isZero(logicalWidth)) return -1.0f;
		return (float) (pixelWidth * (length / logicalWidth));
	}

	public double logicalToDataX(final double logical){
		final double logicalPlotWidth = getLogicalPlotWidth();
		if(GraphUtil.isZero(logicalPlotWidth)){
			return -1;
		}
		final double ratio = (logical - padLeft) / logicalPlotWidth;
		return ratio * rangeX + minX;
	}

	/**
	 * Converts a y position on the logical canvas to a y position on the screen. Note that logical y
	 * counts up from the bottom of the screen; however, on the canvas, y counts Down - the top of the screen is
	 * y=0, and increments downward.
	 * @param logicalPos LOGICAL y position of the point.
	 * @return A position that can be taken literally to draw a point of the line on the canvas.
	 */
	float logicalToPixelY(final double logicalPos){

		if(GraphUtil.isZero(logicalHeight)) return -1.0f;
		// Flips the axis. Example: with a pixel height of 200 and a logical height of 100, logical
		// 25 maps to 200 - 50 = 150 pixels from the top.
		return (float) (pixelHeight - pixelHeight * (logicalPos / logicalHeight));
	}

	/**
	 * Converts an x position on the real data set to a position on the canvas.
	 * @param x X-point to convert.
	 * @return A position that can be taken literally to draw a point of the data point on the canvas.
	 */
	float dataToPixelX(final double x){
		final double logicalX = dataToLogicalX(x);
		return toPixelLength(logicalX);
	}
}
