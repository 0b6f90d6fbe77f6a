package epic.mychart.android.library.graphics;

/**
 * Represents a generic series of points with a name, label and color, and optional minimum and maximum values.
 */
abstract public class DataSeries {
	private int color;
	private final String name;
	private String label;
	private double max;		// Maximum and minimum values set for this series.
	private double min;
	/**
	 * A limit counts as present only through these flags, because max and min default to 0.
	 */
	private boolean maxSet, minSet, labelSet; // Used to determine whether the above items have been configured.

	DataSeries(final String name, int color) {
		this.name = name;
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {return label;}

	double getMax() {
		return max;
	}

	double getMin() {
		return min;
	}

	public boolean isEmpty(){
		return getSize() == 0;
	}

	abstract public int getSize();

	boolean isMaxSet() {
		return maxSet;
	}

	boolean isMinSet() {
		return minSet;
	}

	protected void setLabelSet(boolean labelSet) {
		this.labelSet = labelSet;
	}

	protected void setLabel(String label) {
		this.label = label;
		labelSet = true;
	}

	/**
	 * Setting a limit also marks the label as set.
	 */
	void setMax(double max) {
		this.max = max;
		maxSet = true;
		labelSet = true;
	}

	void setMin(double min) {
		this.min = min;
		minSet = true;
		labelSet = true;
	}
}
