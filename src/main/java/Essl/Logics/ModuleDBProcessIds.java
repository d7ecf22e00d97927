/*
 * Holds the process ids that each business class compares with GetMenuProcessId to choose its
 * action; DashBoardBL and EmployeeInfoBL test them with ==.
 */
package Essl.Logics;

/**
 * Process ids of the menus: menu id * 100 + the process number. They are compared as doubles.
 */
public class ModuleDBProcessIds
{
    /**
     * Menu 11 gives 11 * 100 + 1 = 1101.
     */
    public static final double MFI_LOGINUI_InitModule = 1101.0;
    public static final double MFI_LOGINUI_Login = 1102.0;

    public static final double MFI_DASHBOARDUI_InitModule = 1201.0;
    public static final double MFI_DASHBOARDUI_Change_Password = 1202.0;
    /**
     * DashBoardBL.ProcessRequest has no branch for this id.
     */
    public static final double MFI_DASHBOARDUI_Logout = 1203.0;

    public static final double MFI_USERINFOUI_InitModule = 9901.0;
    public static final double MFI_USERINFOUI_Search = 9902.0;
    public static final double MFI_USERINFOUI_Insert = 9903.0;
    public static final double MFI_USERINFOUI_Update = 9904.0;

    /**
     * Menu 101 gives 101 * 100 + 1 = 10101; each value is a whole number, held exactly as a
     * double, so == compares it exactly.
     */
    public static final double MFI_EMPLOYEEINFOUI_InitModule = 10101.0;
    public static final double MFI_EMPLOYEEINFOUI_Search = 10102.0;

    /**
     * Dispatched by UploadEmployeeInfoBL.ProcessRequest.
     */
    public static final double MFI_UPLOADEMPLOYEEINFOUI_Upload = 10201.0;

    public static final double MFI_DEVICEINFOUI_InitModule = 30101.0;
    public static final double MFI_DEVICEINFOUI_Search = 30102.0;
    public static final double MFI_DEVICEINFOUI_Delete = 30103.0;

    public static final double MFI_DEVICELOGSUI_InitModule = 30201.0;
    public static final double MFI_DEVICELOGSUI_Search = 30202.0;
    public static final double MFI_DEVICELOGSUI_AutoRefresh = 30203.0;

    public static final double MFI_DEVICECOMMANDSUI_InitModule = 30301.0;
    public static final double MFI_DEVICECOMMANDSUI_Search = 30302.0;
    public static final double MFI_DEVICECOMMANDSUI_Delete = 30303.0;

    public static final double MFI_DEVICEOPLOGSUI_InitModule = 30401.0;
    public static final double MFI_DEVICEOPLOGSUI_Search = 30402.0;

    public static final double MFI_UPLOADEMPLOYEESUI_InitModule = 35101.0;
    public static final double MFI_UPLOADEMPLOYEESUI_Upload = 35102.0;

    public static final double MFI_DELETEEMPLOYEESUI_InitModule = 35201.0;
    public static final double MFI_DELETEEMPLOYEESUI_Delete = 35202.0;
}
