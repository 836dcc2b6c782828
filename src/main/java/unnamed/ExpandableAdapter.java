package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Phonemes of one transcription as an expandable list. Each group is a phoneme with a sound
 * button tagged with the phoneme id; its children are the sample spellings of that phoneme.
 */
public final class ExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<Phonemes.Phoneme> phonemes;
    private List<List<Phonemes.Sample>> samples;
    private View.OnClickListener clickListener;

    /**
     * Throws if phonemeData is null, that is when the phonemes are not loaded.
     */
    public ExpandableAdapter(final Context context, final Phonemes.PhonemeData phonemeData, final String transcription,
                             final View.OnClickListener clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.phonemes = Phonemes.segment(phonemeData, transcription);
        this.samples = new ArrayList<>(this.phonemes.size());
        for (final Phonemes.Phoneme phoneme : this.phonemes) {
            // Letters without a phoneme (id -1) have no samples.
            if (phoneme.id < 0)
                this.samples.add(new ArrayList<Phonemes.Sample>());
            else
                this.samples.add(phonemeData.samplesForGroup(phoneme.id));
        }
    }

    @Override
    public final int getGroupCount() {
        return this.phonemes.size();
    }

    @Override
    public final int getChildrenCount(final int groupPosition) {
        return this.samples.get(groupPosition).size();
    }

    @Override
    public final Object getGroup(final int groupPosition) {
        return this.phonemes.get(groupPosition);
    }

    @Override
    public final Object getChild(final int groupPosition, final int childPosition) {
        return this.samples.get(groupPosition).get(childPosition);
    }

    @Override
    public final long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public final long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
        final View view = convertView != null ? convertView : this.inflater.inflate(R.layout.row_phoneme, parent, false);
        final Phonemes.Phoneme phoneme = this.phonemes.get(groupPosition);

        ((TextView) view.findViewById(R.id.gr_row2_text)).setText(phoneme.text);

        // The button carries the phoneme id, which the click listener plays and flashes.
        final ImageButton button = view.findViewById(R.id.gr_row2_button);
        button.setTag(phoneme.id);
        button.setImageResource(R.drawable.ic_sound_black);
        button.setOnClickListener(this.clickListener);
        button.setFocusable(false);
        button.setVisibility(phoneme.id < 0 ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    @Override
    public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
        final TextView view = (TextView) (convertView != null ? convertView : this.inflater.inflate(R.layout.row_phoneme_sample, parent, false));
        view.setText(this.samples.get(groupPosition).get(childPosition).text);
        return view;
    }

    @Override
    public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return false;
    }

    /**
     * Drops the data and the click listener; the adapter shows nothing afterwards.
     */
    public final void release() {
        this.phonemes = new ArrayList<>();
        this.samples = new ArrayList<>();
        this.clickListener = null;
        notifyDataSetInvalidated();
    }
}
