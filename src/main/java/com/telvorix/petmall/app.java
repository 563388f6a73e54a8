/*
 * Holds the application instance and tracks every created activity, through lifecycle callbacks,
 * until it is destroyed, so exit can finish them all. The language setting lives in the "Language"
 * preferences under key "Language", where "default" means the system language; setLanguage stores
 * a value and passes the resolved code to BaseUtil. IMLogin only sets the account id on the
 * UserInfo singleton.
 */
package com.telvorix.petmall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.qcloud.timchat.model.UserInfo;
import com.telvorix.common.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application: keeps the open activities for exit(), the stored language and the IM login.
 */
public class app extends Application {

    /**
     * Set in onCreate; it is null until the application has been created.
     */
    private static app instance;
    /** Where the chat screen was opened from ("customList" for the customer service). */
    public static String ImType = "";
    /**
     * Holds only activities that are created and not yet destroyed.
     */
    private final List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) { activityList.add(activity); }
            public void onActivityDestroyed(Activity activity) { activityList.remove(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
        });
    }

    public static app getInstance() {
        return instance;
    }

    /** Finishes every open activity. */
    public void exit() {
        // Loops over a copy, so removals by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
    }

    /** The stored language; "default" or none gives the system language. */
    public static String getLanguage(Context context) {
        // Example: the stored value "default" on a device set to French gives "fr".
        String language = context.getSharedPreferences("Language", Context.MODE_PRIVATE).getString("Language", "default");
        if (language.equals("default")) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    public static void setDefaultLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        // Writes "default" only when no value exists yet, so a chosen language is never
        // overwritten.
        if (!sp.contains("Language")) {
            // commit writes synchronously, so a getLanguage call right after this sees the value.
            sp.edit().putString("Language", "default").commit();
        }
    }

    public static void setLanguage(Context context, String language) {
        context.getSharedPreferences("Language", Context.MODE_PRIVATE).edit().putString("Language", language).commit();
        // BaseUtil gets the resolved code, so "default" reaches it as the system language and
        // never as the word "default".
        BaseUtil.setLanguage(getLanguage(context));
    }

    /** Logs the account into the IM service. */
    public static void IMLogin(String imAccount) {
        UserInfo.getInstance().setId(imAccount);
    }
}
