/*
 * Shows the logged-in student's current fee installment and fee heads, and hands payment to the
 * fonePaisaPG activity. onCreate reads the student id and the service base URL and, when
 * connected, starts LoadPayNowData (installment name, due date, total, phone and admission number)
 * and LoadFeesdetailsJS (fee-head list). The pay button copies the displayed total into
 * SignedAmount and runs LoadSignValueJS, which fetches a sign value for the invoice and amount and
 * then starts fonePaisaPG for a result. onActivityResult reads the returned JSON, and on status
 * "S" runs UpdateFeesData, which records the payment and relaunches this screen. The tasks share
 * state through the activity's String fields, so PhoneNumber and AdmissionNo stay null until
 * LoadPayNowData has parsed its response.
 */
package com.jalrovex.sandeep.PPSSector6;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayNow extends AppCompatActivity {

    /**
     * Shared-preferences file name, also used by Paynowwebview; the student id is read from its
     * "idKey" entry.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    SQLiteDatabase db;
    TextView edtSubtotal, edtInstallmentName, edtGrandTotal, edtfine, edtDuedate, edtFine;
    Button btnOriental, btnFederal, BtnPhonePaisa;
    SharedPreferences sharedpreferences;
    ListView listPayNowDetailed, list;
    private List<PaynowDetailedData> myfinancedetails = new ArrayList<PaynowDetailedData>();
    JSONObject jobj;
    JsonParser jsonparser;
    String StudentId;
    AppController global;
    private WebView mWebview;
    ProgressBar progressBarshow1;
    /**
     * Invoiceno is fixed once per activity instance in onCreate, while SignedAmount is captured at
     * each pay-button click.
     */
    String SignedKey = null, SignedAmount = null, Invoiceno = null, Amount_Collected = null;
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the gateway's reply.
     */
    int FONEPAISAPG_RET_CODE = 1;
    /**
     * SignDetailedData is written by both LoadSignValueJS and UpdateFeesData; PhoneNumber and
     * AdmissionNo come from LoadPayNowData; PaymentBy and PaymentRefrence come from
     * onActivityResult.
     */
    String SignDetailedData = null, Weburl = null, PhoneNumber = null,
            PaymentBy = null, PaymentRefrence = null,AdmissionNo=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_now);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Epoch milliseconds followed by "FP", so each newly created PayNow, including the one
        // relaunched after a recorded payment, gets its own invoice number.
        Invoiceno = System.currentTimeMillis() + "FP";
        SharedPreferences sp = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Null when "idKey" is absent; the two load URLs then carry the text "null", and
        // UpdateFeesData fails inside URLEncoder and falls back to its "No data Found" result.
        StudentId = sp.getString("idKey", null);
        progressBarshow1 = (ProgressBar) findViewById(R.id.progressBar);
        listPayNowDetailed =(ListView) findViewById(R.id.Listpaynowdetailed);
        edtInstallmentName = (TextView)findViewById(R.id.editText);
        edtDuedate = (TextView)findViewById(R.id.editText2);
        edtGrandTotal = (TextView)findViewById(R.id.editText8);

        progressBarshow1.setVisibility(View.INVISIBLE);
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF,
                PorterDuff.Mode.MULTIPLY);

        global = ((AppController) getApplicationContext());
        // Service paths such as "Classes.asmx/..." are appended directly, so this base URL must
        // already end with a path separator.
        Weburl = global.get_WebserviceUrl();

        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF,
                PorterDuff.Mode.MULTIPLY);

        jsonparser = new JsonParser();
        jobj = new JSONObject();
        setTitle("Pay Now");
        // Opened here and closed in onDestroy.
        db = openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);
        if(new ConnectionDetector(getApplicationContext()).isConnectingToInternet())
        {
            // Both tasks run independently and share progressBarshow1; either may finish first
            // because each fills different views.
            new LoadPayNowData().execute();
            new LoadFeesdetailsJS().execute();
        }
        else {
            // Offline, nothing is loaded, so the total view keeps its layout text and the pay
            // button sends that.
            Toast.makeText(getApplicationContext(),"Check Internet Connection",Toast.LENGTH_LONG).show();
        }

        BtnPhonePaisa = (Button)findViewById(R.id.button3);
        BtnPhonePaisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is read from the screen at click time; startPaymentGateway reads the
                // same view for invoice_amt, so the signed amount and the request amount match
                // unless the view changes in between.
                SignedAmount = edtGrandTotal.getText().toString();
                new LoadSignValueJS().execute();
            }
        });
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handling a back button click
        finish();
        // Any menu item, not only Up, finishes the screen; returning true marks the event as
        // handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returned_intent) {
        try {
            if (requestCode == FONEPAISAPG_RET_CODE) {
                if(resultCode==RESULT_OK)
                {
                    System.out.println("returned message"+returned_intent.getStringExtra("resp_msg"));
                    System.out.println("returned code"+returned_intent.getStringExtra("resp_code"));
                    System.out.println("sent json"+returned_intent.getStringExtra("data_sent"));
                    System.out.println("returned json"+returned_intent.getStringExtra("data_recieved"));
                    // The "data_recieved" extra holds the gateway's result JSON, from which
                    // payment_type, payment_reference and status are read.
                    JSONObject ret_json = new JSONObject(returned_intent.getStringExtra("data_recieved"));
                    // Spaces are removed before the type is sent as PaymentThrough, e.g. "Net
                    // Banking" becomes "NetBanking".
                    PaymentBy = ret_json.getString("payment_type").replace(" ","");
                    PaymentRefrence = ret_json.getString("payment_reference");
                    // Only status "S" records the payment; any other status is only logged.
                    if(ret_json.getString("status").equals("S")){
                        new UpdateFeesData().execute();
                        Toast.makeText(getApplicationContext(),returned_intent.getStringExtra("resp_msg").toString(),Toast.LENGTH_LONG).show();
                    }
                }
                else if(resultCode == RESULT_CANCELED)
                {
                    System.out.println("returned message on cancelled "+returned_intent.getStringExtra("resp_msg"));
                    System.out.println("returned code on cancelled "+returned_intent.getStringExtra("resp_code"));
                    Toast.makeText(getApplicationContext(),returned_intent.getStringExtra("resp_msg").toString(),Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (JSONException e){
            // A missing or malformed key ends handling here, and nothing is recorded.
            e.printStackTrace();
        }
    }

    private class UpdateFeesData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Each value is URL-encoded, and Total is always sent as "0"; a null reference or
                // type makes encode throw, which lands in the catch below.
                String Fullurl = Weburl + "FonePaisaSign.asmx/UpdateOnlineFeesStatus?StudentId="
                        + URLEncoder.encode(StudentId, "UTF-8")
                        + "&&PaymentReference="
                        + URLEncoder.encode(PaymentRefrence, "UTF-8") + "&&PaymentThrough="
                        + URLEncoder.encode(PaymentBy, "UTF-8")  + "&&Total="  + "0";
                SignDetailedData = jsonparser.getJSON(Fullurl);
            } catch (Exception e) {
                // Sentinel text that onPostExecute compares against to tell a failed request from
                // a response.
                SignDetailedData = "No data Found";
            }

            return SignDetailedData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progressBarshow1.setVisibility(View.INVISIBLE);
                if (result.equals("No data Found")) {
                    // The reference is shown so the user still has it when the server call failed.
                    Toast.makeText(getApplicationContext(), "Payment not recorded: " + PaymentRefrence, Toast.LENGTH_LONG).show();
                    return;
                }
                // CLEAR_TOP brings up PayNow again, reloading the installment and fee heads from
                // the server.
                Intent intent = new Intent(getApplicationContext(), PayNow.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(getApplicationContext(),"Payment Successfull"
                        ,Toast.LENGTH_LONG).show();
            } catch (Exception e) {

            }
        }

    }

    private class LoadFeesdetailsJS extends AsyncTask<String, String, String> {

        /**
         * Raw response of this task only, read back by populateFeeHeadList after doInBackground
         * has set it.
         */
        String FinanceDetailedData = null;

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // StudentId is appended without URL encoding.
                String Fullurl = Weburl + "Classes.asmx/GetPayNowFinanceInstallmentDetails?id="
                        + StudentId;
                FinanceDetailedData = jsonparser.getJSON(Fullurl);
            } catch (Exception e) {
                FinanceDetailedData = "No data Found";
            }

            return FinanceDetailedData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progressBarshow1.setVisibility(View.GONE);
                // The list is filled first, so the adapter built next, which wraps
                // myfinancedetails itself, shows every parsed row on its first draw.
                populateFeeHeadList();
                populateListView();
                registerClickCallback();
            } catch (Exception e) {
            }

        }

        private void populateListView() {
            MyListAdapter adapter = new MyListAdapter();
            listPayNowDetailed.setAdapter(adapter);
        }
        private void registerClickCallback() {
            listPayNowDetailed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {

                }

            });
        }
        /**
         * Binds each PaynowDetailedData in myfinancedetails to one paynowdetailed row.
         */
        private class MyListAdapter extends ArrayAdapter<PaynowDetailedData> {
            public MyListAdapter() {
                super(getApplicationContext(), R.layout.paynowdetailed, myfinancedetails);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;

                // A recycled row is reused as is; only a missing one is inflated.
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.paynowdetailed, parent, false);
                }

                PaynowDetailedData currentFinanceDetails = myfinancedetails.get(position);

                // Despite the view ids, txtFeesDate shows the fee-head name and txtFeesAmount
                // shows its amount.
                TextView txtCategory = (TextView) itemView.findViewById(R.id.txtFeesDate);
                txtCategory.setText(currentFinanceDetails.getCategory());

                TextView txtAmountPaid = (TextView) itemView.findViewById(R.id.txtFeesAmount);
                txtAmountPaid.setText(currentFinanceDetails.getAmountPaid());
                return itemView;
            }
        }
        private void populateFeeHeadList() {
            try {
                // strip the XML wrapper around the JSON returned by the web service
                String normal = FinanceDetailedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ")
                        .replace("<string xmlns=\"http://tempuri.org/\">", " ")
                        .replace("</string>", " ");
                // Leading and trailing spaces left by the replacements are skipped by the JSON
                // parser, so e.g. the wrapped text [{"name":"Tuition","amount":"500"}] yields one
                // row.
                JSONArray array = new JSONArray(normal);
                int length = array.length();
                // A row missing "name" or "amount" throws and stops the loop; rows added before it
                // stay in the list.
                for (int i = 0; i < length; i++) {
                    myfinancedetails.add(new PaynowDetailedData(

                            array.getJSONObject(i).getString("name"),
                            array.getJSONObject(i).getString("amount")
                            ));
                }
            }catch (Exception e){
                // The "No data Found" sentinel is not JSON, so a failed download also ends up here
                // as a toast.
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }

    private class LoadSignValueJS extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Asks the server to sign this screen's invoice number together with the amount
                // captured at the click.
                String Fullurl = Weburl + "FonePaisaSign.asmx/GetSignValue?Invoice="
                        + URLEncoder.encode(Invoiceno, "UTF-8")
                        + "&&invoice_amt="
                        + URLEncoder.encode(SignedAmount, "UTF-8");
                SignDetailedData = jsonparser.getJSON(Fullurl);
            } catch (Exception e) {
                SignDetailedData = "No data Found";
            }
            return SignDetailedData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                progressBarshow1.setVisibility(View.INVISIBLE);
                // On a failed download the sentinel text itself is shown and the gateway is not
                // started.
                if (result.equals("No data Found")) {
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                    return;
                }
                startPaymentGateway();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }
        private void startPaymentGateway() {
            try {
                // The response is JSON text inside an XML string element; stripping the wrapper
                // here and the quotes below leaves the bare sign value.
                String normal = SignDetailedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").
                        replace("<string xmlns=\"http://tempuri.org/\">", " ").
                        replace("</string>", " ");
                Intent intent = new Intent(PayNow.this, fonePaisaPG.class);
                JSONObject request_data = new JSONObject();
                request_data.put("id", "MERCHANT_ID");
                request_data.put("merchant_id", "MERCHANT_ID");
                request_data.put("merchant_display", "Sample School,Sample City");
                request_data.put("invoice", Invoiceno);
                request_data.put("mobile_no",PhoneNumber);
                request_data.put("email", "");
                // Read again from the total view, the same text that was signed as SignedAmount.
                request_data.put("invoice_amt",edtGrandTotal.getText().toString());
                // "note" carries admission number and installment name separated by a colon, while
                // "addnl_info" joins them with no separator.
                request_data.put("note",AdmissionNo+":"+edtInstallmentName.getText());
                request_data.put("payment_types", "");
                request_data.put("addnl_info", AdmissionNo+edtInstallmentName.getText().toString());
                request_data.put("sign", normal.replace("\"",""));
                request_data.put("Environment", "Prod");
                // The whole request goes to fonePaisaPG as one JSON string in the "data" extra.
                intent.putExtra("data", request_data.toString());
                // The outcome returns to onActivityResult under FONEPAISAPG_RET_CODE.
                startActivityForResult(intent, FONEPAISAPG_RET_CODE);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }

    private class LoadPayNowData extends AsyncTask<String, String, String> {

        String FinanceDetailedData = null;

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Fetches the installment summary: due date, name, total, phone number and
                // admission number.
                String Fullurl = Weburl + "Classes.asmx/GetPayNowFinanceDetails?id=" + StudentId;
                FinanceDetailedData = jsonparser.getJSON(Fullurl);
            } catch (Exception e) {
                FinanceDetailedData = "No data Found";
            }

            return FinanceDetailedData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // This task never hides progressBarshow1; LoadFeesdetailsJS hides it when it
                // finishes.
                showInstallment();

            } catch (Exception e) {
            }

        }
        private void showInstallment() {
            try {
                String normal = FinanceDetailedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ")
                        .replace("<string xmlns=\"http://tempuri.org/\">", " ")
                        .replace("</string>", " ");
                JSONArray array = new JSONArray(normal);
                int length = array.length();
                // Every row overwrites the same views and fields, so the last row wins; with two
                // rows, the second row's total is what the pay button sends.
                for (int i = 0; i < length; i++) {
                    edtDuedate.setText(array.getJSONObject(i).getString("duedate"));
                    edtInstallmentName.setText(array.getJSONObject(i).getString("duration"));
                    edtDuedate.setText(array.getJSONObject(i).getString("duedate"));
                    edtGrandTotal.setText(array.getJSONObject(i).getString("TotalAmount"));
                    // Kept for startPaymentGateway, where they become mobile_no, note and
                    // addnl_info.
                    PhoneNumber = array.getJSONObject(i).getString("Phone_no");
                    AdmissionNo = array.getJSONObject(i).getString("AdmissionNo");
                }

            }catch (Exception e){
                // A missing key stops parsing; views set earlier in the same row keep their new
                // text.
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }

}
