/*
 * Holds the receive and transmit modulation and code rate strings of one factory config.
 * FactoryConfig builds it from its four keys. There are no setters, so the values are fixed once
 * built.
 */
package tns.v38.properties;

import java.io.Serializable;

/**
 * Modulation and coding of each direction, those of the selected factory
 * config.
 */
public class ModemAttributes implements Serializable
{
    /**
     * A key missing from the config leaves its string null.
     */
    ModemAttributes(String rxModulation, String rxCodeRate, String txModulation, String txCodeRate)
    {
	_rxModulationString = rxModulation;
	_rxCodeRateString = rxCodeRate;
	_txModulationString = txModulation;
	_txCodeRateString = txCodeRate;
    }

    public String getRxModulationString()
    {return(_rxModulationString);}

    public String getRxCodeRateString()
    {return(_rxCodeRateString);}

    public String getTxModulationString()
    {return(_txModulationString);}

    public String getTxCodeRateString()
    {return(_txCodeRateString);}

    private String _rxModulationString;
    private String _rxCodeRateString;
    private String _txModulationString;
    private String _txCodeRateString;
}
