// Stand-in for the scanner service that Google Play services runs, which is not here. For code 2 it checks the
// interface token, reads back the callback, the options and the trailing binder, and answers the callback with
// status 0 when options came and 13 when they were null.
package com.google.mlkit.vision.codescanner.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import unnamed.ScanOptionsParcel;
import unnamed.ScannerServiceProxy;

public class ScannerServiceStandIn extends Binder {
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(ScannerServiceProxy.DESCRIPTOR);
        IBinder callback = data.readStrongBinder();
        ScanOptionsParcel options = data.readTypedObject(ScanOptionsParcel.CREATOR);
        // The trailing binder is read only to consume it and is never used.
        data.readStrongBinder();
        Parcel answer = Parcel.obtain();
        try {
            answer.writeInt(options != null ? 0 : 13);
            callback.transact(1, answer, null, FLAG_ONEWAY);
        } finally {
            answer.recycle();
        }
        reply.writeNoException();
        return true;
    }
}
