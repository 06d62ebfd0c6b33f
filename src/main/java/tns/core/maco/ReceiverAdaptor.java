package tns.core.maco;

/**
 * Receives the postings of the paths it listens to.
 */
public abstract class ReceiverAdaptor
{
    public ReceiverAdaptor(String name)
    {
	_name = name;
    }

    public abstract void dispatchPush(macoURL URL, Posting posting);

    public String toString()
    {
	return _name;
    }

    private String _name;
}
