package melnenix.TestModule.Interfaces

import android.os.Bundle
import melnenix.Database.room.Entities.QSScenario

/**
 * Told by QOSI.addIntentInterceptor how the host activity was launched: by an autolaunch intent
 * (all its extras, and the scenario named by "scenario_id" if it is stored locally), by another
 * intent with extras, or with no extras at all.
 */
interface IIntentInterceptor {

    fun onAutolaunchIntercept(parameters: HashMap<String, Any?>, scenario: QSScenario?)

    fun onOtherIntentIntercept(extras: Bundle)

    fun onNothing()
}
