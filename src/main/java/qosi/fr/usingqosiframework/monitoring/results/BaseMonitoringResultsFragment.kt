/*
 * Shows monitoring results as a map of logged positions and three bar charts built from
 * statistics, with a top button that sends clicks to monitoringViewModel and whose label follows
 * its monitoring state. After the view is inflated and the charts are styled, getData asks the
 * fragment-scoped results view model for statistics and logs. Each answer arrives in its own
 * callback, which hides the loader or shows a message, then fills the charts or the map.
 * Statistics feed setCharts, which turns each period distribution into bars through the mapper
 * classes, while logs become markers once both the logs and the GoogleMap exist. The fragment
 * forwards its lifecycle callbacks to the hosted MapView, and the inner formatter and renderer
 * classes control how axis labels and bar values are drawn.
 */
package qosi.fr.usingqosiframework.monitoring.results

import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

import java.text.DecimalFormat
import java.text.SimpleDateFormat

import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.core.Result
import qosi.fr.usingqosiframework.core.utils.exhaustive
import qosi.fr.usingqosiframework.monitoring.MonitoringState
import qosi.fr.usingqosiframework.monitoring.mapper.ConsumptionEvolutionDistribToPercentageDistribMapper
import qosi.fr.usingqosiframework.monitoring.mapper.DataConsumptionDistribToPercentageDistribMapper
import qosi.fr.usingqosiframework.monitoring.mapper.NetworkEvolutionDistribToPercentageDistribMapper
import qosi.fr.usingqosiframework.util.monitoringViewModel

import melnenix.Monitoring.QSMonitoringAggregatedLog
import melnenix.Monitoring.QSMonitoringStatistics

/**
 * Open so subclasses can override onGetStatisticsResult and setCharts; it is also the
 * OnMapReadyCallback passed to getMapAsync, so onMapReady is where the map becomes usable.
 */
open class BaseMonitoringResultsFragment : Fragment(), OnMapReadyCallback {
    companion object {
        /**
         * Fixed zoom for the camera move in displayDataOnMap; the camera centers on the markers'
         * bounding box but does not fit the zoom to it.
         */
        private const val MAP_BOUNDING_BOX_ZOOM_VALUE = 5f
        /**
         * Tilt applied to the x-axis period labels of all three charts.
         */
        private const val CHART_LABEL_ROTATION_ANGLE = -45f
    }

    protected lateinit var mapView: MapView
    /**
     * Null until onMapReady runs; every use goes through ?. so marker and camera calls made before
     * that are skipped.
     */
    protected var map: GoogleMap? = null

    protected lateinit var topButton: Button
    protected lateinit var loader: ProgressBar
    protected lateinit var loaderMessage: TextView
    protected lateinit var content: Group
    protected lateinit var chartFirst: BarChart
    protected lateinit var chartSecond: BarChart
    protected lateinit var chartThird: BarChart
    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so it outlives view recreation
     * and configuration changes along with the fragment.
     */
    protected lateinit var monitoringResultsViewModel : BaseMonitoringResultsViewModel
    /**
     * Set only by a successful statistics result; the chart setters read it, so setCharts must not
     * run before that assignment.
     */
    protected lateinit var statistics : QSMonitoringStatistics
    /**
     * Null until the logs callback succeeds; displayDataOnMap treats null and empty alike and
     * draws nothing.
     */
    protected var logs : List<QSMonitoringAggregatedLog>? = null

