/*
 * Application base class whose onCreate publishes process-wide static state: the debug flag, the
 * default shared preferences, and the app's MainActivity and AppService classes found by naming
 * convention. Ecpm and BaseService read these statics, so they hold valid values only after
 * onCreate has run.
 */
package mobi.ixlarel.library.core.component;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public abstract class BaseApp extends Application implements GradleConfigType {
    public static Class MainActivityClass;
    public static Class AppServiceClass;
    public static boolean IsDebug;
    public static SharedPreferences Prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        IsDebug = isGradleDebugMode();
        Prefs = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            String packageName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).applicationInfo.className;
            // Both classes are looked up in the same package as the application class, so
            // "com.example.App" gives "com.example.MainActivity" and "com.example.AppService". If
            // a lookup fails, the trace is printed and that field stays null.
            MainActivityClass = Class.forName(packageName.substring(0, packageName.lastIndexOf(".")) + ".MainActivity");
            AppServiceClass = Class.forName(packageName.substring(0, packageName.lastIndexOf(".")) + ".AppService");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
