// Stand-in for the school's ASP.NET web service, which can't be had here: a small HTTP server on
// this machine that works out each answer from the data of school.json beside it. It keeps that
// data in memory, so a payment lasts while it runs. Answers are JSON wrapped in the XML <string>
// of an ASP.NET web method; a fault answers HTTP 500, as ASP.NET does.
package schoolservice;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SchoolService {

    static final List<String> INSTALLMENTS = List.of("APR-MAY", "JUN-JUL", "AUG-SEP", "OCT-NOV", "DEC-JAN", "FEB-MAR");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final JSONObject data;
    private final HttpServer server;

    /** Starts on the port of the app's setting webservice_url. */
    public static void main(String[] args) throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher setting = Pattern.compile("name=\"webservice_url\">([^<]+)<").matcher(strings);
        setting.find();
        start(URI.create(setting.group(1)).getPort());
        System.out.println("school web service stand-in at " + setting.group(1));
    }

    public static SchoolService start(int port) throws Exception {
        try (InputStream in = SchoolService.class.getResourceAsStream("school.json")) {
            return new SchoolService(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), port);
        }
    }

    private SchoolService(JSONObject data, int port) throws Exception {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // Every path and HTTP method reach this one handler, and parameters are read only from the
        // URL's query string. A form body sent by POST is ignored here, whereas an ASP.NET web
        // service can also take a web method's parameters from a POSTed form when that protocol is
        // enabled.
        server.createContext("/", exchange -> {
            int status = 200;
            String body;
            try {
                String json = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
                body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
                        + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
            } catch (Exception e) {
                status = 500;
                // The 500 answer carries the Java exception's text as its body, where ASP.NET
                // sends its own error text; only the status code matches.
                body = e.toString();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Query strings may hold "&&", which leaves empty parts. */
    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String part : (raw == null ? "" : raw).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    synchronized String answer(String path, Map<String, String> q) throws Exception {
        switch (path) {
            case "/Classes.asmx/GetPayNowFinanceDetails": {
                JSONObject student = student(q.get("id"));
                String installment = firstUnpaid(student);
                JSONArray rows = new JSONArray();
                if (installment != null) {
                    rows.put(new JSONObject().put("duration", installment)
                            .put("duedate", dueDate(student.getString("session"), installment))
                            .put("TotalAmount", total(student, installment))
                            .put("Phone_no", student.getString("phone"))
                            .put("AdmissionNo", student.getString("admission_no")));
                }
                return rows.toString();
            }
            case "/Classes.asmx/GetPayNowFinanceInstallmentDetails": {
                JSONObject student = student(q.get("id"));
                String installment = firstUnpaid(student);
                JSONArray rows = new JSONArray();
                if (installment != null) {
                    JSONObject heads = heads(student, installment);
                    for (Iterator<String> names = heads.keys(); names.hasNext(); ) {
                        String name = names.next();
                        rows.put(new JSONObject().put("name", name).put("amount", heads.getInt(name)));
                    }
                }
                return rows.toString();
            }
            case "/FonePaisaSign.asmx/GetSignValue":
                return JSONObject.quote(sign(required(q, "Invoice") + "|" + required(q, "invoice_amt")));
            case "/FonePaisaSign.asmx/UpdateOnlineFeesStatus": {
                JSONObject student = student(required(q, "StudentId"));
                String installment = firstUnpaid(student);
                if (installment == null) {
                    throw new IllegalArgumentException("nothing to pay for " + q.get("StudentId"));
                }
                data.getJSONArray("payments").put(new JSONObject().put("student", student.getString("id"))
                        .put("installment", installment)
                        .put("reference", required(q, "PaymentReference"))
                        .put("through", required(q, "PaymentThrough")));
                return JSONObject.quote(installment);
            }
            case "/Classes.asmx/GetPendingFees": {
                String installment = installment(q.get("InstallmentMonth"));
                int due = 0, paid = 0, pendingSoFar = 0;
                for (JSONObject student : students(required(q, "Session"))) {
                    due += total(student, installment);
                    paid += paid(student, installment) ? total(student, installment) : 0;
                    for (String earlier : INSTALLMENTS.subList(0, INSTALLMENTS.indexOf(installment) + 1)) {
                        pendingSoFar += paid(student, earlier) ? 0 : total(student, earlier);
                    }
                }
                return new JSONArray().put(new JSONObject().put("TargetBranch1", due)
                        .put("CollectedBranch1Amount", paid).put("CollectedBranch1", paid)
                        .put("PendingcycleBranch1", due - paid).put("PendingBranch1", pendingSoFar)).toString();
            }
            case "/Classes.asmx/GetPendingFeeDetails": {
                String installment = installment(q.get("InstallmentMonth"));
                JSONArray rows = new JSONArray();
                for (JSONObject student : students(required(q, "Session"))) {
                    if (!paid(student, installment)) {
                        rows.put(new JSONObject().put("SerialNo", rows.length() + 1)
                                .put("StudentName", student.getString("name"))
                                .put("StudentClass", student.getString("class"))
                                .put("AdmissionNo", student.getString("admission_no"))
                                .put("AmountPending", total(student, installment)));
                    }
                }
                return rows.toString();
            }
            case "/Classes.asmx/GetrecentUpdates": {
                LocalDate from = LocalDate.parse(required(q, "FromDate"), DAY);
                LocalDate to = LocalDate.parse(required(q, "ToDate"), DAY);
                String type = required(q, "Type");
                List<JSONObject> updates = sortedByDate(data.getJSONArray("updates"));
                JSONArray rows = new JSONArray();
                for (int i = updates.size() - 1; i >= 0; i--) {
                    JSONObject update = updates.get(i);
                    LocalDate date = LocalDate.parse(update.getString("date"));
                    if (!date.isBefore(from) && !date.isAfter(to) && (type.equals("All") || type.equals(update.getString("type")))) {
                        rows.put(new JSONObject().put("Date", date.format(DAY))
                                .put("ActivityType", update.getString("type"))
                                .put("EmployeeName", update.getString("by"))
                                .put("Description", update.getString("description")));
                    }
                }
                return rows.toString();
            }
            case "/Classes.asmx/GetAllHolidays": {
                LocalDate start = LocalDate.of(Integer.parseInt(required(q, "Session").split("-")[0]), 4, 1);
                JSONArray rows = new JSONArray();
                for (JSONObject holiday : sortedByDate(data.getJSONArray("holidays"))) {
                    LocalDate date = LocalDate.parse(holiday.getString("date"));
                    if (!date.isBefore(start) && date.isBefore(start.plusYears(1))) {
                        rows.put(new JSONObject().put("month_name", date.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                                .put("DayName", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                                .put("holiday_date", date.format(DAY))
                                .put("description", holiday.getString("description")));
                    }
                }
                return rows.toString();
            }
            default:
                throw new IllegalArgumentException("no web method " + path);
        }
    }

    static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing parameter " + name);
        }
        return value;
    }

    static String installment(String name) {
        if (!INSTALLMENTS.contains(name)) {
            throw new IllegalArgumentException("no installment " + name);
        }
        return name;
    }

    JSONObject student(String id) throws JSONException {
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            if (students.getJSONObject(i).getString("id").equals(id)) {
                return students.getJSONObject(i);
            }
        }
        return null;
    }

    List<JSONObject> students(String session) throws JSONException {
        List<JSONObject> inSession = new ArrayList<>();
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            if (students.getJSONObject(i).getString("session").equals(session)) {
                inSession.add(students.getJSONObject(i));
            }
        }
        return inSession;
    }

    static List<JSONObject> sortedByDate(JSONArray items) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            sorted.add(items.getJSONObject(i));
        }
        sorted.sort((a, b) -> a.optString("date").compareTo(b.optString("date")));
        return sorted;
    }

    JSONObject heads(JSONObject student, String installment) throws JSONException {
        return data.getJSONObject("fees").getJSONObject(student.getString("class")).getJSONObject(installment);
    }

    int total(JSONObject student, String installment) throws JSONException {
        JSONObject heads = heads(student, installment);
        int sum = 0;
        for (Iterator<String> names = heads.keys(); names.hasNext(); ) {
            sum += heads.getInt(names.next());
        }
        return sum;
    }

    boolean paid(JSONObject student, String installment) throws JSONException {
        JSONArray payments = data.getJSONArray("payments");
        for (int i = 0; i < payments.length(); i++) {
            JSONObject payment = payments.getJSONObject(i);
            if (payment.getString("student").equals(student.getString("id")) && payment.getString("installment").equals(installment)) {
                return true;
            }
        }
        return false;
    }

    /** Null for an unknown student, or when all is paid. */
    String firstUnpaid(JSONObject student) throws JSONException {
        for (String installment : student == null ? List.<String>of() : INSTALLMENTS) {
            if (!paid(student, installment)) {
                return installment;
            }
        }
        return null;
    }

    /** The due day of the installment's first month; FEB-MAR falls in the session's second year. */
    String dueDate(String session, String installment) throws JSONException {
        int month = 4 + 2 * INSTALLMENTS.indexOf(installment);
        int year = Integer.parseInt(session.split("-")[0]) + (month > 12 ? 1 : 0);
        return LocalDate.of(year, (month - 1) % 12 + 1, data.getInt("due_day")).format(DAY);
    }

    /** The signature of an invoice and its amount, with the merchant key that this service holds. */
    String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(data.getString("merchant_key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
