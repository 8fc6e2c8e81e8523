/*
 * Turns one measurement cycle's test results into values, formatted strings, detail rows and good,
 * neutral or bad ratings for the results screen. loadResults takes the given cycle or the last
 * collected one, stores it with its scenario and server, and posts every test that has both an
 * action and a status to a LiveData. Nearly every other getter reads that LiveData's current
 * value, so it answers null or a dash until the posted list reaches the main thread. Levels,
 * performances and relative performances come from QSBenchmarkManager callbacks, each into its own
 * lazily created LiveData. The relative-performance request sends aggregates computed from the
 * results, so the results must be loaded first.
 */
package qosi.fr.qosiui.Results

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import qosi.fr.qosiui.R
import qosi.fr.qosiui.Test.QSTestResultItem
import melnenix.Benchmark.QSBenchmarkLevel
import melnenix.Benchmark.QSBenchmarkPerformance
import melnenix.Benchmark.QSBenchmarkRelativePerfScore
import melnenix.Benchmark.RequestScope
import melnenix.Collector.QSDataCollector
import melnenix.Collector.QSDataCollectorDefaults
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSServer
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationDownload
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationYoutube
import melnenix.TestModule.Model.Exceptions.QSGenericException
import melnenix.TestModule.Model.LocationType
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSBitrate
import melnenix.TestModule.Model.QSBitrateUnit
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSScenarioType
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus
import melnenix.Utils.StreamingUtils.QSQualityTag
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.Managers.QSBenchmarkManager
import melnenix.Webservices.QSApiError

/**
 * Holds one cycle at a time. cycle, scenario and server are overwritten by each load call. The
 * LiveData holders are created once per instance, and only the results holder can be reset through
 * its setter.
 */
class QSResultsViewModel(app : Application) : AndroidViewModel(app) {

    val TAG = "QSResultsViewModel"

    /**
     * Rating of one result, carrying the message shown beside it. The icon and color depend only
     * on the subtype: good, neutral and bad map to the smile, neutral and sad drawables and to
     * COLOR_GOOD, COLOR_NEUTRAL and COLOR_BAD.
     */
    sealed class Feeling {
        class good(val msg: String) : Feeling()
        class neutral(val msg: String) : Feeling()
        class bad(val msg: String) : Feeling()

        /**
         * Uses Context.getDrawable on Lollipop and later and ContextCompat below, because
         * Context.getDrawable(int) exists only from API 21.
         */
        fun getIconDrawable(app: Application): Drawable?{
            val id = when(this){
                is good -> R.drawable.emoji_smile
                is neutral -> R.drawable.emoji_neutral
                is bad -> R.drawable.emoji_sad
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return app.getDrawable(id)
            }else{
                return ContextCompat.getDrawable(app, id)
            }

        }

        private var color : Int = 0
        fun setColor(value : Int){ color = value }
        /**
         * The result comes from the subtype alone, through the companion color constants.
         */
        fun getColor(): Int{
            val color = when(this){
                is good -> COLOR_GOOD
                is neutral -> COLOR_NEUTRAL
                is bad -> COLOR_BAD
            }
            return color
        }


        private var message : String? = null
        fun setMessage(value : String?){ message = value }
        /**
         * Returns the msg given to the constructor, which can be an empty string, as in
         * getFeeling(score).
         */
        fun getMessage() : String{
            val msg = when(this){
                is good -> this.msg
                is neutral -> this.msg
                is bad -> this.msg
            }
            return msg

        }

    }

    /**
     * Chooses the message resources in getFeelingStreamAndYoutubeAndStreaming: UFC selects the
     * _UFC variants of the stream strings and DEFAULT the plain ones.
     */
    enum class AppName {
        DEFAULT,
        UFC
    }

    /**
     * Sections of the results screen. getResultsCategories decides which of them a cycle shows,
     * and the getters below map each section to its asset name, drawable, label or string
     * resource.
     */
    enum class ResultCategory{
        global, transfer, streaming, web;

        private var iconName : String = ""
        internal fun setIconName(value : String){ iconName = value }
        /**
         * The names mirror the drawables in getIconRes, with hyphens in place of underscores.
         */
        internal fun getIconName(): String {
            return when (this) {
                global -> "results-global-icon"
                transfer -> "results-transert-icon"
                streaming -> "results-youtube-icon"
                web -> "results-web-icon"
            }
        }

        private var iconRes : Int = 0
        internal fun setIconRes(value : Int){ iconRes = value }
        internal fun getIconRes(): Int {
            return when (this) {
                global -> R.drawable.results_global_icon
                transfer -> R.drawable.results_transert_icon
                streaming -> R.drawable.results_youtube_icon
                web -> R.drawable.results_web_icon
            }
        }

        private var toString = ""
        fun setToString(value : String){ toString = value }
        /**
         * Fixed uppercase labels that are not localized; getStringId or getLocalizedName give
         * translated text.
         */
        fun getToString(): String {
            return when (this) {
                global -> "GLOBAL"
                transfer -> "TRANSFER TEST"
                streaming -> "STREAMING"
                web -> "WEB"
            }
        }

        private var stringId = 0
        internal fun setStringId(value : Int){ stringId = value }
        internal fun getStringId(): Int {
            return when (this) {
                global -> R.string.QosiUI_Results_Global
                transfer -> R.string.QosiUI_Results_TransferTest
                streaming -> R.string.QosiUI_Results_Streaming
                web -> R.string.QosiUI_Results_Web
            }
        }

        /**
         * Looks the string up by resource name at runtime through getIdentifier, so each dotted
         * name must match a string resource in the app package.
         */
        fun getLocalizedName(_context : Context): String {
            val resources = _context.resources
            val nameId = when (this) {
                global -> "QosiUI.Results.Global"
                transfer -> "QosiUI.Results.TransferTest"
                streaming -> "QosiUI.Results.Streaming"
                web -> "QosiUI.Results.Web"
            }
            var keyName = resources.getIdentifier(nameId, "string", _context.packageName)
            return _context.resources.getString(keyName)
        }
    }

    /**
     * Application context used for every string and drawable lookup in this class.
     */
    protected val mApp = app
    /**
     * Assigned by getDetailWithString. The other detail builders take location from the cycle
     * instead.
     */
    internal var systemMetricsManager : QSSystemMetricsManager? = null

    /**
     * Placeholder shown for a missing value in strings and detail rows.
     */
    private val noValue = "-"

    val estimatedMaxDlBitrate = QSBitrate(300.0, QSBitrateUnit.mbps)
    val estimatedMaxUlBitrate = QSBitrate(50.0, QSBitrateUnit.mbps)
    val estimatedMaxScoreValue = 200_000

    /**
     * Current cycle. It is overwritten by loadResults and by each benchmark load, so the most
     * recent load decides what every getter reads.
     */
    private var cycle : QSCycle? = null
    fun getCycle(): QSCycle? { return cycle }
    fun setCycle(value: QSCycle?){ cycle = value }

    private var scenario : QSScenario? = null
    fun getScenario(): QSScenario? { return scenario }
    fun setScenario(value: QSScenario?){ scenario = value }
    private var server : QSServer? = null
    fun getServer(): QSServer? { return server }
    fun setServer(value: QSServer?){ server = value }

