package epic.mychart.android.library.graphics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a series of data points connected by lines.
 */
public class LineSeries extends DataSeries {
	private final List points = new ArrayList();
	private boolean anyHighlighted;

	/**
	 * Checks if all of the line series that make up the data points for the graph are empty or not.
	 * @param series Series objects being graphed.
	 * @return True if there are no points on the graph, false otherwise.
     */
	static public boolean allEmpty(final DataSeries[] series) {
		if (series == null) {
			return true;
		}

		for (final DataSeries line : series) {
			if (line != null && !line.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private LineSeries(String name, List points, int color) {
		super(name, color);
		// points is still empty when the constructor runs, so this clear has no effect here.
		this.points.clear();
		anyHighlighted = false;
		this.points.addAll(points);
		for (GraphPoint p : (List<GraphPoint>) this.points) {
			// Points in the list given at construction must be GraphPoint, or this cast fails.
			anyHighlighted |= p.isHighlighted();
		}
	}

	public List getPoints() {
		// A read-only view backed by the live list, so points added later show through it.
		return Collections.unmodifiableList(points);
	}

	public int getSize() {
		return points.size();
	}

	/**
	 * Is any of the points on the line series highlighted.
	 * @return True if any point is highlighted, false otherwise.
     */
	public boolean isAnyHighlighted() {
		return anyHighlighted;
	}

	public void addPoint(GraphPoint point){
		points.add(point);
		// Once any point is highlighted, the flag stays true; it is never recomputed.
		anyHighlighted |= point.isHighlighted();
	}

	public static class LineSeriesBuilder {
		private final LineSeries series;

		public LineSeriesBuilder(String name, int color) {
			this(name, new ArrayList(), color);
		}

		public LineSeriesBuilder(String name, List points, int color) {
			series = new LineSeries(name, points, color);
		}

		public LineSeries build() {
			return series;
		}

		public LineSeriesBuilder withLabel(String label) {
			series.setLabel(label);
			return this;
		}

		public LineSeriesBuilder withMax(double max) {
			series.setMax(max);
			return this;
		}

		public LineSeriesBuilder withMin(double min) {
			series.setMin(min);
			return this;
		}
	}

}
