package epic.mychart.android.library.graphics;

/**
 * The y range comes from the series values, and the x range is never extended here.
 */
final class ValueSeriesCanvasHelper extends GraphCanvasHelper{
	private ValueSeries series;
	private boolean negativeSeen = false;

	private void updateRange(){
		for(int i = 0; i < series.getSize(); i++){
			double value = series.getValue(i);

			extendMinY(value);
			extendMaxY(value);

			if(value < 0){
				// Once a negative value is seen, the flag stays set.
				setNegativeSeen(true);
			}
		}
		// Example: values 3 and 7 give a y range of 0..7, whereas values -2 and 5 keep -2..5.
		if(!isNegativeSeen() && getMinY() > 0){
			// With positive values only, the y range starts at 0.
			extendMinY(0.0);
		}
	}

	public void setupSeries(ValueSeries valueSeries, int pixelWidth, int pixelHeight, double logicalWidth, double logicalHeight, double padLeft, double padRight, double yoffset, double xoffset) {
		// The layout is set first because setupLayout resets the bounds that updateRange then
		// extends.
		super.setupLayout(pixelWidth, pixelHeight, logicalWidth, logicalHeight, padLeft, padRight, yoffset, xoffset);
		series = valueSeries;
		updateRange();
	}

	/**
	 * Widens the x range to the shown span of time (epoch milliseconds), so date labels line up
	 * with the bars, which are placed by index.
	 */
	public void setStartTime(double startTime) {
		extendMinX(startTime);
	}

	public void setEndTime(double endTime) {
		extendMaxX(endTime);
	}

	/**
	 * Widens the y range to the series' limits, so the limit lines stay visible.
	 */
	public void applySeries(ValueSeries valueSeries) {
		extendBoundsWith(valueSeries);
	}

	boolean isNegativeSeen() {
		return negativeSeen;
	}

	void setNegativeSeen(boolean value) {
		negativeSeen = value;
	}
}
