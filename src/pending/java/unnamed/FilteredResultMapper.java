package unnamed;

/**
 * Mapper that only forwards pages accepted by the configured filter.
 */
public final class FilteredResultMapper implements ComparableFunction, ScrollCallback {
   /** 筛选器类 */
   public final FilterConfig config;

   /**
    * Captures the filter configuration.
    *
    * @param config holder of the flags and the sink
    */
   public FilteredResultMapper(final FilterConfig config) {
      this.config = config;
   }

   /**
    * Returns the page unless the filter excludes it.
    */
   @Override
   public Object apply(Object o) {
      // A null page maps to null. When bit 0x800 is set, a page whose policy is an excluded type
      // also maps to null. Any other page passes unchanged.
      PageConfig page = (PageConfig) o;

      if (page == null)
         return null;
      /**
       * 进行筛选器标准匹配
       */
      if ((config.flags & 0x800) !=0 && ContentTypeUtil.isExcludedType(page.policy))
         return null;
      return page;
   }

   /**
    * Forwards the timestamp and buffer to the configured sink.
    */
   @Override
   public void onScroll(long timestamp, ByteArrayReader buffer) {

   // No filtering is applied here; every scroll reaches the sink.
   AppContextHolder2.dispatch(timestamp, buffer, config.sink);

   }
}
