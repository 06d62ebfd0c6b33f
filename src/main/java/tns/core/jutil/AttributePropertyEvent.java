package tns.core.jutil;

/**
 * A change of an attribute's property.
 */
public class AttributePropertyEvent
{
}
