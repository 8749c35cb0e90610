/*
 * Downloads a content pack on a worker thread and reports progress to a bound client on the main
 * thread. onCreate builds the LoadData and loads InfoGeneral. startDownload runs readConfig to
 * refresh the file lists from the server, then fetches each pending file into the data folder,
 * recording every file in info as it lands. pause, running and callback are shared between the
 * caller's thread and the worker. Every notify call posts through the main-thread handler. At most
 * one download runs at a time, and a new start is ignored while running is set.
 */
package com.ik.flightherolib.loadservices;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.ik.flightherolib.utils.UserPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads an optional content pack (airport plans, seat maps) into the folder the subclass's
 * LoadData names. The pack's config lists its files as {"files":[{"name":..,"size":..}],
 * "update":[...]}: "files" is the pack, "update" what came later. What was already downloaded is
 * kept in the preferences (InfoGeneral), so a paused download goes on where it stopped.
 *
 * A screen binds to the service, gets it from the LoadBinder, sets an IProgressCallback and calls
 * startDownload, pause or deleteData; the callback hears about it on the main thread.
 */
public abstract class AbstractLoadService extends Service {

	/**
	 * Log tag, taken from the base class name.
	 */
	public static final String TAG = AbstractLoadService.class.getSimpleName();

	/**
	 * Called once from onCreate; the subclass supplies the URLs, folder and preference prefixes.
	 */
	public abstract LoadData createLoadData();

	/**
	 * Set in onCreate and used by every method, so nothing here may be called before onCreate.
	 */
	public LoadData loadData;
	public InfoGeneral info;
	/**
	 * May be null, in which case every notification is dropped when its posted Runnable runs.
	 */
	public IProgressCallback callback;
	/**
	 * The worker checks this only between files, so a pause takes effect after the current file is
	 * written.
	 */
	public volatile boolean paused;
	/**
	 * Set true by startDownload and false again by finish or on pause.
	 */
	public volatile boolean running;
	/**
	 * Bound to the main looper, so callback methods always run on the main thread, whichever
	 * thread calls notify.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Only useful to clients in the same process, since getService hands back the object itself.
	 */
	public class LoadBinder extends Binder {
		public AbstractLoadService getService() {
			return AbstractLoadService.this;
		}
	}

	public final LoadBinder binder = new LoadBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// info needs the prefixes from loadData, so loadData must be created first.
		loadData = createLoadData();
		info = new InfoGeneral(this, loadData.getPrefsKeyPrefixDownload(), loadData.getPrefsKeyPrefixUpdate());
		// check runs after read, so the saved state is examined as soon as the service exists.
		info.read();
		info.check();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setCallback(IProgressCallback callback) {
		this.callback = callback;
	}

