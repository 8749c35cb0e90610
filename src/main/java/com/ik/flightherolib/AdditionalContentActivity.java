/*
 * Two Section objects, one per pack row, bind to their load services when onCreate builds them and
 * unbind in onDestroy. Each Section is both the ServiceConnection and the progress callback the
 * service reports to. Taps call into the service, and service events flow back into the same row
 * views. The buttons start disabled and only showState, run once the service connects, enables
 * them. While a download runs, the download button doubles as a pause button.
 */
package com.ik.flightherolib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ik.flightherolib.loadservices.AbstractLoadService;
import com.ik.flightherolib.loadservices.IProgressCallback;
import com.ik.flightherolib.loadservices.InfoGeneral;
import com.ik.flightherolib.loadservices.MapLoadService;
import com.ik.flightherolib.loadservices.SeatmapsLoadService;

/**
 * Optional content packs (airport maps, aircraft seat maps): each row shows what is on the device and
 * downloads, updates or deletes its pack through its load service.
 */
public class AdditionalContentActivity extends BaseFragmentActivity {

    /**
     * Built in onCreate; onDestroy calls unbind on both without a null check.
     */
    public Section mapsSection;
    public Section seatmapsSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_content, true, false);
        // Each row layout must hold the content_* ids that Section looks up.
        mapsSection = new Section(findViewById(R.id.content_maps), R.string.airport_maps, MapLoadService.class);
        seatmapsSection = new Section(findViewById(R.id.content_seatmaps), R.string.aircraft_seatmaps, SeatmapsLoadService.class);
    }

    @Override
    public void onDestroy() {
        // Unbinding first clears the service callback, so no progress reaches the views of a
        // destroyed activity.
        mapsSection.unbind();
        seatmapsSection.unbind();
        super.onDestroy();
    }

    @Override
    public void onPrepareToolBar(Toolbar bar) {
        super.onPrepareToolBar(bar);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle(R.string.additional_content);
    }

    /**
     * One content pack: its row views, the bound service and the service's progress callback.
     */
    public class Section extends IProgressCallback.Stub implements ServiceConnection {
        public final TextView statusView;
        public final ProgressBar progressBar;
        public final Button downloadButton;
        public final Button deleteButton;
        /**
         * Null until onServiceConnected and again after a disconnect or unbind. showState does not
         * check it, so its callers must.
         */
        public AbstractLoadService service;
        /**
         * The result of bindService; unbind calls unbindService only when this is true.
         */
        public boolean bound;

        public Section(View row, int titleRes, Class<? extends AbstractLoadService> serviceClass) {
            ((TextView) row.findViewById(R.id.content_title)).setText(titleRes);
            statusView = row.findViewById(R.id.content_status);
            progressBar = row.findViewById(R.id.content_progress);
            downloadButton = row.findViewById(R.id.content_download);
            deleteButton = row.findViewById(R.id.content_delete);
            // Both buttons stay disabled until the service connects and showState decides their
            // state.
            downloadButton.setEnabled(false);
            deleteButton.setEnabled(false);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before the service connects is ignored.
                    if (service == null) {
                        return;
                    }
                    // While the service runs, the same button pauses it. Otherwise it starts a
                    // download, shows the bar and locks delete until the service reports back.
                    if (service.isRunning()) {
                        service.pause();
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // Kept enabled so the next tap can pause the download that starts here.
                        downloadButton.setEnabled(true);
                        deleteButton.setEnabled(false);
                        service.startDownload();
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting is refused while a download runs; after a delete, showState redraws
                    // the row.
                    if (service != null && !service.isRunning()) {
                        service.deleteData();
                        showState();
                    }
                }
            });
            // BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
            // onServiceConnected.
            bound = bindService(new Intent(AdditionalContentActivity.this, serviceClass), this, Context.BIND_AUTO_CREATE);
        }

        public void unbind() {
            if (service != null) {
                // The callback is detached before unbinding so the service stops calling into this
                // row.
                service.setCallback(null);
            }
            if (bound) {
                unbindService(this);
                bound = false;
            }
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of any other kind leaves the row disabled.
            if (!(binder instanceof AbstractLoadService.LoadBinder)) {
                return;
            }
            service = ((AbstractLoadService.LoadBinder) binder).getService();
            // The callback is registered first, then showState draws the current state, which also
            // covers a download already running when the screen opens.
            service.setCallback(this);
            showState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection is lost; the row stays disabled until onServiceConnected
            // runs again.
            service = null;
            downloadButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }

        /**
         * Status line and buttons from what the service's InfoGeneral knows about the pack.
         */
        public void showState() {
            InfoGeneral info = service.getInfo();
            boolean running = service.isRunning();
            progressBar.setVisibility(running ? View.VISIBLE : View.GONE);
            // Three states: no listed files means not loaded; everything downloaded shows the
            // total size with update; otherwise the row shows downloaded of total.
            if (info.download.files.isEmpty()) {
                statusView.setText(R.string.content_not_loaded);
                downloadButton.setText(R.string.download);
            } else if (info.isDownloaded()) {
                statusView.setText(getString(R.string.content_downloaded) + ", "
                        + Formatter.formatShortFileSize(AdditionalContentActivity.this, info.getTotalGeneral()));
                downloadButton.setText(R.string.update);
            } else {
                statusView.setText(getString(R.string.content_size,
                        Formatter.formatShortFileSize(AdditionalContentActivity.this, info.getDownloadedSizeLast()),
                        Formatter.formatShortFileSize(AdditionalContentActivity.this, info.getTotal())));
                // info.mode true labels the button download, false labels it update.
                downloadButton.setText(info.mode ? R.string.download : R.string.update);
            }
            // Always enabled here, because the button serves as start, update or pause.
            downloadButton.setEnabled(true);
            // Delete is allowed only when idle and at least one file is listed.
            deleteButton.setEnabled(!running && !info.download.files.isEmpty());
        }

        @Override
        public void onConfigParsed(boolean parsed) {
            // A failed config changes only the status text; the buttons keep their state.
            if (!parsed) {
                statusView.setText(R.string.content_failed);
            }
        }

        @Override
        public void onStartDownload(boolean haveFilesToDownload) {
            // With nothing to fetch the bar spins indeterminate; onProgress switches it back to a
            // percentage.
            progressBar.setIndeterminate(!haveFilesToDownload);
        }

        @Override
        public void onProgress(long current, long total) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            // Example: current 512 and total 2048 give 51200 / 2048 = 25. A total of 0 shows 0
            // instead of dividing by zero.
            progressBar.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            statusView.setText(getString(R.string.content_size,
                    Formatter.formatShortFileSize(AdditionalContentActivity.this, current),
                    Formatter.formatShortFileSize(AdditionalContentActivity.this, total)));
        }

        @Override
        public void onServicePause() {
            // Callbacks can arrive after unbind has cleared the service; they are ignored then.
            if (service != null) {
                showState();
            }
        }

        @Override
        public void onDownloadComplete(boolean success) {
            if (service == null) {
                return;
            }
            showState();
            if (!success) {
                // Failure replaces the status text that showState just set, keeping the buttons
                // showState chose.
                statusView.setText(R.string.content_failed);
            }
        }
    }
}