    /**
     * Each holder is created on the first call of its getter and kept for the view model's
     * lifetime. Later getter calls return the same instance and start no new request.
     */
    private var levelsLiveDatas : MutableLiveData<ArrayList<QSBenchmarkLevel>>? = null
    private var performancesLiveDatas : MutableLiveData<ArrayList<QSBenchmarkPerformance>>? = null
    private var relativePerformancesLiveDatas : MutableLiveData<QSBenchmarkRelativePerfScore>? = null

    /**
     * Unit of the download and upload values, strings and feeling messages. The feeling thresholds
     * are always compared in kbps, whatever this is set to.
     */
    var bitrateUnit = QSBitrateUnit.mbps

    /**
     * Same text as getUlUnitString; both come from bitrateUnit's toString.
     */
    fun getDlUnitString() : String { return bitrateUnit.toString() }

    /**
     * Highest average bitrate among download results, expressed in bitrateUnit, or null when no
     * download result is loaded.
     */
    fun getDlBitrate(): QSBitrate?{
        return this.maxBitrate(listOf(QSActionType.download))
    }


    /**
     * Two decimals in bitrateUnit, so 12.3 gives "12.30". String.format uses the default locale,
     * so the decimal separator may be a comma.
     */
    fun getDlBitrateString(): String?{
        val dlBitrate = this.getDlBitrate()
        if(dlBitrate == null){
            return null
        }else{
            val dblValue = dlBitrate.intoUnit(bitrateUnit)
            return String.format("%.2f", dblValue)
        }
    }
    /**
     * Pools both upload kinds, so the value is the best of the generated and embedded uploads.
     */
    fun getUlBitrate(): QSBitrate?{
        return this.maxBitrate(listOf( QSActionType.uploadGenerated, QSActionType.uploadEmbedded))
    }

    fun getUlBitrateString(): String?{
        val ulBitrate = this.getUlBitrate()
        if(ulBitrate == null){
            return null
        }else{
            val dblValue = ulBitrate.intoUnit(bitrateUnit)
            return String.format("%.2f", dblValue)
        }
    }

    fun getUlUnitString() : String {
        return bitrateUnit.toString()
    }

    val  latencyUnitString = "ms"
    /**
     * Mean elapsed time of the successful latency tests, labelled by latencyUnitString.
     */
    fun getLatencyDelay() : Long? {
        return averageDelay(listOf(QSActionType.latency))
    }

    /**
     * Formats the value as an integer, so 42 gives "42". The dash appears when no latency test
     * succeeded.
     */
    fun getLatencyDelayString() : String{
        val l = getLatencyDelay()
        return l?.let { String.format("%d", it) } ?: noValue
    }
    val webUnitString = "s"
    /**
     * Divides the averaged web elapsed time by 1000, so 2340 gives 2.34.
     */
    fun getWebDelay() : Double? {
       val ms = averageDelay(listOf(QSActionType.web))
        return ms?.let { it.toDouble() / 1000.0 }
    }

    /**
     * One decimal, so 2.34 gives "2.3".
     */
    fun getWebDelayString() : String {
        val d = getWebDelay()

        return d?.let { String.format("%.1f", it) } ?: noValue

    }

    val youtubeUnitString = "s"

    /**
     * Pools youtube, stream and streaming results, so the average spans all three kinds.
     */
    fun getYoutubeDelay() : Double? {
        val ms = averageDelay(listOf(QSActionType.youtube, QSActionType.stream, QSActionType.streaming))
        return ms?.let { it.toDouble() / 1000.0 }
    }


    fun getYoutubeDelayString() : String {
        val d = getYoutubeDelay()
        return d?.let { String.format("%.1f", it) } ?: noValue
    }

    /**
     * True only when at least one streaming result finished ok, because averageDelay returns null
     * both when there is no result and when none succeeded.
     */
    fun isStreamingHLS()  :  Boolean {
        return if (averageDelay(listOf(QSActionType.streaming)) == null) false else true
    }

    /**
     * Same conversion as getWebDelay, applied to the sms results.
     */
    fun getSmsDelay() : Double? {
        val ms = averageDelay(listOf(QSActionType.sms))
        return ms?.let { it.toDouble() / 1000.0 }
    }

    fun getSmsDelayString() : String {
        val d = getSmsDelay()
        return d?.let { String.format("%.1f", it) } ?: noValue
    }

    /**
     * A Wi-Fi cycle shows the family label from QSNetworkFamily instead of a carrier name. Any
     * other cycle gives the SIM provider name, and a missing cycle or name gives an empty string.
     */
    fun getOperatorName() : String {
        if(cycle?.family == QSNetworkFamily.wifiFamily)
        {
            Log.i("QSResultVM", "cycle.family = wifiFam, we call getStringFromFamily")
            return QSNetworkFamily.getStringFromFamily(QSNetworkFamily.wifiFamily)
        }else{

            return cycle?.simServiceProviderName ?: ""
        }

    }

    /**
     * Returns -1 when there is no cycle or the family is none of the five listed, so callers must
     * check the value before using it as a resource id.
     */
    fun getTechnoImage() : Int {

        return when(cycle?.family) {
            QSNetworkFamily.wifiFamily -> R.drawable.techno_wifi_icon
            QSNetworkFamily._2GFamily -> R.drawable.techno_2g_icon
            QSNetworkFamily._3GFamily -> R.drawable.techno_3g_icon
            QSNetworkFamily._4GFamily -> R.drawable.techno_4g_icon
            QSNetworkFamily._5GFamily -> R.drawable.techno_5g_icon
            else -> -1
        }
    }

    fun getLocationType() : LocationType? {
            return cycle?.userLocationType
    }

    /**
     * Metro reuses the train icon. A missing cycle or location type falls back to indoor.
     */
    fun getLocationTypeImage() : Int {
        return when(cycle?.userLocationType) {
            LocationType.indoor -> R.drawable.usage_indoor
            LocationType.outdoor -> R.drawable.usage_outdoor
            LocationType.car -> R.drawable.usage_car
            LocationType.train -> R.drawable.usage_train
            LocationType.metro -> R.drawable.usage_train
            else -> R.drawable.usage_indoor
        }
    }

    fun getCity() : String? {
            return cycle?.locationCity
    }

    fun getCountry() : String? {
        return cycle?.locationCountry
    }

    /**
     * A loaded cycle must have a scriptDate, since the !! throws NullPointerException without one.
     * With no cycle the result is null.
     */
    fun getCycleDate() : String? {
        return cycle?.let { cycle ->
            QSDataCollectorDefaults.formattedDateOnly(cycle.scriptDate!!)
        }
    }

    /**
     * Same precondition as getCycleDate, formatted as a time.
     */
    fun getCycleTime() : String? {
        return cycle?.let { cycle ->
            QSDataCollectorDefaults.formattedTimeOnly(cycle.scriptDate!!)
        }
    }

    fun getApn() : String?{
        return cycle?.apn

    }

    /**
     * Reads only the first test of the cycle and strips double quotes from the value.
     */
    fun getExternalIP() : String?{
        return cycle?.tests?.firstOrNull()?.externalIP?.replace("\"","" )
    }

    /**
     * Follows the same first-test rule and removes quotes from the SSID value.
     */
    fun getWifiSsid() : String?{
        return cycle?.tests?.firstOrNull()?.wifiSSID?.value?.replace("\"","" )
    }

    fun getIspip() : String?{
        return cycle?.tests?.firstOrNull()?.ispIp?.replace("\"","" )
    }

