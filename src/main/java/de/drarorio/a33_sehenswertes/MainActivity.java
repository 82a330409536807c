/*
 * Loads a list of categories from a fixed web address and shows them in a list. After the layout
 * is set it checks connectivity, warning the user if there is none, and then starts katOperation.
 * That task downloads the JSON text off the UI thread and, in onPostExecute, turns each array
 * element into two entries at the same index: a display map (name, info, zahl) for the adapter and
 * a one-entry map holding the category value. A row click reads the category value back from the
 * second list and opens Seite2Activity with it.
 */
package de.drarorio.a33_sehenswertes;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ListActivity {

    private TextView mTextMessage;

    private ProgressBar pb;
    /**
     * Fixed endpoint fetched with a plain GET; the reply must be a JSON array of objects that each
     * carry kat, name, info, bild, zahl and id.
     */
    String uri="http://tourist-data.example/tourist_kat_app.php";
    /**
     * Body of the last download; it is only overwritten after a complete read, so after a failed
     * first download the task returns the empty string, which JSONArray rejects.
     */
    String result ="";
    InputStream is = null;
    List<String> results=new ArrayList<>();
    String pid;
    JSONObject json_data;
    /**
     * Scratch values for the row being parsed; after the loop they hold the last element's values.
     */
    String pkat,pname,pinfo,pbild,pzahl;

    ConnectionDetector cd;
    // flag for Internet connection status
    Boolean isInternetPresent = false;
    /**
     * Key for each row's category value; the click handler strips exactly "wkat=" to recover the
     * value, so both places must match.
     */
    private static final String TAG_NKAT = "wkat";
    private static final String TAG_NAME = "name";
    private static final String TAG_INFO = "info";
    private static final String TAG_BILD = "bild";
    private static final String TAG_ZAHL = "zahl";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The two visibility calls leave the bar visible while the download runs; onPostExecute
        // hides it again.
        pb = findViewById(R.id.progressBar3);
        pb.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);

        // No connection only raises a dialog; the download below still starts, and if it fails the
        // list stays empty.
        cd = new ConnectionDetector(getApplicationContext());
        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (!isInternetPresent) {
            // Internet connection is not present
            // Ask user to connect to Internet
            showAlertDialog(MainActivity.this, "Kein Internet",
                    "Sie müssen Internet aktivieren!!!", false);
        }


        katOperation s =new katOperation();
        s.execute(uri);
    }

    /**
     * The OK listener is empty, so pressing the button just closes the dialog.
     */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(message);
        // Setting alert dialog icon
        alertDialog.setIcon(R.drawable.aa);
        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }
    /**
     * doInBackground runs on a worker thread; onPostExecute runs on the UI thread, where the
     * adapter and listener may be set.
     */
    private class katOperation extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            String inputStr;
            StringBuffer stringBuffer=new StringBuffer();
            String urlLink = urls[0];
            URL url = null;
            try {
                url = new URL(urlLink);
                HttpURLConnection con=(HttpURLConnection)url.openConnection();
                InputStream in=con.getInputStream();
                BufferedReader br=new BufferedReader(new InputStreamReader(in));
                // readLine drops line breaks, so one is appended per line; the extra whitespace
                // does not affect JSON parsing.
                while ((inputStr=br.readLine())!=null){
                    stringBuffer.append(inputStr+"\n");
                }
                br.close();
                con.disconnect();
                result=stringBuffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String joResult) {

            // Parallel to fillMapsname: index i in both lists comes from array element i, which
            // the click handler depends on.
            final List<HashMap<String, String>> valueListid=new ArrayList<>();
            try{
                JSONArray jArray = new JSONArray(joResult);
                List<HashMap<String, String>> fillMapsname = new ArrayList<>();//Hier werden Namen getutzt
                for (int i = 0; i < jArray.length(); i++) {
                    HashMap<String, String> mapName = new HashMap<>();
                    HashMap<String,String> mapId=new HashMap<>();
                    json_data=jArray.getJSONObject(i);
                    // get throws JSONException for a missing key, which ends the loop before any
                    // adapter is set; the progress bar is still hidden.
                    pkat=json_data.get("kat").toString();
                    pname=json_data.get("name").toString();
                    pinfo=json_data.get("info").toString();
                    pbild=json_data.get("bild").toString();
                    pzahl=json_data.get("zahl").toString();
                    pid=json_data.get("id").toString();
                    mapName.put(TAG_NAME,pname);
                    mapId.put(TAG_NKAT,pkat);
                    mapName.put(TAG_INFO,pinfo);
                    mapName.put(TAG_ZAHL,pzahl);
                    fillMapsname.add(mapName);
                    valueListid.add(mapId);
                }
                // Each row map's name, info and zahl values go into the TextViews name, info and
                // zahl of seit1, paired by array position.
                SimpleAdapter simpleAdapter=new SimpleAdapter(MainActivity.this
                        ,fillMapsname
                        ,R.layout.seit1
                        ,new String[]{TAG_NAME,TAG_INFO,TAG_ZAHL}
                        ,new int[]{R.id.name,R.id.info,R.id.zahl});
                setListAdapter(simpleAdapter);
                ListView lv=getListView();


                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // SimpleAdapter uses the position as the item id, so this indexes the
                        // parallel list. Example: the map {wkat=3} prints as "{wkat=3}", removing
                        // braces gives "wkat=3", and removing the prefix leaves "3".
                        int getthungkat=(int)id;
                        String obKat=valueListid.get(getthungkat).toString();
                        String strkat=obKat.replaceAll("\\{|\\}","");
                        String wkat2=strkat.replaceAll("wkat=","");

                        Intent intent3=new Intent(MainActivity.this,Seite2Activity.class);
                        // Sends the whole display map's toString, such as {name=…, info=…, zahl=…}
                        // in HashMap order, rather than a single field.
                        intent3.putExtra("selected",getListView().getAdapter().getItem(position).toString());
                        intent3.putExtra("selectedid",wkat2);
                        startActivity(intent3);
                    }
                });

            } catch (JSONException e) {
            }

            // Hiding progress bar
            pb.setVisibility(View.GONE);
        }
        protected void onProgressUpdate(Integer... values) {
            pb.setProgress(values[0]);
        }
    }
}
