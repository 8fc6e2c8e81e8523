package com.pelrolor.UIViews;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolor.Constants.ScenarioType;
import com.pelrolor.Constants.State;
import com.pelrolor.Constants.Unit;
import com.pelrolor.Historic.CycleHistoric;
import com.pelrolor.Historic.DetailHistoric;
import com.pelrolor.Utils.AppUtils;
import com.pelrolor.euroconsumers.R;

import java.text.DecimalFormat;

/**
 * Fragment that handles the SpeedTest Page
 * It is the parent fragment, waiting for the SpeedTestRunnerFragment to callback with updated values.
 */
public class SpeedTestFragment extends Fragment implements View.OnClickListener, BackHandler {
	

	/**
	 * Tag for debug
	 */
	public static String TAG = SpeedTestFragment.class.getSimpleName();
	
	/**
	 * The unit used to display the rates.
	 */
	Unit unit;
	
	/**
	 * The View displaying the latency value
	 */
	private TextView latencyView;
	
	/**
	 * The View displaying the Download speed
	 */
	private TextView downloadValueView;
	
	/* The View displaying the Upload speed */
	private TextView uploadValueView;
	
	/**
	 * The imageView of the download state
	 */
	private ImageView downloadIcon;
	
	/**
	 * the ImageView of the Upload State
	 */
	private ImageView uploadIcon;
	
	/**
	 * the ImageView of the Latency State
	 */
	private ImageView latencyIcon;
	
	/**
	 * The fragment displaying the charts
	 */
	Fragment runnerFragment;
	
	/**
	 * Resources getter
	 */
	Resources resources;
	
	/**
	 * The button to share the result
	 */
	Button shareButton;
	
	/**
	 * The historic to display if any
	 */
	private CycleHistoric historic;
	
	/**
	 * Whether we have a historic to display
	 */
	boolean hasHistoric;
	
	/**
	 * The bundle becomes the fragment's arguments. A CycleHistoric under the key "CycleHistoric"
	 * makes the fragment show that result instead of running a test.
	 */
	public static Fragment newInstance(Bundle b){
		Fragment f =  new SpeedTestFragment();
		f.g(b);
		return f;
	}


	@Override
	public void a(Bundle b){
		super.a(b);
		resources = m().getResources();
		unit = AppUtils.getUnit(m());
		// hasHistoric is set only when that argument is present and non-null. onCreateView relies
		// on it to choose between running a test and showing a result.
		if(j() != null){
			historic = j().getParcelable("CycleHistoric");
			if(historic != null){
				hasHistoric =true;
			}
		}

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View layout = inflater.inflate(R.layout.speedtest_fragment, container, false);
		
		layout.findViewById(R.id.navigationDrawerButton).setOnClickListener(this);
		layout.findViewById(R.id.logoView).setOnClickListener(this);
		((MainActivity)m()).setBackHandler(this);
		shareButton = (Button) layout.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(this);
		Typeface font = Typeface.createFromAsset(m().getAssets(), "fonts/Lato-Regular.ttf");
		latencyIcon = (ImageView)layout.findViewById(R.id.latencyPicto);
		downloadIcon = (ImageView)layout.findViewById(R.id.dlPicto);
		uploadIcon = (ImageView)layout.findViewById(R.id.ulPicto);
		
		latencyView = (TextView) layout.findViewById(R.id.latencyValue);
    	
    	downloadValueView = (TextView) layout.findViewById(R.id.downloadValue);
    	uploadValueView = (TextView) layout.findViewById(R.id.uploadValue);
    	

    	latencyView.setTypeface(font);
    	downloadValueView.setTypeface(font);
    	uploadValueView.setTypeface(font);
    	
    	// With no saved result, a new test starts with incident id -1. With one, its details are
    	// shown using the same arguments and the values are filled in.
    	if(!hasHistoric){
	    	m().runOnUiThread(new InitialUiRunnable(this));
	    	runnerFragment = SpeedTestRunnerFragment.newInstance(this, -1);
    	
    	}
    	else{
    		runnerFragment = HistoryDetailFragment.newInstance(j());
    		showHistoric(historic);
    	}
    	if(runnerFragment != null){
    		p().a().b(R.id.speed_test_runner, runnerFragment).a();
    	}
    	return layout;
    	
	}
	
	/**
	 * Tints the given imageview in the right color depending on the status code given
	 * @param v the View
	 * @param state the State
	 */
	void tintIcon(ImageView v, State state){
		// OK tints green, TO orange, and every other state red.
		switch (state) {
        case OK:
          v.setColorFilter(resources.getColor(R.color.applicationGreenColor));
          break;
        case TO:
          v.setColorFilter(resources.getColor(R.color.applicationOrangeColor));
          break;
        default:
            v.setColorFilter(resources.getColor(R.color.applicationRedColor));
            break;
       }
	}
	
	
	@Override
	public void e(){
		super.e();
	}
	

	/**
	 * Updates the given TextView to use the right text and color for the given status code and the given value
	 * @param v the view
	 * @param state the status code indicating the error string to use
	 * @param str the value to display
	 */
	void setValueText(TextView v, State state, String str){
		
	    // Only the OK state shows the value. Every other state shows its own name in place of the
	    // value.
	    switch (state) {
        case OK:
          v.setText(str);
          v.setTextColor(resources.getColor(R.color.applicationGreenColor));
          break;
        case TO:
          v.setText(state.name());
          v.setTextColor(resources.getColor(R.color.applicationOrangeColor));
          break;
        default:
            v.setText(state.name());
            v.setTextColor(resources.getColor(R.color.applicationRedColor));
            break;
        }
	}

