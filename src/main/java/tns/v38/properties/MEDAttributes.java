/*
 * Holds the IDU's own settings as one Serializable value. SessionBroker changes its selected
 * config and channel, then sends the whole object on /MEDProperty/AttrUpdate. Every field starts
 * at 0, false or null, since none has an initializer. Several fields have only a getter in this
 * class.
 */
package tns.v38.properties;

import java.io.Serializable;

/**
 * The IDU's own settings: front panel, network, versions, link
 * redundancy, factory config selection and data security.
 */
public class MEDAttributes implements Serializable
{
    public int getFrontPanelLockout()
    {return(_frontPanelLockout);}

    public int getNicCardType()
    {return(_nicCardType);}

    /**
     * Reads _ipAddressProperty, which is a different field from the _ipAddress that setIpAddress
     * writes.
     */
    public String getIpAddressProperty()
    {return(_ipAddressProperty);}

    public void setIpAddressProperty(String addr)
    {_ipAddressProperty = addr;}

    /**
     * Writes _ipAddress, which has no getter in this class.
     */
    public void setIpAddress(String addr)
    {_ipAddress = addr;}

    public String getSubnetMask()
    {return(_subnetMask);}

    public void setSubnetMask(String addr)
    {_subnetMask = addr;}

    public String getGatewayIpAddress()
    {return(_gatewayIpAddress);}

    public void setGatewayIpAddress(String addr)
    {_gatewayIpAddress = addr;}

    public String getNTPAddress()
    {return(_NTPAddress);}

    public void setNTPAddress(String addr)
    {_NTPAddress = addr;}

    public String getIpAddressFar()
    {return(_ipAddressFar);}

    public String getPartNumber()
    {return(_partNumber);}

    public String getSerialNumber()
    {return(_serialNumber);}

    public String getSystemSwVersion()
    {return(_systemSwVersion);}

    public String getApplicationSwVersion()
    {return(_applicationSwVersion);}

    public String getModemSwVersion()
    {return(_modemSwVersion);}

    public String getModemHwVersion()
    {return(_modemHwVersion);}

    public int getLinkRedundancyMode()
    {return(_linkRedundancyMode);}

    public void setLinkRedundancyMode(int mode)
    {_linkRedundancyMode = mode;}

    public String getLinkRedundancyPartner()
    {return(_linkRedundancyPartner);}

    public void setLinkRedundancyPartner(String addr)
    {_linkRedundancyPartner = addr;}

    public boolean getLinkRedundancyActive()
    {return(_linkRedundancyActive);}

    public void setLinkRedundancyActive(boolean active)
    {_linkRedundancyActive = active;}

    public boolean getSTPEnabled()
    {return(_STPEnabled);}

    public void setSTPEnabled(boolean enabled)
    {_STPEnabled = enabled;}

    public int getSTPBridgePriority()
    {return(_STPBridgePriority);}

    public void setSTPBridgePriority(int priority)
    {_STPBridgePriority = priority;}

    public int getOverAirOamType()
    {return(_overAirOamType);}

    public void setOverAirOamType(int type)
    {_overAirOamType = type;}

    /**
     * SessionBroker passes this name to FactoryConfigCollection.getConfig. A name it does not know
     * yields a null config there.
     */
    public String getSelectedFactoryConfigString()
    {return(_selectedFactoryConfigString);}

    public void setSelectedFactoryConfigString(String config)
    {_selectedFactoryConfigString = config;}

    /**
     * This is null until set. SessionBroker.setFactoryConfig checks it against the new config's
     * channel list. If it is absent or null, it is not found, and the list's first channel is
     * selected instead.
     */
    public String getSelectedFactoryChannelString()
    {return(_selectedFactoryChannelString);}

    public void setSelectedFactoryChannelString(String channel)
    {_selectedFactoryChannelString = channel;}

    public String getInitKeyPhrase()
    {return(_initKeyPhrase);}

    public void setInitKeyPhrase(String phrase)
    {_initKeyPhrase = phrase;}

    public int getEncryptionFlag()
    {return(_encryptionFlag);}

    public void setEncryptionFlag(int flag)
    {_encryptionFlag = flag;}

    public int getSonetLoopbackMode()
    {return(_sonetLoopbackMode);}

    public void setSonetLoopbackMode(int mode)
    {_sonetLoopbackMode = mode;}

    /**
     * The fields below have no initializers. Each String getter returns null until its setter runs
     * or the object is deserialized with a value.
     */
    private int _frontPanelLockout;
    private int _nicCardType;
    private String _ipAddressProperty;
    private String _ipAddress;
    private String _subnetMask;
    private String _gatewayIpAddress;
    private String _NTPAddress;
    private String _ipAddressFar;
    private String _partNumber;
    private String _serialNumber;
    private String _systemSwVersion;
    private String _applicationSwVersion;
    private String _modemSwVersion;
    private String _modemHwVersion;
    private int _linkRedundancyMode;
    private String _linkRedundancyPartner;
    private boolean _linkRedundancyActive;
    private boolean _STPEnabled;
    private int _STPBridgePriority;
    private int _overAirOamType;
    private String _selectedFactoryConfigString;
    private String _selectedFactoryChannelString;
    private String _initKeyPhrase;
    private int _encryptionFlag;
    private int _sonetLoopbackMode;
}
