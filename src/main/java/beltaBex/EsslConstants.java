/*
 * Holds shared values as public static fields: separators for packed data strings, date-time
 * patterns, default dates, time-zone text and numeric flags for yes/no and status columns. The
 * fields are not final, so each value is read at run time and any code can reassign it.
 */
package beltaBex;

public class EsslConstants {

	public static String CON_UNDERSCORE = "_";
	public static String CON_HYPEN = "-";
	
	public static String DATA = "data";
	/**
	 * Joins the columns of a packed row or request record; String.split treats it as a regular
	 * expression, and since it holds no metacharacters it matches literally.
	 */
	public static String DATA_SEPERATOR = "##IDS##";
	/**
	 * Neither level separator contains "##IDS##", so splitting on DATA_SEPERATOR leaves them whole
	 * inside a field.
	 */
	public static String LEVEL01DATA_SEPERATOR= "##IDSL01##";
	public static String LEVEL02DATA_SEPERATOR= "##IDSL02##";
	/**
	 * With SimpleDateFormat the seven S letters pad the milliseconds to seven digits, e.g. 45 ms
	 * becomes 0000045.
	 */
	public static String DATE_FORMAT_FULL_FILENAME = "yyyy_MM_dd_HH_mm_ss_SSSSSSS";
	public static String DATE_FORMAT_FULL_ORACLE = "dd-MM-yyyy HH:mm:ss";	
	public static String DATE_FORMAT_FULL_ORACLE_TO_TIMESTAMP = "dd-MM-yyyy hh24:MI:ss";
	public static String DATE_FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
	public static String DATE_FORMAT_SHORT = "yyyy-MM-dd";
	public static String DATE_FORMAT_TIME = "HH:mm:ss";
	/**
	 * The same text is the fallback for a missing last-login value in the login query.
	 */
	public static String CON_DEFAULT_DATE = "1900-01-01 00:00:00";
	public static String CON_DEFAULT_DATE_01 = "3000-01-01 00:00:00";
	
	public static String TIMEZONE_UTC = "UTC";	
	public static String TIMEZONE_FORWARDSLASH = "/";
	/**
	 * Static fields initialise in textual order, so CON_HYPEN must stay declared above this line;
	 * otherwise this would copy null.
	 */
	public static String TIMEZONE_FORWARDSLASH_REPLACE = EsslConstants.CON_HYPEN;
	
	public static int CON_DEFAULT = 1;
	public static int CON_ALL = 2;
	
	public static float CON_FULLDAY = 1;
	/**
	 * Day amounts as fractions: a half day counts 0.5 against a full day of 1.
	 */
	public static float CON_HALFDAY = 0.5f;

	public static int CON_ISDEFAULT = 1;
	public static int CON_ISNOTDEFAULT = 0;
	public static int CON_ISSYSTEM = 1;
	public static int CON_ISNOTSYSTEM = 0;
	public static int CON_ISDELETED = 1;
	public static int CON_ISNOTDELETED = 0;
	public static int CON_ISPROCESSED = 1;
	public static int CON_ISNOTPROCESSED = 0;
	public static int CON_ISENABLED = 1;
	public static int CON_ISNOTENABLED = 0;
	public static int CON_MENUGROUP_ISPERMISSIONENABLED = 1;
	public static int CON_MENUGROUP_ISNOTPERMISSIONENABLED = 0;	
	public static int CON_ISEVENTPROCESSING = 1;
	public static int CON_ISNOTEVENTPROCESSING = 0;
	public static int CON_ISEVENTSTOPPED = 1;
	public static int CON_ISNOTEVENTSTOPPED = 0;
	
	public static int CON_PERSONATTENDANCE_ISSHIFTLOGPROCESSED = 1;
	public static int CON_PERSONATTENDANCE_ISNOTSHIFTLOGPROCESSED = 0;
	public static int CON_PERSONATTENDANCE_ISSHIFTPROCESSED = 1;
	public static int CON_PERSONATTENDANCE_ISNOTSHIFTPROCESSED = 0;
	public static int CON_PERSONATTENDANCE_ISRECORDREPROCESS = 1;
	public static int CON_PERSONATTENDANCE_ISNOTRECORDREPROCESS = 0;
	public static int CON_PERSONATTENDANCE_ISSHIFTLEAVEPROCESSED = 1;
	public static int CON_PERSONATTENDANCE_ISNOTSHIFTLEAVEPROCESSED = 0;
	public static int CON_PERSONATTENDANCE_ISPROCESSRECORD = 1;
	public static int CON_PERSONATTENDANCE_ISNOTPROCESSRECORD = 0;
	
	public static int CON_ISDEFAULTGREATERTHAN = 100;
	
	public static int CON_ISACTIVE = 11;
	public static int CON_ISSUSPEND = 12;
	public static int CON_ISCLOSED = 13;
	
	
	public static int CON_USERID_DEFAULT = 1;
	
	public static int CON_HOLIDAYBASEDON_CALENDARYEAR = 1;
	public static int CON_HOLIDAYBASEDON_FINANCIALEAR = 2;
	public static String CON_HOLIDAYBASEDON_VALUE_CALENDARYEAR = "CY";
	public static String CON_HOLIDAYBASEDON_VALUE_FINANCIALYEAR = "FY";
	public static int CON_LEAVEBASEDON_CALENDARYEAR = 1;
	public static int CON_LEAVEBASEDON_FINANCIALYEAR = 2;
	public static String CON_LEAVEBASEDON_VALUE_CALENDARYEAR = "CY";
	public static String CON_LEAVEBASEDON_VALUE_FINANCIALYEAR = "FY";
	
	public static int CON_SHIFTBASEDON_CALENDARYEAR = 1;
	public static int CON_SHIFTBASEDON_FINANCIALYEAR = 2;
	public static String CON_SHIFTBASEDON_VALUE_CALENDARYEAR = "CY";
	public static String CON_SHIFTBASEDON_VALUE_FINANCIALYEAR = "FY";
	public static String CON_NULL = "NULL";
	
	public static int CON_ISCURRENTFINANCIALYEAR = 1;
	public static int CON_ISNOTCURRENTFINANCIALYEAR = 0;
	public static int CON_ISCURRENTCALENDARYEAR = 1;
	public static int CON_ISNOTCURRENTCALENDARYEAR = 0;
	public static int CON_ISUSERCANSANCTIONLEAVE = 1;
	public static int CON_ISNOTUSERCANSANCTIONLEAVE = 0;
	public static int CON_ISUSERCANAUTHORISELEAVE = 1;
	public static int CON_ISNOTUSERCANAUTHORISELEAVE = 0;
	
	public static int CON_IN_MAX_VALUE_ORACLE = 999;
	public static char CON_SEPARTOR_COMMA = ',';
	
}
