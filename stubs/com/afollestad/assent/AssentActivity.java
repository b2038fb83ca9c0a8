// Stand-in for the Assent library's AssentActivity (not served as a jar): makes itself Assent's
// activity and hands its permission results to Assent.
package com.afollestad.assent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AssentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Assent.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Assent.setActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Assent.handleResult(requestCode, grantResults);
    }
}
