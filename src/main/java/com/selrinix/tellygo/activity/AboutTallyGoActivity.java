/*
 * Shows the about screen by filling the shared info layout's title and body text views with the
 * about strings.
 */
package com.selrinix.tellygo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.selrinix.tellygo.R;

public class AboutTallyGoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same activity_info layout also serves the privacy and terms screens; only the two
        // strings differ.
        setContentView(R.layout.activity_info);
        ((TextView) findViewById(R.id.titleTV)).setText(R.string.about_title);
        ((TextView) findViewById(R.id.textTV)).setText(R.string.about_text);
    }
}
