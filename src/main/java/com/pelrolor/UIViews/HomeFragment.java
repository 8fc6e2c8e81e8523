/*
 * Home dashboard that, each time its view is created, reads stored test results and their
 * per-transfer details to show the test count, the average FULL-test score, the average download
 * rate and a data consumption figure, each styled with spans in two fonts. onCreate prepares the
 * settings, data store, app version code and typefaces that onCreateView and refreshStatistics
 * rely on. onCreateView wires the navigation buttons to MainActivity, offers a dialog to reset
 * results, and reloads dispatcher data when the app version changes or a preference flag requests
 * it. It also shows a disclaimer dialog until that disclaimer is accepted, and a back press
 * finishes the activity.
 */
package com.pelrolor.UIViews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolor.Constants.Protocol;
import com.pelrolor.Constants.ScenarioType;
import com.pelrolor.Constants.Unit;
import com.pelrolor.Historic.CycleHistoric;
import com.pelrolor.Historic.DetailHistoric;
import com.pelrolor.JobClass.AppSettings;
import com.pelrolor.UIComponents.CustomTypefaceSpan;
import com.pelrolor.Utils.AppUtils;
import com.pelrolor.Utils.DetailHistoricDatabase;
import com.pelrolor.Utils.HistoricDatabase;
import com.pelrolor.data.DataStore;
import com.pelrolor.data.DispatcherDataLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Fragment used as a home screen.
 */
public class HomeFragment extends Fragment implements OnClickListener, BackHandler {

  public static String TAG = HomeFragment.class.getSimpleName();

  /**
   * Stays -1 until onCreate reads it from the package info; onCreateView compares it with the
   * stored version code.
   */
  int appVersionCode = -1;

  TextView numberOfTestsTextView;
  TextView averageScoreTextView;
  TextView averageBitrateTextView;
  TextView dataConsoTextView;

  TextView fullTestTextView;
  ImageView numberOfTestsImageView;
  ImageView averageScoreImageView;
  ImageView averageBitrateImageView;
  ImageView dataConsoImageView;

  Resources resources;
  HistoricDatabase historicDatabase;
  DetailHistoricDatabase detailHistoricDatabase;
  ArrayList<CycleHistoric> historics;
  ArrayList<DetailHistoric> detailHistorics;
  /**
   * Accumulators that refreshStatistics resets or reassigns on every call, so repeated refreshes
   * do not add up.
   */
  int testCount;
  int fullTestCount;
  int fullTestScoreSum;
  float totalDownloadSum;
  int downloadCount;
  int averageScore;
  float averageDownload;
  public static DecimalFormat decimalFormat = new DecimalFormat("0.00");

  /**
   * Taken as a string from AppSettings and shown verbatim, followed by the file-unit label.
   */
  String dataConsumption;

  /**
   * latoRegular and latoRegularAlt load the same font file as separate Typeface objects; the spans
   * use latoHeavy for numbers and latoRegularAlt for labels.
   */
  Typeface latoRegular, latoHeavy, latoRegularAlt;

  // Jobs
  AppSettings configManager;
  DataStore dataStore;
  DispatcherDataLoader dispatcherDataLoader;

  boolean unusedFlagA = false;
  boolean unusedFlagB = false;

  Unit unit;

  /**
   * Default mandatory Android constructor.
   */
  public HomeFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    e(true);

    configManager = AppSettings.getInstance(getActivity());
    dataStore = new DataStore(getActivity());

