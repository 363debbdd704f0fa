/*
 * The binder contract through which TodayStepService reports today's steps: the service extends
 * Stub, and callers in other processes get a Proxy. Both sides share one descriptor and one
 * transaction code, and the Proxy writes its request and reads its reply in the same order that
 * onTransact reads and writes them.
 */
package com.prinotec.stepcounter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * TodayStepService's binder interface, written in the shape the AIDL compiler gives
 * {@code interface ISportStepInterface { int getCurrentTimeSportStep(); }}: in the service's own
 * process asInterface hands back the service's Stub, in any other process a Proxy that asks it
 * through the binder.
 */
public interface ISportStepInterface extends IInterface {

    /** Today's steps. */
    int getCurrentTimeSportStep() throws RemoteException;

    abstract class Stub extends Binder implements ISportStepInterface {
        private static final String DESCRIPTOR = "com.prinotec.stepcounter.ISportStepInterface";
        /**
         * Proxy and Stub must use the same code, since onTransact picks the call by it and hands
         * any other code to Binder.
         */
        static final int TRANSACTION_getCurrentTimeSportStep = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object
            // when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISportStepInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISportStepInterface) {
                return (ISportStepInterface) local;
            }
            // The binder lives in another process or carries another interface, so calls are
            // wrapped to go through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getCurrentTimeSportStep) {
                // Throws SecurityException when the caller's interface token is not this
                // descriptor.
                data.enforceInterface(DESCRIPTOR);
                int result = getCurrentTimeSportStep();
                // The exception header comes before the int because Proxy calls readException
                // before readInt.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISportStepInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getCurrentTimeSportStep() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCurrentTimeSportStep, data, reply, 0);
                    // Rethrows an exception that the Stub wrote into the reply header, before any
                    // int is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels return to the pool whether transact succeeded or threw.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
