/*
 * Serves the device-command screen: ProcessRequest branches on the menu process id, reads
 * separator-joined request blocks by XML tag, and splits them into fields using the index
 * constants. Init writes the device list and then, if a search block is present, the filtered
 * command list. Delete removes one command and then re-runs the same search, and search only runs
 * the search. Results go into the response under SDeviceCommandsList through ExecuteDataTable.
 * Database errors inside the two private helpers are logged and rolled back rather than rethrown,
 * so the caller's flow continues.
 */
package Essl.Logics.DeviceManagement.DeviceCommands;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceCommands;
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
import java.util.List;

import org.json.JSONException;

/********************************************************************************
 * Comments 		:  Class use to have Business Logic Of DeviceCommands
 * 					   Management Forms in ePushServer
 **********************************************************************************/
public class DeviceCommandsBL extends EPushServerBL{
	
	// XML Tags used of CDeviceCommandsInit
	public final String XMLTAG_CDeviceCommandsInit = "CDeviceCommandsInit";
	
	// XML Tags used of CDeviceCommandsDelete
	public final String XMLTAG_CDeviceCommandsDelete = "CDeviceCommandsDelete";

	// XML Tags used of CDeviceCommandsSearch
	public final String XMLTAG_CDeviceCommandsSearch = "CDeviceCommandsSearch";

	// XML Tags used of SDeviceList
	public final String XMLTAG_SDeviceList ="SDeviceList";
	
	// XML Tags used of SDeviceCommandsList
	public final String XMLTAG_SDeviceCommandsList = "SDeviceCommandsList";
	
   // Index of InitModule Process Data Collections
   public final int CDeviceCommandsInit_UserId = 0;
   
   // Index of DeleteDeviceCommands Process Data Collections
   public final int CDeviceCommandsDelete_DeviceCommandId = 0;
   
   // Index of DeviceCommandsSearch Process Data Collections
   public final int CDeviceCommandsSearch_UserId = 0;
   /**
    * Search blocks carry seven fields in this order, with DeviceCommandId last at index 6.
    * String.split drops trailing empty fields, so the last field must be non-empty or the index-6
    * read throws ArrayIndexOutOfBoundsException.
    */
   public final int CDeviceCommandsSearch_DeviceId = 1;
   public final int CDeviceCommandsSearch_FromDate = 2;
   public final int CDeviceCommandsSearch_ToDate = 3;
   public final int CDeviceCommandsSearch_TopTypeId = 4;
   public final int CDeviceCommandsSearch_StatusTypeId = 5;
   public final int CDeviceCommandsSearch_DeviceCommandId = 6;
   
