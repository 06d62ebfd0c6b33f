package tns.v38.redundancy;

import java.io.Serializable;

/**
 * Object data sent from master to slave.
 * 
 */
public class MasterToSlaveData implements Serializable
{
   /** Selected factory configuration code string.  */
   public String  SelectedFactoryConfigString;

   /** Selected factory channel code string.  */
   public String  SelectedFactoryChannelString;

   /** Initial encryption key phrase. */
   public String  InitKeyPhrase;

   /** Initial encryption flag. */ 
   public int     EncryptionFlag;

   /** Initial TX power level. */
   public int     StartPower;

   /** Is APC enabled? */
   public boolean ApcActive;

   /** TX polarization value. */
   public int     Polarization;

   /** Is the TX link enabled? */
   public boolean TxEnabled;

   /** 
    * Should the slave IDU configure itself and attempt 
    * communication with its IDU? */
   public boolean GoActive = false;
}
