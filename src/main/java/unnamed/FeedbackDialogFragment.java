/*
 * Shows a single-instance dialog in which the user types feedback and sends it as a Zendesk
 * support request. show() adds the dialog only when none is already present; onCreate reads a
 * layout flag and restores any saved text; onCreateView puts that text back into the field and
 * wires a tap-to-hide-keyboard area and the send button. onStart then focuses the field and raises
 * the keyboard. The typed text lives in the message field between recreations, and onDismiss
 * undoes the portrait lock that onCreate may have set.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import zendesk.support.CreateRequest;
import zendesk.support.Support;

public final class FeedbackDialogFragment extends DialogFragment {

  // helpers
  private String message = "";

  private Boolean bbk3 = false;

  EditText messageField;

  /**
   * A fragment already tagged "FeedbackFragment" makes this return with nothing shown. An
   * IllegalStateException from show, such as after the activity saved its state, is swallowed, so
   * the dialog just does not appear.
   */
  public static void show(FragmentActivity context) {
    FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();

    Fragment prev = context.getSupportFragmentManager().findFragmentByTag("FeedbackFragment");
    if (prev != null) {
      return;
    }
    ft.addToBackStack(null);

    DialogFragment dialog = new FeedbackDialogFragment();

    try {
      dialog.show(ft, "FeedbackFragment");
    } catch (IllegalStateException e) {
      // ignored
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Before onCreateView runs, messageField is null, so the last restored message is saved again
    // instead of the field text.
    if (messageField != null)
      message = messageField.getText().toString();

    outState.putString("bbk2", message);

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      // When the resource flag is true, the activity is locked to portrait for the dialog's
      // lifetime. Any exception here also skips restoring the saved text, leaving bbk3 false and
      // message empty.
      bbk3 = getResources().getBoolean(R.bool.landscapeFix);

      if (bbk3)
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

      if (savedInstanceState != null) {
        message = savedInstanceState.getString("bbk2", "");
      }
    } catch (Exception e) {
      // ignored
    }

    // Style value 1 is DialogFragment.STYLE_NO_TITLE.
    setStyle(1, R.style.MyTheme_Dialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fd_feedback, container, false);

    messageField = (EditText) rootView.findViewById(R.id.fdEt);

    if (message != null)
      messageField.setText(message);

    LinearLayout mainContainer = (LinearLayout) rootView.findViewById(R.id.fdContainer);
    // Tapping the container outside the field hides the soft keyboard; failures, such as a
    // detached activity, are ignored.
    mainContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // hide keyboard
        if (messageField != null) {
          try {
            Activity act = getActivity();
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageField.getWindowToken(), 0);
          } catch (Exception e) {
            // ignored
          }
        }
      }
    });

    Button sendButton = (Button) rootView.findViewById(R.id.fdBtSend);
    sendButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // At least two characters are required; an empty or one-character message does nothing and
        // the dialog stays open.
        if (messageField != null && messageField.getText() != null && messageField.getText().toString().length() > 1) {
          AppGlobal.getInstance();
          FragmentActivity activity = getActivity();
          String text = messageField.getText().toString();

          // send the message as a support ticket
          try {
            CreateRequest request = new CreateRequest();
            request.setSubject("App ticket - Android Words");
            request.setDescription(text);
            request.setCustomFields(LayoutUtils.buildFeedbackFields(activity));
            // The null callback means the request outcome is never observed, and any exception is
            // swallowed, so the dialog closes whether or not sending worked.
            Support.INSTANCE.provider().requestProvider().createRequest(request, null);
          } catch (Exception e) {
            // ignored
          }

          dismiss();
        }
      }
    });

    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();

    // After 100 ms, a synthetic down/up touch at (0,0) on the focused field opens the soft
    // keyboard.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (messageField != null) {
          messageField.requestFocus();

          // open keyboard
          messageField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
              MotionEvent.ACTION_DOWN, 0, 0, 0));

          messageField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
              MotionEvent.ACTION_UP, 0, 0, 0));
        }
      }
    }, 100);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    try {
      // The orientation is reset to user-chosen only when onCreate locked it.
      if (bbk3 && getActivity() != null)
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    } catch (Exception e) {
      // ignored
    }
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public void onCancel(DialogInterface dialog) {
    dismiss();
  }
}
