/*
 * Callbacks for entering or leaving a Transition, plus start, stop and resume.
 */
package unnamed;

public interface StateListener {
    void onEnter(Transition state);

    void onLeave(Transition state);

    void onStart();

    void onStop();

    void onResume();
}
