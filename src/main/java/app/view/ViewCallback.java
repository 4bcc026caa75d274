package app.view;

import android.view.View;

/** Work done with a view once the view can take it. */
public interface ViewCallback {
    void onView(View view);
}
