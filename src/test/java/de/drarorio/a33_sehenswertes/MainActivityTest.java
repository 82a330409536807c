/*
 * Robolectric tests for the category screen and the sight list it opens, run against the local
 * sights server that setUp points the HTTP proxy at. load builds an activity through its whole
 * start-up, then polls the main looper until the given progress bar is GONE. row renders one
 * adapter row and reads a TextView from it. Seite3infoActivityTest and StartApp call both helpers,
 * so changing their signatures affects those files too.
 */
package de.drarorio.a33_sehenswertes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // StandIn.use starts the server process only on its first call. Calling it in every setUp
        // also moves the proxy port back to that server when an earlier test's StandIn.reply
        // changed it.
        StandIn.use();
    }

    /** Starts the activity and waits until its list has loaded, which hides the progress bar. */
    static <T extends Activity> T load(Class<T> type, Intent intent, int progressBar) throws Exception {
        // setup() carries the activity through create, start and resume, so the load has begun
        // before the wait starts. await gives up with "timed out" after 200 polls of 50 ms, about
        // ten seconds.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StandIn.await(() -> activity.findViewById(progressBar).getVisibility() == View.GONE);
        return activity;
    }

    static String row(ListView list, int position, int id) {
        // Passing null as convertView makes the adapter build a fresh row, so any position can be
        // read without scrolling the ListView.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCategoriesWithNameInfoAndCount() throws Exception {
        MainActivity main = load(MainActivity.class, null, R.id.progressBar3);
        ListView list = main.getListView();
        // Each zahl value is the number of sights the server counts for that category's kat, so
        // adding a sight to the data changes these expectations.
        assertEquals(3, list.getCount());
        assertEquals("Burgen", row(list, 0, R.id.name));
        assertEquals("Burgen und Schlösser an Rhein und Mosel", row(list, 0, R.id.info));
        assertEquals("2", row(list, 0, R.id.zahl));
        assertEquals("Museen", row(list, 2, R.id.name));
        assertEquals("1", row(list, 2, R.id.zahl));
    }

    @Test
    public void warnsWithoutNetwork() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, ConnectionDetector.isConnectingToInternet answers false. The
        // dialog is read straight after setup, with no wait.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Kein Internet", shadowOf(dialog).getTitle());
        assertEquals("Sie müssen Internet aktivieren!!!", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void tappingACategoryListsItsSights() throws Exception {
        MainActivity main = load(MainActivity.class, null, R.id.progressBar3);
        ListView categories = main.getListView();
        // A click only records the intent the screen would start, and load then builds
        // Seite2Activity from it.
        categories.performItemClick(null, 1, categories.getItemIdAtPosition(1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ListView sights = load(Seite2Activity.class, intent, R.id.progressBar2).getListView();
        assertEquals(2, sights.getCount());
        assertEquals("Loreley", row(sights, 0, R.id.name));
        assertEquals("Mittelrhein", row(sights, 0, R.id.region));
        assertEquals("Drachenfels", row(sights, 1, R.id.name));
        assertEquals("Siebengebirge", row(sights, 1, R.id.region));
    }

    @Test
    public void aReplyThatIsNoArrayLeavesTheListsEmpty() throws Exception {
        // Every request now gets this object, which is no JSON array. Both screens must still hide
        // their progress bars, or load times out.
        HttpServer server = StandIn.reply("{\"fehler\":\"keine Daten\"}");
        try {
            assertEquals(0, load(MainActivity.class, null, R.id.progressBar3).getListView().getCount());
            Intent intent = new Intent().putExtra("selectedid", "10");
            assertEquals(0, load(Seite2Activity.class, intent, R.id.progressBar2).getListView().getCount());
        } finally {
            // The proxy port still names this stopped server, and the next setUp points it back.
            server.stop(0);
        }
    }
}
