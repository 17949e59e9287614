/*
 * Loads the holiday list for the stored session from the web service and shows it in a list, with
 * a month header only where the month changes. onCreateView checks connectivity and starts
 * LoadManagementHolidaysJs. Its background step stores the raw reply in the shared Holidaydata
 * field. Its post-execute step strips the XML wrapper from that reply, parses the JSON array into
 * myHolidays and binds MyListAdapter. The adapter reads that same list for every row.
 */
package com.jalrovex.sandeep.PPSSector6;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_6Activity extends Fragment{

    public static final String MyPREFERENCES = "MyPrefs" ;
    ListView list;
    AppController global;
    JsonParser jsonparser;
    JSONObject jobj;
    /**
     * Backing list handed to MyListAdapter by reference; populateHolidayList clears and refills
     * this same object, so rows come from whatever it holds when the adapter is bound.
     */
    private List<Holidayclass> myHolidays =new ArrayList<Holidayclass>();
    String Weburl=null;
    /**
     * Raw service reply. It is written on the background thread and read in populateHolidayList on
     * the main thread; onPostExecute's result parameter is not consulted.
     */
    String Holidaydata=null;
    SharedPreferences sharedpreferences;
    LinearLayout progressBarLayout;
    ProgressBar progressBarshow1;
    String CurrentSession,id;
    SQLiteDatabase db;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_tab_6, container, false);
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        Bundle extras = getActivity().getIntent().getExtras();
        progressBarLayout = (LinearLayout) view.findViewById(R.id.progressBarLinLayout);
        progressBarshow1=(ProgressBar)view.findViewById(R.id.progressBar);
        list=(ListView)view.findViewById(R.id.listView2);
        // Tints the indeterminate spinner drawable with a fixed ARGB color using MULTIPLY
        // blending.
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);
        global=(AppController) getActivity().getApplicationContext();
        Weburl=global.get_WebserviceUrl();
        ConnectionDetector cd=new ConnectionDetector(getActivity().getApplicationContext());
        // Connectivity only gates the load. When offline, the list keeps no adapter and only the
        // toast appears.
        Boolean isInternetPresent=cd.isConnectingToInternet();
        jsonparser=new JsonParser();
        jobj = new JSONObject();
        if (isInternetPresent) {
            // The empty-string argument is ignored by doInBackground.
            new LoadManagementHolidaysJs().execute("");
        }
        else
        {
            Toast.makeText(getActivity().getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
        }


        return view;
    }


    private class LoadManagementHolidaysJs extends AsyncTask<String, String, String> {

        protected String doInBackground(String... args) {

            try {
                Holidaydata = null;
                SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                id = sharedpreferences.getString("idKey", null);
                 // If no session is stored, getString returns null and the query ends up as
                 // "Session=null".
                 CurrentSession = sharedpreferences.getString("SessionKey", null);
                // Weburl is joined with no separator, so it must already end with the path
                // separator for the service path to resolve.
                String Url = Weburl+"Classes.asmx/GetAllHolidays?Session="+CurrentSession;
                Holidaydata=jsonparser.getJSON(Url);
            } catch (Exception e) {
                // This message is not a JSON array, so parsing in populateHolidayList fails, shows its
                // message and adds no rows.
                Holidaydata="There's an error, that's all I know right now.. :(";
            }
            return Holidaydata;
        }

        @Override
        protected void onPreExecute() {

            progressBarLayout.setVisibility(View.VISIBLE);
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            try
            {

                // The progress views are hidden before parsing, so they disappear even when
                // parsing throws.
                progressBarshow1.setVisibility(View.INVISIBLE);
                progressBarLayout.setVisibility(View.GONE);
                // Order matters: myHolidays must be filled before the adapter is created and
                // bound.
                populateHolidayList();
                populateListView();

            } catch (Exception e) {

            }

        }
        private void populateHolidayList() {

            try
            {
                // The service wraps the JSON in an XML string element. Replacing the declaration
                // and tags with spaces leaves only JSON text, and JSONArray accepts the
                // surrounding whitespace.
                String normal = Holidaydata.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ")
                        .replace("<string xmlns=\"http://tempuri.org/\">", " ")
                        .replace("</string>", " ");

                JSONArray jsonArray = new JSONArray(normal);
                // Clearing happens only after the reply has parsed as an array, so a malformed
                // reply leaves the previous rows in place.
                myHolidays.clear();
                int iNumbersOfHolidays=jsonArray.length();
                for (int i = 0; i < iNumbersOfHolidays; i++) {

                    // Each element needs all four string keys. A missing key throws, and the catch
                    // below keeps the rows already added before that element.
                    myHolidays.add(new Holidayclass(jsonArray.getJSONObject(i).getString("month_name"),jsonArray.getJSONObject(i).getString("DayName"),jsonArray.getJSONObject(i).getString("holiday_date"),jsonArray.getJSONObject(i).getString("description")));
                }

            } catch (Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }


        }
        private void populateListView() {


            ArrayAdapter<Holidayclass> adapter=new MyListAdapter();
            list.setAdapter(adapter);
        }
        private class MyListAdapter extends ArrayAdapter<Holidayclass> {
            public MyListAdapter() {
                super(getActivity(),R.layout.holiday_view,myHolidays);
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                View ListItemView;

                // Reuses the recycled row view when the ListView supplies one; otherwise it
                // inflates holiday_view.
                if (view != null)
                    ListItemView=view;
                else
                    ListItemView=getActivity().getLayoutInflater().inflate(R.layout.holiday_view, parent,false);

                Holidayclass holidays=myHolidays.get(position);
                //Show condition on previous month
                String previousMonth = null;
                // Row 0 has no predecessor, so previousMonth stays null and equals() below is
                // false, which always shows the header there.
                if (position > 0){

                    Holidayclass prevHolidayDetails = myHolidays.get(position - 1);
                    previousMonth =  prevHolidayDetails.getHolidayMonth();

                }


               TextView Month = (TextView)ListItemView.findViewById(R.id.txtHolidayMonth);
                Month.setText(holidays.getHolidayMonth());
                TextView Date = (TextView)ListItemView.findViewById(R.id.txtHolidayDate);
                Date.setText(holidays.getHolidayDate());
                TextView Day = (TextView)ListItemView.findViewById(R.id.txtHolidayDay);
                Day.setText(holidays.getHolidayDay());
                TextView Description = (TextView)ListItemView.findViewById(R.id.txtHolidayDescription);
                Description.setText(holidays.getDescription());

                LinearLayout layoutMonth = (LinearLayout)ListItemView.findViewById(R.id.layoutmonth);


                // Months January, January, February show a header on rows 0 and 2 only; this
                // assumes the service returns holidays grouped by month. The else branch is needed
                // because a recycled view may still have its header GONE.
                if (holidays.getHolidayMonth().equals(previousMonth)) {
                    Month.setVisibility(View.GONE);
                    layoutMonth.setVisibility(View.GONE);
                }
                else
                {
                    Month.setVisibility(View.VISIBLE);

                    layoutMonth.setVisibility(View.VISIBLE);
                }
                return ListItemView;
            }
        }
    }
}
