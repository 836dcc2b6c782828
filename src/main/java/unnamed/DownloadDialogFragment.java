package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.norvotix.base.global.FileDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Метод show() показывает данный диалог. Для загрузки файлов используется
 * {@link com.norvotix.base.global.FileDownload}.
 * Данный диалог содержит методы для загрузки,
 * сохранения и обновления данных, после произведенных действий.
 */
public final class DownloadDialogFragment extends DialogFragment implements FileDownload.DownloadListener {

  // widgets
  ProgressBar progressBar;

  // helpers
  private DownloadButtonListener clickListener;
  private boolean downloading;

  private DownloadResultHandler resultHandler;

  private List<String> fileNames, filePaths;
  private ArrayList<Integer> progressList;
  private boolean[] downloadedList;
  private int totalSize;
  private boolean resumed;

  private View progressContainer;
  private int dialogType;
  private int requestTag;

  /**
   * Этот вспомогательный класс содержит перечисление, позволяющее различать типы диалога DownloadDialogFragment,
   * которые будут открыты.
   */
  @SuppressWarnings("WeakerAccess")
  public final static class DownloadType {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    private static final int[] ALL_TYPES = {TYPE_ONE, TYPE_TWO, TYPE_THREE};

    public static int[] copyValues() {
      return ALL_TYPES.clone();
    }

    protected DownloadType() {

    }
  }

  /**
   * Статический метод show, принимающий context (android), requiredTag (идентифицирует недостающие файлы)
   * и {@link DownloadType}, открывает диалоговое окно для загрузки файлов группы и соответствующих
   * им файлов ".md5".
   *
   * @param context,       параметр context - это активити, в которой показывается диалог.
   * @param requiredTag,   параметр requiredTag - это группа файлов для загрузки.
   * @param type           параметр type - это тип диалога,
   */
  @SuppressLint("CommitTransaction")
  public static void show(FragmentActivity context, int requiredTag, int type) {
    FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();

    Fragment prev = context.getSupportFragmentManager().findFragmentByTag("DownloadDialogFragment");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    DownloadDialogFragment dialog = new DownloadDialogFragment();
    Bundle args = dialog.getArguments();
    if (args == null)
      args = new Bundle();
    args.putInt("tag", requiredTag);
    // The type is stored zero-based so onCreate can index DownloadType.copyValues() with it; a
    // type outside 1..3 makes that lookup throw.
    args.putInt("type", type - 1);

    dialog.setArguments(args);
    dialog.show(ft, "DownloadDialogFragment");
  }

