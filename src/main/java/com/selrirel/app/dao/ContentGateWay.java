/*
 * A single shared instance that reads JSON content from the app's assets with Gson and keeps the
 * user token in the default shared preferences. setAssets must be called before findById, because
 * the asset manager field starts out null.
 */
package com.selrirel.app.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Reads the bundled content and keeps the user data in the default shared preferences.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ContentGateWay {
    static final String USER_TOKEN_KEY = "selrirel-user-token";
    static final String DEVICE_TOKEN_KEY = "selrirel-device-token";
    protected final String TAG = getClass().getSimpleName();

    @RootContext
    Context context;
    private AssetManager assets;

    public void setAssets(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Reads the asset {@code <id>.json}; null when there is none.
     */
    public <T> T findById(Class<T> type, String id) {
        // An id of col12067-ch2 reads col12067-ch2.json. A missing file throws IOException and
        // returns null, while malformed JSON throws Gson's unchecked exception, which is not
        // caught here.
        try (Reader reader = new InputStreamReader(assets.open(id + ".json"), "UTF-8")) {
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            Log.w(TAG, "-- no content " + id, e);
            return null;
        }
    }

    public UserData readUserData() {
        SharedPreferences preferences = preferences();
        return new UserData(preferences.getString(USER_TOKEN_KEY, null), preferences.getString(DEVICE_TOKEN_KEY, null));
    }

    public void saveUserData(UserData userData) {
        // Only the user token is written. The device token stored under its own key is read but
        // not changed here.
        preferences().edit().putString(USER_TOKEN_KEY, userData.getUserToken()).apply();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
