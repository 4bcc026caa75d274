/*
 * Callback that runs one call on the metadata service and may throw RemoteException.
 */
package com.vallezo.android.sdk.reader;

import android.os.RemoteException;

public class RemoteMetadataServiceHelper {

    public interface OnCallRemoteServiceApiListener {
        void onCallRemoteServiceApi(IMetadataService service) throws RemoteException;
    }
}
