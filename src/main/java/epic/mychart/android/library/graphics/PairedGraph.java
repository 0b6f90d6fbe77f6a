package epic.mychart.android.library.graphics;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Computes the Y range and the smallest value of a paired series.
 */
public class PairedGraph extends GraphCanvasHelper {
    private SeriesPair source;
    private double minimum;

    /**
     * Keeps the smallest Y seen; load resets minimum to Double.MAX_VALUE first, so with no points
     * getMinimum returns that value.
     */
    private void updateMinimum(double newVal) {
        if (minimum > newVal) {
            minimum = newVal;
        }
    }

    private void mergeSources(boolean ignoreSeriesOne, boolean ignoreSeriesTwo) {
        if (source == null) {
            return;
        }

        // The Y range always includes 0.
        extendMinY(0.0);

        // Indexes that keep their values between calls to nextPair.
        AtomicInteger seriesOneIndex = new AtomicInteger(0);
        AtomicInteger seriesTwoIndex = new AtomicInteger(0);

        while (true) {
            // nextPair's parameters mean ignore, as they are named.
            GraphPoint[] points = source.nextPair(seriesOneIndex, seriesTwoIndex, ignoreSeriesOne, ignoreSeriesTwo);
            GraphPoint one = points[0];
            GraphPoint two = points[1];

            // nextPair returns two nulls only once both included series are used up, which ends
            // the loop.
            if (one == null && two == null) {  // Exit when both series return null
                return;
            }

            if (one != null) {
                extendMaxY(one.getYValue());
                updateMinimum(one.getYValue());
            }

            if (two != null) {
                extendMaxY(two.getYValue());
                updateMinimum(two.getYValue());
            }
        }
    }

    public double getMinimum() {
        return minimum;
    }

    public void load(
        SeriesPair series,
        int width,
        int height,
        double xMin,
        double xMax,
        double yMin,
        double yMax,
        double baseX,
        double baseY,
        boolean ignoreSeriesOne,
        boolean ignoreSeriesTwo
    ) {
        // The layout is set before the points are merged so that extendMaxY works on the new
        // bounds.
        super.setupLayout(width, height, xMin, xMax, yMin, yMax, baseX, baseY);

        source = series;
        minimum = Double.MAX_VALUE;

        mergeSources(ignoreSeriesOne, ignoreSeriesTwo);
    }
}
