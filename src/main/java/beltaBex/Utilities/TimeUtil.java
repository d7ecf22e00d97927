package beltaBex.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	// reads the text as a wall time of the first zone and gives the date that shows the same instant's wall time of the second zone
	public static Date GetDateTime(String strDate, String strFormat, String strFromTimeZone, String strToTimeZone) throws Exception {

		SimpleDateFormat oFromFormat = new SimpleDateFormat(strFormat);
		oFromFormat.setTimeZone(TimeZone.getTimeZone(strFromTimeZone));
		SimpleDateFormat oToFormat = new SimpleDateFormat(strFormat);
		oToFormat.setTimeZone(TimeZone.getTimeZone(strToTimeZone));
		return new SimpleDateFormat(strFormat).parse(oToFormat.format(oFromFormat.parse(strDate)));
	}
}
