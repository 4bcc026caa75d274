/*
 * Carries a document id, a revision id and an export-record flag through chained setters, and
 * orders instances by revision id alone. An instance counts as empty when it is null or when
 * StringUtils.isNullOrEmpty accepts its revision id, whatever its document id holds.
 */
package com.vallezo.android.sdk.data;

import com.vallezo.android.sdk.utils.StringUtils;
import com.vallezo.android.sdk.utils.UUIDUtils;

public class PBDocumentArgs {

    private String documentId;

    private String revisionId;

    private boolean saveExportRecord;

    /**
     * Empty sorts before non-empty. For example, compare(null, x) gives -1 when x has a revision
     * id, and two empty arguments give 0.
     */
    public static int compare(final PBDocumentArgs a, final PBDocumentArgs b) {
        if (isNullOrEmpty(a) && isNullOrEmpty(b)) {
            return 0;
        }
        if (isNullOrEmpty(a)) {
            return -1;
        }
        if (isNullOrEmpty(b)) {
            return 1;
        }
        return UUIDUtils.safelyCompareTo(a.revisionId, b.revisionId);
    }

    public static boolean isNullOrEmpty(final PBDocumentArgs args) {
        return args == null || StringUtils.isNullOrEmpty(args.revisionId);
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public boolean isSaveExportRecord() {
        return saveExportRecord;
    }

    /**
     * Each setter returns this, so calls can chain, as in new
     * PBDocumentArgs().setDocumentId(d).setRevisionId(r).
     */
    public PBDocumentArgs setDocumentId(String documentId) {
        this.documentId = documentId;
        return this;
    }

    public PBDocumentArgs setRevisionId(String revisionId) {
        this.revisionId = revisionId;
        return this;
    }

    public PBDocumentArgs setSaveExportRecord(boolean saveExportRecord) {
        this.saveExportRecord = saveExportRecord;
        return this;
    }
}
