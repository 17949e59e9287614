package com.jalrovex.sandeep.PPSSector6;

import android.app.Application;

public class AppController extends Application {

    // The school's web service; the setting webservice_url points at it, ending in "/"
    public String get_WebserviceUrl() {
        return getString(R.string.webservice_url);
    }
}