    // A failed package lookup only prints the stack trace, and appVersionCode stays -1.
    try {
      PackageInfo pInfo =
          getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
      appVersionCode = pInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    resources = getActivity().getResources();

    // Created in onCreate because onCreateView and refreshStatistics need them when building
    // spans.
    latoRegular = Typeface
        .createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
    latoHeavy = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Heavy.ttf");
    latoRegularAlt = Typeface
        .createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(com.pelrolor.euroconsumers.R.layout.home_fragment, container, false);
    // unit must be set before refreshStatistics runs, since it is passed to computeBitrate and
    // getUnitLabel.
    unit = AppUtils.getUnit(getActivity());
    ( (MainActivity) getActivity()).setBackHandler(this);

    // The fragment itself handles these four clicks, and onClick routes them by view id.
    rootView.findViewById(com.pelrolor.euroconsumers.R.id.navigationDrawerButton).setOnClickListener(this);
    rootView.findViewById(com.pelrolor.euroconsumers.R.id.fullTestLayout).setOnClickListener(this);
    rootView.findViewById(com.pelrolor.euroconsumers.R.id.barometerButton).setOnClickListener(this);
    rootView.findViewById(com.pelrolor.euroconsumers.R.id.mapButton).setOnClickListener(this);

    fullTestTextView = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.fullTestTextView);
    fullTestTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf"));

