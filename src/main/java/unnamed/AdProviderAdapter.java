/*
 * Backs a list widget with the given ad providers: getCount and getItem read the list passed to
 * the constructor, and getView shows each provider's name in the platform's one-line text row, so
 * the list must not change while the widget is showing it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.ads.consent.AdProvider;

import java.util.ArrayList;

/**
 * Lists the names of the ad providers in the consent dialog, one row per provider.
 */
public final class AdProviderAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<AdProvider> providers;

    public AdProviderAdapter(Context context, ArrayList<AdProvider> providers) {
        this.inflater = LayoutInflater.from(context);
        this.providers = providers;
    }

    @Override
    public final int getCount() {
        return providers.size();
    }

    @Override
    public final AdProvider getItem(int position) {
        return providers.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id, so an id names a row only while the list keeps its order.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row already holds its text view, so inflation happens only for new rows.
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }
}
