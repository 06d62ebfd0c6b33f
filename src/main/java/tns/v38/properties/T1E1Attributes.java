/*
 * Holds eleven serializable int settings, each read and written through a plain getter and setter.
 * One is a shared T1/E1 mode. Each of channels A and B has a mode, line code, buildout, loopback
 * and receive sensitivity.
 */
package tns.v38.properties;

import java.io.Serializable;

/**
 * The wayside channels A and B, both T1 or both E1.
 */
public class T1E1Attributes implements Serializable
{
    public int getT1E1Mode()
    {return(_t1e1Mode);}

    public void setT1E1Mode(int mode)
    {_t1e1Mode = mode;}

    public int getModeA()
    {return(_modeA);}

    public void setModeA(int mode)
    {_modeA = mode;}

    public int getModeB()
    {return(_modeB);}

    public void setModeB(int mode)
    {_modeB = mode;}

    public int getLineCodeA()
    {return(_lineCodeA);}

    public void setLineCodeA(int code)
    {_lineCodeA = code;}

    public int getLineCodeB()
    {return(_lineCodeB);}

    public void setLineCodeB(int code)
    {_lineCodeB = code;}

    public int getBuildoutA()
    {return(_buildoutA);}

    public void setBuildoutA(int buildout)
    {_buildoutA = buildout;}

    public int getBuildoutB()
    {return(_buildoutB);}

    public void setBuildoutB(int buildout)
    {_buildoutB = buildout;}

    public int getLoopbackA()
    {return(_loopbackA);}

    public void setLoopbackA(int loopback)
    {_loopbackA = loopback;}

    public int getLoopbackB()
    {return(_loopbackB);}

    public void setLoopbackB(int loopback)
    {_loopbackB = loopback;}

    public int getRxSensitivityA()
    {return(_rxSensitivityA);}

    public void setRxSensitivityA(int sensitivity)
    {_rxSensitivityA = sensitivity;}

    public int getRxSensitivityB()
    {return(_rxSensitivityB);}

    public void setRxSensitivityB(int sensitivity)
    {_rxSensitivityB = sensitivity;}

    /**
     * PropertyServer._load sets these fields by reflection from keys named after the field without
     * its underscore, parsing each value as an int. For example, T1E1.modeA sets _modeA. Renaming
     * a field changes the settings key it answers to.
     */
    private int _t1e1Mode;
    private int _modeA;
    private int _modeB;
    private int _lineCodeA;
    private int _lineCodeB;
    private int _buildoutA;
    private int _buildoutB;
    private int _loopbackA;
    private int _loopbackB;
    private int _rxSensitivityA;
    private int _rxSensitivityB;
}