	public InfoGeneral getInfo() {
		return info;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Only raises the flag; the worker saves info, clears running and calls notifyPause, without
	 * calling finish.
	 */
	public void pause() {
		paused = true;
	}

	/**
	 * Reads the config again and downloads whatever of it is not in the folder yet.
	 */
	public synchronized void startDownload() {
		// synchronized together with this check, two concurrent calls can't both start a worker.
		if (running) {
			return;
		}
		running = true;
		// A start after a pause clears the flag so the new worker does not stop at once.
		paused = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The config is fetched again on every start, so the file list always follows the
				// server.
				boolean parsed = readConfig();
				notifyConfigParsed(parsed);
				if (!parsed) {
					finish(false);
					return;
				}
				// Tells the client whether anything is left to fetch before the loop starts.
				notifyStart(!info.getFilesToDownload().isEmpty());
				// mkdirs is harmless when the folder already exists.
				File folder = new File(loadData.getDataFolderName());
				folder.mkdirs();
				// The loop runs over a copied list of the entries, so it never walks the live map
				// while info is being updated.
				for (Map.Entry<String, Long> file : new ArrayList<Map.Entry<String, Long>>(info.getFilesToDownload().entrySet())) {
					// On pause the progress so far is saved, so the next startDownload's
					// readConfig and loop pick up from there.
					if (paused) {
						info.save();
						running = false;
						notifyPause();
						return;
					}
					try {
						// The file name is appended to the data URL as is, and the whole body is
						// held in memory before it is written.
						byte[] data = get(loadData.getDataUrl() + file.getKey());
						OutputStream out = new FileOutputStream(new File(folder, file.getKey()));
						try {
							out.write(data);
						} finally {
							out.close();
						}
						// A file is counted as downloaded only after it has been written and
						// closed.
						info.addDownloadedFile(file.getKey());
						info.addFilesDownloadedSize(data.length);
						info.updateFilesDownloadedSizeLast();
						notifyProgress(info.getDownloadedSize(), info.getTotal());
					} catch (IOException e) {
						// The first failed file stops the whole run; the files already done stay
						// recorded through info.save.
						Log.w(TAG, "download of " + file.getKey() + " failed", e);
						info.save();
						finish(false);
						return;
					}
				}
				// Clearing the pending list, then save and check, happens only after every file
				// succeeded.
				info.clearFileToDownload();
				info.save();
				info.check();
				finish(true);
			}
		}).start();
	}

	/**
	 * Removes the downloaded files and what the preferences kept about them.
	 */
	public void deleteData() {
		// listFiles returns null when the folder is missing or is not a directory, and then no
		// file is touched.
		File folder = new File(loadData.getDataFolderName());
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		// read after clear reloads info so the in-memory state matches the cleared preferences.
		info.clear();
		info.read();
	}

	public boolean readConfig() {
		try {
			// The body is decoded as UTF-8; a network error or bad JSON returns false and leaves
			// info as it was.
			JSONObject config = new JSONObject(new String(get(loadData.getConfigUrl()), "UTF-8"));
			// Both lists are emptied before the saved state is read back and the server lists are
			// merged in, so entries dropped from the config disappear.
			info.download.clearData();
			info.update.clearData();
			info.read();
			// A missing "files" or "update" array leaves that list empty rather than failing.
			fill(info.download.files, config.optJSONArray("files"));
			fill(info.update.files, config.optJSONArray("update"));
			info.check();
			info.save();
			return true;
		} catch (IOException e) {
			Log.w(TAG, "config not loaded", e);
		} catch (JSONException e) {
			Log.w(TAG, "config not understood", e);
		}
		return false;
	}

	/**
	 * Adds each {"name","size"} object to files by name, so a name listed twice keeps the last
	 * size.
	 */
	public static void fill(Map<String, Long> files, JSONArray list) throws JSONException {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject file = list.getJSONObject(i);
			// A missing name or size throws JSONException, which makes readConfig fail as a whole.
			files.put(file.getString("name"), file.getLong("size"));
		}
	}

	public static byte[] get(String url) throws IOException {
		// The URL goes through UserPreferences.route before the connection is opened.
		HttpURLConnection connection = (HttpURLConnection) new URL(UserPreferences.route(url)).openConnection();
		try {
			// The connect timeout is 15 seconds and each read may wait up to 60 seconds.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			// Any status other than 200, redirects included, becomes an IOException that names the
			// code and URL.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			int read;
			// Copies the body in 16 KB chunks until read returns -1 at the end of the stream.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// The connection is disconnected in finally on both success and error.
			connection.disconnect();
		}
	}

	/**
	 * running is cleared at once on the calling thread, before the callback hears the result on
	 * the main thread.
	 */
	public void finish(final boolean success) {
		// A startDownload issued after this point can begin a new worker even before the client
		// sees the result.
		running = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (callback != null) {
						callback.onDownloadComplete(success);
					}
				} catch (RemoteException e) {
					Log.w(TAG, e);
				}
			}
		});
	}

	/**
	 * Every notify method follows this pattern: capture the values, post to the main thread, skip
	 * a null callback and log a RemoteException.
	 */
	public void notifyConfigParsed(final boolean parsed) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (callback != null) {
						callback.onConfigParsed(parsed);
					}
				} catch (RemoteException e) {
					Log.w(TAG, e);
				}
			}
		});
	}

	public void notifyStart(final boolean haveFilesToDownload) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (callback != null) {
						callback.onStartDownload(haveFilesToDownload);
					}
				} catch (RemoteException e) {
					Log.w(TAG, e);
				}
			}
		});
	}

	public void notifyProgress(final long current, final long total) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (callback != null) {
						callback.onProgress(current, total);
					}
				} catch (RemoteException e) {
					Log.w(TAG, e);
				}
			}
		});
	}

	public void notifyPause() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (callback != null) {
						callback.onServicePause();
					}
				} catch (RemoteException e) {
					Log.w(TAG, e);
				}
			}
		});
	}
}
