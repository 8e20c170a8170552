package unnamed;

/**
 * kind records which constructor was used. Only kind 1 gives the AtomSizeTooSmall text, and kinds
 * 0 and 2 use the inherited toString.
 */
public final class AtomSizeInfo implements Atom
{
   public final int kind;
   
   public int type;
   public long size;
   public int minHeaderSize;
   
   @Override
   public String toString()
   {
      switch(kind) {
      case 1:
         StringBuilder sb = new StringBuilder("AtomSizeTooSmall{type=")
               .append(Constants.typeToString(type))
               .append(", size=")
               .append(size)
               .append(", minHeaderSize=");
         return CommonUtils.appendInt(minHeaderSize, "}", sb);
      default:
         return super.toString();
      }
   }
   
   public AtomSizeInfo(int type, long size, int minHeaderSize)
   {
      this.kind = 1;
      this.type = type;
      this.size = size;
      this.minHeaderSize = minHeaderSize;
   }
   
   /**
    * The argument order differs from the constructor above, and this one sets kind 0.
    */
   public AtomSizeInfo(int type, int minHeaderSize, long size)
   {
      this.kind = 0;
      this.type = type;
      this.minHeaderSize = minHeaderSize;
      this.size = size;
   }
   
   public AtomSizeInfo()
   {
      this.kind = 2;
   }
}
