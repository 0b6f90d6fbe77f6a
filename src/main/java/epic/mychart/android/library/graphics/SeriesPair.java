package epic.mychart.android.library.graphics;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pairs two line series so their points can be read together, one step at a time, in order of X value.
 */
public class SeriesPair extends DataSeries {
    private final LineSeries first;
    private final LineSeries second;
    private boolean flagged;

    public SeriesPair(String name, LineSeries first, LineSeries second, int color) {
        super(name, color);
        this.first = first;
        this.second = second;
        // Fixed at construction, so highlights changed on either series afterwards are not
        // reflected here.
        flagged = (first.isAnyHighlighted() || second.isAnyHighlighted());
    }

    @Override
    public int getSize() {
        return first.getSize() + second.getSize();
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Walks both series in X order like a merge. A series counts as exhausted from the start when
     * it is excluded by its flag or is null. Each call advances at least one index unless both are
     * exhausted, so repeated calls always end. Points are assumed sorted by X.
     */
    public GraphPoint[] nextPair(AtomicInteger seriesOneIndex, AtomicInteger seriesTwoIndex, boolean ignoreSeriesOne, boolean ignoreSeriesTwo) {
        GraphPoint one = null;
        GraphPoint two = null;

        // The effective size is 0 when a series is excluded, so its index never reaches any of its
        // points.
        int seriesOneSize = (!ignoreSeriesOne && this.first != null ? this.first.getSize() : 0);
        int seriesTwoSize = (!ignoreSeriesTwo && this.second != null ? this.second.getSize() : 0);

        if (seriesOneIndex.get() < seriesOneSize) {  // If we haven't reached the end of the series
            one = (GraphPoint) this.first.getPoints().get(seriesOneIndex.get());
        }
        if (seriesTwoIndex.get() < seriesTwoSize) {  // Same thing but for the other series
            two = (GraphPoint) this.second.getPoints().get(seriesTwoIndex.get());
        }

        if (one != null && two != null) {  // If both have yet to reach the end
            // Points with equal X are returned together and both indexes advance.
            if (one.getXValue() == two.getXValue()) {  // If their X values are the same
                seriesOneIndex.set(seriesOneIndex.get() + 1);
                seriesTwoIndex.set(seriesTwoIndex.get() + 1);
                return new GraphPoint[] { one, two };
            }
            else if (one.getXValue() < two.getXValue()) {  // If Series One's point comes before Series Two's, advance series one only
                seriesOneIndex.set(seriesOneIndex.get() + 1);
                return new GraphPoint[] { one, null };
            }
            else {  // Same thing, but series two's point comes first
                seriesTwoIndex.set(seriesTwoIndex.get() + 1);
                return new GraphPoint[] { null, two };
            }
        }
        else if (one != null) {  // If only series one has any values left
            seriesOneIndex.set(seriesOneIndex.get() + 1);

            return new GraphPoint[] { one, null };
        }
        else if (two != null) {  // If only series two has any values left
            seriesTwoIndex.set(seriesTwoIndex.get() + 1);

            return new GraphPoint[] { null, two };
        }
        else {  // If neither have any values left
            return new GraphPoint[] { null, null };
        }
    }
}
