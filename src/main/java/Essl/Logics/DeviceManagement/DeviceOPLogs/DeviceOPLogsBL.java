/*
 * Serves the device operation log screen. Init sends the device list and then searches; search
 * only searches. A search reads the device, the date range and the top choice from one separated
 * request string, and returns the matching logs joined with their devices and log type names as
 * SDeviceOPLogsList. The row limit is written three ways, as TOP, LIMIT and a ROWNUM filter, each
 * passed through GetSqlReplacementNamesForFunction, and none is added when the top choice is 0 or
 * below.
 */
package Essl.Logics.DeviceManagement.DeviceOPLogs;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceOPLogs;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.json.JSONException;

/********************************************************************************
 * Comments 		:  Class use to have Business Logic Of Device Operation Logs
 * 					   Management Forms in ePushServer
 **********************************************************************************/
public class DeviceOPLogsBL extends EPushServerBL {

   // XML Tags used of CDeviceOPLogsInit
   public final String XMLTAG_CDeviceOPLogsInit = "CDeviceOPLogsInit";

   // XML Tags used of CDeviceOPLogsSearch
   public final String XMLTAG_CDeviceOPLogsSearch = "CDeviceOPLogsSearch";

   // XML Tags used of SDeviceList
   public final String XMLTAG_SDeviceList = "SDeviceList";

   // XML Tags used of SDeviceOPLogsList
   public final String XMLTAG_SDeviceOPLogsList = "SDeviceOPLogsList";

   // Index of InitModule Process Data Collections
   public final int CDeviceOPLogsInit_UserId = 0;

   // Index of DeviceOPLogsSearch Process Data Collections
   public final int CDeviceOPLogsSearch_UserId = 0;
   /**
    * The device id is at position 1, the from and to dates at 2 and 3 as the date part that
    * DATE_FORMAT_FULL expects, and the top choice at 4; position 0 is not read.
    */
   public final int CDeviceOPLogsSearch_DeviceId = 1;
   public final int CDeviceOPLogsSearch_FromDate = 2;
   public final int CDeviceOPLogsSearch_ToDate = 3;
   public final int CDeviceOPLogsSearch_TopTypeId = 4;

   /**
    * Init answers the device list, and like the other log screens also runs a search the request
    * carries; search answers the operation logs.
    */
   @Override
   public void ProcessRequest() throws Exception {

      if(GetMenuProcessId()== ModuleDBProcessIds.MFI_DEVICEOPLOGSUI_InitModule) {
         List<Object> oList = GetListByTagName(XMLTAG_CDeviceOPLogsInit);
         if (oList!=null && oList.size()>0) {
            // Set Device List
            SetDeviceList(XMLTAG_SDeviceList, -1);
         }
         // The search runs on init even when no init entry was sent; it does nothing unless a
         // search entry is present.
         SearchDeviceOPLogs();
      }
      else if(GetMenuProcessId()== ModuleDBProcessIds.MFI_DEVICEOPLOGSUI_Search) {
         SearchDeviceOPLogs();
      }
   }

