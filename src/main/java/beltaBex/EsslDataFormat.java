package beltaBex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Converts the text values of requests, settings and result rows to numbers and dates. A null
 * value gives 0; text that is not a number throws NumberFormatException, so callers can use
 * GetInteger to test a value. Dates that cannot be parsed throw IllegalArgumentException.
 */
public class EsslDataFormat {

	private static boolean m_bCalendarChecked = false;

	public static int GetInteger(Object oValue) {

		if (oValue == null) {
			return 0;
		}
		if (oValue instanceof Number) {
			return ((Number) oValue).intValue();
		}
		return Integer.parseInt(oValue.toString().trim());
	}

	public static long GetLong(Object oValue) {

		if (oValue == null) {
			return 0;
		}
		if (oValue instanceof Number) {
			return ((Number) oValue).longValue();
		}
		return Long.parseLong(oValue.toString().trim());
	}

	public static double GetDouble(Object oValue) {

		if (oValue == null) {
			return 0;
		}
		if (oValue instanceof Number) {
			return ((Number) oValue).doubleValue();
		}
		return Double.parseDouble(oValue.toString().trim());
	}

	public static Date GetDateTime(String strValue, String strFormat) {

		try {
			return new SimpleDateFormat(strFormat).parse(strValue.trim());
		} catch (ParseException oParseException) {
			throw new IllegalArgumentException(oParseException.getMessage(), oParseException);
		}
	}

	// the given time, cut to the precision of the format
	public static Date GetDateTime(long lTime, String strFormat) {

		return GetDateTime(new SimpleDateFormat(strFormat).format(new Date(lTime)), strFormat);
	}

	// the start (00:00:00) of the day the value names; a bare date is accepted
	public static Date GetStartDateTime(String strValue, String strFormat) {

		Calendar oCalendar = Calendar.getInstance();
		oCalendar.setTime(GetDateTime(strValue.trim().length() > 10 ? strValue : strValue.trim() + " 00:00:00", strFormat));
		oCalendar.set(Calendar.HOUR_OF_DAY, 0);
		oCalendar.set(Calendar.MINUTE, 0);
		oCalendar.set(Calendar.SECOND, 0);
		oCalendar.set(Calendar.MILLISECOND, 0);
		return oCalendar.getTime();
	}

	public static Date GetCurrentDateTime() {

		return new Date();
	}

	// dates are read and written as Gregorian text: a JVM whose default locale has another calendar is set to English once
	public static void DetectAndFixNonGregorianCalendar() {

		if (!m_bCalendarChecked) {

			if (!"gregory".equals(Calendar.getInstance().getCalendarType())) {
				Locale.setDefault(Locale.ENGLISH);
			}
			m_bCalendarChecked = true;
		}
	}
}
