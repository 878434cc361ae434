/*
 * Shows a dialog-style menu of four links: terms, privacy, guide and contact. Terms, privacy and
 * contact each open a fixed web address through an ACTION_VIEW intent. The guide link brings
 * StartupMenuActivity forward instead. Any touch that no child view consumes closes the screen.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.flip.util.StringUtils;
import com.dorvarix.android.skypost.R;

public class DirectionsActivity extends Activity
{
    private TextView dialogName;
    private ImageView dialogClose;
    private ImageView dialogIcon;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directions);

        dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
        // The header icon and title come from resources; function_07 marks this screen the way
        // function_06 marks the diagnostic screen.
        dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_07));
        dialogIcon.setVisibility(View.VISIBLE);

        dialogClose = (ImageView) findViewById(R.id.dialog_close);
        dialogClose.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                finish();
            }
        });
        dialogName = (TextView) findViewById(R.id.dialog_name);
        dialogName.setText(getResources().getString(R.string.setting_directions_and_contact_us));

        TextView terms = (TextView) findViewById(R.id.terms);
        // Link labels are HTML string resources, so any markup in them is rendered rather than
        // shown as text.
        terms.setText(Html.fromHtml(getResources().getString(R.string.setting_terms)));
        // The terms, privacy and contact handlers follow the same pattern: build a VIEW intent for
        // a fixed URL and hand it to whatever app handles it.
        terms.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (!StringUtils.isEmpty("https://news-site.example/footer/terms")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://news-site.example/footer/terms"));
                    startActivity(intent);
                }
            }
        });

        TextView privacy = (TextView) findViewById(R.id.privacy);
        privacy.setText(Html.fromHtml(getResources().getString(R.string.setting_privacy)));
        privacy.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (!StringUtils.isEmpty("https://news-site.example/footer/privacy")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://news-site.example/footer/privacy"));
                    startActivity(intent);
                }
            }
        });

        TextView guideLine = (TextView) findViewById(R.id.guide_line);
        guideLine.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                // StartupMenuActivity in the task, this one included, before bringing it to the
                // front.
                Intent intent = new Intent(DirectionsActivity.this, StartupMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // The label is set after the listener; the order has no effect because both happen before
        // the view is shown.
        guideLine.setText(Html.fromHtml(getResources().getString(R.string.setting_guide_line)));

        TextView contactUs = (TextView) findViewById(R.id.contact_us);
        contactUs.setText(Html.fromHtml(getResources().getString(R.string.setting_contact_us)));
        contactUs.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (!StringUtils.isEmpty("http://app-server.example/flip-sp/contact/contact_us.html")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The contact page is opened over plain http, while the terms and privacy
                    // pages use https.
                    intent.setData(Uri.parse("http://app-server.example/flip-sp/contact/contact_us.html"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Activity.onTouchEvent only receives touches that no view handled, such as taps on blank
     * areas. Returning true after finish() consumes the event.
     */
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        finish();
        return true;
    }
}
