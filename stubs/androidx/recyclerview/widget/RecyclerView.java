// Stand-in for RecyclerView, a plain ViewGroup with the view-holder lookup F and the adapter field u0: recyclerview
// is served only as an AAR, whose classes do not have these member names.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public Object u0;

    public RecyclerView(Context context) {
        super(context);
    }

    /** The child's view holder; the stand-in keeps none. */
    public static Object F(View child) {
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
