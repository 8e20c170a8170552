/*
 * Event with versioned delivery on top of a MutableLiveData: each stored value is wrapped in a
 * VersionedValue carrying the current version, and each Observer is wrapped once in a LiveData
 * observer that drops values not above the Observer's lastVersion. Public calls go through
 * runOnMainThread, so from a background thread they run later on the main looper. addObserver
 * picks lastVersion by the sticky rule and keeps subscribers ordered by priority by re-registering
 * lower-priority ones after the new one.
 */
package com.u3d.webglhost.bus;

import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


public class LiveEventImpl<T> implements LiveEvent<T> {

    private EventKey key;
    /**
     * Stamp for new values; each non-sticky subscription, clear and priority re-registration
     * increments it.
     */
    private int version = 0;
    /**
     * Version at the latest clear, -1 before any; sticky observers start from it.
     */
    private int previousVersion = -1;
    private final List<Observer<T>> observers = new ArrayList<>();
    private final MutableLiveData liveData = new MutableLiveData();

    public LiveEventImpl() {
    }

    public LiveEventImpl(final EventKey key) {
        this.key = key;
    }

    public static void dispatchSetValue(LiveEventImpl event, Object value) {
        event.setValueInternal(value);
    }

    public static void dispatchRemoveObserver(LiveEventImpl event, Observer observer) {
        event.removeObserverInternal(observer);
    }

    public static void dispatchInitialValue(LiveEventImpl event, Object value) {
        event.setInitialValue(value);
    }

    public static void dispatchObserveForever(LiveEventImpl event, Observer observer) {
        event.observeForeverInternal(observer);
    }

    public static void dispatchRemoveObservers(LiveEventImpl event, LifecycleOwner owner) {
        event.removeObserversInternal(owner);
    }

