/*
 * Shows a centered, non-cancelable dialog whose content and button action depend on an integer
 * type: 1 shows the promo image and text and makes either button call LayoutUtils.openPlayStore,
 * and 2 shows the rate-us image and text and makes either button call LayoutUtils.rateApp. The
 * static show method builds the fragment and sets the type on its field, but does nothing while a
 * fragment tagged "advdlg" exists. Saved instance state carries the type across recreation.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

public final class AdvertisingDialog extends DialogFragment {

    /**
     * Any value other than 1 or 2, including this default, leaves the inflated layout unchanged
     * and makes both buttons do nothing, so only the close icon dismisses the dialog.
     */
    Integer advertisingType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Restores only on recreation; a fresh instance keeps the value that show assigned before
        // onCreate ran.
        if (savedInstanceState != null) {
            this.advertisingType =
                savedInstanceState.getInt("advertising_dialog_fragment", -1);
        }

        // Dialog style and theme
        setStyle(2, 2131689790);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onCreate reads; the type is not kept in fragment arguments, so
        // without this a recreated dialog would fall back to -1.
        outState.putInt("advertising_dialog_fragment", this.advertisingType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Boolean largeScreenDevice = getResources().getBoolean(R.bool.extra_big_screen);
        Boolean isLandscape = LayoutUtils.isLandscape(this.getActivity());
        View root;

        // The tablet layout needs both the large-screen flag and landscape orientation, so a large
        // tablet held in portrait still gets the regular layout. Both layouts must define the five
        // view ids looked up below.
        if (largeScreenDevice && isLandscape) {
            root = inflater.inflate(R.layout.dialog_advertising_tablet, container, false);
        } else {
            root = inflater.inflate(R.layout.dialog_advertising, container, false);
        }

        // Center the dialog window
        Dialog dialog = this.getDialog();
        // Skips the window changes when there is no dialog or window yet; setCancelable(false)
        // stops the back key and outside touches from dismissing it.
        if (dialog != null && dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
            // Prevent "system" cancel of the dialog
            dialog.setCancelable(false);
        }

        ImageView close = (ImageView) root.findViewById(R.id.close);
        TextView description = (TextView) root.findViewById(R.id.ad_description);
        ImageView advImage = (ImageView) root.findViewById(R.id.icon_view);
        LinearLayout rateUs = (LinearLayout) root.findViewById(R.id.leftButton);
        LinearLayout morePromo = (LinearLayout) root.findViewById(R.id.rightButton);

        switch (advertisingType) {
            case 1:
                // Promo
                advImage.setImageResource(R.drawable.adv_media);
                description.setText(R.string.advertising_promo_description);
                rateUs.setBackground(
                    ContextCompat.getDrawable(getActivity(),
                                                  R.drawable.square_gradient_left_green));
                break;
            case 2:
                // Rate us
                advImage.setImageResource(R.drawable.ic_advertising_rate_us_outlined);
                description.setText(R.string.advertising_rate_us_description);
                rateUs.setBackground(
                    ContextCompat.getDrawable(getActivity(),
                                                  R.drawable.square_gradient_left_blue));
                break;
            default:
                break;
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertisingDialog.this.dismiss();
            }
        });

        // One listener serves both buttons and reads the type at click time; it dismisses only
        // after starting a known action.
        View.OnClickListener linerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (AdvertisingDialog.this.advertisingType) {
                    case 1:
                        LayoutUtils.openPlayStore(AdvertisingDialog.this.getActivity());
                        AdvertisingDialog.this.dismiss();
                        break;
                    case 2:
                        LayoutUtils.rateApp(AdvertisingDialog.this.getActivity());
                        AdvertisingDialog.this.dismiss();
                        break;
                    default:
                        break;
                }

            }
        };

        rateUs.setOnClickListener(linerClickListener);
        morePromo.setOnClickListener(linerClickListener);

        return root;
    }

    public static void show(FragmentActivity activity, int advertisingType) {
        try {
            // The transaction is begun before the duplicate check and is dropped without commit
            // when a dialog tagged "advdlg" already exists.
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Prevent multiple instances
            if (activity.getSupportFragmentManager().findFragmentByTag("advdlg") != null) {
                return;
            }
            // Because the transaction is on the back stack, popping the back stack removes the
            // dialog again.
            ft.addToBackStack(null);

            AdvertisingDialog dialog = new AdvertisingDialog();
            dialog.advertisingType = advertisingType;
            dialog.show(ft, "advdlg");
        } catch (Exception e) {
            // Failures to show the dialog are ignored
        }
    }
}
