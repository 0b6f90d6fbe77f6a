package epic.mychart.android.library.graphics;

import java.util.Arrays;

/**
 * A data series that directly holds values. This kind of series does not have x values.
 */
public class ValueSeries extends DataSeries {
	private LabeledValue[] points;

	private ValueSeries(String name, double[] ys, int color) {
		super(name, color);
		// points is set to an empty array before the labelled copies are built.
		points = new LabeledValue[0];
		LabeledValue[] tempPoints = new LabeledValue[ys.length];
		for (int i = 0; i < ys.length; i++) {
			tempPoints[i] = new LabeledValue(ys[i], "");
		}
		setLabelSet(true);
		points = Arrays.copyOf(tempPoints, ys.length);
	}

	/**
	 * Gets whether all of the values in the series are zero.
	 * @return True if the series is empty, false otherwise.
	 */
	@Override
	public boolean isEmpty() {
		// Zero values count as empty, so a series of all zeros reports true even when its array
		// has entries.
		for (LabeledValue point : points) {
			if (!GraphUtil.isZero(point.getValue())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets the number of points in the series.
	 * @return Size of the points list.
	 */
	public int getSize() {
		return points.length;
	}

	/**
	 * Gets the value of the point at index i, clamped to the first and last points.
	 * @param i Index of the point.
	 * @return The value of the point at index i.
     */
	public double getValue(int i) {
		// The index is clamped: -3 returns the first value and 99 the last. An empty series throws
		// ArrayIndexOutOfBoundsException.
		if (i <= 0) return points[0].getValue();
		else if (i >= getSize() - 1) return points[getSize() - 1].getValue();
		return points[i].getValue();
	}

	/**
	 * Gets whether or not the point with a y value of y exceeds the upper and lower bounds of the series.
	 * @param y The y value being checked.
	 * @return True if y exceeds the min or max bounds, false otherwise.
	 */
	public boolean exceedsBounds(double y) {
		// Values equal to a limit are within bounds; only strictly beyond counts.
		if (isMaxSet() && y > getMax()) {
			return true;
		}
		if (isMinSet() && y < getMin()) {
			return true;
		}
		return false;
	}


	/**
	 * Each builder wraps one series, so every build() call returns that same instance.
	 */
	public static class ValueSeriesBuilder {
		private final ValueSeries series;

		public ValueSeriesBuilder(String name, double[] ys, int color) {
			series = new ValueSeries(name, ys, color);
		}

		public ValueSeries build() {
			return series;
		}

		public ValueSeriesBuilder withLabel(String label) {
			series.setLabel(label);
			return this;
		}

		public ValueSeriesBuilder withMax(double max) {
			series.setMax(max);
			return this;
		}

		public ValueSeriesBuilder withMin(double min) {
			series.setMin(min);
			return this;
		}
	}
}
