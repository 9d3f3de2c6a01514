/*
 * Defines a Binder interface whose five methods each return one String, together with the stub and
 * proxy pair that carries those calls between processes. A caller turns an IBinder into the
 * interface through asInterface, which returns the local object within the same process and a
 * proxy otherwise. The proxy writes the interface token, sends a transaction code from 1 to 5 and
 * reads back an exception marker and a string. onTransact in the stub checks the token, calls the
 * matching getter and writes its reply in that same order.
 */
package com.melrodor.client.remote.aidl;

public interface SsoAidlService extends android.os.IInterface {

    /**
     * Service implementations extend this class and supply the five getters; the Binder base class
     * delivers incoming transactions to onTransact.
     */
    public abstract static class SsoAidlServiceStub extends
            android.os.Binder implements SsoAidlService {
        /**
         * Token that the proxy writes and the stub checks. Both sides must use the same string, or
         * enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.nq.mdm.sso.aidl.ISSOAidlService";
        /**
         * Each code must stay paired with the same getter in both onTransact and the proxy, or a
         * call runs the wrong getter.
         */
        static final int TRANSACTION_SsoValue1 = 1;
        static final int TRANSACTION_SsoValue2 = 2;
        static final int TRANSACTION_SsoValue3 = 3;
        static final int TRANSACTION_SsoValue4 = 4;
        static final int TRANSACTION_SsoValue5 = 5;

        /**
         * Returns null for a null binder. queryLocalInterface finds an object only when this
         * binder was created in this process under the same descriptor, so in-process callers
         * reach the service directly without parcels. Remote binders get a new proxy on every
         * call.
         */
        public static SsoAidlService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && ((iin instanceof SsoAidlService)))) {
                return ((SsoAidlService) iin);
            }
            return new SsoAidlServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
            // Answers the framework's descriptor query with the token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each getter case follows the order the proxy reads: it verifies the token, calls the
            // getter, writes the no-exception marker and then the string. Returning true marks the
            // code as handled.
            case TRANSACTION_SsoValue1: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getSsoValue1();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_SsoValue2: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getSsoValue2();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_SsoValue3: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getSsoValue3();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_SsoValue4: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getSsoValue4();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_SsoValue5: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getSsoValue5();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            }
            // Codes not listed here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that turns each getter into a transact call on the remote
         * binder.
         */
        private static class SsoAidlServiceProxy implements SsoAidlService {
            private android.os.IBinder remote;

            SsoAidlServiceProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getSsoValue1()
                    throws android.os.RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call, so transact waits for the service's reply.
                    remote.transact(TRANSACTION_SsoValue1, _data, _reply,
                            0);
                    // Rethrows any exception the service side wrote, and must come before
                    // readString to match writeNoException in onTransact.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSsoValue2()
                    throws android.os.RemoteException {
                // Same sequence as the first getter, under code 2.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_SsoValue2, _data, _reply,
                            0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSsoValue3()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_SsoValue3, _data, _reply,
                            0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSsoValue4()
                    throws android.os.RemoteException {
                // Same sequence again, under code 4.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_SsoValue4, _data, _reply,
                            0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSsoValue5()
                    throws android.os.RemoteException {
                // Code 5 is the last one, and it must match the final case in onTransact.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_SsoValue5, _data, _reply,
                            0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * The stub dispatches to these methods and the proxy implements them. Each can throw
     * RemoteException when the transaction to the other process fails.
     */
    public String getSsoValue1() throws android.os.RemoteException;

    public String getSsoValue2() throws android.os.RemoteException;

    public String getSsoValue3() throws android.os.RemoteException;

    public String getSsoValue4() throws android.os.RemoteException;

    public String getSsoValue5() throws android.os.RemoteException;

}
