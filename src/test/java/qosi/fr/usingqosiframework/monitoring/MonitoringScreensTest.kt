package qosi.fr.usingqosiframework.monitoring

import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.ChipGroup
import java.text.SimpleDateFormat
import melnenix.Database.room.QSDatabaseHelper
import melnenix.Monitoring.QSMonitoringSessionDuration
import melnenix.Monitoring.QSMonitoringStatistics
import melnenix.QOSI
import melnenix.Receivers.AlarmReceiverForStandAloneMonitoring
import melnenix.Webservices.Outcome
import melnenix.Webservices.onDb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.history.HomeTabHistoryFragment
import qosi.fr.usingqosiframework.home.BottomHomeActivity
import qosi.fr.usingqosiframework.monitoring.results.BaseMonitoringResultsFragment
import qosi.fr.usingqosiframework.monitoring.start.MonitoringStartFragment
import qosi.fr.usingqosiframework.splashscreen.AppStart
import qosi.fr.usingqosiframework.splashscreen.AppStart.Companion.idle
import qosi.fr.usingqosiframework.splashscreen.AppStart.Companion.until
import qosi.fr.usingqosiframework.util.FragmentUtil

/**
 * The monitoring screens in the home screen's content, shown as the navigator shows its screens
 * (FragmentUtil.replaceNavFragment, BaseNavigator.displayMonitoringStartFragment), against the stub
 * back end: the start screen starts a monitoring of a week, its ticks go to the back end, the
 * results screen stops it and then shows the statistics of the stopped session, and its reset
 * leads back to the start screen. Nothing in the app opens these screens: the test opens them.
 */
@RunWith(RobolectricTestRunner::class)
class MonitoringScreensTest {

    private lateinit var start: AppStart
    private lateinit var home: BottomHomeActivity

    @Before
    fun startTheApp() {
        start = AppStart()
        start.launch()
        home = start.untilHome()
    }

    @After
    fun stop() = start.stop()

    private fun content() = home.supportFragmentManager.findFragmentById(R.id.id_home_navigation_content)

    /** The monitoring screen, put in the home content as the navigator puts its screens. */
    private fun openMonitoring() {
        FragmentUtil.replaceNavFragment(home.supportFragmentManager, BaseMonitoringFragment(), BaseMonitoringFragment::class.java.canonicalName)
        idle()
    }

