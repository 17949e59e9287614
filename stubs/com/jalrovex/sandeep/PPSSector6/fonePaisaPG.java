// Stand-in for the payment gateway's activity (a billing service, not rebuilt). It takes the
// request in the extra "data" and always answers unpaid: RESULT_CANCELED with resp_code and
// resp_msg.
package com.jalrovex.sandeep.PPSSector6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class fonePaisaPG extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        answer.putExtra("data_sent", getIntent().getStringExtra("data"));
        answer.putExtra("resp_code", "E001");
        answer.putExtra("resp_msg", "Payment not completed: the gateway is a stand-in");
        setResult(RESULT_CANCELED, answer);
        finish();
    }
}
