package tns.core.jutil;

/**
 * Keeps the listeners of attribute properties.
 */
public class PropertyChangeManager
{
}
