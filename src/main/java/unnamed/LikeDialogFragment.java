/*
 * Asks the user a yes/no question and passes the answer to the host activity as a boolean plus a
 * tag. onCreate picks one of two text variants at random (bbk3) and sets bbk4 from the sum of
 * three tier counts compared with a stored "likeMsg" value. onAttach requires the activity to
 * implement LikeResultHandler. The shared button listener dismisses the dialog, builds the tag
 * from both flags and the pressed button, and posts the callback.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.Random;

/**
 * Диалоговое окно с вопросом да / нет; ответ передается в {@link LikeResultHandler}.
 */
public final class LikeDialogFragment extends DialogFragment {

  // helpers
  LikeResultHandler resultListener;
  private LikeButtonListener buttonListener;
  private Boolean bbk3 = false;
  private Boolean bbk4 = false;

  /**
   * An existing "LDFragment" makes this return without showing a second copy; an
   * IllegalStateException from show is swallowed.
   */
  public static void show(FragmentActivity context) {
    FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();

    Fragment prev = context.getSupportFragmentManager().findFragmentByTag("LDFragment");
    if (prev != null) {
      return;
    }
    ft.addToBackStack(null);

    DialogFragment dialog = new LikeDialogFragment();

    try {
      dialog.show(ft, "LDFragment");
    } catch (IllegalStateException e) {
      // ignored
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(1, R.style.MyTheme_Dialog);

    buttonListener = new LikeButtonListener(this);
    // The variant is not saved, so a recreated dialog draws it again and may switch texts.
    bbk3 = new Random().nextBoolean();

    int appLike = AppGlobal.initialize(getContext()).preferences.sharedPreferences.getInt("likeMsg", 0);

    int totalScore = 0;

    LevelStats stats =  AppGlobal.getInstance().levelStats;

    totalScore += stats.getTierCount(1);
    totalScore += stats.getTierCount(2);
    totalScore += stats.getTierCount(3);

    // With no stored value the threshold is 30 total (30 gives true). Otherwise the total must
    // exceed the stored value by more than 200: stored 100 and total 301 gives true, total 300
    // gives false.
    if (appLike == 0) {
      bbk4 = totalScore >= 30;
    } else {
      bbk4 = (totalScore - appLike) > 200;
    }

  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);

    // A host activity that does not implement LikeResultHandler makes attaching fail with a
    // ClassCastException.
    try {
      resultListener = (LikeResultHandler) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement IMDResultHandler");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    //noinspection ConstantConditions
    getDialog().setCanceledOnTouchOutside(false);

    View rootView = inflater.inflate(R.layout.ld_like_dialog, container, false);

    ((TextView)rootView.findViewById(R.id.ldTitle)).setText(bbk3 ? R.string.lr_TitleBBK1 : R.string.lr_TitleBBK2);

    ((TextView)rootView.findViewById(R.id.ldLine1)).setText(bbk3 ? R.string.lr_Line1BBK1 : R.string.lr_Line1BBK2);

    ((TextView)rootView.findViewById(R.id.ldLine2)).setText(bbk3 ? R.string.lr_Line2BBK1 : R.string.lr_Line2BBK2);


    Button dislikeButton = (Button) rootView.findViewById(R.id.ldBtNo);
    dislikeButton.setText(bbk3 ? R.string.lr_NoBBK1 : R.string.lr_NoBBK2);
    dislikeButton.setOnClickListener(buttonListener);
    // Tag 0 marks "no"; the listener treats only tag 1 as yes.
    dislikeButton.setTag(0);

    Button likeButton = (Button) rootView.findViewById(R.id.ddBtNo);
    likeButton.setText(bbk3 ? R.string.lr_YesBBK1 : R.string.lr_YesBBK2);
    likeButton.setOnClickListener(buttonListener);
    likeButton.setTag(1);

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (buttonListener != null) {
      // Dropping the listener's back-reference keeps a detached listener from holding the
      // destroyed fragment.
      buttonListener.fragment = null;
    }
  }

  /**
   * интерфейс, метод которого обрабатывает нажатие на поставить лайк
   */
  public interface LikeResultHandler {
    void onChoice(boolean yes, String tag);
  }

  static final class LikeButtonListener implements View.OnClickListener {

    LikeDialogFragment fragment;

    public LikeButtonListener(LikeDialogFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      final int answer = (int) v.getTag();

      // Dismissing first is fine because the flags and result listener are still readable from the
      // fragment afterward.
      fragment.dismiss();

      // tag format: "<variant>-<a|b>-<yes|no>"
      String tag = fragment.bbk3 ? "1" : "2";

      tag = fragment.bbk4 ? tag + "-a" : tag + "-b";

      tag = answer == 1 ? tag + "-yes" : tag + "-no";

      final String finalTag = tag;
      final LikeResultHandler resultListener = fragment.resultListener;
      final Handler handler = new Handler();

      handler.post(new Runnable() {
        @Override
        public void run() {
          // The handler is taken before the post, since onDestroyView clears the fragment
          // reference by the time this runs.
          if (resultListener != null)
            resultListener.onChoice(answer == 1, finalTag);
        }
      });
    }
  }

}
