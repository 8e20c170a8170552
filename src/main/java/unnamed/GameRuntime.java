package unnamed;

/**
 * Lets a caller cancel a running game and reach its session and outgoing request.
 */
public interface GameRuntime {
   void cancel();

   RuntimeSession getSession();

   OutgoingRequest getRequest();
}
