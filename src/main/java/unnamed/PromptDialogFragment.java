/*
 * Shows an ok/cancel prompt; ok hides the host's drawer toggle and opens the drawer's first
 * section, and either button then closes the dialog. show() replaces any earlier "PDFragment" in
 * the same transaction that adds the new one. The click listener keeps a reference to the fragment
 * that onDestroyView clears.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.norvotix.base.MainActivity;

/**
 * Показывает пользователю диалоговое окно с сообщением и кнопками ок / отмена.
 */
public final class PromptDialogFragment extends DialogFragment {

  private PromptButtonListener clickListener;

  public static void show(FragmentActivity context) {
    FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();

    Fragment prev = context.getSupportFragmentManager().findFragmentByTag("PDFragment");
    // The old prompt is hidden and removed, so at most one copy stays on screen.
    if (prev != null) {
      ft.hide(prev);
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    DialogFragment dialog = new PromptDialogFragment();
    // The arguments bundle is set empty; nothing reads it.
    Bundle args = dialog.getArguments();
    if (args == null)
      args = new Bundle();

    dialog.setArguments(args);
    try {
      dialog.show(ft, "PDFragment");
    } catch (IllegalStateException e) {
      // ignored
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(1, R.style.MyTheme_Dialog);

    clickListener = new PromptButtonListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    //noinspection ConstantConditions
    getDialog().setCanceledOnTouchOutside(false);

    View view = inflater.inflate(R.layout.pd_dialog, container, false);

    Button okButton = (Button) view.findViewById(R.id.ddBtYesUpdate);
    okButton.setTag(1);
    okButton.setText(R.string.pdPositive);

    Button noButton = (Button) view.findViewById(R.id.ddBtNo);
    noButton.setTag(2);
    noButton.setText(R.string.pdNegative);

    okButton.setOnClickListener(clickListener);
    noButton.setOnClickListener(clickListener);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (clickListener != null) {
      // Clearing the reference makes any late click return early in onClick.
      clickListener.fragment = null;
    }
  }

  /**
   * Back press or other cancel only closes the dialog; no action is taken.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
  }

  /**
   * Данной слушатель необходим для нажатия на ок или отмена
   */
  static final class PromptButtonListener implements View.OnClickListener {

    PromptDialogFragment fragment;

    public PromptButtonListener(PromptDialogFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      if (fragment == null)
        return;

      final Button btn = (Button) v;

      final int tag = (int) btn.getTag();

      // положительная кнопка (ок)
      if (tag == 1) {
        // The host must be MainActivity, or this cast throws. A null drawerController skips the
        // drawer step, but the dialog is still dismissed.
        MainActivity activity = ((MainActivity) fragment.getActivity());

        if (activity.drawerController != null) {
          activity.drawerController.showToggle(false);
          activity.drawerController.openFirstSection();
        }
      }

      fragment.dismiss();
    }
  }

}
