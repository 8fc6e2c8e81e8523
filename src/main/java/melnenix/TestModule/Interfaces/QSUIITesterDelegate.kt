package melnenix.TestModule.Interfaces

import android.view.ViewGroup

/**
 * A tester that shows something (web page, video player); the scenario runner gives it the layout
 * the host offers for the action, or null when there is none (background runs).
 */
interface QSUIITesterDelegate {

    fun setEmbeddedLayout(layout: ViewGroup?)
}
