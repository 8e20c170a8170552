package com.melritec.nsh;

import android.view.View;

/** An app-defined component for integrating native Android libraries or UI in an nsh app. */
public interface NshComponent {
  /** Creates instances of {@link NshComponent}. */
  interface Factory {
    /**
     * Creates a component instance.
     *
     * @param context a way to send events.
     * @return the created instance.
     */
    NshComponent create(NshComponentContext context);
  }

  /** The root view of this component. */
  View view();

  /** Receives app commands. */
  default void command(String name, Object argument) {}

  /**
   * Receives a prop.
   *
   * @param name of the prop.
   * @param value the prop's value.
   */
  void setProp(String name, Object value);

  /**
   * Receives an animated color. By default it is passed on as a prop.
   *
   * @param name of the prop.
   * @param color value.
   */
  default void setAnimatedColor(String name, int color) {
    // The int is boxed, so setProp receives an Integer for an animated color.
    setProp(name, color);
  }

  /**
   * Receives an animated number. By default it is passed on as a prop.
   *
   * @param name of the prop.
   * @param number value.
   */
  default void setAnimatedNumber(String name, double number) {
    // The double is boxed, so setProp receives a Double for an animated number.
    setProp(name, number);
  }

  /**
   * Implement to report whether the next window composition should wait for the component redraw.
   */
  default boolean requiresWindowCompositing() {
    // By default the next composition does not wait for this component to redraw.
    return false;
  }

  /** Called when this instance will not be used for the app. */
  default void destroy() {}
}
