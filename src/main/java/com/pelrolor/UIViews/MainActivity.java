package com.pelrolor.UIViews;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelrolor.Historic.CycleHistoric;
import com.pelrolor.JobClass.AppSettings;
import com.pelrolor.UIComponents.NavigationMenu.MenuListFragment;
import com.pelrolor.Utils.HistoricSharer;
import com.pelrolor.euroconsumers.R;

/**
 * Main Activity containing the fragment management
 */
public class MainActivity extends BaseActivity {


    /**
     * Reference to the current content fragment
     */
    private Fragment currentFragment;

    /**
     * Reference to the current back handler if needed
     */
    protected BackHandler backHandler;

    /**
     * Setter to the back handler
     * @param b the back handler
     */
    public void setBackHandler(BackHandler b){
        backHandler = b;
    }

    /**
     * Reference to the job controller
     */
    AppSettings jobController;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        if(b != null){
            getFragmentManager().getFragment(b, "mContent");
        }

        // Falls back to the home page when no content fragment has been set.
        if(currentFragment == null) {
            currentFragment = new HomeFragment();
        }
        setContentView(R.layout.content_frame);
        f().a().b(R.id.content_frame, currentFragment).a();
        // Set the menu frame
        a(R.layout.menu_frame);

        f().a().b(R.id.menu_frame, new MenuListFragment()).a();
        // The same AppSettings instance is started here and in onRestart, and stopped in onStop.
        jobController = AppSettings.getInstance(this);
        jobController.start();
    }

    /**
     * Displays the given fragment in the content frame
     * @param fragment the fragment to display
     */
    public void showFragment(Fragment fragment){
        currentFragment = fragment;
        f().a().b(R.id.content_frame, fragment).a();
        i().a();
    }

    /**
     * Displays the HomeFragment, home page of the application
     */
    public void showHomeFragment(){
        // Unlike showFragment, this leaves currentFragment unchanged.
        f().a().b(R.id.content_frame, new HomeFragment()).a();
    }


    /**
     * Creates an HistoricSharer for the given Historic
     * @param historic the historic to be shared
     */
	@SuppressLint("NewApi")
	public void shareHistoric(CycleHistoric historic) {
		new HistoricSharer(this).share(historic);
	}

    /**
     * While a handler is registered, the default back behaviour is never run, so the handler alone
     * decides what back does.
     */
    @Override
    public void onBackPressed() {
        // Delegate to the back handler if any
        if(backHandler != null) {
            backHandler.handleBack();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the handler so this activity no longer holds the fragment that registered it.
        backHandler = null;
        super.onDestroy();
    }
	
	@Override
    protected void onRestart(){
		super.onRestart();
		jobController.start();
	}

	@Override
    protected void onStop(){
		jobController.stop();
		super.onStop();
	}

    
}
