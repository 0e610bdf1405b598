/*
 * Validates a calendar map of seven weekday entries plus dated exception entries, then answers
 * working-day questions used to move dates by working-day counts. The constructor checks and
 * normalises the map; every query goes through IsWorkingDate, where an exception period containing
 * the date overrides the weekday rule. The date methods step one calendar day at a time through
 * DateUtil and count only days IsWorkingDate accepts.
 */
package SyraTra.Data;

import SyraTra.Utils.Convert;
import SyraTra.Utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class ProjectCalendar {

	/**
	 * weekDays holds the seven weekday maps at index DayType-1; exceptions is the very list stored
	 * under "Exceptions" in the calendar map, not a copy.
	 */
	private ArrayList weekDays, exceptions;

	public ProjectCalendar(Map calendar) {
		initialize(calendar);
	}

	/**
	 * Any failure is rethrown through sneakyThrow, so the constructor can fail with a checked
	 * Exception it never declares. The caller's map is changed in place: a missing "Exceptions"
	 * list is added and working exception periods are rewritten.
	 */
	private void initialize(Map calendar) {
		try {
			if (calendar.get("UID") == null) {
				throw new Exception("日历没有UID标识号");
			}
			ArrayList weekdays = (ArrayList) calendar.get("WeekDays");
			ArrayList exceptions = (ArrayList) calendar.get("Exceptions");
			boolean hasWorkDays = false;
			boolean valid = weekdays != null && weekdays.size() == 7;
			if (!valid) {
				throw new Exception("工作周数据错误");
			}
			if (exceptions == null) {
				exceptions = new ArrayList();
				calendar.put("Exceptions", exceptions);
			}
			for (int i = 0; i < weekdays.size(); i++) {
				Map item = (Map) weekdays.get(i);
				int day = Convert.toInt(item.get("DayType"));
				int type = Convert.toInt(item.get("DayWorking")).intValue();
				valid = (type == 0 || type == 1) && day > 0 && day <= 7;
				if (!valid) {
					throw new Exception("工作周数据错误");
				}
				if (type == 1) {
					hasWorkDays = true;
				}
			}
			if (!hasWorkDays) {
				throw new Exception("工作周必须至少有一天是工作日");
			}
			for (int i = 0; i < exceptions.size(); i++) {
				Map item = (Map) exceptions.get(i);
				int day = Convert.toInt(item.get("DayType"));
				int type = Convert.toInt(item.get("DayWorking")).intValue();
				// Exception entries must have DayType 0. Working ones need a TimePeriod, which is
				// rewritten in place to run from FromDate's day to the end of ToDate's day.
				valid = (type == 0 || type == 1) && day == 0;
				if (!valid) {
					throw new Exception("工作周数据错误");
				}
				if (type == 1) {
					Map period = (Map) item.get("TimePeriod");
					if (period == null || period.get("FromDate") == null
							|| period.get("ToDate") == null) {
						throw new Exception("例外日期数据错误");
					}
					Date date = (Date) period.get("FromDate");
					period.put("FromDate", DateUtil.createDate(DateUtil.getYear(date),
							DateUtil.getMonth(date), DateUtil.getDate(date)));
					date = (Date) period.get("ToDate");
					period.put("ToDate", DateUtil.createDate(DateUtil.getYear(date), DateUtil
							.getMonth(date), DateUtil.getDate(date), 23, 23, 59));
				}
			}
			weekdays = (ArrayList) calendar.get("WeekDays");
			// The shallow clone only supplies a seven-slot list to overwrite; the loop puts each
			// weekday map at index DayType-1, so an entry with DayType 3 lands at index 2 whatever
			// its input position.
			this.weekDays = (ArrayList) weekdays.clone();
			for (int i = 0; i < weekdays.size(); i++) {
				Map day = (Map) weekdays.get(i);
				int dayType = Convert.toInt(day.get("DayType"));
				this.weekDays.set(dayType - 1, day);
			}
			this.exceptions = (ArrayList) calendar.get("Exceptions");
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public Boolean IsWorkingDate(Date date) {
		Map data = null;
		// DateUtil.getDay must number days as DayType does for this index to pick the right entry.
		// The first exception in list order whose period holds the instant replaces it.
		int week = DateUtil.getDay(date) - 1;
		data = (Map) weekDays.get(week);
		if (date != null) {
			long time = date.getTime();
			for (int i = 0; i < exceptions.size(); i++) {
				Map item = (Map) exceptions.get(i);
				Map period = (Map) item.get("TimePeriod");
				long from = ((Date) period.get("FromDate")).getTime();
				long to = ((Date) period.get("ToDate")).getTime();
				if (from <= time && time <= to) {
					data = item;
					break;
				}
			}
		}
		return data.get("DayWorking").toString().equals("1");
	}

	/**
	 * Counts backwards, the finish day counting first when working. Example: duration 3, finish on
	 * Wednesday, Monday to Friday working: Wednesday, Tuesday, Monday are counted and Monday with
	 * its time cleared is returned.
	 */
	public Date GetStart(Date finish, int duration) {
		if (duration <= 0) {
			return DateUtil.clone(finish);
		}
		Date date = DateUtil.clearTime(finish);
		while (duration > 0) {
			Boolean isWorking = IsWorkingDate(date);
			if (isWorking) {
				duration--;
				if (duration == 0) {
					break;
				}
			}
			date = DateUtil.addDate(date, -1);
		}
		return date;
	}

	/**
	 * Mirrors GetStart counting forward; the last counted day is returned with the 23, 23, 59 time
	 * fields used for exception ToDate.
	 */
	public Date GetFinish(Date start, int duration) {
		if (duration <= 0) {
			return DateUtil.clone(start);
		}
		Date date = DateUtil.clearTime(start);
		while (duration > 0) {
			Boolean isWorking = IsWorkingDate(date);
			if (isWorking) {
				duration--;
				if (duration == 0) {
					break;
				}
			}
			date = DateUtil.addDate(date, 1);
		}
		date = DateUtil.createDate(DateUtil.getYear(date), DateUtil.getMonth(date),
				DateUtil.getDate(date), 23, 23, 59);
		return date;
	}

	/**
	 * Counts working days from the start day through the finish day, both inclusive. Example:
	 * Monday to Wednesday, all working, gives 3; identical instants give 0.
	 */
	public int GetWorkingDays(Date start, Date finish) {
		if (start.getTime() == finish.getTime()) {
			return 0;
		}
		Date _start = DateUtil.clearTime(start);
		Date _finish = DateUtil.createDate(DateUtil.getYear(finish), DateUtil.getMonth(finish),
				DateUtil.getDate(finish), 23, 23, 59);
		if (_start.getTime() > _finish.getTime()) {
			return 0;
		}
		int diff = 0;
		Date date = _start;
		while (date.getTime() < _finish.getTime()) {
			Boolean b = IsWorkingDate(date);
			if (b) {
				diff++;
			}
			date = DateUtil.addDate(date, 1);
		}
		return diff;
	}

	/**
	 * Returns the date's own day when working, else the nearest working day after (increase true)
	 * or before it; a backward result carries the 23, 23, 59 time fields.
	 */
	public Date GetWorkingDate(Date date, Boolean increase) {
		Date date2 = DateUtil.clearTime(date);
		int inc = increase ? 1 : -1;
		while (true) {
			Boolean working = IsWorkingDate(date2);
			if (working) {
				break;
			}
			date2 = DateUtil.addDate(date2, inc);
		}
		if (increase) {
			return date2;
		} else {
			return DateUtil.createDate(DateUtil.getYear(date2), DateUtil.getMonth(date2), DateUtil
					.getDate(date2), 23, 23, 59);
		}
	}

	/**
	 * Moves value working days without counting the starting day; negative values go backwards.
	 * Example: value 2 from a Friday with weekends off returns Tuesday with its time cleared.
	 */
	public Date GetWorkingStartDate(Date date, int value) {
		if (value == 0) {
			return date;
		}
		Date date2 = DateUtil.clearTime(date);
		int inc = value > 0 ? 1 : -1;
		while (value != 0) {
			date2 = DateUtil.addDate(date2, inc);
			Boolean working = IsWorkingDate(date2);
			if (working) {
				value -= inc;
			}
		}
		return date2;
	}

	// Rethrows any throwable, including checked exceptions, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
