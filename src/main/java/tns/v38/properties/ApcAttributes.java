package tns.v38.properties;

import java.io.Serializable;

/**
 * Automatic power control: the start power, whether control is on and the
 * power in use.
 */
public class ApcAttributes implements Serializable, Cloneable
{
    public Object clone()
    {
	try
	{
	    return super.clone();
	}
	catch (CloneNotSupportedException e)
	{
	    return null;
	}
    }

    public int getStartPower()
    {return(_startPower);}

    public void setStartPower(int power)
    {_startPower = power;}

    public boolean isActive()
    {return(_active);}

    public void setActive(boolean active)
    {_active = active;}

    public int getCurrentPower()
    {return(_currentPower);}

    void setCurrentPower(int power)
    {_currentPower = power;}

    private int _startPower;
    private boolean _active;
    private int _currentPower;
}
