package com.u3d.webglhost.bus;

import androidx.annotation.NonNull;

import androidx.lifecycle.LifecycleOwner;

public interface LiveEvent<T> {


    /**
     * Adds the given observer within the lifespan of the given owner.
     * Values set before subscribing are not delivered.
     *
     * @param owner    The owner which controls the observer
     * @param observer The observer that will receive the events
     */
    void observe(@NonNull LifecycleOwner owner,
                 @NonNull Observer<T> observer);


    /**
     * Like {@link #observe}, but the observer also receives a value set after the latest
     * {@link #clear()}.
     *
     * @param owner    The owner which controls the observer
     * @param observer The observer that will receive the events
     */
    void observeSticky(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer);


    /**
     * Not tied to an owner, so the observer stays until removeObserver is called.
     */
    void observeForever(@NonNull Observer<T> observer);

    /**
     * Removes the given observer from the observers list.
     *
     * @param observer The Observer to receive events.
     */
    void removeObserver(@NonNull final Observer<T> observer);

    /**
     * Removes all observers that are tied to the given owner.
     *
     * @param owner The owner scope for the observers to be removed.
     */
    void removeObservers(@NonNull final LifecycleOwner owner);


    void postValue(T value);


    void setValue(T value);


    /**
     * Does not drop the stored value; it only moves the version boundary that sticky observers
     * start from.
     */
    void clear();

    /**
     * Stores the value stamped with the current version number.
     */
    void setStickyValue(T value);

    /**
     * Advances the version counter; clear relies on it.
     */
    void bumpVersion();

    /**
     * Returns the current value, or null if none is set.
     *
     * @return the current value
     */
    T getValue();

    boolean hasActiveObservers();

    boolean hasObservers();

    /**
     * In LiveEventImpl this simply forwards to postValue.
     */
    void postValueCompat(T value);
}