    /**
     * SimpleDateFormat pattern for an abbreviated month name and two-digit year in the default
     * locale; each period label adds the week number after it.
     */
    protected val CHART_DATE_FORMAT: String = "MMM yy"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Obtained in onCreate, before any view exists, so getData in onViewCreated can use it.
        monitoringResultsViewModel = ViewModelProviders.of(this)[BaseMonitoringResultsViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =  inflater.inflate(R.layout.fragment_monitoring_results, container, false)

        // Each findViewById is force-unwrapped, so the layout must contain every id looked up here
        // or view creation throws a NullPointerException.
        topButton = view.findViewById<Button>(R.id.fragment_monitoring_results_button_stop)!!
        topButton.setOnClickListener {
            monitoringViewModel.handleStopButtonClick()
        }
        val monitoringState = monitoringViewModel.monitoringState
        // The observer is bound to this view's lifecycle, so it goes with the button it updates.
        // States other than the two handled leave the button text unchanged.
        monitoringState.observe(viewLifecycleOwner, Observer { state ->
            if (state != null) {
                when (state) {
                    MonitoringState.MONITORING_STATE_TWO -> {
                        topButton.text = getString(R.string.fragment_monitoring_results_button_stop)
                    }
                    MonitoringState.MONITORING_STATE_THREE -> {
                        topButton.text = getString(R.string.fragment_monitoring_results_button_reset)
                    }
                    else -> {
                        // Do nothing...
                    }
                }
            }
        })

        loader = view.findViewById<ProgressBar>(R.id.fragment_monitoring_results_loader)!!
        loaderMessage = view.findViewById<TextView>(R.id.fragment_monitoring_results_loader_message)!!
        content = view.findViewById<Group>(R.id.fragment_monitoring_results_content_group)!!

        chartFirst = view.findViewById<BarChart>(R.id.fragment_monitoring_results_chart_first)!!
        // Each configure call must follow its findViewById because it writes to the lateinit chart
        // field just assigned.
        configureChartFirst()
        chartSecond = view.findViewById<BarChart>(R.id.fragment_monitoring_results_chart_second)!!
        configureChartSecond()
        chartThird = view.findViewById<BarChart>(R.id.fragment_monitoring_results_chart_third)!!
        configureChartThird()

        mapView = view.findViewById<MapView>(R.id.fragment_monitoring_results_map)!!
        // The MapView needs the saved state on creation; getMapAsync later calls onMapReady on
        // this fragment.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requests start only after every view field above is set, since their callbacks touch the
        // loader, charts and map.
        getData()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // Logs may already be loaded at this point, so drawing here covers the case where they
        // arrived before the map.
        displayDataOnMap()
    }

