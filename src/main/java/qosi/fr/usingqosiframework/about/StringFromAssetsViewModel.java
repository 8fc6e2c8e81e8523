package qosi.fr.usingqosiframework.about;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The legal texts shipped in the app's assets: index 0 the terms and conditions, index 1 the
 * privacy policy. They are read once, on the first call to getStringsMutableLiveData, and the
 * LiveData then holds them (a missing file gives an empty text).
 */
public class StringFromAssetsViewModel extends ViewModel {

    static final String[] ASSET_FILES = {"terms_and_conditions.txt", "privacy_policy.txt"};

    private final MutableLiveData<List<String>> strings = new MutableLiveData<>();

    public LiveData<List<String>> getStringsMutableLiveData(Context context) {
        if (strings.getValue() == null && context != null) {
            AssetManager assets = context.getApplicationContext().getAssets();
            List<String> texts = new ArrayList<>();
            for (String file : ASSET_FILES) {
                texts.add(read(assets, file));
            }
            strings.setValue(Collections.unmodifiableList(texts));
        }
        return strings;
    }

    /**
     * The text at index (0 terms, 1 privacy), or "" before the texts are loaded.
     */
    public String getString(int index) {
        List<String> texts = strings.getValue();
        return texts == null || index < 0 || index >= texts.size() ? "" : texts.get(index);
    }

    private static String read(AssetManager assets, String file) {
        try (InputStream in = assets.open(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
