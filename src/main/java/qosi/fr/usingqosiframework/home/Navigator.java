/*
 * Static helpers that start the home, test scenario and test result screens from a given activity.
 * The test and result helpers copy the Bundle's entries onto the Intent as extras.
 */
package qosi.fr.usingqosiframework.home;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import qosi.fr.usingqosiframework.base.BaseNavigator;
import qosi.fr.usingqosiframework.test.result.TestResultActivity;
import qosi.fr.usingqosiframework.test.running.TestScenarioActivity;

public class Navigator extends BaseNavigator {

    public static void startSplashToHome(AppCompatActivity from){
        from.startActivity(new Intent(from, BottomHomeActivity.class));
    }

    public static void startTestProcess(AppCompatActivity from, Bundle bundle){
        Intent intent = new Intent(from, TestScenarioActivity.class);
        intent.putExtras(bundle);
        from.startActivity(intent);
    }

    public static void startResultProcess(AppCompatActivity from, Bundle bundle){
        Intent intent = new Intent(from, TestResultActivity.class);
        // A null bundle starts the result screen with no extras.
        if(bundle!=null){
            intent.putExtras(bundle);
        }
        from.startActivity(intent);
    }

}
