/*
 * Accumulates the sum, average, minimum and maximum of doubles added one at a time, tagged with an
 * index chosen by the caller, such as the hour of day HourlyGraph passes.
 */
package epic.mychart.android.library.graphics;

import java.util.ArrayList;

/**
 * Utility class used to keep track of running statistics in a list of doubles being added one at a time.
 */
public class RunningStatistics {
    private ArrayList values;

    private int index;
    private double sum;
    private double average;
    private double minimum;
    private double maximum;

    public RunningStatistics(int index) {
        values = new ArrayList();
        this.index = index;
        sum = 0.0;
        average = 0.0;

        // Until a value is added, minimum and maximum read as these float extremes and average
        // reads 0.
        minimum = Float.MAX_VALUE;
        maximum = -Float.MAX_VALUE;
    }

    public void addValue(double val) {
        values.add(val);

        sum += val;
        // The list's size is the count of values so far; for example adding 2 and then 4 gives sum
        // 6 and average 6 / 2 = 3.
        average = sum / values.size();

        if (val < minimum) {
            minimum = val;
        }

        if (val > maximum) {
            maximum = val;
        }
    }

    public double getMaximum() {
        return maximum;
    }

    public int getIndex() {
        return index;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getAverage() {
        return average;
    }
}