  /**
   * Основной метод onCreate. Здесь подготавливаются списки файлов для загрузки.
   *
   * @param savedInstanceState параметр savedInstanceState позволяет методу onCreate
   *                           восстановить ранее созданное состояние объекта.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(1, R.style.MyTheme_Dialog);

    clickListener = new DownloadButtonListener(this);
    requestTag = getArguments().getInt("tag");

    int[] types = DownloadType.copyValues();
    dialogType = types[getArguments().getInt("type")];

    //noinspection ConstantConditions
    final MediaCacheLoader.CacheResult cacheResult = AppGlobal.getInstance().mediaCacheLoader.getResult();

    // если не можем ничего загрузить, тогда просто закрываем диалог,
    if (cacheResult == null) {
      // resultHandler is set in onAttach, which runs before onCreate, so it is available here.
      completeDownload();
      return;
    }

    int count = cacheResult.readyCount();
    fileNames = new ArrayList<>(count);
    filePaths = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      if (cacheResult.readyLevel(i) == requestTag) {
        // Two entries are added per ready file, the ".md5" one first, so fileNames and filePaths
        // stay the same length and share indexes with progressList and downloadedList.
        fileNames.add((cacheResult.readyUrls != null && i >= 0 && i < cacheResult.readyUrls.size()) ? cacheResult.readyUrls.get(i)
            + ".md5" : null);
        fileNames.add((cacheResult.readyUrls != null && i >= 0 && i < cacheResult.readyUrls.size()) ? cacheResult.readyUrls.get(i)
            : null);
        // filePaths follows the same order as fileNames, so startDownloads pairs each name with
        // its path by index.
        filePaths.add(cacheResult.readyPath(i) + ".md5");
        filePaths.add(cacheResult.readyPath(i));
      }
    }

    //Список процентов
    if (savedInstanceState != null) {
      // On restore, the progress and done lists come from the bundle, but fileNames is rebuilt
      // from the current cache result; if the ready set changed, the two can differ in length.
      progressList = savedInstanceState.getIntegerArrayList("progList");
      downloadedList = savedInstanceState.getBooleanArray("dlList");
      totalSize = savedInstanceState.getInt("size");
    } else {
      // Each slot starts at 0, so a file with no progress yet adds nothing to the bar sum until its
      // first onProgress call.
      progressList = new ArrayList<>(Collections.nCopies(fileNames.size(), 0));
      downloadedList = new boolean[fileNames.size()];
      Arrays.fill(downloadedList, false);
      calculateTotalSize(cacheResult);
    }

    resumed = false;

    // больше нет файлов для загрузки на данный момент?
    if (fileNames.size() <= 0) {
      completeDownload();
      return;
    }

    // If downloads are already running, for example after recreation, listening and starting again
    // resumes without another button press.
    downloading = AppGlobal.getInstance().fileDownload.hasActiveDownloads();
    if (downloading) // возобновляем?
      startDownloads();
  }

  private void completeDownload() {
    dismiss();
    resultHandler.onResult(1, requestTag, null);
  }

  /**
   * Если интерфейсная ссылка является допустимой, мы сохраняем ее внутри обработчика результата .
   *
   * @param activity параметр activity является экземпляром активности, которая действует на нас.
   * @throws ClassCastException - исключение относится к {@code Class}-based
   *                            исключения. Выдается при попытке приведения к ссылке на класс или интерфейс,
   *                            который не поддерживает этот класс.
   */
  @Override
  public void onAttach(Activity activity) {
    try {
      // The host activity must implement DownloadResultHandler; otherwise attaching fails with a
      // clearer message.
      resultHandler = (DownloadResultHandler) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement IDDResultHandler");
    }
    super.onAttach(activity);
  }

