package com.vallezo.android.sdk.reader;

import android.os.IInterface;

/**
 * The reader's metadata service, reached through binder.
 */
public interface IMetadataService extends IInterface {
}