   private void SearchDeviceOPLogs() throws JSONException {
      List<Object> oList = GetListByTagName(XMLTAG_CDeviceOPLogsSearch);
      if (oList != null && oList.size() > 0) {
         String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

         // The search string needs at least five fields; with fewer, an index lookup throws out of
         // ProcessRequest, because this method does not catch it.
         int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsSearch_DeviceId]);
         String strFromDate = arrProcessData[CDeviceOPLogsSearch_FromDate].trim();
         String strToDate = arrProcessData[CDeviceOPLogsSearch_ToDate].trim();
         int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsSearch_TopTypeId]);

         SetDeviceOPLogsList(nDeviceId, strFromDate, strToDate, nTopTypeId);
      }
   }

   /**
    * Set SDeviceOPLogsList in Response XML: the operation logs of the device (CON_ALL for every
    * device) from FromDate 00:00:00 to ToDate 23:59:59, newest first. A code missing from
    * OperationLogType shows as the code itself.
    * @param nDeviceId
    * @param strFromDate
    * @param strToDate
    * @param nTopTypeId
    */
   private void SetDeviceOPLogsList(int nDeviceId, String strFromDate, String strToDate, int nTopTypeId) {
      EsslErrorObj oError = new EsslErrorObj();
      String sqlCommand = "";
      try {
         EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
         // The from date gets 00:00:00 and the to date 23:59:59 appended, so a from and to on the
         // same day cover that whole day up to its last full second. A parse failure here is
         // caught below and only logged.
         paramCollection.Add(new EsslDbParameter(1,new Timestamp(EsslDataFormat.GetDateTime(strFromDate+" 00:00:00",EPushServerConstants.DATE_FORMAT_FULL).getTime()),Types.TIMESTAMP));
         paramCollection.Add(new EsslDbParameter(2,new Timestamp(EsslDataFormat.GetDateTime(strToDate+" 23:59:59",EPushServerConstants.DATE_FORMAT_FULL).getTime()),Types.TIMESTAMP));
         // The device id is bound twice, for the "above 0" test and for the compared value, so 0
         // (CON_ALL) matches every device.
         paramCollection.Add(new EsslDbParameter(3,nDeviceId,Types.INTEGER));
         paramCollection.Add(new EsslDbParameter(4,nDeviceId,Types.INTEGER));

         // GetTopIdValue maps choices 1 to 5 to 10, 50, 100, 500 or 1000 rows; for example 2 gives
         // 50, while 250 is used as 250 rows.
         String strTop = GetTopIdValue(nTopTypeId) + "";

         // With a top choice above 0, the inner select is limited and ordered newest first before
         // the outer select orders again. With 0 or below, neither the limit nor the inner order
         // is added and every matching row is returned. The inner join on serial number drops logs
         // whose serial number matches no device.
         sqlCommand = " Select * From ( Select " + (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("TOP " + strTop) : "") +
               " DeviceOperationLogs.DeviceOperationLogId, " +
               GetSqlReplacementNamesForFunction("ISNULL") + "(OperationLogType.OperationLogTypeName, DeviceOperationLogs.DeviceOperationLogCode) As OperationLogTypeName, " +
               GetSqlReplacementNamesForFunctionForDateTime("DeviceOperationLogs.DeviceOperationLogExecutedOn") + " As DeviceOperationLogExecutedOn, " +
               " Devices.DeviceId, Devices.SerialNumber, Devices.DeviceSName, Devices.DeviceLocation " +
               " From DeviceOperationLogs " +
               " Inner Join Devices On Devices.SerialNumber = DeviceOperationLogs.SerialNumber " +
               " Left Join OperationLogType On OperationLogType.OperationLogTypeCode = DeviceOperationLogs.DeviceOperationLogCode " +
               " Where (DeviceOperationLogs.DeviceOperationLogExecutedOn >= ? And DeviceOperationLogs.DeviceOperationLogExecutedOn <= ?) And " +
               " Devices.DeviceId = (Case When ? > 0 Then ? Else Devices.DeviceId End) " +
               (nTopTypeId > 0 ? " Order By DeviceOperationLogs.DeviceOperationLogId Desc " : "") +
               (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("LIMIT " + strTop) : "") +
               " ) " + GetSqlReplacementNamesForFunction("AS") + " DeviceOPLogsInfo " +
               (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + strTop) : "") +
               " Order By DeviceOperationLogId Desc ";

         // Failures are caught below and only logged together with the SQL text; no error message
         // is set on the response.
         ExecuteDataTable(new DS_DeviceOPLogs(), sqlCommand, paramCollection, XMLTAG_SDeviceOPLogsList, -1, oError, false);
      }
      catch(Exception oException){
         EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceOPLogs>>DeviceOPLogsBL>>SetDeviceOPLogsList<<"+ sqlCommand, oException);
      }
   }
}
