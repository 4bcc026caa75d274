package com.vallezo.android.sdk.data;

/**
 * A resource document's args: ordered like PBDocumentArgs, by revisionId.
 */
public class ResourceDocumentArgs extends PBDocumentArgs {
}
