package qosi.fr.usingqosiframework.monitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.home.BaseBottomHomeActivity
import qosi.fr.usingqosiframework.home.Navigator
import qosi.fr.usingqosiframework.monitoring.results.BaseMonitoringResultsFragment
import qosi.fr.usingqosiframework.monitoring.start.BaseMonitoringStartFragment
import qosi.fr.usingqosiframework.util.FragmentUtil
import qosi.fr.usingqosiframework.util.getMonitoringViewModel

/**
 * Hosts the monitoring screen and swaps its content as the monitoring state changes.
 */
open class BaseMonitoringFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_monitoring, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity is the lifecycle owner, so the observer lasts as long as the activity, not
        // this view, and it navigates through the activity: this fragment is gone once the start
        // or results screen has replaced it. The cast throws if the host is not a BaseBottomHomeActivity.
        // The observers of an earlier monitoring screen are dropped first, and none navigates
        // while another screen is shown.
        val host = activity as BaseBottomHomeActivity
        val monitoringState = getMonitoringViewModel().monitoringState
        monitoringState.removeObservers(host)
        monitoringState.observe(host, Observer {
            val shown = host.supportFragmentManager.findFragmentById(R.id.id_home_navigation_content)
            if (shown !is BaseMonitoringFragment && shown !is BaseMonitoringStartFragment && shown !is BaseMonitoringResultsFragment) return@Observer
            when (it) {
                MonitoringState.MONITORING_STATE_ONE -> Navigator.displayMonitoringStartFragment(host)
                // States TWO and THREE both show the results fragment.
                MonitoringState.MONITORING_STATE_TWO -> FragmentUtil.replaceNavFragment(host.supportFragmentManager, BaseMonitoringResultsFragment(), BaseMonitoringResultsFragment::class.java.canonicalName)
                MonitoringState.MONITORING_STATE_THREE -> FragmentUtil.replaceNavFragment(host.supportFragmentManager, BaseMonitoringResultsFragment(), BaseMonitoringResultsFragment::class.java.canonicalName)
                else -> {}
            }
        })
    }


}
