package tns.core.jutil;

import java.util.Timer;

/**
 * Runs the timers of all modules on one thread.
 */
public class TimerController
{
    public static synchronized TimerController getInstanceOf()
    {
	if(_instance == null)
	{
	    _instance = new TimerController();
	}
	return(_instance);
    }

    /**
     * The listener hears "TimerExpired" every ms milliseconds; no flags are
     * defined.
     */
    public TimerDataObject addTimer(int ms, TimerEventListener listener, int flags)
    {
	TimerDataObject t = new TimerDataObject(listener);
	_timer.schedule(t, ms, ms);
	return t;
    }

    private static TimerController _instance;
    private Timer _timer = new Timer("timers");
}
