/*
 * Works out at construction whether data collection is enabled, and keeps the result in a public
 * mutable flag. A value stored in a SharedPreferences file keyed by str comes first. If there is
 * none, the app manifest's meta-data is used. Otherwise the flag defaults to true.
 */
package app.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import events.EventPublisher;

public class DataCollectionSettings {
    public final SharedPreferences prefs;
    public final Context context;
    public final EventPublisher options;
    public boolean dataCollectionEnabled;

    public DataCollectionSettings(Context context, String str, EventPublisher publisher) {
        Context context2;
        // On Android N and later, the preferences come from device-protected storage, which is
        // readable before the user unlocks the device. Older versions use the given context as it
        // is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context2 = androidx.core.content.ContextCompat.createDeviceProtectedStorageContext(context);
            } else {
                context2 = null;
            }
        } else {
            context2 = context;
        }
        this.context = context2;
        // The file name ends with str, so each distinct str reads its own preference file.
        this.prefs = context2.getSharedPreferences("com.google.firebase.common.prefs:" + str, Context.MODE_PRIVATE);
        this.options = publisher;
        boolean enabled = true;
        // A stored key wins even if the manifest also sets one. The getBoolean default of true is
        // never used here, because contains was already checked.
        if (this.prefs.contains("firebase_data_collection_default_enabled")) {
            enabled = this.prefs.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager packageManager = this.context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        Bundle bundle = applicationInfo.metaData;
                        if (bundle != null && bundle.containsKey("firebase_data_collection_default_enabled")) {
                            enabled = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        this.dataCollectionEnabled = enabled;
    }
}
