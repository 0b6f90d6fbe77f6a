package epic.mychart.android.library.graphics;

/**
 * A value with an accompanying text label.
 */
public final class LabeledValue {
	private double value;
	private String label;

	public LabeledValue(double pointValue, int numPlaces) {
		this(pointValue, GraphUtil.formatValue(pointValue, numPlaces));
	}

	public LabeledValue(double pointValue, String labelValue) {
		value = pointValue;
		label = labelValue;
	}

	public String getLabel() {
		return label;
	}

	public double getValue() {
		return value;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof LabeledValue)) {
			return false;
		}
		LabeledValue p = (LabeledValue) object;
		// Equality allows a tolerance, so the hash cannot depend on the exact value.
		return GraphUtil.approxEquals(getValue(), p.getValue());
	}

	@Override
	public int hashCode() {
		return LabeledValue.class.hashCode();
	}
}
