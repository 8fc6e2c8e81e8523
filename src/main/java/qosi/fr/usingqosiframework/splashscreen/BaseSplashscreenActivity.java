/*
 * Reads launch options from the starting intent, keeps them in preferences, then gets permissions,
 * authenticates with QOSI and moves to the home screen once scenarios arrive. A subclass calls
 * askAllPermissions: if every permission is held it sets up system metrics, starts authentication
 * and location tracking and runs themeInitTimer. If not, it requests them with code 0, and
 * onRequestPermissionsResult sets up the granted parts and then authenticates anyway. A successful
 * authentication builds the scenario ViewModel, whose first emission navigates home and finishes
 * this activity, and stores the history database size. Codes 2, 3 and 4 are handled here, but only
 * code 0 is requested in this class.
 */
package qosi.fr.usingqosiframework.splashscreen;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.data.helper.SystemMetricHelper;
import qosi.fr.usingqosiframework.home.Navigator;
import qosi.fr.usingqosiframework.util.PermissionUtil;

import melnenix.QOSI;
import melnenix.TestModule.Model.Exceptions.QSGenericException;
import melnenix.Utils.MyUtils;
import melnenix.Webservices.APIServices.IApiCompletionHandler;
import melnenix.Webservices.QSApiError;

import timber.log.Timber;

/**
 * This class is the base screen for all splash screens
 */
public abstract class BaseSplashscreenActivity extends AppCompatActivity {

    protected ScenariosListViewModel scenariosListViewModel;
    /**
     * Optional timer that subclasses may assign; it is started only in the all-permissions-held
     * branch of askAllPermissions.
     */
    protected CountDownTimer themeInitTimer;

    protected boolean shouldBeConnectedToApp = false;

