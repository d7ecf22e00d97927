package beltaBex.Data.Master;

public class DeviceCommand extends MasterData {

    /**
     * -1 marks a command id not yet assigned. String fields start empty and getters trim, so a
     * null passed to a setter makes the matching getter throw.
     */
    private int m_nDeviceCommandId = -1;
    private String m_strType = "";
    private String m_strTitle = "";
    private String m_strDeviceCommand = "";

    public void SetDeviceCommandId(int nDeviceCommandId) {
        m_nDeviceCommandId = nDeviceCommandId;
    }

    public int GetDeviceCommandId() {
        return m_nDeviceCommandId;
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
}
