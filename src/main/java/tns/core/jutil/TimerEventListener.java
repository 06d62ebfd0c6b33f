/*
 * This is the callback for TimerController timers, and it is called on the shared timer thread.
 */
package tns.core.jutil;

public interface TimerEventListener
{
    public void timerEvent(TimerEvents te);
}
