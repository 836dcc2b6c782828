package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.norvotix.base.ui.components.UserViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Базовий контролер пейджера гри: тримає вміст, фрагменти сторінок і слухачів подій.
 */
public abstract class BasePagerController<GC extends LearningSession> implements ViewPager.OnPageChangeListener,
        ViewPager.PageTransformer {

    /**
     * Стан пейджера для поточного вмісту
     */
    public static final class PageState {

        private final LearningSession content;
        public int score, bestScore;
        int firstIndex;
        int lastIndex;
        long lastUpdate;
        final SparseIntArray pageOffsets;

        public PageState(LearningSession content){
            this.content = content;
            firstIndex = 0;
            lastIndex = 0;
            lastUpdate = 0;
            score = 0;
            bestScore = 0;
            pageOffsets = new SparseIntArray();
        }

        /**
         * Кількість елементів у наборі даних
         */
        public final int getPageCount() {
            return content.dataSet.words.size();
        }
    }

    /**
     * Слухач подій пейджера
     */
    public interface PageListener {
        /**
         * Викликається перед відновленням стану
         */
        void onDetach();

        /**
         * Викликається після відновлення стану
         */
        void onAttach();

        /**
         * Колбек для події
         */
        void onEvent(int callId, String eventValue2, String eventValue3);

        void onSizeChanged(int width, int height);
    }

    /**
     * Колбек завантаження вмісту
     */
    public interface LoadCallback {

        void onLoadFailed(Exception e);
        void onLoaded();

        Context getApplicationContext();

    }

    final Options factory;
    /**
     * Група слів для цієї сторінки
     */
    public final WordGroup pageModel;
    /**
     * Поточний вміст гри
     */
    public GC content;
    public final int pageId;

    int pageWidth, pageHeight;
    public PageState state;

    public final List<WeakReference<PageListener>> listeners;
    public List<Integer> selectedIds;
    /**
     * Посилання на пейджер
     */
    public WeakReference<UserViewPager> pager;
    public int currentPosition;
    /**
     * Стартовий елемент
     */
    public int startItem;
    /**
     * Індекс сторінки, з яким створюється вміст
     */
    public int seed;

    private final GameSession settings;

    public boolean active;

    final SparseArray<WeakReference<BaseGameFragment<GC>>> pageRefs;

    BasePagerController(int pageId, Options factory) {
        this.pageId = pageId;
        this.factory = factory;
        this.listeners = new ArrayList<>();

        settings = AppGlobal.getInstance().dataStore;
        this.currentPosition = 0;
        this.pageRefs = new SparseArray<>();
        this.pageWidth = 0;
        this.pageHeight = 0;

        this.pageModel = settings.pictureManager != null ? settings.pictureManager.imageLoader.computeDifficulty(pageId) : null;
        this.seed = -1;
        selectedIds = null;
        startItem = -1;
        active = false;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    /**
     * Додає слухача подій сторінки, якщо його ще немає
     *
     * @param listener слухач
     */
    public final void addListener(PageListener listener) {
        for( int i = 0; i < listeners.size(); i++ ){
            // Duplicates are found by identity of the referent, so a listener whose reference was
            // cleared never matches a new one.
            if( listeners.get(i).get() == listener ){
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }


    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // 0 - пейджер зупинився
        if (state == 0) {
            // A null pager reference here throws, so this listener must only be registered through
            // attachPager, which sets the reference first.
            BaseGameFragment<GC> frag = getFragment(pager.get().getCurrentItem());
            if(frag!=null)frag.onScrollIdle();

        }
    }

    @Override
    public final void onPageSelected(int position) {
        this.currentPosition = position;
        // currentPosition is updated before the content sees the new level, so nextPage already
        // uses the new index if called from setLevel.
        this.content.setLevel(pager.get(), position);

        // The fragment is looked up by the pager's current item rather than by position; both are
        // the same only while the selection change has settled.
        BaseGameFragment<GC> frag = getFragment(pager.get().getCurrentItem());
        if(frag!=null) frag.onReady();


    }

    /**
     * Передає перехід сторінки фрагменту, якому вона належить
     *
     * @param view             сторінка
     * @param position         позиція сторінки відносно центру
     */
    @Override
    public final void transformPage(View view, float position) {

        if( pager == null || pager.get() == null ) return;

        final View currentPage = view.findViewById(R.id.page_root);
        if(currentPage==null || currentPage.getTag()==null) return;

        // The page root's tag must hold the Integer pager position, or this cast fails; pages
        // without a tag are skipped.
        int position2 = (int) currentPage.getTag();
        BaseGameFragment<GC> frag = getFragment(position2);
        if(frag!=null) frag.onPanelOffset(view, position);

    }

    /**
     * Тип гри поточного вмісту
     */
    public final GameConstants.GameType getGameType() {
        if (content != null) {
            return content.dataSet.getListType();
        }
        return GameConstants.GameType.GAMETYPE_INVALID;
    }



    /**
     * Надсилає подію всім слухачам, видаляючи зібрані
     *
     * @param callId     ід події
     * @param eventValue2 перший параметр події
     * @param eventValue3 другий параметр події
     */
    public final void dispatchEvent(int callId, String eventValue2, String eventValue3) {
        for (int i = 0; i < listeners.size(); i++) {
            // Listeners are held weakly; a cleared reference is removed in place and the index
            // steps back so the next entry is not skipped.
            PageListener listener = listeners.get(i).get();
            if (listener != null) {
                listener.onEvent(callId, eventValue2, eventValue3);
            } else {
                // Removing while iterating forward with i-- keeps every live listener visited
                // exactly once.
                listeners.remove(i);
                i--;
            }
        }
    }



    public final List<Integer> getSelectedIds() {
        if( content != null ){
            return content.dataSet.getIndexes();
        }
        return null;
    }



    public final int getItemCount() {
        // Before loading finishes the pager reports zero pages; content must already exist or this
        // throws.
        return content.loaded ? content.dataSet.words.size() : 0;
    }

    /**
     * Створює і завантажує вміст, якщо його ще немає
     *
     * @return false, якщо вміст не вдалося створити
     */
    public final boolean load(LoadCallback callback, int pageWidth, int pageHeight) {

        if (this.content == null) {

            // Page size is fixed before content is created, so createContent can rely on pageWidth
            // and pageHeight.
            computePageSize(pageWidth,pageHeight);

            try {

                // Any exception from creation or from applying selectedIds and startItem clears
                // content and makes load return false with state still null; the caller cancels
                // its screen on false.
                this.content = createContent(callback.getApplicationContext(), seed);
                content.dataSet.loadIndexes(this.selectedIds);
                content.dataSet.currentIndex = startItem;

            } catch (Exception e) {
                this.content = null;
                return false;
            }

            // load runs only once per controller: later calls with content present return true
            // without reloading or resizing.
            content.load(callback);
            state = new PageState(content);
        }
        return true;
    }

    /**
     * Створює фрагмент для позиції пейджера
     *
     * @param pagerPosition позиція
     * @return новий фрагмент
     */
    public final BaseGameFragment<GC> newFragment(int pagerPosition) {

        Bundle arguments = new Bundle();
        // The fragment reads its pager position and the flag from these argument keys, so they
        // must match what the fragment expects.
        arguments.putInt("ba0", pagerPosition);
        arguments.putBoolean("ba1", true);
        BaseGameFragment<GC> frag = createFragment();
        frag.setArguments(arguments);
        return frag;
    }

    public final BaseGameFragment<GC> getFragment(int position) {
        WeakReference<BaseGameFragment<GC>> ref = pageRefs.get(position);
        if (ref == null || ref.get() == null) {
            return null;
        }

        return ref.get();
    }

    public void release() {
        deactivate();

        AppGlobal.getInstance().gameCache.reset();
        // release assumes content was created; calling it before load throws.
        content.dataSet.release();

        pageRefs.clear();
        if(pager!=null && pager.get() != null) {
            pager.get().clearOnPageChangeListeners();
        }

    }

    /**
     * Під'єднує пейджер до контролера
     *
     * @param pager пейджер
     * @param fragmentManager менеджер фрагментів для адаптера
     */
    public final void attachPager(UserViewPager pager, FragmentManager fragmentManager) {
        // Listeners of a previously attached pager are cleared so it stops reporting to this
        // controller.
        if (this.pager != null && this.pager.get() != null) {
            this.pager.get().clearOnPageChangeListeners();
        }
        this.pager = new WeakReference<>(pager);
        pager.addOnPageChangeListener(this);
        // An existing adapter is kept; an IllegalStateException from setAdapter leaves the pager
        // without one.
        if (pager.getAdapter() == null) {
            try {
                pager.setAdapter(new GamePagerAdapter(fragmentManager, this));
            } catch (IllegalStateException e) {
                // адаптер не встановлено - пейджер лишається без нього
            }
        }
        // Only one page on each side stays alive, so getFragment returns null for pages further
        // away.
        pager.setOffscreenPageLimit(1);
        pager.setPageTransformer(false, this);
        onPagerAttached(pager);
    }

    /**
     * Переходить на наступну сторінку, якщо вона є
     *
     * @return true, якщо перехід відбувся
     */
    public final boolean nextPage() {
        ViewPager viewPager = getViewPager();
        if (viewPager != null) {
            int position = this.currentPosition;
            // getAdapter must not be null here; with 5 pages and currentPosition 4 no move happens
            // and false is returned.
            if (position < viewPager.getAdapter().getCount() - 1) {
                viewPager.setCurrentItem(position + 1, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Сповіщає слухачів до і після відновлення стану вмісту
     */
    public final void refreshListeners() {
        // i is never moved by the first loop, so the second loop starts at 0 and calls onAttach on
        // the listeners kept after the purge.
        int i = 0;
        for (int j = 0; j < listeners.size(); j++) {
            PageListener listener = listeners.get(j).get();
            if (listener != null) {
                listener.onDetach();
            } else {
                listeners.remove(j);
                j--;
            }
        }
        // restoreState needs a non-null state, so this is only valid after a successful load.
        content.updateStats(state);
        for (; i < listeners.size(); i++) {
            // A listener collected between the two loops is skipped.
            PageListener listener = listeners.get(i).get();
            if (listener != null) {
                listener.onAttach();
            }
        }
    }

    public final void setSuspended(boolean suspended) {
        if (content != null && content.dataSet != null) {
            content.dataSet.busy = suspended;
        }
    }

    public final ViewPager getViewPager() {
        if (pager == null) {
            return null;
        }
        if (pager.get() == null) {
            // A cleared pager reference is dropped so later calls skip the weak lookup.
            pager = null;
            return null;
        }
        return pager.get();
    }

    final void setPageSize(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    protected abstract BaseGameFragment<GC> createFragment();

    protected abstract GC createContent(Context context, int seed);

    protected abstract void computePageSize(int pageWidth, int pageHeight);

    /**
     * Викликається після під'єднання пейджера
     *
     * @param pager пейджер
     */
    void onPagerAttached(UserViewPager pager){

    }

}
