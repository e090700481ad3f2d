/*
 * Abstract Service that, when first created, starts one background task to download each
 * remote-to-local file pair supplied by the subclass. Progress, failure, cancellation and
 * completion are all posted as notifications under the single SERVICE_ID, so each one replaces the
 * one before. A static isRunning flag keeps a second onCreate in the same process from starting
 * another task. onDestroy cancels the task and clears the flag. Subclasses supply the file map,
 * icon, flags, the activity opened from the notification and the finish callback, and may override
 * the progress view and the timeouts.
 */
package com.alrono.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

abstract class FileDownloadService extends Service {
    public static final int SERVICE_ID = 1052932;
    public static final int BYTES_BUFFER_SIZE = 32768;
    /**
     * Static, so the flag is shared by every instance in the process.
     */
    protected static boolean isRunning = false;
    private NotificationManager notificationManager;
    private final IBinder binder = new FileDownloadBinder();
    private AsyncDownloadTask task = null;
    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        // A second onCreate while the flag is set returns before creating a task, leaving
        // notificationManager and task unset in that instance.
        if (!isRunning) {
            isRunning = true;
        } else { // service is already running
            return;
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        task = new AsyncDownloadTask();
        task.execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the download itself is
        // started by onCreate, not here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // AsyncTask
        if (task != null) {
            if (!task.isCancelled()) {
                // Cancelling with interruption lets doInBackground stop at its next isCancelled
                // check and makes onCancelled run instead of onPostExecute.
                task.cancel(true);
            }
        }
        isRunning = false;
    }

