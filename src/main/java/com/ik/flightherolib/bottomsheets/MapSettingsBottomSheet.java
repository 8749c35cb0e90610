/*
 * Shows a bottom-sheet dialog of map settings: map type plus nearest, route, traffic and altitude
 * switches. The host configures it with the chained setNearest, setRoute and setAltitude before
 * showing it, because initUI reads those flags when onCreateDialog builds the view. For a disabled
 * option, the row is hidden and its setXxxChecked call does nothing. Initial states are read from
 * UserPreferences and MapObject, and each user change is forwarded to the optional
 * MapSettingsChangeListener. Apart from the map type label, the sheet keeps no copy of the values.
 */
package com.ik.flightherolib.bottomsheets;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.googlemaps.MapObject;
import com.ik.flightherolib.utils.UserPreferences;
import com.rey.material.widget.Switch;

public class MapSettingsBottomSheet extends BottomSheetDialogFragment {

    /**
     * This listener may stay null; every click handler checks it before forwarding a change.
     */
    public MapSettingsChangeListener changeListener;
    public View mapTypeButton;
    public Switch nearestSwitch;
    public Switch routeSwitch;
    public Switch trafficSwitch;
    public Switch altitudeSwitch;
    public TextView mapTypeValue;

    /**
     * True means the row is shown and its switch is synced. The flags are read in initUI, so
     * changing them after the dialog is built neither hides nor shows rows.
     */
    public boolean nearestEnabled = true;
    public boolean altitudeEnabled = false;
    public boolean routeEnabled = true;

    /**
     * Set in onCreateDialog, so it is null until the dialog has been created.
     */
    public BottomSheetBehavior behavior;

    public BottomSheetBehavior getBehavior() {
        return behavior;
    }

