package epic.mychart.android.library.graphics;

import java.util.Map;

/**
 * Represents an X,Y point on a graph with additional labels.
 */
public class GraphPoint {
	private boolean hasY = true;
	private double xValue;
	private double yValue;
	private boolean highlighted;
	private Map labels;

	/**
	 * Creates a point for a graph series that uses only x-values.
	 * @param x The x value of this point.
	 * @param highlight Whether the point should be highlighted.
	 * @param moreLabels Additional labels for this point.
     */
	public GraphPoint(double x, boolean highlight, Map moreLabels){
		// A point made without y is stored at y 0, and hasY records that it has none.
		this(x, 0, highlight, moreLabels);
		hasY = false;
	}

	/**
	 * Creates a point for a graph series that uses both x and y values.
	 * @param x The x value of this point.
	 * @param y The y value of this point.
	 * @param highlight Whether the point should be highlighted.
	 * @param moreLabels Additional labels for this point.
	 */
	public GraphPoint(double x, double y, boolean highlight, Map moreLabels){
		xValue = x;
		yValue = y;
		highlighted = highlight;
		// The map is stored by reference, so any later changes to it are visible through this
		// point.
		labels = moreLabels;
	}

	public Map getLabels(){
		return labels;
	}

	public double getXValue(){
		return xValue;
	}

	public double getYValue(){
		return yValue;
	}

	public boolean isHighlighted(){
		return highlighted;
	}
}
