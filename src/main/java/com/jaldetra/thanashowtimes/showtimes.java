/*
 * Shows film titles and showtimes scraped from a web page whose address arrives in the launching
 * Intent's "url" extra. onCreate loads a banner ad, then starts HttpTask only when a Wi-Fi or
 * mobile network is up, otherwise it shows a toast. HttpTask shows a spinner dialog, fetches and
 * parses the page with Jsoup off the UI thread, and hands the built text to the TextView. The
 * progress field is shared: the task creates the dialog before the fetch and dismisses it
 * afterwards.
 */
package com.jaldetra.thanashowtimes;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class showtimes extends ActionBarActivity {

    private ProgressDialog progress;
    private TextView txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showtimes);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adView2);
        adView.loadAd(adRequest);
        txt = findViewById(R.id.textView);
        Bundle extras = getIntent().getExtras();
        // The launching Intent must carry extras with a "url" entry, since getExtras() returns
        // null when it has none.
        String url = extras.getString("url");
        if(getNetwork()){
            new HttpTask(url).execute();
        }else{
            cantConnect();
        }
    }

    /**
     * Returns true when either Wi-Fi or mobile reports connected or connecting; any exception
     * while querying leaves the result false.
     */
    public boolean getNetwork(){
        boolean WIFI = false;
        boolean MOBILE = false;
        boolean isConnect = false;
        try {
            ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo m3G = CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // getNetworkInfo returns null for a network type the device lacks, so each result is
            // checked before use.
            if (m3G != null){
                MOBILE = m3G.isConnectedOrConnecting();
            }
            if (mWifi != null){
                WIFI = mWifi.isConnectedOrConnecting();
            }

            if (WIFI || MOBILE) {
                isConnect = true;
            } else {
                isConnect = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnect;
    }

    public void cantConnect(){
        Toast.makeText(getBaseContext(), "ขณะนี้ไม่สามารถเชื่อมต่ออินเตอร์เน็ตได้ กรุณาตรวจสอบการเชื่อมต่อของท่าน", Toast.LENGTH_LONG).show();
    }

    public class HttpTask extends AsyncTask<String, Void, String> {
        String link;
        String text;
        public HttpTask(String url) {
            link = url;
        }
        @Override
        protected void onPreExecute() {
            // Built on the UI thread before the fetch; onPostExecute closes it whether or not the
            // fetch succeeded.
            progress = new ProgressDialog(showtimes.this);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Loading...");
            progress.show();
        }
        @Override
        protected String doInBackground(String... params) {
            // Each title and time-list pair appends a block of title, a fixed header line, the
            // times, then a blank line, so two pairs give two blocks; a page with no matches
            // leaves the empty string.
            String result = "";
            try {
                Document document = Jsoup.connect(link).get();
                Elements time = document.select(".time ul");
                Elements th = document.select(".title-th");
                for (int i = 0; i < time.size() && i < th.size(); i++) {
                    Element times = time.get(i);
                    // Titles and time lists are paired by position; lists past the last title are skipped.
                    Element th2 = th.get(i);

                    String title = "";
                    String timesText = "";

                    title = th2.text();
                    title = title.trim();

                    timesText = times.text();
                    timesText = timesText.trim();

                    result += title+"\n === รอบฉาย === \n"+timesText+"\n\n";
                }

            } catch (IOException es) {
                es.printStackTrace();
                // Null marks a failed fetch so onPostExecute can tell it apart from an empty page.
                result = null;
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // After the toast, setText(null) leaves the TextView empty.
            if (result == null) cantConnect();
            txt.setText(result);
            progress.dismiss();
        }
    }
}
