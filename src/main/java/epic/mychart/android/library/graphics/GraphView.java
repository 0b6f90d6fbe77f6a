/*
 * Turns a flowsheet row into one of four graph views and keeps it as the bottom child of a frame,
 * with a centred message text on top. setData stores the row, range and requested type and calls
 * show. show removes the previous graph view, builds the series through FlowsheetGraphs, records
 * whether any point exists and whether any is abnormal, and adds the new view. toggleTrend reruns
 * show with LINE or BAR, for bar rows only, and showMessage hides the graph without removing it.
 * reset clears everything except the last-reading-line setting, which carries over to every later
 * graph.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.trackmyhealth.FlowsheetGraphs;
import epic.mychart.android.library.trackmyhealth.FlowsheetInsulinRowWithReadings;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;

import java.util.Date;

/**
 * The graph cell of a flowsheet row: holds one graph view of the kind the row asks for (line,
 * bar, point or insulin) and a message shown instead of it when there is nothing to draw.
 *
 * A row drawn as bars (daily sums) can be switched to its trend, the same readings drawn as a
 * line, by a long press; the {@link #trendListener} hears of each switch.
 */
public class GraphView extends FrameLayout {

    /**
     * How a row is graphed. The server names a row's graph types by code: "1" line, "2" bar
     * (readings summed per day), "3" point; insulin rows are made by the client.
     */
    public enum GraphType {
        LINE("1"),
        BAR("2"),
        POINT("3"),
        INSULIN("4");

        private final String code;

        GraphType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /** The type for a server code; an unknown or missing code means a line. */
        public static GraphType getEnum(String code) {
            for (GraphType type : values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return LINE;
        }
    }

    /** Told when the user switches a row between its daily sums and its trend. */
    public interface TrendListener {
        void onTrendChanged(boolean showTrend, String rowId);
    }

    /**
     * Public and optional; toggleTrend checks it for null before calling it.
     */
    public TrendListener trendListener;