   @Override
   public void ProcessRequest() throws Exception {
       
      // Each branch reads only the first entry of a tag's list; any further entries are ignored.
      if(GetMenuProcessId()== ModuleDBProcessIds.MFI_DEVICECOMMANDSUI_InitModule) {
         List<Object> oList = GetListByTagName(XMLTAG_CDeviceCommandsInit);
         if (oList!=null && oList.size()>0) {
            String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
            
            int nUserID = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsInit_UserId]);

            // Set Device List
            SetDeviceList(XMLTAG_SDeviceList, -1);
         }
         // Init also runs the search when the request carries a search block, so the screen opens
         // with commands already listed.
         oList = GetListByTagName(XMLTAG_CDeviceCommandsSearch);
         if (oList != null && oList.size() > 0) {
            String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
            
            int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_UserId]);
            int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_DeviceId]);
            long lDeviceCommandId = EsslDataFormat.GetLong(arrProcessData[CDeviceCommandsSearch_DeviceCommandId]);
            String strFromDate = arrProcessData[CDeviceCommandsSearch_FromDate].trim();
            String strToDate = arrProcessData[CDeviceCommandsSearch_ToDate].trim();
            int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_TopTypeId]);
            int nStatusTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_StatusTypeId]);

            // The error id is -1 and the order is "Desc", so when a row cap is chosen the query
            // keeps the highest DeviceCommandIds.
            SetDeviceCommandsList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, nStatusTypeId, lDeviceCommandId,-1, "Desc");
         }
      }
      else if(GetMenuProcessId()== ModuleDBProcessIds.MFI_DEVICECOMMANDSUI_Delete) {
    	  // The delete runs before the search so the refreshed list no longer shows the removed
    	  // row. If the delete fails, its error is recorded and the search below still runs.
    	  DeleteDeviceCommand();
    	  List<Object> oList = GetListByTagName(XMLTAG_CDeviceCommandsSearch);
          if (oList != null && oList.size() > 0) {
             String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
             
             int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_UserId]);
             int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_DeviceId]);
             long lDeviceCommandId = EsslDataFormat.GetLong(arrProcessData[CDeviceCommandsSearch_DeviceCommandId]);
             String strFromDate = arrProcessData[CDeviceCommandsSearch_FromDate].trim();
             String strToDate = arrProcessData[CDeviceCommandsSearch_ToDate].trim();
             int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_TopTypeId]);
             int nStatusTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_StatusTypeId]);

             SetDeviceCommandsList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, nStatusTypeId, lDeviceCommandId,-1, "Desc");
          }
      }
      else if(GetMenuProcessId()== ModuleDBProcessIds.MFI_DEVICECOMMANDSUI_Search) {
          // The parsing here matches the other two branches field for field; a change to the field
          // order must be made in all three.
          List<Object> oList = GetListByTagName(XMLTAG_CDeviceCommandsSearch);
          if (oList != null && oList.size() > 0) {
             String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
             
             int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_UserId]);
             int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_DeviceId]);
             long lDeviceCommandId = EsslDataFormat.GetLong(arrProcessData[CDeviceCommandsSearch_DeviceCommandId]);
             String strFromDate = arrProcessData[CDeviceCommandsSearch_FromDate].trim();
             String strToDate = arrProcessData[CDeviceCommandsSearch_ToDate].trim();
             int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_TopTypeId]);
             int nStatusTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_StatusTypeId]);

             SetDeviceCommandsList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, nStatusTypeId, lDeviceCommandId,-1, "Desc");
          }
       }
   }
   
   /**
    * Set SDeviceCommandsList in Response XML
    * @param nUserId
    * @param nDeviceId
    * @param strFromDate
    * @param strToDate
    * @param nTopTypeId
    * @param nStatusTypeId
    * @param lDeviceCommandId
    * @param dErrorId
    * @param strAscOrDesc
    * @throws JSONException
    */
   private void SetDeviceCommandsList(int nUserId,int nDeviceId, String strFromDate,String strToDate, 
		   int nTopTypeId,int nStatusTypeId, long lDeviceCommandId,double dErrorId,String strAscOrDesc
		  )throws JSONException	{
      EsslDbHelper oDbHelper 					= GetDbHelper();
      EsslErrorObj oError 						= new EsslErrorObj();
      PreparedStatement oPreparedStatement 	= null;
      Connection oConnection 					= null;
      // sqlCommand starts as an empty string so the catch block can log it even when a failure
      // happens before the SQL is built.
      String sqlCommand = "";
      //Creating Select Commands and Populate Dataset with respect to SerialNumber

      try{	
    	  EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
          // Appending " 00:00:00" and " 23:59:59" makes the range cover whole days inclusively:
          // from D to D selects every command created on day D. If either date string fails to
          // parse into a date, the resulting exception is caught below, logged and rolled back.
          paramCollection.Add(new EsslDbParameter(1,new Timestamp(EsslDataFormat.GetDateTime(strFromDate+" 00:00:00",EPushServerConstants.DATE_FORMAT_FULL).getTime()),Types.TIMESTAMP));
          paramCollection.Add(new EsslDbParameter(2,new Timestamp(EsslDataFormat.GetDateTime(strToDate+" 23:59:59",EPushServerConstants.DATE_FORMAT_FULL).getTime()),Types.TIMESTAMP));
          // Each id is bound twice because the SQL CASE reads it twice. A value above 0 compares
          // the column to that exact id; 0 or less compares the column to itself, which matches
          // every row with a non-null id and so disables that filter.
          paramCollection.Add(new EsslDbParameter(3,lDeviceCommandId,Types.BIGINT));
          paramCollection.Add(new EsslDbParameter(4,lDeviceCommandId,Types.BIGINT));
          paramCollection.Add(new EsslDbParameter(5,nDeviceId,Types.INTEGER));
          paramCollection.Add(new EsslDbParameter(6,nDeviceId,Types.INTEGER));
          
          String strSQLFilter = "";
          // The status text is concatenated into the SQL rather than bound. It always comes from
          // GetStatusValue's fixed strings, never from the raw request.
          if(nStatusTypeId > 0){
              strSQLFilter = " And DeviceCommands.Status = '"+ GetStatusValue(nStatusTypeId) +"'";
          }
          
          // Each dialect-specific fragment (TOP, WITH (NOLOCK), LIMIT, ROWNUM, AS) passes through
          // GetSqlReplacementNamesForFunction, and its output decides what reaches the database.
          // The row cap from GetTopIdValue applies only when nTopTypeId > 0. In that case the
          // inner query is ordered by id in strAscOrDesc before capping, so the cap keeps the
          // first N ids in that order, and the outer query joins Devices again and re-orders the
          // result.
          sqlCommand = " Select DeviceCommandId, Devices.DeviceSName, Devices.SerialNumber, Devices.DeviceLocation,  Title, CreationDate, ExecutionDate, Status  From Devices,  "+ 
        				 " ( Select "+ (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("TOP "+GetTopIdValue(nTopTypeId)):"") +" DeviceCommands.DeviceCommandId, "+
        				 " DeviceCommands.Title, DeviceCommands.DeviceCommand, "+
        				 " DeviceCommands.SerialNumber, DeviceCommands.Status, DeviceCommands.Type, "+ 
        				 GetSqlReplacementNamesForFunctionForDateTime("DeviceCommands.CreationDate") +" As CreationDate, "+ 
        				 GetSqlReplacementNamesForFunctionForDateTime("DeviceCommands.ExecutionDate") +" As ExecutionDate "+
        				 " From DeviceCommands, Devices "+
        				 " "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+" "	+
        				 " Where (DeviceCommands.CreationDate >= ? And DeviceCommands.CreationDate <= ?) And "+
        				 " DeviceCommands.DeviceCommandId = (Case When ? > 0 Then ? Else  DeviceCommands.DeviceCommandId End) And "+  
                         " Devices.SerialNumber = DeviceCommands.SerialNumber And "+  
                         " Devices.DeviceId = (Case When ? > 0 Then ? Else Devices.DeviceId End) "+		
        				 strSQLFilter+
        				 (nTopTypeId > 0 ? " Order By DeviceCommands.DeviceCommandId "+strAscOrDesc+" ":"")+
        				 (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("LIMIT "+GetTopIdValue(nTopTypeId)): "")+
      				" ) "+GetSqlReplacementNamesForFunction("AS")+" DeviceCommandsInfo "+ 
  					" Where DeviceCommandsInfo.SerialNumber = Devices.SerialNumber "+
  					(nTopTypeId > 0 ? " "+GetSqlReplacementNamesForFunction(" And ROWNUM <= "+GetTopIdValue(nTopTypeId)):"") +
  					" Order By DeviceCommandId "+strAscOrDesc  ;      				 
                         		
         // Autocommit is turned off so the read runs as one transaction at READ_UNCOMMITTED. The
         // commit below ends it, and the last two steps restore autocommit and set REPEATABLE_READ
         // before the connection is closed. If an exception occurs, those restore steps are
         // skipped and ConnectionRollBack runs instead.
         oConnection = GetDbHelper().GetSQLConnection();
         oConnection.setAutoCommit(false);
         SetTransactionIsolation(oConnection,Connection.TRANSACTION_READ_UNCOMMITTED);
         oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
         // The fetch size asks the driver to pull rows in batches of 500 rather than one at a
         // time.
         oPreparedStatement.setFetchSize(500);
         // ExecuteDataTable binds paramCollection in parameter-index order and writes the rows
         // under the SDeviceCommandsList tag using the DS_DeviceCommands layout.
         ExecuteDataTable(oPreparedStatement, paramCollection,new DS_DeviceCommands(),XMLTAG_SDeviceCommandsList,303001.0,oError);
         
         oConnection.commit();
         
         oConnection.setAutoCommit(true);
         SetTransactionIsolation(oConnection,Connection.TRANSACTION_REPEATABLE_READ);
      }
      catch(Exception oException){
         // The log line includes the full SQL text so a failing query can be reproduced from the
         // log.
         EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>DeviceCommandsBL>>SetDeviceCommandsList<<"+ sqlCommand, oException);
         ConnectionRollBack(oException,oConnection,oError);
         return;
      }
      finally{
         // The finally block also runs after the return in the catch block, so the statement and
         // connection are closed on success and on failure alike.
         ClosePreparedStatement(oPreparedStatement,oError);
         CloseConnection(oConnection,oError);
         oDbHelper = null;
      }
   }
   
   /**
    * Delete single DeviceCommand from DB
    * @throws JSONException
    */
   private void DeleteDeviceCommand() throws JSONException{
      EsslDbHelper oDbHelper 					= GetDbHelper();
      Connection oConnection 					= null;
      PreparedStatement oPreparedStatement 	= null;
      EsslErrorObj oError 						= new EsslErrorObj();
      try {
         // The command id comes from its own delete tag. If that tag is absent, no connection is
         // opened and nothing is deleted.
         List<Object> oList = GetListByTagName(XMLTAG_CDeviceCommandsDelete);
         if (oList!=null && oList.size()>0) {
            String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
            // The id is parsed as an int and bound as INTEGER, while the search path reads command
            // ids as long and BIGINT.
            int nId = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsDelete_DeviceCommandId]);
            oConnection = oDbHelper.GetSQLConnection();
            oConnection.setAutoCommit(false);
            
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1,nId,Types.INTEGER));
            
            // Delete DeviceCommand From DB
            String sqlCommand = " Delete From DeviceCommands "+
            					" Where DeviceCommandId = ? ";
                                
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,sqlCommand);
            ExecutePreparedUpdate(oPreparedStatement,paramCollection);
                        
            // The commit happens only after the update returns. Any exception skips it and reaches
            // the rollback in the catch block.
            oConnection.commit();
            
            oConnection.setAutoCommit(true);
         }
      }
      catch (Exception oException) {
         EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>DeviceCommandsBL>>DeleteDeviceInfo<<",oException);
         // The error message is set before the rollback. ProcessRequest does not check for it and
         // goes on to run the search.
         SetSErrorMessage(301005.0);
         ConnectionRollBack(oException, oConnection, oError);
         return;
      }
      finally {
         ClosePreparedStatement(oPreparedStatement,oError);
         CloseConnection(oConnection, oError);
         oDbHelper = null;
      }
   }
   
   /**
    * Get String Value for selected StatusType<br>
    * 1	-	 PENDING<br>
    * 2	-	 SUCCESS<br>
    * 3	-	 FAILURE
    * @param nStatusTypeId
    * @return status text, or an empty string for any other id
    */
   protected String GetStatusValue(int nStatusTypeId){
		// An id outside 1..3 returns the empty default. SetDeviceCommandsList calls this only for
		// ids above 0, so an id of 4 produces the filter Status = '' and matches only rows whose
		// status is empty.
		String strValue = "";
		if(nStatusTypeId==1)
			strValue = "PENDING";
		else if(nStatusTypeId==2)
			strValue = "SUCCESS";
		else if(nStatusTypeId==3)
			strValue = "FAILURE";
		return strValue;
	}
}
