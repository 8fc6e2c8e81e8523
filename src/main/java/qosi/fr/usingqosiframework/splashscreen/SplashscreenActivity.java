package qosi.fr.usingqosiframework.splashscreen;

import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.util.PermissionUtil;
import qosi.fr.usingqosiframework.util.UiUtil;

import melnenix.QOSI;
import melnenix.TestModule.Model.Exceptions.QSGenericException;
import melnenix.Webservices.APIServices.IApiCompletionHandler;
import melnenix.Webservices.QSApiError;

import timber.log.Timber;

/**
 * Splash screen of the app
 */
public class SplashscreenActivity extends BaseSplashscreenActivity {

    private boolean mRetryingAuthentication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtil.hideActionBar(this);

        setContentView(R.layout.activity_splashscreen);
        ButterKnife.bind(this);

        // Timber.tag applies only to the next log call on this thread.
        Timber.tag("BaseSplashActivity");

        // Runs on every creation. When everything is already granted, authentication starts
        // immediately.
        askAllPermissions(PermissionUtil.mEuroconsumersPermissions);
    }

    /**
     * As in the base, an API error shows a toast with no retry. A QSGenericException shows its
     * message and, unless already inside that call, calls askAllPermissions again, which re-runs
     * authentication when all permissions are held. IncompatibleClassChangeError is not caught here.
     */
    @Override
    protected void doAuthentication() {
        try {


            QOSI.authenticate(getApplicationContext(), "YOUR_APP_ID", "YOUR_SECRET_KEY", new IApiCompletionHandler<String>() {
                @Override
                public void onSuccess(String response) {
                    Timber.d("authentication successful ! ");
                    initScenarioViewModel();
                    // save db size in app settings
                    saveHistoryDatabaseSize();

                }

                @Override
                public void onError(QSApiError errCode, String errMsg, Object context) {
                    Timber.d("authentication error :" + errCode.name() + " => " + errMsg);
                    Toast.makeText(getApplicationContext(), R.string.error_server_unreachable, Toast.LENGTH_LONG).show();


                }
            });
        } catch (QSGenericException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            if (!mRetryingAuthentication) {
                mRetryingAuthentication = true;
                try {
                    askAllPermissions(PermissionUtil.mEuroconsumersPermissions);
                } finally {
                    mRetryingAuthentication = false;
                }
            }

        }
    }
}
