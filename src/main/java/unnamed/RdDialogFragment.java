/*
 * Shows a three-stage yes/no dialog whose texts come from one of three randomly chosen variants,
 * and reports the final answer to the host activity. show adds the dialog under the tag
 * "RDFragment" only when none is present. onCreate picks or restores the stage and variant, and
 * onCreateView wires both buttons to one RdClickListener and calls applyStage to set texts, image
 * and button tags. A first answer moves the dialog from stage one to stage two or three in place.
 * The second answer builds a location string and, half a second later, dismisses the dialog and
 * calls RdResultHandler.onResult on the activity captured in onAttach.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.Random;

public final class RdDialogFragment extends DialogFragment {
  /**
   * Set in onAttach from the host activity; RdClickListener reads it directly when it delivers the
   * result.
   */
  RdResultHandler resultHandler;
  /**
   * Holds an RdStage value from 1 to 3. applyStage and RdClickListener both read and change it,
   * and it is saved as stage - 1 so that it can index RdStage.values() on restore.
   */
  private int stage;
  /**
   * Text variant from 0 to 2, chosen once for a fresh instance and kept across recreation so the
   * texts do not change mid-dialog; it selects the string set and becomes the leading number of
   * the result location.
   */
  private int variant;
  /**
   * One instance is shared by both buttons; its back-reference is cleared in onDestroyView and
   * after the final answer.
   */
  private RdClickListener clickListener;
  private Button yesButton;
  private Button noButton;
  private ImageView image;
  private TextView title;

  public static void show(FragmentActivity activity) {
    // Returns early when a fragment with this tag is already registered, so repeated calls do not
    // stack two copies.
    if (activity.getSupportFragmentManager().findFragmentByTag("RDFragment") != null) {
      return;
    }
    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
    transaction.addToBackStack(null);
    DialogFragment dialog = new RdDialogFragment();
    // If show throws IllegalStateException, the exception is swallowed and the dialog is simply
    // not shown.
    try {
      dialog.show(transaction, "RDFragment");
    } catch (IllegalStateException ignored) {
    }
  }

  /**
   * Removes the tagged dialog with a plain commit, and does nothing when no such fragment exists.
   */
  public static void dismiss(FragmentActivity activity) {
    Fragment dialogFragment = activity.getSupportFragmentManager().findFragmentByTag("RDFragment");
    if (dialogFragment != null) {
      FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
      transaction.remove(dialogFragment);
      transaction.commit();
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(1, R.style.LibraryDialogTheme);
    clickListener = new RdClickListener(this);

    // On recreation the saved zero-based stage becomes its RdStage constant again; for example, a
    // saved 2 gives values()[2], which is STAGE_THREE.
    if (savedInstanceState != null) {
      this.stage = RdStage.values()[savedInstanceState.getInt("ps")];
      this.variant = savedInstanceState.getInt("variant");
    } else {
      this.stage = RdStage.STAGE_ONE;
      // nextInt(3) yields 0, 1 or 2, which matches the three cases in titleText, yesText and
      // noText.
      this.variant = new Random().nextInt(3);
    }
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The host activity must implement RdResultHandler; otherwise the cast failure is rethrown
      // with a message that names the activity.
      resultHandler = (RdResultHandler) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement IRDResultHandler");
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The stage comes from onCreate, so a recreated dialog reopens at the stage where it was left.
    View v = inflater.inflate(R.layout.dialog_fragment_rd, container, false);
    image = (ImageView) v.findViewById(R.id.fdcImage);
    title = (TextView) v.findViewById(R.id.fdcTitle);
    yesButton = (Button) v.findViewById(R.id.fdcYesButton);
    yesButton.setOnClickListener(clickListener);
    noButton = (Button) v.findViewById(R.id.fdcNoButton);
    noButton.setOnClickListener(clickListener);
    applyStage(stage);
    return v;
  }

  /**
   * Sets the field first, because the three text helpers read the field and not the argument. Each
   * button's tag then gets a zero-based RdChoice index, which RdClickListener turns back into a
   * choice. The no button always maps to TERTIARY, and the yes button maps to PRIMARY except in
   * stage two, where it maps to SECONDARY. A stage outside 1 to 3 leaves the image and tags
   * unchanged.
   */
  private void applyStage(int rdPageStage) {
    this.stage = rdPageStage;
    title.setText(titleText());
    yesButton.setText(yesText());
    noButton.setText(noText());

    switch (stage) {
      case RdStage.STAGE_ONE:
        image.setImageResource(R.drawable.ic_stage_one);
        yesButton.setTag(RdChoice.PRIMARY - 1); // subtracting 1 for zero-based indexing
        noButton.setTag(RdChoice.TERTIARY - 1);
        break;
      case RdStage.STAGE_TWO:
        image.setImageResource(R.drawable.ic_stage_two);
        yesButton.setTag(RdChoice.SECONDARY - 1);
        noButton.setTag(RdChoice.TERTIARY - 1);
        break;
      case RdStage.STAGE_THREE:
        image.setImageResource(R.drawable.ic_stage_three);
        yesButton.setTag(RdChoice.PRIMARY - 1);
        noButton.setTag(RdChoice.TERTIARY - 1);
        break;
    }
  }

  /**
   * Looks up the title by variant and then by stage; any other combination returns the empty
   * string.
   */
  private String titleText() {
    String text = "";
    switch (variant) {
      case 0:
        switch (stage) {
          case RdStage.STAGE_ONE:
            text = getString(R.string.rd1_v1_stage_1);
            break;
          case RdStage.STAGE_TWO:
            text = getString(R.string.rd1_v1_stage_2);
            break;
          case RdStage.STAGE_THREE:
            text = getString(R.string.rd1_v1_stage_3);
            break;
        }
        break;
      case 1:
        switch (stage) {
          case RdStage.STAGE_ONE:
            text = getString(R.string.rd1_v2_stage_1);
            break;
          case RdStage.STAGE_TWO:
            text = getString(R.string.rd1_v2_stage_2);
            break;
          case RdStage.STAGE_THREE:
            text = getString(R.string.rd1_v2_stage_3);
            break;
        }
        break;
      case 2:
        switch (stage) {
          case RdStage.STAGE_ONE:
            text = getString(R.string.rd1_v3_stage_1);
            break;
          case RdStage.STAGE_TWO:
            text = getString(R.string.rd1_v3_stage_2);
            break;
          case RdStage.STAGE_THREE:
            text = getString(R.string.rd1_v3_stage_3);
            break;
        }
        break;
    }
    return text;
  }

  /**
   * Uses the same variant-then-stage lookup as titleText for the yes label, and also falls back to
   * the empty string.
   */
  private String yesText() {
    String text = "";
    switch (variant) {
      case 0:
        switch (stage) {
          case RdStage.STAGE_ONE:
            text = getString(R.string.rd1_v1_yes_stage_1);
            break;
          case RdStage.STAGE_TWO:
            text = getString(R.string.rd1_v1_yes_stage_2);
            break;
          case RdStage.STAGE_THREE:
            text = getString(R.string.rd1_v1_yes_stage_3);
            break;
        }
        break;
      case 1:
        switch (stage) {
          case RdStage.STAGE_ONE:
            text = getString(R.string.rd1_v2_yes_stage_1);
            break;
          case RdStage.STAGE_TWO:
            text = getString(R.string.rd1_v2_yes_stage_2);
            break;
          case RdStage.STAGE_THREE:
            text = getString(R.string.rd1_v2_yes_stage_3);
            break;
        }
        break;
      case 2:
        switch (stage) {
          case RdStage.STAGE_ONE:
            text = getString(R.string.rd1_v3_yes_stage_1);
            break;
          case RdStage.STAGE_TWO:
            text = getString(R.string.rd1_v3_yes_stage_2);
            break;
          case RdStage.STAGE_THREE:
            text = getString(R.string.rd1_v3_yes_stage_3);
            break;
        }

        break;
    }
    return text;
  }

  /**
   * Uses the same lookup for the no label.
   */
  private String noText() {
    String text = "";
    switch (variant) {
      case 0:
        switch (stage) {
          case RdStage.STAGE_ONE:
            text = getString(R.string.rd1_v1_no_stage_1);
            break;
          case RdStage.STAGE_TWO:
            text = getString(R.string.rd1_v1_no_stage_2);
            break;
          case RdStage.STAGE_THREE:
            text = getString(R.string.rd1_v1_no_stage_3);
            break;
        }
        break;
      case 1:
        switch (stage) {
          case RdStage.STAGE_ONE:
            text = getString(R.string.rd1_v2_no_stage_1);
            break;
          case RdStage.STAGE_TWO:
            text = getString(R.string.rd1_v2_no_stage_2);
            break;
          case RdStage.STAGE_THREE:
            text = getString(R.string.rd1_v2_no_stage_3);
            break;
        }
        break;
      case 2:
        switch (stage) {
          case RdStage.STAGE_ONE:
            text = getString(R.string.rd1_v3_no_stage_1);
            break;
          case RdStage.STAGE_TWO:
            text = getString(R.string.rd1_v3_no_stage_2);
            break;
          case RdStage.STAGE_THREE:
            text = getString(R.string.rd1_v3_no_stage_3);
            break;
        }
        break;
    }
    return text;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved zero-based to match the array lookup in onCreate; the variant is saved as it is.
    outState.putInt("ps", stage - 1);
    outState.putInt("variant", variant);
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // With the reference cleared, late clicks arriving after the view is gone become no-ops,
    // because onClick checks for null.
    if (clickListener != null) {
      clickListener.fragment = null;
    }
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Cancelling dismisses the dialog without calling RdResultHandler.
    dismiss();
  }

  /**
   * result is an RdChoice constant, and location has the form "<variant+1>-<first answer>-<second
   * answer>", for example "2-no-yes".
   */
  public interface RdResultHandler {

    void onResult(int result, String location);
  }

  /**
   * Int constants from 1 to 3. values() returns a copy in order, so index i holds constant i + 1,
   * which is why button tags store choice - 1.
   */
  public static final class RdChoice {
    public static final int PRIMARY = 1;
    public static final int SECONDARY = 2;
    public static final int TERTIARY = 3;
    private static final int[] VALUES;

    static {
      VALUES = new int[]{
          RdChoice.PRIMARY,
          RdChoice.SECONDARY,
          RdChoice.TERTIARY
      };
    }

    public static int[] values() {
      return VALUES.clone();
    }

    protected RdChoice() {
    }
  }

  /**
   * Stage constants from 1 to 3. values() returns them in order, so index i holds stage i + 1,
   * matching the stage - 1 saved in onSaveInstanceState.
   */
  public static final class RdStage {
    public static final int STAGE_ONE = 1;
    public static final int STAGE_TWO = 2;
    public static final int STAGE_THREE = 3;
    private static final int[] VALUES;

    static {
      VALUES = new int[]{
          RdStage.STAGE_ONE,
          RdStage.STAGE_TWO,
          RdStage.STAGE_THREE
      };
    }

    public static int[] values() {
      return VALUES.clone();
    }

    protected RdStage() {
    }
  }

  /**
   * A static nested class holds an explicit reference that can be cleared, rather than an implicit
   * reference to the outer fragment.
   */
  final static class RdClickListener implements View.OnClickListener {
    RdDialogFragment fragment;

    public RdClickListener(RdDialogFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
      if (fragment != null) {
        final RdDialogFragment dialog = fragment;
        // The tag is a zero-based index; for example, the yes button in stage two carries tag 1,
        // which maps to SECONDARY.
        int choice = RdChoice.values()[(Integer) ((Button) v).getTag()];
        String location = "";

        // Stage one never ends the dialog: PRIMARY jumps to stage three, any other choice goes to
        // stage two, and the method returns before any result is built.
        switch (dialog.stage) {
          case RdStage.STAGE_ONE:
            if (choice == RdChoice.PRIMARY) {
              dialog.applyStage(RdStage.STAGE_THREE);
            } else {
              dialog.applyStage(RdStage.STAGE_TWO);
            }
            return;

          case RdStage.STAGE_TWO:
            location = (choice == RdChoice.SECONDARY) ? "no-yes" : "no-no";
            break;
          case RdStage.STAGE_THREE:
            location = choice == RdChoice.PRIMARY ? "yes-yes" : "yes-no";
            break;
        }

        // Prefixes the one-based variant; for example, variant 0 in stage three answered with no
        // gives "1-yes-no".
        location = (dialog.variant + 1) + "-" + location;

        final String finalLocation = location;
        // Nulling the reference before posting makes every further click during the 500 ms delay
        // ignored.
        fragment = null;
        // The Handler binds to the looper of the thread handling the click. Half a second later
        // the runnable dismisses the dialog first and then reports the choice and location.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          public void run() {
            dialog.dismiss();
            dialog.resultHandler.onResult(choice, finalLocation);
          }
        }, 500);
      }
    }

  }

}
