/*
 * Renders the airline detail screen from the hosting activity's airline object: logo, name,
 * classification, IATA/ICAO codes, link rows for website, wiki, Facebook and Twitter, and a rating
 * summary built from the activity's comment list. onViewCreated stores rootView and then binds.
 * onRefresh binds again only when the fragment is added and has a view. A null comment list stops
 * binding after the link rows. An empty list shows a prompt instead of ratings. The prompt and the
 * "all comments" control both open AirlineCommentActivity with the airline passed as "item".
 */
package com.ik.flightherolib.information.airline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.InfoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class AirlineInformationFragment extends BaseInformationFragment<AirlineInformationActivity> {

    public static final String TAG = AirlineInformationFragment.class.getName();

    public View rootView;

    public static AirlineInformationFragment newInstance() {
        AirlineInformationFragment f = new AirlineInformationFragment();
        f.setArguments(R.layout.fragment_information_airline_information);
        return f;
    }

    public final void bindAirlineInfo() {

        // The airline comes from the hosting activity, so this needs the fragment to be attached;
        // every view below is looked up through rootView.
        final AirlineItem airline = getInnerActivity().getInitObject();
        ImageView airlineLogo = (ImageView) rootView.findViewById(R.id.airline_info_logo);
        TextView airlineName = (TextView) rootView.findViewById(R.id.airline_info_name);
        TextView airlineClass = (TextView) rootView.findViewById(R.id.airlineClass);
        TextView airlineCodes = (TextView) rootView.findViewById(R.id.airline_info_codes);
        LinearLayout airlineInfo = (LinearLayout) rootView.findViewById(R.id.airline_info_content);

        View ratingView = rootView.findViewById(R.id.rating_view);
        View emptyComment = rootView.findViewById(R.id.empty_comment);

        // The logo location is built from the airline's logoFilename and loaded asynchronously
        // with the airline display options.
        ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(airline.logoFilename), airlineLogo, AirlineItem.DISPLAY_OPTIONS.build());
        airlineName.setText(airline.getOriginName());

        // Link rows are rebuilt on every bind, so the container is cleared first; without this,
        // each refresh would append duplicate rows.
        airlineInfo.removeAllViewsInLayout();

        // When the classification yields no numeral, airlineClass keeps whatever text it already
        // had.
        String roman = LightConvertor.getRomanNumber(airline.classification);
        if (!TextUtils.isEmpty(roman)) {
            airlineClass.setText(roman + " " + getString(R.string.airport_info_class));
        }

        // Codes are joined with ", " only when both exist, e.g. IATA "AB" and ICAO "ABC" give
        // "<iata label>: AB, <icao label>: ABC", while ICAO alone gives "<icao label>: ABC" with
        // no leading comma.
        String codes = "";
        if (!TextUtils.isEmpty(airline.carrierIataCode)) {
            codes = getString(R.string.iata_code) + ": " + airline.carrierIataCode;
        }
        if (!TextUtils.isEmpty(airline.carrierIcaoCode)) {
            if (!TextUtils.isEmpty(codes)) {
                codes += ", ";
            }
            codes += getString(R.string.icao_code) + ": " + airline.carrierIcaoCode;
        }

        // With neither code present, the line is hidden instead of showing an empty label.
        if (TextUtils.isEmpty(codes)) {
            airlineCodes.setVisibility(View.GONE);
        } else {
            airlineCodes.setText(codes);
        }

        if (!TextUtils.isEmpty(airline.www)) {
            InfoView info = new InfoView(getActivity(), R.drawable.icon_website, R.string.txt_website, airline.getSite(airline.www));
            airlineInfo.addView(info);

        }
        if (!TextUtils.isEmpty(airline.wiki)) {
            InfoView info = new InfoView(getActivity(), R.drawable.icon_wiki, R.string.wiki, airline.getSite(airline.wiki));
            airlineInfo.addView(info);
        }

        if (!TextUtils.isEmpty(airline.facebook)) {
            InfoView info = new InfoView(getActivity(), R.drawable.icon_facebook, R.string.facebook, airline.getSite(airline.facebook));
            airlineInfo.addView(info);
        }

        if (!TextUtils.isEmpty(airline.twitter)) {
            // Twitter is shown as an "@handle" rather than passed through getSite like the other
            // links.
            InfoView info = new InfoView(getActivity(), R.drawable.icon_twitter, R.string.txt_twitter, "@" + airline.twitter);
            airlineInfo.addView(info);
        }

        // A null list skips the whole rating section, leaving the rating view and empty prompt as
        // they already are.
        if (getInnerActivity().allComments == null) {
            return;
        }

        if (!getInnerActivity().allComments.isEmpty()) {
            // Ratings are summed as ints, and the sum is cast to float before dividing so the
            // average is not truncated: ratings 5, 4, 4 give 13 / 3 = 4.33 on the bar instead of
            // 4.
            int rating = 0;
            for (CommentWrapper wrap : getInnerActivity().allComments) {
                rating += wrap.item.rating;
            }
            float averageRating = (float) rating / getInnerActivity().allComments.size();
            RatingBar rBar = (RatingBar) rootView.findViewById(R.id.raiting);
            rBar.setRating(averageRating);

            // "#.#" keeps at most one decimal and drops a trailing zero: 4.33 shows as "4.3" and
            // 4.0 as "4".
            DecimalFormat df = new DecimalFormat("#.#");
            ((TextView) rootView.findViewById(R.id.tv_rating)).setText(df.format(averageRating));

            TextView commentCount = (TextView) rootView.findViewById(R.id.comment_count);
            // The count label is built by LocaleController from the number of comments.
            commentCount.setText(LocaleController.getLocaleComments(getInnerActivity().allComments.size()));

            ratingView.setVisibility(View.VISIBLE);
            emptyComment.setVisibility(View.GONE);

            List<CommentWrapper> wraps = getInnerActivity().allComments;
            // Only the first two list entries are previewed. When there is one comment, comment2
            // is hidden.
            if (wraps.size() > 0) {

                View comment1 = rootView.findViewById(R.id.comment1);
                comment1.setVisibility(View.VISIBLE);
                CommentWrapper wrap = wraps.get(0);
                ((TextView) comment1.findViewById(R.id.user_name)).setText(wrap.user.getName());
                ((TextView) comment1.findViewById(R.id.date_info)).setText(wrap.item.getStringDate());
                ((TextView) comment1.findViewById(R.id.text)).setText(wrap.item.textComment);
                FlightHeroUtils.setPhoto(wrap.user, (ImageView) comment1.findViewById(R.id.user_photo));
                ((RatingBar) comment1.findViewById(R.id.raiting)).setRating(wrap.item.rating);
            }

            if (wraps.size() > 1) {
                View comment2 = rootView.findViewById(R.id.comment2);
                comment2.setVisibility(View.VISIBLE);
                CommentWrapper wrap = wraps.get(1);
                ((TextView) comment2.findViewById(R.id.user_name)).setText(wrap.user.getName());
                ((TextView) comment2.findViewById(R.id.date_info)).setText(wrap.item.getStringDate());
                ((TextView) comment2.findViewById(R.id.text)).setText(wrap.item.textComment);
                FlightHeroUtils.setPhoto(wrap.user, (ImageView) comment2.findViewById(R.id.user_photo));
                ((RatingBar) comment2.findViewById(R.id.raiting)).setRating(wrap.item.rating);
            } else {
                // With a single comment the second preview slot is hidden, so stale content from
                // an earlier bind does not stay visible.
                rootView.findViewById(R.id.comment2).setVisibility(View.GONE);
            }

            rootView.findViewById(R.id.comment_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AirlineCommentActivity.class);
                    // The airline travels to the comment screen as the "item" extra.
                    intent.putExtra("item", airline);
                    startActivity(intent);
                }
            });

        } else {
            ratingView.setVisibility(View.GONE);
            emptyComment.setVisibility(View.VISIBLE);
            // With no comments yet, tapping the prompt opens the same comment screen so a first
            // comment can be added.
            emptyComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AirlineCommentActivity.class);
                    intent.putExtra("item", airline);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An analytics event is sent each time the fragment attaches to a context.
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info", "Enter to fragment", "InfoAirport", null);
    }

    @Override
    public boolean onRefresh() {
        // Returns true only when a rebind actually happened; before the view exists or after
        // detaching there is nothing to bind into.
        if (isAdded() && rootView != null) {
            bindAirlineInfo();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set before binding, because bindAirlineInfo finds all its views through
        // it.
        this.rootView = view;

        bindAirlineInfo();
    }
}
