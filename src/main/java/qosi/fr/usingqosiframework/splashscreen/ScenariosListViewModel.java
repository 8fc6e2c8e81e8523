package qosi.fr.usingqosiframework.splashscreen;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.TreeMap;

import melnenix.Database.room.Entities.QSScenario;
import qosi.fr.usingqosiframework.data.manager.ScenarioManager;

/**
 * The scenarios of the back end, by name, for the splash screen: the first call to
 * getScenarioMutableLiveData downloads them through ScenarioManager (which also migrates the old
 * version's history), and the LiveData then holds what was downloaded. A failed download posts
 * the scenarios ScenarioManager already holds, so the splash screen still opens home.
 */
public class ScenariosListViewModel extends AndroidViewModel {

    private final MutableLiveData<TreeMap<String, QSScenario>> scenarios = new MutableLiveData<>();
    private boolean loading;

    public ScenariosListViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<TreeMap<String, QSScenario>> getScenarioMutableLiveData() {
        if (!loading) {
            loading = true;
            ScenarioManager manager = ScenarioManager.getInstance();
            // the download answers on a worker thread: postValue hands the map to the main thread
            manager.setScenariosListener(scenarios::postValue);
            manager.loadScenarios(getApplication());
        }
        return scenarios;
    }
}
