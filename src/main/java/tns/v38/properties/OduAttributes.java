/*
 * Holds the ODU's settings and reported identity as one Serializable value. SessionBroker clones
 * the stored copy, sets the RX and TX frequencies from the selected channel and posts the clone on
 * /TrevorProperty/OduAttrUpdate. The stored object is therefore not touched before that posting.
 */
package tns.v38.properties;

import java.io.Serializable;

/**
 * The settings of the ODU and what it reports of itself.
 */
public class OduAttributes implements Serializable, Cloneable
{
    /**
     * This is Object.clone's field-by-field copy. Every field is a String or a primitive, so
     * changing a clone leaves the original unchanged.
     */
    public Object clone()
    {
	try
	{
	    return super.clone();
	}
	catch (CloneNotSupportedException e)
	{
	    // The class implements Cloneable, so this branch is not reached and clone does not return
	    // null.
	    return null;
	}
    }

    /**
     * This is the string as given to setRxFreq, for example a value copied from
     * FactoryConfig.getRxFreq for the selected channel.
     */
    public String getRxFreq()
    {return(_rxFreq);}

    public String getTxFreq()
    {return(_txFreq);}

    public void setRxFreq(String freq)
    {_rxFreq = freq;}

    public void setTxFreq(String freq)
    {_txFreq = freq;}

    /**
     * The four frequency limits have setters but no getters in this class.
     */
    public void setMinRxFreq(String freq)
    {_minRxFreq = freq;}

    public void setMaxRxFreq(String freq)
    {_maxRxFreq = freq;}

    public void setMinTxFreq(String freq)
    {_minTxFreq = freq;}

    public void setMaxTxFreq(String freq)
    {_maxTxFreq = freq;}

    /**
     * The RF power limits have getters but no setters in this class, so they stay 0 unless filled
     * by deserialization.
     */
    public int getMinRfPower()
    {return(_minRfPower);}

    public int getMaxRfPower()
    {return(_maxRfPower);}

    public int getPolarization()
    {return(_polarization);}

    public void setPolarization(int polarization)
    {_polarization = polarization;}

    public boolean getPolarizationFixed()
    {return(_polarizationFixed);}

    public void setPolarizationFixed(boolean fixed)
    {_polarizationFixed = fixed;}

    public boolean getDiplexerEquipped()
    {return(_diplexerEquipped);}

    public void setDiplexerEquipped(boolean equipped)
    {_diplexerEquipped = equipped;}

    public boolean getTxEnabled()
    {return(_txEnabled);}

    public void setTxEnabled(boolean enabled)
    {_txEnabled = enabled;}

    public boolean getAlignmentMode()
    {return(_alignmentMode);}

    public void setAlignmentMode(boolean enabled)
    {_alignmentMode = enabled;}

    public boolean getReportOduRssi()
    {return(_reportOduRssi);}

    public void setReportOduRssi(boolean report)
    {_reportOduRssi = report;}

    public int getCableLoss()
    {return(_cableLoss);}

    public void setCableLoss(int loss)
    {_cableLoss = loss;}

    public String getOwner()
    {return(_owner);}

    public void setOwner(String owner)
    {_owner = owner;}

    public String getSerNum()
    {return(_serNum);}

    public void setSerNum(String serNum)
    {_serNum = serNum;}

    public String getSwVersion()
    {return(_swVersion);}

    public void setSwVersion(String version)
    {_swVersion = version;}

    public void setBoardRev(String rev)
    {_boardRev = rev;}

    public String getModel()
    {return(_model);}

    public void setModel(String model)
    {_model = model;}

    public void setRxGain(int gain)
    {_rxGain = gain;}

    /**
     * Frequencies are kept as strings, never parsed here. All fields default to null, 0 or false
     * until set.
     */
    private String _rxFreq;
    private String _txFreq;
    private String _minRxFreq;
    private String _maxRxFreq;
    private String _minTxFreq;
    private String _maxTxFreq;
    private int _minRfPower;
    private int _maxRfPower;
    private int _polarization;
    private boolean _polarizationFixed;
    private boolean _diplexerEquipped;
    private boolean _txEnabled;
    private boolean _alignmentMode;
    private boolean _reportOduRssi;
    private int _cableLoss;
    private String _owner;
    private String _serNum;
    private String _swVersion;
    private String _boardRev;
    private String _model;
    private int _rxGain;
}
