/*
 * Debounces search input in a SearchDialog. Each text change cancels the dialog's pending search
 * and posts a new TaskRunnable with mode 3 to run 250 ms later. Only the last change in a quick
 * burst of typing therefore reaches the search.
 */
package app.editor;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public final class DebouncedTextWatcher implements TextWatcher {
    public final SearchDialog dialog;

    public DebouncedTextWatcher(SearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        SearchDialog searchDialog = this.dialog;
        TaskRunnable taskRunnable = searchDialog.getPendingSearch();
        Handler handler = searchDialog.getHandler();
        // The null check covers the first keystroke, when no search has been posted yet.
        if (taskRunnable != null) {
            handler.removeCallbacks(taskRunnable);
        }
        TaskRunnable runnable = new TaskRunnable(3, searchDialog);
        searchDialog.setPendingSearch(runnable);
        handler.postDelayed(runnable, 250L);
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
