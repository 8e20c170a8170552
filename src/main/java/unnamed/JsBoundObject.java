/*
 * Mirrors one JS-side instance as a native object and keeps the two linked through a pair of
 * handles. initCross must run first: it takes the page and ObjectManager, picks a native handle,
 * and, when no JS handle is supplied, asks the JS side to create the matching instance by sending
 * #CREATE through the root object registered under native handle 3. The object is then stored in
 * the manager's crossObjects table, where getCrossObject looks up peers by handle. dispose undoes
 * this by removing that entry and sending #DISPOSE through the same root. Calling getCrossObject,
 * dispose with a bound handle, or createNativeSideClosure before initCross throws because the
 * manager is unset.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** JS侧实例映射出来的Native对象 */
public abstract class JsBoundObject implements CrossObject {

    /** 对应的页面实例 */
    public GameHost page;

    /** 映射对象的类名（告诉JS侧要创建什么对象） */
    private final String className;

    public JsBoundObject() {
        // Uses the runtime subclass's simple name, so the name sent in #CREATE is that of the
        // concrete subclass, not JsBoundObject.
        className = getClass().getSimpleName();
    }

    ///////////////////////////////////////////////////////////////////////////
    // CrossObject Impl
    ///////////////////////////////////////////////////////////////////////////

    /** Java侧对象id（自动生成） */
    private long argJsHandle,nativeHandleTry;
    @Override
    public final long getNativeHandle() {
        return nativeHandleTry;
    }

    /** JS侧对象id */
    @Override
    public final long getJsHandle() {
        return argJsHandle;
    }

    @Override
    public final String getClassName() {
        return className;
    }

    @Override
    public void onPageDestroy() {}

    /** 跨类型对象是否被销毁 */
    private boolean disposed;
    @Override
    public boolean getDisposed() {
        return disposed;
    }

    @Override
    public void setDisposed(boolean disposed) {
        this.disposed = disposed;
    }

    /** initCross完成绑定后调用 */
    @Override
    public void onInitCrossObject( GameHost page ) {
        // Does nothing beyond the null check; subclasses override it to run setup once the handles
        // are bound and the object is registered.
        Intrinsics.checkNotNullParameter(page, "page");
    }

    /** 根据id查找对象 */
    public final <T extends  CrossObject> T getCrossObject( long crossHandle ) {
        // Returns null when no object is registered under crossHandle; the cast is unchecked, so a
        // wrong T only fails where the caller uses the result.
        ObjectManager objectMgr = this.objectMgr;
        if ( objectMgr == null ) {
            Intrinsics.throwUninitializedPropertyAccessException("objectMgr");
            throw null;
        }
        CrossObject jBox = objectMgr.findCrossObject( crossHandle );
        return jBox != null ? (T) jBox : null;
    }


    /** 销毁对象（调用该函数后则不要使用了） */
    @Override
    public void dispose() {

        // A repeated call returns here, so the table removal and the #DISPOSE message are not done
        // again.
        if ( getDisposed() ) return;

        // 对象池删除对象
        if ( getNativeHandle() != 0L ) {
            ObjectManager objectMgr = this.objectMgr;
            if ( objectMgr == null ) {
                Intrinsics.throwUninitializedPropertyAccessException("objectMgr");
                throw null;
            }
            objectMgr.crossObjects.remove( Long.valueOf( getNativeHandle() ) );
        }

        // 让JS侧删除对象（通过句柄3的对象通知JS侧）
        if ( getJsHandle() != 0L && getJsHandle() != -1L ) {
            ObjectManager objectMgr = this.objectMgr;
            if ( objectMgr == null ) {
                Intrinsics.throwUninitializedPropertyAccessException("objectMgr");
                throw null;
            }
            JsonSender bridge = objectMgr.scheduler;
            // The root object at native handle 3 must be registered; if it is missing,
            // checkNotNull throws before anything is sent.
            CrossObject root = objectMgr.findCrossObject( 3L );
            Intrinsics.checkNotNull( root );
            // The payload is a one-element array holding this object's JS handle, for example [13]
            // for JS handle 13.
            bridge.send( root.getJsHandle(), "#DISPOSE", "[" + getJsHandle() + "]" );
        }

        // Set even when neither handle was bound, so an object that never finished initCross is
        // still marked disposed.
        setDisposed( true );
    }

