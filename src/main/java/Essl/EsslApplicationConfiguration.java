/*
 * Holds the application settings as static text fields shared by the whole process, each with a
 * setter that normalizes its input and, for most, a getter that returns it unchanged. Every value
 * is kept as trimmed text, and a null input is stored as "", so a getter never returns null.
 * Numbers, flags, times and paths are not parsed or checked here; that is left to whoever reads
 * them. Because the fields are static, a later setter call replaces the value for every reader,
 * and a getter called before its setter returns "".
 */
package Essl;

/**
 * The servlet's context parameters (web.xml), set once at init and read by the workers and the device handlers.
 */
public class EsslApplicationConfiguration {

	/**
	 * Each field starts as "", the same value that a null or all-whitespace setter argument
	 * produces, so a getter cannot tell an unset setting from one set to null or blanks.
	 */
	private static String m_strErrorLogFile = "";
	private static String m_strStoreErrorLogs = "";
	private static String m_strStoreProcessedStampLogs = "";
	private static String m_strStoreProcessedStampLogsType = "";
	/**
	 * The sleep times are stored exactly as given apart from trimming; no unit or range is
	 * checked, so " 500 " is kept as "500" and "abc" is kept as "abc".
	 */
	private static String m_strResponseSleepTime = "";
	private static String m_strProcessDeviceCommandsSleepTime = "";
	private static String m_strProcessDeviceInfoSleepTime = "";
	private static String m_strCTAspx = "";
	private static String m_strTPThreadPool = "";
	private static String m_strLogImageDirectory = "";
	private static String m_strFileDirectory = "";
	private static String m_strDeviceProcessedDirectory = "";
	private static String m_strFileErrorDirectory = "";
	/**
	 * The file types and their counts are separate fields that are set independently, so setting a
	 * type leaves its count as it was.
	 */
	private static String m_strFileType01 = "";
	private static String m_strFileType02 = "";
	private static String m_strFileType03 = "";
	private static String m_strFileType01_Count = "";
	private static String m_strFileType02_Count = "";
	private static String m_strFileType03_Count = "";
	private static String m_strDeviceCommandSize = "";
	/**
	 * The thread pool size, the record count and the sleep time for log processing are text as
	 * well; a blank value reads back as "" and must be handled by the reader.
	 */
	private static String m_strProcessLogThreadPool = "";
	private static String m_strProcessLogRecordsForProcessing = "";
	private static String m_strProcessLogSleepTime = "";
	/**
	 * These three are kept as raw text like the rest; an enabled value of " true " reads back as
	 * "true", with no conversion to boolean here.
	 */
	private static String m_strGPEnabled = "";
	private static String m_strGPTime = "";
	private static String m_strGPSleepTime = "";

	/**
	 * Trimming happens on write, so every getter returns text without leading or trailing
	 * whitespace; for example "  app.log " is stored as "app.log".
	 */
	public static void SetErrorLogFile(String strValue) {
		m_strErrorLogFile = strValue == null ? "" : strValue.trim();
	}

	public static String GetErrorLogFile() {
		return m_strErrorLogFile;
	}

	public static void SetStoreErrorLogs(String strValue) {
		m_strStoreErrorLogs = strValue == null ? "" : strValue.trim();
	}

	public static void SetStoreProcessedStampLogs(String strValue) {
		m_strStoreProcessedStampLogs = strValue == null ? "" : strValue.trim();
	}

	public static String GetStoreProcessedStampLogs() {
		return m_strStoreProcessedStampLogs;
	}

	public static void SetStoreProcessedStampLogsType(String strValue) {
		m_strStoreProcessedStampLogsType = strValue == null ? "" : strValue.trim();
	}

	public static String GetStoreProcessedStampLogsType() {
		return m_strStoreProcessedStampLogsType;
	}

	/**
	 * The value is returned as it was stored, so a caller that needs a number must convert it and
	 * decide what an unset "" means.
	 */
	public static void SetResponseSleepTime(String strValue) {
		m_strResponseSleepTime = strValue == null ? "" : strValue.trim();
	}

	public static String GetResponseSleepTime() {
		return m_strResponseSleepTime;
	}

	public static void SetProcessDeviceCommandsSleepTime(String strValue) {
		m_strProcessDeviceCommandsSleepTime = strValue == null ? "" : strValue.trim();
	}

	public static void SetProcessDeviceInfoSleepTime(String strValue) {
		m_strProcessDeviceInfoSleepTime = strValue == null ? "" : strValue.trim();
	}

