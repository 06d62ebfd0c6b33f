package tns.core.session;

import tns.v38.properties.PropertyServer;

/**
 * Checks the passwords of the settings ("password." and the entry's name).
 */
public class SecurityModel
{
    /** The entry when the password is right, else null. */
    public String validateEntry(String entry, String password)
    {
	String expected = PropertyServer.instance().getSetting("password." + entry);
	if(expected != null && expected.equals(password))
	{
	    return entry;
	}
	return null;
    }
}
