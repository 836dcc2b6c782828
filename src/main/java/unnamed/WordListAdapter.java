/*
 * Adapter that shows word entries grouped under section headers in a RecyclerView, with text
 * filtering and expandable rows. setSourceItems builds one row list: it inserts a header from
 * allWords above each section's entries, keeps entries whose count is in excludedTypes as single
 * rows and collapses the others into counted placeholders. visibleIndices maps adapter positions
 * onto that list. filter rebuilds visibleIndices and drops headers with no matching entry. Each
 * WordViewHolder tracks a display state, reports expansion to selectedIds, and sends selections,
 * toggles, actions and section taps to a weakly held listener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvotix.base.ui.search.SearchWordsRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class WordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context context;
    /**
     * Holds the headers kept by the last non-empty filter, or is the allWords list itself once the
     * filter is cleared.
     */
    public List<WordGroup> filteredItems;
    /**
     * Counts for which expanded rows show the action and speak buttons and report user expansions
     * to the listener.
     */
    private ArrayList<Integer> revealedTypes;
    /**
     * Counts whose entries get individual rows; entries with any other count are collapsed into
     * placeholders.
     */
    private ArrayList<Integer> excludedTypes;
    /**
     * Every row, headers included; positions from visibleIndices index into this list, never into
     * sourceItems.
     */
    private List<WordGroup> items;
    private List<WordGroup> sourceItems;
    public boolean selectionEnabled;
    /**
     * Ids of expanded rows, recorded only while selectionEnabled is true, so expansion survives
     * view recycling.
     */
    public Set<Integer> selectedIds;
    /**
     * Maps each header's row index to its section id, as built by setSourceItems; filtering does
     * not update it.
     */
    public SparseIntArray sectionIds;
    public SearchWordsRecyclerView recyclerView;
    public List<Integer> visibleIndices;
    private final View.OnClickListener clickListener;
    /**
     * Held weakly so the adapter does not keep the listener alive; once it is collected, callbacks
     * are silently dropped.
     */
    WeakReference<WordListListener> listenerRef;
    List<WordGroup> allWords;
    /**
     * The current filter text used for highlighting; it is empty when no filter is applied.
     */
    private String query;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WordViewHolder holder = (WordViewHolder) viewHolder;
        int index = this.visibleIndices.get(position);
        WordGroup item = this.items.get(index);
        boolean selected = this.selectedIds.contains(item.id);
        holder.state = WordViewHolder.ItemState.COLLAPSED;
        holder.setExpanded(selected, false);
        String searchQuery = this.query;
        holder.item = item;
        holder.state = holder.expanded ? WordViewHolder.ItemState.EXPANDED : WordViewHolder.ItemState.COLLAPSED;
        if (item != null) {
            // Rows with locked set are entries or placeholders and get the full layout; other rows
            // are section headers.
            if (item.locked) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
                // -2 is LayoutParams.WRAP_CONTENT, leaving room beside the title for the icons.
                params.width = -2;
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // The hidden-status icon and background are refreshed here only while the details
                // panel is closed.
                if (holder.detailsPanel.getVisibility() == View.GONE) {
                    holder.setExpanded(holder.expanded, false);
                    int iconResId = item.hidden
                        ? 2131165571
                        : 2131165570;
                    holder.statusIcon.setImageResource(iconResId);
                    holder.titleView.setBackgroundResource(2131034266);
                }
            } else {
                holder.subtitleView.setVisibility(View.GONE);
                holder.titleView.setBackgroundResource(2131034265);
                holder.titleView.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
                // -1 is MATCH_PARENT, so a header title spans the row and is centred.
                params.width = -1;
                holder.statusIcon.setVisibility(View.GONE);
                holder.typeIcon.setVisibility(View.GONE);
                holder.state = WordViewHolder.ItemState.DISABLED;
            }
            // Rows whose count is not excluded are shown as placeholders (MISSING): a label chosen
            // by count plus a formatted string built from the id.
            if (!holder.adapter.isExcluded(item)) {
                holder.state = WordViewHolder.ItemState.MISSING;
                String wordTayString =
                    String.format(LayoutUtils.getCurrentLocale(),
                        holder.adapter.context.getString(2131624328),
                        Integer.toString(item.id));
                int typeLabelResId;
                // Only counts 1 to 3 have a label; any other count passes resource id 0 to
                // getString.
                switch (item.count) {
                    case 1:
                        typeLabelResId = 2131624447;
                        break;
                    case 2:
                        typeLabelResId = 2131624448;
                        break;
                    case 3:
                        typeLabelResId = 2131624446;
                        break;
                    default:
                        typeLabelResId = 0;
                        break;
                }
                holder.highlightText(holder.titleView, holder.adapter.context.getString(typeLabelResId), "", true, false);
                holder.highlightText(holder.subtitleView, wordTayString, "", false, false);
                holder.statusIcon.setImageResource(2131165577);
            } else {
                // Headers are drawn without highlighting, and entries highlight the current query.
                String highlightQuery =
                    (holder.state == WordViewHolder.ItemState.DISABLED) ? "" : searchQuery;
                holder.highlightText(holder.titleView, item.pronunciation, highlightQuery, true, true);
                if (holder.isUkrainian) {
                    holder.highlightText(holder.subtitleView, item.title, highlightQuery, false, true);
                    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel size returned by
                    // getDimension is applied unchanged.
                    holder.subtitleView.setTextSize(0,
                        holder.adapter.context.getResources().getDimension(2131099895));
                } else {
                    boolean shouldHideSubtitle = holder.isUkrainian && item.locked;
                    if (shouldHideSubtitle) {
                        holder.subtitleView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.highlightText(holder.subtitleView, item.text, highlightQuery, false, true);
                        holder.subtitleView.setTextSize(0,
                            holder.adapter.context.getResources().getDimension(2131099896));
                    }
                }
            }
            int typeIconResId = 0;
            // A count outside 1 to 3 leaves the id at 0, which clears the type icon.
            switch (holder.item.count) {
                case 1:
                    typeIconResId = 2131165745;
                    break;
                case 2:
                    typeIconResId = 2131165751;
                    break;
                case 3:
                    typeIconResId = 2131165744;
                    break;
            }
            holder.typeIcon.setImageResource(typeIconResId);
            holder.hintView.setText(item.title);
            holder.updateIcons();
        }
    }

    /**
     * unfilteredItems supplies the section headers and items supplies the entries; allWords must
     * be set before setSourceItems runs, because that method inserts the headers.
     */
    public WordListAdapter(Context context,
                           WordListListener listener,
                           List<WordGroup> unfilteredItems,
                           List<WordGroup> items,
                           ArrayList<Integer> excludedTypes,
                           ArrayList<Integer> revealedTypes) {
        this.context = context;
        this.visibleIndices = new ArrayList();
        this.sectionIds = new SparseIntArray();
        this.filteredItems = new ArrayList();
        this.excludedTypes = excludedTypes;
        this.revealedTypes = revealedTypes;
        // One shared listener finds its holder through the view's tag and toggles the expansion
        // with listener notification enabled.
        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Object tag = v.getTag();
                WeakReference<WordViewHolder> holderRef =
                    (tag != null && tag instanceof WeakReference<?>)
                        ? (WeakReference<WordViewHolder>) tag
                        : null;
                WordViewHolder holder =
                    (holderRef != null) ? holderRef.get() : null;
                if (holder != null) {
                    holder.setExpanded(!holder.expanded, true);
                }
            }
        };
        this.recyclerView = null;

        this.listenerRef = new WeakReference(listener);
        // Stable ids require getItemId to give each row a distinct value.
        this.setHasStableIds(true);
        this.allWords = unfilteredItems;
        this.setSourceItems(items);
        this.query = "";
        this.selectionEnabled = false;
        this.selectedIds = new HashSet();
    }

    /**
     * Example: entries with (count, type) of (2,1), (2,1), (3,1), with excludedTypes {3} and one
     * section of id 1, become [header 1, placeholder of 2, entry]; each section's entries must sit
     * together, in allWords order, for its header to land above them.
     */
    private void setSourceItems(List<WordGroup> sourceItems) {
        this.sourceItems = sourceItems;
        this.items =
            new ArrayList(sourceItems.size());
        int loopIndex = 0;
        while (loopIndex < sourceItems.size()) {
            WordGroup item = sourceItems.get(loopIndex);
            // Every entry in a run shares one count, so a run never mixes excluded and
            // non-excluded entries.
            if (this.isExcluded(item)) {
                this.items.add(item);
                loopIndex++;
            } else {
                // Consecutive entries of the same type collapse into one placeholder holding their count
                int type = item.count;
                int wordCount = 0;
                while (loopIndex < sourceItems.size() &&
                        sourceItems.get(loopIndex).count == type &&
                        sourceItems.get(loopIndex).type == item.type) {
                    wordCount++;
                    loopIndex++;
                }
                WordGroup headerItem =
                    new WordGroup(wordCount, item.type, null, null,
                        type, false, true);

                this.items.add(headerItem);
            }
        }
        this.sectionIds.clear();
        loopIndex = 0;
        for (int index = 0; index < this.allWords.size(); ++index) {
            WordGroup wordItem = this.allWords.get(index);
            // The header is inserted at the running index, and the index then steps past the rows
            // whose type equals this section's id.
            this.items.add(loopIndex, wordItem);
            this.sectionIds.append(loopIndex, wordItem.id);
            loopIndex++;
            while (loopIndex < this.items.size()
                    && this.items.get(loopIndex).type == wordItem.id) {
                ++loopIndex;
            }
        }
        // Until a filter is applied, every row is visible, in order.
        this.visibleIndices = new ArrayList();
        for (loopIndex = 0; loopIndex < this.items.size(); ++loopIndex) {
            this.visibleIndices.add(loopIndex);
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView parent) {
        super.onAttachedToRecyclerView(parent);
        // The parent must be a SearchWordsRecyclerView, or this cast throws ClassCastException.
        this.recyclerView = (SearchWordsRecyclerView) parent;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView parent) {
        super.onDetachedFromRecyclerView(parent);
        this.recyclerView = null;
    }

    @Override
    public final int getItemCount() {
        return this.visibleIndices.size();
    }

    @Override
    public final long getItemId(int position) {
        int index = this.visibleIndices.get(position);
        WordGroup item = this.items.get(index);
        // Stable id combines the section and the entry id
        return item.type * 100000 + item.id;
    }

    public final void restoreSelection(Bundle bundle) {
        // Replaces the current selection instead of merging with it; a bundle without the key
        // leaves nothing selected.
        ArrayList<Integer> savedIds = bundle.getIntegerArrayList("siEW");
        if (savedIds != null) {
            this.selectedIds = new HashSet<>(savedIds);
            return;
        }
        this.selectedIds = new HashSet<>();
    }

    private boolean isExcluded(WordGroup item) {
        // With a null list nothing is excluded, so every entry is collapsed into a placeholder.
        return this.excludedTypes != null
                   && this.excludedTypes.contains(item.count);
    }

    final void notifySelected(WordGroup item, boolean isSelected) {
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onItemSelectionChanged(item, isSelected);
        }
    }

    final void notifySectionClicked(int sectionId) {
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onSectionClicked(sectionId);
        }
    }

    final void updateSelection(WordGroup item, boolean isSelected) {
        // While selection is disabled, expansions are not remembered across binds.
        if (!this.selectionEnabled) {
        } else {
            if (isSelected) {
                this.selectedIds.add(item.id);
            } else {
                this.selectedIds.remove(item.id);
            }
        }
    }

	/**
	 * Example: rows [H1, a, b, H2, c] with only b matching give visible indices [0, 2]; H2 is
	 * added and then removed at the end because nothing followed it.
	 */
	public final void filter(String constraint) {
		boolean dataSetChanged = false;
		// Filtering starts again from the full row list each time, so narrowing and widening the
		// query behave alike.
		if (constraint != null && constraint.length() > 0) { {
				this.filteredItems = new ArrayList();
				this.query = constraint;
				String lowerQuery =
					LayoutUtils.toLowerCaseUk(constraint);
				String lowerLocalizedQuery =
					LayoutUtils.toLowerCaseForLocale(constraint);
				this.visibleIndices = new ArrayList();
				// A section header stays only if at least one entry after it matches
				boolean headerAdded = false;
				for (int index = 0; index < this.items.size(); ++index) {
					WordGroup item = this.items.get(index);
					if (item.locked) {
						if (!this.isExcluded(item)) {
							boolean matched = false;
							// index counts rows of items, not of sourceItems, so the words are searched from the start
							for (int itemIndex = 0; itemIndex < this.sourceItems.size(); itemIndex++) {
								WordGroup sourceItem =
									this.sourceItems.get(itemIndex);
								if (sourceItem.count == item.count
										&& sourceItem.type == item.type) {
									String lowerItemText =
										LayoutUtils.toLowerCaseUk(sourceItem.text);
									String normalizedItemPronunciation =
										LayoutUtils.toLowerCaseForLocale(sourceItem.pronunciation);

									if (lowerItemText.contains(lowerQuery)
											|| normalizedItemPronunciation.contains(lowerLocalizedQuery)) {
										// A placeholder is shown once if any entry it stands for
										// matches, and the search stops at the first hit.
										this.visibleIndices.add(index);
										matched = true;
										break;
									}
								}
							}
							if (matched) {
								headerAdded = false;
							}
						} else if (item.text == null
									   || item.pronunciation == null) {
						} else {
							String lowerItemText =
								LayoutUtils.toLowerCaseUk(item.text);
							String normalizedItemPronunciation =
								LayoutUtils.toLowerCaseForLocale(item.pronunciation);

							if (lowerItemText.contains(lowerQuery)
									|| normalizedItemPronunciation.contains(lowerLocalizedQuery)) {
								this.visibleIndices.add(index);
								headerAdded = false;
							}
						}
					} else {
						// The previous header has no match under it, so it is replaced by this
						// one.
						if (headerAdded) {
							this.visibleIndices.remove(this.visibleIndices.size() - 1);
							this.filteredItems.remove(this.filteredItems.size() - 1);
						}
						this.visibleIndices.add(index);
						this.filteredItems.add(item);
						headerAdded = true;
					}
				}
				// A header left at the end with no matching entry after it is dropped as well.
				if (headerAdded) {
					this.visibleIndices.remove(this.visibleIndices.size() - 1);
					this.filteredItems.remove(this.filteredItems.size() - 1);
				}
				dataSetChanged = true;
			}
		} else {
			// Notifies only when the list was actually filtered before; the first clear always
			// notifies, because filteredItems starts as a separate empty list.
			if (this.filteredItems != this.allWords) {
				dataSetChanged = true;
			}
			this.filteredItems = this.allWords;
			this.visibleIndices = new ArrayList(this.items.size()); {
				for (int index = 0; index < this.items.size(); ++index) {
					this.visibleIndices.add(index);
				}
			}
			this.query = "";
		}
		if (dataSetChanged) {
			this.notifyDataSetChanged();
		}
	}

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131361836, parent, false);
        WordViewHolder holder = new WordViewHolder(view, this.revealedTypes, this);
        // Clicks go to the content view, whose tag the holder constructor sets.
        holder.contentView.setOnClickListener(this.clickListener);
        return holder;
    }

    /**
     * Caches the row's views and drives its expanded, collapsed, placeholder and header appearance
     * through state.
     */
    public static final class WordViewHolder extends RecyclerView.ViewHolder {
        final View contentView;
        final TextView titleView;
        final TextView subtitleView;
        final TextView hintView;
        final View itemView;
        final ImageButton actionButton;
        final ImageButton favoriteButton;
        final ImageButton speakButton;
        final View detailsPanel;
        final WordListAdapter adapter;
        final ImageView statusIcon;
        final ArrayList<Integer> revealedTypes;
        final ImageView typeIcon;
        final View toggleArea;
        final boolean isUkrainian;
        public boolean expanded;
        public WordGroup item = null;
        /**
         * Holds one ItemState value, which decides how taps and icon updates behave.
         */
        int state = ItemState.COLLAPSED;

        /**
         * triggerListener is true only for user taps, so rebinding never fires
         * onItemSelectionChanged.
         */
        public final void setExpanded(boolean isExpanded, boolean triggerListener) {
            // Header rows never expand; a holder with no item, as in the constructor, is still set
            // up.
            if (this.item != null && !this.item.locked) { return; }
            // Expanding a placeholder asks the listener to open its section and leaves the row
            // unchanged.
            if (this.state == ItemState.MISSING && isExpanded) {
                this.adapter.notifySectionClicked(this.item.count);
                return;
            }
            this.state =
                isExpanded
                    ? ItemState.EXPANDED
                    : ItemState.COLLAPSED;
            this.expanded = isExpanded;
            // The hint is never shown when the language preference is "uk".
            this.hintView.setVisibility(
                (isExpanded && !this.isUkrainian)
                    ? View.VISIBLE
                    : View.GONE);
            this.detailsPanel.setVisibility(
                isExpanded ? View.VISIBLE : View.GONE);
            if (isExpanded) {
                // When collapsing, the buttons keep their last visibility because the panel
                // holding them is hidden anyway.
                if (this.item == null ||
                        this.revealedTypes.contains(this.item.count)) {
                    this.actionButton.setVisibility(View.VISIBLE);
                    this.speakButton.setVisibility(View.VISIBLE);
                } else {
                    this.actionButton.setVisibility(View.GONE);
                    this.speakButton.setVisibility(View.GONE);
                }
            }
            if (this.item != null) {
                this.adapter.updateSelection(this.item, isExpanded);
                if (this.expanded
                        && triggerListener
                        && this.revealedTypes.contains(this.item.count)) {
                    // Reports false here, while the speak button reports true for the same item.
                    this.adapter.notifySelected(this.item, false);
                }
            }
        }

        final void updateIcons() {
            // Placeholder and header rows keep the icons set during binding.
            if (this.state != ItemState.MISSING) {
                if (this.state == ItemState.DISABLED) {
                    return;
                }
                int markedStatusResId;
                int bookmarkIconResId;
                boolean hidden = this.item.hidden;
                markedStatusResId = hidden
                    ? 2131165571
                    : 2131165570;
                bookmarkIconResId = hidden
                    ? 2131165792
                    : 2131165791;
                this.statusIcon.setImageResource(markedStatusResId);
                this.favoriteButton.setImageResource(bookmarkIconResId);
            }
        }

        public WordViewHolder(View itemView,
                              ArrayList<Integer> revealedTypes,
                              WordListAdapter adapter) {
            super(itemView);
            this.revealedTypes = revealedTypes;
            this.item = null;
            // The language is read once per holder, so a change takes effect only for newly
            // created holders.
            this.isUkrainian = AppGlobal.getInstance()
                                   .preferences.getLangCode().equals("uk");
            this.state = ItemState.COLLAPSED;
            this.adapter = adapter;
            this.itemView = itemView;
            this.titleView = (TextView) itemView.findViewById(R.id.wordTitleView);
            this.subtitleView =
                (TextView) itemView.findViewById(R.id.wordSubTitleView);

            this.toggleArea = itemView.findViewById(R.id.itemToggleArea);
            this.contentView = itemView.findViewById(R.id.cardLayoutWordList);
            final View touchTarget =
                itemView.findViewById(R.id.itemRipple);
            // Forwards each touch to the ripple view so it animates, then lets the content view
            // handle the event, including the click.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        touchTarget.onTouchEvent(event);
                        return v.onTouchEvent(event);
                    }
                });
            this.hintView = (TextView) itemView.findViewById(R.id.wordHintView);
            this.actionButton =
                (ImageButton) itemView.findViewById(R.id.buttonActionWord);
            this.favoriteButton =
                (ImageButton) itemView.findViewById(R.id.buttonFavorite);
            this.speakButton =
                (ImageButton) itemView.findViewById(R.id.buttonSpeak);
            this.detailsPanel = itemView.findViewById(R.id.detailsPanel);
            this.statusIcon =
                (ImageView) itemView.findViewById(R.id.iconHiddenStatus);
            this.typeIcon =
                (ImageView) itemView.findViewById(R.id.iconWordType);
            this.setExpanded(false, false);
            // A weak reference in the tag keeps the view from holding the holder strongly; the
            // shared click listener reads it back.
            this.contentView.setTag(new WeakReference(this));
            this.actionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (item != null) {
                            if (adapter.listenerRef != null && adapter.listenerRef.get() != null) {
                                // The action reports the exercise type of the section whose id
                                // equals the entry's type.
                                WordGroup section = WordGroup.WordGroupUtils.findById(adapter.allWords, item.type);
                                adapter.listenerRef.get().onItemActionClicked(item, section.type);
                            }
                        }
                    }
                });
            // Both the favourite button and the toggle area share this listener: placeholders open
            // their section, headers ignore the tap, and entries flip hidden and redraw their
            // icons.
            View.OnClickListener toggleStatusClickListener =
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (item == null) {
                            return;
                        }
                        if (state == ItemState.MISSING) {
                            adapter.notifySectionClicked(item.count);
                            return;
                        }
                        if (state != ItemState.DISABLED) {
                            item.hidden = !item.hidden;
                            if (adapter.listenerRef != null && adapter.listenerRef.get() != null) {
                                adapter.listenerRef.get().onItemToggled(item);
                            }
                            updateIcons();
                        }
                    }
                };
            this.favoriteButton.setOnClickListener(
                toggleStatusClickListener);
            this.toggleArea.setOnClickListener(toggleStatusClickListener);
            this.speakButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (item != null) {
                            adapter.notifySelected(item, true);
                        }
                    }
                });
        }

        /**
         * Colours the whole text and highlights each non-overlapping match of the query, comparing
         * case-insensitively and ignoring accents when that keeps positions aligned.
         */
        final void highlightText(TextView targetView,
                                 String text,
                                 String searchQuery,
                                 boolean isLocalized,
                                 boolean isDefaultColor) {
            int index;
            String processedQuery;
            if (text == null) {
                return;
            }
            String normalizedText =
                LayoutUtils.removeAccents(text);
            String normalizedQuery =
                LayoutUtils.removeAccents(searchQuery);
            // Accent-free text is searched only when removing accents kept the length, so match
            // positions still line up with the original string.
            boolean isNormalized = normalizedText.length() == text.length();
            ArrayList<Integer> matchPositions = new ArrayList();

            String processedText;
            if (isNormalized) {
                processedText =
                    isLocalized
                        ? LayoutUtils.toLowerCaseForLocale(normalizedText)
                        : LayoutUtils.toLowerCaseUk(normalizedText);
                processedQuery =
                    isLocalized
                        ? LayoutUtils.toLowerCaseForLocale(normalizedQuery)
                        : LayoutUtils.toLowerCaseUk(normalizedQuery);
                // The query length becomes the span length for every match.
                index = processedQuery.length();
            } else {
                processedText =
                    isLocalized ? LayoutUtils.toLowerCaseForLocale(text)
                                    : LayoutUtils.toLowerCaseUk(text);
                processedQuery =
                    isLocalized
                        ? LayoutUtils.toLowerCaseForLocale(searchQuery)
                        : LayoutUtils.toLowerCaseUk(searchQuery);
                index = processedQuery.length();
            }
            if (searchQuery != null) {
                // An empty query would match at every index without advancing, so the search is
                // skipped.
                if (!searchQuery.isEmpty()) {
                    int lastIndex = 0;
                    do {
                        // Example: "anana" searched for "ana" matches at 0, resumes at 3 and finds
                        // nothing more, so matches never overlap.
                        lastIndex =
                            processedText.indexOf(processedQuery, lastIndex);
                        if (lastIndex >= 0) {
                            lastIndex += index;
                            matchPositions.add(lastIndex - index);
                        }
                    }
                    while (lastIndex >= 0);
                }
            }
            int textColor = LayoutUtils.getColorCompat(this.adapter.context,
                isDefaultColor ? (isLocalized ? 2131034286 : 2131034280) : 2131034285);
            targetView.setTextColor(textColor);
            Spannable spannableText = new SpannableString(text);
            int highlightColor =
                LayoutUtils.getColorCompat(this.adapter.context, 2131034262);
            for (int pos = 0; pos < matchPositions.size(); ++pos) {
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a span's edges
                // is not coloured.
                spannableText.setSpan(new ForegroundColorSpan(highlightColor), matchPositions.get(pos),
                    matchPositions.get(pos) + index, 33);
            }
            targetView.setText(spannableText);
        }

        /**
         * State values for a row; MISSING marks placeholders and DISABLED marks headers.
         */
        static final class ItemState {
            public static final int COLLAPSED = 1;
            public static final int MISSING = 2;
            public static final int EXPANDED = 3;
            public static final int DISABLED = 4;
            private static final int STATES[] = new int[] {
                COLLAPSED,
                MISSING,
                EXPANDED,
                DISABLED};
        }
    }

    /**
     * Callbacks the adapter delivers to its weakly held owner; onSectionClicked receives the
     * placeholder's count.
     */
    public static interface WordListListener {
        void onItemSelectionChanged(WordGroup wordItem, boolean isSelected);

        void onItemToggled(WordGroup wordItem);

        void onItemActionClicked(WordGroup wordItem,
                                 int exerciseType);

        void onSectionClicked(int sectionId);
    }
}
