/*
 * Groups airports into sticky-header sections with swipe-to-favourite rows and an optional
 * multi-select mode driven by a set of checked airport codes. setItemsList copies data into
 * itemsList. notifyHeaders then builds listToShow, putting hubs first, or checked airports first
 * when a checked set exists, and setUpSections cuts listToShow into runs of consecutive items
 * sharing a getHeaderId value. The header and row holders read those sections back when bound.
 * Whether getCheckedItems() is null switches header ids, item counts and row binding between this
 * class's own logic and the base class's.
 */
package com.ik.flightherolib.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.utils.TipsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.zakariya.stickyheaders.SectioningAdapter;

public class AirportsAdapterNew extends BaseGroupAdapterNew<AirportItem> {

    /**
     * Read on every row bind, so a change reaches only rows bound after it.
     */
    public boolean dividerVisible = true;

    /**
     * A backgroundColor of -1 leaves the layout's own foreground colour, because bind applies only
     * colours other than -1.
     */
    public AirportsAdapterNew() {
        this(BaseListMode.DEFAULT, new ArrayList<AirportItem>(), -1);
    }

    public AirportsAdapterNew(List<AirportItem> airports) {
        this(BaseListMode.DEFAULT, airports, -1);
    }

    public AirportsAdapterNew(List<AirportItem> airports, int backgroundColor) {
        this(BaseListMode.DEFAULT, airports, backgroundColor);
    }

    /**
     * setItemsList runs after super so the list mode and colour are in place before notifyHeaders
     * builds the sections.
     */
    public AirportsAdapterNew(BaseListMode baseListMode, List<AirportItem> airports, int backgroundColor) {
        super(baseListMode, backgroundColor);
        setItemsList(airports);
    }

    public void setDividerVisible(boolean isVisible) {
        dividerVisible = isVisible;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // An index past the built sections reports no header rather than throwing.
        if (sections.size() <= sectionIndex) return false;
        if (mListType == BaseListMode.FAVORITE) return false;
        if (sections.get(sectionIndex).items.isEmpty()) return false;
        // The first item decides for the whole section: no header for a nothing-found item or for
        // an empty group name.
        return !(sections.get(sectionIndex).items.get(0).itemType == BaseObject.SearchType.NOTHING_FOUND ||
                TextUtils.isEmpty(sections.get(sectionIndex).items.get(0).groupName));
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }


