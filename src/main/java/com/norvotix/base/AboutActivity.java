package com.norvotix.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.LayoutUtils;
import unnamed.WordInfo;

public class AboutActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so the inflated layout and the later
        // getString calls both use it.
        LayoutUtils.applyLocale(this);
        setContentView(R.layout.fel_about);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar may return null, so both up-button calls are guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The version line reads the helper's items, so nothing is filled without a ready database
        // and the screen closes instead.
        if (!AppGlobal.getInstance().databaseHelper.isReady()) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Any exception while filling the views is swallowed, so the views not yet reached
            // keep their layout defaults.
            try {
                TextView tv = (TextView) findViewById(R.id.textViewCopyright);
                // Each row is optional in the layout; a missing view is skipped and the next row
                // is still filled.
                if (tv != null) {
                    tv.setText(Html
                            .fromHtml("© 2013–2019 <a href=\"http://www.vocabsite.example\">VocabSite.example</a>"));
                    // LinkMovementMethod makes the anchor respond to taps; without it the link
                    // text shows but does nothing.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }
                tv = (TextView) findViewById(R.id.textViewEMail);
                if (tv != null) {
                    tv.setText(Html.fromHtml("<a href=\"mailto:support@vocabsite.example\">support@vocabsite.example</a>"));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }
                tv = (TextView) findViewById(R.id.textViewEULA);
                if (tv != null) {
                    // The $$$ placeholder becomes the localized label, so the anchor text follows
                    // the app language while the target stays fixed.
                    tv.setText(Html
                            .fromHtml("<a href=\"http://www.vocabsite.example/eula/\">$$$</a>".replace("$$$", getString(R.string.menu_eula))));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }
                tv = (TextView) findViewById(R.id.textViewPPolicy);
                if (tv != null) {
                    tv.setText(Html
                            .fromHtml("<a href=\"http://www.vocabsite.example/privacy-policy/\">$$$</a>".replace("$$$", getString(R.string.menu_ppolicy))));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }
                tv = (TextView) findViewById(R.id.textViewAppVer);
                if (tv != null) {
                    Resources res = getResources();
                    String message = res.getString(R.string.about_app_ver);
                    String versionName = AppGlobal.getInstance().versionName;
                    // The text of the entry found for the word "uk" in the helper's items becomes
                    // the first format argument; any exception from this lookup ends the try block
                    // here and leaves the version view unset.
                    String lang = WordInfo.WordLookup.findByWord(AppGlobal.getInstance().databaseHelper.items, "uk").text;
                    // about_app_ver takes two arguments in this order: the looked-up text, then
                    // the version name.
                    tv.setText(String.format(message, lang, versionName));
                }
            } catch (Exception ex) {
                // Ignore
            }
        }

        // The title is set in both branches, including the one that is already finishing.
        setTitle(getString(R.string.menu_about));
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Analytics.primaryTracker.a(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Analytics.primaryTracker.c();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        LayoutUtils.applyBackTransition(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home item is handled here; it finishes with RESULT_OK and plays the back
        // transition, and every item still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            LayoutUtils.applyBackTransition(this);
        }

        return super.onOptionsItemSelected(item);
    }
}