    /**
     * The cycle and scope matter only on the first call, which creates the LiveData and starts the
     * request. Later calls return the same LiveData, even for another cycle.
     */
    fun getLevels(cycle: QSCycle? , scope : RequestScope): LiveData<ArrayList<QSBenchmarkLevel>> {

        if (this.levelsLiveDatas == null) {
            this.levelsLiveDatas = MutableLiveData<ArrayList<QSBenchmarkLevel>>()
            loadLevels(cycle, scope)
        }

        return this.levelsLiveDatas!!
    }
    /**
     * Same lazy pattern as getLevels: only the first call starts the request.
     */
    fun getPerformances(cycle: QSCycle?): LiveData<ArrayList<QSBenchmarkPerformance>> {

        if (this.performancesLiveDatas == null) {
            this.performancesLiveDatas = MutableLiveData<ArrayList<QSBenchmarkPerformance>>()
            loadPeformances(cycle)
        }

        return this.performancesLiveDatas!!
    }

    /**
     * Only the first call sends the request, using the results and streaming values current at
     * that moment. Call it after getResults has delivered its list.
     */
    fun getRelativePerformances(cycle: QSCycle?): LiveData<QSBenchmarkRelativePerfScore> {

        if (this.relativePerformancesLiveDatas == null) {
            this.relativePerformancesLiveDatas = MutableLiveData<QSBenchmarkRelativePerfScore>()
            loadRelativePeformances(cycle)
        }

        return this.relativePerformancesLiveDatas!!
    }

    /**
     * Zero both when nothing is loaded and when an empty list was posted.
     */
    fun getLevelCount() : Int{
        return levelsLiveDatas?.value?.count() ?: 0
    }

    // Index of the last level whose score is reached, -1 if none, 0 when no levels are loaded
    fun getIndex(score : Double) : Int{
        // Walks backwards from the end, so the result is the highest level reached only when the
        // levels are in ascending score. With scores 0, 1000 and 5000 and a score of 3000, it
        // returns 1: after previous() yields the element at index 1, nextIndex() is 1.
        return levelsLiveDatas?.value?.listIterator(levelsLiveDatas?.value?.size ?: 0)?.let{ iterator ->
            while(iterator.hasPrevious()){
                val level = iterator.previous()
                if(level.score <= score)
                {
                    return iterator.nextIndex()
                }
            }
            return -1
        } ?: 0
    }

    /**
     * Also replaces this.cycle with the given or last collected cycle. When neither exists it logs
     * and returns, and the LiveData stays without a value.
     */
    private fun loadLevels(cycle: QSCycle? , scope : RequestScope){
        val manager = QSBenchmarkManager.newInstance()
        this.cycle = cycle ?: QSDataCollector.getLastCycle()
        if(this.cycle == null)
        {
            Log.e("ResultViewModel", "error : cannot find any result")
            return
        }

        // On error null is posted, so observers of the levels can leave a loading state. A result
        // of another type is posted as null because of the safe cast.
        manager!!.getLevels(this.cycle as QSCycle, scope, object: IApiCompletionHandler<Any>{
            override fun onSuccess(data: Any?) {
                levelsLiveDatas!!.postValue(data as? ArrayList<QSBenchmarkLevel>)
            }

            override fun onError(error: QSApiError, message: String, data: Any?) {
                Log.e("ResultViewModel", "error :" + message)
                levelsLiveDatas!!.postValue(null)
            }
        })
    }

    /**
     * Same cycle fallback as loadLevels. Success posts the list, or null when the data is not an
     * ArrayList, while an error is only logged.
     */
    fun loadPeformances(cycle: QSCycle?){
        val manager = QSBenchmarkManager.newInstance()
        this.cycle = cycle ?: QSDataCollector.getLastCycle()
        if(this.cycle == null)
        {
            Log.e("ResultViewModel", "error : cannot find any result")
            return
        }

        manager!!.getPerformances(this.cycle as QSCycle, object: IApiCompletionHandler<Any>{
            override fun onSuccess(data: Any?) {
                performancesLiveDatas!!.postValue(data as? ArrayList<QSBenchmarkPerformance>)
            }

            override fun onError(error: QSApiError, message: String, data: Any?) {
                Log.e("ResultViewModel", "error :" + message)
            }
        })
    }

