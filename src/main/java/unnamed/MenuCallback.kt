package unnamed

import android.view.MenuItem

interface MenuCallback {
    fun onMenuModeChange(toolbar: MenuModel?)

    fun onMenuItemSelected(toolbar: MenuModel?, item: MenuItem?): Boolean
}

class MenuModel

// Implemented by the library's caller.
interface MenuProvider {
    fun prepareMenu()
}

class MenuProviderEntry(@JvmField val provider: MenuProvider)
