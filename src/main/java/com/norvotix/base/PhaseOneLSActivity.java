/*
 * Runs the first loading phase. It asks the database helper to load while two decoded images are
 * shown, then waits for the helper's failure callback, where a null exception means success. Once
 * fragments are resumed, it uses the stored language or shows a language dialog. The chosen code
 * is saved before PhaseTwoLSActivity is started for result. The requested, dataLoaded, selectedId
 * and phaseTwoStarted values go into the saved state, so a recreated instance re-attaches as
 * listener instead of loading again, and phase two is never started twice.
 */
package com.norvotix.base;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.BitmapUtils;
import unnamed.LanguageDialogFragment;
import unnamed.LayoutUtils;
import unnamed.MaterialDialogFragment;
import unnamed.SyncController;

public class PhaseOneLSActivity extends FragmentActivity implements SyncController.FailureCallback,
        MaterialDialogFragment.MaterialResultHandler, LanguageDialogFragment.OnLanguageSelectedListener
{
    private ImageView headerImage;
    private ImageView rightImage;
    private ImageView leftImage;
    /**
     * True only between onResumeFragments and the next pause or state save; tryProceed does
     * nothing while it is false.
     */
    private boolean resumed;
    /**
     * The language code preselected in the dialog, updated by onLanguageChanged and kept in the
     * saved state.
     */
    private String selectedId;
    private boolean dataLoaded;
    private boolean released;
    private boolean requested;
    private boolean phaseTwoStarted;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // resumed is not saved; each instance starts with it false until fragments resume.
        resumed = false;
        if (savedInstanceState != null) {
            requested = savedInstanceState.getBoolean("p1lsa_is2");
            dataLoaded = savedInstanceState.getBoolean("p1lsa_is1");
            selectedId = savedInstanceState.getString("p1lsa_is3");
            phaseTwoStarted = savedInstanceState.getBoolean("p1lsa_is4");
        } else {
            requested = false;
            dataLoaded = false;
            String eulaTimstamp = AppGlobal.getInstance().preferences.getLangCode();
            selectedId = eulaTimstamp;
            phaseTwoStarted = false;
        }

        LayoutUtils.applyLocale(this);
        setContentView(R.layout.fel_phase_one_load);

        headerImage = (ImageView) findViewById(R.id.ivHeader);
        rightImage = (ImageView) findViewById(R.id.ivImage1);
        leftImage = (ImageView) findViewById(R.id.ivImage2);
        Point size = LayoutUtils.getScreenSize(this);
        rightImage.setImageBitmap(BitmapUtils.decodeSampled(this, R.drawable.basefw_info, size, true));
        leftImage.setImageBitmap(BitmapUtils.decodeSampled(this, R.drawable.basefw_info2, size, false));

        released = false;
        // After recreation in the middle of a load, only the listener is re-attached; the load is
        // not requested again.
        if (requested && !dataLoaded) {
            AppGlobal.getInstance().databaseHelper.setFailureListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("p1lsa_is1", dataLoaded);
        outState.putBoolean("p1lsa_is2", requested);
        outState.putString("p1lsa_is3", selectedId);
        outState.putBoolean("p1lsa_is4", phaseTwoStarted);
        super.onSaveInstanceState(outState);

        // Fragment transactions such as showing the dialog are not allowed after state is saved,
        // so resumed is cleared here.
        resumed = false;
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
    public void onResume()
    {
        super.onResume();

        if (released) return;

        // The first resume registers the listener and passes the helper to pushHelper.setUp; later
        // resumes only re-register while data is still missing.
        if (!requested) {
            requested = true;
            AppGlobal.getInstance().databaseHelper.setFailureListener(this);
            SyncController helper = AppGlobal.getInstance().databaseHelper;
            AppGlobal.getInstance().pushHelper.setUp(this, helper);
        } else if (!dataLoaded) {
            AppGlobal.getInstance().databaseHelper.setFailureListener(this);
        }
    }

    @Override
    public void onResumeFragments()
    {
        super.onResumeFragments();

        // Nothing proceeds before the first request; if the data arrived while the screen was
        // paused, the language step runs now.
        if (released || !requested) return;

        resumed = true;
        if (dataLoaded) {
            tryProceed();
        }
    }

    @Override
    public void onPause()
    {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results consumed by pushHelper stop here; any other result, including phase two's, is
        // passed to the caller and ends this screen.
        if (AppGlobal.getInstance().pushHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        setResult(resultCode, data);
        finish();
        LayoutUtils.applyBackTransition(this);
    }

    @Override
    public void onDestroy()
    {
        if (!released) {
            // The three image views drop their bitmaps before destruction, and a garbage
            // collection is requested.
            headerImage.setImageBitmap(null);
            leftImage.setImageBitmap(null);
            rightImage.setImageBitmap(null);
            System.gc();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        LayoutUtils.applyBackTransition(this);
    }

    @Override
    public final void onLanguageSelected(String code) {
        // dataLoaded is cleared so a later resume does not run tryProceed again.
        dataLoaded = false;
        // A null code means the dialog was cancelled, so the whole flow returns RESULT_CANCELED.
        if (code == null) {
            setResult(RESULT_CANCELED);
            finish();
            LayoutUtils.applyBackTransition(this);
        } else {
            AppGlobal.getInstance().preferences.setLangCode(code);
            startPhaseTwo();
        }
    }

    @Override
    public final void onLanguageChanged(String code) {
        // Keeps the dialog's current choice so a recreated dialog can preselect it.
        selectedId = code;
    }

    @Override
    public final void onDismissRequested() {
        // Dismissing the error dialog retries the load: the listener is set again and load is
        // called again.
        AppGlobal.getInstance().databaseHelper.setFailureListener(this);
        AppGlobal.getInstance().databaseHelper.load();
    }

    private void startPhaseTwo() {
        // The flag blocks a second launch if language selection runs again, and it is kept in the
        // saved state.
        if (!phaseTwoStarted) {
            phaseTwoStarted = true;
            Intent phaseTwo = new Intent(PhaseOneLSActivity.this, PhaseTwoLSActivity.class);
            Intent intent = this.getIntent();
            // Only the pb extra is forwarded to phase two, defaulting to false.
            phaseTwo.putExtra("pb", intent.getBooleanExtra("pb", false));
            startActivityForResult(phaseTwo, 2);
        }
    }

    @Override
    public final void onFailure(Exception e) {
        // onFailure also serves as the completion callback: a null exception signals a successful
        // load.
        if (e == null) {
            dataLoaded = true;
            tryProceed();
        } else {
            e.printStackTrace();
            // Shows an error dialog with code 2 whose text ends with the cause, then logs the
            // exception; the screen stays open.
            MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.second,
                    getResources().getString(R.string.error_title),
                    getResources().getString(R.string.error_content_load_db) + e.getCause(), 2);
            Analytics.logException(e, true);
        }
    }

    private void tryProceed() {
        // Try to proceed
        if (resumed) {
            String eulaTimstamp = AppGlobal.getInstance().preferences.getLangCode();
            boolean user = AppGlobal.getInstance().preferences.shouldAskLanguage();
            // The dialog appears when no language is stored or preferences ask to choose again;
            // otherwise the stored code is selected at once, which goes straight to phase two.
            if (eulaTimstamp == null || user) {
                LanguageDialogFragment.show(PhaseOneLSActivity.this, selectedId, true);
            } else {
                onLanguageSelected(eulaTimstamp);
            }
        }
    }

    @Override
    public final void hasEntry(int layoutId) {
        // Ends the screen with result code 2 and plays the back transition.
        setResult(2);
        finish();
        LayoutUtils.applyBackTransition(PhaseOneLSActivity.this);
    }
}
