package epic.mychart.android.library.trackmyhealth;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.graphics.GraphPoint;
import epic.mychart.android.library.graphics.LineSeries;
import epic.mychart.android.library.graphics.SeriesPair;
import epic.mychart.android.library.graphics.ValueSeries;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Utility class for creating graphs from Flowsheet data
 * 
 *
 */
public final class FlowsheetGraphs {

	private FlowsheetGraphs() {}

	/**
	 * Add points to the series from the readings passed into it, summing readings that fall into the same interval.
	 */
	private static void addPoints(LineSeries series, List<FlowsheetReading> readings, Date startDate, String hoursStatus) {
		addBinnedPoints(series, readings, startDate, hoursStatus, false);
	}

	/**
	 * Readings are ordered newest first. Walks from the oldest reading at or after startDate
	 * toward the newest, summing values whose truncated time falls in the same bin and emitting
	 * one point per bin. With convertDate each point moves to the middle of its interval.
	 */
	private static void addBinnedPoints(LineSeries series, List<FlowsheetReading> readings, Date startDate, String hoursStatus, boolean convertDate) {
		int readingsPos = findStartIndex(readings, startDate);

		// No reading on or after startDate, so nothing is plotted.
		if (readingsPos == -1) {
			return;
		}

		FlowsheetReading firstReading = readings.get(readingsPos);

		int[] hours = getTickHours(hoursStatus);
		Date previousDate = DateUtil.truncate(firstReading.getTakenTime(), hours);
		double summedValues = firstReading.getNumericValue();

		if(readings.size() > 1) {
			// Loop through the FlowsheetReadings, but walk backwards as readings are ordered newest to oldest
			FlowsheetReading reading;
			for (int i = readingsPos - 1; i >= 0; i--) {
				if(previousDate == null) {
					continue;
				}

				reading = readings.get(i);
				Date currentReadingDate = reading.getTakenTime();
				Date currentDate = DateUtil.truncate(currentReadingDate, hours);
				if(previousDate.compareTo(currentDate) == 0) {
					summedValues += reading.getNumericValue();
				} else {
					long offset = convertDate ? getIntervalSeconds(hoursStatus, previousDate) * 1000L : 0L;
					// The abnormal flag comes from the first reading of the next bin, not the one
					// being closed.
					series.addPoint(new GraphPoint(previousDate.getTime() + offset, summedValues, reading.isAbnormal(), null));
					summedValues = reading.getNumericValue();
					previousDate = currentDate;
				}
			}
		}

		// Emits the last open bin; its abnormal flag is always false.
		if(previousDate != null) {
			long offset = convertDate ? getIntervalSeconds(hoursStatus, previousDate) * 1000L : 0L;
			series.addPoint(new GraphPoint(previousDate.getTime() + offset, summedValues, false, null));
		}
	}

	private static void addRawPoints(LineSeries series, List<FlowsheetReading> readings, Date startDate) {
		// Add the readings to the graph
		int readingsPos = findStartIndex(readings, startDate);

		// Loop through the FlowsheetReadings, but walk backwards as readings are ordered newest to oldest
		FlowsheetReading reading;
		// When findStartIndex returns -1 the loop body never runs, so an empty result adds no
		// points.
		for (int i = readingsPos; i >= 0; i--) {
			reading = readings.get(i);
			double x = reading.getTakenTime().getTime();
			if(reading.isNumeric()) {
				double y = reading.getNumericValue();
				boolean isAbnormal = reading.isAbnormal();
				series.addPoint(new GraphPoint(x, y, isAbnormal, reading.getMetadata()));
			} else {
				series.addPoint(new GraphPoint(x, reading.isAbnormal(), reading.getMetadata()));
			}
		}
	}

	/**
	 * Create a graph for a {@link epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings}.
	 * @param row
	 *            The {@link FlowsheetRowWithReadings} used to generate the graph.
	 * @param startDate
	 *            The optional start date for when the graph should start
	 *            (inclusive of data from this date). Pass null for all data.
	 * @return A series with the readings summed per day.
	 */
	public static ValueSeries createSummedGraph(
			FlowsheetRowWithReadings row, Date startDate) {
		String name = row.getName();
		String description = row.getUnit();
		Date currentDate = new Date();
		double[] values;
		int numDays;

		if (startDate == null) {
			// With no startDate the span starts at the oldest reading, which is the last element;
			// an empty readings list fails here.
			numDays = DateUtil.daysBetween(row.getReadings().get(row.getReadings().size() - 1).getTakenTime(), currentDate);
		} else {
			numDays = DateUtil.daysBetween(startDate, currentDate);
		}

		// One slot per day from the first day through today.
		values = new double[numDays + 1];

		for (FlowsheetReading reading : row.getReadings()) {
			Date readingTakenTime = reading.getTakenTime();

			if (startDate != null && readingTakenTime.before(startDate)) {
				// Readings are newest first, so the first one older than startDate ends the scan.
				break;
			}

			int diff = DateUtil.daysBetween(reading.getTakenTime(), currentDate);
			// Index is numDays minus days before now: today is the last slot.
			values[numDays - diff] += reading.getNumericValue();
		}

		ValueSeries.ValueSeriesBuilder builder = new ValueSeries.ValueSeriesBuilder(name, values, row.getDecimals());

		if(!StringUtils.isBlank(description)) {
			builder.withLabel(description);
		}

		if(row.hasWarningMaxValue()) {
			builder.withMax(row.getWarningMaxValue());
		}

		if(row.hasWarningMinValue()) {
			builder.withMin(row.getWarningMinValue());
		}

		return builder.build();
	}

