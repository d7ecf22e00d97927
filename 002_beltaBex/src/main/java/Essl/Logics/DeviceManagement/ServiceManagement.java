package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.Employee;
import Essl.Logics.Data.Master.ProcessDeviceStampInfo;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.FileUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class ServiceManagement extends EPushServerBL {

	public ServiceManagement() {
		super();
	}

	public ServiceManagement(EsslDBConnection oEsslDBConnection) {
		super(oEsslDBConnection);
	}

	public void ProcessRequest() throws Exception {
	}

	
	public boolean ProcessDevicePhotoStampForFilesAll(
			Queue<Device> oQueue_Device,
			ProcessDeviceStampInfo[] arrProcessDeviceStampInfo, String strLogImagePath,
			EsslErrorObj oErrorObj) {
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		for (int nIndex = 0; nIndex < arrProcessDeviceStampInfo.length; nIndex++) {
			ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];
			oProcessDeviceStampInfo.SetIsProcessStarted(true);
			try {
				oConnection = oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);
				SetTransactionIsolation(oConnection,
						Connection.TRANSACTION_READ_UNCOMMITTED);
				Device oDevice = GetDeviceBySerialNumber(oQueue_Device,
						oProcessDeviceStampInfo.GetDeviceSerialNumber());
				if (oDevice != null) {
					bValid = ProcessDevicePhotoStamp(oConnection, oDevice,
							oProcessDeviceStampInfo,strLogImagePath);
					oProcessDeviceStampInfo.SetProcessed(bValid);
					bValid = true;
				}
				oConnection.commit();
				oConnection.setAutoCommit(true);
				SetTransactionIsolation(oConnection,
						Connection.TRANSACTION_REPEATABLE_READ);
			} catch (Exception oException) {
				oProcessDeviceStampInfo.GetError().SetMessage(
						"ProcessDevicePhotoStampForFilesAll: "
								+ EsslLogger.GetStackTrace(oException));
				ConnectionRollBack(oException, oConnection, oErrorObj);
				bValid = true;
				break;
			} finally {
				CloseConnection(oConnection, oErrorObj);
			}
			arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
		}
		return bValid;
	}

	public boolean ProcessDevicePhotoStamp(Connection oConnection,
			Device oDevice, ProcessDeviceStampInfo oProcessDeviceStampInfo,String strLogImagePath)
			throws Exception {
		boolean bValid = false;
        String strFileName="",strCMD="";
        String strCharSet="";
        StringTokenizer arrLogData = null;
		
		if (oDevice != null && oDevice.GetDeviceId() > 0) {
			arrLogData = oProcessDeviceStampInfo.GetLogData();
			if (arrLogData.countTokens() == 0) {
				oProcessDeviceStampInfo.SetIsProcessStarted(false);
				return bValid;
			}
			strCharSet=oProcessDeviceStampInfo.GetFileCharset();
			strFileName=oProcessDeviceStampInfo.GetFileData().substring(oProcessDeviceStampInfo.GetFileData().indexOf("PIN=")
					, oProcessDeviceStampInfo.GetFileData().indexOf(".jpg"));
			
			if(strFileName.startsWith("PIN="))
			{
				strFileName= strFileName.replaceAll("PIN=","").trim();
				strFileName = strFileName+".jpg";
			}
			strCMD=GetDevicePhotoStampImage(oProcessDeviceStampInfo.GetFileData());
			
			if(!strFileName.trim().equals("")&&strFileName.contains("-")&&!strCMD.trim().equals("") )
			{
				strFileName=strLogImagePath+File.separator+strFileName;
                BufferedWriter oBufferedWriter = null;
                File oFile = null;
                File oFile_Scaled = null;
				try {
					  if(!FileUtility.Exists(strFileName, false))
				        {
					  		  oFile = FileUtility.CreateFile(strFileName, false);
				          oBufferedWriter = new BufferedWriter(
				              new OutputStreamWriter(new FileOutputStream(oFile), strCharSet));
				          oBufferedWriter.write(strCMD);
				          oBufferedWriter.flush();
				        }   
				          bValid = true;
				          
				          
				} catch (Exception oException) {
					// a failed write leaves bValid false
				}finally 
                {

                  try 
                  {
                    if (oBufferedWriter != null) 
                    {
                      oBufferedWriter.flush();
                      oBufferedWriter.close();
                    }
                  } 
                  catch (Exception oException) 
                  {
                    throw oException;
                  }

                }
				
				
				
			}
			else
			{
				bValid = false;
				oProcessDeviceStampInfo.GetError().SetMessage(
						"AddDeviceOperationLogs: "
								+ oProcessDeviceStampInfo.GetError()
										.GetMessage());
			}
			
			
			

		}
		return bValid;
	}
	private String GetDevicePhotoStampImage(String strFileData)throws Exception{
		
		String strImageData="";
		if (strFileData != null && !strFileData.trim().equals("") && strFileData.contains("CMD=uploadphoto" +'\u0000')) {
			String[] arrData = strFileData.split("CMD=uploadphoto"+'\u0000');
			if(arrData!=null&&arrData.length>=1)
			{
				strImageData=arrData[1];
			}
		}
		else if(strFileData != null && !strFileData.trim().equals("") && strFileData.contains("CMD=realupload" +'\u0000'))
		{
			String[] arrData = strFileData.split("CMD=realupload"+'\u0000');
			if(arrData!=null&&arrData.length>=1)
			{
				strImageData=arrData[1];
			}
		}
		return strImageData;
		
	}
	

	
	public boolean ProcessDeviceOpStampForFilesAll(
			Queue<Device> oQueue_Device,
			ProcessDeviceStampInfo[] arrProcessDeviceStampInfo,
			EsslErrorObj oErrorObj) {
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		for (int nIndex = 0; nIndex < arrProcessDeviceStampInfo.length; nIndex++) {
			ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];
			oProcessDeviceStampInfo.SetIsProcessStarted(true);
			try {
				oConnection = oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);
				SetTransactionIsolation(oConnection,
						Connection.TRANSACTION_READ_UNCOMMITTED);
				Device oDevice = GetDeviceBySerialNumber(oQueue_Device,
						oProcessDeviceStampInfo.GetDeviceSerialNumber());
				if (oDevice != null) {
					bValid = ProcessDeviceOpStamp(oConnection, oDevice,
							oProcessDeviceStampInfo);
					oProcessDeviceStampInfo.SetProcessed(bValid);
					bValid = true;
				}
				oConnection.commit();
				oConnection.setAutoCommit(true);
				SetTransactionIsolation(oConnection,
						Connection.TRANSACTION_REPEATABLE_READ);
			} catch (Exception oException) {
				oProcessDeviceStampInfo.GetError().SetMessage(
						"ProcessDeviceOpStampForFilesAll: "
								+ EsslLogger.GetStackTrace(oException));
				ConnectionRollBack(oException, oConnection, oErrorObj);
				bValid = true;
				break;
			} finally {
				CloseConnection(oConnection, oErrorObj);
			}
			arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
		}
		return bValid;
	}

	public boolean ProcessDeviceOpStamp(Connection oConnection, Device oDevice,
			ProcessDeviceStampInfo oProcessDeviceStampInfo) throws Exception {
		boolean bValid = false;
        String strNextToken="",strOperation="",strOperationLogDate="";
        int nOperationCommandCode=0;
        StringTokenizer arrLogData = null;
		
		if (oDevice != null && oDevice.GetDeviceId() > 0) {
			arrLogData = oProcessDeviceStampInfo.GetLogData();
			if (arrLogData.countTokens() == 0) {
				oProcessDeviceStampInfo.SetIsProcessStarted(false);
				return bValid;
			}
			while (arrLogData.hasMoreElements()) {
				strNextToken = arrLogData.nextElement().toString().trim();
                Pattern oPattern1 = Pattern.compile("\t");
                String arrSign[] = oPattern1.split(strNextToken, 0);
                
                if(arrSign!=null&&arrSign.length>=2)
                {
                	strOperation=arrSign[0].toString().trim();
                	if(strOperation.contains("OPLOG"))
                	{
                		strOperationLogDate=arrSign[2].toString().trim();
                		nOperationCommandCode=EsslDataFormat.GetInteger(strOperation.replaceAll("OPLOG ", ""));
                        boolean bValid_OP = AddDeviceOperationLogs(oConnection,nOperationCommandCode,strOperationLogDate, oProcessDeviceStampInfo.GetDeviceSerialNumber(), oProcessDeviceStampInfo.GetError());
                		if (!bValid_OP) {
        					bValid = false;
        					oProcessDeviceStampInfo.GetError().SetMessage(
        							"AddDeviceOperationLogs: "
        									+ oProcessDeviceStampInfo.GetError().GetMessage());
        					return bValid;
        				}
                		else
                		{
                			bValid = true;
                		} 
                	}
                	else if(strOperation.contains("USER PIN"))
                	{
                		boolean bValid_Master = AddUsers(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(),arrSign,oProcessDeviceStampInfo.GetError());
                        if (!bValid_Master) 
        				{
                            bValid = false;
                            return bValid;
        				}
                        else
                        {
                            bValid = true;
                        }
                	}
                	else if(strOperation.contains("FP PIN"))
                	{
                		boolean bValid_Master = AddUserFPs(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(),arrSign,oProcessDeviceStampInfo.GetError());
                       
                		if (!bValid_Master) 
        				{
                            bValid = false;
                            return bValid;
        				}
                        else
                        {
                            bValid = true;
                        }
                	}
                	else if(strOperation.contains("USERPIC PIN"))
                	{
                		bValid=true;
                	}
                	else if(strOperation.contains("FACE PIN"))
            		{
	            		boolean bValid_Master = AddUserFace(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(), arrSign, oProcessDeviceStampInfo.GetError());
	                    if (!bValid_Master) 
	    				{
	                        bValid = false;
	                        return bValid;
	    				}
	                    else
	                    {
	                        bValid = true;
	                    }
            		}
                	else if(strOperation.contains("OPLOG 9"))
                	{
                		boolean bValid_Master = DeleteUsersByUserPin(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(), arrSign, oProcessDeviceStampInfo.GetError());
                        if (!bValid_Master) 
        				{
                            bValid = false;
                            return bValid;
        				}
                        else
                        {
                            bValid = true;
                        }
                	}
                	
                	else if(strOperation.contains("OPLOG 13"))
                	{
                		
                		boolean bValid_Master = DeleteAllUsers(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(), arrSign, oProcessDeviceStampInfo.GetError());
                        if (!bValid_Master) 
        				{
                        	bValid = false;
        					return bValid;
        				}
                        else
                        {
                        	bValid = true;
                        }
                	}
                	
            }

		}
	}
		return bValid;
	}


	public boolean AddDeviceOperationLogs(Connection oConnection,int nDeviceOperationLogCode,
			String strDeviceOperationLogExecutedOn,String strSerialNumber, EsslErrorObj oError)throws Exception {
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		try 
		{
			
			try
			{
		        DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);  
		        String strCommandExecutedOn = oDateFormat.format(new java.sql.Date(EsslDataFormat.GetDateTime(strDeviceOperationLogExecutedOn, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

				paramCollection.Add(new EsslDbParameter(1, strSerialNumber, this.GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(2, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strCommandExecutedOn,EPushServerConstants.DATE_FORMAT_FULL).getTime()),java.sql.Types.TIMESTAMP));
								
				String sqlCommand = " Select Count(*) As DataCount "+
                        " From DeviceOperationLogs "+this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+
                        " Where SerialNumber = ? And "+
                        " DeviceOperationLogExecutedOn = ?";
								
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				oResultSet =ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
				if(oResultSet!=null)
	            {
	                oResultSet.beforeFirst();
	                if(oResultSet.next())
	                {
	                    long lDataCount = oResultSet.getLong("DataCount");
	                    if(lDataCount==0)
	                    {
	                        paramCollection = new EsslDbParameterCollection();
	        			paramCollection.Add(new EsslDbParameter(1, nDeviceOperationLogCode, java.sql.Types.INTEGER));					
	        			paramCollection.Add(new EsslDbParameter(2, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strDeviceOperationLogExecutedOn, EPushServerConstants.DATE_FORMAT_FULL).getTime()),java.sql.Types.TIMESTAMP));
	        			paramCollection.Add(new EsslDbParameter(3, strSerialNumber, this.GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
	        			sqlCommand = " Insert into DeviceOperationLogs (DeviceOperationLogCode, DeviceOperationLogExecutedOn, SerialNumber) " +" Values (?, ?, ?) ";
										
						oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
						ExecutePreparedUpdate(oPreparedStatement, paramCollection);
	                    }
	                }
	            }
			}
			catch(Exception oException)
            {
                throw oException;
            }  
			bValid = true;
		} 
		finally 
		{
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}
		return bValid;
	}
	
	public boolean AddUsers(Connection oConnection, String strSerialNumber,String[] arrField, EsslErrorObj oErrorObj) throws Exception {
		boolean bValid = false;
		if (arrField != null && arrField.length > 0) {
			Employee oEmployee = new Employee();
			int nGroup = 0;
			String strDeviceEmployeePassword = "";
			String strPrivilage = "";
			String strCardNumber = "";
			String strFace = "";
			String strBioVersion = "9";
			String strFieldName="",strDeviceCode="";
			boolean bDeviceEmployeePassword = false,bCardNumber = false,bGroup = false,bPrivilage = false;;
            ArrayList<String> arrFingerPrint=new ArrayList<String>();
			strDeviceCode = arrField[0].toUpperCase().replaceAll("USER PIN=", "");
			strDeviceCode = strDeviceCode.replaceAll("\n", "").trim();
			oEmployee.SetDeviceCode(strDeviceCode);
			oEmployee.SetEmployeeName(arrField[1].replaceAll("Name=", "").trim());
			for(int v=0;v < arrField.length;v++)
			{
				strFieldName = arrField[v].trim().toUpperCase();
	            if(strFieldName.contains("PASSWD="))
				{
	                strDeviceEmployeePassword = strFieldName.replaceAll("PASSWD=", "").trim();
					bDeviceEmployeePassword = true;
				}
				else if(strFieldName.contains("CARD="))
				{
					strCardNumber = strFieldName.replaceAll("CARD=", "").trim();
					bCardNumber = true;
				}
				else if(strFieldName.contains("GRP="))
				{
					nGroup = EsslDataFormat.GetInteger(strFieldName.replaceAll("GRP=", ""));
					bGroup = true;
				}
				else if(strFieldName.contains("PRI="))
				{
					strPrivilage = strFieldName.replaceAll("PRI=", "").trim();
					bPrivilage = true;
				}
				
				if(bDeviceEmployeePassword&&bCardNumber&&bGroup&&bPrivilage){
					break;
				}
			}
			int nDeviceTypeId=1;
			GetEmployeeIdByDeviceCodeForWeb(oConnection,oEmployee.GetDeviceCode(), nDeviceTypeId, oEmployee, true, oErrorObj);
			if(!oErrorObj.GetMessage().equals(""))
			{
				bValid = false;
				oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
			}
			else
			{
				int nFromSensorId=0;
				SaveEmployeeBioForWeb(oConnection,oEmployee.GetEmployeeId(),oEmployee.GetEmployeeName(), strDeviceEmployeePassword,strCardNumber,nGroup,arrFingerPrint,strFace,strBioVersion,true,nFromSensorId,oErrorObj);
				if(!oErrorObj.GetMessage().equals(""))
				{
					bValid = false;
					oErrorObj.SetMessage("SaveEmployeeBioForWeb: " + oErrorObj.GetMessage());
				}
				else
				{
					bValid = true;
				}
			}
		}
		if(!bValid)
		{
			oErrorObj.SetMessage("AddUsers: " + oErrorObj.GetMessage());
		}
		return bValid;
	}
	
	public boolean AddUserFPs(Connection oConnection, String strSerialNumber,String[] arrField, EsslErrorObj oErrorObj) throws Exception {
		boolean bValid = false;
		if (arrField != null && arrField.length >= 4) {
			Employee oEmployee = new Employee();
			int nGroup = 0,nSize=0;
			String strDeviceEmployeePassword = "";
			String strPrivilage = "";
			String strCardNumber = "";
			String strFace = "",strDeviceCode="";
			String strBioVersion = "9";
			String strTMP = "",strFID="";
			ArrayList<String> arrFingerPrint=new ArrayList<String>();
			strDeviceCode = arrField[0].toUpperCase().replaceAll("FP PIN=", "");
			strDeviceCode=strDeviceCode.replaceAll("\n", "");
			oEmployee.SetDeviceCode(strDeviceCode);
			
			strFID =arrField[1].toUpperCase().replaceAll("FID=", "");
			nSize=EsslDataFormat.GetInteger(arrField[2].toUpperCase().replaceAll("SIZE=", "").trim());	
			if(nSize<700)
			{
			 strBioVersion="9";
			}
			else
			{
			 strBioVersion="10";	
			}
			
			strTMP =arrField[4].replaceAll("TMP=", "");		
			arrFingerPrint.add(strTMP);
			int nDeviceTypeId= 1;
			GetEmployeeIdByDeviceCodeForWeb(oConnection,oEmployee.GetDeviceCode(), nDeviceTypeId,oEmployee, false, oErrorObj);
			if(!oErrorObj.GetMessage().equals(""))
			{
				bValid = false;
				oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: "+ oErrorObj.GetMessage());
			}
			else 
			{
				SaveEmployeeBioForWeb(oConnection,oEmployee.GetEmployeeId(), oEmployee.GetEmployeeName().trim(),strDeviceEmployeePassword.trim(),strCardNumber.trim(), nGroup, arrFingerPrint,strFace.trim(), strBioVersion.trim(), false,EsslDataFormat.GetInteger(strFID), oErrorObj);
				if(!oErrorObj.GetMessage().equals(""))
				{
					bValid = false;
					oErrorObj.SetMessage("SaveEmployeeBioForWeb: "+ oErrorObj.GetMessage());
				}
				else
				{
					bValid = true;
				}
			} 
		}
		if(!bValid)
		{
			oErrorObj.SetMessage("AddUserFPs: " + oErrorObj.GetMessage());
		}
		return bValid;
	}
}
