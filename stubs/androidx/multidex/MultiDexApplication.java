// Stand-in for androidx.multidex, which no reachable registry serves. The platforms this runs on
// load every dex file themselves, so there is nothing to install.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
