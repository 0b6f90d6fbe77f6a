/*
 * Lists four date ranges, each with its own start date and all ending at the end of today, and
 * maps each to a position whose order is reversed in right-to-left layouts.
 */
package epic.mychart.android.library.customobjects;

import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

public enum DayWeekMonthYear
{
	DAY(0) {
		@Override
		public Date getStartDate()
		{
			return DateUtil.startOfDay(new Date());
		}
	},
	WEEK(1) {
		@Override
		public Date getStartDate()
		{
			return DateUtil.firstDayOfLastWeek();
		}
	},
	MONTH(2) {
		@Override
		public Date getStartDate()
		{
			return DateUtil.firstDayOfLastMonth();
		}
	},
	YEAR(3) {
		@Override
		public Date getStartDate()
		{
			return DateUtil.firstDayOfLastYear();
		}
	};

	private int _position;

	DayWeekMonthYear(int position)
	{
		_position = position;
	}

	public abstract Date getStartDate();

	public Date getEndDate()
	{
		return DateUtil.endOfDay(new Date());
	}

	/**
	 * Returns the constant whose position matches; with isRtl set, position 0 yields YEAR (3 - 3),
	 * and an unmatched position such as 7 falls back to MONTH.
	 */
	public static DayWeekMonthYear get(int position, boolean isRtl)
	{

		for (DayWeekMonthYear dwmy : DayWeekMonthYear.values())
		{
			if (dwmy.getPosition(isRtl) == position)
			{
				return dwmy;
			}
		}

		return MONTH;
	}

	public int getPosition(boolean isRtl)
	{
		// The ordering of day week month year is reversed when isRtl is set
		return (isRtl) ? 3 - _position : _position;
	}
}
