/*
 * A java.util.TimerTask that, each time the shared timer runs it, tells its listener the timer
 * expired.
 */
package tns.core.jutil;

import java.util.TimerTask;

/**
 * A timer started by TimerController.
 */
public class TimerDataObject extends TimerTask
{
    TimerDataObject(TimerEventListener listener)
    {
	_listener = listener;
    }

    public void run()
    {
	_listener.timerEvent(TimerEvents.EXPIRED);
    }

    private TimerEventListener _listener;
}
