/*
 * Shows a fee-collection summary for one two-month installment cycle and lets the user change the
 * cycle or open a detail screen. onCreateView picks the cycle that contains the current month and
 * preselects it in the spinner. If online, it starts LoadPendingFeeCycleWiseJS, which requests
 * GetPendingFees for that cycle and the stored session. On completion the task formats the first
 * JSON object's amounts into the text views and draws a pending-versus-collected pie chart.
 * ReportType is shared state: the spinner listener writes it, and both the task URL and the button
 * read it.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class Tab_Activity6 extends Fragment{
    AppController global;
    JsonParser jsonparser;
    JSONObject jobj;
    public static final String MyPREFERENCES = "MyPrefs" ;
    PieChart pieChart;
    TextView txtPendingAmountBranch1,txtCollectedBranch1,txtTargetBranch1,txtTargetBranch2;
    TextView txtPendingAmount41Branch2,txtCollectedBranch2;
    /**
     * Current cycle label, such as "JUN-JUL". The month chain sets it first, and spinner
     * selections replace it later.
     */
    String ReportType=null;
    String CurrentMonth=null;
    /**
     * Spinner positions follow this list's order: 0 is "Select" and 1 to 6 are the cycles from
     * "APR-MAY" to "FEB-MAR".
     */
    List categories = new ArrayList();
    Spinner SpinnerInstallment;
    String Weburl=null;
    String Session=null;
    Button btnFinanceDetails41;
    LinearLayout progressBarLayout;
    ProgressBar progressBarshow1;
    PieChart pieChartBranch2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_tab__activity6, container, false);
        final Calendar c = Calendar.getInstance();
        // Indexed by Calendar.MONTH, which is zero-based, so MONTH 4 gives "May".
        String months[] = {"January", "February", "March", "April",
                "May", "June", "July", "August", "September",
                "October", "November", "December"};
        global=(AppController) getActivity().getApplicationContext();
        Weburl=global.get_WebserviceUrl();
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        Session = sharedpreferences.getString("SessionKey", null);
        progressBarLayout = (LinearLayout) view.findViewById(R.id.progressBarLinLayout);
        progressBarshow1=(ProgressBar)view.findViewById(R.id.progressBar);
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);
        txtTargetBranch1=view.findViewById(R.id.txtTargetBranch1);
        txtPendingAmountBranch1=view.findViewById(R.id.txtPendingAmountBranch1);
        txtCollectedBranch1=view.findViewById(R.id.txtCollectedBranch1);
        btnFinanceDetails41=view.findViewById(R.id.btnFinanceDetails41);
        SpinnerInstallment=(Spinner)view.findViewById(R.id.SpinerDuration);
        categories.clear();
        categories.add("Select");
        categories.add("APR-MAY");
        categories.add("JUN-JUL");
        categories.add("AUG-SEP");
        categories.add("OCT-NOV");
        categories.add("DEC-JAN");
        categories.add("FEB-MAR");

        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity().getApplicationContext(),R.layout.spinner_item, categories);
        //Set Current Month First
        CurrentMonth = months[c.get(Calendar.MONTH)];
        // The six branches cover all twelve months in pairs, so ReportType is never null after
        // this chain. For example, July falls into "JUN-JUL" and January falls into "DEC-JAN".
        if (CurrentMonth.equals("April") || CurrentMonth.equals("May") )
        {
            ReportType="APR-MAY";
        }
        else if (CurrentMonth.equals("June") || CurrentMonth.equals("July")   )
        {
            ReportType="JUN-JUL";
        }
        else if (CurrentMonth.equals("August") || CurrentMonth.equals("September")   )
        {
            ReportType="AUG-SEP";
        }
        else if (CurrentMonth.equals("October") || CurrentMonth.equals("November")   )
        {
            ReportType="OCT-NOV";
        }
        else if (CurrentMonth.equals("December") || CurrentMonth.equals("January")   )
        {
            ReportType="DEC-JAN";
        }
        else if (CurrentMonth.equals("February") || CurrentMonth.equals("March")   )
        {
            ReportType="FEB-MAR";
        }
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);

        // attaching data adapter to spinner
        SpinnerInstallment.setAdapter(dataAdapter);
        // indexOf maps the label to its spinner position; for example, "DEC-JAN" gives 5.
        SpinnerInstallment.setSelection(categories.indexOf(ReportType));

        jsonparser=new JsonParser();
        jobj = new JSONObject();

        // Only the first load turns on progressBarLayout; later loads started from the spinner
        // show just the progress bar.
        if (isOnline()) {
            progressBarshow1.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.VISIBLE);
            //Call Pending Fee Cycle Wise
            new LoadPendingFeeCycleWiseJS().execute("");
        } else {
            Toast.makeText(getActivity().getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();
        }
        SpinnerInstallment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {

                // pos indexes categories directly because the adapter was built from that list.
                ReportType = categories.get(pos).toString();
                if (isOnline()) {
                    // Both this literal and the one added to categories are interned, so choosing
                    // the first entry matches here. It shows a prompt instead of starting a load.
                    if  (ReportType=="Select") {
                        Toast.makeText(getActivity().getApplicationContext(),"Select Fee Installment",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        new LoadPendingFeeCycleWiseJS().execute("");
                    }


                } else {
                    Toast.makeText(getActivity().getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();
                }

            }


            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        btnFinanceDetails41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start a next Activity
                if (ReportType.equals("Select")) {
                    Toast.makeText(getActivity().getApplicationContext(),"Select Fee Installment",Toast.LENGTH_LONG).show();
                } else if (isOnline()) {
                    Intent showFinanceListDetails = new Intent(getActivity().getApplicationContext(), ManagementPendingFee.class);
                    showFinanceListDetails.putExtra("Branch","Pending Fee Details By Cycle");
                    showFinanceListDetails.putExtra("ReportType",ReportType);
                    startActivity(showFinanceListDetails);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();
                }
            }
        });
        pieChart=view.findViewById(R.id.chart1);  //showing on main page
        pieChart.animateY(3000);



        return view;
    }

    //add a method using which we can know whether the internet is available or not
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null info and returns false; a network that is still connecting
        // counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private class LoadPendingFeeCycleWiseJS extends AsyncTask<String, String, String> {

        /**
         * Held per task instance, so each load parses only its own reply.
         */
        String resultedData=null;
        protected String doInBackground(String... args) {

            try {
                // With ReportType "JUN-JUL", the query becomes "InstallmentMonth=JUN-JUL&Session="
                // followed by the stored session value, appended unencoded.
                String classesUrl = Weburl+"Classes.asmx/GetPendingFees?InstallmentMonth="+ReportType+"&Session="+Session;
                resultedData =  jsonparser.getJSON(classesUrl);

            } catch (Exception e) {

                resultedData="There's an error, that's all I know right now.. :(";
            }

            return resultedData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            try
            {

                progressBarshow1.setVisibility(View.INVISIBLE);
                progressBarLayout.setVisibility(View.GONE);
                // Strips the same XML wrapper as the holiday screen, leaving a JSON array in
                // whitespace.
                String normal = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ")
                        .replace("<string xmlns=\"http://tempuri.org/\">", " ")
                        .replace("</string>", " ");

                //Branch1 Attaching
                JSONArray jsonArray = new JSONArray(normal);
                // Only element 0 is read. Each value arrives as a string, and a missing key or a
                // non-numeric value throws into the catch below.
                Double PendingFeeAmountBranch1 = Double.valueOf(jsonArray.getJSONObject(0).getString("PendingBranch1"));
                // "#,###" adds thousands separators and drops fractions using the default
                // HALF_EVEN rounding, so 125000.6 shows as "125,001".
                DecimalFormat formatter = new DecimalFormat("#,###");
                String FormattedPendingAmountBranch1 = formatter.format(PendingFeeAmountBranch1);
                txtPendingAmountBranch1.setText(FormattedPendingAmountBranch1);
                //Set Collected Amount
                Double CollectedFeeAmountBranch1 = Double.valueOf(jsonArray.getJSONObject(0).getString("CollectedBranch1Amount"));
                String FormattedCollectedAmountBranch1 = formatter.format(CollectedFeeAmountBranch1);
                txtCollectedBranch1.setText(FormattedCollectedAmountBranch1);
                //Set Target Amount
                Double TargetFeeAmountBranch1 = Double.valueOf(jsonArray.getJSONObject(0).getString("TargetBranch1"));
                String FormattedTargetAmountBranch1 = formatter.format(TargetFeeAmountBranch1);
                txtTargetBranch1.setText(FormattedTargetAmountBranch1);

                //Below code to display on Main Page..............................................................................................
                txtPendingAmountBranch1.setText(FormattedPendingAmountBranch1);
                // The chart uses the PendingcycleBranch1 and CollectedBranch1 keys, which are
                // separate from the amount keys shown in the text views.
                float PendingCycleBranch1 = Float.parseFloat(jsonArray.getJSONObject(0).getString("PendingcycleBranch1"));
                float CollectedBranch1 = Float.parseFloat(jsonArray.getJSONObject(0).getString("CollectedBranch1"));
                ArrayList<Entry> entries = new ArrayList<Entry>();
                // This Entry constructor takes the value and then an x-index, which pairs index 0
                // with "Pending" and index 1 with "Collected" in labels.
                entries.add(new Entry(PendingCycleBranch1, 0));
                entries.add(new Entry(CollectedBranch1, 1));
                PieDataSet dataset = new PieDataSet(entries, "");
                ArrayList<String> labels = new ArrayList<String>();
                labels.add("Pending");
                labels.add("Collected");
                PieData data = new PieData(labels, dataset);
                // Each setColors call replaces the dataset's color list, so the last call decides
                // the slice colors.
                dataset.setColors(ColorTemplate.COLORFUL_COLORS);
                dataset.setColors(ColorTemplate.VORDIPLOM_COLORS);
                dataset.setColors(ColorTemplate.JOYFUL_COLORS);
                data.setValueTextSize(8f);
                data.setValueTextColor(Color.DKGRAY);
                // Slices show shares of the total: pending 30 and collected 70 render as 30% and
                // 70%.
                pieChart.setUsePercentValues(true);
                data.setValueFormatter(new PercentFormatter());
                pieChart.setDescription("");
                pieChart.setData(data);
                // The chart is told its data changed and is then redrawn, so a spinner-triggered
                // reload replaces the previous slices on screen.
                pieChart.notifyDataSetChanged();
                pieChart.invalidate();



            } catch (Exception e) {

                // The task can finish after the fragment is detached, when getActivity() would
                // return null; the toast is skipped in that case.
                if (isAdded()) {
                    Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        }
    }


}
