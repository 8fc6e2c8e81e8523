package com.pelrolor.UIViews;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelrolor.Constants.RunningMode;
import com.pelrolor.Constants.ScenarioType;
import com.pelrolor.Core.DataStore;
import com.pelrolor.Core.DispatcherDataLoader;
import com.pelrolor.Core.TestRunner;
import com.pelrolor.Historic.CycleHistoric;
import com.pelrolor.JobClass.Action;
import com.pelrolor.JobClass.AppSettings;
import com.pelrolor.JobClass.Scenario;
import com.pelrolor.UIComponents.Jauges.BitrateJaugeView;
import com.pelrolor.UIComponents.Jauges.TimelineJaugeView;
import com.pelrolor.euroconsumers.R;

import java.util.List;

/**
 * Child fragment that runs the quick scenario on its own thread and hands finished results to the
 * parent SpeedTestFragment.
 */
public class SpeedTestRunnerFragment extends Fragment {
	
	/**
	 * Tag for debug
	 */
	public static  final String TAG = SpeedTestRunnerFragment.class.getSimpleName();
	
	/**
	 * Whether the user has opened the historic
	 */
	boolean historyOpened = false;
	
	/**
	 * Whether the test has already started
	 */
	public  static  boolean testStarted = false;
	
	/**
	 * A wakelock to avoid going to sleep
	 */
	android.os.PowerManager.WakeLock wakeLock;
	
	/**
	 * Bitrate jauge view to display latency, download and upload values
	 */
	BitrateJaugeView bitrateGauge;
	
	/** Gauge to display the remaining time */
	TimelineJaugeView timelineGauge;
	
	/**
	 * The TestRunner
	 */
	TestRunner testRunner;
	
	/**
	 * The thread that runs the testRunner
	 */
	Thread runnerThread;
	
	/**
	 * The mode to run the test
	 */
	RunningMode runningMode;
	
	/** The incident ID */
	private int incidentId;
	
	/**
	 * Update handler to give to TestRunner to callback
	 */
	public static Handler updateHandler = new UpdateHandler();
	
	/**
	 * Network monitor
	 */
	DataStore networkMonitor;
	
	/**
	 * parent fragment reference
	 */
	protected Fragment speedTestFragment;
	
	/**
	 * Scenario to run
	 */
	Scenario scenario;
	
	/**
	 * Job controller
	 */
	AppSettings jobController;
	
	/** The Scenario Loader to retrieve the Scenario to run */
	DispatcherDataLoader scenarioLoader;
	
	/**
	 * List of Actions contained in the scenario
	 */
	List<Action> actions;
	
	/** The signal strength icon */
	ImageView signalIcon;
	
	/** The accuracy icon */
	ImageView accuracyIcon;

	/**
	 * Gets a new instance of the fragment.
	 * @param parent the parent fragment
	 * @param incidentId the incident ID
	 * @return A SpeedTestRunnerFragment instance
	 */
	public static SpeedTestRunnerFragment newInstance(Fragment parent, int incidentId){
		// The parent is held only in a field, not in the arguments, so it is set only on instances
		// made by this method.
		SpeedTestRunnerFragment fragment = new SpeedTestRunnerFragment();
		Bundle b = new Bundle();
		b.putInt("idIncident", incidentId);
		fragment.g(b);
		fragment.speedTestFragment = parent;
		return fragment;
	}

	@Override
	public void a(Bundle b){
		super.a(b);
		// Falls back to -1 when no incident id was given.
		incidentId = j().getInt("idIncident", -1);
		runningMode = RunningMode.STANDARD;
		networkMonitor = new DataStore(m());
		scenarioLoader = new DispatcherDataLoader(m());
		scenario = scenarioLoader.getScenario(ScenarioType.QUICK, true);
		// When no quick scenario is found, actions stays null and the runner still receives the
		// null scenario.
		if(scenario != null){
			this.actions = scenario.getActions();
		}
		jobController = AppSettings.getInstance(m());
		jobController.prepareTest();
		// The keep-screen-on flag and the full wake lock stop the device sleeping during the test.
		m().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PowerManager pm =(PowerManager) m().getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "4GMark");
		wakeLock.acquire();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View layout = inflater.inflate(R.layout.speedtest_runner_fragment, container, false);
		bitrateGauge = (BitrateJaugeView) layout.findViewById(R.id.bitrate_jauge_GLES);
		timelineGauge = (TimelineJaugeView) layout.findViewById(R.id.timeline_jauge_GLES);
		signalIcon = (ImageView) layout.findViewById(R.id.signalStrengthImageView);
		accuracyIcon = (ImageView) layout.findViewById(R.id.accuracyImageView);
		signalIcon.setColorFilter(m().getResources().getColor(R.color.default_text_color));
		accuracyIcon.setColorFilter(m().getResources().getColor(R.color.default_text_color));
		startTest();
		return layout;
	}

	@Override
	public void C(){
		super.C();
		bitrateGauge.onPause();
		timelineGauge.onPause();
	}

	@Override
	public void B(){
		super.B();
		bitrateGauge.onResume();
		timelineGauge.onResume();
	}

	@Override
	public void e(){

		// Cleanup runs only for a runner that is still going. It stops the runner, releases the
		// gauges, drops its dialog, waits 1000 ms, then stops the job controller and releases the
		// wake lock. Any exception is ignored, and super.e() always runs.
		if(testRunner != null && !testRunner.isFinished() ){
			try{
				if (testRunner != null) {
					testRunner.stop();

					if(bitrateGauge != null){
						bitrateGauge.release();
					}
					if(timelineGauge != null){
						timelineGauge.stop();
					}

					if (testRunner.getDialog() != null) {
						testRunner.getDialog().dismiss();
						testRunner.setDialog(null);

					}

				}
				// This sleep blocks the calling thread for one second.
				Thread.sleep(1000);
				if(jobController != null){
					jobController.stop();
				}
				if(wakeLock != null) {

					wakeLock.release();

				}
				if(testRunner.shouldFinishActivity()){
					m().finish();
				}
			}catch(Exception e){

			}


		}
		if(wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
		}
		m().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.e();

	}

	/**
	 * Creates and launch the test runner
	 */
	private void startTest(){
		historyOpened = false;

		// This guard stops a recreated view from starting a second runner.
		if (testRunner == null) {
			try{
				testRunner = new TestRunner(m(), updateHandler, scenario, this, runningMode, scenarioLoader.getDispatcher());
				runnerThread = new Thread(testRunner,  "TestRunner Thread");
				// These settings are applied before the thread starts, so the runner has them from
				// its first step.
				testRunner.setRepeat(false);
				testRunner.setIncidentId(incidentId);
				runnerThread.start();
			}
			catch(Exception e){}
		}

	}

	public Fragment getSpeedTestFragment(){
		return speedTestFragment;
	}
	/**
	 * Displays the given historic to the parent fragment
	 * @param historic the historic to display
	 */
	public void onHistoryReady(CycleHistoric historic) {
		// Nothing is shown when the parent is not a SpeedTestFragment, e.g. after recreation.
		historyOpened = true;
		if(speedTestFragment instanceof SpeedTestFragment){
			((SpeedTestFragment)speedTestFragment).showHistoryDetail(historic);
		}
	}

}
