/*
 * Serves the device-log screen. ProcessRequest picks a branch from the menu process id, splits the
 * first string under a request tag on the data separator, reads fields at fixed indexes and calls
 * SetDeviceLogsList. SetDeviceLogsList opens a read transaction and asks GetLogTableSQL for an
 * inner query over the monthly log tables that exist in the date range. It wraps that query in a
 * join with devices, employees and verification modes, then sends the rows under SDeviceLogsList.
 * GetLogTableSQL fills the shared parameter collection in the same order as it writes the ? marks,
 * so the SQL and the parameters must always be built together.
 */
package Essl.Logics.DeviceManagement.DeviceLogs;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceLogs;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class DeviceLogsBL extends EPushServerBL
{
	/*
	 * Constants for XmlTags
	 */
	public final String XMLTAG_CDeviceLogsInit				= "CDeviceLogsInit";
	public final String XMLTAG_CDeviceLogsSearch			= "CDeviceLogsSearch";
	public final String XMLTAG_CDeviceLogsAutoRefresh		= "CDeviceLogsAutoRefresh";

	public final String XMLTAG_SOPLogTypeList				= "SOPLogTypeList";
	
	public final String XMLTAG_SDeviceList					= "SDeviceList";
	public final String XMLTAG_SDeviceLogsList				= "SDeviceLogsList";

	
	/*
	 * Constants for request data field indexes
	 */
	public final int CDeviceLogsInit_UserId				        = 0;
	
	/**
	 * Field positions in a search request after it is split on the data separator; the fields need
	 * not be read in index order.
	 */
	public final int CDeviceLogsSearch_UserId			        = 0;
	public final int CDeviceLogsSearch_DeviceId					= 1;
	public final int CDeviceLogsSearch_FromDate		            = 2;
	public final int CDeviceLogsSearch_ToDate		            = 3;
	public final int CDeviceLogsSearch_TopTypeId                = 4;
	public final int CDeviceLogsSearch_LastDeviceLogId          = 5;
	public final int CDeviceLogsSearch_LastDeviceLogDate        = 6;

	/**
	 * AutoRefresh requests use the same field layout as Search, so both reach SetDeviceLogsList
	 * with the same arguments.
	 */
	public final int CDeviceLogsAutoRefresh_UserId			    = 0;
	public final int CDeviceLogsAutoRefresh_DeviceId			= 1;
	public final int CDeviceLogsAutoRefresh_FromDate		    = 2;
	public final int CDeviceLogsAutoRefresh_ToDate		        = 3;
	public final int CDeviceLogsAutoRefresh_TopTypeId           = 4;
	public final int CDeviceLogsAutoRefresh_LastDeviceLogId     = 5;
	public final int CDeviceLogsAutoRefresh_LastDeviceLogDate   = 6;

	@Override
	public void ProcessRequest()
			throws Exception
	{
		// The init branch does two things in turn: it fills the device list, then, if a search
		// string came in the same request, it also runs the search.
		if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICELOGSUI_InitModule)
		{
			List<Object> oList = GetListByTagName( XMLTAG_CDeviceLogsInit );
			if( oList != null && oList.size() > 0 )
			{
				// Only the first string under the tag is read; any further entries are ignored.
				String 	arrProcessData[] = ( ( String ) oList.get( 0 ) ).split( EsslConstants.DATA_SEPERATOR );

				int 		nUserId 					= EsslDataFormat.GetInteger( arrProcessData[ CDeviceLogsInit_UserId ] );

				/*
				 * Get Device List
				 */
				SetDeviceList( XMLTAG_SDeviceList, -1.0 );
			}

			// oList is reused for the search tag, so an init request that carries no search string
			// returns only the device list.
			oList = GetListByTagName( XMLTAG_CDeviceLogsSearch );

			if( oList != null && oList.size() > 0 )
			{
				String arrProcessData[] = ( (String) oList.get( 0 ) ).split( EsslConstants.DATA_SEPERATOR );

				int 	 	nUserId				    = EsslDataFormat.GetInteger( arrProcessData[ CDeviceLogsSearch_UserId ] );
				int 	 	nDeviceId 		        = EsslDataFormat.GetInteger( arrProcessData[ CDeviceLogsSearch_DeviceId ] );

				// A last log id of 0 or less adds no id filter in GetLogTableSQL, so a first
				// search gets every log in the range.
				long 		lLastDeviceLogId		= EsslDataFormat.GetLong( arrProcessData[ CDeviceLogsSearch_LastDeviceLogId ] );
				String 	 	strFromDate 		    = arrProcessData[ CDeviceLogsSearch_FromDate ].trim();
				String 	 	strToDate			    = arrProcessData[ CDeviceLogsSearch_ToDate ].trim();

				int nTopTypeId		                = EsslDataFormat.GetInteger( arrProcessData[ CDeviceLogsSearch_TopTypeId ] );

				String 	 	strLastDeviceLogDate	= arrProcessData[ CDeviceLogsSearch_LastDeviceLogDate ].trim();

				//Get Device Log List
				SetDeviceLogsList( nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceLogId, strLastDeviceLogDate, -1.0, "Desc" );
			}
		}
		else if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICELOGSUI_Search)
		{
			// Same parsing and call as the search part of the init branch; both branches must be
			// changed together.
			List<Object> oList = GetListByTagName( XMLTAG_CDeviceLogsSearch );

			if( oList != null && oList.size() > 0 )
			{
				String arrProcessData[] = ( (String) oList.get( 0 ) ).split( EsslConstants.DATA_SEPERATOR );

				int 	 	nUserId				    = EsslDataFormat.GetInteger( arrProcessData[ CDeviceLogsSearch_UserId ] );
				int 	 	nDeviceId 		        = EsslDataFormat.GetInteger( arrProcessData[ CDeviceLogsSearch_DeviceId ] );

				long 		lLastDeviceLogId		= EsslDataFormat.GetLong( arrProcessData[ CDeviceLogsSearch_LastDeviceLogId ] );
				String 	 	strFromDate 		    = arrProcessData[ CDeviceLogsSearch_FromDate ].trim();
				String 	 	strToDate			    = arrProcessData[ CDeviceLogsSearch_ToDate ].trim();

				int nTopTypeId		                = EsslDataFormat.GetInteger( arrProcessData[ CDeviceLogsSearch_TopTypeId ] );

				String 	 	strLastDeviceLogDate	= arrProcessData[ CDeviceLogsSearch_LastDeviceLogDate ].trim();

				//Get Device Log List
				SetDeviceLogsList( nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceLogId, strLastDeviceLogDate, -1.0, "Desc" );
			}
		}
		else if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICELOGSUI_AutoRefresh)
		{
			// AutoRefresh reads its own tag. The last log id and last log date the client sends
			// narrow the result to logs newer than those already shown.
			List<Object> oList = GetListByTagName( XMLTAG_CDeviceLogsAutoRefresh );

			if( oList != null && oList.size() > 0 )
			{
				String arrProcessData[] = ( (String) oList.get( 0 ) ).split( EsslConstants.DATA_SEPERATOR );

				int 	 	nUserId				    = EsslDataFormat.GetInteger( arrProcessData[ CDeviceLogsAutoRefresh_UserId ] );
				int 	 	nDeviceId 		        = EsslDataFormat.GetInteger( arrProcessData[ CDeviceLogsAutoRefresh_DeviceId ] );

				String 	 	strFromDate 		    = arrProcessData[ CDeviceLogsAutoRefresh_FromDate ].trim();
				String 	 	strToDate			    = arrProcessData[ CDeviceLogsAutoRefresh_ToDate ].trim();

				int nTopTypeId		                = EsslDataFormat.GetInteger( arrProcessData[ CDeviceLogsAutoRefresh_TopTypeId ] );

				long 		lLastDeviceLogId		= EsslDataFormat.GetLong( arrProcessData[ CDeviceLogsAutoRefresh_LastDeviceLogId ] );
				String 	 	strLastDeviceLogDate	= arrProcessData[ CDeviceLogsAutoRefresh_LastDeviceLogDate ].trim();

				//Get New Device Log List
				SetDeviceLogsList( nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceLogId, strLastDeviceLogDate, -1.0, "Desc" );
			}
		}
	}

	/**
	 * Runs the joined log query and sends the rows under SDeviceLogsList; dErrorId and oError go
	 * to ExecuteDataTable. Errors are logged, rolled back and checked against the connection, not
	 * rethrown. The statement and connection are closed on every path.
	 */
	private void SetDeviceLogsList(	int nUserId, int nDeviceId, String strFromDate, String strToDate,
									int nTopTypeId, long lLastDeviceLogId, String strLastDeviceLogDate,
									double dErrorId, String strAscOrDesc )
			throws JSONException
	{
		EsslDbHelper oDbHelper = GetDbHelper();

		EsslErrorObj 		oError                  = new EsslErrorObj();

		Connection 			oConnection 		    = null;
		PreparedStatement 	oPreparedStatement 	    = null;

		String              sqlCommand              = "";

		try
		{
			// The connection comes from a second GetDbHelper() call, while the prepared statement
			// below is made through oDbHelper.
			oConnection			= GetDbHelper( ).GetSQLConnection( );

			// Autocommit is turned off and READ_UNCOMMITTED is set for this read. Both are reset
			// after the commit below.
			oConnection.setAutoCommit( false );

			SetTransactionIsolation( oConnection, Connection.TRANSACTION_READ_UNCOMMITTED );

			// Filled only by GetLogTableSQL and handed unchanged to ExecuteDataTable. The outer
			// query adds no ? marks, so the indexes GetLogTableSQL assigns stay valid.
			EsslDbParameterCollection paramCollection   = new EsslDbParameterCollection( );

			String sqlCommand_LogTable                  = GetLogTableSQL(oConnection, paramCollection, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceLogId, strLastDeviceLogDate, strAscOrDesc);

            // An empty string means no monthly table exists for the range. No rows are sent, but
            // the commit and the resets below still run.
            if(!(sqlCommand_LogTable.equals("")))
            {
                // When nTopTypeId > 0 the row cap is written as TOP, ROWNUM and LIMIT clauses,
                // each passed through GetSqlReplacementNamesForFunction, with the count from
                // GetTopIdValue. A log row appears only if its device, its employee
                // (EmployeeCodeInDevice = UserId) and its verification mode (C5) all match.
                // DISTINCT drops repeated rows, and the final order is by DeviceLogId in
                // strAscOrDesc.
                sqlCommand =
                        " Select DISTINCT "
                                + (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("TOP " + GetTopIdValue(nTopTypeId)) : "")
                                + " DeviceLogId, "
                                + " Devices.DeviceSName, Devices.SerialNumber, Devices.DeviceLocation, Employees.EmployeeCodeInDevice, "
                                + " Employees.EmployeeName, LogDate, DownloadDate, VerifyMethodName, DeviceLogsInfo.C6 As Latitude, DeviceLogsInfo.C7 As Longitude, "
                                + " " + GetSqlReplacementNamesForFunctionForLogImage("LogDateForImage", "Employees.EmployeeCodeInDevice") + "As LogImage "
                                + " From Devices, Employees, "
                                + " ( "
                                + " Select "
                                + (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("TOP " + GetTopIdValue(nTopTypeId)) : "")
                                + " * "
                                + " From "
                                + "( " + sqlCommand_LogTable + " ) " + GetSqlReplacementNamesForFunction("AS") + " DeviceTableLogsInfo "
                                + (nTopTypeId > 0 ? " " + GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + GetTopIdValue(nTopTypeId)) : "")
                                + (nTopTypeId > 0 ? " Order By DeviceTableLogsInfo.Logdate " + strAscOrDesc + " " : "")
                                + (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("LIMIT " + GetTopIdValue(nTopTypeId)) : "")
						        + " ) " + GetSqlReplacementNamesForFunction("AS") + " DeviceLogsInfo, VerificationMode "
                                + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " "
                                + " Where DeviceLogsInfo.DeviceId = Devices.DeviceId And "
                                + " Employees.EmployeeCodeInDevice = DeviceLogsInfo.UserId And "
                                + " DeviceLogsInfo.C5 = VerificationMode.VerifyMethodCode "
                                + (nTopTypeId > 0 ? " " + GetSqlReplacementNamesForFunction(" And ROWNUM <= " + GetTopIdValue(nTopTypeId)) : "")
                                + " Order By DeviceLogId " + strAscOrDesc + " "
                                + (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("LIMIT " + GetTopIdValue(nTopTypeId)) : "");

                oPreparedStatement	   	= oDbHelper.GetPreparedStatement( oConnection, sqlCommand );

                // Asks the driver to fetch 500 rows per round trip instead of its default.
                oPreparedStatement.setFetchSize( 500 );

                ExecuteDataTable( oPreparedStatement, paramCollection, new DS_DeviceLogs( ), XMLTAG_SDeviceLogsList, dErrorId, oError );
            }

			// Ends the read transaction before autocommit is switched back on.
			oConnection.commit( );

			oConnection.setAutoCommit( true );

			// The isolation is set to REPEATABLE_READ, not to the value the connection had before.
			// On the exception path these resets do not run.
			SetTransactionIsolation( oConnection, Connection.TRANSACTION_REPEATABLE_READ );
		}
		catch ( Exception oException )
		{
			// sqlCommand is still empty here if the failure came before the outer query was built.
			EsslLogger.WriteLog( "Essl.EsslServlet>>SetDeviceLogsList>>Exception>>" +  sqlCommand , oException );

			ConnectionRollBack( oException, oConnection, oError );

			CheckDBConnectionValid( oException );
		}
		finally
		{
			// Runs on every path, including when no query was built and oPreparedStatement is
			// still null.
			ClosePreparedStatement( oPreparedStatement, oError );
			CloseConnection( oConnection, oError );

			oDbHelper 		= null;
		}
	}

    /**
     * Returns a query over every monthly table from the from month to the to month, joined by
     * Union All, or an empty string if none of those tables exists. For each table it adds the
     * from bound, the to bound and, when a last log date is set, that date as parameters.
     */
    private String GetLogTableSQL(Connection oConnection, EsslDbParameterCollection paramCollection, int nDeviceId, String strFromDate, String strToDate, int nTopTypeId, long lLastDeviceLogId, String strLastDeviceLogDate, String strAscOrDesc) throws Exception
    {
        String sqlCommand = "";

        // These parsed dates only choose which monthly tables to read. The bound values are parsed
        // again below from the raw strings with a time appended.
        Date oFromDate                  = EsslDataFormat.GetStartDateTime(strFromDate, EPushServerConstants.DATE_FORMAT_FULL);
        Date oToDate                    = EsslDataFormat.GetStartDateTime(strToDate, EPushServerConstants.DATE_FORMAT_FULL);
        Date oLastLogDate               = EsslDataFormat.GetDateTime(strLastDeviceLogDate, EPushServerConstants.DATE_FORMAT_FULL);

        Calendar oCalendar_From         = Calendar.getInstance();
        Calendar oCalendar_To           = Calendar.getInstance();
        Calendar oCalendar_LastLogDate  = Calendar.getInstance();

        oCalendar_From.setTime(oFromDate);
        oCalendar_To.setTime(oToDate);
        oCalendar_LastLogDate.setTime(oLastLogDate);

        String strSqlFilter = "";

        // Only ids above CON_ALL filter by device; the id is placed in the SQL text, not bound.
        if ( nDeviceId > EPushServerConstants.CON_ALL )
        {
            strSqlFilter += " And DeviceId = " + nDeviceId;
        }

        // Keeps only logs with a higher id than the last one the client holds.
        if( lLastDeviceLogId > 0 )
        {
            strSqlFilter += " And DeviceLogId > " + lLastDeviceLogId;
        }

        Timestamp oLastLogTimestamp = null;

        // A last log date whose year is 1900 adds no date filter. Any other year adds a ? mark and
        // keeps its timestamp for binding.
        if( oCalendar_LastLogDate.get(Calendar.YEAR) != 1900 )
        {
            // This mark comes after the two range marks in each table's WHERE clause, so its
            // parameter is always bound third for that table.
            strSqlFilter += " And Logdate >= ? ";
            oLastLogTimestamp = new Timestamp( oLastLogDate.getTime( ) );
        }

        // The columns of every month's table. The raw LogDate is kept as LogDateForImage next to the
        // formatted LogDate, because the outer query reads LogDateForImage for the image column.
        String strLogColumns = " DeviceLogId, "
                + GetSqlReplacementNamesForFunctionForDateTime("DownloadDate") + " As DownloadDate, "
                + " DeviceId, UserId, "
                + GetSqlReplacementNamesForFunctionForDateTime("LogDate") + " As LogDate, "
                + " LogDate As LogDateForImage, "
                + " Direction, AttDirection, C1, C2, C3, C4, C5, C6, C7, WorkCode ";

        // Number of month steps between the two dates, across year boundaries
        int nMonths = Math.abs( ( oCalendar_To.get(Calendar.YEAR) - oCalendar_From.get(Calendar.YEAR) ) * 12 + (oCalendar_To.get(Calendar.MONTH) + 1) - (oCalendar_From.get(Calendar.MONTH) + 1));

        // Example: a from date in month 11 of year Y and a to date in month 2 of Y+1 give (1)*12 +
        // 2 - 11 = 3, so the loop below reads four tables. Math.abs keeps the count positive when
        // the to date comes first, but the loop still starts at the from month and steps forward.
        if(nMonths == 0)
        {
            String strTableName     = GetTableName(oCalendar_From);

            // A missing table leaves sqlCommand empty, and SetDeviceLogsList then runs no query.
            boolean bIsLogTablePresent = CheckDeviceLogTableExits(oConnection, strTableName);

            // Parameter 1 is the from day at 00:00:00 and parameter 2 the to day at 23:59:59, so
            // both whole days are included.
            if(bIsLogTablePresent)
            {
                // Append Date Range Parameters
                paramCollection	.Add( new EsslDbParameter( 1, new Timestamp( EsslDataFormat.GetDateTime( strFromDate + " 00:00:00", EPushServerConstants.DATE_FORMAT_FULL ).getTime( ) ), Types.TIMESTAMP ) );
                paramCollection	.Add( new EsslDbParameter( 2, new Timestamp( EsslDataFormat.GetDateTime( strToDate + " 23:59:59", EPushServerConstants.DATE_FORMAT_FULL ).getTime( ) ), Types.TIMESTAMP ) );

                // Bound only when the year check above added the Logdate >= ? filter; otherwise
                // the statement has two marks.
                if( oLastLogTimestamp != null )
                {
                    paramCollection	.Add( new EsslDbParameter( 3, oLastLogTimestamp, Types.TIMESTAMP ) );
                }

                // The outer query also reads C5, C6 and C7.
                sqlCommand =
                               " Select * From  (  Select "
                                        + ( nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("TOP " + GetTopIdValue(nTopTypeId)) : "" )
                                        + strLogColumns
                                        + " From "
                                        + strTableName + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " "
                                        + " Where (Logdate >= ? And Logdate <= ?) "
                                        + strSqlFilter
                                        + ( nTopTypeId > 0 ? " Order By Logdate " + strAscOrDesc + " " : " " )
                                        + ( nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("LIMIT " + GetTopIdValue(nTopTypeId)) : "" )
                                        + " ) " + GetSqlReplacementNamesForFunction("AS") + " DeviceLogs "
                                        + ( nTopTypeId > 0 ? " " + GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + GetTopIdValue(nTopTypeId) ) : "" );
            }
        }
        else
        {
            int nYear_From = oCalendar_From.get(Calendar.YEAR);
            int nMonth_From = oCalendar_From.get(Calendar.MONTH) + 1;

            boolean bSQLCreated = false;

            // Runs across all tables, so each table's marks get the next indexes. Example: with a
            // last log date and two tables present, the first table gets 1 to 3 and the second 4
            // to 6.
            int nParamIndex = 1;

            // Runs nMonths + 1 times, one pass per month from the from month to the to month.
            for(int nMonthIndex = 0; nMonthIndex <= nMonths; nMonthIndex++)
            {
                String strTableName = "";

                if(nMonthIndex == 0) {
                    strTableName = GetTableName(oCalendar_From);
                }
                else if(nMonthIndex > 0) {
                    // Moves oCalendar_From forward one month unless it already sits on the to
                    // month. The calendar is changed in place, so GetTableName reads the new
                    // month.
                    if( ( oCalendar_From.get(Calendar.YEAR) != oCalendar_To.get(Calendar.YEAR) ) || ( ( oCalendar_From.get(Calendar.MONTH) + 1 ) != (oCalendar_To.get(Calendar.MONTH) + 1) ) )
                        oCalendar_From.add(Calendar.MONTH, 1);

                    strTableName = GetTableName(oCalendar_From);
                }

                // Months whose table is missing add neither SQL nor parameters, so the mark
                // indexes stay aligned with the bound values.
                boolean bIsLogTablePresent = CheckDeviceLogTableExits(oConnection, strTableName);

                if (bIsLogTablePresent) {
                    // The first table found starts the string; each later table is joined with
                    // Union All.
                    if (!bSQLCreated)
                        sqlCommand = "";
                    else
                        sqlCommand += " Union All ";

                    bSQLCreated = true;

                    // Append Date Range Parameters
                    paramCollection	.Add( new EsslDbParameter( nParamIndex++, new Timestamp( EsslDataFormat.GetDateTime( strFromDate + " 00:00:00", EPushServerConstants.DATE_FORMAT_FULL ).getTime( ) ), Types.TIMESTAMP ) );
                    paramCollection	.Add( new EsslDbParameter( nParamIndex++, new Timestamp( EsslDataFormat.GetDateTime( strToDate + " 23:59:59", EPushServerConstants.DATE_FORMAT_FULL ).getTime( ) ), Types.TIMESTAMP ) );

                    if( oLastLogTimestamp != null )
                    {
                        paramCollection	.Add( new EsslDbParameter( nParamIndex++, oLastLogTimestamp, Types.TIMESTAMP ) );
                    }

                    // With nTopTypeId > 0 each monthly table is capped separately, and
                    // SetDeviceLogsList caps the union again. The final row count therefore never
                    // exceeds that cap.
                    sqlCommand +=
                                   " Select * From  (  Select "
                                            + ( nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("TOP " + GetTopIdValue(nTopTypeId)) : "" )
                                            + strLogColumns
                                            + " From "
                                            + strTableName + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " "
                                            + " Where (Logdate >= ? And Logdate <= ?) "
                                            + strSqlFilter + " "
                                            + ( nTopTypeId > 0 ? " Order By Logdate " + strAscOrDesc + " " : " " )
                                            + ( nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("LIMIT " + GetTopIdValue(nTopTypeId)) : "" )
                                            + " ) " + GetSqlReplacementNamesForFunction("AS") + " DeviceLogsInfo "
                                            + ( nTopTypeId > 0 ? " " + GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + GetTopIdValue(nTopTypeId) ) : "" );
                }
            }
        }

        return  sqlCommand;
    }

    /**
     * Example: a calendar in March of year Y gives DeviceLogs_3_Y. The month has no leading zero,
     * and the day is not part of the name.
     */
    private String GetTableName(Calendar oCalendar)
    {
        int nYear = oCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get months 1 to 12.
        int nMonth = oCalendar.get(Calendar.MONTH) + 1;
        String strDay = oCalendar.get(Calendar.DATE) + "";

        return "DeviceLogs_" + nMonth + "_" + nYear;
    }
}
