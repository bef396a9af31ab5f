/*
 * Exposes a RecyclerView's height, padding and children for ChildBoundsCallback; the test shows
 * the parent running from paddingTop to height minus paddingBottom, and a child from its top less
 * decor inset and margin to its bottom plus both.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface ChildBoundsCallback {
    fun getParentStart(): Int

    fun getParentEnd(): Int

    fun getChildAt(child: Int): View?

    fun getChildStart(view: View): Int

    fun getChildEnd(view: View): Int
}

class ItemLayoutManager(@JvmField val recyclerView: RecyclerView) {
    val layoutHeight: Int
        get() = recyclerView.height

    fun getPaddingTop() = recyclerView.paddingTop

    fun getPaddingBottom() = recyclerView.paddingBottom

    fun getChildAt(index: Int): View? = recyclerView.getChildAt(index)
}

class ItemLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    @JvmField val decorInsets = Rect()
}
