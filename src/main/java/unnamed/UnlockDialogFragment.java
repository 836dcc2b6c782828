/*
 * Shows an unlock prompt with a progress bar of current against needed points, an image and two
 * alternative button panels, and reports which button ended it to the host through
 * UnlockResultHandler. show packs all inputs into arguments, and onCreate reads them back, storing
 * the dialog type zero-based. onCreateView tags each button with a click code, and
 * UnlockClickListener maps each code to an UnlockResult, usually echoing the caller's retResult.
 * Cancelling reports RESULT_ONE.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import java.util.Locale;

public final class UnlockDialogFragment extends DialogFragment {
  private UnlockResultHandler resultHandler;
  private int drawableId;
  /**
   * Caller-supplied value that is passed back in most results.
   */
  private int retResult;
  private int stCurrent;
  private int stNeeded;
  /**
   * Holds an UnlockDialogType constant; show stores it as type - 1 in the arguments.
   */
  private int dialogType;
  private UnlockClickListener clickListener;
  private Button yesButton;
  private Button noButton;
  private TextView stCurrentLabel;
  private TextView stNeededLabel;
  private ImageView drawableView;
  private ProgressBar progressBar;

  public static void show(FragmentActivity activity, int stCurrent, int stNeeded, int drawableId,
      int ret, int dialogType) {
    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
    // Returns without showing anything when a dialog with this tag is already present.
    if (activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentUnlock") != null) {return;}
    ft.addToBackStack(null);
    final UnlockDialogFragment dialog = new UnlockDialogFragment();
    Bundle arguments = dialog.getArguments();
    if (arguments == null) {
      arguments = new Bundle();
    }
    arguments.putInt("retResult", ret);
    arguments.putInt("stCurrent", stCurrent);
    arguments.putInt("stNeeded", stNeeded);
    arguments.putInt("drawableId", drawableId);
    // Stored minus one so it can index values(); for example, TYPE_TWO is stored as 1, and
    // onCreate reads values()[1], which is TYPE_TWO.
    arguments.putInt("dialog type", dialogType - 1);
    dialog.setArguments(arguments);
    dialog.show(ft, "DialogFragmentUnlock");
  }

  @Override
  public final void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setStyle(1, R.style.LibraryDialogTheme);
    // Relies on the arguments that show filled in; none of these fields is saved in
    // onSaveInstanceState, so they come from the arguments alone.
    final Bundle arguments = this.getArguments();
    this.retResult = arguments.getInt("retResult");
    this.stCurrent = arguments.getInt("stCurrent");
    this.stNeeded = arguments.getInt("stNeeded");
    this.drawableId = arguments.getInt("drawableId");
    this.dialogType = UnlockDialogType.values()[arguments.getInt("dialog type")];

    this.clickListener = new UnlockClickListener(this);
  }

  @Override
  public final void onAttach(Context activity) {
    super.onAttach(activity);
    try {
      this.resultHandler = (UnlockResultHandler) activity;
    } catch (ClassCastException e) {
      // The host must implement UnlockResultHandler; otherwise the cast failure is rethrown with
      // the host's description.
      throw new ClassCastException(activity.toString() + " must implement IUDResultHandler");
    }

  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Touches outside the dialog do not cancel it.
    this.getDialog().setCanceledOnTouchOutside(false);
    View v = inflater.inflate(R.layout.dialog_fragment_unlock, container, false);

    this.yesButton = (Button) v.findViewById(R.id.fdcLDYesButton);
    this.noButton = (Button) v.findViewById(R.id.fdcButtonNo);
    this.stCurrentLabel = (TextView) v.findViewById(R.id.fdcLDStCurrent);
    this.stNeededLabel = (TextView) v.findViewById(R.id.fdcLDStNeeded);
    this.drawableView = (ImageView) v.findViewById(R.id.fdcLDDrawable);
    this.progressBar = (ProgressBar) v.findViewById(R.id.fdcLDProgressBar);

    // The bar's maximum is the needed count and its progress is the current count; for example, 3
    // of 10 fills 30%.
    this.progressBar.setMax(this.stNeeded);
    this.progressBar.setProgress(this.stCurrent);

    // Button tags are the click codes handled by UnlockClickListener
    this.yesButton.setTag(1);
    // Tag 5 yields RESULT_FIVE, which is the same code the type-two yes button uses below.
    this.noButton.setTag(5);

    this.yesButton.setOnClickListener(this.clickListener);
    this.noButton.setOnClickListener(this.clickListener);

    this.noButton.setText(R.string.fdc_no);

    Locale locale = LayoutUtils.getCurrentLocale();

    // Formatting with the current locale makes the numbers follow its digit conventions.
    this.stCurrentLabel.setText(String.format(locale, "%d", this.stCurrent));
    this.stNeededLabel.setText(String.format(locale, "%d", this.stNeeded));
    this.drawableView.setImageResource(this.drawableId);

    Button ldBuDialogType2NoButton = (Button)v.findViewById(R.id.fdcLDBuDialogType2No);
    // Tag 2 opens the external page and may grant the like reward.
    ldBuDialogType2NoButton.setTag(2);
    ldBuDialogType2NoButton.setOnClickListener(this.clickListener);

    Button ldBuDialogType2YesButton = (Button)v.findViewById(R.id.fdcLDBuDialogType2Yes);
    ldBuDialogType2YesButton.setTag(5);
    ldBuDialogType2YesButton.setOnClickListener(this.clickListener);

    Button ldBuDialogType2LikeButton = (Button)v.findViewById(R.id.fdcLDBuDialogType2Like);
    // Tag 1 gives the same RESULT_TWO as the main yes button.
    ldBuDialogType2LikeButton.setTag(1);
    ldBuDialogType2LikeButton.setOnClickListener(this.clickListener);
    
    View ldDialogType1 = v.findViewById(R.id.fdcLDDialogType1);
    View ldDialogType2 = v.findViewById(R.id.fdcLDDialogType2);
    View ldBuSkipToDialogType2 = v.findViewById(R.id.fdcLDBuSkipToDialogType2);
    View ldBuNoGoButton = v.findViewById(R.id.fdcLDBuNoGoButton);
    View ldBuNoThanksButton = v.findViewById(R.id.fdcLDBuNoThanksButton);

    // TYPE_TWO shows the second panel, and TYPE_ONE shows the first and also hides the skip
    // button. In both cases the no-go button is shown and the no-thanks button hidden; any other
    // value leaves the layout's defaults.
    switch (this.dialogType) {
      case UnlockDialogType.TYPE_TWO: {
        ldDialogType1.setVisibility(View.GONE);
        ldDialogType2.setVisibility(View.VISIBLE);
        ldBuNoGoButton.setVisibility(View.VISIBLE);
        ldBuNoThanksButton.setVisibility(View.GONE);
        break;
      }
      case UnlockDialogType.TYPE_ONE: {
        ldDialogType2.setVisibility(View.GONE);
        ldDialogType1.setVisibility(View.VISIBLE);
        ldBuSkipToDialogType2.setVisibility(View.GONE);
        ldBuNoGoButton.setVisibility(View.VISIBLE);
        ldBuNoThanksButton.setVisibility(View.GONE);
        break;
      }
    }

    return v;
  }

  @Override
  public final void onStart() {
    super.onStart();
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Once the reference is cleared, clicks after the view is destroyed are ignored, because
    // onClick checks for null.
    if (this.clickListener != null) {
      this.clickListener.fragment = null;
    }
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Cancelling reports RESULT_ONE together with the caller's retResult.
    this.resultHandler.onResult(UnlockResult.RESULT_ONE, this.retResult);
  }

  public interface UnlockResultHandler {
    /**
     * result is an UnlockResult constant; retResult is normally the value given to show, but it is
     * fixed at 2 for RESULT_THREE.
     */
    void onResult(int result, int retResult);
  }

  final static class UnlockClickListener implements View.OnClickListener {
    UnlockDialogFragment fragment;

    public UnlockClickListener(UnlockDialogFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
      if (this.fragment != null) {
        // Maps tags to results: 1 gives RESULT_TWO, 3 gives RESULT_FOUR, 2 gives RESULT_THREE and
        // 5 gives RESULT_FIVE; any other tag does nothing. Every handled case dismisses the dialog
        // before notifying the host.
        int tag = (Integer) view.getTag();
        switch (tag) {
          case 1: {
            this.fragment.dismiss();
            this.fragment.resultHandler.onResult(UnlockResult.RESULT_TWO,
                this.fragment.retResult);
            break;
          }
          case 3: {
            this.fragment.dismiss();
            this.fragment.resultHandler.onResult(UnlockResult.RESULT_FOUR,
                this.fragment.retResult);
            break;
          }
          case 2: {
            // Opens the page first. The pending flag is cleared before the reward is granted, so a
            // repeated click does not grant it twice. The result then carries a fixed 2 in place
            // of retResult, and the action is logged.
            LayoutUtils.openFacebookPage(this.fragment.getActivity());
            if (AppGlobal.getInstance().preferences.isLikeRewardPending()) {
              AppGlobal.getInstance().preferences.clearLikeRewardPending();
              AppGlobal.getInstance().preferences.grantLikeReward();
            }

            this.fragment.dismiss();
            this.fragment.resultHandler.onResult(UnlockResult.RESULT_THREE, 2);
            Analytics.logUserAction(Analytics.UserActionId.LIKE, "yes");
            break;
          }
          case 5: {
            this.fragment.dismiss();
            this.fragment.resultHandler.onResult(UnlockResult.RESULT_FIVE, this.fragment
                .retResult);
            break;
          }
        }

      }
    }
  }

  /**
   * Result codes from 1 to 5 passed to UnlockResultHandler.onResult.
   */
  public static final class UnlockResult {
    public static final int RESULT_ONE = 1;
    public static final int RESULT_TWO = 2;
    public static final int RESULT_THREE = 3;
    public static final int RESULT_FOUR = 4;
    public static final int RESULT_FIVE = 5;
    private static final int[] VALUES;

    static {
      VALUES = new int[]{
          UnlockDialogFragment.UnlockResult.RESULT_ONE,
          UnlockDialogFragment.UnlockResult.RESULT_TWO,
          UnlockDialogFragment.UnlockResult.RESULT_THREE,
          UnlockDialogFragment.UnlockResult.RESULT_FOUR,
          UnlockDialogFragment.UnlockResult.RESULT_FIVE
      };
    }

    protected UnlockResult() {
    }
  }

  /**
   * Dialog layouts 1 and 2. values() returns them in order, so index i holds type i + 1, matching
   * the type - 1 stored by show.
   */
  public static final class UnlockDialogType {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    private static final int[] VALUES;

    static {
      VALUES = new int[]{
          UnlockDialogFragment.UnlockDialogType.TYPE_ONE,
          UnlockDialogFragment.UnlockDialogType.TYPE_TWO
      };
    }

    public static int[] values() {
      return UnlockDialogFragment.UnlockDialogType.VALUES.clone();
    }

    protected UnlockDialogType() {
    }
  }

}
