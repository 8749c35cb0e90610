/*
 * Shows airlines as a sectioned sticky-header list whose rows swipe to reveal a favourite toggle,
 * show a logo or a check mark, and open airline info or report a click. setItemsList copies the
 * items, notifyHeaders builds listToShow, and setUpSections splits listToShow into sections
 * wherever getHeaderId changes between neighbours. With a checked-code set present the adapter is
 * in selection mode: the checked airlines are loaded by code and put first under a count header,
 * and binding and counting bypass the base class. Without that set, item binding, item counts,
 * header ids and the header's base binding come from the base class.
 */
package com.ik.flightherolib.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.utils.TipsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.zakariya.stickyheaders.SectioningAdapter;

public class AirlinesAdapterNew extends BaseGroupAdapterNew<AirlineItem> {
    public class AirlinesViewHolder extends BaseGroupViewHolder {
        public final ImageView logoView;
        public final TextView nameView;
        public final View dividerView;

        public AirlinesViewHolder(View itemView) {
            super(itemView);

            logoView = (ImageView) itemView.findViewById(R.id.image_logo);
            nameView = (TextView) itemView.findViewById(R.id.text_name);
            dividerView = itemView.findViewById(R.id.divider);
            // Swiping the row toward the right edge uncovers backgroundImage, which acts as the
            // favourite button.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, backgroundImage);
            swipeLayout.addSwipeListener(new SwipeOpenListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // The favourites tip is marked done only when the swipe happens outside the
                    // favourites list.
                    if (mListType != BaseListMode.FAVORITE)
                        TipsHelper.onActionDone("tip_fav_airlines");

                }
            });
        }

        @Override
        public void bind(final AirlineItem aItem) {
            super.bind(aItem);

            // -1 means no custom colour; the no-colour constructors pass -1.
            if (backgroundColor != -1)
                foreground.setBackgroundColor(backgroundColor);


            // Placeholder rows show their bare name; real rows show the name together with the
            // code.
            switch (aItem.itemType) {
                case NOTHING_FOUND:
                    nameView.setText(aItem.name);
                    break;
                default:
                    nameView.setText(aItem.getNameWithCodeNew());
                    break;
            }

            updateFavImages(aItem.isFav);

            // A new listener is set on each bind so a recycled holder always toggles the airline
            // it now shows.
            backgroundImage.setOnClickListener(new FavouriteClickListener(this, aItem));


            foreground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Placeholder rows ignore clicks.
                    if (aItem.itemType == BaseObject.SearchType.NOTHING_FOUND)
                        return;

                    final AirlinesAdapterNew outerAdapter = getOuterAdapter();

                    if (outerAdapter.onItemClickListener == null) {
                        // Without a click listener, unknown-code and custom airlines do nothing,
                        // while others open airline info.
                        if (aItem.itemType != BaseObject.SearchType.UNKNOWN_CODE && !aItem.isCustom)
                            ActionsController.startAirlineInfo(itemView.getContext(), aItem);
                    } else {
                        // In selection mode a click toggles the checked state of the airline
                        if (outerAdapter.getCheckedItems() != null) {
                            // The checked set is keyed by airline code, not by item.
                            String key = aItem.code;
                            if (getCheckedItems().contains(key)) {
                                getCheckedItems().remove(key);
                                // notifyHeaders rebuilds listToShow and the sections, so the
                                // toggled airline moves into or out of the checked group at the
                                // top.
                                notifyHeaders();
                            } else {
                                getCheckedItems().add(key);
                                notifyHeaders();
                            }
                            notifyAllSectionsDataSetChanged();
                        }
                        // The listener is told of every click in this branch, whether or not
                        // selection mode toggled anything.
                        outerAdapter.onItemClickListener.onItemClick(aItem);
                    }
                }
            });


            // A checked airline shows the check icon in place of its logo.
            if (getCheckedItems() != null && getCheckedItems().contains(aItem.code)) {
                logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                logoView.setImageResource(R.drawable.icn_blue_check);
            } else {
                // DISPLAY_OPTIONS is the builder the constructor gave the gray-filling rounded
                // displayer, so logos are drawn through it.
                ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(aItem.logoFilename),
                        logoView, AirlineItem.DISPLAY_OPTIONS.build());
            }

            // showDivider belongs to the adapter, so every row shows or hides its divider
            // together.
            dividerView.setVisibility(isShowDivider(AirlinesAdapterNew.this) ? View.VISIBLE : View.GONE);

        }

        final AirlinesAdapterNew getOuterAdapter() {
            return AirlinesAdapterNew.this;
        }
    }

    public class AirlineHeaderViewHolder extends BaseHeaderViewHolder {
        public AirlineHeaderViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void bind(Section section) {
            // Outside selection mode the base binding runs first, but the checks below still run
            // and set the text in both modes.
            if (getCheckedItems() == null)
                super.bind(section);
            // The first item stands for the whole section because setUpSections groups only
            // neighbours with equal header ids.
            if (getHeaderId(section.items.get(0)) == -5) {
                String selectedString = itemView.getContext().getResources().getString(R.string.selected);
                // The resource loses its last character and gains the count, so with 3 checked
                // codes it ends in " (3)".
                selectedString = selectedString.substring(0, selectedString.length() - 1) + " (" + getCheckedItems().size() + ")";
                ((TextView) itemView).setText(selectedString);
            } else if (getHeaderId(section.items.get(0)) == -3) {
                String recentString = itemView.getContext().getResources().getString(R.string.Recent);
                ((TextView) itemView).setText(recentString);
            } else if (section.items.get(0).itemType != BaseObject.SearchType.NOTHING_FOUND && !TextUtils.isEmpty(section.items.get(0).groupName)) {
                ((TextView) itemView).setText(section.items.get(0).groupName);
            } else {
                ((TextView) itemView).setText("");
            }
        }
    }

    public AirlinesAdapterNew() {
        // Default mode, an empty list and -1 for no background colour.
        this(BaseListMode.DEFAULT, new ArrayList<AirlineItem>(), -1);
    }


    /**
     * Read by every row at bind through isShowDivider.
     */
    public boolean showDivider=true;

    public AirlinesAdapterNew(List<AirlineItem> aItems) {
        this(BaseListMode.DEFAULT, aItems, -1);
    }

    public AirlinesAdapterNew(List<AirlineItem> aItems, int aBackgroundColor) {
        this(BaseListMode.DEFAULT, aItems, aBackgroundColor);
    }

    public AirlinesAdapterNew(BaseListMode aListType, List<AirlineItem> aItems, int aBackgroundColor) {
        super(aListType, aBackgroundColor);
        // mOptionsBuilder holds the same builder object as AirlineItem.DISPLAY_OPTIONS, so the
        // displayer set below also applies wherever that builder is built, and each new adapter
        // replaces it.
        mOptionsBuilder = AirlineItem.DISPLAY_OPTIONS;
        mOptionsBuilder.displayer(new RoundedBitmapDisplayer(10) {
            @Override
            public void display(Bitmap aBitmap, ImageAware aImageAware, LoadedFrom aLoadedFrom) {

                // One int per pixel, so a 40 by 20 logo needs 800 entries.
                int[] allpixels = new int[aBitmap.getHeight() * aBitmap.getWidth()];

                aBitmap.getPixels(allpixels, 0, aBitmap.getWidth(), 0, 0, aBitmap.getWidth(), aBitmap.getHeight());

                // Fill transparent pixels of the logo with gray
                for (int i = 0; i < allpixels.length; i++) {
                    // Only fully transparent pixels (value 0) turn gray; partly transparent ones
                    // keep their colour.
                    if (allpixels[i] == Color.TRANSPARENT) {
                        allpixels[i] = Color.GRAY;
                    }
                }

                // setPixels needs a mutable bitmap, so the pixels go into a mutable ARGB_8888
                // copy.
                aBitmap = aBitmap.copy(Bitmap.Config.ARGB_8888, true);
                aBitmap.setPixels(allpixels, 0, aBitmap.getWidth(), 0, 0, aBitmap.getWidth(), aBitmap.getHeight());

                // The rounded drawable uses corner radius 10 and margin 0.
                aImageAware.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(aBitmap,
                        10, 0));
            }
        });
        // Runs after the options are set and builds listToShow and the sections straight away.
        setItemsList(aItems);
    }

    @Override
    public ControlAdapterNew<AirlineItem>.HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int headerUserType) {
        // The header layout's root must be a TextView, as the header's bind casts itemView to one.
        View inflatedView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_header_new, parent, false);
        return new AirlineHeaderViewHolder(inflatedView);
    }

    @Override
    public ControlAdapterNew<AirlineItem>.ItemViewHolder createItemViewHolder(ViewGroup aParent, int aItemUserType) {
        View inflatedView =
                LayoutInflater.from(aParent.getContext()).inflate(R.layout.adapter_item_airline, aParent, false);

        return new AirlinesViewHolder(inflatedView);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder holder, int sectionIndex, int headerUserType) {
        AirlineHeaderViewHolder airlineHeaderViewHolder = (AirlineHeaderViewHolder) holder;
        airlineHeaderViewHolder.bind(sections.get(sectionIndex));
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder holder, int sectionIndex, int itemIndex, int itemUserType) {
        // A stale section index, after the sections shrank, is skipped.
        if (sections.size() <= sectionIndex)
            return;
        // In selection mode the item comes straight from sections, as it may be a checked airline
        // loaded from the database.
        if (getCheckedItems() == null)
            super.onBindItemViewHolder(holder, sectionIndex, itemIndex, itemUserType);
        else {
            AirlinesViewHolder airlinesViewHolder = (AirlinesViewHolder) holder;
            AirlineItem airline = sections.get(sectionIndex).items.get(itemIndex);
            airlinesViewHolder.bind(airline);
        }
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is an empty view that wraps its content.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(v);
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        if (getCheckedItems() == null) {
            // In selection mode every item of the section counts.
            return super.getNumberOfItemsInSection(sectionIndex);
        } else
            return sections.get(sectionIndex).items.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Out-of-range indexes, the favourites list and empty sections get no header.
        if (sections.size() <= sectionIndex)
            return false;
        else if (mListType == BaseListMode.FAVORITE)
            return false;
        else {
            if (sections.get(sectionIndex).items.isEmpty())
                return false;
            // A header appears only when the first item is a real result with a group name.
            return sections.get(sectionIndex).items.get(0).itemType != BaseObject.SearchType.NOTHING_FOUND && !TextUtils.isEmpty(sections.get(sectionIndex).items.get(0).groupName);
        }
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public List<AirlineItem> getItemsList() {
        return itemsList;
    }

    public void notifyHeaders() {
        // listToShow is emptied and rebuilt in full on each call.
        listToShow.clear();
        if (getCheckedItems() == null)
            listToShow.addAll(itemsList);
        else {
            // Checked airlines go first, followed by the remaining unchecked ones
            List<AirlineItem> checkedAirlines = new ArrayList<>();

            for (String code : getCheckedItems()) {
                // Each checked code is looked up in the database and flagged isChecked, which
                // gives it header id -5, in the set's iteration order.
                AirlineItem item = DBConnector.getAirline(code);
                item.isChecked = true;
                checkedAirlines.add(item);
            }

            listToShow.addAll(checkedAirlines);
            for (AirlineItem item : itemsList) {
                // Airlines already placed among the checked are left out so no code appears twice.
                if (!getCheckedItems().contains(item.code)) {
                    listToShow.add(item);
                }
            }

            // Favourite flags are applied to the whole list, including the airlines just loaded
            // from the database.
            StorageHelper.getInstance().getAirlinesFavorites().markFavorite(listToShow);


        }

        // Sections are always rebuilt from the new listToShow.
        setUpSections();
    }

    @Override
    public void setItemsList(List<AirlineItem> list) {
        // The caller's list is copied, not kept, so later changes to it need another setItemsList.
        itemsList.clear();
        itemsList.addAll(list);
        notifyHeaders();
    }

    @Override
    public void setCheckedItems(Set<String> checkedItems) {
        super.setCheckedItems(checkedItems);
        // Rebuilds the list so the new checked airlines move to the top.
        notifyHeaders();
    }



    @Override
    public long getHeaderId(AirlineItem item) {
        if (getCheckedItems() == null)
            return super.getHeaderId(item);
        // -5: checked, -3: recent, -4: nothing found, otherwise the first letter of the group name
        if (mListType == BaseListMode.FAVORITE)
            return -1;
        else {
            if (item.isChecked)
                return -5;
            if (item.isRecent)
                return -3;
            if (item.itemType == BaseObject.SearchType.NOTHING_FOUND)
                return -4;
            // The first character widens to its code, so group "B" gives 66; these are never
            // negative, so they cannot clash with the negative ids above.
            return TextUtils.isEmpty(item.groupName) ? -1 : item.groupName.charAt(0);
        }
    }

    @Override
    public void setUpSections() {
        sections.clear();
        // -1000 is no header id this adapter returns, so the first item always opens a section;
        // ids 65, 65, 66 give two sections.
        long previousHeaderId = -1000;
        Section currentSection = null;
        for (AirlineItem item : listToShow) {
            long currentHeaderId = getHeaderId(item);
            if (previousHeaderId != currentHeaderId) {
                previousHeaderId = currentHeaderId;
                if (currentSection != null)
                    sections.add(currentSection);
                currentSection = new Section();
            }
            if (currentSection != null)
                currentSection.items.add(item);
        }
        // The last open section is added after the loop; an empty listToShow leaves no sections.
        if (currentSection != null)
            sections.add(currentSection);
    }

    @Override
    public void notifyAllSectionsDataSetChanged() {
        super.notifyAllSectionsDataSetChanged();
    }

    /**
     * Rows call this to read the adapter-wide divider setting.
     */
    public static boolean isShowDivider(AirlinesAdapterNew airlinesAdapterNew) {
        return airlinesAdapterNew.showDivider;
    }
}
