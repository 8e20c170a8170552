/*
 * Declares a binder contract between two processes, covering login and account values, network
 * auth values, sharing, shortcuts, page navigation and log forwarding. A caller turns a received
 * IBinder into this interface with Stub.asInterface, which gives either the in-process object or a
 * Proxy. Each Proxy method writes the interface token and its arguments into a Parcel and sends
 * them with a numeric transaction code. Stub.onTransact matches that code, checks the token, reads
 * the arguments back in the same order and runs the abstract method, then writes a no-exception
 * header and any result. Methods that take a callback return nothing here; their answers arrive
 * later through the callback binder passed in.
 */
package com.taptap.instantgame.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * What a game process asks the main process for (MainProcessServiceProxy is its client): the host
 * account, sharing, shortcuts, real-name, pages of the host app and its logs. Callbacks carry the
 * answers that come later.
 */
public interface IInstantGameCallTapService extends IInterface {
    /**
     * Proxy writes this token first in every request, and Stub checks it with enforceInterface. It
     * is also the key queryLocalInterface looks up, so both processes must use the identical
     * string.
     */
    String DESCRIPTOR = "com.taptap.instantgame.capability.IInstantGameCallTapService";

    /**
     * The login outcome is not returned here. The implementation is handed the callback and
     * reports through it later, possibly after this call has already returned.
     */
    void taptapLogin(ILoginCallback callback) throws RemoteException;
    /**
     * These string getters come back as one readString from the reply. A null from the
     * implementation reaches the caller as null, because Parcel writes and reads null strings as a
     * length marker.
     */
    String getOAId() throws RemoteException;
    String getUserAvatar() throws RemoteException;
    String getUserNickName() throws RemoteException;
    String getNetAuthMacKey() throws RemoteException;
    String getNetAuthXUA() throws RemoteException;
    String getNetAuthKid() throws RemoteException;
    /**
     * The list travels as a typed list of ShareUserInfo parcelables, rebuilt on the far side
     * through ShareUserInfo.CREATOR. Arguments go in the order friends, message, type, callback,
     * and the callback later carries the sharing result.
     */
    void shareGameToFriends(List<ShareUserInfo> friends, String message, String type, IShareGameToFriendsCallback callback) throws RemoteException;
    String getClientLoginState() throws RemoteException;
    /**
     * Returns a bare IBinder with no wrapping, unlike the two getters below. The caller has to
     * turn it into an interface itself.
     */
    IBinder getRelationService() throws RemoteException;
    /**
     * The returned binder is wrapped on the calling side with IWebDependency.Stub.asInterface.
     * Within one process the caller gets the implementation object itself rather than a Proxy.
     */
    IWebDependency getUrlResource() throws RemoteException;
    ISettingsManager getSettingsManager() throws RemoteException;
    /**
     * This and the next call only pass a callback (plus an int type for the user list); the
     * shareable types or users are delivered through that callback.
     */
    void getShareableTypes(IShareTypeCallback callback) throws RemoteException;
    void getShareUserList(int type, IShareUserListCallback callback) throws RemoteException;
    /**
     * Shortcut creation answers through the callback, while checkShortCutStatus below answers
     * synchronously with a string for the same gameId.
     */
    void createShortCut(String gameId, ICreateShortcutCallback cb) throws RemoteException;
    String checkShortCutStatus(String gameId) throws RemoteException;
    void openGameAchievementPage(String gameId, String achievementId, String properties) throws RemoteException;
    void realNameAuth(IRealNameAuthCallback resultCallBack) throws RemoteException;
    void goFeedbackPage(String info) throws RemoteException;
    void sendExceptionEvent(String info) throws RemoteException;
    void sendApmLog(String action, String actionArgs) throws RemoteException;
    /**
     * needSampling crosses the binder as an int, 1 for true and 0 for false, because the Proxy and
     * Stub encode it that way by hand.
     */
    void sendApmLogs(String logs, String logStoreName, boolean needSampling) throws RemoteException;
    void getRandomRecommendGame(String tagId, IRandomRecommendGameCallback callback) throws RemoteException;
    void sendLog(String jsonStr) throws RemoteException;

