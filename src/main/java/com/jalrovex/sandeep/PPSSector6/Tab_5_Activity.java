/*
 * Lists recent activity updates fetched from the web service for a date range and an update type,
 * one row per update. onCreateView sets both date fields to today in dd/MM/yyyy and wires date
 * pickers to them. It then builds RecentUpdatesUrl from the fields and the spinner and starts
 * LoadRecentUpdatesDetailsJS at once. The submit button rebuilds the URL from the current inputs
 * and starts another load. The task writes the response to RecentUpdates, parses it into
 * myRecentUpdates, and sets a new MyListAdapter that reads rows from that same list.
 * RecentUpdatesUrl must be set before each execute, because the task reads that field when it
 * runs.
 */
package com.jalrovex.sandeep.PPSSector6;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_5_Activity extends Fragment {
    AppController global;
    String ReportType = null;
    LinearLayout progressBarLayout;
    JSONObject jobj;
    JsonParser jsonparser;
    ListView list;
    /**
     * FromDate, ToDate and Type hold the last submitted filter values; RecentUpdatesUrl is built
     * from them and read by the background task.
     */
    String FromDate,ToDate,Type,RecentUpdatesUrl;
    ProgressBar progressBarshow1;
    Spinner SpinnerType;
    Button btnSubmit;
    /**
     * Backing list for the row adapter; the task refills it and MyListAdapter reads rows from it
     * by position.
     */
    private List<RecentUpdatesclass> myRecentUpdates = new ArrayList<>();
    /**
     * Raw response text, SOAP wrapper included, written by the task and parsed by
     * populateRecentUpdatesList.
     */
    String RecentUpdates = null;
    String Weburl=null,Session=null;
    public static final String MyPREFERENCES = "MyPrefs" ;
    List<String > categories = new ArrayList<String>();
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_5_, container, false);
        SharedPreferences settings = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        Session = settings.getString("SessionKey", null);
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        progressBarLayout=(LinearLayout) rootView.findViewById(R.id.progressBarLinLayout);
        progressBarshow1=(ProgressBar) rootView.findViewById(R.id.progressBar);
        list = (ListView) rootView.findViewById(R.id.listView2);
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, android.graphics.PorterDuff.Mode.MULTIPLY);
        // Progress views start hidden; onPreExecute shows them again for each load.
        progressBarshow1.setVisibility(View.INVISIBLE);
        progressBarLayout.setVisibility(View.GONE);
        SpinnerType = (Spinner) rootView.findViewById(R.id.SpinerDuration);
        // The item text is sent, URL-encoded, as the Type parameter. "All" is at position 0, so
        // the first load is unfiltered by type.
        categories.clear();
        categories.add("All");
        categories.add("Announcement");
        categories.add("Homework");
        categories.add("Attendance");
        categories.add("Student Information");
        categories.add("Documents");
        categories.add("Examination");
        categories.add("Class Test");
        categories.add("Periodic Test");
        categories.add("Communication");
        categories.add("Finance");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item, categories);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        // attaching data adapter to spinner
        SpinnerType.setAdapter(dataAdapter);
        // Both fields start with today's date in the same dd/MM/yyyy pattern the pickers write, so
        // the request format does not change after a pick.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String date = df.format(new Date());
        // Holds the last picked From date so the dialog reopens on it. It is final because the
        // listener and click handler below use it.
        final Calendar fromCalendar = Calendar.getInstance();
        final EditText edtFromDate= (EditText)rootView.findViewById(R.id.editText5);
        edtFromDate.setText(date);
        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored without an
                // offset.
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                edtFromDate.setText(sdf.format(fromCalendar.getTime()));
            }

        };
        edtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's stored date, which is today until a date has
                // been picked.
                new DatePickerDialog(getActivity(), fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();            }
        });

        // Same setup as the From date, with its own calendar so the two dates change
        // independently.
        final Calendar toCalendar = Calendar.getInstance();
        final EditText edtToDate= (EditText)rootView.findViewById(R.id.editText6);
        edtToDate.setText(date);
        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                edtToDate.setText(sdf.format(toCalendar.getTime()));
            }

        };
        edtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();            }
        });
        global = ((AppController) getActivity().getApplicationContext());
        Weburl = global.get_WebserviceUrl();
        // Only the submit handler checks this; the first load below starts without a connectivity
        // check.
        ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        FromDate=String.valueOf(edtFromDate.getText());
        ToDate=String.valueOf(edtToDate.getText());
        Type = SpinnerType.getSelectedItem().toString();
        // Uri.encode escapes the slashes in the dates as %2F, and the space in a type such as
        // "Student Information" as %20.
        RecentUpdatesUrl=Weburl+"Classes.asmx/GetrecentUpdates?FromDate="+Uri.encode(FromDate)+"&ToDate="+Uri.encode(ToDate)+"&Type="+Uri.encode(Type);
        // The first load uses today for both dates and "All" as the type.
        new LoadRecentUpdatesDetailsJS().execute("");
        btnSubmit = (Button) rootView.findViewById(R.id.button8);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, nothing is reloaded and the list keeps its current rows.
                if (cd.isConnectingToInternet())
                {
                    // The adapter reads myRecentUpdates directly, so it is detached before that
                    // list is cleared and refilled.
                    list.setAdapter(null);
                    FromDate=String.valueOf(edtFromDate.getText());
                    ToDate=String.valueOf(edtToDate.getText());
                    Type = SpinnerType.getSelectedItem().toString();
                    // Rebuilt before execute because the task reads the RecentUpdatesUrl field
                    // when it runs.
                    RecentUpdatesUrl=Weburl+"Classes.asmx/GetrecentUpdates?FromDate="+Uri.encode(FromDate)+"&ToDate="+Uri.encode(ToDate)+"&Type="+Uri.encode(Type);
                    // populateRecentUpdatesList appends to this list, so clearing it keeps results from the
                    // earlier query out.
                    myRecentUpdates.clear();
                    new LoadRecentUpdatesDetailsJS().execute("");
                }
                else{
                    Toast.makeText(getActivity().getApplicationContext(),"No Data Found", Toast.LENGTH_LONG).show();
                }
            }
        });
        return rootView;
    }
    /**
     * Each task puts its own response back in the RecentUpdates field just before populateRecentUpdatesList
     * reads it.
     */
    private class LoadRecentUpdatesDetailsJS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... postData) {
            try{
                RecentUpdates=jsonparser.getJSON(RecentUpdatesUrl);
            } catch (Exception e){
                // This text fails JSON parsing in populateRecentUpdatesList, which then shows a toast. The
                // list is left with whatever was added before the failure.
                RecentUpdates="There's an error, that's all I know right now.. :(";
            }
            return RecentUpdates;

        }

        protected void onPreExecute() {
            progressBarLayout.setVisibility(View.VISIBLE);
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(String r) {
            try {
                // Progress views are hidden before parsing, so they clear on failure too.
                progressBarshow1.setVisibility(View.INVISIBLE);
                progressBarLayout.setVisibility(View.GONE);
                // r is the value doInBackground returned, so RecentUpdates gets the same text it
                // already holds.
                RecentUpdates = r;
                populateRecentUpdatesList();
                // Runs even when parsing failed, since populateRecentUpdatesList catches its own
                // errors; any exception from building the adapter is dropped by the empty catch
                // below.
                populateListView();
            } catch (Exception ignored) {

            }
        }

        private void populateRecentUpdatesList() {
            try{
                // Strip the SOAP XML wrapper around the JSON payload
                String normal = RecentUpdates;
                normal = normal.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>"," ");
                normal = normal.replace("<string xmlns=\"http://tempuri.org/\">"," ");
                normal = normal.replace("</string>"," ");
                JSONArray jsonArray   =   new JSONArray(normal);
                // Clearing only after a successful parse keeps the previous rows when the response
                // is not a JSON array.
                myRecentUpdates.clear();
                int length=jsonArray.length();
                for (int i=0;i<length;i++){
                    // Each object must carry Date, ActivityType, EmployeeName and Description. A
                    // missing key throws JSONException and stops the loop, leaving the rows
                    // already added.
                    myRecentUpdates.add(new RecentUpdatesclass(jsonArray.getJSONObject(i).getString("Date"),jsonArray.getJSONObject(i).getString("ActivityType"),jsonArray.getJSONObject(i).getString("EmployeeName"),jsonArray.getJSONObject(i).getString("Description")));
                }
            }
            catch(Exception e){
                // Every parse failure shows this message, including the error text set in
                // doInBackground.
                Toast.makeText(getActivity().getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
            }
        }
        private void populateListView() {
            // A fresh adapter is built each time, backed by the shared myRecentUpdates list.
            ArrayAdapter<RecentUpdatesclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        private class MyListAdapter extends ArrayAdapter<RecentUpdatesclass> {
            public MyListAdapter(){
                // Passes myRecentUpdates itself as the backing list, so the adapter's row count
                // follows that list.
                super(getActivity().getApplicationContext(),R.layout.activity_log,myRecentUpdates);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                // Reuses a recycled row view when the ListView supplies one, and inflates a new
                // row otherwise.
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.activity_log,parent, false);
                }
                RecentUpdatesclass currentItem = myRecentUpdates.get(position);
                TextView txtType = (TextView) itemView.findViewById(R.id.txtType);
                txtType.setText(currentItem.getType());
                TextView txtUpdatedBy = (TextView) itemView.findViewById(R.id.txtUpdatedby);
                txtUpdatedBy.setText(currentItem.getUpdatedBy());
                TextView txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
                txtDescription.setText(currentItem.getDescription());
                TextView txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtDate.setText(currentItem.getDate());

                // Heading shows the first letter of the update type
                String firstLetter = currentItem.getType().substring(0, 1);
                // firstLetter comes from substring(0, 1), so "Homework" gives "H"; an empty type
                // throws StringIndexOutOfBoundsException before this line.
                TextView txtUpdateHeading = (TextView) itemView.findViewById(R.id.txtUpdateHeading);
                txtUpdateHeading.setText(firstLetter);

                return itemView;
            }
        }
    }
    /**
     * Returns true for every menu item, marking each selection as handled without taking any
     * action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
