/*
 * Makes the search field's submit action open a result in the SearchDialog by scanning the
 * dialog's item list for an index and passing it to openItem.
 */
package app.editor;

import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Iterator;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final SearchDialog dialog;

    public EditorActionListener(SearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Search action or Enter key: open the first row that is not a text segment
        if (actionId == 3 || (keyEvent != null && keyEvent.getKeyCode() == 66)) {
            SearchDialog searchDialog = this.dialog;
            Iterator it = searchDialog.getItems().iterator();
            // firstIndex counts the leading TextSegment rows. For example, rows [TextSegment,
            // TextSegment, other] stop it at 2, while an empty or all-text list sets it to -1 and
            // nothing opens.
            int firstIndex = 0;
            while (true) {
                if (!it.hasNext()) {
                    firstIndex = -1;
                    break;
                }
                if (!(((ListRow) it.next()) instanceof TextSegment)) {
                    break;
                }
                firstIndex++;
            }
            if (firstIndex >= 0) {
                searchDialog.openItem(firstIndex);
            }
            // True is returned even when nothing was opened, so the action is consumed either way.
            return true;
        }
        return false;
    }
}
