/*
 * Stand-in for Zendesk Support's help centre screen (HelpCenterActivity), as SupportHelper and
 * StatsActivity open it through its builder. The help centre's articles are on Zendesk's server,
 * which cannot be reached here, so the screen is a plain list of what it was asked to show: the
 * categories, sections and labels it was given, and the subject of the request settings it was
 * opened with. Needs a manifest entry.
 */
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import zendesk.support.UiConfig;

public final class HelpCenterActivity extends Activity {
    static final String EXTRA_CATEGORIES = "zendesk.categories";
    static final String EXTRA_SECTIONS = "zendesk.sections";
    static final String EXTRA_LABELS = "zendesk.labels";
    static final String EXTRA_SUBJECT = "zendesk.subject";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Help centre");
        Intent intent = getIntent();
        List<String> lines = new ArrayList<>();
        addAll(lines, "Category ", intent.getLongArrayExtra(EXTRA_CATEGORIES));
        addAll(lines, "Section ", intent.getLongArrayExtra(EXTRA_SECTIONS));
        String[] labels = intent.getStringArrayExtra(EXTRA_LABELS);
        if (labels != null) {
            for (String label : labels) {
                lines.add("Label " + label);
            }
        }
        String subject = intent.getStringExtra(EXTRA_SUBJECT);
        if (subject != null) {
            lines.add("Contact us: " + subject);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        setContentView(list);
    }

    private static void addAll(List<String> lines, String prefix, long[] ids) {
        if (ids != null) {
            for (long id : ids) {
                lines.add(prefix + id);
            }
        }
    }

    public static final class Builder {
        private long[] categoryIds;
        private long[] sectionIds;
        private String[] labelNames;

        Builder() {
        }

        public Builder withArticlesForCategoryIds(long... ids) {
            this.categoryIds = ids.clone();
            return this;
        }

        public Builder withArticlesForSectionIds(Long... ids) {
            this.sectionIds = new long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                sectionIds[i] = ids[i];
            }
            return this;
        }

        public Builder withLabelNames(String... labels) {
            this.labelNames = labels.clone();
            return this;
        }

        public void show(Context context, UiConfig... configs) {
            Intent intent = new Intent(context, HelpCenterActivity.class);
            intent.putExtra(EXTRA_CATEGORIES, categoryIds);
            intent.putExtra(EXTRA_SECTIONS, sectionIds);
            intent.putExtra(EXTRA_LABELS, labelNames);
            for (UiConfig config : configs) {
                if (config != null && config.requestSubject != null) {
                    intent.putExtra(EXTRA_SUBJECT, config.requestSubject);
                }
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
