package tns.core.maco;

/**
 * The life cycle of a module: it is given its arguments, registers its
 * handlers on the bus and is initialized before it runs.
 */
public interface EventHandler
{
    public void setArgs(String[] argv, Object[] attr);
    public void registerHandlers();
    public void unregisterHandlers();
    public void initialize();
    public void exceptionRecovery(String errorMsg);
}
