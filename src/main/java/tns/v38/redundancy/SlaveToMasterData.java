package tns.v38.redundancy;

import java.io.Serializable;

/**
 * Object data sent from slave to master.
 * 
 */
public class SlaveToMasterData implements Serializable
{
   /** Is the slave IDU active? */
   public boolean Active;
   
   /** Accumulated block error count. */
   public int     AccumulatedBlockErrors;
}
