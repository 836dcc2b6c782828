/*
 * Part of the Play Games stand-in: the screen that AchievementsApi.getAchievementsIntent opens in
 * place of Play Games' achievements screen. It lists the achievements kept for the player on this
 * device (PlayGamesStore), one line each. Needs a manifest entry.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public final class GamesAchievementsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Achievements");
        List<String> lines = new ArrayList<>();
        for (AchievementEntry entry : PlayGamesStore.get(this).loadAchievements()) {
            lines.add(entry.toString());
        }
        if (lines.isEmpty()) {
            lines.add("No achievements yet");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        setContentView(list);
    }
}
