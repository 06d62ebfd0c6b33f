package tns.core.maco;

import java.lang.reflect.Method;

/**
 * Calls handler.methodName(macoAdaptor) for each posting received, with
 * the posting and its subject held by a copy of this adaptor.
 */
public class macoAdaptor extends ReceiverAdaptor
{
    public macoAdaptor(Object handler, String methodName)
    {
	super(methodName);
	_handler = handler;
	_methodName = methodName;
    }

    public void dispatchPush(macoURL URL, Posting posting)
    {
	macoAdaptor ma = new macoAdaptor(_handler, _methodName);
	ma._subject = URL.getPath();
	ma._posting = posting;
	try
	{
	    Method m = _handler.getClass().getMethod(_methodName, new Class[] {macoAdaptor.class});
	    m.invoke(_handler, new Object[] {ma});
	}
	catch (Exception e)
	{
	    System.out.println("macoAdaptor " + _methodName + ": " + e);
	    e.printStackTrace();
	}
    }

    /** The path the posting was sent to. */
    public String getSubject()
    {return(_subject);}

    public Posting getPosting()
    {return(_posting);}

    private Object _handler;
    private String _methodName;
    private String _subject;
    private Posting _posting;
}
