package melnenix.TestModule.Interfaces

import android.content.Context

/**
 * A tester that needs an Activity context (dialer, web views...); the scenario runner hands it
 * the delegate's context before the test starts.
 */
interface QSIActivityContextDelegate {

    fun setActivityContext(context: Context)
}
