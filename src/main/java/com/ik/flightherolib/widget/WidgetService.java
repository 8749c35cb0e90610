/*
 * Hands the widget host a ListProvider built from the bind intent, which carries the flights and
 * the mode.
 */
package com.ik.flightherolib.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The intent must have data, as bindListAdapter sets.
        int appWidgetId = Integer.valueOf(intent.getData().getSchemeSpecificPart());
        appWidgetId += WidgetMonitorReceiver.intentDataCounter;
        return (new ListProvider(this.getApplicationContext(), intent));
    }

}
