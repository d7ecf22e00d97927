/*
 * Carries a message, its type and its code as strings. Each starts empty and each getter returns
 * it trimmed, so a null set through a setter throws on the next read.
 */
package beltaBex;


public class EsslErrorObj extends EsslObject
{

    private String m_strMessage = "";
    private String m_strMessageType = "";
    private String m_strMessageCode = "";
    
    public void SetMessage(String strMessage)
    {
        m_strMessage = strMessage;
    }
    
    public String GetMessage()
    {
        return m_strMessage.trim();
    }
    
    public void SetMessageType(String strMessageType)
    {
        m_strMessageType = strMessageType;
    }
    
    public String GetMessageType()
    {
        return m_strMessageType.trim();
    }

    public void SetMessageCode(String strMessageCode)
    {
        m_strMessageCode = strMessageCode;
    }

    public String GetMessageCode()
    {
        return m_strMessageCode.trim();
    }
}