    public class AirportHeaderViewHolder extends BaseHeaderViewHolder {
        public AirportHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Section section) {
            // In multi-select mode the base binding is skipped, and the branches below set the
            // text from the header id.
            if (getCheckedItems() == null) {
                super.bind(section);
            }
            if (getHeaderId(section.items.get(0)) == -5) {
                String title = itemView.getContext().getResources().getString(R.string.selected);
                // Drops the resource string's last character and appends the number of checked
                // codes, so three checked airports give the trimmed title followed by " (3)".
                title = title.substring(0, title.length() - 1) + " (" + getCheckedItems().size() + ")";
                ((TextView) itemView).setText(title);
            } else if (getHeaderId(section.items.get(0)) == -2) {
                String title = itemView.getContext().getResources().getString(R.string.Nearest);
                ((TextView) itemView).setText(title);
            } else if (getHeaderId(section.items.get(0)) == -3) {
                String title = itemView.getContext().getResources().getString(R.string.Recent);
                ((TextView) itemView).setText(title);
            } else if (section.items.get(0).itemType != BaseObject.SearchType.NOTHING_FOUND &&
                    !TextUtils.isEmpty(section.items.get(0).groupName)) {
                ((TextView) itemView).setText(section.items.get(0).groupName);
            } else {
                ((TextView) itemView).setText("");
            }
        }
    }

    @Override
    public long getHeaderId(AirportItem item) {
        // Multi-select mode keeps the base precedence, while the other mode first splits hubs off
        // under -7. The special ids are negative and cannot clash with letter groups, because a
        // char widens to a non-negative long, e.g. "Paris" gives 'P', which is 80.
        if (getCheckedItems() != null) {
            if (mListType == BaseListMode.FAVORITE) return -1; //all the headers will be skipped automatically
            if (item.isChecked) return -5;
            if (item.isNearest) return -2;
            if (item.isRecent) return -3;
            if (item.itemType == BaseObject.SearchType.NOTHING_FOUND) return -4;
            return TextUtils.isEmpty(item.groupName) ? -1 : item.groupName.charAt(0);
        } else {
            // The hub check comes before the base rules, so a hub that is also nearest or recent
            // still lands in the hub group.
            if (item.isHub) return -7;
            return super.getHeaderId(item);
        }
    }

    public class AirportsViewHolder extends BaseGroupViewHolder {
        public final ImageView flagImage;
        public final TextView nameText;
        public final TextView additionalText;
        public final View divider;

        public AirportsViewHolder(View itemView) {
            super(itemView);

            flagImage = (ImageView) itemView.findViewById(R.id.image_flag);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            additionalText = (TextView) itemView.findViewById(R.id.text_additional);
            divider = itemView.findViewById(R.id.divider);

            // Dragging from the right edge reveals backgroundImage, which acts as the favourite
            // toggle.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, backgroundImage);
            swipeLayout.addSwipeListener(new SwipeOpenListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Opening a swipe in the favourites list does not count toward the
                    // favourite-airports tip.
                    if (mListType != BaseListMode.FAVORITE) {
                        TipsHelper.onActionDone("tip_fav_airports");
                    }
                }
            });
        }

        @Override
        public void bind(final AirportItem item) {
            super.bind(item);
            switch (item.itemType) {
                case UNKNOWN_CODE:
                    nameText.setText(item.getNameWithCodeNew());
                    additionalText.setText("");
                    break;
                case NOTHING_FOUND:
                    nameText.setText(item.name);
                    additionalText.setText("");
                    break;
                default:
                    nameText.setText(item.getNameWithCodeNew());
                    additionalText.setText(item.getCityStateCountry());

            }

            updateFavImages(item.isFav);

            // Swipe is set both ways on every bind because holders are recycled. Rows without a
            // code, and hub rows, cannot be favourited.
            if (TextUtils.isEmpty(item.code) || item.isHub) {
                swipeLayout.setSwipeEnabled(false);
            } else {
                swipeLayout.setSwipeEnabled(true);
                backgroundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Even with swipe enabled, unknown-code, nothing-found and custom items
                        // ignore the toggle.
                        if (item.itemType == BaseObject.SearchType.UNKNOWN_CODE || item.itemType == BaseObject.SearchType.NOTHING_FOUND ||
                                item.isCustom) return;
                        DBConcurrent.Callback favCallback = new DBConcurrent.Callback() {
                            @Override
                            public void onPostExecute() {
                                // Runs after the database task finishes; in the favourites list an
                                // item that was just un-favourited is removed at once.
                                if (mListType == BaseListMode.FAVORITE && !item.isFav) {
                                    remove(item);
                                }
                                // Copies the new flag to every listToShow entry with the same
                                // code, so repeated entries for this airport agree, then redraws
                                // all sections.
                                if (updateListAfterFavAction) {
                                    for (AirportItem listItem : listToShow) {
                                        if (listItem.code.equals(item.code)) {
                                            listItem.isFav = item.isFav;
                                        }
                                    }
                                    AirportsAdapterNew.this.notifyAllSectionsDataSetChanged();
                                }
                            }
                        };
                        DBConcurrent dbtask = new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE);
                        dbtask.execute(null, item, favCallback);
                    }
                });
            }
            foreground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.itemType == BaseObject.SearchType.NOTHING_FOUND) {
                        return;
                    }
                    // Without a listener, a click opens airport info, except for unknown-code and
                    // custom items. With a listener, multi-select first toggles the code, then
                    // notifyHeaders moves the item into or out of the checked group, the view
                    // refreshes, and only then is the click reported.
                    if (onItemClickListener == null) {
                        if (item.itemType == BaseObject.SearchType.UNKNOWN_CODE || item.isCustom)
                            return;
                        ActionsController.startAirportInfo(itemView.getContext(), item);
                    } else {
                        if (getCheckedItems() != null) {

                            String key = item.code;
                            if (getCheckedItems().contains(key)) {
                                getCheckedItems().remove(key);
                                notifyHeaders();
                            } else {
                                getCheckedItems().add(key);
                                notifyHeaders();
                            }
                            notifyAllSectionsDataSetChanged();
                        }
                        onItemClickListener.onItemClick(item);
                    }
                }
            });

            // A checked code shows the blue check in place of the flag.
            if (getCheckedItems() != null) {
                if (getCheckedItems().contains(item.code)) {
                    flagImage.setImageResource(R.drawable.icn_blue_check);
                    flagImage.setVisibility(View.VISIBLE);
                } else {
                    flagPlaceHolder(item);
                }
            } else {
                flagPlaceHolder(item);
            }

            if (backgroundColor != -1) {
                foreground.setBackgroundColor(backgroundColor);
            }

            divider.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
        }

        /**
         * With no logo the image is INVISIBLE rather than GONE, so the text keeps its place. Hubs
         * get the city icon instead of a country flag asset.
         */
        private void flagPlaceHolder(AirportItem item) {
            if (TextUtils.isEmpty(item.logoFilename)) {
                flagImage.setVisibility(View.INVISIBLE);
            } else {
                flagImage.setVisibility(View.VISIBLE);
                if (!item.isHub) {
                    ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(item.logoFilename), flagImage);
                } else {
                    flagImage.setImageResource(R.drawable.icn_gray_location_city);
                }
            }
        }
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // Outside multi-select the count comes from the base class; in it every item of the
        // section is counted.
        if (getCheckedItems() == null)
            return super.getNumberOfItemsInSection(sectionIndex);

        return sections.get(sectionIndex).items.size();
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        // Hub rows are always bound here, as are all rows in multi-select; other rows go through
        // the base binding.
        if (getCheckedItems() == null) {
            if (sections.get(sectionIndex).items.get(itemIndex).isHub) {
                ((AirportsViewHolder)viewHolder).bind(sections.get(sectionIndex).items.get(itemIndex));
            } else {
                super.onBindItemViewHolder(viewHolder, sectionIndex, itemIndex, itemType);
            }
        } else {
            ((AirportsViewHolder)viewHolder).bind(sections.get(sectionIndex).items.get(itemIndex));
        }
    }

    /**
     * The cast holds because createHeaderViewHolder only builds AirportHeaderViewHolder.
     */
    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        ((AirportHeaderViewHolder)viewHolder).bind(sections.get(sectionIndex));
    }

    @Override
    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int headerUserType) {
        // The header layout's root must be a TextView, since header binding casts itemView to
        // TextView.
        return new AirportHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_header_new, parent, false));
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int itemUserType) {
        return new AirportsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_airport, parent, false));
    }

    @Override
    public void setUpSections() {
        // Sections are rebuilt from scratch. -1000 is unequal to every header id, so the first
        // item always opens a section. Only neighbours are compared, so ids -7, -7, 65, 65, 66
        // give sections of 2, 2 and 1 items, and an id that recurs after a different one starts a
        // new section.
        sections.clear();
        Section currentSection = null;
        long currentHeaderId = -1000;
        for (AirportItem t : listToShow) {
            if (getHeaderId(t) != currentHeaderId) {
                if (currentSection != null)
                    sections.add(currentSection);
                currentSection = new Section();
                currentHeaderId = getHeaderId(t);
            }
            if (currentSection != null) {
                currentSection.items.add(t);
            }
        }

        // Adds the last open section; an empty listToShow leaves sections empty.
        if (currentSection != null) {
            sections.add(currentSection);
        }
    }

    @Override
    public List<AirportItem> getItemsList() {
        // Returns the backing list itself, so edits made through it take effect at the next
        // notifyHeaders.
        return itemsList;
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // A blank full-width view that reserves the sticky header's place in the scrolling list.
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    @Override
    public void setCheckedItems(Set<String> checkedItems) {
        // Rebuilding after storing the set moves the checked airports into their own group at the
        // top.
        super.setCheckedItems(checkedItems);
        notifyHeaders();
    }

    @Override
    public void setItemsList(List<AirportItem> airportItems) {
        // Copies the caller's items into itemsList, so later changes to the caller's list do not
        // reach the adapter, though the AirportItem objects are shared.
        itemsList.clear();
        itemsList.addAll(airportItems);

        notifyHeaders();
    }

    public void notifyHeaders() {
        listToShow.clear();

        if (getCheckedItems() == null) {
            // Moves hubs ahead of all other airports. Collections.sort is stable, so the others
            // keep their order, e.g. [A, hub1, B, hub2] becomes [hub1, hub2, A, B].
            Collections.sort(itemsList, new Comparator<AirportItem>() {
                @Override
                public int compare(AirportItem lhs, AirportItem rhs) {
                    // -1 - less than, 1 - greater than, 0 - equal
                    return lhs.isHub && rhs.isHub
                            ? 0
                            : lhs.isHub && !rhs.isHub ? -1 : !lhs.isHub && rhs.isHub ? 1 : 0;
                }
            });
            listToShow.addAll(itemsList);
        } else {
            // Checked airports are loaded by code and marked isChecked, so getHeaderId puts them
            // under -5, and they come first in the set's iteration order. The remaining airports
            // follow, skipping checked codes, so a checked airport is not listed again below.
            List<AirportItem> chosen = new ArrayList<>();
            for (String code : getCheckedItems()) {
                AirportItem airport = DBConnector.getAirport(code);
                airport.isChecked = true;
                chosen.add(airport);
            }
            listToShow.addAll(chosen);
            for (AirportItem airport : itemsList) {
                if (!getCheckedItems().contains(airport.code)) {
                    listToShow.add(airport);
                }
            }
            // Favourite flags are refreshed on the whole list, including the airports just loaded
            // by code.
            StorageHelper.getInstance().getAirportsFavorites().markFavorite(listToShow);
        }
        // Only the sections are rebuilt here; the list is not notified, so callers that need a
        // redraw call notifyAllSectionsDataSetChanged themselves.
        setUpSections();
    }

    @Override
    public void notifyAllSectionsDataSetChanged() {
        super.notifyAllSectionsDataSetChanged();
    }
}
