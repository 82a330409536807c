/*
 * Shows the entries of one category picked in MainActivity. sehenswertesOperation reads the
 * "selectedid" extra, sends it with cp=10 as a form-encoded POST body, and reads the UTF-8 reply.
 * onPostExecute parses the JSON array into display maps (name, region) and, at the same indexes,
 * one-entry id maps. A row click reads the id back from that second list and opens
 * Seite3infoActivity with it.
 */
package de.drarorio.a33_sehenswertes;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Seite2Activity extends ListActivity {

    private ProgressBar pb;
    private LinearLayout linearLayout;
    /**
     * Given to execute, but the connection is opened on the address without a query; cp and pkat
     * travel in the POST body.
     */
    String uri="http://tourist-data.example/tourist_app.php?cp=10&pkat=";
    /**
     * Holds the last reply; it stays "" if the first request fails, which JSONArray then rejects.
     */
    String result ="";
    InputStream is = null;
    List<String> results=new ArrayList<>();
    String id;
    /**
     * Scratch values for the row being parsed; they end up holding the last element's values.
     */
    String pid,pkat,pname,pregion,pinfo;
    JSONObject json_data;
    /**
     * Key for each row's id map; the click handler strips "id=" to recover the value, so the key
     * must stay "id".
     */
    public static final String TAG_ID="id";
    private static final String TAG_NAME = "name";
    private static final String TAG_INFO = "info";
    private static final String TAG_REGION="region";

    String data;
    String data1;
    String data2;
    int values;
    String values1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seite2);

        // The net effect is a visible bar during loading, hidden in onPostExecute.
        pb = findViewById(R.id.progressBar2);
        pb.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);

        sehenswertesOperation s =new sehenswertesOperation();
        s.execute(uri);

    }
    private class sehenswertesOperation extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            String ar= getIntent().getStringExtra("positionpage");
            if(ar !=null){
                ar.trim().equals("");
            }
            String bs=getIntent().getStringExtra("positionbs");
            if(bs !=null){
                bs.trim().equals("");
            }
            String cp=getIntent().getStringExtra("positioncp");
            if(cp !=null){
                cp.trim().equals("");
            }
            // Category value set by MainActivity's click; URLEncoder.encode below needs it to be
            // non-null.
            String selectedid=getIntent().getStringExtra("selectedid");




            String inputStr;
            String urlLink = urls[0];
            try {
                // Builds the form body; for example, selectedid "3" gives "cp=10&pkat=3", and a
                // space in the value would be sent as "+".
                data1= URLEncoder.encode("cp","UTF-8")+"="+ URLEncoder.encode("10","UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                data2= URLEncoder.encode("pkat","UTF-8")+"="+URLEncoder.encode(selectedid,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }



            data=data1+"&"+data2;
            Uri builduri=Uri.parse("http://tourist-data.example/tourist_app.php").buildUpon().build();
            URL url = null;
            try {
                url = new URL(builduri.toString());
                HttpURLConnection con=(HttpURLConnection)url.openConnection();
                // Output must be enabled before getOutputStream, and the body written and closed
                // before getInputStream, which sends the request and waits for the reply.
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Accept-Language","UTF-8");

                OutputStreamWriter wr= new OutputStreamWriter(con.getOutputStream());
                wr.write(data);
                wr.close();
                StringBuilder sb=new StringBuilder();
                // The reply is decoded as UTF-8 whatever the platform default is.
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(),
                        "utf-8"));
                while ((inputStr=br.readLine())!=null){
                    sb.append(inputStr+"\n");
                }
                br.close();
                con.disconnect();
                result=sb.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
        protected void onPostExecute(String joResult) {
            // Parallel to fillMapsname: index i in both lists belongs to array element i.
            final List<HashMap<String, String>> valueListid=new ArrayList<>();
            try{
                JSONArray jArray = new JSONArray(joResult);
                List<HashMap<String, String>> fillMapsname = new ArrayList<>();//Hier werden Namen getutzt
                for (int i = 0; i < jArray.length(); i++) {
                    HashMap<String, String> mapName = new HashMap<>();
                    HashMap<String,String> mapId=new HashMap<>();//Hier werden id getutzt
                    json_data=jArray.getJSONObject(i);
                    // Each object needs id, kat, name and region; a missing key throws and ends
                    // the loop before the adapter is set.
                    pid=json_data.get("id").toString();
                    pkat=json_data.get("kat").toString();
                    pname=json_data.get("name").toString();
                    pregion=json_data.get("region").toString();

                    mapId.put(TAG_ID,pid);
                    mapName.put(TAG_NAME,pname);
                    mapName.put(TAG_REGION,pregion);
                    fillMapsname.add(mapName);
                    valueListid.add(mapId);
                }
                // Each row map's name and region go into the TextViews name and region of layout
                // seit2.
                final SimpleAdapter simpleAdapter=new SimpleAdapter(Seite2Activity.this,fillMapsname,R.layout.seit2,new String[] {TAG_NAME,TAG_REGION}
                        ,new int[]{R.id.name,R.id.region});
                setListAdapter(simpleAdapter);
                ListView lv=getListView();



                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item id equals the position, so this picks the matching id map.
                        // Example: {id=17} prints as "{id=17}", removing braces gives "id=17", and
                        // removing the prefix leaves "17".
                        int getthungkat=(int)id;
                        String obKat=valueListid.get(getthungkat).toString();

                        String strkat=obKat.replaceAll("\\{|\\}","");
                        String wkat2=strkat.replaceAll("id=","");


                        // The recovered id is passed under the same extra name, "selectedid", that
                        // this activity itself reads.
                        Intent intent3=new Intent(Seite2Activity.this,Seite3infoActivity.class);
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
