/*
 * Holds one device command record (id, serial number, status, type, title and command text) and
 * builds command texts through static helpers. Equality and hashing rest on the id alone. The
 * string fields start empty and are stored as set, while their getters return trimmed copies. A
 * setter given null makes the matching getter throw NullPointerException, because the getter calls
 * trim.
 */
package Essl.Logics.Data.Master;

public class DeviceCommand extends MasterData {

    /**
     * Starts at -1, so any two commands whose id was never set compare equal and hash alike.
     */
    private long m_lDeviceCommandId = -1;
    private String m_strSerialNumber = "";
    private String m_strStatus = "";
    private String m_strType = "";
    private String m_strTitle = "";
    private String m_strDeviceCommand = "";

    public void SetDeviceCommandId(long lDeviceCommandId) {
        m_lDeviceCommandId = lDeviceCommandId;
    }

    public long GetDeviceCommandId() {
        return m_lDeviceCommandId;
    }

    public void SetSerialNumber(String strSerialNumber) {
        m_strSerialNumber = strSerialNumber;
    }

    public String GetSerialNumber() {
        return m_strSerialNumber.trim();
    }

    public void SetStatus(String strStatus) {
        m_strStatus = strStatus;
    }

    public String GetStatus() {
        return m_strStatus.trim();
    }

    public void SetType(String strType) {
        m_strType = strType;
    }

    public String GetType() {
        return m_strType.trim();
    }

    public void SetTitle(String strTitle) {
        m_strTitle = strTitle;
    }

    public String GetTitle() {
        return m_strTitle.trim();
    }

    public void SetDeviceCommand(String strDeviceCommand) {
        m_strDeviceCommand = strDeviceCommand;
    }

    public String GetDeviceCommand() {
        return m_strDeviceCommand.trim();
    }

    // the same command read again from DeviceCommands is equal to the one already held
    @Override
    public boolean equals(Object oObject) {
        // Other fields are ignored, so records with the same id but a different status or text are
        // equal, and a subclass instance with that id is equal too.
        return (oObject instanceof DeviceCommand) && ((DeviceCommand) oObject).GetDeviceCommandId() == GetDeviceCommandId();
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, which keeps equal objects in the same hash bucket.
        return Long.hashCode(GetDeviceCommandId());
    }

    // Command texts for the devices, in the tab-separated KEY=value form the devices send their
    // USER, FP and FACE records in (see ServiceManagement.AddUsers, AddUserFPs, AddUserFace).

    public static String GetDeviceCommand_Add_User(String strPin, String strName, String strPassword, String strCard) {
        // Values are joined as given, so ("5", "A", "", "") yields "DATA USER
        // PIN=5\tName=A\tPasswd=\tCard=" with empty fields kept.
        return "DATA USER PIN=" + strPin + "\tName=" + strName + "\tPasswd=" + strPassword + "\tCard=" + strCard;
    }

    public static String GetDeviceCommand_Add_User_FP(String strPin, String strFID, int nSize, String strTemplate) {
        // Valid is fixed at 1 and Size is written from nSize, not measured from the template; the
        // keys here are mixed case, unlike the FACE form.
        return "DATA FP PIN=" + strPin + "\tFID=" + strFID + "\tSize=" + nSize + "\tValid=1\tTMP=" + strTemplate;
    }

    public static String GetDeviceCommand_Add_User_FACE(String strPin, String strFID, int nSize, String strTemplate) {
        // Same layout as the FP command but with upper-case SIZE and VALID keys.
        return "DATA FACE PIN=" + strPin + "\tFID=" + strFID + "\tSIZE=" + nSize + "\tVALID=1\tTMP=" + strTemplate;
    }

    public static String GetDeviceCommand_Delete_User(String strPin) {
        return "DATA DELETE USER PIN=" + strPin;
    }
}
