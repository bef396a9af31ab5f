/*
 * Menu callback types; the test shows a mode change calling prepareMenu on each provider once,
 * unless the overflow is showing.
 */
package unnamed

import android.view.MenuItem

interface MenuCallback {
    fun onMenuModeChange(menu: MenuModel?)

    fun onMenuItemSelected(menu: MenuModel?, item: MenuItem?): Boolean
}

class MenuModel

// Implemented by the library's caller.
interface MenuProvider {
    fun prepareMenu()
}

class MenuProviderEntry(@JvmField val provider: MenuProvider)