    public final CrossObject createNativeSideClosure( Function1 nativeSideClosure ) {
        Intrinsics.checkNotNullParameter(nativeSideClosure, "nativeSideClosure");
        ObjectManager objectMgr = this.objectMgr;
        if ( objectMgr == null ) {
            Intrinsics.throwUninitializedPropertyAccessException("objectMgr");
            throw null;
        }
        long handle;
        // The counter is shared with initCross, and the read and update happen as one step under
        // the manager's lock; with bucketStart at 10 the closure gets handle 12.
        synchronized ( objectMgr ) {
            handle = objectMgr.bucketStart += 2;
        }
        NativeSideClosure closure = new NativeSideClosure( handle, objectMgr, nativeSideClosure );
        // Registered by its native handle so it can be found with getCrossObject like any bound
        // object.
        objectMgr.crossObjects.put( closure.getNativeHandle(), closure );
        return closure;
    }

    /** 重置数据 **/
    @Override
    public void reset() {

    }

    ///////////////////////////////////////////////////////////////////////////
    // Class Impl
    ///////////////////////////////////////////////////////////////////////////

    /** 管理对象（所有绑定、对象映射函数都由它来托管） */
    private ObjectManager objectMgr;

    /**
     * 初始化跨类型对象：绑定Native侧与JS侧的两个对象
     */
    public final void initCross(
            long argJsHandle,
            long pageId,
            ObjectManager objectMgr ) {

        Intrinsics.checkNotNullParameter(objectMgr, "objectMgr");

        // page comes from objectMgr.page. setPage() rejects null, so getPage() cannot fail
        // later in this call.
        setPage( objectMgr.page );
        // Stored before any handle work because the handle table, findCrossObject and the
        // scheduler below are all reached through it.
        this.objectMgr = objectMgr;

        // 句柄无效或已被占用时生成新的Native句柄
        if ( pageId <= 0L || objectMgr.crossObjects.containsKey( pageId ) ) {
            synchronized ( objectMgr ) {
                pageId = objectMgr.bucketStart + 2;
                objectMgr.bucketStart = pageId;
            }
        }
        this.nativeHandleTry = pageId;

        // A JS handle of 0 means no JS instance exists yet, so the native side requests one and
        // gives it the handle right after its own.
        if ( argJsHandle == 0L ) {
            JsonSender bridge = objectMgr.scheduler;
            CrossObject root = objectMgr.findCrossObject( 3L );
            Intrinsics.checkNotNull( root );
            long jsHandle = root.getJsHandle();
            // For class Foo with native handle 12 this builds ["Foo", 12, 13], and 13 becomes this
            // object's JS handle without waiting for a reply.
            String args = "[\"" + className + "\", " + getNativeHandle() + ", " + (getNativeHandle() + 1L) + "]";
            argJsHandle = getNativeHandle() + 1L;
            bridge.send( jsHandle, "#CREATE", args );
        }
        this.argJsHandle = argJsHandle;

        ContainerLog.DEFAULT.info(
                className + " $native_handle: " + getNativeHandle() + "  bind $js_handle: " + getJsHandle()
        );

        // 注册到对象表
        objectMgr.crossObjects.put( getNativeHandle(), this );
        // The subclass hook runs last, when lookups by handle already find this object.
        onInitCrossObject( getPage() );
    }

    ///////////////////////////////////////////////////////////////////////////
    // crossCallObject Ext
    ///////////////////////////////////////////////////////////////////////////

    public final GameHost getPage() {
        // Throws if page was never assigned, which initCross does through setPage.
        GameHost page = this.page;
        if ( page == null ) {
            Intrinsics.throwUninitializedPropertyAccessException("page");
            throw null;
        }
        return page;
    }

    public final void setPage(GameHost page ) {
        Intrinsics.checkNotNullParameter(page, "<set-?>");
        this.page = page;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Life Cycle Call
    ///////////////////////////////////////////////////////////////////////////

    /** 配置变化（如旋转屏幕） */
    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
    }

    /** Activity返回结果 */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {}

    /** Activity onShow() 返回事件处理 */
    @Override
    public void onShow() {}

    /** Activity onHide() 返回事件处理 */
    @Override
    public  void onHide() {}
}
