/*
 * Answers the device information screen by branching on the menu process id. Init lists every
 * device. Search lists one device or all of them. Delete first removes one device and then runs
 * the same search, so the response carries the updated list. Request values arrive as one
 * DATA_SEPERATOR-joined string under a tag, and the index constants name positions in that string.
 * The list comes from a single select into DS_DeviceInfo under SDeviceInfoList, while the delete
 * runs in its own transaction on a connection it opens and closes itself.
 */
package Essl.Logics.DeviceManagement.DeviceInfo;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceInfo;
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
import java.sql.Types;
import java.util.List;

import org.json.JSONException;

/********************************************************************************
 * Comments 		:  Class use to have Business Logic Of DeviceInfo
 * 					   Management Forms in ePushServer
 **********************************************************************************/
public class DeviceInfoBL extends EPushServerBL {

   // XML Tags used of CDeviceInfoInit
   public final String XMLTAG_CDeviceInfoInit = "CDeviceInfoInit";

   // XML Tags used of CDeviceInfoSearch
   public final String XMLTAG_CDeviceInfoSearch = "CDeviceInfoSearch";

   // XML Tags used of CDeviceInfoDelete
   public final String XMLTAG_CDeviceInfoDelete = "CDeviceInfoDelete";

   // XML Tags used of SDeviceInfoList
   public final String XMLTAG_SDeviceInfoList = "SDeviceInfoList";

   // Index of InitModule Process Data Collections
   public final int CDeviceInfoInit_UserId = 0;

   // Index of DeviceInfoSearch Process Data Collections
   public final int CDeviceInfoSearch_UserId = 0;
   /**
    * The device id sits at position 1 of the search string; position 0 holds the user id, which
    * this class does not read.
    */
   public final int CDeviceInfoSearch_DeviceId = 1;

   // Index of DeleteDeviceInfo Process Data Collections
   public final int CDeviceInfoDelete_DeviceId = 0;

   /**
    * Init lists every device; search lists the chosen device (CON_ALL lists all); delete removes
    * the device, then runs the search of the request.
    */
   @Override
   public void ProcessRequest() throws Exception {

      // For init, only the presence of an init entry matters; its content is not read.
      if(GetMenuProcessId()== ModuleDBProcessIds.MFI_DEVICEINFOUI_InitModule) {
         List<Object> oList = GetListByTagName(XMLTAG_CDeviceInfoInit);
         if (oList!=null && oList.size()>0) {
            SetDeviceInfoList(EPushServerConstants.CON_ALL);
         }
      }
      else if(GetMenuProcessId()== ModuleDBProcessIds.MFI_DEVICEINFOUI_Search || GetMenuProcessId()== ModuleDBProcessIds.MFI_DEVICEINFOUI_Delete) {
         // The delete runs before the search so that the returned list no longer has the removed
         // device; if the delete fails, it logs and sets error 301005, and the search below still
         // runs.
         if(GetMenuProcessId()== ModuleDBProcessIds.MFI_DEVICEINFOUI_Delete) {
            DeleteDeviceInfo();
         }
         List<Object> oList = GetListByTagName(XMLTAG_CDeviceInfoSearch);
         if (oList != null && oList.size() > 0) {
            // The search string must hold at least two fields; with fewer, the index lookup below
            // throws out of ProcessRequest.
            String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

            // A device id of 0 (CON_ALL) or below makes the query return every device.
            SetDeviceInfoList(EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoSearch_DeviceId]));
         }
      }
   }

   /**
    * Set SDeviceInfoList in Response XML, in the columns of DS_DeviceInfo; C6 answers '0' for a
    * valid device and '1' for any other.
    * @param nDeviceId
    */
   private void SetDeviceInfoList(int nDeviceId) {
      EsslErrorObj oError = new EsslErrorObj();
      String sqlCommand = "";
      try {
         EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
         // The same id is bound twice because the Where clause uses it twice: once to test that it
         // is above 0, and once as the value compared with DeviceId.
         paramCollection.Add(new EsslDbParameter(1,nDeviceId,Types.INTEGER));
         paramCollection.Add(new EsslDbParameter(2,nDeviceId,Types.INTEGER));

         // C6 compares the stored C6, with null treated as empty, against the MD5 of SerialNumber
         // followed by "_EPushServerDevice". A match gives '0' and anything else gives '1', so the
         // stored hash is not sent back. In the Where clause, id 12 returns only device 12, while
         // 0 makes the Case yield DeviceId itself, which matches every row whose DeviceId is not
         // null.
         sqlCommand = " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection, " +
               " SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, " +
               GetSqlReplacementNamesForFunctionForDateTime("LastLogDownloadDate") + " As LastLogDownloadDate, " +
               " C1, C2, C3, C4, C5, " +
               " Case When " + GetSqlReplacementNamesForFunction("ISNULL") +
               "(C6, " + GetSqlReplacementNamesForFunction("N") + "'') = " +
               GetSqlReplacementNamesForFunctionForMD5("SerialNumber", "_" + EPushServerConstants.CON_ValidDevice) +
               " Then '0' Else '1' End As C6, " +
               " C7, TransactionStamp, " + GetSqlReplacementNamesForFunctionForDateTime("LastPing") + " As LastPing, " +
               " DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut " +
               " From Devices " +
               " Where DeviceId = (Case When ? > 0 Then ? Else DeviceId End) " +
               " Order By SerialNumber Asc ";

         // Any failure is caught below and only logged together with the SQL text; no error
         // message is set on the response here.
         ExecuteDataTable(new DS_DeviceInfo(), sqlCommand, paramCollection, XMLTAG_SDeviceInfoList, -1, oError, false);
      }
      catch(Exception oException){
         EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceInfo>>DeviceInfoBL>>SetDeviceInfoList<<"+ sqlCommand, oException);
      }
   }

   /**
    * Delete single Device from DB
    * @throws JSONException
    */
   private void DeleteDeviceInfo() throws JSONException{
      EsslDbHelper oDbHelper 					= GetDbHelper();
      Connection oConnection 					= null;
      PreparedStatement oPreparedStatement 	= null;
      EsslErrorObj oError 						= new EsslErrorObj();
      try {
         List<Object> oList = GetListByTagName(XMLTAG_CDeviceInfoDelete);
         if (oList!=null && oList.size()>0) {
            String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
            // The device id is read from position 0 of the delete string, and GetInteger decides
            // what a non-numeric value becomes.
            int nId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoDelete_DeviceId]);
            oConnection = oDbHelper.GetSQLConnection();
            // Auto-commit is turned off so the delete is committed explicitly, and the catch block
            // can roll it back if the statement fails.
            oConnection.setAutoCommit(false);

            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1,nId,Types.INTEGER));

            // Delete Device From DB
            String sqlCommand = " Delete From Devices "+
                           " Where DeviceId = ? ";

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,sqlCommand);
            ExecutePreparedUpdate(oPreparedStatement,paramCollection);

            oConnection.commit();

            // Auto-commit is restored before the finally block closes the connection.
            oConnection.setAutoCommit(true);
         }
      }
      catch (Exception oException) {
         EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceInfo>>DeviceInfoBL>>DeleteDeviceInfo<<",oException);
         SetSErrorMessage(301005.0);
         // oConnection is still null here if opening the connection failed; the finally block runs
         // after this return.
         ConnectionRollBack(oException, oConnection, oError);
         return;
      }
      finally {
         // Both close helpers are called on every path, including when no delete entry was sent
         // and both objects are still null.
         ClosePreparedStatement(oPreparedStatement,oError);
         CloseConnection(oConnection, oError);
         oDbHelper = null;
      }
   }
}
