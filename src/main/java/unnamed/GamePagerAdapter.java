package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pager adapter of a game: as many page fragments as the controller's content has pages (one per
 * word, or a single page for the games that change their words inside one page), made by the
 * controller.
 */
public final class GamePagerAdapter extends FragmentStatePagerAdapter {

    private final BasePagerController<?> controller;

    public GamePagerAdapter(FragmentManager fragmentManager, BasePagerController<?> controller) {
        super(fragmentManager);
        this.controller = controller;
    }

    @Override
    public Fragment getItem(int position) {
        return controller.newFragment(position);
    }

    /**
     * GameActivity's reset calls this once the content is reloaded: the pages on show start the
     * round afresh.
     */
    @Override
    public void notifyDataSetChanged() {
        for (int i = 0; i < getCount(); i++) {
            BaseGameFragment<?> page = controller.getFragment(i);
            if (page != null && page.isAdded() && page.getView() != null) {
                page.onDataChanged();
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return controller.content != null && controller.content.loaded ? controller.content.getCount() : 0;
    }
}