    /**
     * Refreshes the streaming fields first, because streamingLoadingDuration is one of the values
     * sent with the request.
     */
    fun loadRelativePeformances(cycle: QSCycle?){
        setStreamingDatas()

        val manager = QSBenchmarkManager.newInstance()
        this.cycle = cycle ?: QSDataCollector.getLastCycle()
        if(this.cycle == null)
        {
            Log.e("ResultViewModel", "error : cannot find any result")
            return
        }
        // Bitrates go out as whole kbps and the web delay goes back to milliseconds, so 1.5 s is
        // sent as 1500. Latency is sent as averaged, and the score as QSScore.value truncated to
        // Long. A NullPointerException here, for example from manager!!, is printed and logged
        // instead of propagating.
        try {

        manager!!.getRelativePerformances(this.cycle as QSCycle,
                getDlBitrate()?.intoUnit(QSBitrateUnit.kbps)?.toLong(),
                getUlBitrate()?.intoUnit(QSBitrateUnit.kbps)?.toLong(),
                getLatencyDelay(),
                getWebDelay()?.times(1000)?.toLong(),
                streamingLoadingDuration,
                getScore().value?.toLong(),
                object: IApiCompletionHandler<QSBenchmarkRelativePerfScore>{
                    // postValue lets this callback run on any thread while observers still receive
                    // the value on the main thread.
                    override fun onSuccess(data: QSBenchmarkRelativePerfScore) {
                        relativePerformancesLiveDatas!!.postValue(data)
                    }

                    // Null is posted so observers stop waiting, as in loadLevels.
                    override fun onError(error: QSApiError, message: String, data: Any?) {
                        Log.e("ResultViewModel", "error :" + message)
                        relativePerformancesLiveDatas!!.postValue(null)
                    }
                })
        } catch (e: NullPointerException) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    /**
     * Source of nearly every aggregate getter. They read its current value, which stays null until
     * the postValue in loadResults has been delivered.
     */
    private var resultsMutableLiveData : MutableLiveData<List<QSTestResultItem>>? = null
    fun getResultsMutableLiveData() : MutableLiveData<List<QSTestResultItem>>? { return resultsMutableLiveData }
    /**
     * Setting this to null makes the next getResults call create a new LiveData and load again.
     */
    fun setResultsMutableLiveData(value : MutableLiveData<List<QSTestResultItem>>?){ resultsMutableLiveData = value }

    /**
     * Status colors returned by Feeling.getColor.
     */
    companion object {
        final val COLOR_GOOD = Color.rgb(92, 154, 114)
        final val COLOR_NEUTRAL = Color.rgb(246, 166, 85)
        final val COLOR_BAD = Color.rgb(214, 46, 47)

    }

    /**
     * The cycle argument is used only on the first call. null, the default, loads the last
     * collected cycle.
     */
    fun getResults(cycle: QSCycle? = null): LiveData<List<QSTestResultItem>> {

        if (this.resultsMutableLiveData == null) {
            this.resultsMutableLiveData = MutableLiveData<List<QSTestResultItem>>()
            loadResults(cycle)
        }

        return this.resultsMutableLiveData!!
    }

    /**
     * QSScore receives a copy of the current results list together with the scenario. The cast
     * expects the results to be posted before this is called.
     */
    fun getScore() : QSScore {
        return QSScore(ArrayList(resultsMutableLiveData?.value as List<QSTestResultItem>), scenario)
    }

    /**
     * False when no scenario is set; isFullTest behaves the same way.
     */
    fun isSpeedTest() : Boolean {
        return scenario?.let { scenario ->
            scenario.type == QSScenarioType.SPEEDTEST
        } ?: return false
    }

    fun isFullTest() : Boolean{
        return scenario?.let { scenario ->
            scenario.type == QSScenarioType.FULLTEST
        } ?: return false
    }

    /**
     * Scenario and server are overwritten only when the cycle carries them, so a cycle without
     * them keeps the previous ones. With no cycle at all, getResultsFromCycle returns an empty
     * list, which is posted.
     */
    private fun loadResults(cycle: QSCycle? = null) {

        if (cycle == null) {
            val lastCycle = QSDataCollector.getLastCycle()
            this.cycle = lastCycle
            if(this.cycle?.scenario != null)
            {
                this.scenario = this.cycle?.scenario
            }
            if(this.cycle?.server != null)
            {
                this.server = this.cycle?.server
            }
            resultsMutableLiveData!!.postValue(getResultsFromCycle(lastCycle))

        } else {
            this.cycle = cycle
            if(cycle.scenario != null)
            {
                this.scenario = this.cycle?.scenario
            }
            if(cycle.server != null)
            {
                this.server = this.cycle?.server
            }
            resultsMutableLiveData!!.postValue(getResultsFromCycle(cycle))
        }
    }



    /**
     * Drops tests that lack an action or a status, so the list can be shorter than cycle.tests and
     * its positions need not match the tests.
     */
    private fun getResultsFromCycle(cycle: QSCycle?) : List<QSTestResultItem> {
        return cycle?.tests?.mapNotNull { test ->
            val actionType = test.action
            val testStatus = test.status
            if (actionType != null && testStatus != null) {
                QSTestResultItem(actionType, testStatus, test.finalMetrics)
            } else {
                null
            }
        } ?: emptyList()
    }

    /**
     * Folds from 0.0, keeping the larger value, all in bitrateUnit; averages of 12.5 and 30.1 mbps
     * give QSBitrate(30.1, mbps). Returns null when the results are not loaded or none match.
     */
    private fun maxBitrate(actionTypes: List<QSActionType>) : QSBitrate? {
        val testResults = this.resultsMutableLiveData?.value ?: return null
        val filteredTestResultItem = testResults.filter { testResult -> actionTypes.contains(testResult.actionType)  }
        if (filteredTestResultItem.isEmpty()) {
            return null
        }
        else {
            return QSBitrate(filteredTestResultItem.fold(0.0) { maxBitrate, testResult ->
                val bitrate = testResult.metrics.averageBitrate.intoUnit(bitrateUnit)
                if (bitrate > maxBitrate) bitrate else maxBitrate
            }, bitrateUnit)
        }
    }

    // Average elapsed time of the successful tests only
    private fun averageDelay(actionTypes: List<QSActionType>) : Long? {
        // Ok results of 1200 and 1350 plus a failed one of 9000 sum to 2550 over a count of 2,
        // giving 1275. Integer division drops any remainder. The result is null when nothing
        // matches or nothing succeeded.
        val testResults = this.resultsMutableLiveData?.value ?: return null
        val filteredTestResultItem = testResults.filter { testResult  -> actionTypes.contains(testResult.actionType)  }
        if (filteredTestResultItem.isEmpty()) {
            return null
        }
        else {
            var count = 0
            val totalDelay = filteredTestResultItem.fold(0L) { sum, testResult ->

                if(testResult.status == QSTestStatus.ok)
                {
                    count += 1
                    sum + testResult.metrics.elapsedTime
                }else{
                    sum
                }
            }
            if(count > 0)
                return  totalDelay / count
            else
                return null
        }
    }

    private var resultsCategories = arrayOf<ResultCategory>()
    fun setResultsCategories(value: Array<ResultCategory>){ resultsCategories = value }
    /**
     * Computed from the scenario type on every call. Full tests get all four sections, speed tests
     * get global and transfer, and anything else, including a missing scenario, gets only global.
     */
    fun getResultsCategories() : Array<ResultCategory> {

        if(isFullTest()) {
            return arrayOf(ResultCategory.global, ResultCategory.transfer, ResultCategory.streaming, ResultCategory.web)
        }else if (isSpeedTest()){
            return arrayOf(ResultCategory.global, ResultCategory.transfer)
        }
        return arrayOf(ResultCategory.global)

    }

    fun iconName(category: ResultCategory) : String { return category.getIconName() }
    /**
     * Resolved through mApp from the category's compiled string resource id.
     */
    fun localizedName(category: ResultCategory) : String {return mApp.getString(category.getStringId()) }
    /**
     * Same API-level split as Feeling.getIconDrawable.
     */
    fun iconDrawable(category: ResultCategory): Drawable? {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mApp.getDrawable(category.getIconRes())
        }else{
            ContextCompat.getDrawable(mApp, category.getIconRes())
        }
    }

    private var details : HashMap<ResultCategory, Array<Pair<String, String>>>? = null
    fun setDetails(value: HashMap<ResultCategory, Array<Pair<String, String>>>?){ details = value }
    /**
     * Rebuilds the map on every call from the current cycle, results, scenario and streaming
     * fields, with localized labels. Rows built by interpolating "${...}" show the text null for a
     * missing value, while rows that use noValue show a dash.
     */
    fun getDetails() : HashMap<ResultCategory, Array<Pair<String, String>>> {

        // Refreshed first so that the streaming rows reflect the loaded results.
        setStreamingDatas()

        // Wi-Fi cycles show the SSID row and all others show the APN row.
        val networkInfo = when (cycle?.family) {
            QSNetworkFamily.wifiFamily ->  Pair(mApp.getString(R.string.QosiUI_Results_Ssid), "${getWifiSsid()}")
            else -> Pair(mApp.getString(R.string.QosiUI_Results_Apn), "${getApn()}")
        }
        // Consumed data divides totalTraffic by 1024 twice, so 1048576 gives "1.00" plus the Mo
        // suffix. Speed is multiplied by 3.6, so 10.0 gives "36". Accuracy is rounded with
        // Math.rint, which sends 12.5 to 12.
        val globalDetails = arrayOf(
                Pair(mApp.getString(R.string.QosiUI_Results_ConsumedData), getTotalTraffic()?.let { totalTraffic ->
                    "%.2f".format(totalTraffic.toFloat() * 1.0f / 1024f / 1024f) + mApp.getString(R.string.QosiUI_Results_Mo)
                } ?: noValue),
                Pair(mApp.getString(R.string.QosiUI_Results_Speed), getSpeed()?.let { speed ->
                    "%.0f".format(speed * 3.6) + mApp.getString(R.string.QosiUI_Results_Kmps)
                } ?: noValue),
                Pair(mApp.getString(R.string.QosiUI_Results_Latitude), "${getLatitude()}"),
                Pair(mApp.getString(R.string.QosiUI_Results_Longitude), "${getLongitude()}"),
                Pair(mApp.getString(R.string.QosiUI_Results_Accuracy), getAccuracy()?.let { "${Math.rint(it).toInt()}m" } ?: noValue),
                networkInfo
        )
        // The latency value always gets the ms suffix, including the dash case, which reads "-ms".
        val transfertDetails = arrayOf(
                Pair(mApp.getString(R.string.QosiUI_Results_Server), getServerName()),
                Pair(mApp.getString(R.string.QosiUI_Results_Latency), "${getLatencyDelayString().let { String.format("%s%s",it, latencyUnitString) }}"),
                Pair(mApp.getString(R.string.QosiUI_Results_FileType),if (getFileType() != null) "${getFileType()}" else noValue)
        )
        // Streaming durations are divided by 1000 and shown with two decimals and an s suffix, so
        // 2500 gives "2.50s".
        val streamingDetails = arrayOf(
                Pair(mApp.getString(R.string.QosiUI_Results_Quality), getStreamQuality() ?: noValue),
                Pair(mApp.getString(R.string.QosiUI_Results_StreamingDelay), "${streamingLoadingDuration?.let { String.format("%.2fs", it.toFloat() / 1000f)} ?: noValue}"),
                Pair(mApp.getString(R.string.QosiUI_Results_StreamingInitialisationDelay), "${streamingConnexionDelay?.let { String.format("%.2fs", it.toFloat() / 1000f)} ?: noValue}"),
                Pair(mApp.getString(R.string.QosiUI_Results_Lags), "${streamingLagDuration?.let { String.format("%.2fs", it.toFloat() / 1000f)} ?: noValue}")
        )
        // Web rows pair each page URL with its time. When getWebDelays returns null, a single dash
        // pair is used.
        val webDetails = this.getWebDelays()?.toTypedArray() ?: arrayOf(
            Pair(noValue, noValue)
        )

        return hashMapOf(
                ResultCategory.global to globalDetails,
                ResultCategory.transfer to transfertDetails,
                ResultCategory.streaming to streamingDetails,
                ResultCategory.web to webDetails
        )
    }

