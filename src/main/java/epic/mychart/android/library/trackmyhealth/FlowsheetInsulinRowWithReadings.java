/*
 * Readings added here stay in this row and are also routed to the basal or bolus sub-row by kind.
 * Clearing empties all three rows, and hasReadings looks only at the sub-rows. The row is numeric
 * with graph type INSULIN, its precision comes from the basal row, and rangeCode follows the
 * selected period.
 */
package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.graphics.GraphView;

/**
 * Combines a basal and a bolus row into a single row shown as an insulin graph.
 */
public class FlowsheetInsulinRowWithReadings extends FlowsheetRowWithReadings
{
    private FlowsheetRowWithReadings basalRow;
    private FlowsheetRowWithReadings bolusRow;
    /**
     * Starts at "2", the same code setRangeForPeriod gives DAY.
     */
    private String rangeCode = "2";

    @Override
    boolean isNumeric()
    {
        return true;
    }

    public FlowsheetInsulinRowWithReadings(FlowsheetRowWithReadings basalRow,
                                           FlowsheetRowWithReadings bolusRow,
                                           String shortName,
                                           String longName)
    {
        super();
        this.basalRow = basalRow;
        this.bolusRow = bolusRow;
        this.setLabel("insulin");
        this.setDisplayName(shortName);
        this.setUnit(longName);
        this.setPrecision(this.basalRow.getDecimals());
    }

    @Override
    void addReading(FlowsheetReading reading)
    {
        super.addReading(reading);

        // isHeight readings go to basalRow and isWeight readings to bolusRow; a reading matching
        // neither stays only in this row.
        if (reading.isHeight())
        {
            this.basalRow.addReading(reading);
        }
        else if (reading.isWeight())
        {
            this.bolusRow.addReading(reading);
        }
    }

    @Override
    void clearReadings()
    {
        super.clearReadings();
        this.basalRow.clearReadings();
        this.bolusRow.clearReadings();
    }

    public String getRangeCode()
    {
        return rangeCode;
    }

    public FlowsheetRowWithReadings getBolusRow()
    {
        return bolusRow;
    }

    public FlowsheetRowWithReadings getBasalRow()
    {
        return basalRow;
    }

    @Override
    GraphView.GraphType getGraphType()
    {
        return GraphView.GraphType.INSULIN;
    }

    @Override
    public FlowsheetInsulinRowWithReadings copy()
    {
        // Sub-rows come from their own copy() calls and this row's readings from the base-class
        // copy; rangeCode is copied afterwards because the constructor resets it to "2".
        FlowsheetInsulinRowWithReadings copy = new FlowsheetInsulinRowWithReadings(this.basalRow.copy(), this.bolusRow.copy(), this.getDisplayName(), this.getUnit());
        copy.setReadings(super.copy().getReadings());
        copy.rangeCode = this.rangeCode;
        return copy;
    }

    public void setRangeForPeriod(DayWeekMonthYear period)
    {
        // WEEK and MONTH share "3"; null or any other period falls back to "2", the DAY code.
        if (period == DayWeekMonthYear.DAY)
        {
            rangeCode = "2";
        }
        else if (period == DayWeekMonthYear.WEEK)
        {
            rangeCode = "3";
        }
        else if (period == DayWeekMonthYear.MONTH)
        {
            rangeCode = "3";
        }
        else if (period == DayWeekMonthYear.YEAR)
        {
            rangeCode = "5";
        }
        else
        {
            rangeCode = "2";
        }
    }

    @Override
    public boolean hasReadings()
    {
        // Readings held only in this row, such as ones that matched neither sub-row, do not count.
        return basalRow.hasReadings() || bolusRow.hasReadings();
    }
}
