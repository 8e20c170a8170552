package com.u3d.webglhost.bus;

import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.LifecycleActivity;
import unnamed.MainThreadLiveData;
import unnamed.ObserverTask;
import unnamed.ObserverWrapper;
import unnamed.OwnerObserverTask;
import unnamed.TaskDispatchRunnable;
import unnamed.ValueCallback;
import unnamed.ValueTask;

/**
 * The latest value is kept inside liveData as a VersionedValue; an observer receives a value only
 * if its version is above the observer's lastVersion.
 */
public class LiveEventImpl<T> implements LiveEvent<T> {

    private EventKey key;
    /**
     * previousVersion starts at -1, so a sticky observer added before any clear also accepts
     * values stamped 0.
     */
    private int version = 0;
    private int previousVersion = -1;
    private final List<Observer<T>> observers = new ArrayList<>();
    private final MainThreadLiveData liveData = new MainThreadLiveData();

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

    public static void dispatchRemoveObservers(LiveEventImpl event, LifecycleActivity owner) {
        event.removeObserversInternal(owner);
    }

    public static void dispatchObserve(LiveEventImpl event, LifecycleActivity owner, Observer observer) {
        event.observeInternal(owner, observer);
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * On the main thread the task runs synchronously; from any other thread it is posted and takes
     * effect later.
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
    public void observe(@NonNull LifecycleActivity owner, @NonNull Observer<T> observer) {
        runOnMainThread(new OwnerObserverTask(this, owner, observer, 0));
    }

    @Override
    public void observeSticky(@NonNull LifecycleActivity owner, @NonNull Observer<T> observer) {
        // The flag is set on the observer object itself, so it stays set if the same observer is
        // subscribed again.
        observer.sticky = true;
        observe(owner, observer);
    }

    @Override
    public void observeForever(@NonNull Observer<T> observer) {
        runOnMainThread(new ObserverTask(this, observer, 0));
    }

    @Override
    public void removeObserver(@NonNull Observer<T> observer) {
        runOnMainThread(new ObserverTask(this, observer, 1));
    }

    @Override
    public void removeObservers(@NonNull LifecycleActivity owner) {
        runOnMainThread(new TaskDispatchRunnable(13, this, owner));
    }

    @Override
    public void postValue(T value) {
        runOnMainThread(new ValueTask(this, value, 1));
    }

    private void setValueInternal(Object value) {
        setStickyValue((T) value);
    }

    // 以版本 0 写入值
    private void setInitialValue(Object value) {
        // Version 0 reaches only observers whose lastVersion is -1, meaning sticky observers added
        // before any clear.
        liveData.j(new VersionedValue<>(value, 0));
    }

    @Override
    public void postValueCompat(T value) {
        postValue(value);
    }

    public void setValue(T value) {
        runOnMainThread(new ValueTask(this, value, 0));
    }

    @Override
    public void clear() {
        bumpVersion();
    }

    public void setStickyValue(T value) {
        // Example: version 3; a non-sticky subscribe sets lastVersion 3 and moves version to 4;
        // the next value is stamped 4 and delivered, while one stamped 3 is skipped.
        liveData.j(new VersionedValue<>(value, version));
    }

    public void bumpVersion() {
        // Sticky observers start from previousVersion, so after a clear they receive only values
        // stored since that clear.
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
        VersionedValue<T> value = (VersionedValue<T>) liveData.d();
        if (value == null) {
            return null;
        }
        return value.value;
    }

    public boolean hasActiveObservers() {
        return liveData.c > 0;
    }

    public boolean hasObservers() {
        return liveData.b_3.d > 0;
    }

    /**
     * The wrapper is cached on the observer so that registration and removal use the same callback
     * instance.
     */
    private ValueCallback getObserverWrapper(Observer<T> observer) {
        ValueCallback wrapper = observer.wrapper;
        if (wrapper != null) {
            return wrapper;
        }
        wrapper = valueVersion -> dispatchValue(observer, (VersionedValue) valueVersion);
        observer.wrapper = wrapper;
        return wrapper;
    }

    @MainThread
    private void addObserver(LifecycleActivity owner, Observer<T> observer) {
        // A sticky subscription does not advance version; a non-sticky one takes the current
        // version and moves it one step on.
        int version;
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
        // A higher priority goes earlier; among equal priorities the newcomer goes after the
        // existing ones.
        for (; index > 0; index--) {
            if (observer.priority <= observers.get(index - 1).priority) {
                break;
            }
            Observer<T> prev = observers.get(index - 1);
            // Each displaced observer gets a fresh lastVersion, so registering it again does not
            // replay the stored value to it.
            prev.lastVersion = this.version;
            this.version++;
            liveData.i(prev.wrapper);
        }
        observers.add(index, observer);
        // Every observer from the insertion point onward is registered again in list order, and
        // the newcomer is included.
        for (int i = index; i < observers.size(); i++) {
            Observer<T> next = observers.get(i);
            if (next.owner == null) {
                liveData.f(next.wrapper);
            } else {
                liveData.e(next.owner, next.wrapper);
            }
        }
    }

    private void observeForeverInternal(Observer<T> observer) {
        addObserver(null, observer);
    }

    private void observeInternal(LifecycleActivity owner, Observer<T> observer) {
        addObserver(owner, observer);
    }

    private void removeObserversInternal(LifecycleActivity owner) {
        // 从列表中移除该 owner 的订阅
        Iterator<Observer<T>> iterator = observers.iterator();
        while (iterator.hasNext()) {
            // Owners are compared by identity.
            if (iterator.next().owner == owner) {
                iterator.remove();
            }
        }
        // 从liveData中移除绑定到该 owner 的订阅
        androidx.lifecycle.b.a("removeObservers");
        Iterator entries = liveData.b_3.iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            if (((ObserverWrapper) entry.getValue()).isAttachedTo(owner)) {
                liveData.i((ValueCallback) entry.getKey());
            }
        }
    }

    private static void dispatchValue(final Observer observer, final VersionedValue versionedValue) {
        // A null wrapper means no value has been set yet.
        if (versionedValue == null) {
            return;
        }

        // lastVersion is not changed on delivery, so this filters only values stamped at or before
        // subscription time.
        if (versionedValue.version <= observer.lastVersion) {
            return;
        }

        if (observer.immediate) {
            notifyObserver(observer, versionedValue);
            return;
        }

        // Non-immediate callbacks run on the cached pool, so their order relative to each other is
        // not fixed.
        EventBus.getInstance()
                .getAsyncExecutor()
                .execute(() -> notifyObserver(observer, versionedValue));

    }

    @MainThread
    private void removeObserverInternal(Observer<T> observer) {
        // 从列表中移除已存在的订阅
        this.observers.remove(observer);
        // 从liveData中移除已存在的订阅
        liveData.i(observer.wrapper);
    }


    private static void notifyObserver(final Observer observer, final VersionedValue versionedValue) {
        // 通知订阅者
        observer.onChanged(versionedValue.value);
    }
}