    override fun onStart() {
        super.onStart()
        // MapView does not follow the fragment lifecycle on its own; these overrides forward each
        // matching callback to it.
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the MapView store its own state in the bundle that onCreateView later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState)
    }

    protected fun displayTryLaterLoaderMessage() {
        // INVISIBLE keeps the loader's space while the message switches to the try-later text; the
        // message stays visible, which the result callbacks read as no content revealed yet.
        loader.visibility = View.INVISIBLE
        loaderMessage.text = getString(R.string.fragment_monitoring_results_loader_later_message)
    }

    protected fun displayErrorMessage() {
        loader.visibility = View.INVISIBLE
        loaderMessage.text = getString(R.string.fragment_monitoring_results_loader_error_message)
    }

    private fun getData() {
        // Both requests start together and may finish in either order; each callback manages the
        // loader by itself, using loaderMessage visibility as the shared flag.
        monitoringResultsViewModel.getStatistics { onGetStatisticsResult(it) }
        monitoringResultsViewModel.getLogs { onGetLogsResult(it) }
    }

    protected fun hideLoader() {
        // Setting the message to GONE is what the callbacks test to learn that an earlier result
        // has already revealed the content.
        loader.visibility = View.GONE
        loaderMessage.visibility = View.GONE
        content.visibility = View.VISIBLE
    }

    /**
     * Open so subclasses can extend statistics handling; it runs when the view model answers
     * getStatistics.
     */
    open fun onGetStatisticsResult(statsResult: Result<QSMonitoringStatistics>) {
        when (statsResult) {
            is Result.Success<QSMonitoringStatistics> -> {
                statistics = statsResult.data

                // An empty result shows the try-later message only while no other result has
                // revealed the content. Example: logs arrive first with markers, the message is
                // GONE, and empty statistics then just call hideLoader again.
                if (statistics.isEmpty()) {
                    if (loaderMessage.visibility != View.GONE) {
                        displayTryLaterLoaderMessage()
                    } else {
                        hideLoader()
                    }
                } else {
                    hideLoader()
                    // Charts are filled only after statistics is assigned above, because every
                    // chart setter reads that field.
                    setCharts()
                }

                // Posted on every success, empty or not, and never on error.
                monitoringResultsViewModel.isDataAvailable().postValue(true)
            }

            is Result.Error -> {
                // Same rule as the empty case: the error text replaces the loader only while no
                // result has revealed the content.
                if (loaderMessage.visibility != View.GONE) {
                    displayErrorMessage()
                } else {
                    hideLoader()
                }
            }
        }.exhaustive
    }

    /**
     * Internal rather than open, so unlike the statistics callback this handling cannot be
     * overridden.
     */
    internal fun onGetLogsResult(logsResult: Result<List<QSMonitoringAggregatedLog>>) {
        when (logsResult) {
            is Result.Success<List<QSMonitoringAggregatedLog>> -> {
                logs = logsResult.data
                logs?.let {
                    // An empty list changes nothing, so the loader stays until the statistics
                    // callback decides.
                    if (it.isNotEmpty()) {
                        hideLoader()
                        // The map may still be null here; onMapReady repeats this call once it
                        // exists.
                        displayDataOnMap()
                    }
                }
            }

            is Result.Error -> {
                if (loaderMessage.visibility != View.GONE) {
                    displayErrorMessage()
                } else {
                    hideLoader()
                }
            }
        }.exhaustive
    }

    /**
     * Called from both onMapReady and onGetLogsResult, so markers appear whichever of map and logs
     * comes second; while map is null the marker and camera calls are skipped.
     */
    private fun displayDataOnMap() {
        // An empty bounding box cannot be built
        logs?.takeIf { it.isNotEmpty() }?.let {
            val boundingBoxBuilder = LatLngBounds.Builder()

            // One marker per log at its latitude and longitude; the same positions widen the
            // bounding box below.
            val markers = it.map { log ->
                MarkerOptions()
                    .position(LatLng(log.latitude, log.longitude))
            }

            markers.forEach {
                boundingBoxBuilder.include(it.position)
                map?.addMarker(it)
            }
            // Only the box's center is used: the camera moves there at the fixed zoom, so points
            // far apart may fall outside the view.
            map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    boundingBoxBuilder.build().center,
                    MAP_BOUNDING_BOX_ZOOM_VALUE
                )
            )
        }
    }

    /**
     * Each setter fills one chart from its own distribution list in statistics; open, so a
     * subclass may change which charts are drawn.
     */
    protected open fun setCharts() {
        setCharFirstData()
        setChartSecondData()
        setChartThirdData()
    }

    protected fun configureChartFirst() {
        // Text shown while the chart has no data, which stays the case when setCharFirstData finds
        // no period with data.
        chartFirst.setNoDataText("${getString(R.string.fragment_monitoring_results_no_data_message)}")

        chartFirst.setTouchEnabled(true)
        chartFirst.isDragEnabled = true
        chartFirst.isClickable = false
        chartFirst.description.isEnabled = false
        chartFirst.legend.isEnabled = true

        // Values are drawn inside the stacked segments rather than above the bar.
        chartFirst.setDrawValueAboveBar(false)

        chartFirst.axisRight.isEnabled = false
        chartFirst.axisRight.setDrawAxisLine(false)

        chartFirst.axisLeft.setDrawGridLines(false)

        chartFirst.xAxis.labelRotationAngle = CHART_LABEL_ROTATION_ANGLE
        // Granularity 1 gives at most one label per whole x value, matching the period index used
        // as each bar's x.
        chartFirst.xAxis.granularity = 1f
        chartFirst.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chartFirst.xAxis.setDrawGridLines(false)

        // Fit bars pads the x range by half a bar width on each side so the first and last bars
        // are not cut off.
        chartFirst.isFitBars = true
        chartFirst.isScaleYEnabled = false

        // Legend styling is skipped when the fragment has no context; the custom entries replace
        // labels that would otherwise come from the data set name.
        context?.let {
            chartFirst.legend.form = Legend.LegendForm.CIRCLE
            chartFirst.legend.orientation = Legend.LegendOrientation.HORIZONTAL
            chartFirst.legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            chartFirst.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
            chartFirst.legend.setDrawInside(false)

            // Colors follow the stack order used in setCharFirstData: cellular red first, Wi-Fi
            // blue second.
            val legendEntries = listOf(
                LegendEntry(it.getString(R.string.common_cellular), Legend.LegendForm.CIRCLE, Float.NaN, Float.NaN, null, ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_red)),
                LegendEntry(it.getString(R.string.common_wifi), Legend.LegendForm.CIRCLE, Float.NaN, Float.NaN, null, ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_blue))
            )

            chartFirst.legend.setCustom(legendEntries)
        }
    }

    private fun setCharFirstData() {
        val distributions = statistics.networkEvolutionDistribution

        // Process the distributions
        if (distributions.size > 0) {
            val values = ArrayList<BarEntry>()
            val periodStartDates = ArrayList<String>()

            var hasData = false

            // A label is added for every period, even one without data, so label index i always
            // matches bar x value i; a period without data leaves a gap.
            for ((i, distribution) in distributions.withIndex()) {
                val dateFormat = SimpleDateFormat(CHART_DATE_FORMAT)
                periodStartDates.add("${dateFormat.format(distribution.period.from)} (S${distribution.period.week})")

                val percentageDistribution = NetworkEvolutionDistribToPercentageDistribMapper(distribution)

                if (percentageDistribution.hasData()) {
                    var cellularPercentage = percentageDistribution.getCellularFamilyPercentage()
                    var wifiPercentage = percentageDistribution.getWifiFamilyPercentage()

                    // If the sum isn't 100, adjust the larger value so that the sum is 100
                    if (cellularPercentage + wifiPercentage != 100f) {
                        // Example: cellular 60.4 and Wi-Fi 39.5 sum to 99.9; cellular is larger,
                        // so it becomes 100 - 39.5 = 60.5. On a tie the else branch changes Wi-Fi.
                        if (cellularPercentage > wifiPercentage) {
                            cellularPercentage = 100f - wifiPercentage
                        } else {
                            wifiPercentage = 100f - cellularPercentage
                        }
                    }

                    // One stacked bar per period: the first float is the bottom segment and takes
                    // the first set color.
                    values.add(
                        BarEntry(
                            i.toFloat(),
                            floatArrayOf(
                                cellularPercentage,
                                wifiPercentage
                            )
                        )
                    )

                    hasData = true
                }
            }

            // Without any period holding data, no chart data is assigned here, so a chart that
            // never had data shows the no-data text from configureChartFirst.
            if (hasData) {
                // The formatter keeps the label list built in the loop; each bar's x value indexes
                // into it.
                chartFirst.xAxis.valueFormatter = PeriodStartDateValueFormatter(periodStartDates)
                chartFirst.axisLeft.valueFormatter = PercentageYAxisValueFormatter()

                val set = BarDataSet(values, "networkEvolution")
                context?.let {
                    // With two colors on one set, stacked segments take them in order; without a
                    // context the library's default colors remain.
                    set.setColors(
                        ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_red),
                        ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_blue)
                    )
                }
                val dataSets = mutableListOf<IBarDataSet>()
                dataSets.add(set)

                val data = BarData(dataSets as List<IBarDataSet>?)
                // Bar width 0.9 in x units leaves a 0.1 gap between neighboring periods, which sit
                // one unit apart.
                data.setBarWidth(0.9f)
                data.setValueTextSize(9f)
                data.setValueTextColor(Color.BLACK)
                data.isHighlightEnabled = false

                chartFirst.data = data
            }
        }

        // Called whether or not data was set, so the chart redraws either its bars or its no-data
        // text.
        chartFirst.invalidate()
    }

    protected fun configureChartSecond() {
        chartSecond.setNoDataText("${getString(R.string.fragment_monitoring_results_no_data_message)}")

        chartSecond.setTouchEnabled(true)
        chartSecond.isDragEnabled = true
        chartSecond.isClickable = false
        chartSecond.description.isEnabled = false
        chartSecond.legend.isEnabled = true

        chartSecond.setDrawValueAboveBar(false)

        chartSecond.axisLeft.setDrawGridLines(false)

        chartSecond.axisRight.isEnabled = false
        chartSecond.axisRight.setDrawAxisLine(false)

        chartSecond.xAxis.labelRotationAngle = CHART_LABEL_ROTATION_ANGLE
        chartSecond.xAxis.setDrawGridLines(false)
        chartSecond.xAxis.granularity = 1f
        chartSecond.xAxis.position = XAxis.XAxisPosition.BOTTOM

        chartSecond.isFitBars = true
        chartSecond.isScaleYEnabled = false

        context?.let {
            chartSecond.legend.form = Legend.LegendForm.CIRCLE
            chartSecond.legend.orientation = Legend.LegendOrientation.HORIZONTAL
            chartSecond.legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            chartSecond.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
            chartSecond.legend.setDrawInside(false)

            val legendEntries = listOf(
                LegendEntry(it.getString(R.string.common_2g), Legend.LegendForm.CIRCLE, Float.NaN, Float.NaN, null, ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_orange)),
                LegendEntry(it.getString(R.string.common_3g), Legend.LegendForm.CIRCLE, Float.NaN, Float.NaN, null, ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_red)),
                LegendEntry(it.getString(R.string.common_4g), Legend.LegendForm.CIRCLE, Float.NaN, Float.NaN, null, ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_pink))
            )

            chartSecond.legend.setCustom(legendEntries)
        }
    }

    private fun setChartSecondData() {
        // Unlike the first chart there is no size check; an empty list simply leaves hasData false
        // and no data is set.
        val distributions = statistics.cellularEvolutionDistribution

        // Process the distributions
        val values = ArrayList<BarEntry>()
        val periodStartDates = ArrayList<String>()

        var hasData = false

        for ((i, distribution) in distributions.withIndex()) {
            val dateFormat = SimpleDateFormat(CHART_DATE_FORMAT)
            periodStartDates.add("${dateFormat.format(distribution.period.from)} (S${distribution.period.week})")

            val percentageDistribution = ConsumptionEvolutionDistribToPercentageDistribMapper(distribution)

            if (percentageDistribution.hasData()) {
                // Make sure that the total percentage is 100, by adjusting the largest value
                val percentages = mutableListOf(percentageDistribution.get2GFamilyPercentage(), percentageDistribution.get3GFamilyPercentage(), percentageDistribution.get4GFamilyPercentage())
                // Example: 2G 10, 3G 30 and 4G 59 total 99, so totalDiff is 1 and 4G becomes 60; a
                // total of 101 gives -1 and lowers the largest instead. On ties the first matching
                // index changes.
                val percentageTotal = percentages.sum()
                if (percentageTotal != 100f) {
                    val totalDiff = 100f - percentageTotal
                    // maxOrNull cannot return null for this three-item list, so the adjustment
                    // always runs when the total is off.
                    percentages.maxOrNull()?.let { maxPercentage ->
                        percentages[percentages.indexOfFirst { it == maxPercentage }] = maxPercentage + totalDiff
                    }
                }

                // Stack order 2G, 3G, 4G matches the color order below and the legend order in
                // configureChartSecond.
                values.add(BarEntry(i.toFloat(), floatArrayOf(percentages[0], percentages[1], percentages[2])))

                hasData = true
            }
        }

        if (hasData) {
            chartSecond.xAxis.valueFormatter = PeriodStartDateValueFormatter(periodStartDates)
            chartSecond.axisLeft.valueFormatter = PercentageYAxisValueFormatter()

            val set = BarDataSet(values, "CellularEvolution")
            context?.let {
                set.setColors(
                    ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_orange),
                    ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_red),
                    ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_pink)
                )
            }
            val dataSets = mutableListOf<IBarDataSet>()
            dataSets.add(set)

            val data = BarData(dataSets as List<IBarDataSet>?)
            data.setBarWidth(0.9f)
            data.setValueTextSize(9f)
            data.setValueTextColor(Color.BLACK)
            data.isHighlightEnabled = false

            chartSecond.data = data
        }

        chartSecond.invalidate()
    }

    protected fun configureChartThird() {
        chartThird.setNoDataText("${getString(R.string.fragment_monitoring_results_no_data_message)}")

        chartThird.setTouchEnabled(true)
        chartThird.isDragEnabled = true
        chartThird.isClickable = false
        chartThird.description.isEnabled = false
        chartThird.legend.isEnabled = true

        // Unlike the stacked charts, values are drawn above each bar, through
        // CustomBarChartRenderer.
        chartThird.setDrawValueAboveBar(true)

        chartThird.axisLeft.setDrawGridLines(true)
        // Fixing the minimum at 0 keeps every bar rising from zero whatever the data range.
        chartThird.axisLeft.axisMinimum = 0f
        chartThird.axisLeft.setDrawAxisLine(true)
        chartThird.axisLeft.setDrawZeroLine(true)

        chartThird.axisRight.isEnabled = false
        chartThird.axisRight.setDrawAxisLine(false)

        chartThird.isScaleYEnabled = false

        chartThird.xAxis.labelRotationAngle = CHART_LABEL_ROTATION_ANGLE
        chartThird.xAxis.setDrawGridLines(true)
        chartThird.xAxis.granularity = 1f
        chartThird.xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Centered labels put each period label under the middle of its bar group instead of at
        // the group's start.
        chartThird.xAxis.isCenterAxisLabels = true
        chartThird.xAxis.textSize = 8f
        chartThird.xAxis.gridLineWidth = 0.4f
        chartThird.axisLeft.gridLineWidth = 0.4f

        // Fit bars is off here; the x layout comes from groupBars and the visible-range limit set
        // in setChartThirdData.
        chartThird.isFitBars = false
        chartThird.setDrawBarShadow(false)
        chartThird.setDrawGridBackground(false)
        // Replaces the default renderer so each value label is drawn rotated; the chart's own
        // animator and viewport handler are passed through.
        chartThird.renderer = CustomBarChartRenderer(chartThird, chartThird.animator, chartThird.viewPortHandler)

        context?.let {
            chartThird.xAxis.gridColor = ContextCompat.getColor(it, R.color.fragment_monitoring_chart_grid_color)
            chartThird.axisLeft.gridColor = ContextCompat.getColor(it, R.color.fragment_monitoring_chart_grid_color)
            chartThird.legend.form = Legend.LegendForm.CIRCLE
            chartThird.legend.orientation = Legend.LegendOrientation.HORIZONTAL
            chartThird.legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            chartThird.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
            chartThird.legend.setDrawInside(false)

            // Entry order matches the order the four sets are added in setChartThirdData, which is
            // also their left-to-right order inside each group.
            val legendEntries = listOf(
                LegendEntry(it.getString(R.string.fragment_monitoring_results_chart3_legend_wifi_download), Legend.LegendForm.CIRCLE, Float.NaN, Float.NaN, null, ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_blue)),
                LegendEntry(it.getString(R.string.fragment_monitoring_results_chart3_legend_wifi_upload), Legend.LegendForm.CIRCLE, Float.NaN, Float.NaN, null, ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_blue_dark)),
                LegendEntry(it.getString(R.string.fragment_monitoring_results_chart3_legend_xg_download), Legend.LegendForm.CIRCLE, Float.NaN, Float.NaN, null, ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_red)),
                LegendEntry(it.getString(R.string.fragment_monitoring_results_chart3_legend_xg_upload), Legend.LegendForm.CIRCLE, Float.NaN, Float.NaN, null, ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_pink))
            )

            chartThird.legend.setCustom(legendEntries)
        }
    }

    private fun setChartThirdData() {
        val distributions = statistics.dataConsumptionEvolutionDistribution

        // Process the distributions
        if (distributions.size > 0) {
            val cellularUpValues = ArrayList<BarEntry>()
            val cellularDownValues = ArrayList<BarEntry>()
            val wifiDownValues = ArrayList<BarEntry>()
            val wifiUpValues = ArrayList<BarEntry>()
            val periodStartDates = ArrayList<String>()

            var hasData = false

            for ((i, distribution) in distributions.withIndex()) {
                val dateFormat = SimpleDateFormat(CHART_DATE_FORMAT)
                periodStartDates.add("${dateFormat.format(distribution.period.from)} (S${distribution.period.week})")

                val percentageDistribution = DataConsumptionDistribToPercentageDistribMapper(distribution)

                // All four series get an entry at x = i only for periods with data, so their lists
                // keep the same length and stay aligned for grouping.
                if (percentageDistribution.hasData()) {
                    cellularUpValues.add(BarEntry(i.toFloat(), percentageDistribution.getxGUploadFamilyPercentage()))
                    cellularDownValues.add(
                        BarEntry(
                            i.toFloat(),
                            percentageDistribution.getxGDownloadFamilyPercentage()
                        )
                    )
                    wifiDownValues.add(
                        BarEntry(
                            i.toFloat(),
                            percentageDistribution.getWifiDownloadFamilyPercentage()
                        )
                    )
                    wifiUpValues.add(
                        BarEntry(
                            i.toFloat(),
                            percentageDistribution.getWifiUploadFamilyPercentage()
                        )
                    )

                    hasData = true
                }
            }

            if (hasData) {
                chartThird.xAxis.valueFormatter = PeriodStartDateValueFormatter(periodStartDates)
                // The left axis uses the Mo formatter, so values taken from the mapper are shown
                // with an Mo suffix.
                chartThird.axisLeft.valueFormatter = MegaOctetsYAxisValueFormatter()

                // One set per series; the sets are grouped side by side below rather than stacked.
                val cellularDownSet = BarDataSet(cellularDownValues, "DataConsumptionCellularDown")
                val cellularUpSet = BarDataSet(cellularUpValues, "DataConsumptionCellularUp")
                val wifiDownSet = BarDataSet(wifiDownValues, "DataConsumptionWifiDown")
                val wifiUpSet = BarDataSet(wifiUpValues, "DataConsumptionWifiUp")

                context?.let {
                    wifiDownSet.setColors(ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_blue))
                    wifiUpSet.setColors(ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_blue_dark))
                    cellularDownSet.setColors(ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_red))
                    cellularUpSet.setColors(ContextCompat.getColor(it, R.color.fragment_monitoring_chart_color_pink))
                }

                val dataSets = mutableListOf<IBarDataSet>()
                dataSets.add(wifiDownSet)
                dataSets.add(wifiUpSet)
                dataSets.add(cellularDownSet)
                dataSets.add(cellularUpSet)

                val data = BarData(dataSets as List<IBarDataSet>?)
                // Bar width 0.2, group space 0.2 and bar space 0 give a group width of 4 × 0.2 +
                // 0.2 = 1.0, so each group spans one x unit, the same step as the period index.
                data.barWidth = 0.2f
                data.setValueTextSize(9f)
                data.setValueTextColor(Color.BLACK)
                data.isHighlightEnabled = false

                // Data must be assigned before the calls below, which read barData and xChartMax;
                // since getGroupWidth(0.2, 0) is 1.0, four groups fill a visible range of four x
                // units.
                chartThird.data = data

                // show at most four bar groups at a time
                chartThird.setVisibleXRangeMaximum(chartThird.barData.getGroupWidth(0.2f, 0f) * 4)

                // set the current position to the highest x value
                chartThird.moveViewToX(chartThird.xChartMax)

                // this will perform bar grouping
                chartThird.groupBars(0f, 0.2f, 0f)
            }
        }

        // Runs even without data so the no-data text is redrawn.
        chartThird.invalidate()
    }

    /**
     * Maps the whole values 0 through 5 to fixed label strings, 0 giving an empty label; any other
     * value falls back to its plain toString, so 2.5 gives "2.5".
     */
    inner class MosYAxisValueFormatter : IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase): String {
            return when (value) {
                0f -> {
                    ""
                }

                1f -> {
                    "\uD83D\uDD07"
                }

                2f -> {
                    "\u2605"
                }

                3f -> {
                    "\u2605" + "\u2605"
                }

                4f -> {
                    "\u2605" + "\u2605" + "\u2605"
                }

                5f -> {
                    "\u2605" + "\u2605" + "\u2605" + "\u2605"
                }

                else -> {
                    value.toString()
                }
            }
        }
    }

    inner class PeriodStartDateValueFormatter(private val periodStartDates: List<String>) :
        IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase): String {
            // Example with three labels: 2.0 and 2.7 both give the third label because toInt
            // truncates, while 3.0 and -0.5 give an empty string.
            return if (value >= 0 && periodStartDates.size > value) {
                periodStartDates[value.toInt()]
            } else {
                ""
            }
        }
    }

    /**
     * Only drawValue is overridden; all other bar drawing comes from BarChartRenderer.
     */
    inner class CustomBarChartRenderer(chart: BarDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler) : BarChartRenderer(chart, animator, viewPortHandler) {
        /**
         * Rotation in degrees applied to each value label around its anchor point.
         */
        val ROTATE_DEGREES = -60f

        override fun drawValue(c: Canvas, formatter: IValueFormatter, value: Float, entry: Entry, dataSetIndex: Int, x: Float, y: Float, color: Int) {
            mValuePaint.color = color

            val formattedValue = formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler)
            // save and restore bracket the rotation so it does not affect later drawing on the
            // same canvas.
            c.save()
            val measuredValueWidth = mValuePaint.measureText(formattedValue)
            c.rotate(ROTATE_DEGREES, x, y)
            // With a center-aligned value paint, shifting x by half the measured width makes the
            // text start at the anchor and run along the rotated direction.
            c.drawText(formattedValue, x + measuredValueWidth / 2, y, mValuePaint)
            c.restore()
        }
    }

    inner class PercentageYAxisValueFormatter : IAxisValueFormatter {
        /**
         * Rounds to a whole number with locale grouping separators, so 12.4 gives "12 %".
         */
        private val format = DecimalFormat("###,###,##0")

        override fun getFormattedValue(value: Float, axis: AxisBase): String {
            return format.format(value) + " %"
        }
    }

    inner class MegaOctetsYAxisValueFormatter : IAxisValueFormatter {
        /**
         * Same rounding as the percentage formatter with an Mo suffix; 1234.6 gives "1,235 Mo" in
         * a locale that groups with commas.
         */
        private val format = DecimalFormat("###,###,##0")

        override fun getFormattedValue(value: Float, axis: AxisBase): String {
            return format.format(value) + " Mo"
        }
    }
}
