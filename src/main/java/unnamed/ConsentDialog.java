/*
 * Shows a blocking ad-consent dialog with two pages in a ViewSwitcher: the choice page and a list
 * of ad providers. Choosing either option writes a consent status to the Google consent SDK and a
 * matching string to app preferences, then dismisses. Back is swallowed and the dialog is not
 * cancelable, so a choice is the only way to close it. Whether the provider page is showing is
 * saved across recreation, and when the portrait_only resource is true the activity is held in
 * portrait while the dialog is up and released on dismiss.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.ArrayList;
import java.util.List;

public final class ConsentDialog extends DialogFragment {

    ViewSwitcher switcher;
    /**
     * Read from a resource so only configurations that set portrait_only lock the orientation.
     */
    private Boolean lockOrientation = false;
    /**
     * True once the provider page has been opened; saved under "bbk" and used to restore that page
     * on recreation.
     */
    boolean detailShown = false;

    @Override
    public void onCreate(Bundle sis) {
        super.onCreate(sis);
        lockOrientation = getResources().getBoolean(R.bool.portrait_only);
        if (lockOrientation)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (sis != null)
            detailShown = sis.getBoolean("bbk", false);
        setStyle(2, 2131689790);
    }

    @Override
    public void onSaveInstanceState(Bundle sis) {
        sis.putBoolean("bbk", detailShown);
        super.onSaveInstanceState(sis);
    }

    /**
     * Does nothing if a dialog tagged "cdlg" already exists, and swallows any exception, for
     * example after the state is saved, so calling it never throws.
     */
    public static void show(FragmentActivity context) {
        try {
            FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
            Fragment prev = context.getSupportFragmentManager().findFragmentByTag("cdlg");
            if (prev != null)
                return;
            ft.addToBackStack(null);
            new ConsentDialog().show(ft, "cdlg");
        } catch (Exception ignored) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_concent, container, false);
        Dialog d = getDialog();
        // The dialog or its window may be null here; when present the window is centered and the
        // dialog made non-cancelable.
        if (d != null && d.getWindow() != null) {
            WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            d.getWindow().setAttributes(wmlp);
            d.setCancelable(false);
        }
        switcher = (ViewSwitcher) v.findViewById(R.id.vs_content);
        // At inflation the first page is displayed, so the next view is the second page holding
        // the provider list.
        ListView trackintList = (ListView) switcher.getNextView().findViewById(R.id.lv_tracking_list);
        // Restore the vendor list page after a configuration change
        if (detailShown) {
            // The animation is cleared so restoring the provider page after recreation happens
            // without a slide.
            switcher.setInAnimation(null);
            switcher.setDisplayedChild(1);
        }
        TextView privacy = (TextView) v.findViewById(R.id.tv_pa);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Stores non-personalized consent in the SDK and "npa" in preferences.
                    ConsentInformation.getInstance(getActivity()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                    AppGlobal.getInstance().preferences.setAdConsent("npa");
                    dismiss();
                }
            }
        });
        TextView nonPrivacy = (TextView) v.findViewById(R.id.tv_npa);
        nonPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Stores personalized consent in the SDK and "pa" in preferences.
                    ConsentInformation.getInstance(getActivity()).setConsentStatus(ConsentStatus.PERSONALIZED);
                    AppGlobal.getInstance().preferences.setAdConsent("pa");
                    dismiss();
                }
            }
        });
        TextView vendors = (TextView) v.findViewById(R.id.tv_vendors);
        vendors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Set before switching so a rotation while the list is shown reopens it.
                    detailShown = true;
                    switcher.showNext();
                }
            }
        });
        final List<AdProvider> adProviders = ConsentInformation.getInstance(getActivity()).getAdProviders();
        // With no providers, null or empty, the list stays without an adapter.
        if (adProviders != null && adProviders.size() > 0) {
            // The adapter gets a copy, while clicks index the original list; both have the same
            // order, so position maps to the same provider.
            trackintList.setAdapter(new AdProviderAdapter(getActivity(), new ArrayList<>(adProviders)));
            trackintList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Providers without a privacy policy URL ignore taps.
                    if (adProviders.get(position).getPrivacyPolicyUrlString() != null)
                        LayoutUtils.openUrlInNewTask(getActivity(), adProviders.get(position).getPrivacyPolicyUrlString());
                }
            });
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swallow the back key so the dialog can only be closed by a choice
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes only the back key; other keys are handled normally.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }

        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releases the portrait lock taken in onCreate, returning control to the user's rotation
        // setting.
        if (lockOrientation && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

}
