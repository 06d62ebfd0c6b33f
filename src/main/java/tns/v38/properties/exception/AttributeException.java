package tns.v38.properties.exception;

/**
 * An attribute value that is not valid.
 */
public class AttributeException extends Exception
{
    public AttributeException(String msg)
    {
	super(msg);
    }
}
