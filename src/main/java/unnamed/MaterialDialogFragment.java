/*
 * Shows a one- or two-button message dialog and reports the user's choice as an integer code to
 * the hosting activity, which must implement MaterialResultHandler. newInstance packs the title,
 * message, mode and result code into the arguments and shows the fragment under a fixed tag.
 * onCreate reads those arguments back and onCreateView binds them to the layout. setNegative and
 * setPositive may be called before or after the view exists; before it, they cache the text for
 * onCreateView. Each button carries its result code as its tag, and one shared listener dismisses
 * the dialog and passes that tag to the handler.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public final class MaterialDialogFragment extends DialogFragment
{
    /**
     * If a fragment with the same tag is already attached, that instance is returned as is, so a
     * second call while a dialog is showing ignores its new title, message and code.
     */
    public static MaterialDialogFragment newInstance(FragmentActivity activity, int type, String title, String message, int resultCode)
    {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("MDFragment");
        if(prev != null)
        {
            return (MaterialDialogFragment)prev;
        }
        
        ft.addToBackStack(null);
        
        MaterialDialogFragment f = new MaterialDialogFragment();
        
        Bundle args = f.getArguments();
        if(args == null)
        {
            args = new Bundle();
        }
        
        // Stores the mode as a zero-based index into Mode.values(), so type must be a Mode
        // constant: Mode.first (1) becomes 0 and Mode.second (2) becomes 1.
        args.putInt("mdType", type - 1);
        args.putString("dTitle", title);
        args.putString("dMessage", message);
        args.putInt("retResult", resultCode);
        
        f.setArguments(args);
        
        try
        {
            // show commits the transaction; when the activity has already saved its state it
            // throws, and the handler receives resultCode at once instead.
            f.show(ft, "MDFragment");
        }
        catch (IllegalStateException ex)
        {
            ((MaterialResultHandler)activity).hasEntry(resultCode);
        }
        
        return f;
    }
    
    /**
     * Mode constants passed as type to newInstance; values() returns a copy so callers cannot
     * change the table that onCreate indexes.
     */
    public static final class Mode
    {
        public static final int first = 0x01;
        
        public static final int second = 0x02;
        
        private static final int[] VALUES = new int[] {first, second};
        public static int[] values()
        {
           return VALUES.clone();
        }
    }
    
    public interface DismissListener
    {
        void onDismissed();
    }
    
    /**
     * Optional callback, assigned directly by callers, run from onDismiss after a button click or
     * a cancel closes the dialog.
     */
    public DismissListener dismissListener;
    
    private int mode;
    private String message;
    private String title;
    private Button positiveButton;
    private Button negativeButton;
    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private View divider;
    private MaterialResultHandler resultHandler;
    private ButtonClickListener clickListener;
    private int resultCode;
    
    /**
     * Cached button settings, filled by setNegative and setPositive and carried across recreation
     * by onSaveInstanceState, so onCreateView can apply them to fresh views.
     */
    private String negativeText;
    private String positiveText;
    private int negativeCode;
    
    private boolean hasNegativeText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        title = args.getString("dTitle");
        message = args.getString("dMessage");
        resultCode = args.getInt("retResult");
        mode = Mode.values()[args.getInt("mdType")];
        // style 1: dialog without title
        setStyle(1, R.style.DialogTheme_Transparent);
        clickListener = new ButtonClickListener(this);
        
        // Restores the cached button settings from a previous instance; the keys must match those
        // written in onSaveInstanceState.
        if(savedInstanceState != null)
        {
            hasNegativeText = savedInstanceState.getBoolean("si1");
            negativeText = savedInstanceState.getString("si2");
            positiveText = savedInstanceState.getString("si3");
            negativeCode = savedInstanceState.getInt("si0");
        }
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        
        try
        {
            // The host must implement MaterialResultHandler; otherwise attaching fails with a
            // ClassCastException that names the activity.
            resultHandler = (MaterialResultHandler)activity;
        }
        catch (ClassCastException ex)
        {
            throw new ClassCastException(activity.toString() + " must implement IMDResultHandler");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_material_dialog, container, false);
        positiveButton = (Button)view.findViewById(R.id.button_add);
        messageView = (TextView)view.findViewById(R.id.txt_message);
        negativeButton = (Button)view.findViewById(R.id.button_cancel);
        titleView = (TextView)view.findViewById(R.id.txt_title);
        iconView = (ImageView)view.findViewById(R.id.img_icon);
        divider = view.findViewById(R.id.divider);
        // An empty title hides the title text and divider and shows the icon instead; title must
        // not be null, or isEmpty throws here.
        if(title.isEmpty())
        {
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        else
        {
            titleView.setText(title);
            iconView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        messageView.setText(message);
        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        // The tags are the codes the click listener reports: the positive button carries
        // resultCode and the negative one negativeCode, which stays 0 until setNegative sets it.
        negativeButton.setTag(negativeCode);
        positiveButton.setTag(resultCode);
        
        // The negative button appears only after setNegative has cached a label, so a plain
        // message dialog has a single button.
        if(hasNegativeText)
        {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            negativeButton.setVisibility(View.GONE);
        }
        
        // Null or empty positive text keeps the layout's own label.
        if(positiveText != null && !positiveText.isEmpty())
        {
            positiveButton.setText(positiveText);
        }
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        
        if(dismissListener != null)
        {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        outState.putBoolean("si1", hasNegativeText);
        outState.putString("si2", negativeText);
        outState.putInt("si0", negativeCode);
        outState.putString("si3", positiveText);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        if(clickListener != null)
        {
            // Clearing the owner makes clicks on a stale view do nothing and stops the listener
            // from holding the fragment.
            clickListener.owner = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Back reports resultCode, the same code the positive button carries.
        resultHandler.hasEntry(resultCode);
    }

    static final class ButtonClickListener implements View.OnClickListener
    {
        MaterialDialogFragment owner;

        public ButtonClickListener(MaterialDialogFragment owner)
        {
            this.owner = owner;
        }
        
        @Override
        public void onClick(View view)
        {
            if(owner != null)
            {
                Button button = (Button)view;
                // Dismisses, then reports the clicked button's tag; for example, after
                // setNegative("No", 2), tapping the negative button reports 2.
                owner.dismiss();
                owner.resultHandler.hasEntry((Integer)button.getTag());
            }
        }
    }
    
    /**
     * Once the view exists, the button is updated at once; before that, the label is cached for
     * onCreateView. negativeCode is stored in both cases so it is saved with the instance state.
     */
    public void setNegative(String text, int code)
    {
        if(negativeButton != null)
        {
            negativeButton.setText(text);
            negativeButton.setTag(code);
            negativeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            hasNegativeText = true;
            negativeText = text;
        }
        
        negativeCode = code;
    }
    
    /**
     * Updates the live button if there is one and always caches the text, so onCreateView and
     * state saving both see it.
     */
    public void setPositive(String text)
    {
        if(positiveButton != null)
        {
            positiveButton.setText(text);
        }
        
        positiveText = text;
    }
    
    public interface MaterialResultHandler
    {
        /**
         * When you use MaterialDialog you will need to get a result about how the user selected something
         * 
         * @param resultCode You define this
         */
        void hasEntry(int resultCode);
    }
}