    /**
     * The flags must already be set when this runs, because it hides disabled rows and, through
     * the setXxxChecked methods, skips syncing their switches.
     */
    public void initUI(View content) {
        mapTypeButton = content.findViewById(R.id.setting_map_type);
        nearestSwitch = (Switch) content.findViewById(R.id.sw_map_nearest);
        routeSwitch = (Switch) content.findViewById(R.id.sw_route);
        trafficSwitch = (Switch) content.findViewById(R.id.sw_traffic);
        altitudeSwitch = (Switch) content.findViewById(R.id.sw_altitude);
        mapTypeValue = (TextView) content.findViewById(R.id.value_map_type);

        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapTypeMenu(v);
            }
        });

        nearestSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while nearest is disabled, which matches its row being hidden
                // below.
                if (!nearestEnabled)
                    return;
                if (changeListener != null) {
                    changeListener.onNearestCheckedChanged(nearestSwitch.isChecked());
                }
            }
        });

        routeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeListener != null) {
                    changeListener.onRouteCheckedChanged(routeSwitch.isChecked());
                }
            }
        });

        trafficSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeListener != null) {
                    changeListener.onTrafficCheckedChanged(trafficSwitch.isChecked());
                }
            }
        });

        altitudeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeListener != null) {
                    changeListener.onAltitudeCheckedChanged(altitudeSwitch.isChecked());
                }
            }
        });

        int type = UserPreferences.getUiData("map_type");
        // A stored -1 is treated as no saved choice and falls back to the normal map type.
        if (type == -1) type = GoogleMap.MAP_TYPE_NORMAL;
        setMapType(type);
        setNearestChecked(UserPreferences.isNearestEnabled());
        setTrafficChecked(MapObject.isTrafficEnabled());
        setRouteChecked(MapObject.isDirectionsEnabled());
        setAltitudeViewChecked(UserPreferences.isAltitudeViewEnabled());

        if (!nearestEnabled) {
            content.findViewById(R.id.nearest_setting).setVisibility(View.GONE);
        }
        if (!altitudeEnabled) {
            content.findViewById(R.id.altitude_setting).setVisibility(View.GONE);
        }
        if (!routeEnabled) {
            content.findViewById(R.id.setting_route).setVisibility(View.GONE);
        }
    }

    /**
     * super.onCreateDialog returns a BottomSheetDialog, which makes the cast valid.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(dialog.getContext(), R.layout.bottomsheet_map_settings, null);
        dialog.setContentView(contentView);
        initUI(contentView);
        // The content view's parent is the sheet container created by setContentView, so the
        // behavior can only be obtained after that call.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        return dialog;
    }

    public MapSettingsBottomSheet setAltitude(boolean altitudeEnabled) {
        this.altitudeEnabled = altitudeEnabled;
        return this;
    }

    public void setAltitudeViewChecked(boolean checked) {
        // While altitude is disabled the switch is left unsynced. The null check covers calls made
        // before initUI has run.
        if (!altitudeEnabled)
            return;
        if (altitudeSwitch != null)
            altitudeSwitch.setCheckedImmediately(checked);
    }

    public void setMapSettingsChangeListener(MapSettingsChangeListener mapSettingsChangeListener) {
        changeListener = mapSettingsChangeListener;
    }

    /**
     * Any type other than normal, hybrid or satellite leaves the label unchanged. getResources
     * requires the fragment to be attached.
     */
    public void setMapType(int type) {
        if (type == GoogleMap.MAP_TYPE_NORMAL) {
            mapTypeValue.setText(getResources().getString(R.string.standart));
        } else if (type == GoogleMap.MAP_TYPE_HYBRID) {
            mapTypeValue.setText(getResources().getString(R.string.hybrid));
        } else if (type == GoogleMap.MAP_TYPE_SATELLITE) {
            mapTypeValue.setText(getResources().getString(R.string.satellite));
        }
    }

    public MapSettingsBottomSheet setNearest(boolean nearestEnabled) {
        this.nearestEnabled = nearestEnabled;
        return this;
    }

    public void setNearestChecked(boolean checked) {
        if (!nearestEnabled)
            return;
        if (nearestSwitch != null)
            nearestSwitch.setCheckedImmediately(checked);
    }

    public MapSettingsBottomSheet setRoute(boolean routeEnabled) {
        this.routeEnabled = routeEnabled;
        return this;
    }

    public void setRouteChecked(boolean checked) {
        if (!routeEnabled)
            return;
        if (routeSwitch != null)
            routeSwitch.setCheckedImmediately(checked);
    }

    /**
     * Traffic has no enable flag, so this syncs whenever the switch exists.
     */
    public void setTrafficChecked(boolean checked) {
        if (trafficSwitch != null)
            trafficSwitch.setCheckedImmediately(checked);
    }

    /**
     * Shows the sheet under the tag "MapSettingsBottomSheet". An IllegalStateException from the
     * FragmentManager is printed rather than rethrown, so the sheet can fail to appear without the
     * caller knowing.
     */
    public void show(FragmentActivity activity) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            this.show(fm, "MapSettingsBottomSheet");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a popup anchored to the tapped view. The chosen type is sent to the listener first,
     * and then the label is updated.
     */
    public final void showMapTypeMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.getMenuInflater().inflate(R.menu.popup_map_type, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // A menu id that matches none of the three items falls back to the normal map
                // type.
                int mapType = GoogleMap.MAP_TYPE_NORMAL;
                int menuItemId = menuItem.getItemId();
                if (menuItemId == R.id.type_standart) {
                    mapType = GoogleMap.MAP_TYPE_NORMAL;
                } else if (menuItemId == R.id.type_hybrid) {
                    mapType = GoogleMap.MAP_TYPE_HYBRID;
                } else if (menuItemId == R.id.type_sattelite) {
                    mapType = GoogleMap.MAP_TYPE_SATELLITE;
                }
                if (changeListener != null) {
                    changeListener.onMapTypeChanged(mapType);
                }
                setMapType(mapType);
                return true;
            }
        });
        popupMenu.show();
    }

    public interface MapSettingsChangeListener {
        void onNearestCheckedChanged(boolean nearestChecked);

        void onTrafficCheckedChanged(boolean trafficChecked);

        void onRouteCheckedChanged(boolean routeChecked);

        void onMapTypeChanged(int mapType);

        void onAltitudeCheckedChanged(boolean checked);
    }
}
