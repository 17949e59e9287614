/*
 * Shows one installment's unpaid fees as a list. onCreate reads the installment from the intent
 * and the session from preferences; then, if a network is present, a background task fetches the
 * rows from the web service, and onPostExecute turns the text into list items. The task's result
 * travels through the PendingFeeData field as well as its return value. myPendingFees is filled in
 * onPostExecute before the adapter is attached, so the adapter and the task share that one list.
 */
package com.jalrovex.sandeep.PPSSector6;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lists the students who have not paid one installment, with the amount each owes.
 */
public class ManagementPendingFee extends AppCompatActivity {

    public static final String MyPREFERENCES = "MyPrefs" ;
    AppController global;
    JsonParser jsonparser;
    ListView list;
    ProgressBar progressBarshow1;
    String Weburl=null,Session=null,ReportType=null,PendingFeeData=null;
    private List<PendingFeeDetailsClass> myPendingFees = new ArrayList<PendingFeeDetailsClass>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_pending_fee);
        // The Branch extra only sets the title; ReportType is what selects the rows.
        setTitle(getIntent().getStringExtra("Branch"));
        ReportType = getIntent().getStringExtra("ReportType");
        SharedPreferences sp = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Null when no session was ever stored; string concatenation then sends the text null in
        // the query.
        Session = sp.getString("SessionKey", null);
        progressBarshow1 = (ProgressBar) findViewById(R.id.progressBar);
        list = (ListView) findViewById(R.id.listView2);
        global = (AppController) getApplicationContext();
        Weburl = global.get_WebserviceUrl();
        jsonparser = new JsonParser();
        // Without a network nothing is requested and the list never gets an adapter, so the screen
        // shows only the toast.
        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
            new LoadPendingFeeDetailsJS().execute("");
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    private class LoadPendingFeeDetailsJS extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                // Query values are joined unencoded; JsonParser only turns spaces into %20, so any
                // other reserved characters in the installment or session go through as they are.
                String Url = Weburl + "Classes.asmx/GetPendingFeeDetails?InstallmentMonth=" + ReportType + "&Session=" + Session;
                PendingFeeData = jsonparser.getJSON(Url);
            } catch (Exception e) {
                // Any failure stores fixed text that is not JSON; onPostExecute then fails to
                // parse it and toasts the parser's message rather than this text.
                PendingFeeData = "There's an error, that's all I know right now.. :(";
            }
            return PendingFeeData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            progressBarshow1.setVisibility(View.GONE);
            try {
                // The service wraps the JSON array in an XML string element; blanking the
                // declaration and the element's tags leaves the array surrounded by spaces, which
                // JSONArray skips.
                String normal = PendingFeeData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ")
                        .replace("<string xmlns=\"http://tempuri.org/\">", " ")
                        .replace("</string>", " ");
                JSONArray array = new JSONArray(normal);
                for (int i = 0; i < array.length(); i++) {
                    // All five fields must be present in every object; a missing one throws, the
                    // catch shows a toast, and no adapter is set, though rows already added stay
                    // in myPendingFees.
                    myPendingFees.add(new PendingFeeDetailsClass(array.getJSONObject(i).getString("SerialNo"),
                            array.getJSONObject(i).getString("StudentName"),
                            array.getJSONObject(i).getString("StudentClass"),
                            array.getJSONObject(i).getString("AdmissionNo"),
                            array.getJSONObject(i).getString("AmountPending")));
                }
                // The adapter wraps myPendingFees itself, so getView below indexes the same list
                // the task filled.
                list.setAdapter(new MyListAdapter());
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Binds each PendingFeeDetailsClass to one pending_fee_details row, inflating a new view only
     * when the list passes no convertView to reuse.
     */
    private class MyListAdapter extends ArrayAdapter<PendingFeeDetailsClass> {
        public MyListAdapter() {
            super(getApplicationContext(), R.layout.pending_fee_details, myPendingFees);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.pending_fee_details, parent, false);
            }
            // A reused convertView still holds the previous row's texts, so all five fields are
            // set every time.
            PendingFeeDetailsClass current = myPendingFees.get(position);
            ((TextView) itemView.findViewById(R.id.txtSerialNo)).setText(current.getSerialNo());
            ((TextView) itemView.findViewById(R.id.txtStudentName)).setText(current.getStudentName());
            ((TextView) itemView.findViewById(R.id.txtStudentClass)).setText(current.getStudentClass());
            ((TextView) itemView.findViewById(R.id.txtAdmissionNo)).setText(current.getAdmissionNo());
            ((TextView) itemView.findViewById(R.id.txtAmountPending)).setText(current.getAmountPending());
            return itemView;
        }
    }
}
