package tns.core.jutil.logger;

/**
 * Trace output of a module, on the error stream so that it stays apart
 * from the front panel's screens.
 */
public class Trace
{
    public void init(String name, String[] argv)
    {
	_name = name;
    }

    public void setTraceLevel(int level)
    {
	_level = level;
    }

    public boolean isEqualTo(int level)
    {
	return level == _level;
    }

    public void println(boolean show, String msg)
    {
	if(show)
	{
	    System.err.println(_name + ": " + msg);
	}
    }

    public void error(String msg)
    {
	System.err.print(_name + ": error: " + msg);
    }

    private String _name = "";
    private int _level;
}
