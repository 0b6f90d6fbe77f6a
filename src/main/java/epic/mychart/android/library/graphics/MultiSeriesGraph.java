/*
 * Holds an array of line series and, when loaded, runs setupLayout and then passes every point's X
 * value to both extendMinX and extendMaxX. The order in load matters: the array must be stored
 * before accumulateSources reads it, and subclasses such as MultiSourceGraph read it back through
 * getSources.
 */
package epic.mychart.android.library.graphics;

import java.util.List;

/**
 * Holds several line series and computes the X range of their points.
 */
class MultiSeriesGraph extends GraphCanvasHelper {

    private LineSeries[] sources;

    private void accumulateSources() {
        // A null array skips the pass entirely, and null entries inside the array are skipped one
        // by one.
        if (sources == null) {
            return;
        }

        for (LineSeries series : sources) {
            if (series != null) {
                for (GraphPoint point : (List<GraphPoint>) series.getPoints()) {
                    extendMinX(point.getXValue());
                    extendMaxX(point.getXValue());
                }
            }
        }
    }

    LineSeries[] getSources() {
        return sources;
    }

    public void load(
        LineSeries[] seriesList,
        int width,
        int height,
        double xMin,
        double xMax,
        double yMin,
        double yMax,
        double baseX,
        double baseY
    ) {
        super.setupLayout(width, height, xMin, xMax, yMin, yMax, baseX, baseY);

        sources = seriesList;

        accumulateSources();
    }
}
