package tns.v38.properties;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One alarm: whether it is set, since when, whether it is masked and its
 * category.
 */
public class DefaultAlarmDataModel implements Serializable
{
    DefaultAlarmDataModel(String category)
    {
	_category = category;
    }

    public boolean isAlarmed()
    {return(_alarmed);}

    public boolean isMasked()
    {return(_masked);}

    public String getSetTime()
    {return(_setTime);}

    public String getCategory()
    {return(_category);}

    /** A set alarm keeps the time it was first set. */
    void setAlarmed(boolean alarmed)
    {
	if(alarmed && !_alarmed)
	{
	    _setTime = new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date());
	}
	_alarmed = alarmed;
    }

    private boolean _alarmed;
    private boolean _masked;
    private String _setTime = "";
    private String _category;
}
