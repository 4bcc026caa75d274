/*
 * When an entry is picked in a list dialog, opens a second choice dialog titled with that entry's
 * name, offering to restore it or delete it permanently. The choice goes to a DeleteAction built
 * with mode 2 from the stored actions, folder, entry and helper.
 */
package app.editor;

import android.content.DialogInterface;

import kotlin.collections.CollectionsKt;
import app.notes.DeleteAction;
import app.notes.LibraryEntry;

import java.io.File;
import java.util.List;

public final class RemoveFileListener implements DialogInterface.OnClickListener {
    public final List entries;
    public final DialogHelper helper;
    public final MainActions actions;
    public final File folder;

    public RemoveFileListener(List list, DialogHelper dialogHelper, MainActions mainActions, File file) {
        this.entries = list;
        this.helper = dialogHelper;
        this.actions = mainActions;
        this.folder = file;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int entryIndex) {
        // The clicked index selects from entries, so this list must be in the same order as the
        // items the dialog showed.
        LibraryEntry libraryEntry = (LibraryEntry) this.entries.get(entryIndex);
        String entryName = libraryEntry.info.name;
        List choices = CollectionsKt.listOf(new String[]{"Wiederherstellen", "Endgültig löschen"});
        DeleteAction action = new DeleteAction(this.actions, this.folder, libraryEntry, this.helper, 2);
        this.helper.showChoiceDialog(choices, entryName, -1, action);
    }
}
