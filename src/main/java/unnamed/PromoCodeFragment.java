/*
 * Asks the user for a promo code in a dialog and checks it against a remote HTTP service on a
 * background task. It reports a PromoResult to the hosting activity, which must implement
 * PromoResultHandler. submitCode disables the submit button and starts a PromoCodeTask. The task's
 * result returns through notifyResult, which dismisses the dialog and forwards the result. The
 * cancel button and Back report PCR_CANCELED. The keyboard is forced open on resume and follows
 * the input's focus.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromoCodeFragment extends DialogFragment
{

    /**
     * Does nothing when a dialog with this tag is already attached, so repeated calls open only
     * one. When show throws, no result reaches the handler either.
     */
    public static void show(FragmentActivity activity)
    {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("pcf");
        if(prev != null)
        {
            return;
        }
        
        ft.addToBackStack(null);
        
        DialogFragment f = new PromoCodeFragment();
        
        try
        {
            f.show(ft, "pcf");
        }
        catch (IllegalStateException ignored)
        {
            // the dialog is simply not shown
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
        // style 1: dialog without title
        setStyle(1, R.style.DialogTheme_Transparent);
        // One listener serves both buttons and tells them apart by the tags set in onCreateView.
        clickListener = new PromoClickListener(this);
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        
        try
        {
            // The host must implement PromoResultHandler, or attaching fails with a
            // ClassCastException naming the activity.
            resultHandler = (PromoResultHandler)activity;
        }
        catch (ClassCastException ex)
        {
            throw new ClassCastException(activity.toString() + " must implement IRWResultHandler");
        }
    }
    
    public interface PromoResultHandler
    {
        void onPromoResult(PromoResult result);
    }

    /**
     * PCR_CANCELED covers the cancel button, Back, a failed request and any server reply the task
     * does not recognise. The other values come from the network check or the server's answer.
     */
    public enum PromoResult
    {
        PCR_CANCELED,
        PCR_INVALID,
        PCR_UNLOCK_LEVELS,
        PCR_REMOVE_ADS,
        PCR_UNLOCK_LEVELS_AND_REMOVE_ADS,
        PCR_NO_INTERNET,
        PCR_ALREADY_USED
    }
    
    private Button positiveButton;
    private Button negativeButton;
    private PromoResultHandler resultHandler;
    private EditText codeInput;
    private PromoClickListener clickListener;
    // Set when the server's reply came while the activity's state was saved.
    private boolean closeOnResume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Touching outside does not cancel, so only Back, the cancel button or a server reply
        // closes the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_promo_code, container, false);
        positiveButton = (Button)view.findViewById(R.id.button_add);
        negativeButton = (Button)view.findViewById(R.id.button_cancel);
        codeInput = (EditText)view.findViewById(R.id.et);
        positiveButton.setText(R.string.txt_submit);
        // PromoClickListener compares against these tags: 1 submits and 2 cancels.
        positiveButton.setTag(1);
        negativeButton.setTag(2);
        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        // Submit starts disabled, and the watcher below enables it only while the input holds at
        // least one character.
        positiveButton.setEnabled(false);
        codeInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                positiveButton.setEnabled(s.toString().length() > 0);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
            
            }
        });
        
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    // Getting focus forces the keyboard open; losing it hides the keyboard through
                    // hideKeyboard.
                    codeInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED);
                }
                else
                {
                    hideKeyboard();
                }
            }
        });
        
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // The keyboard Done action follows the button: empty text, or a request
                    // still running, is ignored but the action is still consumed.
                    if(positiveButton.isEnabled())
                    {
                        submitCode();
                    }
                    
                    return true;
                }
                
                return false;
            }
        });
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        // A reply that arrived while state was saved could not dismiss the dialog then, so it
        // closes here, and the keyboard is not shown.
        if(closeOnResume)
        {
            dismiss();
            return;
        }
        
        // Posting delays focus and the keyboard request until the view has been attached and laid
        // out.
        codeInput.post(new Runnable()
        {
            @Override
            public void run()
            {
                codeInput.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        if(clickListener != null)
        {
            clickListener.owner = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // The keyboard is hidden before the handler is told, while the view still exists for
        // hideKeyboard.
        hideKeyboard();
        resultHandler.onPromoResult(PromoResult.PCR_CANCELED);
    }
    
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses getView() for the window token, so it must only run while the fragment's view
        // exists.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Runs the promo check through BackgroundTask. The fragment and handler are held weakly, so a
     * pending request does not keep them alive.
     */
    static final class PromoCodeTask extends BackgroundTask
    {
        final WeakReference<PromoCodeFragment> activityRef;
        final WeakReference<PromoResultHandler> resultHandlerRef;
        
        /**
         * Command names the server may return; each maps to one unlock result in queryPromoCode.
         */
        private final String removeAdsKey = "words.android.removeads";
        private final String allKey = "words.android.all";
        private final String allNoAdsKey = "words.android.alllevelsnoads";

        public PromoCodeTask(PromoResultHandler resultHandler, PromoCodeFragment activity)
        {
            resultHandlerRef = new WeakReference<PromoResultHandler>(resultHandler);
            activityRef = new WeakReference<PromoCodeFragment>(activity);
        }
        
        @Override
        public final Object doInBackground(Object[] params)
        {
            return queryPromoCode((String[])params);
        }

        @Override
        public final void onError(Exception e)
        {
            super.onError(e);
            
            // If the fragment has already been collected, the error is dropped; otherwise it is
            // reported as PCR_CANCELED.
            if(activityRef.get() != null)
            {
                activityRef.get().notifyResult(PromoResult.PCR_CANCELED);
            }
        }

        @Override
        public final void onPostExecute(Object result)
        {
            // doInBackground always returns a PromoResult from queryPromoCode, so this cast holds.
            PromoResult promoResult = (PromoResult)result;
            super.onPostExecute(promoResult);
            
            if(activityRef.get() != null)
            {
                activityRef.get().notifyResult(promoResult);
            }
        }

        private PromoResult queryPromoCode(String... params)
        {
            // Fallback for any path that sets nothing else, such as a 200 reply whose value is not
            // "1" or whose name matches no key.
            PromoResult result = PromoResult.PCR_CANCELED;
            HttpURLConnection client = null;
            
            try
            {
                PromoCodeFragment f = activityRef.get();
                
                // With no connection, no request is made and PCR_NO_INTERNET is returned; the
                // finally block still runs with a null client.
                if(!AdLoader.isNetworkConnected(f.getContext()))
                {
                    return PromoResult.PCR_NO_INTERNET;
                }
                
                StringBuilder builder = new StringBuilder();
                
                // The server base comes from the promocodes.server system property or a built-in
                // default. The code is URL-encoded as UTF-8, so "AB 12" is sent as "AB+12".
                URL url = new URL(System.getProperty("promocodes.server", "https://promocodes.app.example") + "/isvalid?promocode=" + URLEncoder.encode(params[0], "UTF-8"));
                client = (HttpURLConnection)url.openConnection();
                // This call performs the request; if it throws an IOException, parsing is skipped
                // and the outer catch keeps PCR_CANCELED.
                int responseCode = client.getResponseCode();
                
                try
                {
                    // getInputStream throws for error statuses such as 400, which sends control to
                    // the inner catch where the error body is read.
                    BufferedInputStream response = new BufferedInputStream(client.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                    String line;
                    
                    while((line = reader.readLine()) != null)
                    {
                        builder.append(line);
                    }
                    
                    // A success body must be a JSON object holding a commands object with string
                    // name and value. getJSONObject and getString throw JSONException when either
                    // is missing, which also lands in the inner catch.
                    JSONObject json = new JSONObject(builder.toString());
                    JSONObject commands = json.getJSONObject("commands");
                    if(commands != null)
                    {
                        String name = commands.getString("name");
                        String value = commands.getString("value");
                        // Only the value "1" grants something: name allKey with "1" gives
                        // PCR_UNLOCK_LEVELS, while the same name with "0" leaves PCR_CANCELED.
                        if(value.equalsIgnoreCase("1"))
                        {
                            // The key fields are final and initialised with literals, so they are
                            // compile-time constants that Java accepts as case labels.
                            switch(name)
                            {
                                case removeAdsKey:
                                {
                                    result = PromoResult.PCR_REMOVE_ADS;
                                    break;
                                }
                                
                                case allKey:
                                {
                                    result = PromoResult.PCR_UNLOCK_LEVELS;
                                    break;
                                }
                                
                                case allNoAdsKey:
                                {
                                    result = PromoResult.PCR_UNLOCK_LEVELS_AND_REMOVE_ADS;
                                    break;
                                }
                            }
                        }
                    }
                }
                catch (IOException | JSONException e)
                {
                    // a rejected code comes back as 400 with the reason in the error body
                    if(responseCode == 400)
                    {
                        // Failures on any other status keep PCR_CANCELED; only 400 replies are
                        // inspected for a reason.
                        result = readErrorResult(client);
                    }
                }
            }
            catch (IOException e)
            {
                // a failed request keeps the cancelled result
            }
            finally
            {
                if(client != null)
                {
                    // Runs on every exit, including the early no-internet return.
                    client.disconnect();
                }
            }

            return result;
        }
        
        /**
         * Starts at PCR_INVALID, so a 400 reply with a missing or unknown message counts as an
         * invalid code. Only the exact already-used message gives PCR_ALREADY_USED.
         */
        private static PromoResult readErrorResult(HttpURLConnection client)
        {
            StringBuilder builder = new StringBuilder();
            PromoResult result = PromoResult.PCR_INVALID;
            
            try
            {
                BufferedInputStream response = new BufferedInputStream(client.getErrorStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                String line;
                
                while((line = reader.readLine()) != null)
                {
                    builder.append(line);
                }
                
                JSONObject json = new JSONObject(builder.toString());
                JSONObject error = json.getJSONObject("error");
                if(error == null)
                {
                    return result;
                }

                String message = error.getString("message");
                switch(message)
                {
                    case "Promo code not found":
                    {
                        result = PromoResult.PCR_INVALID;
                        break;
                    }

                    case "Promo code already used":
                    {
                        result = PromoResult.PCR_ALREADY_USED;
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                // an unreadable error body counts as an invalid code
            }
            
            return result;
        }
    }
    
    final void notifyResult(PromoResult result)
    {
        // Dismisses before reporting, so the handler sees the dialog already closing. A reply that
        // comes after the activity saved its state closes the dialog when it resumes.
        if(isStateSaved())
        {
            closeOnResume = true;
        }
        else
        {
            dismiss();
        }
        // The handler is called even when dismissal is deferred, so it can see the result while
        // the dialog is still attached until onResume.
        resultHandler.onPromoResult(result);
    }
    
    /**
     * Reads the code when submitted, then disables submit so the button and the Done action ignore
     * further presses until the text changes.
     */
    private void submitCode()
    {
        String code = codeInput.getText().toString();
        positiveButton.setEnabled(false);
        new PromoCodeTask(resultHandler, this).execute(new String[] {code});
    }
    
    static final class PromoClickListener implements View.OnClickListener
    {
        /**
         * Cleared in onDestroyView so taps on a stale view do nothing.
         */
        PromoCodeFragment owner;
        
        public PromoClickListener(PromoCodeFragment owner)
        {
            this.owner = owner;
        }
        
        @Override
        public void onClick(View view)
        {
            if(owner != null)
            {
                Button button = (Button)view;
                // The keyboard is hidden before either action, while the view still exists.
                owner.hideKeyboard();
                int value = (int)button.getTag();
                if(value == 0x01)
                {
                    owner.submitCode();
                }
                else if(value == 0x02)
                {
                    // dismiss does not trigger onCancel, so this reports PCR_CANCELED once.
                    owner.dismiss();
                    owner.resultHandler.onPromoResult(PromoResult.PCR_CANCELED);
                }
            }
        }
    }
}