    public static void dispatchObserve(LiveEventImpl event, LifecycleOwner owner, Observer observer) {
        event.observeInternal(owner, observer);
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * On the main thread the action finishes before this returns; elsewhere it is only posted, so
     * a getValue right after may still see the old value.
     */
    private void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            EventBus.getInstance()
                    .getMainHandler()
                    .post(runnable);
        }
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
        runOnMainThread(() -> dispatchObserve(this, owner, observer));
    }

    @Override
    public void observeSticky(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
        observer.sticky = true;
        observe(owner, observer);
    }

    @Override
    public void observeForever(@NonNull Observer<T> observer) {
        runOnMainThread(() -> dispatchObserveForever(this, observer));
    }

    @Override
    public void removeObserver(@NonNull Observer<T> observer) {
        runOnMainThread(() -> dispatchRemoveObserver(this, observer));
    }

    @Override
    public void removeObservers(@NonNull LifecycleOwner owner) {
        runOnMainThread(() -> dispatchRemoveObservers(this, owner));
    }

    @Override
    public void postValue(T value) {
        runOnMainThread(() -> dispatchSetValue(this, value));
    }

    private void setValueInternal(Object value) {
        // Both setValue and postValue end here and stamp the value with the current version.
        setStickyValue((T) value);
    }

    // 以版本 0 写入值
    private void setInitialValue(Object value) {
        // Version 0 is never above a lastVersion of 0 or more, so only observers still at -1
        // (sticky, before any clear) receive it.
        liveData.setValue(new VersionedValue<>(value, 0));
    }

    @Override
    public void postValueCompat(T value) {
        postValue(value);
    }

    public void setValue(T value) {
        runOnMainThread(() -> dispatchSetValue(this, value));
    }

    @Override
    public void clear() {
        // The stored value is kept; previousVersion moves to the current version, so later sticky
        // observers skip anything stored before this call.
        bumpVersion();
    }

    public void setStickyValue(T value) {
        liveData.setValue(new VersionedValue<>(value, version));
    }

    public void bumpVersion() {
        previousVersion = version;
        version++;
    }

    /**
     * Returns the current value, or null if none is set.
     *
     * @return the current value
     */
    @Nullable
    public T getValue() {
        VersionedValue<T> value = (VersionedValue<T>) liveData.getValue();
        if (value == null) {
            return null;
        }
        return value.value;
    }

    public boolean hasActiveObservers() {
        return liveData.hasActiveObservers();
    }

    public boolean hasObservers() {
        return liveData.hasObservers();
    }

    private androidx.lifecycle.Observer getObserverWrapper(Observer<T> observer) {
        androidx.lifecycle.Observer wrapper = observer.wrapper;
        // Cached on the Observer so removal later hands LiveData the same instance it registered.
        if (wrapper != null) {
            return wrapper;
        }
        wrapper = valueVersion -> dispatchValue(observer, (VersionedValue) valueVersion);
        observer.wrapper = wrapper;
        return wrapper;
    }

    @MainThread
    private void addObserver(LifecycleOwner owner, Observer<T> observer) {
        int version;
        // Example: value A stored at version 5. A non-sticky observer gets lastVersion 5 and
        // version becomes 6, so LiveData's replay of A is dropped and the next value (6) is
        // delivered. A sticky observer takes previousVersion and leaves version alone, so it gets
        // A if A was set after the latest clear.
        if (observer.sticky) {
            version = previousVersion;
        } else {
            version = this.version;
            this.version++;
        }
        observer.lastVersion = version;
        observer.owner = owner;
        getObserverWrapper(observer);
        // 按优先级插入，优先级更低的订阅重新注册到其后
        int index = observers.size();
        // Walks back past each subscriber with strictly lower priority; an equal priority stops
        // the walk, so among equals the newer one goes last.
        for (; index > 0; index--) {
            if (observer.priority <= observers.get(index - 1).priority) {
                break;
            }
            Observer<T> prev = observers.get(index - 1);
            // Each displaced subscriber is detached and given lastVersion equal to the current
            // version before version is bumped, so its replay on re-registration is dropped while
            // later values still reach it.
            prev.lastVersion = this.version;
            this.version++;
            liveData.removeObserver(prev.wrapper);
        }
        observers.add(index, observer);
        if (owner != null) {
            // Drops the subscriber when its owner is destroyed, unless it has since been re-added
            // under a different owner.
            LifecycleEventObserver destroyObserver = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY && observer.owner == owner) {
                    removeObserverInternal(observer);
                }
            };
            owner.getLifecycle().addObserver(destroyObserver);
        }
        // Re-adding the new subscriber and everything after it puts them behind the
        // higher-priority ones in LiveData's order of addition, which is the order it notifies in.
        for (int i = index; i < observers.size(); i++) {
            Observer<T> next = observers.get(i);
            if (next.owner == null) {
                liveData.observeForever(next.wrapper);
            } else {
                liveData.observe(next.owner, next.wrapper);
            }
        }
    }

    private void observeForeverInternal(Observer<T> observer) {
        addObserver(null, observer);
    }

    private void observeInternal(LifecycleOwner owner, Observer<T> observer) {
        addObserver(owner, observer);
    }

    private void removeObserversInternal(LifecycleOwner owner) {
        // 从列表中移除该 owner 的订阅
        Iterator<Observer<T>> iterator = observers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().owner == owner) {
                iterator.remove();
            }
        }
        // 从liveData中移除绑定到该 owner 的订阅
        liveData.removeObservers(owner);
    }

    private static void dispatchValue(final Observer observer, final VersionedValue versionedValue) {
        if (versionedValue == null) {
            return;
        }

        // Values at or below lastVersion predate the subscription; lastVersion is not advanced on
        // delivery, so every later higher-stamped value passes.
        if (versionedValue.version <= observer.lastVersion) {
            return;
        }

        if (observer.immediate) {
            notifyObserver(observer, versionedValue);
            return;
        }

        // Runs on the cached pool, so these callbacks may overlap each other and later dispatches.
        EventBus.getInstance()
                .getAsyncExecutor()
                .execute(() -> notifyObserver(observer, versionedValue));

    }

    @MainThread
    private void removeObserverInternal(Observer<T> observer) {
        // 从列表中移除已存在的订阅
        this.observers.remove(observer);
        // 从liveData中移除已存在的订阅
        liveData.removeObserver(observer.wrapper);
    }


    private static void notifyObserver(final Observer observer, final VersionedValue versionedValue) {
        // 通知订阅者
        observer.onChanged(versionedValue.value);
    }
}