    private var detailWithStringIdentifier : HashMap<ResultCategory, Array<Pair<String, String>>>? = null
    fun setDetailWithStringIdentifier(value: HashMap<ResultCategory, Array<Pair<String, String>>>?){ detailWithStringIdentifier = value }
    /**
     * Same rows as getDetails, but keyed by resource identifier names instead of localized labels,
     * and without the SSID or APN row.
     */
    fun getDetailWithStringIdentifier() : HashMap<ResultCategory, Array<Pair<String, String>>> {

        setStreamingDatas()

        val globalDetails = arrayOf(
                Pair("QosiUI_Results_ConsumedData", getTotalTraffic()?.let { totalTraffic ->
                    "%.2f".format(totalTraffic.toFloat() * 1.0f / 1024f / 1024f) + mApp.getString(R.string.QosiUI_Results_Mo)
                } ?: noValue),
                Pair("QosiUI_Results_Speed", getSpeed()?.let { speed ->
                    "%.0f".format(speed * 3.6) + mApp.getString(R.string.QosiUI_Results_Kmps)
                } ?: noValue),
                Pair("QosiUI_Results_Latitude", "${getLatitude()}"),
                Pair("QosiUI_Results_Longitude", "${getLongitude()}"),
                Pair("QosiUI_Results_Accuracy", getAccuracy()?.let { "${Math.rint(it).toInt()}m" } ?: noValue)
        )
        val transfertDetails = arrayOf(
                Pair("QosiUI_Results_Server", getServerName()),
                Pair("QosiUI_Results_Latency", "${getLatencyDelayString().let { String.format("%s%s",it, latencyUnitString) }}"),
                Pair("QosiUI_Results_FileType",if (getFileType() != null) "${getFileType()}" else noValue)
        )
        val streamingDetails = arrayOf(
                Pair("QosiUI_Results_Quality", getStreamQuality() ?: noValue),
                Pair("QosiUI_Results_StreamingDelay", "${streamingLoadingDuration?.let { String.format("%.2fs", it.toFloat() / 1000f)} ?: noValue}"),
                Pair("QosiUI_Results_StreamingInitialisationDelay", "${streamingConnexionDelay?.let { String.format("%.2fs", it.toFloat() / 1000f)} ?: noValue}"),
                Pair("QosiUI_Results_Lags", "${streamingLagDuration?.let { String.format("%.2fs", it.toFloat() / 1000f)} ?: noValue}")
        )
        val webDetails = this.getWebDelays()?.toTypedArray() ?: arrayOf(
                Pair(noValue, noValue)
        )

        return hashMapOf(
                ResultCategory.global to globalDetails,
                ResultCategory.transfer to transfertDetails,
                ResultCategory.streaming to streamingDetails,
                ResultCategory.web to webDetails
        )
    }

    private var detailWithString : HashMap<ResultCategory, Array<Pair<String, String>>>? = null
    fun setDetailWithString(value: HashMap<ResultCategory, Array<Pair<String, String>>>?){ detailWithString = value }
    /**
     * Keyed by identifiers like getDetailWithStringIdentifier, but latitude, longitude and
     * accuracy come from the system metrics manager's current GPS data instead of the cycle.
     */
    fun getDetailWithString() : HashMap<ResultCategory, Array<Pair<String, String>>> {

        // If getInstance throws, the field keeps its previous value. The location rows below then
        // show a dash when that value or its GPS data is null.
        try {
            systemMetricsManager = QSSystemMetricsManager.getInstance()
        } catch (e: QSGenericException) {
            e.printStackTrace()
        }
        setStreamingDatas()


        val globalDetails = arrayOf(
                Pair("QosiUI_Results_ConsumedData", getTotalTraffic()?.let { totalTraffic ->
                    "%.2f".format(totalTraffic.toFloat() * 1.0f / 1024f / 1024f) + mApp.getString(R.string.QosiUI_Results_Mo)
                } ?: noValue),
                Pair("QosiUI_Results_Speed", getSpeed()?.let { speed ->
                    "%.0f".format(speed * 3.6) + mApp.getString(R.string.QosiUI_Results_Kmps)
                } ?: noValue),
                Pair("QosiUI_Results_Latitude", systemMetricsManager?.qsgpsData?.let { "${it.formatedLatitude()}" } ?: noValue),
                Pair("QosiUI_Results_Longitude", systemMetricsManager?.qsgpsData?.let { "${it.formatedLongitude()}" } ?: noValue),
                Pair("QosiUI_Results_Accuracy", "${systemMetricsManager?.qsgpsData?.formatedAccuracy()?.let{ it.toInt().toString() + "m"} ?: noValue }")
        )
        val transfertDetails = arrayOf(
                Pair("QosiUI_Results_Server", getServerName()),
                Pair("QosiUI_Results_Latency", "${getLatencyDelayString().let { String.format("%s%s",it, latencyUnitString) }}"),
                Pair("QosiUI_Results_FileType",if (getFileType() != null) "${getFileType()}" else noValue)
        )
        val streamingDetails = arrayOf(
                Pair("QosiUI_Results_Quality", getStreamQuality() ?: noValue),
                Pair("QosiUI_Results_StreamingDelay", "${streamingLoadingDuration?.let { String.format("%.2fs", it.toFloat() / 1000f)} ?: noValue}"),
                Pair("QosiUI_Results_StreamingInitialisationDelay", "${streamingConnexionDelay?.let { String.format("%.2fs", it.toFloat() / 1000f)} ?: noValue}"),
                Pair("QosiUI_Results_Lags", "${streamingLagDuration?.let { String.format("%.2fs", it.toFloat() / 1000f)} ?: noValue}")
        )
        val webDetails = this.getWebDelays()?.toTypedArray() ?: arrayOf(
                Pair(noValue, noValue)
        )

        return hashMapOf(
                ResultCategory.global to globalDetails,
                ResultCategory.transfer to transfertDetails,
                ResultCategory.streaming to streamingDetails,
                ResultCategory.web to webDetails
        )
    }