  /**
   * Создает интерфейс диалога загрузки.
   *
   * @param inflater           параметр inflater это LayoutInflater которая используется для заполнения
   *                           Пользовательского интерфейса.
   * @param container          родительский контейнер для вида диалога
   * @param savedInstanceState параметр savedInstanceState - это ссылка на {@link Bundle}
   *                           объект, который передается в {@link #onCreate}.
   * @return View: Возвращаем вид для фрагмента UI
   */
  @SuppressWarnings("ConstantConditions")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dd_download, container, false);

    getDialog().setCanceledOnTouchOutside(false);

    progressContainer = view.findViewById(R.id.ddContainerProgress); // progress
    Button dlButton = (Button) view.findViewById(R.id.ddBtYesUpdate);
    Button cancelButton = (Button) view.findViewById(R.id.ddBtNo);
    dlButton.setTag(1);
    cancelButton.setTag(2);

    dlButton.setText(R.string.dlg_update);

    progressBar = (ProgressBar) view.findViewById(R.id.ddPb);

    // the text message
    String size = String.format(getResources().getString(R.string.ddSize), totalSize);

    ((TextView) view.findViewById(R.id.ddSize)).setText(size); // size

    String title = "";
    String subtitle = "";

    // the dialog has different messages depending on what is missing
    switch (dialogType) {
      case DownloadType.TYPE_TWO:
        title = getResources().getString(R.string.ddTitle2);
        subtitle = getResources().getString(R.string.ddSubTitle2Pt1);
        break;
      case DownloadType.TYPE_ONE:
        title = getResources().getString(R.string.ddTitleSame);
        subtitle = getResources().getString(R.string.ddUpdateSubtitleSame);
        break;
      case DownloadType.TYPE_THREE:
        title = getResources().getString(R.string.ddTitleSame);
        subtitle = getResources().getString(R.string.ddUpdateSubtitleSame);
        break;
      default:
        break;
    }

    ((TextView) view.findViewById(R.id.ddTitle)).setText(title);
    ((TextView) view.findViewById(R.id.ddSubTitle)).setText(subtitle); //subtitle

    dlButton.setOnClickListener(clickListener);
    cancelButton.setOnClickListener(clickListener);

    // While downloads are running, the prompt area is hidden and the bar is shown, so the view
    // matches the restored state.
    if (AppGlobal.getInstance().fileDownload.hasActiveDownloads()) {
      progressContainer.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.VISIBLE);
    }

    return view;
  }

  /**
   * Основной метод onStart. Отмечает, что диалог запущен.
   */
  @Override
  public void onStart() {
    super.onStart();
    resumed = true;
  }

  /**
   * Сохраняет состояние загрузки.
   *
   * @param outState Параметр outState - это ссылка на {@link Bundle} object, который передается в {@link #onCreate}.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("downloading", downloading);
    outState.putIntegerArrayList("progList", progressList);
    outState.putBooleanArray("dlList", downloadedList);
    outState.putInt("size", totalSize);
    // Once state is saved, resumed is false, so onComplete reports the result without dismissing
    // the dialog.
    resumed = false;
  }

  /**
   * Вспомогательный метод, который просто удаляет слушателя.
   */
  @SuppressWarnings("ConstantConditions")
  @Override
  public void onDestroy() {
    super.onDestroy();

    if (clickListener != null) {
      clickListener.fragment = null;
      clickListener = null;
    }

    resultHandler = null;

    // Unregistering here stops FileDownload from calling back into a destroyed fragment.
    AppGlobal.getInstance().fileDownload.removeListener(this);
  }

  /**
   * Устанавливает флаг загрузки и запускает загрузку всех файлов; вызывается после щелчка Да / обновления.
   */
  final void startDownloads() {
    // The listener is added before any download starts, so no early callback is missed.
    downloading = true;
    AppGlobal.getInstance().fileDownload.addListener(this);

    for (int i = 0; i < fileNames.size(); i++) {
      AppGlobal.getInstance().fileDownload.startDownload(fileNames.get(i), filePaths.get(i));
    }
  }

  /**
   * Отмена диалога отменяет все загрузки в {@link DownloadManager} и ожидающие задачи,
   * очищает список загрузок и сохраняет состояние загрузчика.
   *
   * @param dialog параметр dialog является экземпляром Диалога, который действует на нас.
   */
  @SuppressWarnings({"StringBufferReplaceableByString", "CharArrayToStringCall", "ConstantConditions"})
  @Override
  public void onCancel(DialogInterface dialog) {
    FileDownload fileDownload = AppGlobal.getInstance().fileDownload;

    DownloadManager dm = (DownloadManager) fileDownload.context.getSystemService(Context.DOWNLOAD_SERVICE);

    // Every active system download is removed before the list is cleared and saved, so no removed
    // ID stays in the saved state.
    for (int i = 0; i < fileDownload.activeDownloads.size(); i++)
      dm.remove(fileDownload.activeDownloads.keyAt(i));

    for (int i=0; i<fileDownload.pendingDownloads.size(); i++)
      fileDownload.pendingDownloads.get(i).cancel();

    fileDownload.pendingDownloads.clear();

    if (fileDownload.downloadTask != null && fileDownload.downloadTask.get() != null) {
      fileDownload.downloadTask.get().cancel();
    }

    fileDownload.activeDownloads.clear();

    fileDownload.saveState();

    // Result 2 means cancelled.
    resultHandler.onResult(2, requestTag, null);
  }

  @Override
  public void onProgress(String uri, int percent, int size) {
    try {
      progressBar.setVisibility(View.VISIBLE);

      int completeValue = 100;

      // Example: percent -5 and size 0 become 0 and 0; size is raised to percent, so the ratio
      // never goes above 1.
      percent = percent <= 0 ? 0 : percent;
      size = (size <= 0 || size < percent) ? percent : size;

      // A uri that is not in fileNames gives -1, and set then throws; the catch below swallows it,
      // so unknown uris are ignored.
      int pos = fileNames.indexOf(uri);

      if (progressList != null && progressList.size() > 0) {
        // With size 0 the ratio is 0/0, which is NaN; Math.round gives 0 for it, and max keeps the
        // result at 0 or more.
        int progress = Math.max(0, Math.round((percent / (float) size) * completeValue));
        // Each file adds 100 to the scale. Example: 4 files give a max of 400, and two done files
        // give 200, half the bar.
        int maxValue = progressList.size() * completeValue;

        progressList.set(pos, progress);
        progressBar.setMax(maxValue);

        int sum = 0;
        for (Integer item : progressList) {
          sum += item;
        }

        progressBar.setProgress(Math.min(sum, maxValue));
      }
    } catch (Exception e) {
      // ignored
    }
  }

  @Override
  public void onComplete(String uri, File folder) {
    // This forces the file's slot to 100 before the done flag is set.
    onProgress(uri, 100, 100);

    // An unmatched uri falls back to index 0 and marks the first file as done.
    int ind = 0;
    for (int i = 0; i < downloadedList.length; i++) {
      if (fileNames.get(i).equals(uri)) {
        ind = i;
        break;
      }
    }

    downloadedList[ind] = true;

    if (resultHandler != null) {
      // проверить, все ли загруженные файлы завершены?
      FileDownload fileDownload = AppGlobal.getInstance().fileDownload;
      // Completion is judged from the shared downloader's queues, not from downloadedList.
      boolean dlDone = fileDownload.activeDownloads.size() == 0 && fileDownload.pendingDownloads.size() == 0;

      if (dlDone) {
        if (resumed) // закрываем диалог, только если он запущен и состояние не сохранено
          dismiss();

        resultHandler.onResult(1, requestTag, null);
      }
    }
  }

  @Override
  public void onFailure(Exception ex) {
    try {
      // This dismisses the dialog with state loss allowed, then reports result 3 with the
      // exception; any error in this path is swallowed. It stops listening first, so the failures
      // of the other files of the download do not report again.
      AppGlobal.getInstance().fileDownload.removeListener(this);
      dismissAllowingStateLoss();
      resultHandler.onResult(3, requestTag, ex);
    } catch (Exception e) {
      // ignored
    }
  }

  /**
   * This adds readySizes.get(i) for each matching entry; a missing list or index counts as 0.
   */
  private void calculateTotalSize(MediaCacheLoader.CacheResult cacheResult) {
    int total = 0;

    for (int i = 0; i < cacheResult.readyCount(); i++) {
      if (cacheResult.readyLevel(i) == requestTag) {
        //Size
        int listSize = 0;

        if (cacheResult.readySizes != null && i >= 0 && i < cacheResult.readySizes.size()) {
          listSize = cacheResult.readySizes.get(i);
        }

        total += listSize;
      }
    }

    totalSize = total;
  }

  /**
   * Интерфейс обработчика результатов загрузки.
   * <p>
   * onResult получает результат: 1 - загрузка завершена, 2 - отменена, 3 - ошибка.
   */
  @SuppressWarnings("WeakerAccess")
  public interface DownloadResultHandler {
    void onResult(int result, int requestTag, Exception ex);
  }

  /**
   * Класс прослушивателя щелчков, который используется для обработки щелчков на кнопках в этом диалоге.
   */
  static final class DownloadButtonListener implements View.OnClickListener {

    DownloadDialogFragment fragment;

    public DownloadButtonListener(DownloadDialogFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      final Button btn = (Button) v;

      final int tag = (int) btn.getTag();

      // положительная кнопка (загрузить)
      if (tag == 1) {
        fragment.progressContainer.setVisibility(View.INVISIBLE);

        // Начинаем загрузку с задержкой для того, чтобы отобразить скрытый прогресс
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

          @Override
          public void run() {
            if (fragment == null)
              return;
            fragment.progressBar.setProgress(0);
            fragment.progressBar.setVisibility(View.VISIBLE);

            fragment.startDownloads();
          }
        }, 500);

      } else // отрицательная кнопка (отменить)
      {
        // Dismissing alone does not trigger onCancel, so it is called directly to stop downloads
        // and report result 2.
        fragment.dismiss();

        fragment.onCancel(fragment.getDialog());
      }
    }
  }

}