    public class FileDownloadBinder extends Binder {
        FileDownloadService getService() {
            return FileDownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Called about every 20th buffer during a download; returning null makes the task post the
     * default two-line text notification instead.
     */
    protected RemoteViews getProgressView(int currentNumFile, int totalNumFiles, int currentReceivedBytes, int totalNumBytes) {
        // override this when you wanna make your own custom progress view
        return null;
    }

    /**
     * Posting under the fixed SERVICE_ID replaces any earlier notification, and tapping it opens
     * the subclass activity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    protected void showNotification(String tickerMessage, String line1, String line2) {
        Notification noti = new Notification(getNotificationIcon(), tickerMessage, System.currentTimeMillis());
        Intent intent = new Intent(this, getIntentForLatestInfo());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent, 0);
        noti.setLatestEventInfo(getApplicationContext(), line1, line2, pendIntent);
        noti.flags = getNotificationFlag();
        notificationManager.notify(SERVICE_ID, noti);
    }

    /**
     * Same as the text variant, but the layout comes from remoteView and the PendingIntent is set
     * directly as contentIntent.
     */
    protected void showNotification(RemoteViews remoteView, String tickerMessage) {
        Notification noti = new Notification(getNotificationIcon(), tickerMessage, System.currentTimeMillis());
        noti.contentView = remoteView;
        Intent intent = new Intent(this, getIntentForLatestInfo());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        noti.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        noti.flags = getNotificationFlag();
        notificationManager.notify(SERVICE_ID, noti);
    }

    private class AsyncDownloadTask extends AsyncTask<Void, Void, Void> { // <Params, Progress, Result>
        /**
         * Keys are remote URLs and values are local paths; HashMap iteration gives no fixed
         * download order.
         */
        private HashMap<String,String> targetFiles = null; // remote path : local path
        private HashMap<String,String> failedFiles = null; // remote path : local path
        private int successCount;
        private int numTotalFiles;

        /**
         * Runs on the UI thread before doInBackground, so the target map and the total count are
         * fixed here, before any download starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            successCount = 0;
            targetFiles = getTargetFiles();
            numTotalFiles = targetFiles.size();
            failedFiles = new HashMap<String,String>();
        }

        /**
         * Opens a separate connection only to read Content-Length, which is -1 when the server
         * gives none; any exception also yields -1.
         */
        public int getFileSizeAtURL(final URL url) {
            try {
                HttpURLConnection http=(HttpURLConnection)url.openConnection();
                int filesize=http.getContentLength();
                http.disconnect();
                return filesize;
            } catch (Exception e) {
                return -1;
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            for (Map.Entry<String, String> entry : targetFiles.entrySet()) {
                final String remoteFilepath = entry.getKey();
                final String localFilepath = entry.getValue();
                try {
                    if (!isCancelled()) {
                        final URL url = new URL(remoteFilepath);
                        final int filesize = getFileSizeAtURL(url);
                        int loopCount = 0;
                        // A size of 0 or -1 skips the file and records it as failed, without a
                        // failure notification.
                        if (filesize > 0) { // filesize exists
                            final URLConnection connection = url.openConnection();
                            connection.setConnectTimeout(getConnectTimeout());
                            connection.setReadTimeout(getReadTimeout());
                            final BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
                            final FileOutputStream fos = new FileOutputStream(new File(localFilepath));
                            try {
                                int bytesRead = 0, totalBytesRead = 0;
                                final byte[] bytes = new byte[BYTES_BUFFER_SIZE];
                                // Cancellation is checked before every read, so a cancelled task
                                // stops mid-file.
                                while (!isCancelled() && (bytesRead = bis.read(bytes)) != -1) {
                                    totalBytesRead += bytesRead;
                                    fos.write(bytes, 0, bytesRead);
                                    // The post-increment makes reads 1, 21, 41 and so on draw
                                    // progress; with 32 KB buffers that is at most about 640 KB
                                    // between updates.
                                    if (!isCancelled() && (loopCount++) % 20 == 0) {
                                        // draw progress while downloading
                                        RemoteViews view = getProgressView(successCount + 1, numTotalFiles, totalBytesRead, filesize);
                                        if (view == null) { // generate default progress view
                                            String line2 = String.format("Download Progress (%d / %d)", successCount + 1, numTotalFiles);
                                            String line3 = String.format("%s / %s", getStringByteSize(totalBytesRead), getStringByteSize(filesize));
                                            if (!isCancelled()) {
                                                showNotification("Downloading File(s)", line2, line3);
                                            }
                                        } else {
                                            if (!isCancelled()) {
                                                showNotification(view, "Downloading File(s)");
                                            }
                                        }
                                    }
                                }
                            } finally {
                                fos.close();
                                bis.close();
                            }
                            // A cancel during the loop returns without counting the file as a
                            // success.
                            if (isCancelled()) {
                                return null;
                            }
                            successCount ++;
                        } else {
                            failedFiles.put(remoteFilepath, localFilepath);
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) { // MalformedURLException, IOException
                    showNotification("Download Failed", "Download Progress", "Failed: " + new File(remoteFilepath).getName());
                    failedFiles.put(remoteFilepath, localFilepath);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            showNotification("Download Cancelled", "Download Progress", "Cancelled");
        }

        @Override
        protected void onPostExecute(Void arg0) {
            super.onPostExecute(arg0);
            // The subclass callback runs before the final notification, e.g. 5 targets with 3
            // successes give "Finished (2 download(s) failed)".
            onFinishDownload(successCount, failedFiles);
            String line2;
        	if (successCount != numTotalFiles) {
        		line2 = String.format("Finished (%d download(s) failed)", numTotalFiles - successCount);
        	} else {
        		line2 = "Finished";
        	}
            showNotification("Download Finished", "Download Progress", line2);
        }
    }

    /**
     * In milliseconds; applied to the download connection but not to the size probe.
     */
    protected int getConnectTimeout() {
        return 1000;
    }

    protected int getReadTimeout() {
        return 1000;
    }

    /**
     * Thresholds are strict: 1024 gives "1024 B", 1536 gives "1.5 KB", 1048576 gives "1024.0 KB"
     * and 2621440 gives "2.5 MB".
     */
    protected String getStringByteSize(int numBytes) {
        if (numBytes > 1024 * 1024) {
            return String.format("%.1f MB", numBytes / 1048576.f);
        } else if (numBytes > 1024) {
            return String.format("%.1f KB", numBytes / 1024.f);
        } else {
            return String.format("%d B", numBytes);
        }
    }

    protected abstract Class<?> getIntentForLatestInfo();
    protected abstract HashMap<String,String> getTargetFiles(); // <remote_path, local_path>
    protected abstract int getNotificationIcon();
    protected abstract int getNotificationFlag();
    /**
     * Receives the number of files fully downloaded and the remote-to-local map of those skipped
     * or failed.
     */
    protected abstract void onFinishDownload(int numSuccessCount, HashMap<String,String> failedFiles);
}
