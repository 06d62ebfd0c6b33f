package tns.v38.properties;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The factory configurations of this IDU, read from the keys "name", "rev"
 * and "configs" (comma separated names), then each config's own keys.
 */
public class FactoryConfigCollection implements Serializable
{
    FactoryConfigCollection(Properties p)
    {
	_configName = p.getProperty("name", "Unknown");
	_configRev = p.getProperty("rev", "");
	_configList = FactoryConfig.split(p.getProperty("configs", ""));
	for(int i=0; i<_configList.length; i++)
	{
	    _configs.put(_configList[i], new FactoryConfig(_configList[i], p));
	}
    }

    public String[] getConfigList()
    {return(_configList);}

    public FactoryConfig getConfig(String name)
    {return((FactoryConfig)_configs.get(name));}

    public String getConfigName()
    {return(_configName);}

    public String getConfigRev()
    {return(_configRev);}

    private String _configName;
    private String _configRev;
    private String[] _configList;
    private Hashtable _configs = new Hashtable();
}
