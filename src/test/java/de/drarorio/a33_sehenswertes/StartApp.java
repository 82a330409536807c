package de.drarorio.a33_sehenswertes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Starts the app in its host, Robolectric, through the
 * manifest's launcher, against the server that http.proxyHost/http.proxyPort name, and prints the
 * rows that the category screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity main = (MainActivity) MainActivityTest.load(launcher, launch, R.id.progressBar3);
        ListView list = main.getListView();
        System.out.println(launcher.getSimpleName() + " shows " + list.getCount() + " rows:");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(MainActivityTest.row(list, i, R.id.name) + " | " + MainActivityTest.row(list, i, R.id.info)
                    + " | " + MainActivityTest.row(list, i, R.id.zahl));
        }
    }
}
