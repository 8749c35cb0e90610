/*
 * Shows the flight summary tab. onViewCreated takes the flight from the host activity, looks up
 * every view once, and fills them through bindFlightInfo, bindEquipment, bindCodeshares and
 * bindTimes. These methods share flightItem, rootView and panelWidth. bindCodeshares sets
 * panelWidth, which bindTimes reads to size the progress bar, so codeshares must be bound before
 * times. onRefresh rebinds only the flight info and times, and a configuration change re-lays out
 * only the codeshare rows. Tapping the equipment box opens the aircraft screen, and the incident
 * banner's dismiss button collapses the banner.
 */
package com.ik.flightherolib.info.flights;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.FlightData;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.views.FlightProgressBar;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;

public class FlightInfoFragment extends BaseInfoFragment<FlightInfoActivity> implements OnClickListener {

  /**
   * The flight shown, taken from the host activity's init object. When it is null nothing is
   * bound, and onRefresh and onConfigurationChanged do nothing.
   */
  public FlightItem flightItem;

  public TextView codeNumberText;
  public TextView fromText;
  public TextView toText;
  public TextView statusText;

  public TextView delayedText;
  public TextView irregularOptionsText;

  public TextView equipmentText;
  public TextView aircraftLabel;
  public TextView tailNumberText;
  public TextView tailNumberLabel;
  public TextView callsignText;
  public TextView callsignLabel;
  public TextView totalTimeText;
  public TextView elapsedTimeText;
  public TextView remainTimeText;
  public TextView airlineText;
  public ImageView airlineImage;
  /**
   * Options for every airline logo loaded through setAirlineLogo: logos are cached in memory and
   * drawn with corners rounded by 10.
   */
  public DisplayImageOptions displayOptions;
  public FlightProgressBar progressBar;

  /**
   * Set in onViewCreated before any binder runs. bindEquipment searches it for the equipment box,
   * and onRefresh and onConfigurationChanged treat null as "no view yet".
   */
  public View rootView;

  public View incidentView;
  public TextView errorInfoText;
  public View dismissButton;

