package Essl.Logics.Master.UploadEmployeeInfo;

import Essl.EPushServerBL;
import Essl.Logics.Data.Master.Employee;
import Essl.Logics.DeviceManagement.ServiceManagement;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.util.List;

import org.json.JSONException;

/********************************************************************************
 * Comments 		:  Class use to have Business Logic Of UploadEmployeeInfo
 * 					   Master Forms in ePushServer
 **********************************************************************************/
public class UploadEmployeeInfoBL extends EPushServerBL {

   // XML Tags used of CUploadEmployeeInfoUpload: one entry per employee
   public final String XMLTAG_CUploadEmployeeInfoUpload = "CUploadEmployeeInfoUpload";

   // Index of UploadEmployeeInfo Process Data Collections
   public final int CUploadEmployeeInfoUpload_EmployeeCodeInDevice = 0;
   public final int CUploadEmployeeInfoUpload_EmployeeName = 1;
   public final int CUploadEmployeeInfoUpload_EmployeeDevicePassword = 2;
   public final int CUploadEmployeeInfoUpload_EmployeeRFIDNumber = 3;
   public final int CUploadEmployeeInfoUpload_EmployeeDeviceGroup = 4;

   @Override
   public void ProcessRequest() throws Exception {

      if(GetMenuProcessId()== ModuleDBProcessIds.MFI_UPLOADEMPLOYEEINFOUI_Upload) {
         UploadEmployeeInfo();
      }
   }

   /**
    * Creates each employee whose device code is unknown, then writes the row's name, password,
    * card number and group; all rows are committed together or none.
    * @throws JSONException
    */
   private void UploadEmployeeInfo() throws JSONException {
      EsslDbHelper oDbHelper 					= GetDbHelper();
      Connection oConnection 					= null;
      EsslErrorObj oError 						= new EsslErrorObj();

      List<Object> oList = GetListByTagName(XMLTAG_CUploadEmployeeInfoUpload);
      if (oList == null || oList.size() <= 0) {
         return;
      }
      ServiceManagement oServiceManagement = new ServiceManagement(GetDBConnection());
      try {
         oConnection = oDbHelper.GetSQLConnection();
         oConnection.setAutoCommit(false);

         for (Object oRow : oList) {
            String[] arrProcessData = ((String)oRow).split(EsslConstants.DATA_SEPERATOR, -1);
            String strDeviceCode = arrProcessData[CUploadEmployeeInfoUpload_EmployeeCodeInDevice].trim();

            Employee oEmployee = new Employee(strDeviceCode);
            oServiceManagement.CreateEmployeeByCode(oConnection, strDeviceCode, oEmployee, oError);
            if (oEmployee.GetEmployeeId() <= 0) {
               // The employee was just created; the second lookup reads its id
               oServiceManagement.CreateEmployeeByCode(oConnection, strDeviceCode, oEmployee, oError);
            }
            oEmployee.SetEmployeeCode(strDeviceCode);
            oEmployee.SetEmployeeName(arrProcessData[CUploadEmployeeInfoUpload_EmployeeName]);
            oEmployee.SetEmployeeDevicePassword(arrProcessData[CUploadEmployeeInfoUpload_EmployeeDevicePassword].trim());
            oEmployee.SetEmployeeRFIDNumber(arrProcessData[CUploadEmployeeInfoUpload_EmployeeRFIDNumber].trim());
            oServiceManagement.UpdateEmployee(oConnection, oEmployee, oError);

            // The group is written by the device path's employee update; group 0 keeps the stored one
            oServiceManagement.SaveEmployeeBioForWeb(oConnection, oEmployee.GetEmployeeId(), "", "", "",
                  EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeeInfoUpload_EmployeeDeviceGroup]),
                  null, "", "", false, 0, oError);
         }

         oConnection.commit();
         oConnection.setAutoCommit(true);
      }
      catch (Exception oException) {
         EsslLogger.WriteLog("Essl.Logics.Master.UploadEmployeeInfo>>UploadEmployeeInfoBL>>UploadEmployeeInfo<<",oException);
         ConnectionRollBack(oException, oConnection, oError);
      }
      finally {
         CloseConnection(oConnection, oError);
         oDbHelper = null;
      }
   }
}
