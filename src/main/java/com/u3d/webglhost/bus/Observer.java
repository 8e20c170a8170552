/*
 * Base subscriber for LiveEvent: subclasses implement onChanged and set priority, sticky and
 * immediate through the constructors, while LiveEventImpl fills owner, lastVersion and wrapper
 * when subscribing.
 */
package com.u3d.webglhost.bus;

import androidx.lifecycle.LifecycleOwner;

public abstract class Observer<T> {

    public LifecycleOwner owner;
    /**
     * Version floor set at subscription; only values stamped above it are delivered.
     */
    public int lastVersion;
    public androidx.lifecycle.Observer wrapper;

    // 优先级，越大越靠前
    public int priority = 0;
    // 粘性标记。为true时，后加入的订阅会收到前一次的最后一个值
    public boolean sticky = false;
    // 为true时，回调直接在分发线程（主线程）执行；为false时，回调在后台线程池执行
    public boolean immediate = true;

    /**
     * Defaults: priority 0, not sticky, immediate.
     */
    public Observer() {
    }

    public Observer(boolean sticky) {
        this(sticky, true);
    }

    public Observer(boolean sticky, boolean immediate) {
        this(0, sticky, immediate);
    }

    /**
     * Priority only; stays non-sticky and immediate.
     */
    public Observer(int priority) {
        this(priority, false);
    }

    public Observer(int priority, boolean sticky) {
        this(priority, sticky, true);
    }

    public Observer(int priority, boolean sticky, boolean immediate) {
        this.priority = priority;
        this.sticky = sticky;
        this.immediate = immediate;
    }

    /**
     * Called when the data is changed.
     * @param value  The new data
     */
    public abstract void onChanged(T value);
}
