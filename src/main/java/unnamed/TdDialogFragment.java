/*
 * Shows a single yes/no dialog whose title, question and button texts come from one of three
 * variants, and forwards the answer to the host through TdChoiceListener. show adds the dialog
 * under "TDFragment" only if none is present, and onCreate picks or restores the variant.
 * onCreateView sets the texts and tags the buttons 1 for yes and 0 for no. A click dismisses the
 * dialog and then calls onYes or onNo with a location such as "2-yes".
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import java.util.Random;

public final class TdDialogFragment extends DialogFragment {
    /**
     * Host context captured in onAttach; the button listener calls it after dismissing the dialog.
     */
    private TdChoiceListener listener;
    /**
     * Variant from 0 to 2, saved under "variant2" and used both to choose strings and to prefix
     * the location.
     */
    private int variant = 0;

    public static void show(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Returns without showing anything when a fragment with this tag already exists.
        if (activity.getSupportFragmentManager().findFragmentByTag("TDFragment") != null) {return;}
        ft.addToBackStack(null);
        final TdDialogFragment dialog = new TdDialogFragment();
        // A newly constructed fragment has no arguments, so an empty Bundle is attached; nothing
        // is put into it.
        Bundle arguments = dialog.getArguments();
        if (arguments == null) {
            arguments = new android.os.Bundle();
        }
        dialog.setArguments(arguments);

        // If show throws IllegalStateException, the exception is swallowed and no dialog appears.
        try {
            dialog.show(ft, "TDFragment");
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            this.variant = savedInstanceState.getInt("variant2");
        } else {
            // nextInt(3) gives 0, 1 or 2, matching the three cases of every switch in
            // onCreateView.
            this.variant = new Random().nextInt(3);
        }
        this.setStyle(1, R.style.LibraryDialogTheme);
    }

    @Override
    public final void onAttach(Context activity)
    {
        super.onAttach(activity);
        try {
            // The host must implement TdChoiceListener; otherwise the cast failure is rethrown
            // with the host's description.
            this.listener = (TdChoiceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IMDResultHandler");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Touches outside the dialog do not cancel it, so the usual way to close it is one of the
        // two buttons.
        this.getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(R.layout.dialog_fragment_td, container, false);
        TextView title = (TextView)v.findViewById(R.id.fdcMDTitle);

        String titleStr = "";
        switch (variant)
        {
            case 0: titleStr = getString(R.string.td_v1_title);
                break;
            case 1: titleStr = getString(R.string.td_v2_title);
                break;
            case 2: titleStr = getString(R.string.td_v3_title);
                break;
        }
        title.setText(titleStr);

        TextView question = (TextView)v.findViewById(R.id.fdcMDQuestion);
        String text = "";
        switch (variant)
        {
            case 0: text = getString(R.string.td_v1_text);
                break;
            case 1: text = getString(R.string.td_v2_text);
                break;
            case 2: text = getString(R.string.td_v3_text);
                break;
        }
        question.setText(text);

        // One listener serves both buttons and tells them apart by tag. It dismisses first and
        // then notifies the host.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TdDialogFragment.this.dismiss();
                // tag 0 is the "no" button, tag 1 the "yes" button
                switch ((int) ((Button) v).getTag())
                {
                    case 0:
                        // Location is the one-based variant plus the answer; for example, variant
                        // 2 gives "3-no".
                        String noLocation = (variant + 1) + "-no";
                        TdDialogFragment.this.listener.onNo(noLocation);
                        break;
                    case 1:
                        String yesLocation = (variant + 1) + "-yes";
                        TdDialogFragment.this.listener.onYes(yesLocation);

                        break;
                }
            }
        };

        Button mdYesButton = (Button)v.findViewById(R.id.fdcMDYes);
        String mdYesString = "";
        switch (variant)
        {
            case 0: mdYesString = getString(R.string.td_v1_yes);
                break;
            case 1: mdYesString = getString(R.string.td_v2_yes);
                break;
            case 2: mdYesString = getString(R.string.td_v3_yes);
                break;
        }
        mdYesButton.setText(mdYesString);
        // Tag 1 routes this button to onYes in the shared listener.
        mdYesButton.setTag(1);
        mdYesButton.setOnClickListener(listener);

        Button mdNoButton = (Button)v.findViewById(R.id.fdcButtonNo);
        String mdNoString = "";
        switch (variant)
        {
            case 0: mdNoString = getString(R.string.td_v1_no);
                break;
            case 1: mdNoString = getString(R.string.td_v2_no);
                break;
            case 2: mdNoString = getString(R.string.td_v3_no);
                break;
        }
        mdNoButton.setText(mdNoString);
        // Tag 0 routes this button to onNo.
        mdNoButton.setTag(0);
        mdNoButton.setOnClickListener(listener);
        return v;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(android.os.Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the variant is saved; it is restored in onCreate so the recreated dialog shows the
        // same texts.
        outState.putInt("variant2", this.variant);
    }

    public interface TdChoiceListener
    {
        void onYes(String location);
        void onNo(String location);
    }

}
