package tns.core.maco;

import java.io.Serializable;

/**
 * The objects that travel with one message.
 */
public class Posting implements Serializable
{
    public void setLength(int length)
    {
	_objects = new Object[length];
    }

    public void setObject(int index, Object o)
    {
	_objects[index] = o;
    }

    public Object getObject(int index)
    {return(_objects[index]);}

    /** The message as its sender named it. */
    public macoURL getSender()
    {return(_sender);}

    void setSender(macoURL sender)
    {
	_sender = sender;
    }

    private Object[] _objects = new Object[0];
    private macoURL _sender;
}