	/**
	 * Create one to two graphs for a {@link epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings}.
	 * @param row
	 *            The {@link FlowsheetRowWithReadings} used to generate the graph.
	 * @param startDate
	 *            The optional start date for when the graph should start
	 *            (inclusive of data from this date). Pass null for all data.
	 * @return An array with 1 series if the input parameter row does not have a
	 *         second row or 2 series if it does.
	 */
	public static LineSeries[] createGraphs(FlowsheetRowWithReadings row, Date startDate) {
		String name = row.getName();
		String description = row.getUnit();
		boolean isNumeric = row.isNumeric();

		LineSeries series;
		LineSeries.LineSeriesBuilder builder = new LineSeries.LineSeriesBuilder(name, row.getDecimals());

		if(!StringUtils.isBlank(description)) {
			builder.withLabel(description);
		}

		if(isNumeric) {
			if(row.hasWarningMaxValue()) {
				builder.withMax(row.getWarningMaxValue());
			}

			if(row.hasWarningMinValue()) {
				builder.withMin(row.getWarningMinValue());
			}
		}

		series = builder.build();

		if(row.isCumulative()) {
			addPoints(series, row.getReadings(), startDate, "3");
		} else {
			addRawPoints(series, row.getReadings(), startDate);
		}

		LineSeries[] graphs;
		// Create a second series when the row has a second row
		if (row instanceof FlowsheetTwoRowsWithReadings) {
			FlowsheetTwoRowsWithReadings twoRows = (FlowsheetTwoRowsWithReadings) row;

			LineSeries secondSeries;

			name = twoRows.getSecondName();
			description = twoRows.getSecondUnit();
			isNumeric = row.isNumeric();

			LineSeries.LineSeriesBuilder secondBuilder = new LineSeries.LineSeriesBuilder(name, row.getDecimals());
			if(!StringUtils.isBlank(description)) {
				secondBuilder.withLabel(description);
			}

			if(isNumeric) {
				if(twoRows.hasSecondWarningMaxValue()) {
					secondBuilder.withMax(twoRows.getSecondWarningMaxValue());
				}

				if(twoRows.hasSecondWarningMinValue()) {
					secondBuilder.withMin(twoRows.getSecondWarningMinValue());
				}
			}

			secondSeries = secondBuilder.build();

			if(twoRows.isSecondCumulative()) {
				addPoints(secondSeries, twoRows.getSecondReadings(), startDate, "3");
			} else {
				addRawPoints(secondSeries, twoRows.getSecondReadings(), startDate);
			}

			graphs = new LineSeries[]{series, secondSeries};
		// Otherwise, only return the main graph
		} else {
			graphs = new LineSeries[]{ series };
		}

		return graphs;
	}

	public static SeriesPair createInsulinGraph(FlowsheetInsulinRowWithReadings row, Date startDate) {
		LineSeries series, secondSeries;

		series = new LineSeries.LineSeriesBuilder(row.getBasalRow()
				.getName(), row.getDecimals()).build();
		addBinnedPoints(series, row.getBasalRow()
				.getReadings(), startDate, row.getRangeCode(), true);

		secondSeries = new LineSeries.LineSeriesBuilder(row.getBolusRow()
				.getName(), row.getDecimals()).build();
		addBinnedPoints(secondSeries, row.getBolusRow()
				.getReadings(), startDate, row.getRangeCode(), true);

		return new SeriesPair(row.getName(), series, secondSeries, row.getDecimals());
	}

	/**
	 * Look up the calendar fields to truncate for the given hours status.
	 */
	public static int[] getTickHours(String hoursStatus) {
		// Each array lists Calendar field numbers handed to DateUtil.truncate; more entries mean
		// coarser bins.
		switch(hoursStatus) {
			case "5":
				return new int[]{5, 11, 12, 13, 14};

			case "3":
				return new int[]{11, 12, 13, 14};

			case "2":
				return new int[]{12, 13, 14};

			default:
				return new int[]{14};
		}
	}

	/**
	 * Walk the current provided list and get the index at which data should start to be graphed.
	 * @param readings The list of readings.
	 * @param startDate The day before which data should be ignored.
	 * @return The index at which graphing should start.
	 */
	private static int findStartIndex(List<FlowsheetReading> readings, Date startDate) {
		FlowsheetReading reading;

		if(startDate == null) {
			// Null startDate means start from the oldest reading, the last index.
			return readings.size() - 1;
		}

		// Scans from oldest to newest and returns the first reading at or after startDate, or -1
		// if all are older.
		for (int i = readings.size() - 1; i >= 0; i--) {
			reading = readings.get(i);
			if(!reading.getTakenTime().before(startDate)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Get the offset in seconds that places a point in the middle of its interval.
	 * @param hoursStatus The status that determines the interval.
	 * @param labelDate The start of the interval.
	 * @return Half the length of the interval, in seconds.
	 */
	public static long getIntervalSeconds(String hoursStatus, Date labelDate) {
		switch(hoursStatus) {
			case "3":
				return 12 * 60 * 60;

			case "2":
				return (60 * 60) / 2;

			case "5":
				// Half the length of the month starting at labelDate
				Calendar calendar = Calendar.getInstance(LocaleUtil.getFormatterJavaLocale());
				calendar.setTime(labelDate);
				calendar.add(Calendar.MONTH, 1);
				int daysBetween = DateUtil.daysBetween(labelDate, calendar.getTime());
				// Example: a 30-day month gives 15 days, or 1,296,000 seconds.
				return (long)(((float)daysBetween / 2f) * (24L * 60L * 60L));

			default:
				return 0;
		}
	}
}
