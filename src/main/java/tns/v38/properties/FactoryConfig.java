/*
 * Reads one named configuration from the factory Properties at construction and keeps it
 * unchanged. Channel names from the comma list become the keys of two tables of frequency strings.
 * For config "A" with channels "1, 2", channel 1 reads "A.1.rxFreq" and "A.1.txFreq".
 */
package tns.v38.properties;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * One factory configuration: its bandwidth, modem settings and channels,
 * read from the keys "name.bandwidth", "name.rxModulation",
 * "name.rxCoding", "name.txModulation", "name.txCoding" and "name.channels"
 * (comma separated), and each channel's frequencies from
 * "name.channel.rxFreq" and "name.channel.txFreq".
 */
public class FactoryConfig implements Serializable
{
    FactoryConfig(String name, Properties p)
    {
	// A missing key leaves that value null.
	_bandwidth = p.getProperty(name + ".bandwidth");
	_modemAttributes = new ModemAttributes(p.getProperty(name + ".rxModulation"),
					       p.getProperty(name + ".rxCoding"),
					       p.getProperty(name + ".txModulation"),
					       p.getProperty(name + ".txCoding"));
	// A missing ".channels" key passes null to split, whose StringTokenizer then throws
	// NullPointerException.
	_channelList = split(p.getProperty(name + ".channels"));
	for(int i=0; i<_channelList.length; i++)
	{
	    String key = name + "." + _channelList[i];
	    // Hashtable rejects null values, so a channel without an rxFreq or txFreq key makes
	    // construction throw.
	    _rxFreqs.put(_channelList[i], p.getProperty(key + ".rxFreq"));
	    _txFreqs.put(_channelList[i], p.getProperty(key + ".txFreq"));
	}
    }

    /**
     * Empty entries are skipped by StringTokenizer, and each token is trimmed, so "a,,b " gives
     * ["a", "b"] and "" gives an empty array.
     */
    static String[] split(String list)
    {
	StringTokenizer st = new StringTokenizer(list, ",");
	String[] s = new String[st.countTokens()];
	for(int i=0; i<s.length; i++)
	{
	    s[i] = st.nextToken().trim();
	}
	return s;
    }

    public String getBandwidth()
    {return(_bandwidth);}

    /**
     * Returns the array it holds, not a copy.
     */
    public String[] getChannelList()
    {return(_channelList);}

    /**
     * Returns the frequency string exactly as read, or null for a channel not in the list.
     */
    public String getRxFreq(String channel)
    {return((String)_rxFreqs.get(channel));}

    public String getTxFreq(String channel)
    {return((String)_txFreqs.get(channel));}

    ModemAttributes getModemAttributes()
    {return(_modemAttributes);}

    private String _bandwidth;
    private String[] _channelList;
    private ModemAttributes _modemAttributes;
    private Hashtable _rxFreqs = new Hashtable();
    private Hashtable _txFreqs = new Hashtable();
}
