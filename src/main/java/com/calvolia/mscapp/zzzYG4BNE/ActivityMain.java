/*
 * Starts AndroidAccess with a copy of the incoming extras, then finishes so this activity leaves
 * no screen of its own behind.
 */
package com.calvolia.mscapp.zzzYG4BNE;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class  ActivityMain extends Activity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, AndroidAccess.class);
        intent.putExtras(this.getIntent());
        Uri uri = getIntent().getData();
        // The data URI and a new-task flag are passed on only when the URI contains the marker
        // text, compared in lower case.
        if (uri != null && (uri.toString().toLowerCase().indexOf("dhmkey3g") >= 0)) { 
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } 
        this.startActivity(intent);
        this.finish();
    }
}
