/*
 * Answers the employee master screen: ProcessRequest reads the request row of the init or the
 * search process, and SetEmployeeInfoList runs one query over employees with RecordStatus 1,
 * writing the rows under SEmployeeInfoList. Both paths share that query; the employee id passed
 * decides whether it returns one employee or all of them.
 */
package Essl.Logics.Master.EmployeeInfo;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeInfo;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Types;
import java.util.List;

/********************************************************************************
 * Comments 		:  Class use to have Business Logic Of EmployeeInfo
 * 					   Master Forms in ePushServer
 **********************************************************************************/
public class EmployeeInfoBL extends EPushServerBL {

   // XML Tags used of CEmployeeInfoInit
   public final String XMLTAG_CEmployeeInfoInit = "CEmployeeInfoInit";

   // XML Tags used of CEmployeeInfoSearch
   public final String XMLTAG_CEmployeeInfoSearch = "CEmployeeInfoSearch";

   // XML Tags used of SEmployeeInfoList
   public final String XMLTAG_SEmployeeInfoList = "SEmployeeInfoList";

   // Index of InitModule Process Data Collections
   public final int CEmployeeInfoInit_UserId = 0;

   // Index of EmployeeInfoSearch Process Data Collections
   public final int CEmployeeInfoSearch_UserId = 0;
   /**
    * Only this field of the search row is read; the user id at index 0 is not used.
    */
   public final int CEmployeeInfoSearch_EmployeeId = 1;

   /**
    * Init lists every active employee; search lists the chosen one (CON_ALL lists all).
    */
   @Override
   public void ProcessRequest() throws Exception {

      // Init needs a non-empty CEmployeeInfoInit list, but its content is never read.
      if(GetMenuProcessId()== ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_InitModule) {
         List<Object> oList = GetListByTagName(XMLTAG_CEmployeeInfoInit);
         if (oList!=null && oList.size()>0) {
            SetEmployeeInfoList(EPushServerConstants.CON_ALL);
         }
      }
      else if(GetMenuProcessId()== ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Search) {
         List<Object> oList = GetListByTagName(XMLTAG_CEmployeeInfoSearch);
         if (oList != null && oList.size() > 0) {
            String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

            // GetInteger throws NumberFormatException on non-numeric text, and a row with fewer
            // than two fields throws on the index; both happen outside any try, so they leave
            // ProcessRequest.
            SetEmployeeInfoList(EsslDataFormat.GetInteger(arrProcessData[CEmployeeInfoSearch_EmployeeId]));
         }
      }
   }

   /**
    * Set SEmployeeInfoList in Response XML, in the columns of DS_EmployeeInfo
    * @param nEmployeeId
    */
   private void SetEmployeeInfoList(int nEmployeeId) {
      EsslErrorObj oError = new EsslErrorObj();
      String sqlCommand = "";
      try {
         EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
         // The same id is bound twice because the CASE uses it in both its test and its result.
         paramCollection.Add(new EsslDbParameter(1,nEmployeeId,Types.INTEGER));
         paramCollection.Add(new EsslDbParameter(2,nEmployeeId,Types.INTEGER));

         // With id 7 the CASE gives 7, so only that employee matches; with any id of 0 or less it
         // gives each row's own EmployeeId, so every active row matches.
         sqlCommand = " Select EmployeeId, EmployeeName, EmployeeCode, " +
               " StringCode, NumericCode, Gender, CompanyId, " +
               " DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice, " +
               " EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup, " +
               " FatherName, MotherName, ResidentialAddress, PermanentAddress, ContactNo, Email, " +
               " DOB, PlaceOfBirth, Nomenee1, Nomenee2, Remarks, RecordStatus, C1, C2, C3, C4, C5, C6, C7, " +
               " Location, BloodGroup, WorkPlace, ExtensionNo, LoginName, LoginPassword, Grade, Team, " +
               " IsRecieveNotification, HolidayGroup, ShiftGroupId, ShiftRosterId, LastModifiedBy " +
               " From Employees " +
               " Where Employees.RecordStatus = 1 " +
               " And Employees.EmployeeId = (Case When ? > 0 Then ? Else Employees.EmployeeId End) " +
               " Order By EmployeeCode, EmployeeName ";

         ExecuteDataTable(new DS_EmployeeInfo(), sqlCommand, paramCollection, XMLTAG_SEmployeeInfoList, -1, oError, false);
      }
      catch(Exception oException){
         // A failed query is only logged; no error message is set.
         EsslLogger.WriteLog("Essl.Logics.Master.EmployeeInfo>>EmployeeInfoBL>>SetEmployeeInfoList<<"+ sqlCommand, oException);
      }
   }
}
