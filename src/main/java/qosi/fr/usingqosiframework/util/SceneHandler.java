/*
 * Caches transition Scenes by layout resource id and records which one is current. get builds a
 * Scene on first request, and its enter action updates currentScene and tells the registered
 * callback. isBaseScene and getCurrentScene therefore reflect the last scene entered, not the last
 * one requested.
 */
package qosi.fr.usingqosiframework.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.transitionseverywhere.Scene;

public class SceneHandler {

    private SparseArray<Scene> scenes = new SparseArray<>();
    private final Context context;
    private final ViewGroup rootView;
    /**
     * Holds 0 until some scene's enter action runs.
     */
    private int currentScene;
    private int baseSceneRes;
    private SceneCallback callback;

    public interface SceneCallback {
        void onSceneEnter(int nextScene);
    }

    public SceneHandler(Context context, ViewGroup rootView, int baseScene) {
        this.context = context;
        this.rootView = rootView;
        this.baseSceneRes = baseScene;
    }

    /**
     * Only one callback is kept: registering again replaces it, and unregister drops it so entered
     * scenes no longer report out.
     */
    public void registerCallback(SceneCallback callback) {
        this.callback = callback;
    }

    public void unregister() {
        this.callback = null;
    }

    public boolean isBaseScene() {
        return currentScene == baseSceneRes;
    }

    public int getCurrentScene() {
        return currentScene;
    }

    public Scene getBase() {
        return get(baseSceneRes);
    }

    public Scene get(int sceneRes) {
        Scene scene = scenes.get(sceneRes);
        if (scene == null) {
            scene = initScene(sceneRes);
        }
        return scene;
    }

    /**
     * The Scene is stored under sceneRes, so this handler creates at most one Scene per layout id.
     */
    private Scene initScene(final int sceneRes) {

        Scene scene = Scene.getSceneForLayout(rootView, sceneRes, context);
        scene.setEnterAction(new Runnable() {
            @Override
            public void run() {

                currentScene = sceneRes;
                if (callback != null) {
                    callback.onSceneEnter(sceneRes);
                }
            }
        });
        scenes.append(sceneRes, scene);
        return scene;
    }
}