    protected boolean autolaunch = false;
    protected boolean autokill = false;
    protected String locationType = null;
    /**
     * Stays -1 only when there is no intent; with an intent, a missing extra makes it 0.
     */
    protected long autokillDelay = -1;
    protected boolean logMode = false;
    protected String testType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent!=null){

            // Missing boolean extras read as false, and missing string extras as null, so testType
            // can become null here.
            autolaunch = intent.getBooleanExtra("autolaunch", false);
            autokill = intent.getBooleanExtra("autokill", false);
            locationType = intent.getStringExtra("location_type");
            autokillDelay = intent.getLongExtra("autokill_delay", 0);
            logMode= intent.getBooleanExtra("log_mode", false);
            testType = intent.getStringExtra("test_type");

            // we save these values for later use
            MyUtils.savePreference(this, "autolaunch", autolaunch);
            // Stored so later screens can read these flags without the launching intent.
            MyUtils.savePreference(this, "autokill", autokill);
            MyUtils.savePreference(this, "log_mode", logMode);
            MyUtils.savePreference(this, "test_type", testType);

            // Saved only when present, so a location type stored by an earlier launch is kept when
            // the extra is absent.
            if (locationType!=null){
                MyUtils.savePreference(this, "location_type", locationType);
            }

            // In log mode every option is logged, and the autokill delay is also shown as a toast,
            // e.g. "0" when the extra was not passed.
            if (logMode){
                Log.d("autolaunch", String.valueOf(autolaunch));
                Log.d("autokill", String.valueOf(autokill));
                Log.d("autokill_delay", String.valueOf(autokillDelay));

                Toast.makeText(this, String.valueOf(autokillDelay), Toast.LENGTH_SHORT).show();
                Log.d("location_type", String.valueOf(locationType));
                Log.d("test_type", String.valueOf(testType));
            }

        }
        else {
            // no parameters passed, we use standalone mode
            Log.d("QOSI5GMARK", "We are in standalone mode");
        }

    }

    /**
     * Builds the ViewModel and its observer only once, so repeated successful authentications add
     * no second observer. The scenario list navigates home, and the splash screen ends behind it.
     */
    protected void initScenarioViewModel() {
        // Go to home once the scenarios are loaded
        if (scenariosListViewModel == null) {
            scenariosListViewModel = ViewModelProviders.of(this).get(ScenariosListViewModel.class);
            // Observing with the activity as lifecycle owner delivers values only while it is
            // active. Any value, whatever the list holds, triggers navigation.
            scenariosListViewModel.getScenarioMutableLiveData().observe(this, saList -> {
                Navigator.startSplashToHome(this);
                finish();
            });
        }
    }

    protected void askAllPermissions(String[] permissions) {
        // The granted path sets up SystemMetricHelper before building the location tracker, the
        // same order the permission callbacks use.
        if (PermissionUtil.checkMultiplePermissions(this, permissions)) {
            SystemMetricHelper.init(getApplicationContext());
            // Authentication completes asynchronously, so the location tracker and the timer start
            // without waiting for its result.
            doAuthentication();
            SystemMetricHelper.buildLocationTracker();
            if (themeInitTimer != null) {
                themeInitTimer.start();
            }
        } else {
            // Request code 0 routes the answer to the first case of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 0);
        }
    }

    protected void doAuthentication() {
        try {
            // Success and error arrive through the handler. The two exceptions caught below cover
            // failures raised synchronously by the call itself.
            QOSI.authenticate(getApplicationContext(), "YOUR_APP_ID", "YOUR_SECRET_KEY", new IApiCompletionHandler<String>() {
                @Override
                public void onSuccess(String response) {
                    Timber.d("authentication successful ! ");
                    // Repeated successes reuse the existing ViewModel, so navigation is wired only
                    // once.
                    initScenarioViewModel();
                    // save db size in app settings
                    saveHistoryDatabaseSize();
                }

                @Override
                public void onError(QSApiError errCode, String errMsg, Object context) {
                    Timber.d("authentication error :" + errCode.name() + " => " + errMsg);
                    // The application context is used because the callback can arrive after the
                    // activity is gone.
                    Toast.makeText(getApplicationContext(), R.string.error_server_unreachable, Toast.LENGTH_LONG).show();

                }
            });
        } catch (IncompatibleClassChangeError e) {
            e.printStackTrace();
            Timber.d("Authentication failed: " + e.getMessage());
        } catch (QSGenericException e) {
            e.printStackTrace();
        }
    }

    // save history db size
    protected void saveHistoryDatabaseSize() {
        MyUtils.savePreference(this, "history_db_size", QOSI.getHistoryDatabaseSize());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes 2 and 3 read only the first result. Code 4 authenticates whether or not storage is
        // granted.
        switch (requestCode) {
            case 0:
                // Each permission is matched by name. Any permission other than phone state and
                // fine location is ignored.
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.READ_PHONE_STATE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                SystemMetricHelper.init(getApplicationContext());
                            } else {
                                // A phone-state denial only shows an information dialog. The flow
                                // still goes on to authentication.
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle("Permission indispensable");
                                builder.setMessage(getString(R.string.message_permission_phone_denied, getString(R.string.app_name)));
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.show();
                            }
                            break;
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                SystemMetricHelper.init(getApplicationContext());
                                SystemMetricHelper.buildLocationTracker();
                            }
                            break;
                    }
                }
                // Runs once after the whole loop, whatever was granted or denied.
                doAuthentication();
                break;

            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("coarse location permission granted");
                    SystemMetricHelper.init(getApplicationContext());
                    SystemMetricHelper.buildLocationTracker();
                } else {
                    Timber.d("coarse location permission NOT granted");
                }
                break;

            case 3:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("read phone state permission granted");
                    SystemMetricHelper.init(getApplicationContext());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Permission indispensable");
                    builder.setMessage(getString(R.string.message_permission_phone_denied, getString(R.string.app_name)));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();

                    Timber.d("read phone state permission NOT granted");
                }
                break;

            case 4:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("write external storage permission granted");
                } else {
                    Timber.d("storage permission NOT granted");
                }
                doAuthentication();
                break;
        }
    }
}