    /** The server side: onTransact reads each call's arguments in the order the Proxy writes them. */
    abstract class Stub extends Binder implements IInstantGameCallTapService {
        /**
         * Each code is FIRST_CALL_TRANSACTION (value 1) plus the method's position, so taptapLogin
         * is 1 and sendLog is 1 + 23 = 24. Inserting or reordering a method shifts every later
         * code, so caller and server must be built from the same list or calls land on the wrong
         * method.
         */
        static final int TRANSACTION_taptapLogin = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getOAId = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getUserAvatar = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getUserNickName = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getNetAuthMacKey = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getNetAuthXUA = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getNetAuthKid = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_shareGameToFriends = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getClientLoginState = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getRelationService = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getUrlResource = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getSettingsManager = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getShareableTypes = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getShareUserList = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_createShortCut = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_checkShortCutStatus = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_openGameAchievementPage = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_realNameAuth = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_goFeedbackPage = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_sendExceptionEvent = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_sendApmLog = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_sendApmLogs = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getRandomRecommendGame = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_sendLog = IBinder.FIRST_CALL_TRANSACTION + 23;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface on it returns this.
         * asInterface relies on that to skip the Proxy within the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object itself in the same process, else a Proxy over the binder; null for null. */
        public static IInstantGameCallTapService asInterface(IBinder obj) {
            // A null binder, for example a service that returned nothing, gives back null instead
            // of a Proxy over nothing.
            if (obj == null) {
                return null;
            }
            // For a binder living in this process, this returns the object that attachInterface
            // registered. For a binder from another process it returns null, and the code falls
            // through to a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInstantGameCallTapService) {
                return (IInstantGameCallTapService) local;
            }
            // A new Proxy is built on every call; proxies keep no state beyond the binder, so
            // separate instances behave the same.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the system's descriptor query, and it arrives without an
            // interface token. It is therefore answered before the switch, which would otherwise
            // call enforceInterface on it.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Every case begins with enforceInterface, which throws SecurityException when the
            // request's token is not DESCRIPTOR. That stops a request built for another interface
            // from being read as this one's arguments.
            switch (code) {
                case TRANSACTION_taptapLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null callback binder becomes a null callback through asInterface, so the
                    // implementation must accept null here.
                    ILoginCallback callback = ILoginCallback.Stub.asInterface(data.readStrongBinder());
                    taptapLogin(callback);
                    // writeNoException must come before any result, because the Proxy calls
                    // readException first and reads the result only after it. Void calls write
                    // just this header.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getOAId: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getOAId();
                    reply.writeNoException();
                    // The result is written after the header, matching the Proxy's readString that
                    // follows readException.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUserAvatar: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUserAvatar();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUserNickName: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUserNickName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getNetAuthMacKey: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getNetAuthMacKey();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getNetAuthXUA: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getNetAuthXUA();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getNetAuthKid: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getNetAuthKid();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_shareGameToFriends: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilt with ShareUserInfo.CREATOR in the order the Proxy wrote it; a list
                    // sent as null comes back as null rather than empty.
                    List<ShareUserInfo> friends = data.createTypedArrayList(ShareUserInfo.CREATOR);
                    String message = data.readString();
                    String type = data.readString();
                    // The callback is read last because the Proxy writes it after the two strings.
                    // Swapping either side's order would misread the parcel.
                    IShareGameToFriendsCallback callback = IShareGameToFriendsCallback.Stub.asInterface(data.readStrongBinder());
                    shareGameToFriends(friends, message, type, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getClientLoginState: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getClientLoginState();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getRelationService: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getRelationService();
                    reply.writeNoException();
                    // Written as a raw binder, matching the Proxy's readStrongBinder with no
                    // wrapping.
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getUrlResource: {
                    data.enforceInterface(DESCRIPTOR);
                    IWebDependency result = getUrlResource();
                    reply.writeNoException();
                    // writeStrongInterface sends result.asBinder(), or a null binder when the
                    // implementation returns null. The Proxy then turns it back into an interface.
                    reply.writeStrongInterface(result);
                    return true;
                }
                case TRANSACTION_getSettingsManager: {
                    data.enforceInterface(DESCRIPTOR);
                    ISettingsManager result = getSettingsManager();
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                case TRANSACTION_getShareableTypes: {
                    data.enforceInterface(DESCRIPTOR);
                    IShareTypeCallback callback = IShareTypeCallback.Stub.asInterface(data.readStrongBinder());
                    getShareableTypes(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getShareUserList: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int type comes before the callback binder, in the Proxy's write order.
                    int type = data.readInt();
                    IShareUserListCallback callback = IShareUserListCallback.Stub.asInterface(data.readStrongBinder());
                    getShareUserList(type, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createShortCut: {
                    data.enforceInterface(DESCRIPTOR);
                    String gameId = data.readString();
                    ICreateShortcutCallback cb = ICreateShortcutCallback.Stub.asInterface(data.readStrongBinder());
                    createShortCut(gameId, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkShortCutStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String gameId = data.readString();
                    // This is the only call that takes an argument and also returns a value; the
                    // string is written after the no-exception header.
                    String result = checkShortCutStatus(gameId);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_openGameAchievementPage: {
                    data.enforceInterface(DESCRIPTOR);
                    String gameId = data.readString();
                    String achievementId = data.readString();
                    // Three strings are read in the fixed order gameId, achievementId, properties;
                    // any of them may be null.
                    String properties = data.readString();
                    openGameAchievementPage(gameId, achievementId, properties);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_realNameAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    // The auth result reaches the caller only through this callback, and nothing
                    // comes back in the reply.
                    IRealNameAuthCallback resultCallBack = IRealNameAuthCallback.Stub.asInterface(data.readStrongBinder());
                    realNameAuth(resultCallBack);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_goFeedbackPage: {
                    data.enforceInterface(DESCRIPTOR);
                    // The info string is handed to the implementation unchanged, and the reply
                    // carries only the no-exception header.
                    String info = data.readString();
                    goFeedbackPage(info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendExceptionEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same shape as the feedback case: a single string in, nothing but the header
                    // out.
                    String info = data.readString();
                    sendExceptionEvent(info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendApmLog: {
                    data.enforceInterface(DESCRIPTOR);
                    String action = data.readString();
                    // action and actionArgs are read in the order written, two strings with no
                    // count or length prefix besides Parcel's own.
                    String actionArgs = data.readString();
                    sendApmLog(action, actionArgs);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendApmLogs: {
                    data.enforceInterface(DESCRIPTOR);
                    String logs = data.readString();
                    String logStoreName = data.readString();
                    // Any nonzero int counts as true, while the Proxy only ever sends 1 or 0.
                    boolean needSampling = data.readInt() != 0;
                    sendApmLogs(logs, logStoreName, needSampling);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRandomRecommendGame: {
                    data.enforceInterface(DESCRIPTOR);
                    String tagId = data.readString();
                    // tagId precedes the callback, and the recommended game arrives later through
                    // that callback.
                    IRandomRecommendGameCallback callback = IRandomRecommendGameCallback.Stub.asInterface(data.readStrongBinder());
                    getRandomRecommendGame(tagId, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendLog: {
                    data.enforceInterface(DESCRIPTOR);
                    // jsonStr is passed on as an opaque string; nothing here parses it.
                    String jsonStr = data.readString();
                    sendLog(jsonStr);
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes go to Binder.onTransact, which handles the system's own
                // transactions and returns false for any other code.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller-side implementation wrapping a binder from another process. It only holds the
         * binder and builds a fresh pair of Parcels per call, so concurrent calls share no mutable
         * state here.
         */
        private static class Proxy implements IInstantGameCallTapService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so passing this Proxy into another binder call sends
                // the original remote object rather than a new one.
                return remote;
            }

            @Override
            public void taptapLogin(ILoginCallback callback) throws RemoteException {
                // Both Parcels come from the system pool and must be returned with recycle. The
                // finally block does that even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be the first thing written, because Stub's enforceInterface
                    // reads it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, and the server then sees a null
                    // callback.
                    data.writeStrongInterface(callback);
                    // Flags 0 makes this a two-way call: this thread waits until the server's
                    // onTransact has finished and filled the reply.
                    remote.transact(Stub.TRANSACTION_taptapLogin, data, reply, 0);
                    // Reads the header written by writeNoException. If the server wrote an
                    // exception instead, it is rethrown here in the caller's process.
                    reply.readException();
                } finally {
                    // After recycle the Parcels may be reused by other code, so nothing may be
                    // read from them once this block runs.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getOAId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getOAId, data, reply, 0);
                    reply.readException();
                    // The string is read inside try, before finally recycles the reply, so the
                    // value returned is already a separate object.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getUserAvatar() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getUserAvatar, data, reply, 0);
                    reply.readException();
                    // Same request shape as the other getters: token only, then one string read
                    // after the exception header.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getUserNickName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getUserNickName, data, reply, 0);
                    reply.readException();
                    // The nickname is read after readException; an exception from the server means
                    // no string is read.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getNetAuthMacKey() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getNetAuthMacKey, data, reply, 0);
                    reply.readException();
                    // Token-only request; the reply holds the header and then a single string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getNetAuthXUA() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getNetAuthXUA, data, reply, 0);
                    reply.readException();
                    // Reads the single string that follows the header, as Stub writes it.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getNetAuthKid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getNetAuthKid, data, reply, 0);
                    reply.readException();
                    // Same pattern as the other auth getters, one string after readException.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void shareGameToFriends(List<ShareUserInfo> friends, String message, String type, IShareGameToFriendsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a typed list so that Stub can rebuild it with
                    // createTypedArrayList and ShareUserInfo.CREATOR.
                    data.writeTypedList(friends);
                    data.writeString(message);
                    data.writeString(type);
                    // The callback goes after both strings, as Stub reads it last.
                    data.writeStrongInterface(callback);
                    remote.transact(Stub.TRANSACTION_shareGameToFriends, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getClientLoginState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getClientLoginState, data, reply, 0);
                    reply.readException();
                    // The login state string is returned as sent, null included.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getRelationService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getRelationService, data, reply, 0);
                    reply.readException();
                    // Handed back without wrapping, matching the raw writeStrongBinder on the
                    // server side.
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IWebDependency getUrlResource() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getUrlResource, data, reply, 0);
                    reply.readException();
                    // Wraps the returned binder, so a null binder gives null and a local one gives
                    // the object itself.
                    return IWebDependency.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ISettingsManager getSettingsManager() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getSettingsManager, data, reply, 0);
                    reply.readException();
                    // Same wrapping as getUrlResource, but through ISettingsManager's Stub, whose
                    // interface has no calls of its own.
                    return ISettingsManager.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getShareableTypes(IShareTypeCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback is sent; the reply carries just the exception header.
                    data.writeStrongInterface(callback);
                    remote.transact(Stub.TRANSACTION_getShareableTypes, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getShareUserList(int type, IShareUserListCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int is written before the callback binder, as Stub reads them in that
                    // order.
                    data.writeInt(type);
                    data.writeStrongInterface(callback);
                    remote.transact(Stub.TRANSACTION_getShareUserList, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void createShortCut(String gameId, ICreateShortcutCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(gameId);
                    // gameId precedes the callback, matching the Stub case that reads a string and
                    // then a binder.
                    data.writeStrongInterface(cb);
                    remote.transact(Stub.TRANSACTION_createShortCut, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String checkShortCutStatus(String gameId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The gameId is the only argument, and the status string is read from the
                    // reply after the exception check.
                    data.writeString(gameId);
                    remote.transact(Stub.TRANSACTION_checkShortCutStatus, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void openGameAchievementPage(String gameId, String achievementId, String properties) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order gameId, achievementId, properties must match the three readString
                    // calls in Stub.
                    data.writeString(gameId);
                    data.writeString(achievementId);
                    data.writeString(properties);
                    remote.transact(Stub.TRANSACTION_openGameAchievementPage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void realNameAuth(IRealNameAuthCallback resultCallBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The callback is the only argument; real-name results are delivered through
                    // it.
                    data.writeStrongInterface(resultCallBack);
                    remote.transact(Stub.TRANSACTION_realNameAuth, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void goFeedbackPage(String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A single string, then a two-way transact that waits for the server to
                    // finish.
                    data.writeString(info);
                    remote.transact(Stub.TRANSACTION_goFeedbackPage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendExceptionEvent(String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same shape as goFeedbackPage: one string out, only the header back.
                    data.writeString(info);
                    remote.transact(Stub.TRANSACTION_sendExceptionEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendApmLog(String action, String actionArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // action then actionArgs, read back by Stub in that order.
                    data.writeString(action);
                    data.writeString(actionArgs);
                    remote.transact(Stub.TRANSACTION_sendApmLog, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendApmLogs(String logs, String logStoreName, boolean needSampling) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(logs);
                    data.writeString(logStoreName);
                    // The boolean is encoded as 1 or 0, and Stub decodes it as readInt() != 0.
                    data.writeInt(needSampling ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_sendApmLogs, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getRandomRecommendGame(String tagId, IRandomRecommendGameCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // tagId is written before the callback, in the order Stub reads them.
                    data.writeString(tagId);
                    data.writeStrongInterface(callback);
                    remote.transact(Stub.TRANSACTION_getRandomRecommendGame, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendLog(String jsonStr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Last method, sent with transaction code FIRST_CALL_TRANSACTION + 23; the
                    // reply holds only the exception header.
                    data.writeString(jsonStr);
                    remote.transact(Stub.TRANSACTION_sendLog, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
