/*
 * Shows the details of one sight. At start it reads the saved speech language and takes a network
 * position, then runs infoOperation. Its background step posts the sight id from the launching
 * intent to the server, and its UI step fills in the name, description, image and a rounded
 * distance from the JSON reply. The fields filled there (pname, pinfo, pgps) are shared with the
 * floating button and the navigation drawer, which open map searches around the sight, read the
 * description aloud through TextToSpeech, or open a dialog that stores the speech language in the
 * default SharedPreferences. These actions read the fields as they stand, so before the task
 * finishes they are still null.
 */
package de.drarorio.a33_sehenswertes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Seite3infoActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    TextView txtLat;
    String lat;

    /**
     * Created anew by each macheInfos call, stopped in onPause and from the drawer, and shut down
     * in onDestroy.
     */
    private TextToSpeech tts;
    private String sprache;
    String speechText;
    /**
     * Holds the last setLanguage result. It keeps its previous value when item matches none of the
     * six indexes.
     */
    int result1;

    /**
     * Filled only by onLocationChanged. Without a position both stay 0.0, and the distance view is
     * then hidden instead of being computed from them.
     */
    private double latitude;
    private double longitude;
    /**
     * Passed to execute in onCreate. doInBackground builds its request from its own address and
     * post body instead.
     */
    String uri = "http://sights-server.example/tourist_app.php?cp=10&pid=";
    String URL = "http://sights-server.example/android/img/";
    String pkat, pname,pid, pbild, pinfo, pgps, pb1, pb2, pb3, pb4, pregion, pkarte, purl,pzeit;

    /**
     * Same labels and order as in the language dialog. The index into this order is what item
     * stores.
     */
    final CharSequence [] items = { "Deutsch","Englisch","Französisch","Italienisch","Japanisch","Hochchinesisch"};
    int [] currentChoice;
    int values;
    String values1;
    int item1;
    /**
     * Index of the speech language (0 = Deutsch … 5 = Hochchinesisch), loaded from the
     * "currentChoice" preference with 0 as the default.
     */
    int item;

    AppLocationService appLocationService;
    /**
     * Network position taken once in onCreate before the task starts. onPostExecute checks it for
     * null to decide whether the distance can be shown.
     */
    Location nwLocation;
    LocationManager mlocManager;
    protected Context context;

    protected LocationManager locationManager;
    protected LocationListener locationListener;

    protected boolean gps_enabled,network_enabled;

    protected String latitude1,longitude1;
    String provider;

    InputStream is=null;
    /**
     * Starts empty and is overwritten only when a reply is fully read. After a failed request,
     * onPostExecute therefore receives "" and takes its JSONException path.
     */
    String result = "";

    LinearLayout loadingLayout;
    private LinearLayout linearLayout;
    private ProgressBar pb;
    ImageButton search;
    private System system;
    JSONObject json_data;

    List<String> results = new ArrayList<>();
    private AnimatedStateListDrawable inflater;

    final CharSequence [] items1 = {"50 m","100 m","150 m","200 m",};

    String data,data1,data2;
    /**
     * Does the network request off the main thread and then updates the views on it. loadingLayout
     * must already be set, which onCreate does before calling execute.
     */
    private class infoOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... string) {
            // The sight id comes from the intent that started this activity, so the request needs
            // no task arguments.
            String selectedid = getIntent().getStringExtra("selectedid");//erhaltet intent

            try {
                data1 = URLEncoder.encode("cp", "UTF-8") + "=" + URLEncoder.encode("10", "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            try {
                // Encodes both name and value, so the body becomes for example "cp=10&pid=42" for
                // the id "42".
                data2 = URLEncoder.encode("pid", "UTF-8") + "=" + URLEncoder.encode(selectedid, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            data = data1+"&"+data2;
            Uri md = Uri.parse("http://sights-server.example/tourist_app.php").buildUpon().build();
            try {
                URL url = new URL(md.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // setDoOutput is required before getOutputStream so the form body can be written.
                // The writer is closed before the reply is read so the request is complete.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Language", "UTF-8");
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.close();

                StringBuilder sb = new StringBuilder();
                BufferedReader read = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));

                String line;
                while ((line = read.readLine()) != null) {
                    // readLine drops line ends, so "\n" is put back. JSON parsing is not affected
                    // by the extra whitespace.
                    sb.append(line + "\n");
                }
                read.close();
                conn.disconnect();
                result = sb.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;

        }

        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String results) {
            Double bishern;
            Double richtig;

            try {
                // An empty or non-array reply throws here. The catch then hides the loading view
                // and leaves every view untouched.
                JSONArray jArray = new JSONArray(results);


                // Each pass overwrites the same fields, so with several objects the values of the
                // last one remain. With an empty array the fields keep their earlier values, null
                // on first load.
                for (int i = 0; i < jArray.length(); i++) {

                    json_data = jArray.getJSONObject(i);
                    pid = json_data.get("id").toString();
                    pkat = json_data.get("kat").toString();
                    pname = json_data.get("name").toString();
                    pbild = json_data.get("bild").toString();
                    pinfo = json_data.get("info").toString();
                    pregion = json_data.get("region").toString();
                    pgps = json_data.get("gps").toString();
                    pb1 = json_data.get("bild1").toString();
                    pb2 = json_data.get("bild2").toString();
                    pb3 = json_data.get("bild3").toString();
                    pb4 = json_data.get("bild4").toString();
                    pkarte = json_data.get("karte").toString();
                    purl = json_data.get("url").toString();


                }
            } catch (JSONException e) {
                // Hides the loading overlay on the error path too, so the screen is never blocked
                // by the spinner.
                loadingLayout.setVisibility(View.INVISIBLE);
                return;
            }

            ImageView imageView =findViewById(R.id.imageView);
            Picasso.with(Seite3infoActivity.this).load(pbild).into(imageView);

            // The server text "null" is treated like a missing value, because toString of a JSON
            // null yields that word.
            if (pinfo==null || pinfo.trim().equals("") || pinfo.equals("null")){

                TextView textView_info= findViewById(R.id.descriptionTextView);
                textView_info.setVisibility(View.GONE);
            } else {
                TextView textView_info= findViewById(R.id.descriptionTextView);
                // The description is rendered as HTML, so markup such as <b> from the server
                // appears formatted.
                textView_info.setText((Html.fromHtml(pinfo)));
            }

            if (pname == null || pname.trim().equals("")|| pname.equals("null")) {

                TextView textView_name= findViewById(R.id.nameTextView);
                textView_name.setVisibility(View.GONE);
            } else {

                TextView textView_name= findViewById(R.id.nameTextView);
                textView_name.setText((Html.fromHtml(pname)));

            }
            if (pgps == null || pgps.trim().equals("")|| pgps.equals("null")) {

                TextView textView_distanz= findViewById(R.id.distanceTextView);
                textView_distanz.setVisibility(View.GONE);

            } else {
                if (nwLocation != null) {
                    // pgps is expected as "lat,lon". For example "48.1,11.5" gives breite 48.1 and
                    // laenge 11.5.
                    String[] parts = pgps.split(",");
                    double breite = Double.parseDouble(parts[0]);
                    double laenge = Double.parseDouble(parts[1]);
                    double eins = neueDistanz(latitude,longitude,breite,laenge);
                    // auf halbe Kilometer runden
                    long zwei = Math.round(eins*2);
                    bishern = (double) zwei;
                    richtig = bishern/2;
                    TextView textView_distanz= findViewById(R.id.distanceTextView);
                    textView_distanz.setText((Html.fromHtml(richtig+" Km")));
                }else{
                    TextView textView_distanz= findViewById(R.id.distanceTextView);
                    textView_distanz.setVisibility(View.GONE);
                }
            }
            // Reached after the views are filled, so the content becomes visible at once with no
            // half-filled state.
            loadingLayout.setVisibility(View.INVISIBLE);

        }

    }
    
    // Entfernung zweier GPS-Koordinaten in km (Naeherung fuer kurze Strecken)
    public static double neueDistanz(double lat1,double lon1, double lat2, double lon2)
    {
        double dx = Math.cos((lat1 + lat2) / 2.0 * 0.01745329252) * 111.3;
        double dLat = (lat1 - lat2) * 111.3;
        double dLon = dx * (lon1 - lon2);

        double ergebnis = Math.sqrt(dLat * dLat + dLon * dLon);

        return ergebnis;

    }

    /**
     * Returns metres, unlike neueDistanz, which returns kilometres. Location.distanceTo is
     * symmetric, so the swapped point order does not change the result.
     */
    public double neueDistanz1(double lat1, double lon1, double lat2, double lon2) {
        Location loc1= new Location("");
        loc1.setLatitude(lat2);
        loc1.setLongitude(lon2);

        Location loc2= new Location("");
        loc2.setLatitude(lat1);
        loc2.setLongitude(lon1);

        Float distanceInMeters = loc1.distanceTo(loc2);
        return distanceInMeters;
    }

    //gerundete Ausgabe
    static void gerundeteAusgabe(double zahl, int stellen) {
        StringBuilder vorlage = new StringBuilder(",##0.");          // Muster anlegen
        // mit vorangestelltem Tausendertrennzeichen und einem Punkt
        // als Dezimaltrennzeichen

        for (int i = 0; i < stellen; i++) {
            vorlage.append("0");                                      // und anschließend mit stellen-vielen 0en
        }

        DecimalFormat deff = new DecimalFormat(vorlage.toString());
        deff.setRoundingMode(RoundingMode.HALF_UP);             // aufrunden/abschneiden wie in der Schule gelernt
        System.out.println(deff.format(zahl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seite3info);

        loadingLayout =findViewById(R.id.layoutapp);
        LoadPreferences();
        appLocationService = new AppLocationService(
                Seite3infoActivity.this);

        nwLocation = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);

        // When no position is available, latitude and longitude stay 0.0 and only nwLocation being
        // null keeps the distance hidden.
        if (nwLocation != null) // Position nur uebernehmen, wenn ein Standort vorliegt
        {onLocationChanged(nwLocation);}

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Schwebender Button
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches Maps for the sight's name. pname is set only once the background task
                // has finished.
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(pname) ));
                intent1.setPackage("com.google.android.apps.maps");
                // resolveActivity returns null when Maps is not installed, so the click then does
                // nothing instead of throwing.
                if (intent1.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent1);
                }
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Async Task starten, um die Daten vom Server einzulesen und zu verarbeiten.
        new infoOperation().execute(uri);
    }

    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // A back press first closes an open drawer and only leaves the activity when the drawer is
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {
            super.onBackPressed();

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops speech when the screen leaves the foreground. The engine is kept so it can still
        // be shut down in onDestroy.
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The four map entries differ only in the search term. Each centres a Maps search on the
        // sight's "lat,lon" from pgps, with a resolveActivity check as on the floating button.
        if (id == R.id.nav_camera) {
            Uri gmmIntentUri = Uri.parse("geo:"+pgps+"?q=Restaurants");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);

            }


        } else if (id == R.id.nav_gallery) {
            Uri gmmIntentUri = Uri.parse("geo:"+pgps+"?q=Museum");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);

            }


        } else if (id == R.id.nav_slideshow) {

            Uri gmmIntentUri = Uri.parse("geo:"+pgps+"?q=Tankstellen");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);

            }

        } else if (id == R.id.nav_manage) {

            Uri gmmIntentUri = Uri.parse("geo:"+pgps+"?q=Parken");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);

            }

        } else if (id == R.id.nav_send) {
            // Reads the description aloud in the language stored at the last LoadPreferences call.
            macheInfos(pinfo);

        } else if (id == R.id.nav_stop) {
            if (tts != null) {
                tts.stop();
            }
        } else if (id == R.id.nav_sprache) {
            AlertDialog();
        }

        // The drawer is closed for every entry, and returning true marks the entry as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void macheInfos(final String text){
        // Stored in a field so the init callback, which runs later, can read the text.
        speechText = text;
        if (tts != null) {
            // Each call shuts down the previous engine before a new one is created, so only one
            // engine exists at a time.
            tts.shutdown();
        }
        // Speech cannot start at once: setLanguage and speak are valid only after initialisation,
        // so both run inside onInit.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if(i== TextToSpeech.SUCCESS){
                    if (item == 0){
                        result1 = tts.setLanguage(Locale.GERMANY);
                    }

                    if (item == 1){
                        result1 = tts.setLanguage(Locale.ENGLISH);
                    }

                    if (item == 2){
                        result1 = tts.setLanguage(Locale.FRANCE);
                    }
                    if (item == 3){
                        result1 = tts.setLanguage(Locale.ITALIAN);
                    }

                    if (item == 4){
                        result1 = tts.setLanguage(Locale.JAPANESE);
                    }
                    if (item == 5){
                        result1 = tts.setLanguage(Locale.CHINESE);
                    }
                    // A missing or unsupported language is only logged. speak is still called, so
                    // the engine then uses whatever language it has.
                    if ( result1 == TextToSpeech.LANG_MISSING_DATA ||
                            result1 == TextToSpeech.LANG_NOT_SUPPORTED){
                        Log.e("TTS", "This Language is not supported");
                    }
                    speak(speechText);
                }

                else{
                    Log.e("TTS", "Initilization Failed!");
                }

            }
        });

    }
    private void speak(String s){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
        }else {
            tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Called at start and after each dialog choice. item holds the speech language, and item1
     * holds "currentChoice1", defaulting to 0.
     */
    private void LoadPreferences() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        item = preferences.getInt("currentChoice", 0);

        item1 = preferences.getInt("currentChoice1", 0);

    }



    /**
     * The choice applies to the next macheInfos call. Speech that is already playing keeps its
     * language until the entry is tapped again.
     */
    public void AlertDialog() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor edit = preferences.edit();//bearbeitung

        // Integer Array definieren für currentChoice, standard choice is 0 (first select option)
        final int[] currentChoice = {preferences.getInt("currentChoice", 0)};

        // mögliche Auswahl

        final CharSequence[] items = {"Deutsch", "Englisch", "Französisch", "Italienisch", "Japanisch", "Hochchinesisch"};

        // Erstellung eines Dialog Box Objekte
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);

        // Erstellung des Titels
        alertDialog2.setTitle("Sprache Ausgeben");


        // Symbol in dieser Dialog Box
        alertDialog2.setIcon(R.drawable.audioicon);

        // Single choice auf items setzen
        alertDialog2.setSingleChoiceItems(items, currentChoice[0], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {


                // All six cases act alike apart from the index: show the label, store the index
                // under "currentChoice" and write "fCode". An index outside 0–5 stores nothing.
                switch (item) {
                    case 0:
                        Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
                        currentChoice[0] = 0;
                        //Aufbewahrung in den SharedPreferences
                        edit.putInt("currentChoice", currentChoice[0]);
                        //Mit einer SharedPreferences.Editor
                        edit.putString("fCode", "*67*");
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so the LoadPreferences call below already sees the new index.
                        edit.apply();
                        break;
                    case 1:

                        Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
                        currentChoice[0] = 1;
                        //Aufbewahrung in den SharedPreferences
                        edit.putInt("currentChoice", currentChoice[0]);
                        //Mit einer SharedPreferences.Editor
                        edit.putString("fCode", "*67*");
                        edit.apply();
                        break;
                    case 2:

                        Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
                        currentChoice[0] = 2;
                        //Aufbewahrung in den SharedPreferences
                        edit.putInt("currentChoice", currentChoice[0]);
                        //Mit einer SharedPreferences.Editor
                        edit.putString("fCode", "*67*");
                        edit.apply();
                        break;
                    case 3:
                        Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
                        currentChoice[0] = 3;
                        //Aufbewahrung in den SharedPreferences
                        edit.putInt("currentChoice", currentChoice[0]);
                        //Mit einer SharedPreferences.Editor
                        edit.putString("fCode", "*67*");
                        edit.apply();
                        break;
                    case 4:

                        Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
                        currentChoice[0] = 4;
                        //Aufbewahrung in den SharedPreferences
                        edit.putInt("currentChoice", currentChoice[0]);
                        //Mit einer SharedPreferences.Editor
                        edit.putString("fCode", "*67*");
                        edit.apply();
                        break;
                    case 5:

                        Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
                        currentChoice[0] = 5;
                        //Aufbewahrung in den SharedPreferences
                        edit.putInt("currentChoice", currentChoice[0]);
                        //Mit einer SharedPreferences.Editor
                        edit.putString("fCode", "*67*");
                        edit.apply();
                        break;


                }
                LoadPreferences();
                // A single tap both saves the choice and closes the dialog, so no confirm button
                // is needed.
                dialog.cancel();
            }
        });

        // Dialog Box erstellen und anzeigen
        AlertDialog alertDialog3 = alertDialog2.create();
        alertDialog3.show();
    }

    public void onClick(View v) {
        return;
    }
}
