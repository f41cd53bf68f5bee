/*
 * When run, marks position as selected in the activity's bottom pager adapter; the cast throws if
 * that adapter is not a BottomPagerAdapter.
 */
package app.imageviewer

import com.velvonor.file.explorer.imageviewer.ImageViewerActivity

class ScrollToPageRunnable(
    @JvmField val activity: ImageViewerActivity,
    @JvmField val position: Int
) : Runnable {

    override fun run() {
        val rv = activity.bottomPager
        (rv.adapter as BottomPagerAdapter).setSelectedIndex(position)
    }

}
