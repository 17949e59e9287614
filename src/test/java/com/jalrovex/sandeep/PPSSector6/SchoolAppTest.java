package com.jalrovex.sandeep.PPSSector6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import schoolservice.SchoolService;

/** The app's jobs, started from MainActivity, against the web service stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAppTest {

    static final String SESSION = "2026-2027";
    SchoolService service;

    @Before
    public void startService() throws Exception {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        service = SchoolService.start(URI.create(app.get_WebserviceUrl()).getPort());
        // each AsyncTask's background work runs at once, its result on the next idle()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.stop();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity signIn(String studentId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.edtStudentId)).setText(studentId);
        ((EditText) main.findViewById(R.id.edtSession)).setText(SESSION);
        return main;
    }

    static Fragment show(MainActivity main, int button) {
        main.findViewById(button).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        main.findViewById(button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    static String text(Object root, int id) {
        android.view.View view = root instanceof Activity ? ((Activity) root).findViewById(id)
                : ((Fragment) root).getView().findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void mainActivitySignsInAndOpensEveryScreen() {
        MainActivity main = signIn("S102");
        assertTrue(show(main, R.id.btnPendingFee) instanceof Tab_4_Activity);
        assertEquals("S102", main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("idKey", null));
        assertEquals(SESSION, main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("SessionKey", null));
        assertTrue(show(main, R.id.btnBranchFee) instanceof Tab_Activity6);
        assertTrue(show(main, R.id.btnUpdates) instanceof Tab_5_Activity);
        assertTrue(show(main, R.id.btnHolidays) instanceof Tab_6Activity);
        open(main, R.id.btnPayNow, PayNow.class);
        open(main, R.id.btnPayOnline, Paynowwebview.class);
    }
}
