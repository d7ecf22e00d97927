/*
 * Holds device rows for the device screens and reads a row's id and serial number by fixed column
 * position. The rows come from a result set or from a list of rows handed to the constructor, and
 * the index constants name the columns of each row.
 */
package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslDataFormat;
import beltaBex.EsslDataStructure;

import java.sql.ResultSet;
import java.util.List;

public class DS_DeviceInfo extends EsslDataStructure
{
	public DS_DeviceInfo()
	{
		super();
	}

	public DS_DeviceInfo(ResultSet oResultSet)
	{
		super(oResultSet);
	}

	public DS_DeviceInfo(List<Object> oRowList)
	{
		super(oRowList);
	}

	/**
	 * These are positional column indexes into each row and must follow the column order of the
	 * rows passed in.
	 */
	public static final int	DB_DeviceId					= 0;
	/**
	 * DeviceInfoBL selects its columns in this order, from DeviceId at 0 to TimeOut at 25. In
	 * those rows C6 holds the '0' or '1' validity answer rather than the stored column value.
	 */
	public static final int	DB_DeviceFName				= 1;
	public static final int	DB_DeviceSName				= 2;
	public static final int	DB_DeviceDirection			= 3;
	public static final int	DB_SerialNumber				= 4;
	public static final int	DB_ConnectionType			= 5;
	public static final int	DB_IpAddress				= 6;
	public static final int	DB_BaudRate					= 7;
	public static final int	DB_ComKey					= 8;
	public static final int	DB_ComPort					= 9;
	public static final int	DB_LastDownloadedDate		= 10;
	public static final int	DB_C1						= 11;
	public static final int	DB_C2						= 12;
	public static final int	DB_C3						= 13;
	public static final int	DB_C4						= 14;
	public static final int	DB_C5						= 15;
	public static final int	DB_C6						= 16;
	public static final int	DB_C7						= 17;
	public static final int	DB_TransactionStamp			= 18;
	public static final int	DB_LastPingDate				= 19;
	public static final int	DB_DeviceType				= 20;
	public static final int	DB_OPStamp					= 21;
	public static final int	DB_DownLoadType				= 22;
	public static final int	DB_TimeZone					= 23;
	public static final int	DB_DeviceLocation			= 24;
	public static final int	DB_TimeOut					= 25;

	/**
	 * Takes column 0 of the chosen row and converts it to int through EsslDataFormat.GetInteger,
	 * so what a non-numeric value becomes depends on that helper.
	 */
	public int GetDeviceId(int nRowIndex)
	{
		return EsslDataFormat.GetInteger(GetColumn(GetRow(nRowIndex), DB_DeviceId));
	}

	/**
	 * Calls toString on whatever GetColumn returns for column 4, so the text comes from that
	 * object's own toString.
	 */
	public String GetSerialNumber(int nRowIndex)
	{
		return GetColumn(GetRow(nRowIndex), DB_SerialNumber).toString();
	}

	/**
	 * Only the raw device id object at column 0 is returned, not converted to int.
	 */
	@Override
	public Object XmlString(List<Object> oRow)
	{
		return oRow.get(DB_DeviceId);
	}
}
