/*
 * Robolectric tests for the sight detail screen: its texts and distance, the loading panel on bad
 * replies, the maps button, the drawer's nearby searches and reading aloud. setUp points the HTTP
 * proxy at the local sights server, grants fine location and places the phone in Koblenz through
 * the network provider, so a distance can be computed. open starts the screen and waits until the
 * R.id.layoutapp panel is INVISIBLE. text reads a TextView only while it is visible, so null in an
 * assert means the view is hidden. Tests that need Maps call installMaps first, because without it
 * the fab starts no activity.
 */
package de.drarorio.a33_sehenswertes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Seite3infoActivityTest {

    /**
     * This is the package the geo intents are expected to name, and installMaps registers an
     * activity under it.
     */
    private static final String MAPS = "com.google.android.apps.maps";

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIn.use();
        // The phone stands in Koblenz.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = application.getSystemService(LocationManager.class);
        // AppLocationService asks a provider for a location only while that provider is enabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location koblenz = new Location(LocationManager.NETWORK_PROVIDER);
        koblenz.setLatitude(50.3569);
        koblenz.setLongitude(7.5890);
        // simulateLocation makes the shadow report this fix as the provider's last known location,
        // which is what getLastKnownLocation answers.
        shadowOf(locationManager).simulateLocation(koblenz);
    }

    private static Seite3infoActivity open(Intent intent) throws Exception {
        Seite3infoActivity activity = Robolectric.buildActivity(Seite3infoActivity.class, intent).setup().get();
        // The wait is on the panel, not the picture, because the image may arrive later.
        // tappingASightShowsItsDetails waits for the image separately.
        StandIn.await(() -> activity.findViewById(R.id.layoutapp).getVisibility() == View.INVISIBLE);
        return activity;
    }

    private Seite3infoActivity open(String id) throws Exception {
        // The extra key is the same one MainActivityTest passes to Seite2Activity.
        return open(new Intent(application, Seite3infoActivity.class).putExtra("selectedid", id));
    }

    private static String text(Seite3infoActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static Menu drawerMenu(Seite3infoActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private void installMaps() {
        ComponentName maps = new ComponentName(MAPS, MAPS + ".MapsActivity");
        // Registering the activity alone is not enough. The filter for VIEW, DEFAULT and the geo
        // scheme is what lets a geo: view intent resolve to it.
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    /** Plays the drawer's slide: the host draws no frames, and each frame calls computeScroll. */
    private static void slide(DrawerLayout drawer) {
        // Sixty frames of 16 ms give the looper about 960 ms, enough for an open or close to
        // finish before isDrawerOpen is checked.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void tappingASightShowsItsDetails() throws Exception {
        // Category 10 is expected to list two sights, which are tapped in turn below.
        Intent byKat = new Intent().putExtra("selectedid", "10");
        Seite2Activity list = MainActivityTest.load(Seite2Activity.class, byKat, R.id.progressBar2);
        ListView sights = list.getListView();
        for (int position = 0; position < 2; position++) {
            sights.performItemClick(null, position, sights.getItemIdAtPosition(position));
            // Each tap records an intent, and open builds the detail screen from that intent.
            Seite3infoActivity detail = open(shadowOf(list).getNextStartedActivity());
            ImageView image = detail.findViewById(R.id.imageView);
            // The picture arrives after the panel hides, so the test waits for the image on its
            // own.
            StandIn.await(() -> image.getDrawable() != null);
            if (position == 0) {
                assertEquals("Burg Eltz", text(detail, R.id.nameTextView));
                assertEquals("Burg Eltz steht seit über 850 Jahren im Besitz derselben Familie.",
                        text(detail, R.id.descriptionTextView));
                // The distance is measured from the Koblenz fix and shown with one decimal and "
                // Km". Moving the fix in setUp changes both expected values.
                assertEquals("24.5 Km", text(detail, R.id.distanceTextView));
            } else {
                assertEquals("Reichsburg Cochem", text(detail, R.id.nameTextView));
                assertEquals("38.0 Km", text(detail, R.id.distanceTextView));
            }
        }
    }

    @Test
    public void distanceIsHiddenWithoutGpsOrLocation() throws Exception {
        // gps is null for this one sight, so no distance can be shown even though the phone's
        // position is known.
        HttpServer server = StandIn.reply("[{\"id\":\"9\",\"kat\":\"10\",\"name\":\"Ohne Ort\",\"region\":\"\","
                + "\"info\":\"Text\",\"bild\":\"http://sights-server.example/android/img/eltz.png\",\"gps\":null,"
                + "\"bild1\":\"\",\"bild2\":\"\",\"bild3\":\"\",\"bild4\":\"\",\"karte\":\"\",\"url\":\"\"}]");
        try {
            Seite3infoActivity activity = open("9");
            assertEquals("Ohne Ort", text(activity, R.id.nameTextView));
            assertNull(text(activity, R.id.distanceTextView));
        } finally {
            server.stop(0);
        }
        // reply left the proxy on the stopped server. use points it back at the sights server
        // without starting that server again.
        StandIn.use();
        shadowOf(application.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Seite3infoActivity activity = open("101");
        assertEquals("Burg Eltz", text(activity, R.id.nameTextView));
        assertNull(text(activity, R.id.distanceTextView));
    }

    @Test
    public void aBadReplyHidesTheLoadingPanel() throws Exception {
        // An HTML page is no JSON at all, and [] holds no row for id 101. In both cases the panel
        // must still end up hidden, or open times out.
        for (String reply : new String[] {"<html>Fehler</html>", "[]"}) {
            HttpServer server = StandIn.reply(reply);
            try {
                Seite3infoActivity activity = open("101");
                assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutapp).getVisibility());
            } finally {
                server.stop(0);
            }
        }
    }

    @Test
    public void floatingButtonShowsTheSightInMapsWhereInstalled() throws Exception {
        Seite3infoActivity activity = open("101");
        activity.findViewById(R.id.fab).performClick();
        // Before installMaps nothing handles the geo intent, so the click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        installMaps();
        activity.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The query is the sight's name, with its space encoded as %20.
        assertEquals("geo:0,0?q=Burg%20Eltz", intent.getDataString());
        assertEquals(MAPS, intent.getPackage());
        // Maps comes to the front: the screen pauses, and it is still there on the way back.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // These calls run the pause and resume lifecycle directly, as when Maps covers the screen
        // and then uncovers it.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        assertEquals("Burg Eltz", text(activity, R.id.nameTextView));
    }

    @Test
    public void drawerSearchesNearbyAndClosesItself() throws Exception {
        installMaps();
        Seite3infoActivity activity = open("101");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // items and searches pair by index: each drawer entry must start a maps search for the
        // word at the same position.
        int[] items = {R.id.nav_camera, R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_manage};
        String[] searches = {"Restaurants", "Museum", "Tankstellen", "Parken"};
        for (int i = 0; i < items.length; i++) {
            // The drawer is opened again on each round, because picking an entry closes it.
            drawer.openDrawer(GravityCompat.START);
            slide(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            drawerMenu(activity).performIdentifierAction(items[i], 0);
            slide(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Every search centres on the same point, and that point differs from the phone's
            // Koblenz fix.
            assertEquals("geo:50.2057,7.3367?q=" + searches[i], intent.getDataString());
            assertEquals(MAPS, intent.getPackage());
        }
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        // With the drawer open, back must close it and leave the activity running, as the two
        // asserts check.
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void readsAloudInTheChosenLanguage() throws Exception {
        Seite3infoActivity activity = open("101");
        drawerMenu(activity).performIdentifierAction(R.id.nav_sprache, 0);
        // This picks item 1 of the language dialog. The toast and the stored currentChoice value
        // of 1 both confirm the choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Englisch", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("currentChoice", 0));

        // A detail screen opened later reads aloud in the stored language too.
        Seite3infoActivity later = open("102");
        drawerMenu(later).performIdentifierAction(R.id.nav_send, 0);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine does not report readiness by itself, so the test calls onInit with
        // SUCCESS before it checks the language and the spoken text.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the host's engine is ready
        assertEquals(Locale.ENGLISH, tts.getCurrentLanguage());
        // The spoken text keeps the <i> markup that the description carries.
        assertEquals("Die <i>Reichsburg</i> thront hoch über der Stadt Cochem.", tts.getLastSpokenText());
        drawerMenu(later).performIdentifierAction(R.id.nav_stop, 0);
        // nav_stop must stop the engine that belongs to the later screen.
        assertTrue(tts.isStopped());
    }
}