    private final TextView messageView;
    private GraphDataView dataView;
    private FlowsheetRowWithReadings row;
    private DayWeekMonthYear range;
    /**
     * requestedType is what the caller asked for and decides whether a trend exists; shownType is
     * what is on screen, which is LINE while a bar row shows its trend.
     */
    private GraphType requestedType;
    private GraphType shownType;
    private boolean showingTrends;
    private boolean abnormal;
    private boolean dataPoints;
    /**
     * Not cleared by reset, so it applies to every graph built later until it is changed.
     */
    private boolean tryShowLastReadingLine;

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setVisibility(GONE);
        // Added first; graph views are later inserted at index 0, so this text always sits above
        // them.
        addView(messageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning toggleTrend's result consumes the long press only when the row
                // actually switched.
                return toggleTrend();
            }
        });
    }

    /** Clears the graph and the message, ready for another row. */
    public void reset() {
        if (dataView != null) {
            removeView(dataView);
            dataView = null;
        }
        messageView.setVisibility(GONE);
        messageView.setText(null);
        row = null;
        range = null;
        requestedType = null;
        shownType = null;
        showingTrends = false;
        abnormal = false;
        dataPoints = false;
    }

    /**
     * Draws the readings of a row over a range in the given way.
     *
     * @param row   the row and its readings
     * @param range the span of time shown, which ends now
     * @param type  the kind of graph
     */
    public void setData(FlowsheetRowWithReadings row, DayWeekMonthYear range, GraphType type) {
        this.row = row;
        this.range = range;
        this.requestedType = type;
        // A new row always starts on its own type, even if the previous row was showing its trend.
        this.showingTrends = false;
        show(type);
    }

    private void show(GraphType type) {
        // Only one graph view is kept as a child; the old one is removed before a new one is
        // built.
        if (dataView != null) {
            removeView(dataView);
        }
        shownType = type;
        // With no range the start is null, and the dates are not set on the view further down.
        Date start = range == null ? null : range.getStartDate();
        Context context = getContext();
        switch (type) {
            case BAR: {
                ValueSeries sums = FlowsheetGraphs.createSummedGraph(row, start);
                BarGraphView bars = new BarGraphView(context, null);
                bars.setupBarData(sums);
                dataView = bars;
                dataPoints = !sums.isEmpty();
                abnormal = false;
                // A bar row is abnormal when any daily sum is outside the series bounds; the flag
                // is reset first so a previous row cannot leak into it.
                for (int i = 0; i < sums.getSize(); i++) {
                    abnormal |= sums.exceedsBounds(sums.getValue(i));
                }
                break;
            }
            case INSULIN: {
                // The cast requires an insulin row here; any other row type throws
                // ClassCastException.
                SeriesPair pair = FlowsheetGraphs.createInsulinGraph((FlowsheetInsulinRowWithReadings) row, start);
                InsulinGraphView insulin = new InsulinGraphView(context, null);
                insulin.setupData(pair);
                dataView = insulin;
                dataPoints = !pair.isEmpty();
                abnormal = pair.isFlagged();
                break;
            }
            case POINT: {
                LineSeries[] series = FlowsheetGraphs.createGraphs(row, start);
                PointGraphView points = new PointGraphView(context, null);
                points.setupDataSet(series);
                dataView = points;
                setSeriesFlags(series);
                break;
            }
            case LINE:
            default: {
                LineSeries[] series = FlowsheetGraphs.createGraphs(row, start);
                LineGraphView line = new LineGraphView(context, null);
                line.setupDataSet(series);
                dataView = line;
                setSeriesFlags(series);
                break;
            }
        }
        if (range != null) {
            dataView.setDatesForRange(range);
        }
        dataView.setTryShowLastReadingLine(tryShowLastReadingLine);
        // Index 0 puts the graph under the message view added in the constructor.
        addView(dataView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        messageView.setVisibility(GONE);
        dataView.setVisibility(VISIBLE);
    }

    private void setSeriesFlags(LineSeries[] series) {
        // Null entries are skipped in the highlight check; abnormal becomes true if any series has
        // a highlighted point.
        dataPoints = !LineSeries.allEmpty(series);
        abnormal = false;
        for (LineSeries s : series) {
            if (s != null && s.isAnyHighlighted()) {
                abnormal = true;
            }
        }
    }

    /**
     * Switches a bar graph to its trend line and back. Only rows whose own graph is bars have a
     * trend.
     *
     * @return whether anything changed
     */
    public boolean toggleTrend() {
        // Nothing happens before setData or for rows not requested as bars, so line, point and
        // insulin rows ignore long presses.
        if (row == null || requestedType != GraphType.BAR) {
            return false;
        }
        showingTrends = !showingTrends;
        // For example, the first press on a bar row sets showingTrends to true and redraws the
        // same readings as a line; the second press returns to bars.
        show(showingTrends ? GraphType.LINE : GraphType.BAR);
        if (trendListener != null) {
            trendListener.onTrendChanged(showingTrends, row.getRowId());
        }
        return true;
    }

    /** The view that draws the graph, or null before {@link #setData}. */
    public GraphDataView getDataView() {
        return dataView;
    }

    public GraphType getGraphType() {
        return shownType;
    }

    public boolean hasAbnormalReadings() {
        return abnormal;
    }

    public boolean hasDataPoints() {
        return dataPoints;
    }

    public boolean isShowingTrends() {
        return showingTrends;
    }

    /** Hides the graph and shows the text in its place. */
    public void showEmptyText(String text) {
        showMessage(text);
    }

    /** Hides the graph and shows the text in its place. */
    public void showMessage(String text) {
        // The graph is hidden, not removed, so hasDataPoints and the flags still describe it and
        // the next show replaces it.
        if (dataView != null) {
            dataView.setVisibility(GONE);
        }
        messageView.setText(text);
        messageView.setVisibility(VISIBLE);
    }

    /** Lets the graph fill its parent's height (wide screens, where the list is hidden). */
    public void setFullHeightLayout() {
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Sizes the graph to its content, as in a list cell. */
    public void setWrapHeightLayout() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view not yet in a layout has no params, so new ones are made with full width and the
        // given height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        setLayoutParams(params);
    }

    /** For line graphs: a dashed line marks the most recent reading. */
    public void setTryShowLastReadingLine(boolean show) {
        tryShowLastReadingLine = show;
        if (dataView != null) {
            dataView.setTryShowLastReadingLine(show);
            // Redraws at once so a change made after setData shows without waiting for a new row.
            dataView.invalidate();
        }
    }
}
