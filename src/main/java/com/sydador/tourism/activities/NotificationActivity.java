/*
 * Shows a single Message passed in the launching intent: the toolbar gets a fixed title and an up
 * arrow, the three text views are filled from the message, and the screen closes itself at once
 * when no message was sent.
 */
package com.sydador.tourism.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Message;

/**
 * One message in full: title, date and text. The message comes as the "notification" extra.
 */
public class NotificationActivity extends AppCompatActivity {

    private static final String EXTRA_NOTIFICATION = "notification";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.notification));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) findViewById(R.id.title);
        TextView date = (TextView) findViewById(R.id.date);
        TextView text = (TextView) findViewById(R.id.text);

        // getSerializableExtra returns null when the extra is absent, which the next check turns
        // into an immediate close; a value of another type fails the cast instead.
        Message message = (Message) getIntent().getSerializableExtra(EXTRA_NOTIFICATION);
        if (message == null) {
            finish();
            return;
        }

        title.setText(message.getLocalizedTitle());
        text.setText(message.getLocalizedText());
        // Without a creation time the date view keeps whatever text the layout gives it. The flags
        // ask for date, year and time, formatted for the device locale.
        if (message.getCreatedAt() != null) {
            date.setText(DateUtils.formatDateTime(this, message.getCreatedAt().getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes back the same way as the back key, to the previous screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