    /**
     * Builds the whole details map and returns one entry, so each call repeats every lookup.
     */
    fun getCategoryContent(category: ResultCategory) : Array<Pair<String, String>>? {
        return this.getDetails()[category]
    }

    /**
     * Gives 0 instead of null when there is no cycle or no traffic value, so the consumed-data row
     * then shows 0.00 and not a dash.
     */
    fun getTotalTraffic() : Long? {
        try {
            return cycle?.totalTraffic ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    fun getSpeed() : Double? {
        return cycle?.speed
    }

    fun getAccuracy() : Double?{
        return cycle?.locationAccuracy
    }

    fun getLatitude() : Double?{
        return cycle?.location?.latitude
    }

    fun getLongitude() : Double?{
        return cycle?.location?.longitude
    }

    /**
     * Reads the cycle's server, not the server field that loadResults assigns.
     */
    fun getServerName() : String{
        return cycle?.server?.name ?: this.noValue
    }

    /**
     * Takes the extension from the first action whose default configuration is a download
     * configuration. Returns null without a scenario or without such an action.
     */
    fun getFileType() : String? {
        val scenario = this.scenario ?: return null

        var downloadActionFactories = scenario.actions?.mapNotNull { actionFactory ->
            actionFactory.defaultConfiguration.extra as? QSExtraConfigurationDownload
        }
        return downloadActionFactories?.firstOrNull()?.fileExtension
    }

    /**
     * Uses the quality of the first action with a youtube configuration. A miss at any step gives
     * null, which the detail rows show as a dash.
     */
    fun getStreamQuality() : String? {
        var youtubeActionFactories = this.scenario?.actions?.mapNotNull { actionFactory ->
            actionFactory.defaultConfiguration.extra as? QSExtraConfigurationYoutube
        } ?: return null
        val firstYoutubeActionFactory = youtubeActionFactories.firstOrNull() ?: return null
        val quality = firstYoutubeActionFactory.quality ?: return null
        return QSQualityTag(quality).stringValue()
    }

    /**
     * These start at null. When no streaming result exists they stay at their last values, so the
     * details show a dash rather than "0.00s".
     */
    var streamingConnexionDelay : Long? = null
    var streamingLoadingDuration : Long? = null
    var streamingLagDuration : Long? = null

    // Takes the streaming metrics from the first streaming-like result
    internal fun setStreamingDatas() {
        // filter keeps the order of the results, so the values come from the earliest streaming
        // result. Lag duration, initialisation delay and elapsed time all come from that same
        // result.
        this.resultsMutableLiveData?.value?.filter { testResult  -> testResult.actionType == QSActionType.stream || testResult.actionType == QSActionType.youtube || testResult.actionType == QSActionType.streaming }.let {
            if(it?.count() ?: 0 > 0)
            {
                streamingLagDuration = it?.first()?.metrics?.lagDuration
                streamingConnexionDelay = it?.first()?.metrics?.initialisationDelay
                streamingLoadingDuration = it?.first()?.metrics?.elapsedTime
            }}
    }

    /**
     * Pairs web results with the cycle's web tests by position, and zip stops at the shorter list.
     * The return inside the inline zip lambda leaves getWebDelays itself, so a single web test
     * without a URL makes the whole result null. Times get two decimals, so 1500 gives "1.50s".
     */
    fun getWebDelays() : List<Pair<String, String>>? {
        val testResults = this.resultsMutableLiveData?.value?.filter { testResult  -> testResult.actionType == QSActionType.web } ?: return null
        val tests = this.cycle?.tests?.filter { test -> test.action == QSActionType.web } ?: return null

      return testResults.zip(tests)
            {
                    testResult, test ->
                Pair(test.url ?: return null, "%.2fs".format(testResult.metrics.elapsedTime.toFloat() / 1000f))
            }

    }

    /**
     * Metrics of every loaded result whose type is in the array, in results order. Empty when the
     * results are not loaded.
     */
    private fun testMetrics(actionTypes: Array<QSActionType>) : Array<QSTestMetrics> {
        return this.resultsMutableLiveData?.value?.filter { testResult -> actionTypes.contains(testResult.actionType) }?.map { testResult -> testResult.metrics }?.toTypedArray() ?: return emptyArray<QSTestMetrics?>().filterNotNull().toTypedArray()
    }

    /**
     * Single-type variant with the same order and the same empty fallback.
     */
    private fun testMetrics(actionType: QSActionType) : Array<QSTestMetrics> {
        return this.resultsMutableLiveData?.value?.filter { testResult -> testResult.actionType == actionType }?.map { testResult -> testResult.metrics }?.toTypedArray() ?: return emptyArray();
    }

    /**
     * Statuses in the same order that testMetrics gives for the same types.
     */
    private fun testStatuses(actionTypes: Array<QSActionType>) : Array<QSTestStatus?> {
        return this.resultsMutableLiveData?.value?.filter { testResult -> actionTypes.contains(testResult.actionType) }?.map { testResult -> testResult.status }?.toTypedArray() ?: return emptyArray();
    }

    /**
     * Bitrate explanations use only the first result of exactly the type passed in. Web and
     * streaming explanations follow the rating from getFeeling, and any other type gives null.
     */
    fun getExplanations(actionType: QSActionType): String? {

        return when (actionType) {
            QSActionType.download -> {
                val metrics = this.testMetrics(actionType).firstOrNull() ?: return null
                // The time is the fixed size divided by the bitrate in mops, and the per-minute
                // figure is the bitrate times 60; 2.0 gives 5.0 and 120. A zero or negative
                // bitrate returns an empty string before any division happens.
                val averageBitrate = metrics.averageBitrate.intoUnit(QSBitrateUnit.mops)
                if (averageBitrate > 0) {
                    val fileSize: Float = 10.00f
                    val downloadingTimeInSeconds = fileSize / averageBitrate
                    val timingFormat = mApp.getString(R.string.QosiUI_Results_Explanations_Download_Timing)
                    val timingExplanation = String.format(timingFormat, fileSize, downloadingTimeInSeconds)

                    val averageBitrateInMbPerMinute = averageBitrate * 60

                    val bandwidthFormat = mApp.getString(R.string.QosiUI_Results_Explanations_Download_Bandwith)
                    val bandwidthExplanation = String.format(bandwidthFormat, averageBitrateInMbPerMinute)

                    timingExplanation + "\n" + bandwidthExplanation
                }
                else {
                    ""
                }
            }
            QSActionType.uploadGenerated, QSActionType.uploadEmbedded -> {
                val metrics = this.testMetrics(actionType).firstOrNull() ?: return null
                val averageBitrate = metrics.averageBitrate.intoUnit(QSBitrateUnit.mops)
                if (averageBitrate > 0) {
                    // Same formula with a size of 5, so 0.5 gives 10.0 and 30.
                    val fileSize : Float = 5.00f
                    val uploadingTimeInSeconds = fileSize / averageBitrate
                    val timingFormat = mApp.getString(R.string.QosiUI_Results_Explanations_Upload_Timing)
                    val timingExplanation = String.format(timingFormat, fileSize, uploadingTimeInSeconds)

                    val averageBitrateInMbPerMinute = averageBitrate * 60
                    val bandwidthFormat = mApp.getString(R.string.QosiUI_Results_Explanations_Upload_Bandwith)
                    val bandwidthExplanation = String.format(bandwidthFormat, averageBitrateInMbPerMinute)

                    timingExplanation + "\n" + bandwidthExplanation
                }
                else {
                    ""
                }
            }
            // getFeeling returns null when no web result is loaded, and that falls through to null
            // here.
            QSActionType.web -> {
                val feeling = this.getFeeling(actionType)
                if (feeling is Feeling.good) { mApp.getString(R.string.QosiUI_Results_Explanations_Web_Best) }
                else if (feeling is Feeling.neutral) { mApp.getString(R.string.QosiUI_Results_Explanations_Web_Average) }
                else if (feeling is Feeling.bad) { mApp.getString(R.string.QosiUI_Results_Explanations_Web_Bad) }
                else { null }
            }
            QSActionType.stream, QSActionType.youtube, QSActionType.streaming -> {
                val feeling = this.getFeeling(actionType)
                if (feeling is Feeling.good) { mApp.getString(R.string.QosiUI_Results_Explanations_Stream_Best) }
                else if (feeling is Feeling.neutral) { mApp.getString(R.string.QosiUI_Results_Explanations_Stream_Average) }
                else if (feeling is Feeling.bad) { mApp.getString(R.string.QosiUI_Results_Explanations_Stream_Bad) }
                else { null }
            }
            else -> {
                null
            }
        }
    }

     /**
      * Thresholds on the score value: below 500 is bad, 500 through 5000 neutral and above 5000
      * good, each with an empty message. The value must be non-null, since !! throws otherwise.
      */
     fun getFeeling(score: QSScore): Feeling
    {
        val value = score.value!!
        return if(value < 500)      {Feeling.bad("")}
        else if(value <= 5000)    {Feeling.neutral("")}
        else                        {Feeling.good("")}

    }

    /**
     * The message uses bitrateUnit, but the rating compares kbps with Boundaries.dlBitrate. 3000
     * kbps is not below 2000 but is below 5000, so it rates neutral. Only the first result of the
     * type counts.
     */
    private fun getFeelingDownloadAndRequest(actionType: QSActionType) : Feeling? {
        val metrics = this.testMetrics(actionType).firstOrNull() ?: return null
        val str = mApp.getString(R.string.QosiUI_Results_Feeling_Download)
        val unit = bitrateUnit
        val value = String.format(str, metrics.averageBitrate.intoUnit(unit), unit.getLocalizedShortName(mApp.applicationContext))
        val averageBitrate = metrics.averageBitrate.intoUnit(QSBitrateUnit.kbps)

        return if (averageBitrate < Boundaries.dlBitrate.first) {
            Feeling.bad(value)
        }
        else if (averageBitrate < Boundaries.dlBitrate.second) {
            Feeling.neutral(value)
        }
        else {
            Feeling.good(value)
        }
    }

    /**
     * Same scheme with Boundaries.ulBitrate: below 400 kbps is bad, below 2000 neutral and
     * anything else good.
     */
    private fun getFeelingUploadGeneratedAndUploadEmbedded(actionType: QSActionType) : Feeling? {
        val metrics = this.testMetrics(actionType).firstOrNull() ?: return null
        val str = mApp.getString(R.string.QosiUI_Results_Feeling_Upload)
        val unit = bitrateUnit
        val value = String.format(str, metrics.averageBitrate.intoUnit(unit), unit.getLocalizedShortName(mApp.applicationContext))
        val averageBitrate = metrics.averageBitrate.intoUnit(QSBitrateUnit.kbps)

        return if (averageBitrate < Boundaries.ulBitrate.first) {
            Feeling.bad(value)
        }
        else if (averageBitrate < Boundaries.ulBitrate.second) {
            Feeling.neutral(value)
        }
        else {
            Feeling.good(value)
        }
    }

    /**
     * Null when no result of the type is loaded. When every result failed, the rating is bad with
     * the none-loaded text.
     */
    private fun getFeelingWeb(actionType: QSActionType) : Feeling? {
        val testResults = this.resultsMutableLiveData?.value?.filter { testResult -> testResult.actionType == actionType } ?: return null
        if (testResults.isEmpty()) {
            return null
        }
        val successfullTests = testResults.filter { testResult -> testResult.status == QSTestStatus.ok }
        val totalTime = successfullTests.fold(0L) {
            time, testResult -> time + testResult.metrics.elapsedTime
        }
        // Counts every result whose status is not ok as failed, timeouts included.
        val failed = testResults.count() - successfullTests.count()
        if(successfullTests.isEmpty() ) {

            return  (Feeling.bad(mApp.getString(R.string.QosiUI_Results_Feeling_Web_NoneLoaded)))
        } else {

            // Average of the successful results in seconds, so 4000 and 7000 give 5.5.
            val averageTime = totalTime.toDouble() / successfullTests.count().toDouble() / 1000
            val value = mApp.getString(R.string.QosiUI_Results_Feeling_Web_AverageTime, averageTime)
        // Failures are checked first, so more than one failed page is bad even when the pages were
        // fast. Otherwise an average above 5 s is neutral; three pages with one failure and the
        // 5.5 average above rate neutral.
        return when {
            failed > Boundaries.webFailedPageBoundary -> Feeling.bad(value)
            averageTime > Boundaries.webElapsedTimeBoundary -> Feeling.neutral(value)
            else -> Feeling.good(value)
        }
        }
    }

    /**
     * Rates only the first result of exactly this type. The checks run in order: timeout, any
     * other non-ok status, lags, then slow start, and the first match wins.
     */
    private fun getFeelingStreamAndYoutubeAndStreaming(actionType: QSActionType, appName: AppName) : Feeling? {
        val testResult = this.resultsMutableLiveData?.value?.firstOrNull { testResult -> testResult.actionType == actionType } ?: return null
        val status = testResult.status
        val metrics = testResult.metrics
        if (status == QSTestStatus.timeout) {
                when (appName) {
                    AppName.UFC -> return Feeling.bad(mApp.getString(R.string.QosiUI_Results_Feeling_Stream_DidNotPlayEntirely_UFC))
                    AppName.DEFAULT -> return Feeling.bad(mApp.getString(R.string.QosiUI_Results_Feeling_Stream_DidNotPlayEntirely))
                }
        }
        else if (status != QSTestStatus.ok) {
            when (appName) {
                AppName.UFC -> return Feeling.bad(mApp.getString(R.string.QosiUI_Results_Feeling_Stream_DidNotPlay_UFC))
                AppName.DEFAULT -> return Feeling.bad(mApp.getString(R.string.QosiUI_Results_Feeling_Stream_DidNotPlay))
            }
        }
        else {
            val lagCount = metrics.lagCount
            // Lags are checked before the start delay, so a stream that both lagged and started
            // slowly rates bad.
            if (lagCount >= Boundaries.streamLagBoundary) {
                when (appName) {
                    AppName.UFC -> return Feeling.bad(mApp.getString(R.string.QosiUI_Results_Feeling_Stream_Lags_UFC, lagCount))
                    AppName.DEFAULT -> return Feeling.bad(mApp.getString(R.string.QosiUI_Results_Feeling_Stream_Lags, lagCount))
                }
            }
            else {
                // initialisationDelay is compared raw with 10000 and shown divided by 1000, so
                // 12500 appears as 12.5.
                if (metrics.initialisationDelay > Boundaries.streamInitializationTimeBoundary) {
                    //INITIALISATION >10S
                    val value = mApp.getString(R.string.QosiUI_Results_Feeling_Stream_Initialized, metrics.initialisationDelay / 1000f)
                    return Feeling.neutral(value)
                }
                else {
                    when (appName) {
                        AppName.UFC -> return Feeling.good(mApp.getString(R.string.QosiUI_Results_Feeling_Stream_NoProblem_UFC))
                        AppName.DEFAULT -> return Feeling.good(mApp.getString(R.string.QosiUI_Results_Feeling_Stream_NoProblem))
                    }
                }
            }
        }
    }

    /**
     * Same dispatch as getFeeling but with the UFC stream messages. Types without a rating throw
     * NotImplementedError, so callers must pass only download, request, upload, web or streaming
     * actions.
     */
    fun getUFCFeeling(actionType: QSActionType) : Feeling? {
        return when (actionType) {
            QSActionType.download -> this.getFeelingDownloadAndRequest(actionType)
            QSActionType.request -> this.getFeelingDownloadAndRequest(actionType)
            QSActionType.uploadGenerated -> this.getFeelingUploadGeneratedAndUploadEmbedded(actionType)
            QSActionType.uploadEmbedded -> this.getFeelingUploadGeneratedAndUploadEmbedded(actionType)
            QSActionType.web -> this.getFeelingWeb(actionType)
            QSActionType.stream -> this.getFeelingStreamAndYoutubeAndStreaming(actionType, AppName.UFC)
            QSActionType.youtube -> this.getFeelingStreamAndYoutubeAndStreaming(actionType, AppName.UFC)
            QSActionType.streaming -> this.getFeelingStreamAndYoutubeAndStreaming(actionType, AppName.UFC)
            QSActionType.latency -> throw NotImplementedError()
            QSActionType.wait -> throw NotImplementedError()
            QSActionType.twitterPost -> throw NotImplementedError()
            QSActionType.tvLive -> throw NotImplementedError()
            QSActionType.audioLive -> throw NotImplementedError()
            QSActionType.call -> throw NotImplementedError()
            QSActionType.sms -> throw NotImplementedError()
            QSActionType.ping -> throw NotImplementedError()
            QSActionType.pingTCP -> throw NotImplementedError()
            QSActionType.unhandled -> throw NotImplementedError()
        }
    }

    /**
     * Types without a rating throw NotImplementedError instead of returning null. null only means
     * that no matching result was loaded.
     */
    fun getFeeling(actionType: QSActionType) : Feeling? {
        return when (actionType) {
            QSActionType.download -> this.getFeelingDownloadAndRequest(actionType)
            QSActionType.request -> this.getFeelingDownloadAndRequest(actionType)
            QSActionType.uploadGenerated -> this.getFeelingUploadGeneratedAndUploadEmbedded(actionType)
            QSActionType.uploadEmbedded -> this.getFeelingUploadGeneratedAndUploadEmbedded(actionType)
            QSActionType.web -> this.getFeelingWeb(actionType)
            QSActionType.stream -> this.getFeelingStreamAndYoutubeAndStreaming(actionType, AppName.DEFAULT)
            QSActionType.youtube -> this.getFeelingStreamAndYoutubeAndStreaming(actionType, AppName.DEFAULT)
            QSActionType.streaming -> this.getFeelingStreamAndYoutubeAndStreaming(actionType, AppName.DEFAULT)
            QSActionType.latency -> throw NotImplementedError()
            QSActionType.wait -> throw NotImplementedError()
            QSActionType.twitterPost -> throw NotImplementedError()
            QSActionType.tvLive -> throw NotImplementedError()
            QSActionType.audioLive -> throw NotImplementedError()
            QSActionType.call -> throw NotImplementedError()
            QSActionType.sms -> throw NotImplementedError()
            QSActionType.ping -> throw NotImplementedError()
            QSActionType.pingTCP -> throw NotImplementedError()
            QSActionType.unhandled -> throw NotImplementedError()
        }

    }

    /**
     * Writes most getters one per line for logging. It calls getScore, so it needs loaded results
     * just as getScore does.
     */
    override public fun toString() : String{
        var string : String = "bitrateUnit:" + bitrateUnit + "\n"
        string += "dlUnitString:" + getDlUnitString() + "\n"
        string += "dlBitrate:" + getDlBitrate()?.value + "\n"
        string += "dlBitrateString:" + getDlBitrateString()  + "\n"
        string += "ulBitrate:" + getUlBitrate()?.value + "\n"
        string += "ulBitrateString:" + getUlBitrateString() + "\n"
        string += "ulUnitString:" + getUlUnitString() + "\n"
        string += "latencyDelay:" + getLatencyDelay() + "\n"
        string += "latencyDelayString:" + getLatencyDelayString() + "\n"
        string += "latencyUnitString:" + latencyUnitString + "\n"
        string += "webDelay:" + getWebDelay() + "\n"
        string += "webDelayString:" + getWebDelayString() + "\n"
        string += "webUnitString:" + webUnitString + "\n"
        string += "youtubeDelay:" + getYoutubeDelay() + "\n"
        string += "youtubeDelayString:" + getYoutubeDelayString() + "\n"
        string += "youtubeUnitString:" + youtubeUnitString + "\n"
        string += "smsDelay:" + getSmsDelay() + "\n"
        string += "smsDelayString:" + getSmsDelayString() + "\n"
        string += "operatorName:" + getOperatorName() + "\n"
        string += "locationType:" + getLocationType() + "\n"
        string += "city:" + getCity() + "\n"
        string += "country:" + getCountry() + "\n"
        string += "cycleDate:" + getCycleDate() + "\n"
        string += "cycleTime:" + getCycleTime() + "\n"
        string += "score:" + getScore().value + "\n"
        string += "totalTraffic:" + getTotalTraffic() + "\n"
        string += "speed:" + getSpeed() + "\n"
        string += "accuracy:" + getAccuracy() + "\n"
        string += "latitude:" + getLatitude() + "\n"
        string += "longitude:" + getLongitude() + "\n"
        string += "serverName:" + getServerName() + "\n"
        string += "fileType:" + getFileType() + "\n"
        string += "streamQuality:" + getStreamQuality() + "\n"
        string += "streamingConnexionDelay:" + streamingConnexionDelay + "\n"
        string += "streamingLoadingDuration:" + streamingLoadingDuration + "\n"
        string += "streamingLagDuration:" + streamingLagDuration

        return string
    }

    /**
     * Thresholds for the feeling methods. The bitrate pairs are kbps cut-offs, bad below the first
     * and neutral below the second. The web values are a failed-page count and seconds, and the
     * stream values are a lag count and a raw initialisation delay.
     */
    private class Boundaries {

        companion object {

            /**
             * Compared with <, so exactly 2000 kbps rates neutral and exactly 5000 good.
             */
            val dlBitrate = Pair<Double, Double>(2000.0, 5000.0)
            /**
             * Exactly 400 kbps rates neutral and exactly 2000 good.
             */
            val ulBitrate = Pair<Double, Double>(400.0, 2000.0)
            /**
             * Compared with >, so one failed page is tolerated and two are not.
             */
            val webFailedPageBoundary : Int = 1
            val webElapsedTimeBoundary : Double = 5.0
            /**
             * Compared with >=, so a single lag is enough for a bad rating.
             */
            val streamLagBoundary : Int = 1
            /**
             * Compared with >, so a delay of exactly 10000 still rates good.
             */
            val streamInitializationTimeBoundary : Int = 10_000

        }

    }
}
