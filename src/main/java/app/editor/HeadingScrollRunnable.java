package app.editor;

import io.github.ixlevel.ui.MainActivity;

/**
 * kind picks the action; target and argument must have the types that case casts them to.
 */
public final class HeadingScrollRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public HeadingScrollRunnable(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.argument;
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                int i = MainActivity.REQUEST_NONE;
                ((MainActivity) obj2).jumpToHeading((String) obj);
                break;
        }
    }
}
