/*
 * Shows the school payment portal in a WebView for the stored student id and reacts to the
 * portal's result pages. onCreate loads the portal page with student_id appended when a network is
 * available, and otherwise opens MainActivity. myWebClient keeps every navigation inside the
 * WebView, shows progress while a page loads, and on each page start compares the lowercased URL
 * with three fixed result pages: cancel finishes this screen and opens a fresh Paynowwebview,
 * while failed and success finish it and open MainActivity, each with a toast.
 */
package com.jalrovex.sandeep.PPSSector6;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Paynowwebview extends AppCompatActivity {
    WebView web;
    ProgressBar progressBar;
    LinearLayout progressBarLayout;
    public static final String MyPREFERENCES = "MyPrefs" ;
    String id;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paynowwebview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        web = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLinLayout);
        web.setWebViewClient(new myWebClient());
        // JavaScript is turned on for all pages loaded in this WebView, including the portal
        // pages.
        web.getSettings().setJavaScriptEnabled(true);
        progressBar.getIndeterminateDrawable().setColorFilter(0xFF0066FF,
                PorterDuff.Mode.MULTIPLY);

        setTitle("Pay Now");

        SharedPreferences sp = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Null when "idKey" is absent, in which case the page URL ends in "student_id=null".
        id = sp.getString("idKey",null);

        if (isOnline())
        {
            web.loadUrl("https://school-portal.example/portal/default.aspx?student_id=" + id);
        } else
        {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
            // Offline, the portal is not loaded and MainActivity is opened instead.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handling a back button click
        finish();
        return true;
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);

            // Lowercasing makes the comparisons case-insensitive, but they are exact matches, so a
            // query string or a trailing slash on a result page will not match.
            String urlreceived = url.toLowerCase();
            if (urlreceived.equals("https://school-portal.example/portal/cancel.aspx")) {
                Toast.makeText(getApplicationContext(), "Payment Cancelled!", Toast.LENGTH_LONG).show();
                // This instance is finished before a new Paynowwebview starts, which reloads the
                // portal page from scratch.
                finish();
                Intent intent = new Intent(getApplicationContext(), Paynowwebview.class);
                startActivity(intent);
            } else if (urlreceived.equals("https://school-portal.example/portal/failed.aspx")) {
                Toast.makeText(getApplicationContext(), "Payment Failed!", Toast.LENGTH_LONG).show();
                finish();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            } else if (urlreceived.equals("https://school-portal.example/portal/success.aspx")) {
                Toast.makeText(getApplicationContext(), "Payment Successfull!", Toast.LENGTH_LONG).show();
                finish();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.VISIBLE);
            // Loading the URL here and returning true keeps the navigation in this WebView instead
            // of handing it to another app.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides both the bar and its layout, which shouldOverrideUrlLoading made visible.
            progressBar.setVisibility(View.GONE);
            progressBarLayout.setVisibility(View.GONE);
        }
    }
    /**
     * True only when an active network exists and is connected or connecting; no active network
     * returns false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
