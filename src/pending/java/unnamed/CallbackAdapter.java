/*
 * Gives onEnter, onStart, onResume and onStop empty bodies so a subclass can override them
 * selectively.
 */
package unnamed;

public abstract class CallbackAdapter implements StateListener {
   @Override
   public void onEnter(Transition transition) {
   }

   @Override
   public void onStart() {
   }

   @Override
   public void onResume() {
   }

   @Override
   public void onStop() {
   }
}