    TextView contributionLabel = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.contributionLabel);
    contributionLabel.setTypeface(latoRegular);

    TextView dataUsedLabel = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.dataUsedLabel);
    dataUsedLabel.setTypeface(latoRegular);

    numberOfTestsTextView = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.numberOfTestsTextView);
    averageScoreTextView = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.averageScoreTextView);
    averageBitrateTextView = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.averageBitrateTextView);
    dataConsoTextView = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.dataConsoTextView);

    numberOfTestsImageView = (ImageView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.numberOfTestsImageView);
    averageScoreImageView = (ImageView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.averageScoreImageView);
    averageBitrateImageView = (ImageView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.averageBitrateImageView);
    dataConsoImageView = (ImageView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.dataConsoImageView);

    numberOfTestsImageView.setColorFilter(resources.getColor(com.pelrolor.euroconsumers.R.color.top_bar_color));
    averageScoreImageView.setColorFilter(resources.getColor(com.pelrolor.euroconsumers.R.color.top_bar_color));
    averageBitrateImageView.setColorFilter(resources.getColor(com.pelrolor.euroconsumers.R.color.top_bar_color));
    dataConsoImageView.setColorFilter(resources.getColor(com.pelrolor.euroconsumers.R.color.top_bar_color));

    // Kept in a final local so the click handler can inflate the dialog layout later.
    final LayoutInflater finalInflater = inflater;
    // Tapping the data consumption icon opens a confirmation dialog for erasing the results.
    dataConsoImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reset the results

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View customView = finalInflater.inflate(com.pelrolor.euroconsumers.R.layout.erase_results_popup, null);
        alertDialog.setView(customView);
        final AlertDialog eraseDialog = alertDialog.create();
        // The cancel listener does nothing, so cancelling only closes the dialog.
        eraseDialog.setOnCancelListener(new OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
          }
        });
        eraseDialog.show();

        customView.findViewById(com.pelrolor.euroconsumers.R.id.erase_cancel_button).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Cancel
            eraseDialog.dismiss();
          }
        });

        // On confirm, the handler calls clearAutocancelation on the data store and recomputes the
        // dashboard. It then replaces this fragment with a new HomeFragment through MainActivity,
        // and only then closes the dialog.
        customView.findViewById(com.pelrolor.euroconsumers.R.id.erase_ok_button).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // After the results have been removed update view
            dataStore.clearAutocancelation();
            refreshStatistics();
            if (getActivity() instanceof MainActivity) {
              HomeFragment homeFragment = new HomeFragment();
              ( (MainActivity) getActivity()).showFragment(homeFragment);
            }
            eraseDialog.dismiss();
          }
        });
      }
    });

    // Fill the dashboard with data
    refreshStatistics();

    // Monitor application version code in order to force dispatchor data reloading on each upgrade
    if (appVersionCode != AppUtils.getIntPreference(getActivity(), "4GMarkVersionCode", 0)) {
      // First startup or new app version
      resetDispatcherData();
      // Reached when the running version code differs from the stored one, which includes the
      // first start because the stored default is 0; resetDispatcherData has already stored the
      // new code and reloaded the data.
      showSettingsPopup();
      // Clears the flag, so the else-if branch below is skipped on the next view creation.
      AppUtils.putBooleanPreference(getActivity(), "should_update_external_datas", false);
    } else if (AppUtils.getBooleanPreference(getActivity(), "should_update_external_datas", false)) {
      // Used when the flag is set: dispatcher data is reloaded with the app version, operator,
      // device model, OS version and build number from AppSettings, passing 22 and an empty string
      // as shown.
      dispatcherDataLoader = new DispatcherDataLoader(
          getActivity(),
          22,
          configManager.getAppVersion(),
          configManager.getNetworkOperator(),
          configManager.getDeviceModel(),
          configManager.getOsVersion(),
          configManager.getBuildNumber(),
          "");
      dispatcherDataLoader.load();
      showSettingsPopup();
      // Clears the flag again, so this reload happens once for each time the flag is set.
      AppUtils.putBooleanPreference(getActivity(), "should_update_external_datas", false);
    }

    // The disclaimer appears only while its acceptance preference is unset and the use_disclaimer
    // string resource equals "true", so the resources alone can switch it off.
    if (!AppUtils.getBooleanPreference(getActivity(), "EuroconsumersDisclaimer", false)
        && resources.getString(com.pelrolor.euroconsumers.R.string.use_disclaimer).equals("true")) {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
      View customView = inflater.inflate(com.pelrolor.euroconsumers.R.layout.disclaimer_popup, null);
      alertDialog.setView(customView);
      final AlertDialog disclaimerDialog = alertDialog.create();
      // Cancelling only closes the dialog without storing acceptance, so the disclaimer appears
      // again on the next view creation.
      disclaimerDialog.setOnCancelListener(new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {

        }
      });
      disclaimerDialog.show();

      EditText disclaimerTerm = (EditText) customView.findViewById(com.pelrolor.euroconsumers.R.id.disclaimer_term_text);
      // Each box shows the title, then a blank line, then the body text.
      disclaimerTerm.setText(resources.getString(com.pelrolor.euroconsumers.R.string.disclaimer_term_title) + "\n\n" + resources.getString(com.pelrolor.euroconsumers.R.string.disclaimer_term_text));

      EditText disclaimerPolicy = (EditText) customView.findViewById(com.pelrolor.euroconsumers.R.id.disclaimer_policy_text);
      disclaimerPolicy.setText(resources.getString(com.pelrolor.euroconsumers.R.string.disclaimer_policy_title) +"\n\n" + resources.getString(com.pelrolor.euroconsumers.R.string.disclaimer_policy_text));

      Button cancelButton = (Button) customView.findViewById(com.pelrolor.euroconsumers.R.id.disclaimer_cancel_button);
      cancelButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Close the disclaimer and quit the application
          e(false);
          // Refusing the disclaimer finishes the hosting activity.
          getActivity().finish();
        }
      });

      final Button okButton = (Button) customView.findViewById(com.pelrolor.euroconsumers.R.id.disclaimer_ok_button);
      // Only this button stores acceptance, which stops the disclaimer from appearing again.
      okButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // OK
          AppUtils.putBooleanPreference(getActivity(), "EuroconsumersDisclaimer", true);
          disclaimerDialog.dismiss();
        }
      });

      final CheckBox checkDisclaimerTerm = (CheckBox) customView.findViewById(com.pelrolor.euroconsumers.R.id.disclaimer_term_checkbox);
      final CheckBox checkDisclaimerPolicy = (CheckBox) customView.findViewById(com.pelrolor.euroconsumers.R.id.disclaimer_policy_checkbox);
      // The two listeners mirror each other: each one reads the other box's current state, so OK
      // is enabled only while both boxes are checked and is disabled as soon as either is
      // unchecked.
      checkDisclaimerTerm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked && checkDisclaimerPolicy.isChecked()) {
            okButton.setEnabled(true);
          } else {
            okButton.setEnabled(false);
          }

        }
      });

      checkDisclaimerPolicy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked && checkDisclaimerTerm.isChecked()) {
            okButton.setEnabled(true);
          } else {
            okButton.setEnabled(false);
          }

        }
      });




    }
    return rootView;
  }

  @Override
  public void onClick(View v) {
    // Each case checks that the host is MainActivity before casting, so with any other host
    // activity the click does nothing.
    switch (v.getId()) {
      case com.pelrolor.euroconsumers.R.id.navigationDrawerButton:
        if (getActivity() instanceof MainActivity) {
          ( (MainActivity) getActivity()).getJobController().toggle();
        }
        break;
      case com.pelrolor.euroconsumers.R.id.barometerButton:
        if (getActivity() instanceof MainActivity) {
          BarometerFragment barometerFragment = new BarometerFragment();
          ( (MainActivity) getActivity()).showFragment(barometerFragment);
        }
        break;
      case com.pelrolor.euroconsumers.R.id.fullTestLayout:
        if (getActivity() instanceof MainActivity) {
          // The full test screen is created with an empty argument bundle.
          Fragment fullTest = FullTestFragment.newInstance(new Bundle());
          ( (MainActivity) getActivity()).showFragment(fullTest);
        }
        break;
      case com.pelrolor.euroconsumers.R.id.mapButton:
        if (getActivity() instanceof MainActivity) {
          MapFragment mapFragment = new MapFragment();
          ( (MainActivity) getActivity()).showFragment(mapFragment);
        }
        break;
    }
  }

  /**
   * Update device statistics with the last data.
   */
  private void refreshStatistics() {
    // Both databases are opened fresh on each call and closed at the end, so all reads must happen
    // between these calls.
    historicDatabase = new HistoricDatabase(getActivity());
    detailHistoricDatabase = new DetailHistoricDatabase(getActivity());
    historicDatabase.open();
    detailHistoricDatabase.open();
    historics = historicDatabase.getHistorics(false);
    detailHistorics = detailHistoricDatabase.getDetailHistorics();
    // Reset first, so a second call does not add to the previous totals.
    fullTestCount = 0;
    fullTestScoreSum = 0;
    totalDownloadSum = 0;
    downloadCount = 0;
    if (historics != null) {
      // testCount counts every entry, while averageScore uses only FULL entries.
      testCount = historics.size();
      for (int i = 0; i < historics.size(); i++) {
        CycleHistoric h = historics.get(i);
        if (h.getScenarioType() == ScenarioType.FULL) {
          fullTestCount++;
          fullTestScoreSum += h.getScore();
        }
        // The download average comes from the DL-protocol detail records of each entry, each
        // converted by computeBitrate from its own duration and data size.
        for (int j = 0; j < h.getDetails().size(); j++) {
          if (((DetailHistoric) h.getDetails().get(j)).getProtocol() == Protocol.DL) {
            DetailHistoric d = (DetailHistoric) h.getDetails().get(j);
            totalDownloadSum += AppUtils.computeBitrate(unit,d.getDuration(), d.getDataSize());
            downloadCount++;
          }
        }
      }
    } else {
      testCount = 0;
    }

    Spannable span;
    // The singular label is used only for exactly one test; the plural is used otherwise,
    // including zero.
    if (testCount == 1) {
      span = new SpannableString(
          testCount + resources.getString(com.pelrolor.euroconsumers.R.string.home_test));
      // Span offsets follow the text: with testCount 12 and a six-character label, the label spans
      // positions 2 to 8 in regular type.
      span.setSpan(
          new CustomTypefaceSpan("", latoRegularAlt), ("" + testCount).length(),
          ("" + testCount).length() + resources.getString(com.pelrolor.euroconsumers.R.string.home_test).length(),
          Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    } else {
      span = new SpannableString(
          testCount + resources.getString(com.pelrolor.euroconsumers.R.string.home_tests));
      span.setSpan(
          new CustomTypefaceSpan("", latoRegularAlt), ("" + testCount).length(),
          ("" + testCount).length() + resources.getString(com.pelrolor.euroconsumers.R.string.home_tests).length(),
          Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }
    // The digits of testCount, positions 0 to 2 for 12, are set in heavy type.
    span.setSpan(
        new CustomTypefaceSpan("", latoHeavy), 0, ("" + testCount).length(),
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    this.numberOfTestsTextView.setText(span);
    if (fullTestCount > 0) {
      // Integer division truncates the average score.
      averageScore = fullTestScoreSum / fullTestCount;
    } else
      averageScore = 0;
    if (downloadCount > 0)
      averageDownload = totalDownloadSum / downloadCount;
    else
      averageDownload = 0;
    dataConsumption = configManager.getDataConsumption();

    span = new SpannableString(
        averageScore + resources.getString(com.pelrolor.euroconsumers.R.string.result_points));
    span.setSpan(
        new CustomTypefaceSpan("", latoHeavy), 0, ("" + averageScore).length(),
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    span.setSpan(
        new CustomTypefaceSpan("", latoRegularAlt), ("" + averageScore).length(),
        ("" + averageScore).length() + resources.getString(com.pelrolor.euroconsumers.R.string.result_points)
            .length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    this.averageScoreTextView.setText(span);

    // The number is formatted again for each offset so the spans match the text: 3.5 becomes
    // "3.50", four characters in heavy type, followed by the unit label in regular type.
    span = new SpannableString(decimalFormat.format(averageDownload)+AppUtils.getUnitLabel(unit,getActivity()));
    span.setSpan(
        new CustomTypefaceSpan("", latoHeavy), 0, decimalFormat.format(averageDownload).length(),
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    span.setSpan(
        new CustomTypefaceSpan("", latoRegularAlt),
        decimalFormat.format(averageDownload).length(),
        decimalFormat.format(averageDownload).length() + AppUtils.getUnitLabel(unit,getActivity()).length(),
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    this.averageBitrateTextView.setText(span);

    // The consumption value fills the heavy part, and the file-unit label after it fills the
    // regular part.
    span = new SpannableString(
        dataConsumption + resources.getString(com.pelrolor.euroconsumers.R.string.result_test_fileUnit));
    span.setSpan(
        new CustomTypefaceSpan("", latoHeavy), 0, dataConsumption.length(),
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    span.setSpan(
        new CustomTypefaceSpan("", latoRegularAlt), dataConsumption.length(),
        dataConsumption.length() + resources.getString(com.pelrolor.euroconsumers.R.string.result_test_fileUnit)
            .length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    this.dataConsoTextView.setText(span);

    historicDatabase.close();
    detailHistoricDatabase.close();
  }

  /**
   * At first startup popup a message to present usage permission asked by the app.
   */
  private void showSettingsPopup() {
    // The dialog is built on every call but shown only when the cellular or GPS check fails; any
    // row whose check passes is hidden.
    final Dialog settingsDialog =
        new Dialog(getActivity(), com.pelrolor.euroconsumers.R.style.Theme_Dialog);
    settingsDialog.setContentView(com.pelrolor.euroconsumers.R.layout.settings_popup_layout);
    TextView consentTextView =
        (TextView) settingsDialog.findViewById(com.pelrolor.euroconsumers.R.id.monitorActivationTextView);
    consentTextView.setTypeface(latoRegularAlt);
    TextView cellularTextView =
        (TextView) settingsDialog.findViewById(com.pelrolor.euroconsumers.R.id.cellularActivationTextView);
    cellularTextView.setTypeface(latoRegularAlt);
    Button cellularButton =
        (Button) settingsDialog.findViewById(com.pelrolor.euroconsumers.R.id.cellularActivationButton);
    cellularButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the data roaming settings on API level 11 and later, and the general settings
        // screen below that.
        if (Build.VERSION.SDK_INT >= 11) {
          getActivity().startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        } else {
          getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
        }

      }
    });
    TextView gpsTextView =
        (TextView) settingsDialog.findViewById(com.pelrolor.euroconsumers.R.id.gpsActivationTextView);
    gpsTextView.setTypeface(latoRegularAlt);
    TextView gpsButton =
        (Button) settingsDialog.findViewById(com.pelrolor.euroconsumers.R.id.gpsActivationButton);
    gpsButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
      }
    });
    boolean shouldShowDialog = false;
    // Cellular counts as ready only when mobile data is not disabled, the operator name is
    // non-empty and contains no "Exception:" text, and cell info exists; any other case keeps the
    // cellular row and forces the dialog.
    if (!configManager.isMobileDataDisabled()
        && !(configManager.getNetworkOperator().equals(""))
        && !(configManager.getNetworkOperator().contains("Exception:"))
        && configManager.getCellInfo() != null) {
      cellularTextView.setVisibility(View.GONE);
      cellularButton.setVisibility(View.GONE);
    } else {
      shouldShowDialog = true;
    }
    // GPS only hides its row when enabled; when disabled it forces the dialog.
    if (configManager.isGpsEnabled()) {
      gpsTextView.setVisibility(View.GONE);
      gpsButton.setVisibility(View.GONE);

    } else {
      shouldShowDialog = true;
    }
    if (shouldShowDialog) {
      settingsDialog.show();

      // The buttons are wired after show, because they are looked up inside the shown dialog's
      // content.
      Button validationButton =
          (Button) settingsDialog.findViewById(com.pelrolor.euroconsumers.R.id.close_data_dialog);
      validationButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          settingsDialog.dismiss();
        }
      });
      TextView resumeButton =
          (TextView) settingsDialog.findViewById(com.pelrolor.euroconsumers.R.id.resumeTextView);
      resumeButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opens QualificationResultsActivity with the level-reminder flag false and the
          // qualification-issue flag true, then closes the popup.
          Intent qualReturnIntent = new Intent(getActivity(), QualificationResultsActivity.class);
          Bundle qualResultsBundle = new Bundle();
          qualResultsBundle.putBoolean(
              QualificationResultsActivity.EXTRA_IS_LEVEL_REMINDER_KEY,
              false);
          qualResultsBundle.putBoolean(
              QualificationResultsActivity.EXTRA_QUALIFICATION_ISSUE_KEY,
              true);
          qualReturnIntent.putExtras(qualResultsBundle);
          getActivity().startActivity(qualReturnIntent);
          settingsDialog.dismiss();
        }
      });




    }
  }

  /**
   * Used to force a new dispatchor update ( with the default one ).
   */
  private void resetDispatcherData() {
    // The current version code is stored first, so later view creations of the same version skip
    // the reset branch. The bundled default JSON is then loaded through one loader, before a
    // second loader built with device details calls load.
    AppUtils.putIntPreference(getActivity(), "4GMarkVersionCode", appVersionCode);
    dispatcherDataLoader = new DispatcherDataLoader(getActivity());
    dispatcherDataLoader.loadFromFile("dispatchor_data_default.json");
    dispatcherDataLoader = new DispatcherDataLoader(
        getActivity(),
        22,
        configManager.getAppVersion(),
        configManager.getNetworkOperator(),
        configManager.getDeviceModel(),
        configManager.getOsVersion(),
        configManager.getBuildNumber(),
        "");
    dispatcherDataLoader.load();
  }

  /**
   * Delegates to the superclass with no added behavior.
   */
  @Override
  public void e() {
    super.e();
  }

  @Override
  public void handleBack() {
    getActivity().finish();
  }

}