    /** Fires the monitoring alarm and waits until its tick has stored log [n] of the session. */
    private fun tick(n: Int) {
        val alarms = shadowOf(home.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        alarms.fireAlarm(alarms.scheduledAlarms.single {
            shadowOf(it.operation).savedIntent.component?.className == AlarmReceiverForStandAloneMonitoring::class.java.name
        })
        until("log $n is stored") { logCount().takeIf { it == n } }
        idle()
    }

    private fun logCount(): Int {
        val sessionId = QOSI.getMonitoringSessionId()
        if (sessionId <= 0) return 0
        return onDb { QSDatabaseHelper.getInstance(home).qsMonitoringLogDao().getMonitoringLogsOfSession(sessionId).size }
    }

    private fun serverLogs(id: Long) = start.backend.snapshot().getAsJsonArray("sessions")
        .singleOrNull { it.asJsonObject["id"].asLong == id }?.asJsonObject?.getAsJsonArray("logs")?.size()

    private fun BaseMonitoringResultsFragment.topButton() = requireView().findViewById<Button>(R.id.fragment_monitoring_results_button_stop)!!

    @Test
    fun aStateChangeWhileAnotherTabIsShownKeepsThatTab() {
        openMonitoring()
        home.findViewById<BottomNavigationView>(R.id.id_home_bottom_navigation)!!.selectedItemId = R.id.navigation_1
        idle()
        home.monitoringViewModel.monitoringState.value = MonitoringState.MONITORING_STATE_THREE
        idle()
        assertTrue(content() is HomeTabHistoryFragment)
    }

    @Test
    fun theStartScreenStartsAMonitoringWhoseStatisticsTheResultsScreenShowsOnceStopped() {
        openMonitoring()
        val startScreen = (content() as MonitoringStartFragment).requireView()
        val chips = startScreen.findViewById<ChipGroup>(R.id.fragment_monitoring_start_chipgroup)!!
        assertEquals(R.id.fragment_monitoring_start_chip_always, chips.checkedChipId)
        startScreen.findViewById<View>(R.id.fragment_monitoring_start_chip_week)!!.performClick()
        assertEquals(home.getString(R.string.fragment_monitoring_start_duration_04_description),
            startScreen.findViewById<TextView>(R.id.fragment_monitoring_start_duration_description)!!.text.toString())
        startScreen.findViewById<Button>(R.id.fragment_monitoring_start_button_launch)!!.performClick()
        assertEquals(View.VISIBLE, startScreen.findViewById<View>(R.id.fragment_monitoring_loader_group)!!.visibility)
        assertTrue(QOSI.isMonitoringStarting())
        assertEquals(QOSI.getMonitoringStartTimeStamp() + QSMonitoringSessionDuration.week.duration, QOSI.monitoringEndTimestamp)

        // the first tick starts the monitoring: the results screen, with "stop"
        tick(1)
        val running = content() as BaseMonitoringResultsFragment
        assertEquals(home.getString(R.string.fragment_monitoring_results_button_stop), running.topButton().text.toString())
        // the third tick sends the session with its three logs
        tick(2)
        tick(3)
        val server = until("the session is on the back end") { QOSI.getStandAloneDistantMonitoringSessionId().takeIf { it > 0 } }
        until("its three logs are on the back end") { serverLogs(server)?.takeIf { it == 3 } }
        // the collector marks the session as sent after it has taken its server id: a stop before that
        // would send it again
        until("the session is stored as sent") { onDb { QSDatabaseHelper.getInstance(home).qsMonitoringSessionDao().monitoringCyclesToSend.isEmpty() }.takeIf { it } }

        // "stop": the results screen again, with the statistics of the stopped session and "reset"
        running.topButton().performClick()
        assertFalse(QOSI.isMonitoring())
        val results = until("the results are shown") {
            (content() as? BaseMonitoringResultsFragment)?.takeIf {
                it !== running && it.requireView().findViewById<View>(R.id.fragment_monitoring_results_loader_message)!!.visibility == View.GONE
            }
        }
        assertEquals(View.VISIBLE, results.requireView().findViewById<View>(R.id.fragment_monitoring_results_chart_first)!!.visibility)
        val week = Outcome<QSMonitoringStatistics>().also { QOSI.getMonitoringStats(it) }.success().networkEvolutionDistribution[0]
        val chart = results.requireView().findViewById<BarChart>(R.id.fragment_monitoring_results_chart_first)!!
        assertEquals("${SimpleDateFormat("MMM yy").format(week.period.from)} (S${week.period.week})",
            chart.xAxis.valueFormatter.getFormattedValue(0f, chart.xAxis))
        val bar = chart.data.getDataSetByIndex(0).getEntryForIndex(0).yVals // cellular, wifi
        assertEquals(week.data.single { it.first.name == "wifiFamily" }.second.toFloat(), bar[1], 0.01f)
        assertEquals(100f, bar.sum(), 0.01f)
        assertEquals(home.getString(R.string.fragment_monitoring_results_button_reset), results.topButton().text.toString())

        // "reset" drops the session: the start screen again
        results.topButton().performClick()
        idle()
        assertTrue(content() is MonitoringStartFragment)
        assertFalse(QOSI.isLastMonitoringSessionAvailable())

        // a second monitoring starts from there: the results screen again
        (content() as MonitoringStartFragment).requireView().findViewById<Button>(R.id.fragment_monitoring_start_button_launch)!!.performClick()
        tick(1)
        assertTrue(content() is BaseMonitoringResultsFragment)
    }
}
