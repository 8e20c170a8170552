/*
 * Reflective view of a callable element: its parameters, return type, type parameters, visibility
 * and modifiers, plus calls by positional arguments or by a map.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface ReflectCallable extends ReflectElement {

    List getParameters();

    ReflectType getReturnType();

    List getTypeParameters();

    ReflectVisibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    Object call(Object... args);
    Object callBy(Map map);
}
