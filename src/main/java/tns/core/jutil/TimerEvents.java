package tns.core.jutil;

/**
 * What happened to a timer; its name is its string.
 */
public class TimerEvents
{
    public static final TimerEvents EXPIRED = new TimerEvents("TimerExpired");

    private TimerEvents(String name)
    {
	_name = name;
    }

    public String toString()
    {
	return _name;
    }

    private String _name;
}
