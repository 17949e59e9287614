/*
 * Shows the pending and collected fee amounts for one two-month installment as a formatted amount
 * and a two-slice pie chart. onCreateView picks the installment that covers the current month and
 * preselects it in the spinner. If a network is up, it also starts LoadPendingFeeJS. Picking
 * another spinner item starts a new load, and the button opens ManagementPendingFee for the chosen
 * installment. ReportType is the state shared by the spinner, the button and the task. The task
 * also reads Weburl and Session, which onCreateView sets before any load starts.
 */
package com.jalrovex.sandeep.PPSSector6;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_4_Activity extends Fragment {
    /**
     * The application object cast to AppController; here it is only read for the web service base
     * URL.
     */
    AppController global;
    /**
     * Selected installment label, such as "APR-MAY" or "Select". It is null until onCreateView
     * maps the current month, and is then read by the spinner listener, the button and the URL
     * built in LoadPendingFeeJS.
     */
    String ReportType = null;
    TextView txtPendingAmount41;
    /**
     * Spinner items. Index 0 is the "Select" placeholder, so the installment at spinner position p
     * is categories.get(p).
     */
    List<String > categories = new ArrayList<String>();
    LinearLayout progressBarLayout;
    String CurrentMonth=null;
    JSONObject jobj;
    JsonParser jsonparser;
    Button btnFinanceDetails41,btnFinanceDetails45,btnFinanceDetails125,btnFinanceDetails65;
    Spinner SpinnerInstallment;
    ProgressBar progressBarshow1;
    /**
     * Name of the shared preferences file that holds the "SessionKey" value sent with each
     * request.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * Session stays null when no key is stored, and Java string concatenation then puts the text
     * "null" into the request.
     */
    String Weburl=null,Session=null;
    PieChart pieChart;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_tab_4, container, false);
        Calendar cal = Calendar.getInstance();
        String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        global = ((AppController) getActivity().getApplicationContext());
        Weburl = global.get_WebserviceUrl();
        SharedPreferences settings = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        Session = settings.getString("SessionKey", null);

        progressBarLayout = (LinearLayout) rootView.findViewById(R.id.progressBarLinLayout);
        progressBarshow1 = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Tints the indeterminate progress drawable with a fixed colour using MULTIPLY mode.
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, android.graphics.PorterDuff.Mode.MULTIPLY);
        txtPendingAmount41 = (TextView) rootView.findViewById(R.id.txtPendingAmount41);
        btnFinanceDetails41 = (Button) rootView.findViewById(R.id.btnFinanceDetails41);
        SpinnerInstallment = (Spinner) rootView.findViewById(R.id.SpinerDuration);
        // The list is a field filled once per view creation, so clearing it first keeps a
        // re-created view from getting duplicate items.
        categories.clear();
        categories.add("Select");
        categories.add("APR-MAY");
        categories.add("JUN-JUL");
        categories.add("AUG-SEP");
        categories.add("OCT-NOV");
        categories.add("DEC-JAN");
        categories.add("FEB-MAR");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item, categories);
        // Preselect the fee installment that covers the current month
        CurrentMonth = months[cal.get(Calendar.MONTH)];
        // For example, Calendar.MONTH 6 gives months[6] = "July", which sets ReportType to
        // "JUN-JUL"; that label sits at index 2 of categories and is preselected below.
        if (CurrentMonth.equals("April") || CurrentMonth.equals("May")){ReportType = "APR-MAY"; }
        else if (CurrentMonth.equals("June") || CurrentMonth.equals("July")){ReportType = "JUN-JUL";}
        else if (CurrentMonth.equals("August") || CurrentMonth.equals("September")){ReportType = "AUG-SEP";}
        else if (CurrentMonth.equals("October") || CurrentMonth.equals("November")){ReportType = "OCT-NOV";}
        else if (CurrentMonth.equals("December") || CurrentMonth.equals("January")){ReportType = "DEC-JAN";}
        else if (CurrentMonth.equals("February") || CurrentMonth.equals("March")){ReportType = "FEB-MAR";}
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        SpinnerInstallment.setAdapter(dataAdapter);
        // Every month matches one branch above, so ReportType is never null here and indexOf
        // returns a position from 1 to 6.
        SpinnerInstallment.setSelection(categories.indexOf(ReportType));
        jsonparser=new JsonParser();
        jobj=new JSONObject();
        // The first load runs only when a network is active; otherwise the amount and chart stay
        // empty until the user picks an item.
        if(isOnline())
        {
            new LoadPendingFeeJS().execute("");
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }

        SpinnerInstallment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into categories because the adapter is backed by
                // that same list.
                ReportType= categories.get(position);
                if(isOnline())
                {
                    // Picking the placeholder only shows a hint; the amount and pie chart keep the
                    // last loaded values.
                    if(ReportType=="Select")
                    {
                        Toast.makeText(getActivity().getApplicationContext(), "Select Fee Installment", Toast.LENGTH_LONG).show();
                    } else {
                        // Each selection starts a new task and none are cancelled, so overlapping
                        // loads each update the views when they finish.
                        new LoadPendingFeeJS().execute("");
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        btnFinanceDetails41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before connectivity, so the placeholder hint shows even when offline.
                if(ReportType.equals("Select"))
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Select Fee Installment", Toast.LENGTH_LONG).show();
                } else if(isOnline())
                {

                    // The chosen installment travels as the "ReportType" extra, along with a fixed
                    // "Branch" title.
                    Intent i = new Intent(getActivity().getApplicationContext(), ManagementPendingFee.class);
                    i.putExtra("Branch","Pending Fee Details");
                    i.putExtra("ReportType",ReportType);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });
        pieChart = (PieChart) rootView.findViewById(R.id.chart1);
        pieChart.animateY(3000);
        return rootView;
    }



    /**
     * Fetches the fee summary for ReportType and Session, then fills txtPendingAmount41 and the
     * pie chart. resultedData holds the response text between doInBackground and onPostExecute.
     */
    private class LoadPendingFeeJS extends AsyncTask<String, String, String> {
        String resultedData = null;
        @Override
        protected String doInBackground(String... postData) {
            String newWeburl;
            try{
                // Values are appended as they are; installment labels such as "OCT-NOV" hold only
                // letters and a hyphen.
                newWeburl=Weburl+"Classes.asmx/GetPendingFees?"+"InstallmentMonth="+ReportType + "&Session="+Session;
                resultedData=jsonparser.getJSON(newWeburl);

            } catch (Exception e){
                // Any fetch failure returns this text instead of JSON. The JSONArray parse in
                // onPostExecute then throws, and the catch shows the exception message.
                resultedData="There's an error, that's all I know right now.. :(";
            }
            return resultedData;
        }
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(String r) {

            try{
                // Progress views are hidden first, so they go away even when parsing below fails.
                progressBarshow1.setVisibility(View.INVISIBLE);
                progressBarLayout.setVisibility(View.GONE);
                // Strip the SOAP XML wrapper around the JSON payload
                String normal = resultedData;
                normal = normal.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>"," ");
                normal = normal.replace("<string xmlns=\"http://tempuri.org/\">"," ");
                normal = normal.replace("</string>"," ");

                // Only the first object of the array is read. An empty array makes
                // getJSONObject(0) throw, which lands in the catch below.
                JSONArray jsonArray   =   new JSONArray(normal);
                Double PendingFeeAmountBranch1 = Double.valueOf(jsonArray.getJSONObject(0).getString("PendingBranch1"));
                DecimalFormat formatter = new DecimalFormat("#,###");
                // For example, 1234567.0 formats as "1,234,567". The pattern has no decimal
                // places, so fractions are rounded away.
                String FormattedPendingAmountBranch1 = formatter.format(PendingFeeAmountBranch1);
                txtPendingAmount41.setText(FormattedPendingAmountBranch1);
                // Values arrive as strings and are parsed here; a non-numeric value throws
                // NumberFormatException into the catch.
                float PendingCycleBranch1 = Float.parseFloat(jsonArray.getJSONObject(0).getString("PendingcycleBranch1"));
                float CollectedBranch1 = Float.parseFloat(jsonArray.getJSONObject(0).getString("CollectedBranch1"));
                // PIE CHART!
                ArrayList<Entry> yvalues = new ArrayList<Entry>();
                // The second Entry argument is the slice index, pairing 0 with "Pending" and 1
                // with "Collected" in xVals.
                yvalues.add(new Entry(PendingCycleBranch1,0));
                yvalues.add(new Entry(CollectedBranch1, 1));
                PieDataSet dataSet = new PieDataSet(yvalues,"");
                ArrayList<String> xVals = new ArrayList<String>();
                xVals.add("Pending");
                xVals.add("Collected");
                PieData data = new PieData(xVals,dataSet);
                dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
                dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
                dataSet.setColors(ColorTemplate.JOYFUL_COLORS);
                data.setValueTextSize(8f);
                data.setValueTextColor(Color.DKGRAY);
                // With percent values on, each slice shows its share of the total: pending 30 and
                // collected 90 display as 25 % and 75 %.
                pieChart.setUsePercentValues(true);
                data.setValueFormatter(new PercentFormatter());
                pieChart.setDescription("");
                pieChart.setData(data);
                pieChart.notifyDataSetChanged(); // let the chart know it's data changed
                pieChart.invalidate();
            }
            catch (Exception e) {
                // Every parse or format failure above ends here and shows the exception message,
                // unless the user has left this screen.
                if (isAdded()) {
                    Toast.makeText(getActivity().getApplicationContext(),e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * True only when the active network is connected or connecting. getActiveNetworkInfo returns
     * null when no network is active, which gives false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
