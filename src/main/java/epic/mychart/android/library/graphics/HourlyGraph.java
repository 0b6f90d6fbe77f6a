package epic.mychart.android.library.graphics;

import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Class that stores the data of a line series bucketed by hour of day.
 */
public class HourlyGraph extends DataSeries {
    private LineSeries source;
    private RunningStatistics[] buckets;  // Buckets used to store hourly data
    private double average;

    // Creates a bucketed series from a LineSeries.
    HourlyGraph(LineSeries base) {
        super(base.getName(), base.getColor());
        setLabel(base.getLabel() != null ? base.getLabel() : "");
        source = base;

        if (source.isMinSet()) {
            setMin(source.getMin());
        }
        if (source.isMaxSet()) {
            setMax(source.getMax());
        }

        buildBuckets();
    }

    private void buildBuckets() {
        // One slot per HOUR_OF_DAY (0 to 23); a slot stays null until a point falls in that hour.
        buckets = new RunningStatistics[24]; // Start with 24 empty buckets.

        // With no points, every bucket stays null and average stays at 0.0, which avoids a divide
        // by zero.
        if (source.getSize() == 0) {
            return;
        }

        double sum = 0.0;

        for (GraphPoint point : (List<GraphPoint>) source.getPoints()) {
            Date dateTime = new Date((long)point.getXValue());
            // The hour depends on the formatter locale's default time zone, so the same timestamp
            // can land in different buckets on different devices.
            Calendar cal = Calendar.getInstance(LocaleUtil.getFormatterJavaLocale());
            cal.setTime(dateTime);
            int hour = cal.get(Calendar.HOUR_OF_DAY);

            if (buckets[hour] == null) {
                buckets[hour] = new RunningStatistics(hour);
            }

            buckets[hour].addValue(point.getYValue());

            sum += point.getYValue();
        }

        // This is the mean of all points, not of the bucket averages; for example, 3 points at 9
        // and 1 at 10 give 9.25, not 9.5.
        average = sum / source.getSize();
    }

    // Computes (and returns) the number of buckets that should be in this DataSeries, which is the number
    // of buckets that are not null.
    @Override
    public int getSize() {
        int size = 0;
        for (RunningStatistics bucket : buckets) {
            if (bucket != null) {
                size++;
            }
        }

        return size;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness follows the source series rather than the bucket count.
        return source.isEmpty();
    }

    LineSeries getSource() {
        return source;
    }

    public double getAverage() {
        return average;
    }

    RunningStatistics[] getBuckets() {
        return buckets;
    }
}
