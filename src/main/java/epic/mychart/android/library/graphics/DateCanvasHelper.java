package epic.mychart.android.library.graphics;

import java.util.Date;

/**
 * Graph canvas helper whose x range is set by a start and end date.
 */
public class DateCanvasHelper extends GraphCanvasHelper {
	private HourlyGraph series;
	private Date startDate;
	private Date endDate;

	private void applyDateRange(){
		// The x bounds cover the given date range, whatever points there are.
		extendMinX(startDate.getTime());
		extendMaxX(endDate.getTime());
	}

	/**
	 * Apply the highest and lowest values to the canvas.
	 */
	private void applyPointBounds(){
		if(series == null) return;
		for(final RunningStatistics point : series.getBuckets()){
			if(point != null){
				extendMinY(point.getMinimum());
				extendMaxY(point.getMaximum());
			}
		}
	}

	/**
	 * Set up the layout and the start and end dates, and apply the range and point bounds.
	 */
	public void setupWithDates(HourlyGraph newSeries, int width, int height, double logicalWidth, double logicalHeight, final double yaxWidth, final double dp, final double dataPadding, final double dataPaddingBot, Date start, Date end){
		// The layout must come first because it resets the bounds that the date and point methods
		// then extend.
		super.setupLayout(width, height, logicalWidth, logicalHeight, yaxWidth, dp, dataPadding, dataPaddingBot);
		series = newSeries;
		startDate = start;
		endDate = end;
		applyDateRange();
		applyPointBounds();
	}
}