  public FlightInfoFragment() {
    // Built once per instance, so the inline operator logo and every codeshare logo share the same
    // options.
    this.displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).displayer(new RoundedBitmapDisplayer(10))
            .build();
  }

  public static FlightInfoFragment newInstance() {
    FlightInfoFragment fragment = new FlightInfoFragment();
    // Title and layout resource ids go to the base class through the fragment arguments.
    fragment.setArguments(R.string.flight_info_fragment_information_title, R.layout.fragment_info_flight_information);
    return fragment;
  }

  /**
   * Smaller screen dimension in pixels, set by bindCodeshares. It stays 0 until then, and
   * bindTimes gives the progress bar half of it as its width.
   */
  public int panelWidth = 0;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(rootView, savedInstanceState);

    AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight info", "Enter to fragment", "InfoFligth", null);

    // The flight must be fetched before the views are bound, because every binder below reads it.
    flightItem = this.getInnerActivity().getInitObject();

    codeNumberText = (TextView) view.findViewById(R.id.flightInfoLayout1CodeNumber);
    fromText = (TextView) view.findViewById(R.id.flightInfoLayout1From);
    toText = (TextView) view.findViewById(R.id.flightInfoLayout1To);
    statusText = (TextView) view.findViewById(R.id.flightInfoLayout1Status);

    delayedText = (TextView) view.findViewById(R.id.delayed);
    irregularOptionsText = (TextView) view.findViewById(R.id.irregularOptions);

    equipmentText = (TextView) view.findViewById(R.id.flightInfoLayout1Equipment);

    airlineText = (TextView) view.findViewById(R.id.flightInfoLayout1AirlineText);
    airlineImage = (ImageView) view.findViewById(R.id.flightInfoLayout1AirlineImage);

    totalTimeText = (TextView) view.findViewById(R.id.flightLayout1_tv_total);
    elapsedTimeText = (TextView) view.findViewById(R.id.flightLayout1_tv_up);
    remainTimeText = (TextView) view.findViewById(R.id.flightLayout1_tv_down);
    progressBar = (FlightProgressBar) view.findViewById(R.id.flightLayout1_rl_centerP);

    tailNumberLabel = (TextView) view.findViewById(R.id.flight_tailnumber_label);
    tailNumberText = (TextView) view.findViewById(R.id.flight_tailnumber);

    callsignLabel = (TextView) view.findViewById(R.id.flight_callsign_label);
    callsignText = (TextView) view.findViewById(R.id.flight_callsign);

    aircraftLabel = (TextView) view.findViewById(R.id.flight_aircraft_label);

    incidentView = view.findViewById(R.id.incident_view);
    errorInfoText = (TextView) view.findViewById(R.id.err_info);
    dismissButton = view.findViewById(R.id.bt_dismiss);

    // Assigned before the binders because bindEquipment looks up the equipment box and separator
    // through rootView.
    rootView = view;
    // The order matters: bindCodeshares fills panelWidth before bindTimes uses it. Swapping them
    // would give the progress bar a width of 0.
    if (flightItem != null) {
      bindFlightInfo();
      bindEquipment();
      bindCodeshares(view);
      bindTimes();
    }
  }

  /**
   * If aircraft name, tail number and callsign are all empty, the whole equipment box and its
   * separator become INVISIBLE, which keeps their space, and the box gets no click listener.
   * Otherwise each empty label/value pair is set to GONE and the box becomes clickable.
   * flightItem.aircraft must be non-null. This method does not run again on refresh, so rows
   * hidden here stay hidden.
   */
  public final void bindEquipment() {
    String name = flightItem.aircraft.name;
    String tailnumberText = flightItem.tailNumber;
    String callsignCodeText = flightItem.callsign;

    // Example: name set, tail number and callsign empty. The box stays visible, only the tail
    // number and callsign rows collapse, and the box still opens the aircraft screen.
    if (TextUtils.isEmpty(name) && TextUtils.isEmpty(tailnumberText) && TextUtils.isEmpty(callsignCodeText)) {
      rootView.findViewById(R.id.flightInfoLayout1Equipment_box).setVisibility(View.INVISIBLE);
      rootView.findViewById(R.id.flightInfoLayout1Equipment_sep).setVisibility(View.INVISIBLE);
    } else {
      if (TextUtils.isEmpty(name)) {
        aircraftLabel.setVisibility(View.GONE);
        equipmentText.setVisibility(View.GONE);
      } else {
        equipmentText.setText(name);
      }

      if (TextUtils.isEmpty(tailnumberText)) {
        tailNumberLabel.setVisibility(View.GONE);
        tailNumberText.setVisibility(View.GONE);
      } else {
        tailNumberText.setText(tailnumberText);
      }

      if (TextUtils.isEmpty(callsignCodeText)) {
        callsignLabel.setVisibility(View.GONE);
        callsignText.setVisibility(View.GONE);
      } else {
        callsignText.setText(callsignCodeText);
      }

      // Clicks reach onClick, which opens the aircraft screen for this flight.
      rootView.findViewById(R.id.flightInfoLayout1Equipment_box).setOnClickListener(this);
    }
  }

  /**
   * Fills flight number, route cities, status, airline, incident banner, delay line and
   * irregularities. Runs on creation and on every refresh. An empty departure or arrival airport
   * shows "-".
   */
  public final void bindFlightInfo() {
    // The leading space separates the text from the icon drawn on its left. The status line below
    // does the same.
    codeNumberText.setText(" " + flightItem.getCodeNumber());
    codeNumberText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_flightnumber, 0, 0, 0);

    fromText.setText(!flightItem.airportDep.isEmpty() ? flightItem.airportDep.getCityStateCountry() : "-");
    toText.setText(!flightItem.airportArr.isEmpty() ? flightItem.airportArr.getCityStateCountry() : "-");
    statusText.setText(" " + flightItem.statusLocale);
    statusText.setTextColor(flightItem.getStatusColor());
    statusText.setCompoundDrawablesWithIntrinsicBounds(flightItem.getStatusDrawableRes(), 0, 0, 0);

    airlineText.setText(flightItem.airline.name);
    setAirlineLogo(airlineImage, flightItem.airline.logoFilename);

    // The banner is only ever made visible here, never hidden. collapse shrinks its height to 0
    // rather than changing visibility, so a later refresh that sets VISIBLE does not bring back
    // its height.
    if (!TextUtils.isEmpty(flightItem.confirmedIncident)) {
      incidentView.setVisibility(View.VISIBLE);
      errorInfoText.setText(flightItem.confirmedIncident);
      dismissButton.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View view) {
          collapse();
        }
      });
    }

    // Builds "<delayed label> N <minutes label>". The colour span runs from the end of the delayed
    // label to the end of the message. The bold span covers the space before the number plus the
    // number itself. Example: a 7-character label and 25 minutes give colour from index 7 to the
    // end, and bold from 7 to 10, i.e. " 25".
    if (flightItem.getDelayTimeMinutes() > 0) {
      String message = getResources().getString(R.string.delayed) + " " + flightItem.getDelayTimeMinutes() + " "
              + getResources().getString(R.string.minutes);

      Spannable spannable = new SpannableString(message);
      spannable.setSpan(new ForegroundColorSpan(flightItem.getDelayTimeColor()), getResources().getString(R.string.delayed)
              .length(), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannable.setSpan(new StyleSpan(Typeface.BOLD), getResources().getString(R.string.delayed).length(), getResources().getString(
              R.string.delayed).length() + (flightItem.getDelayTimeMinutes() + " ").length(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      delayedText.setText(spannable);

    } else if (flightItem.isDelayed()) {
      delayedText.setText(getResources().getString(R.string.is_delayed));
      delayedText.setTextColor(ContextCompat.getColor(getContext(), R.color.delayed));
    }

    // Unlike the delay line, this row is both shown and hidden, so a refresh clears text left from
    // an earlier bind.
    String irregularities = flightItem.getIrregularOptions();
    if (!TextUtils.isEmpty(irregularities)) {
      irregularOptionsText.setVisibility(View.VISIBLE);
      irregularOptionsText.setText(irregularities);

    } else {
      irregularOptionsText.setVisibility(View.GONE);
    }
  }

  /**
   * LightConvertor derives total, elapsed and remaining time plus the percentage of the path flown
   * from the flight. On a ParseException the stack trace is printed and the texts and bar keep
   * whatever they showed before.
   */
  public final void bindTimes() {
    try {
      FlightData fd = LightConvertor.getTimeFromTotal(flightItem);

      totalTimeText.setText(LightConvertor.getTimeInHoursMinutes(fd.timeTotal));
      elapsedTimeText.setText(LightConvertor.getTimeInHoursMinutes(fd.timeElapsed));
      remainTimeText.setText(LightConvertor.getTimeInHoursMinutes(fd.timeRemain));
      // Example: panelWidth 1080 gives a bar 540 px wide that fills its parent's height.
      progressBar.setLayoutParams(new RelativeLayout.LayoutParams(panelWidth / 2, LayoutParams.MATCH_PARENT));
      progressBar.setProgressValue(fd.percentageTraversedPath);

    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /**
   * Measures the screen, shows the operating carrier for a codeshare flight, and lays the
   * codeshare chips into rows of as many as fit across the screen. Runs again on configuration
   * change.
   */
  public void bindCodeshares(View view) {
    Display display = ((WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    // Taking the minimum makes the value the same in portrait and landscape. For example,
    // 1080x1920 and 1920x1080 both give 1080.
    panelWidth = Math.min(display.getWidth(), display.getHeight());

    LinearLayout panel1 = (LinearLayout) view.findViewById(R.id.flightLayout1CShPanel1);
    // Clears earlier rows so that running again after a rotation does not duplicate chips.
    panel1.removeAllViews();

    if (flightItem.isCodeshare && flightItem.operator != null) {
      View operatorView = view.findViewById(R.id.flightLayoutOperator);
      bindOperator(operatorView, R.id.flightLayoutOperatorPanel, R.id.flightLayoutCodesharesText, R.id.flightLayoutCodesharesLogo);
      view.findViewById(R.id.flightLayoutOperator).setVisibility(View.VISIBLE);
    }

    // When codeshares are disabled in settings, the whole section is hidden whatever the data.
    if (SettingsDataHelper.isCodeshareEnable()) {
      // The section is hidden when there are no codeshares, or when the only one is this same
      // flight.
      if (flightItem.codeshares.size() == 0
              || (flightItem.codeshares.size() == 1 && flightItem.codeshares.get(0).equalsFlightItem(flightItem))) {
        view.findViewById(R.id.flightLayout1Codeshares).setVisibility(View.GONE);
      } else {
        // Chips per row = (screen width − 3 general paddings) / (chip width + 2 chip paddings).
        // Example: 1080 − 48 = 1032, divided by 200 + 2·10 = 220, gives 4. This uses the current
        // width, not panelWidth, so landscape fits more. If the result is 0, currentCount never
        // equals −1 and every chip lands in one row.
        int codeshareFinalWidth = getResources().getDimensionPixelSize(R.dimen.codeshare_width)
                + getResources().getDimensionPixelSize(R.dimen.codesharel_padding) * 2;
        int codeCount = (display.getWidth() - getResources().getDimensionPixelSize(R.dimen.general_padding) * 3)
                / codeshareFinalWidth;
        int currentCount = 0;
        LinearLayout current = null;

        // Entries equal to this flight are skipped. A row is created lazily and flushed into
        // panel1 once it holds codeCount chips.
        for (int i = 0; i < flightItem.codeshares.size(); i++) {
          if (!flightItem.codeshares.get(i).equalsFlightItem(flightItem)) {
            if (current == null) {
              current = new LinearLayout(getActivity());
              LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
              current.setLayoutParams(params);
            }

            // The row is passed only so the chip gets matching layout params. The chip is attached
            // by the addView below.
            final LinearLayout codeshareView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.code_share,
                    current, false);

            this.bindCodeshare(codeshareView, R.id.codeshare_layout, R.id.codeshare_text, R.id.codeshare_logo,
                    flightItem.codeshares.get(i));

            current.addView(codeshareView);

            if (currentCount == codeCount - 1) {
              panel1.addView(current);
              current = null;
              currentCount = 0;
            } else {
              currentCount++;
            }
          }
        }

        // Adds the final, partly filled row.
        if (current != null) {
          panel1.addView(current);
        }
      }
    } else {
      view.findViewById(R.id.flightLayout1Codeshares).setVisibility(View.GONE);
    }
  }

  /**
   * Reuses the codeshare binding for the operating carrier, so the operator panel is styled like a
   * chip.
   */
  public final void bindOperator(View view, int layoutid, int textviewid, int imageviewid) {
    bindCodeshare(view, layoutid, textviewid, imageviewid, flightItem.operator);
  }

  /**
   * Makes the layout visible even when codeshare is null, in which case text and logo are left as
   * they are. Text reads "(code) number"; for example, code AA and number 100 give "(AA) 100". The
   * logo is found by looking up the airline code in the database and is left unchanged when no
   * airline matches. The main codeshare gets a highlighted background that is never reset
   * afterwards.
   */
  public final void bindCodeshare(View view, int layoutid, int textviewid, int imageviewid, FlightItem.Codeshare codeshare) {

    LinearLayout layout = (LinearLayout) view.findViewById(layoutid);
    layout.setVisibility(View.VISIBLE);
    TextView text = (TextView) view.findViewById(textviewid);
    ImageView logo = (ImageView) view.findViewById(imageviewid);
    if (codeshare != null) {
      text.setText("(" + codeshare.fCode + ") " + codeshare.fNumber);

      AirlineItem airline = DBConnector.getAirline(codeshare.fCode);
      if (airline != null) {
        setAirlineLogo(logo, airline.logoFilename);
      }
      if (codeshare.isMain(flightItem)) {
        layout.setBackgroundResource(R.drawable.codeshares_main);
      }
    }
  }

  /**
   * Returns false before the view exists, when detached or without a flight. Only flight info and times are rebound;
   * equipment and codeshares keep their state.
   */
  @Override
  public boolean onRefresh() {
    if (!isAdded() || rootView == null || flightItem == null) {
      return false;
    }

    bindFlightInfo();
    bindTimes();
    return true;
  }

  /**
   * Turns the logo filename into an asset path and loads it asynchronously into the view using the
   * shared rounded, memory-cached options.
   */
  public final void setAirlineLogo(ImageView img, String logoFilename) {
    ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(logoFilename), img, displayOptions);
  }

  /**
   * Measures the banner with no constraints to get its natural height, then animates its layout
   * height from that value down to 0; for example, 120 px shrinks to 0. The cast below requires
   * the banner's parent to be a LinearLayout.
   */
  public void collapse() {
    incidentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    ValueAnimator animator = ValueAnimator.ofInt(incidentView.getMeasuredHeight(), 0);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        //Update Height
        int value = (Integer) valueAnimator.getAnimatedValue();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) incidentView.getLayoutParams();
        layoutParams.height = value;
        incidentView.setLayoutParams(layoutParams);
      }
    });
    animator.start();
  }

  /**
   * A rotation changes the screen width and therefore how many chips fit per row, so codeshares
   * are rebuilt. panelWidth is updated too, but the progress bar keeps its old width until
   * bindTimes runs again on refresh.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (rootView != null && flightItem != null) {
      bindCodeshares(rootView);
    }
  }

  /**
   * Only the equipment box is handled. It passes the flight's plain code number and aircraft to
   * the aircraft screen.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.flightInfoLayout1Equipment_box) {
      ActionsController.startAircraftActivity(getActivity(), flightItem.getCodeNumberPure(), flightItem.aircraft);
    }
  }
}
