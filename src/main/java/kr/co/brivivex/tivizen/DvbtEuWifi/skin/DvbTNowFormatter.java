/*
 * Formats a date as day, month name and weekday, and puts the month first when the resource
 * language is Chinese. The name arrays load once per instance, and newInstance shares one lazily
 * created instance.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import com.fenlavo.T1Honeycomb.core.DateTimeFormatter;

import java.util.Date;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

public class DvbTNowFormatter implements DateTimeFormatter {
	private static DvbTNowFormatter instance = null;
	private String[] dayOfWeek;
	private String[] monOfYear;
	private boolean isChinese;

	public static final DateTimeFormatter newInstance() {
		if (instance == null)
			instance = new DvbTNowFormatter();

		return instance;
	}

	public DvbTNowFormatter() {
		ResourceFinder resFinder = ResourceFinder.getInstance();
		dayOfWeek = resFinder.getStringArray("day_of_week");
		monOfYear = resFinder.getStringArray("month_of_year");

		if (resFinder.getISO3Language().equals("zho"))
			isChinese = true;
		else
			isChinese = false;
	}

	@Override
	public String format(Date date) {
		// The deprecated Date getters read the default time zone. The month (0 to 11) and the
		// weekday (0 for Sunday) index the arrays.
		return isChinese ? String.format("%s %d |%s", getMonth(date.getMonth()), date.getDate(), dayOfWeek[date.getDay()])
				: String.format("%d %s |%s", date.getDate(), getMonth(date.getMonth()), dayOfWeek[date.getDay()]);	}

	@Override
	public String format(long millis) {
		Date argDate = new Date(millis);
		return format(argDate);
	}

	/**
	 * A month outside the array yields Error instead of throwing.
	 */
	public String getMonth(int month) {
		String s = "Error";
		try {
			s = monOfYear[month];
		} catch (Exception e) {
		}
		return s;
	}

}
