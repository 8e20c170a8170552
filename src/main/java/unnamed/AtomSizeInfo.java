package unnamed;

/**
 * kind records which constructor was used; the account bridge's failure outcome is kind 0.
 */
public final class AtomSizeInfo
{
   public final int kind;
   
   public int type;
   public long size;
   public int minHeaderSize;
   
   /**
    * Sets kind 0.
    */
   public AtomSizeInfo(int type, int minHeaderSize, long size)
   {
      this.kind = 0;
      this.type = type;
      this.minHeaderSize = minHeaderSize;
      this.size = size;
   }
}
