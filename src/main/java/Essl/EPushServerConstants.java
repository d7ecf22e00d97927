package Essl;

import beltaBex.EsslConstants;

public class EPushServerConstants {

	public static String DATA_SEPERATOR = EsslConstants.DATA_SEPERATOR;
	public static String DATE_FORMAT_FULL = EsslConstants.DATE_FORMAT_FULL;
	public static String DATE_FORMAT_SHORT = EsslConstants.DATE_FORMAT_SHORT;
	public static String DATE_FORMAT_FULL_FILENAME = EsslConstants.DATE_FORMAT_FULL_FILENAME;

	public static String CON_FILE_ENCODING_UTF8 = "UTF-8";
	public static String CON_FILE_ENCODING_ISO88591 = "ISO-8859-1";

	// a device is served only when Devices.C6 = MD5(SerialNumber + "_" + CON_ValidDevice)
	public static String CON_ValidDevice = "EPushServerDevice";
	public static String CON_NotValidDevice = "EPushServerNotValidDevice";

	// device filters: a DeviceId above this value selects one device, else all devices
	public static int CON_ALL = 0;

	public static int CON_IN_MAX_VALUE_ORACLE = EsslConstants.CON_IN_MAX_VALUE_ORACLE;
}
