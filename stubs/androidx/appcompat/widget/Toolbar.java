// Stand-in for appcompat's Toolbar, with its menu view, that view's presenter and the menu host: appcompat is served
// only as an AAR, which Maven puts on no class path, and its Toolbar keeps these members private.
package androidx.appcompat.widget;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain object, unlike appcompat's Toolbar, which extends ViewGroup.
 */
public class Toolbar {
    public final ActionMenuView menuView = new ActionMenuView();
    public final MenuHost menuHost = new MenuHost();

    public static class ActionMenuView {
        public Presenter presenter = new Presenter();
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
