/*
 * List item click handler with two roles chosen by mode. Mode 0 drives a FileBrowserView's
 * drill-down from books to chapters to pages, and any other mode opens the clicked row of a
 * SearchDialog.
 */
package app.editor;

import android.view.View;
import android.widget.AdapterView;

import kotlin.NoWhenBranchMatchedException;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int mode;

    public ItemClickListener(int listenerMode, Object clickTarget) {
        this.mode = listenerMode;
        this.target = clickTarget;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long j) {
        switch (this.mode) {
            case 0:
                FileBrowserView fileBrowserView = (FileBrowserView) this.target;
                // position indexes the view's item list directly, so that list must be in the
                // adapter's order.
                BrowserItem browserItem = fileBrowserView.getItems().get(position);
                if (browserItem instanceof BookItem) {
                    fileBrowserView.setBook(((BookItem) browserItem).getBook().getPath());
                    // Path and level are both set before reload, so reload runs with both already
                    // updated.
                    fileBrowserView.setLevel(BrowseLevel.CHAPTERS);
                    fileBrowserView.reload();
                    return;
                } else if (browserItem instanceof FolderItem) {
                    fileBrowserView.setChapter(((FolderItem) browserItem).getFolder().getPath());
                    fileBrowserView.setLevel(BrowseLevel.PAGES);
                    fileBrowserView.reload();
                    return;
                } else if (browserItem instanceof PageItem) {
                    // A page opens in the activity without any level change or reload.
                    fileBrowserView.getActivity().openPage(((PageItem) browserItem).getPage());
                    return;
                } else {
                    // An item of any other type throws NoWhenBranchMatchedException instead of
                    // being ignored.
                    throw new NoWhenBranchMatchedException();
                }
            default:
                ((SearchDialog) this.target).openItem(position);
                return;
        }
    }
}
