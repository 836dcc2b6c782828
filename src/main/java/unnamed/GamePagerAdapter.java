package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pager adapter of a game: one page fragment per item of the controller's content, made by the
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

    @Override
    public int getCount() {
        return controller.getItemCount();
    }
}
