package Essl.Logics;

/**
 * Menu ids, as EsslServlet.GetMenuList lists them.
 */
public class ModuleDBIds
{
    public static final double MI_ADMINUI = 10.0;
    public static final double MI_LOGINUI = 11.0;
    public static final double MI_DASHBOARDUI = 12.0;
}
