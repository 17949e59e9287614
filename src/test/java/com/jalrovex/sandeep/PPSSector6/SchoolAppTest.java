/*
 * Drives the app under Robolectric through MainActivity's buttons, against SchoolService started
 * on the port of the configured web service URL, and checks what each screen shows. Each test
 * types into the two fields, clicks a button, then calls idle so the fragment transaction and each
 * AsyncTask's onPostExecute run on the main looper before anything is asserted. Because background
 * work runs inline on the executor set in startService, a request completes as soon as it is
 * started, and tests read views, toasts and started intents afterwards. Tests that stop the
 * service set the field to null, so stopService skips it.
 */
package com.jalrovex.sandeep.PPSSector6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import schoolservice.SchoolService;

/** The app's jobs, started from MainActivity, against the web service stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAppTest {

    static final String SESSION = "2026-2027";
    SchoolService service;
    int port;

    @Before
    public void startService() throws Exception {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // The service must listen where the app sends its requests, so its port is taken from the
        // app's own web service URL.
        port = URI.create(app.get_WebserviceUrl()).getPort();
        service = SchoolService.start(port);
        // each AsyncTask's background work runs at once, its result on the next idle()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopService() {
        // Tests that stop the service themselves leave the field null, so it is not stopped twice.
        if (service != null) {
            service.stop();
        }
    }

    /**
     * Runs everything queued on the main looper: pending fragment commits, AsyncTask results and
     * posted toasts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only types into the two fields; nothing is stored until a button click runs MainActivity's
     * signIn.
     */
    static MainActivity signIn(String studentId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.edtStudentId)).setText(studentId);
        ((EditText) main.findViewById(R.id.edtSession)).setText(SESSION);
        return main;
    }

    /**
     * The click commits the fragment asynchronously, so idle runs the commit and any load it
     * starts before the container is read.
     */
    static Fragment show(MainActivity main, int button) {
        main.findViewById(button).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Checks the started intent's target, then builds the activity from that same intent so its
     * extras carry over, and idles until its loads finish.
     */
    static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        main.findViewById(button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    /**
     * A fragment's views are found under its root view, an activity's views directly on the
     * activity.
     */
    static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id)
                : ((Fragment) root).getView().findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void mainActivitySignsInAndOpensEveryScreen() {
        MainActivity main = signIn("S102");
        assertTrue(show(main, R.id.btnPendingFee) instanceof Tab_4_Activity);
        // The preferences are checked only after the first click, because only a click stores the
        // fields.
        assertEquals("S102", main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("idKey", null));
        assertEquals(SESSION, main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("SessionKey", null));
        assertTrue(show(main, R.id.btnBranchFee) instanceof Tab_Activity6);
        assertTrue(show(main, R.id.btnUpdates) instanceof Tab_5_Activity);
        assertTrue(show(main, R.id.btnHolidays) instanceof Tab_6Activity);
        open(main, R.id.btnPayNow, PayNow.class);
        open(main, R.id.btnPayOnline, Paynowwebview.class);
    }

    /**
     * Invokes the spinner's listener directly, with the position also passed as the id and a null
     * view, so the selection reaches the screen at once; idle then delivers the load it starts.
     */
    static void choose(Fragment screen, int position) {
        Spinner spinner = screen.getView().findViewById(R.id.SpinerDuration);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        idle();
    }

    /**
     * Reads the first two entries of the chart's single data set, the two slices these screens
     * draw.
     */
    static float[] pie(Fragment screen) {
        List<Entry> entries = ((PieChart) screen.getView().findViewById(R.id.chart1)).getData().getDataSet().getYVals();
        return new float[]{entries.get(0).getVal(), entries.get(1).getVal()};
    }

    /** Each row as the list's adapter shows it, its texts joined by "|". */
    static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asking the adapter for each row with no convertView builds a fresh view, so the
            // texts come only from that row's own item.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            for (int id : ids) {
                TextView view = row.findViewById(id);
                // A view that is not visible contributes "-", so a test can tell a hidden field
                // from a blank one, as with the holiday list's month headings.
                texts.append(texts.length() == 0 ? "" : "|").append(view.getVisibility() == View.VISIBLE ? view.getText() : "-");
            }
            rows.add(texts.toString());
        }
        return rows;
    }

    @Test
    public void pendingFeesShowTheChosenInstallment() {
        Fragment tab = show(signIn("S101"), R.id.btnPendingFee);
        choose(tab, 3); // AUG-SEP
        // The amount is expected with a thousands separator, while the pie holds the raw values
        // 7300 and 18700.
        assertEquals("13,700", text(tab, R.id.txtPendingAmount41));
        assertArrayEquals(new float[]{7300f, 18700f}, pie(tab), 0f);
        // Position 0 is the prompt entry: it shows a toast and leaves the earlier amount in place,
        // so 13,700 is still shown.
        choose(tab, 0);
        assertEquals("Select Fee Installment", ShadowToast.getTextOfLatestToast());
        assertEquals("13,700", text(tab, R.id.txtPendingAmount41));
    }

    @Test
    public void branchFeesShowPendingCollectedAndTarget() {
        Fragment tab = show(signIn("S101"), R.id.btnBranchFee);
        choose(tab, 5); // DEC-JAN
        // With DEC-JAN chosen, the branch screen fills three amount fields and a two-slice pie;
        // the expected target 25,800 equals the pie's 18,600 plus 7,200.
        assertEquals("45,200", text(tab, R.id.txtPendingAmountBranch1));
        assertEquals("7,200", text(tab, R.id.txtCollectedBranch1));
        assertEquals("25,800", text(tab, R.id.txtTargetBranch1));
        assertArrayEquals(new float[]{18600f, 7200f}, pie(tab), 0f);
    }

    @Test
    public void detailsButtonsListWhoOwesTheInstallment() {
        MainActivity main = signIn("S101");
        Fragment tab = show(main, R.id.btnBranchFee);
        choose(tab, 5); // DEC-JAN
        // The details button starts ManagementPendingFee; the test builds it from that intent, so
        // its Branch and ReportType extras are the ones the tab set.
        tab.getView().findViewById(R.id.btnFinanceDetails41).performClick();
        ManagementPendingFee details = Robolectric.buildActivity(ManagementPendingFee.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // The title comes from the Branch extra, so it tells which tab opened the list.
        assertEquals("Pending Fee Details By Cycle", details.getTitle().toString());
        int[] columns = {R.id.txtSerialNo, R.id.txtStudentName, R.id.txtStudentClass, R.id.txtAdmissionNo, R.id.txtAmountPending};
        // Rows are expected in the service's order, with serial numbers starting at 1 and the
        // amount owed last.
        assertEquals(Arrays.asList("1|Aarav Sharma|V-A|A1001|5700", "2|Diya Verma|V-A|A1002|5700", "3|Meera Gupta|VI-B|A2002|7200"),
                rows((ListView) details.findViewById(R.id.listView2), columns));

        // The same button on the installment tab opens the same activity with other extras, and
        // for AUG-SEP it lists a single student.
        tab = show(main, R.id.btnPendingFee);
        choose(tab, 3); // AUG-SEP
        tab.getView().findViewById(R.id.btnFinanceDetails41).performClick();
        details = Robolectric.buildActivity(ManagementPendingFee.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Pending Fee Details", details.getTitle().toString());
        assertEquals(Arrays.asList("1|Meera Gupta|VI-B|A2002|7300"), rows((ListView) details.findViewById(R.id.listView2), columns));
    }

    /**
     * Sets the dialog's date and presses its positive button, so the screen's date-set listener
     * fills the field.
     */
    static void pickDate(Fragment tab, int field, int year, int month, int day) {
        tab.getView().findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void recentUpdatesOfATypeBetweenTwoDates() {
        Locale locale = Locale.getDefault();
        // The fragment is created under a locale whose digits are not Latin, yet the assertion
        // below expects today's date in Latin digits as dd/MM/yyyy, so the screen is expected to
        // format with a fixed locale.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        Fragment tab = show(signIn("S101"), R.id.btnUpdates);
        Locale.setDefault(locale);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), text(tab, R.id.editText5));
        // Month 10 is November, since DatePickerDialog counts months from 0.
        pickDate(tab, R.id.editText5, 2026, 10, 1);
        pickDate(tab, R.id.editText6, 2026, 10, 23);
        assertEquals("23/11/2026", text(tab, R.id.editText6));
        Spinner type = tab.getView().findViewById(R.id.SpinerDuration);
        // Selecting a type and pressing button8 reloads the list for the chosen range; only one
        // update of that type falls in it.
        type.setSelection(4); // Student Information
        tab.getView().findViewById(R.id.button8).performClick();
        idle();
        ListView list = tab.getView().findViewById(R.id.listView2);
        int[] columns = {R.id.txtUpdateHeading, R.id.txtType, R.id.txtUpdatedby, R.id.txtDate};
        assertEquals(Arrays.asList("S|Student Information|Ritu Malhotra|23/11/2026"), rows(list, columns));
        // Position 0 lists updates of every type, newest first, each heading being the first
        // letter of its type.
        type.setSelection(0); // All
        tab.getView().findViewById(R.id.button8).performClick();
        idle();
        assertEquals(Arrays.asList("S|Student Information|Ritu Malhotra|23/11/2026", "E|Examination|Sunita Rao|16/11/2026",
                "H|Homework|Anil Kapoor|09/11/2026", "A|Announcement|Ritu Malhotra|02/11/2026"), rows(list, columns));
    }

    @Test
    public void holidaysInDateOrderWithAMonthHeadingOnEachMonthsFirstRow() {
        Fragment tab = show(signIn("S101"), R.id.btnHolidays);
        // Rows are expected in date order across the year boundary, with the month shown only on
        // the first row of each month; the second November row shows "-" because its month view is
        // hidden.
        assertEquals(Arrays.asList("August|15/08/2026|Saturday|Independence Day", "October|20/10/2026|Tuesday|Dussehra",
                "November|08/11/2026|Sunday|Diwali", "-|09/11/2026|Monday|Govardhan Puja", "December|25/12/2026|Friday|Christmas",
                "January|26/01/2027|Tuesday|Republic Day", "March|04/03/2027|Thursday|Holi"),
                rows((ListView) tab.getView().findViewById(R.id.listView2),
                        R.id.txtHolidayMonth, R.id.txtHolidayDate, R.id.txtHolidayDay, R.id.txtHolidayDescription));
    }

    @Test
    public void aRevisitedScreenListsEachItemOnce() {
        MainActivity main = signIn("S101");
        for (int button : new int[]{R.id.btnPendingFee, R.id.btnBranchFee, R.id.btnHolidays}) {
            Fragment tab = show(main, button);
            // Detaching and reattaching destroys and recreates each fragment's view, re-running
            // its setup and loads; a count of 7 afterwards shows nothing was appended twice to the
            // spinner or the holiday list.
            main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
            idle();
            int id = button == R.id.btnHolidays ? R.id.listView2 : R.id.SpinerDuration;
            assertEquals(7, ((AdapterView<?>) tab.getView().findViewById(id)).getAdapter().getCount());
        }
    }

    @Test
    public void leavingScreensWhileTheirFeesLoadDoesNotCrash() {
        List<Runnable> pending = new ArrayList<>();
        // Background work is collected instead of run, so the screens are replaced before any
        // request is made.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        MainActivity main = signIn("S101");
        show(main, R.id.btnPendingFee);
        show(main, R.id.btnBranchFee);
        show(main, R.id.btnUpdates);
        // The service goes down before the queued work runs, so each load fails after its fragment
        // has left the container.
        service.stop();
        service = null;
        pending.forEach(Runnable::run);
        idle();
        // Only the updates screen's message is checked; the point is that delivering results to
        // fragments no longer shown does not throw.
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payNowShowsThePendingInstallmentAndItsFeeHeads() {
        PayNow payNow = open(signIn("S102"), R.id.btnPayNow, PayNow.class);
        assertEquals("OCT-NOV", text(payNow, R.id.editText));
        assertEquals("10/10/2026", text(payNow, R.id.editText2));
        assertEquals("6500", text(payNow, R.id.editText8));
        assertEquals(Arrays.asList("Tuition Fee|4500", "Transport Fee|1200", "Activity Fee|800"),
                rows((ListView) payNow.findViewById(R.id.Listpaynowdetailed), R.id.txtFeesDate, R.id.txtFeesAmount));
    }

    @Test
    public void payButtonSendsTheSignedRequestToTheGatewayAndShowsItsAnswer() throws Exception {
        PayNow payNow = open(signIn("S102"), R.id.btnPayNow, PayNow.class);
        // button3 has PayNow fetch a signature and then start the gateway activity for a result,
        // with a JSON data extra.
        payNow.findViewById(R.id.button3).performClick();
        idle();
        Intent request = shadowOf(payNow).getNextStartedActivityForResult().intent;
        JSONObject data = new JSONObject(request.getStringExtra("data"));
        assertEquals("6500", data.getString("invoice_amt"));
        assertEquals("A1002:OCT-NOV", data.getString("note"));
        // The same invoice and amount are signed again through JsonParser, and the answer must
        // contain the request's trimmed sign in quotes.
        String signed = new JsonParser().getJSON(((AppController) payNow.getApplication()).get_WebserviceUrl()
                + "FonePaisaSign.asmx/GetSignValue?Invoice=" + data.getString("invoice") + "&&invoice_amt=6500");
        assertTrue(signed.contains("\"" + data.getString("sign").trim() + "\""));

        // Created without an answer, the gateway activity ends with RESULT_CANCELED; its result is
        // then handed to PayNow as onActivityResult would receive it.
        Activity gateway = Robolectric.buildActivity(fonePaisaPG.class, request).create().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gateway).getResultCode());
        shadowOf(payNow).receiveResult(request, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        assertEquals(shadowOf(gateway).getResultIntent().getStringExtra("resp_msg"), ShadowToast.getTextOfLatestToast());
        // A payment that was not completed leaves the shown installment unchanged.
        assertEquals("OCT-NOV", text(payNow, R.id.editText));
    }

    @Test
    public void aPaidAnswerMarksTheInstallmentPaidAndShowsTheNextOne() throws Exception {
        PayNow payNow = open(signIn("S102"), R.id.btnPayNow, PayNow.class);
        payNow.findViewById(R.id.button3).performClick();
        idle();
        Intent request = shadowOf(payNow).getNextStartedActivityForResult().intent;
        // the gateway's paid answer, which its stand-in never gives
        Intent paid = new Intent().putExtra("resp_msg", "Transaction successful")
                .putExtra("data_recieved", "{\"status\":\"S\",\"payment_type\":\"Net Banking\",\"payment_reference\":\"FP778\"}");
        // With the service down, recording the payment fails: PayNow toasts the payment reference
        // and starts the gateway activity again.
        service.stop();
        shadowOf(payNow).receiveResult(request, Activity.RESULT_OK, paid);
        idle();
        assertEquals(fonePaisaPG.class.getName(), shadowOf(payNow).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Payment not recorded: FP778", ShadowToast.getTextOfLatestToast());
        // Restarted on the same port, the service records the same answer, and PayNow starts
        // itself again; the new instance shows the next unpaid installment.
        service = SchoolService.start(port);
        shadowOf(payNow).receiveResult(request, Activity.RESULT_OK, paid);
        idle();
        Intent reload = shadowOf(payNow).getNextStartedActivity();
        assertEquals(PayNow.class.getName(), reload.getComponent().getClassName());
        PayNow next = Robolectric.buildActivity(PayNow.class, reload).setup().get();
        idle();
        assertEquals("DEC-JAN", text(next, R.id.editText));
        assertEquals("10/12/2026", text(next, R.id.editText2));
        assertEquals("5700", text(next, R.id.editText8));
    }

    @Test
    public void payPageLoadsTheStudentsPageAndEachOutcomeReturns() {
        MainActivity main = signIn("S102");
        // Each outcome pairs a page the web view may start loading with the toast expected and the
        // activity started once the pay page finishes.
        String[][] outcomes = {
                {"https://school-portal.example/portal/Cancel.aspx", "Payment Cancelled!", Paynowwebview.class.getName()},
                {"https://school-portal.example/portal/failed.aspx", "Payment Failed!", MainActivity.class.getName()},
                {"https://school-portal.example/portal/SUCCESS.aspx", "Payment Successfull!", MainActivity.class.getName()}};
        for (String[] outcome : outcomes) {
            Paynowwebview page = open(main, R.id.btnPayOnline, Paynowwebview.class);
            WebView web = page.findViewById(R.id.webView);
            // The page opened is the portal's, with the signed-in student's id as its query.
            assertEquals("https://school-portal.example/portal/default.aspx?student_id=S102", shadowOf(web).getLastLoadedUrl());
            // Calling the client's onPageStarted directly acts as the portal moving to an outcome
            // page.
            shadowOf(web).getWebViewClient().onPageStarted(web, outcome[0], null);
            assertEquals(outcome[1], ShadowToast.getTextOfLatestToast());
            assertTrue(page.isFinishing());
            // A cancel reopens the pay page, while failure and success return to MainActivity.
            assertEquals(outcome[2], shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** What the screens toast of their own error text, which is not JSON. */
    static final String NOT_JSON = "Value There's of type java.lang.String cannot be converted to JSONArray";

    @Test
    public void withTheServiceUnreachableEachScreenShowsItsMessage() {
        // Every request now fails, so each screen takes its own error path.
        service.stop();
        service = null;
        MainActivity main = signIn("S102");
        Fragment tab = show(main, R.id.btnPendingFee);
        assertEquals(NOT_JSON, ShadowToast.getTextOfLatestToast());
        // A failed load leaves the amount fields empty.
        assertEquals("", text(tab, R.id.txtPendingAmount41));
        // Resetting ensures the next assertion cannot pass on an earlier toast.
        ShadowToast.reset();
        tab = show(main, R.id.btnBranchFee);
        assertEquals(NOT_JSON, ShadowToast.getTextOfLatestToast());
        assertEquals("", text(tab, R.id.txtTargetBranch1));
        show(main, R.id.btnUpdates);
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tab = show(main, R.id.btnHolidays);
        // The holiday list still gets an adapter, but it has no rows.
        assertEquals(0, ((ListView) tab.getView().findViewById(R.id.listView2)).getAdapter().getCount());
        PayNow payNow = open(main, R.id.btnPayNow, PayNow.class);
        assertEquals("", text(payNow, R.id.editText8));
        // PayNow's failure text begins with "No" where the others begin with "There's", and its
        // toast carries the exception's class name.
        assertEquals("org.json.JSONException: " + NOT_JSON.replace("There's", "No"), ShadowToast.getTextOfLatestToast());
        // Built with only ReportType, so the session comes from preferences and there is no Branch
        // extra for the title.
        Robolectric.buildActivity(ManagementPendingFee.class, new Intent().putExtra("ReportType", "AUG-SEP")).setup();
        idle();
        assertEquals(NOT_JSON, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAConnectionEachScreenSaysSo() {
        MainActivity main = signIn("S102");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetector returns false, so the screens show a toast
        // without requesting anything.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Fragment tab = show(main, R.id.btnPendingFee);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        tab.getView().findViewById(R.id.btnFinanceDetails41).performClick();
        // Without a connection, the details button starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowToast.reset();
        show(main, R.id.btnBranchFee);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        tab = show(main, R.id.btnUpdates);
        tab.getView().findViewById(R.id.button8).performClick();
        // The updates screen's search reports no data rather than a connection message.
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
        show(main, R.id.btnHolidays);
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        PayNow payNow = open(main, R.id.btnPayNow, PayNow.class);
        assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(payNow, R.id.editText));
        ShadowToast.reset();
        // Built directly, the pay page shows a toast and returns to MainActivity instead of
        // loading the portal.
        Paynowwebview page = Robolectric.buildActivity(Paynowwebview.class).setup().get();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
