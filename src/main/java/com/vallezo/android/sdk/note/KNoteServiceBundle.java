package com.vallezo.android.sdk.note;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.vallezo.android.sdk.utils.ResManager;

public class KNoteServiceBundle {

    public static final ComponentName NOTE_SERVICE = new ComponentName("com.vallezo.android.note",
            "com.vallezo.android.note.NoteService");

    /**
     * Starts the note service with the data as the intent's extras and hands the bundle on.
     */
    public static KNoteServiceBundle startNoteService(KNoteServiceBundle bundle, Bundle data, KNoteServiceBundle source) {
        ResManager.getAppContext().startService(new Intent().setComponent(NOTE_SERVICE).putExtras(data));
        return bundle;
    }
}
