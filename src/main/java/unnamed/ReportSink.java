package unnamed;

/**
 * Sink for a four-field report line.
 */
public interface ReportSink {

   /**
    * Consume one four-field report line.
    *
    * @param channel the first field
    * @param type    the second field
    * @param adId    the third field
    * @param payload the fourth field
    */
   void report(String channel, String type, String adId, String payload);
}
