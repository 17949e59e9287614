/*
 * Serves as the start screen: it fills the two fields from the stored preferences, and each of its
 * six buttons first stores the fields again and then either swaps a fragment into the container or
 * starts another activity. Storing before navigating is the order that matters, because the opened
 * screens read the student id and session from the same preferences file.
 */
package com.jalrovex.sandeep.PPSSector6;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The app's start. It stands in for the school's sign-in: the student id and session entered
 * here are stored under idKey and SessionKey, which every screen reads.
 */
public class MainActivity extends AppCompatActivity {

    public static final String MyPREFERENCES = "MyPrefs" ;
    EditText edtStudentId, edtSession;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        edtStudentId = (EditText) findViewById(R.id.edtStudentId);
        edtSession = (EditText) findViewById(R.id.edtSession);
        // Empty text, not null, is shown when nothing was stored yet, so the first launch starts
        // with blank fields.
        edtStudentId.setText(sharedpreferences.getString("idKey", ""));
        edtSession.setText(sharedpreferences.getString("SessionKey", ""));
        showOnClick(R.id.btnPendingFee, Tab_4_Activity.class);
        showOnClick(R.id.btnBranchFee, Tab_Activity6.class);
        showOnClick(R.id.btnUpdates, Tab_5_Activity.class);
        showOnClick(R.id.btnHolidays, Tab_6Activity.class);
        openOnClick(R.id.btnPayNow, PayNow.class);
        openOnClick(R.id.btnPayOnline, Paynowwebview.class);
    }

    /**
     * Runs on every navigation click, so a screen always sees the latest typed values; commit
     * writes synchronously, so both values are stored before the fragment or activity below is
     * created.
     */
    private void signIn() {
        sharedpreferences.edit()
                .putString("idKey", edtStudentId.getText().toString())
                .putString("SessionKey", edtSession.getText().toString())
                .commit();
    }

    /**
     * Each click builds a fresh fragment from the class name, which needs a public no-argument
     * constructor, and replace drops whatever the container held; the transaction commits
     * asynchronously, on a later turn of the main thread.
     */
    private void showOnClick(int buttonId, final Class<? extends Fragment> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
                getSupportFragmentManager().beginTransaction().replace(R.id.container,
                        Fragment.instantiate(MainActivity.this, screen.getName())).commit();
            }
        });
    }

    /**
     * Starts the screen with the application context and no extras, so the opened activity finds
     * the student and session only in the preferences.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
                startActivity(new Intent(getApplicationContext(), screen));
            }
        });
    }
}
