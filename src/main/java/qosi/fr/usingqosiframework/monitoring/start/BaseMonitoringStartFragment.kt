/*
 * Provides a base screen for picking a monitoring session duration and launching monitoring.
 * `onCreateView` inflates the layout, binds the views, maps the checked chip to
 * `monitoringDuration` plus a description text, and routes the start button to the subclass's
 * `onStartButtonClicked`. A subclass can then call `startMonitoring`, which shows the loader and
 * passes the chosen duration to the shared monitoring view model. `onResume` asks that view model
 * whether a start is in progress and restores the matching loader and chip state.
 */
package qosi.fr.usingqosiframework.monitoring.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.google.android.material.chip.ChipGroup
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.util.getMonitoringViewModel
import melnenix.Monitoring.QSMonitoringSessionDuration
import melnenix.TestModule.Model.Exceptions.QSGenericException

abstract class BaseMonitoringStartFragment : Fragment() {

    /*
        UI
     */

    protected lateinit var topDrawable: ImageView
    private lateinit var durationDescription: TextView
    private lateinit var chipGroup: ChipGroup
    private lateinit var loaderGroup: Group
    private lateinit var startButton: Button


    /*
        Variables
     */

    protected var monitoringDuration: QSMonitoringSessionDuration = QSMonitoringSessionDuration.always


    /*
        View lifecycle
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // `attachToRoot` is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_monitoring_start, container, false)

        topDrawable = rootView.findViewById<ImageView>(R.id.fragment_monitoring_start_icon)!!

        durationDescription = rootView.findViewById<TextView>(R.id.fragment_monitoring_start_duration_description)!!

        chipGroup = rootView.findViewById<ChipGroup>(R.id.fragment_monitoring_start_chipgroup)!!

        // The default chip is checked only when nothing is already checked, so a chip checked in
        // the layout keeps its selection.
        if (chipGroup.checkedChipId == View.NO_ID) {
            chipGroup.check(R.id.fragment_monitoring_start_chip_always)
        }

        // Every chip except the checked one is made clickable, so tapping the selected chip again
        // does nothing and cannot clear the selection. A `checkedId` not matched below, such as
        // `View.NO_ID`, leaves both the duration and the text unchanged.
        chipGroup.setOnCheckedChangeListener { chipGroup, checkedId ->

            // Loop over the children
            for (i in 0 until chipGroup.childCount) {
                // Get a reference to the current child
                val currentChild = chipGroup.getChildAt(i)

                // Change clickable state depending on checked state
                currentChild.isClickable = currentChild.id != chipGroup.checkedChipId
            }

            // Update UI according to the current checked element
            when (checkedId) {
                // Store the selected duration and show its description
                R.id.fragment_monitoring_start_chip_always -> {
                    monitoringDuration = QSMonitoringSessionDuration.always
                    durationDescription.text = getString(R.string.fragment_monitoring_start_duration_01_description)
                }
                R.id.fragment_monitoring_start_chip_year -> {
                    monitoringDuration = QSMonitoringSessionDuration.year
                    durationDescription.text = getString(R.string.fragment_monitoring_start_duration_02_description)
                }
                R.id.fragment_monitoring_start_chip_month -> {
                    monitoringDuration = QSMonitoringSessionDuration.month
                    durationDescription.text = getString(R.string.fragment_monitoring_start_duration_03_description)
                }
                R.id.fragment_monitoring_start_chip_week -> {
                    monitoringDuration = QSMonitoringSessionDuration.week
                    durationDescription.text = getString(R.string.fragment_monitoring_start_duration_04_description)
                }
            }
        }

        loaderGroup = rootView.findViewById<Group>(R.id.fragment_monitoring_loader_group)!!

        startButton = rootView.findViewById<Button>(R.id.fragment_monitoring_start_button_launch)!!

        // The click only delegates to the subclass; showing the loader happens in
        // `startMonitoring`.
        startButton.setOnClickListener {
            onStartButtonClicked()
        }

        return rootView

    }

    override fun onResume() {
        super.onResume()

        // The start state is re-read on each resume, so returning to the screen mid-start shows
        // the loader and locks the chips again.
        if(getMonitoringViewModel().isMonitoringStarting()){
            displayLoader()
            disableSegmentedGroupInteractionsWhenMonitoringIsStarting()
        } else {
            hideLoader()
            enableSegmentedGroupInteractionsWhenMonitoringIsStarting()
        }
    }

    abstract fun onStartButtonClicked()

    private fun displayLoader() {
        // The button is hidden while the loader shows, so a second start cannot be pressed during
        // one in progress.
        startButton.visibility = View.GONE
        loaderGroup.visibility = View.VISIBLE
    }

    private fun disableSegmentedGroupInteractionsWhenMonitoringIsStarting() {
        // Disabling the group does not disable its children, so each chip is disabled in turn.
        chipGroup.isEnabled = false
        for (i in 0 until chipGroup.childCount) chipGroup.getChildAt(i).isEnabled = false
    }

    private fun enableSegmentedGroupInteractionsWhenMonitoringIsStarting() {
        chipGroup.isEnabled = true
        for (i in 0 until chipGroup.childCount) chipGroup.getChildAt(i).isEnabled = true
    }

    private fun hideLoader() {
        startButton.visibility = View.VISIBLE
        loaderGroup.visibility = View.GONE
    }


    /**
     * Open so subclasses can lock more controls; the base version only locks the chips.
     */
    open fun disableInteractionsWhenMonitoringIsStarting() {
        disableSegmentedGroupInteractionsWhenMonitoringIsStarting()
    }

    @Throws(QSGenericException::class)
    open fun startMonitoring() {
        displayLoader()
        getMonitoringViewModel().startMonitoring(this.monitoringDuration)
    }
}