	public static String GetProcessDeviceInfoSleepTime() {
		return m_strProcessDeviceInfoSleepTime;
	}

	public static void SetCTAspx(String strValue) {
		m_strCTAspx = strValue == null ? "" : strValue.trim();
	}

	public static void SetTPThreadPool(String strValue) {
		m_strTPThreadPool = strValue == null ? "" : strValue.trim();
	}

	public static void SetLogImageDirectory(String strValue) {
		m_strLogImageDirectory = strValue == null ? "" : strValue.trim();
	}

	public static String GetLogImageDirectory() {
		return m_strLogImageDirectory;
	}

	/**
	 * Directory settings are plain strings; no separator is added or checked, so a path with or
	 * without a trailing separator is kept as given apart from trimming.
	 */
	public static void SetFileDirectory(String strValue) {
		m_strFileDirectory = strValue == null ? "" : strValue.trim();
	}

	public static String GetFileDirectory() {
		return m_strFileDirectory;
	}

	public static void SetDeviceProcessedDirectory(String strValue) {
		m_strDeviceProcessedDirectory = strValue == null ? "" : strValue.trim();
	}

	public static String GetDeviceProcessedDirectory() {
		return m_strDeviceProcessedDirectory;
	}

	public static void SetFileErrorDirectory(String strValue) {
		m_strFileErrorDirectory = strValue == null ? "" : strValue.trim();
	}

	public static String GetFileErrorDirectory() {
		return m_strFileErrorDirectory;
	}

	public static void SetFileType01(String strValue) {
		m_strFileType01 = strValue == null ? "" : strValue.trim();
	}

	public static String GetFileType01() {
		return m_strFileType01;
	}

	public static void SetFileType02(String strValue) {
		m_strFileType02 = strValue == null ? "" : strValue.trim();
	}

	public static String GetFileType02() {
		return m_strFileType02;
	}

	public static void SetFileType03(String strValue) {
		m_strFileType03 = strValue == null ? "" : strValue.trim();
	}

	public static String GetFileType03() {
		return m_strFileType03;
	}

	/**
	 * Counts are text too: " 10" is stored as "10", and null becomes "".
	 */
	public static void SetFileType01_Count(String strValue) {
		m_strFileType01_Count = strValue == null ? "" : strValue.trim();
	}

	public static String GetFileType01_Count() {
		return m_strFileType01_Count;
	}

	public static void SetFileType02_Count(String strValue) {
		m_strFileType02_Count = strValue == null ? "" : strValue.trim();
	}

	public static String GetFileType02_Count() {
		return m_strFileType02_Count;
	}

	public static void SetFileType03_Count(String strValue) {
		m_strFileType03_Count = strValue == null ? "" : strValue.trim();
	}

	public static String GetFileType03_Count() {
		return m_strFileType03_Count;
	}

	public static void SetDeviceCommandSize(String strValue) {
		m_strDeviceCommandSize = strValue == null ? "" : strValue.trim();
	}

	public static void SetProcessLogThreadPool(String strValue) {
		m_strProcessLogThreadPool = strValue == null ? "" : strValue.trim();
	}

	public static String GetProcessLogThreadPool() {
		return m_strProcessLogThreadPool;
	}

	public static void SetProcessLogRecordsForProcessing(String strValue) {
		m_strProcessLogRecordsForProcessing = strValue == null ? "" : strValue.trim();
	}

	public static String GetProcessLogRecordsForProcessing() {
		return m_strProcessLogRecordsForProcessing;
	}

	public static void SetProcessLogSleepTime(String strValue) {
		m_strProcessLogSleepTime = strValue == null ? "" : strValue.trim();
	}

	public static String GetProcessLogSleepTime() {
		return m_strProcessLogSleepTime;
	}

	public static void SetGPEnabled(String strValue) {
		m_strGPEnabled = strValue == null ? "" : strValue.trim();
	}

	public static String GetGPEnabled() {
		return m_strGPEnabled;
	}

	public static void SetGPTime(String strValue) {
		m_strGPTime = strValue == null ? "" : strValue.trim();
	}

	public static String GetGPTime() {
		return m_strGPTime;
	}

	public static void SetGPSleepTime(String strValue) {
		m_strGPSleepTime = strValue == null ? "" : strValue.trim();
	}

	public static String GetGPSleepTime() {
		return m_strGPSleepTime;
	}
}
