package tns.core.session;

/**
 * The user sessions of the IDU and their security model.
 */
public class SessionManager
{
    public static synchronized SessionManager getInstanceOf()
    {
	if(_instance == null)
	{
	    _instance = new SessionManager();
	}
	return(_instance);
    }

    public SecurityModel getSecurityModel()
    {return(_securityModel);}

    private static SessionManager _instance;
    private SecurityModel _securityModel = new SecurityModel();
}
