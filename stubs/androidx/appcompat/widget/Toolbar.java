// Stand-in for appcompat's Toolbar, with its menu view (x), presenter (C0) and menu host (P0): appcompat is served
// only as an AAR, whose classes do not have these member names.
package androidx.appcompat.widget;

import java.util.concurrent.CopyOnWriteArrayList;

public class Toolbar {
    public final ActionMenuView x = new ActionMenuView();
    public final MenuHost P0 = new MenuHost();

    public static class ActionMenuView {
        public Presenter C0 = new Presenter();
    }

    public static class Presenter {
        public boolean overflowShowing;

        public boolean isOverflowShowing() {
            return overflowShowing;
        }
    }

    public static class MenuHost {
        public final CopyOnWriteArrayList<Object> menuProviders = new CopyOnWriteArrayList<>();
    }
}