	/**
	 * Displays the current historic
	 * @param historic
	 */
	void showHistoric(CycleHistoric historic){
		DecimalFormat df = AppUtils.getFormat(unit);
		
		
		float downloadRate = historic.getDownloadRate();
		
		float uploadRate = historic.getUploadRate();
		float dlSize=0;
		long dlDuration=1000;
		float ulSize=0;
		long ulDuration=1000;
		// When the stored rate is not positive and the detail at index 1 exists, its measured size
		// and duration are used. Otherwise the rate becomes a size over a fixed duration of 1000,
		// e.g. rate 16 gives size 16 * 1000 / 8 = 2000.
		if(downloadRate <=0 && historic.getDetails().size() > 1){
			dlSize = ((DetailHistoric) historic.getDetails().get(1)).getSize();
			dlDuration = ((DetailHistoric) historic.getDetails().get(1)).getDuration();
		
		}else{
			dlSize = downloadRate * 1000 / 8;
		}
		
		// Upload follows the same rule, using the detail at index 2.
		if(uploadRate <=0 && historic.getDetails().size() > 2){
			ulSize = ((DetailHistoric) historic.getDetails().get(2)).getSize();
			ulDuration = ((DetailHistoric) historic.getDetails().get(2)).getDuration();
		
		}else{
			ulSize = uploadRate * 1000 / 8;
		}
				
		for(int j = 0; j < historic.getDetails().size(); j++){
			
			DetailHistoric d = (DetailHistoric) this.historic.getDetails().get(j);
			switch(d.getType()){
			
			case LATENCY:
				tintIcon(latencyIcon, d.getState());
				setValueText(latencyView, d.getState(), d.getDuration()+resources.getString(R.string.result_latency_unit));
				break;
			case DL:
				tintIcon(downloadIcon, d.getState());
				// The float size is cast to long, which drops any fraction before the rate is
				// computed.
				setValueText(downloadValueView, d.getState(), df.format(AppUtils.computeRate(unit, dlDuration , (long) dlSize))+AppUtils.getUnitLabel(unit, m()));
				break;
			case UL:
				tintIcon(uploadIcon, d.getState());
				setValueText(uploadValueView, d.getState(), df.format(AppUtils.computeRate(unit, ulDuration , (long) ulSize))+AppUtils.getUnitLabel(unit, m()));
						
				break;
			default:
				break;
			
			}
		}

	
	}
	
	/**
	 * Displays the given historic in a HistoryDetailFragment, alongside the current Charts of the TestRunner.
	 * @param historic The historic to display
	 */
	void showHistoryDetail(CycleHistoric historic){
        // Nothing is replaced once the activity is finishing.
        if (!m().isFinishing()) {
			Bundle b = new Bundle();
			
			b.putString("ScenarioType", ScenarioType.QUICK.name());
			b.putParcelable("CycleHistoric", historic);
			// Kept so the share button shares this result.
			this.historic = historic;
			HistoryDetailFragment fragment = HistoryDetailFragment.newInstance(b);
			fragment.g(b);
	  		m().runOnUiThread(new HistoryUiRunnable(this));
			p().a().b(R.id.speed_test_runner, fragment, HistoryDetailFragment.TAG).b();
        }
	}
	

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.navigationDrawerButton:
			// The drawer button, the logo and back all behave alike. While the runner exists and
			// is unfinished they ask for confirmation, otherwise they go home.
			if(runnerFragment instanceof SpeedTestRunnerFragment && ((SpeedTestRunnerFragment)runnerFragment).testRunner != null
					&& !((SpeedTestRunnerFragment)runnerFragment).testRunner.isFinished()){
				confirmStop();
			}
			else{
				if (m() instanceof MainActivity){
					((MainActivity)m()).showHomeFragment();
				}
			}
			
			break;
		case R.id.shareButton:
			// Sharing is ignored while a test is still running.
			if(runnerFragment instanceof SpeedTestRunnerFragment && ((SpeedTestRunnerFragment)runnerFragment).testRunner != null 
			&& !((SpeedTestRunnerFragment)runnerFragment).testRunner.isFinished()){
				return;
			}
			((MainActivity)m()).shareHistoric(historic);
			break;
		case R.id.logoView:
			if(runnerFragment instanceof SpeedTestRunnerFragment && ((SpeedTestRunnerFragment)runnerFragment).testRunner != null
					&& !((SpeedTestRunnerFragment)runnerFragment).testRunner.isFinished()){
				confirmStop();
			}
			else{
				if (m() instanceof MainActivity){
					((MainActivity)m()).showHomeFragment();
				}
			}
			break;
		default : break;
		
		}
		
	}
	
	/**
	 * Prompts a confirmation dialog to exit the current test.
	 */
	public void confirmStop(){

	  	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m());

	  	alertDialogBuilder.setTitle(resources.getString(R.string.stop_test))
	  	.setPositiveButton(resources.getString(R.string.stop_oui), new StopConfirmListener(this))
	  	.setNegativeButton(resources.getString(R.string.stop_non), new StopCancelListener(this));
	  		
	  	alertDialogBuilder.create().show();
	  }
  
	@Override
	public void handleBack() {
		if(runnerFragment instanceof SpeedTestRunnerFragment && ((SpeedTestRunnerFragment)runnerFragment).testRunner != null
				&& !((SpeedTestRunnerFragment)runnerFragment).testRunner.isFinished()){
			confirmStop();
		}
		else{
			if (m() instanceof MainActivity){
				((MainActivity)m()).showHomeFragment();
			}
		}
		
	}
	
}
