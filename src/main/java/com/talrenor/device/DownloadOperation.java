/*
 * Copies camera files to local storage one at a time on an AsyncTask, behind a cancellable
 * progress dialog. Each iCatchMedia taken from the pool is saved under the app's video or photo
 * path by the SDK session's image operation, with a transfer channel opened and closed around
 * every file. A Timer estimates the current file's progress every second from the size of the
 * partial file on disk. Failed files that are shorter than expected are removed, and the listener
 * gets the success count on a normal finish or a cancel notice otherwise.
 */
package com.talrenor.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lannotix.wifi.WIFISDKSession;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.talrenor.medialibrary.OnDataOperationListener;
import com.talrenor.medialibrary.iCatchMedia;
import com.talrenor.model.MediaStuff;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.R;

import java.io.File;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadOperation {
    private Activity mContext;
    private LinkedList<MediaStuff> downloadPool;
    private DownloadAsynTask mTask;
    private int iType;
    private OnDataOperationListener mListener;

    private final static int ICATCH_TYPE = 1;

    public DownloadOperation(Activity context, LinkedList<MediaStuff> downloadPool) {
        this.mContext = context;
        this.downloadPool = downloadPool;
        // get(0) throws on an empty list, so the pool must hold at least one item; iType is always
        // ICATCH_TYPE.
        MediaStuff tStuff = downloadPool.get(0);
        iType = ICATCH_TYPE;
    }

    public void setOnDataOperationListener(OnDataOperationListener l) {
        mListener = l;
    }

    public void startDowload() {
        mTask = new DownloadAsynTask();
        mTask.execute(new Void[0]);
    }


    private class DownloadAsynTask extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog mProgressDlg;
        private Timer mTimer;

        /**
         * totalCount is fixed when the task is built; currentIndex counts started files and drives
         * the n/total text.
         */
        private int totalCount;
        private int currentIndex;
        private int successCount;

        /**
         * Written by the worker thread for the file in progress and read by the timer and the
         * cancel button; a null path means nothing is being written for the current item.
         */
        private String downloadFilePath;
        private long   downloadFileSize;

        private TimerTask mUpdateTask;
        boolean isEnableAudioTranscode = AppBase.getInstance().getAppDatabase().getBoolean(
                "user_enable_audio_transcode", false);

        public DownloadAsynTask() {

            createDownloadDialog();
            totalCount = downloadPool.size();

            mUpdateTask = new TimerTask() {
                @Override
                public void run() {
                    int progress = 0;
                    // Skips the estimate until a path and a non-zero size exist, which also avoids
                    // dividing by zero.
                    if (downloadFilePath != null && downloadFileSize != 0) {
                        File file = new File(downloadFilePath);
                        // Percent of the expected size already on disk: 2,500,000 of 10,000,000
                        // bytes gives 25. The multiply is done in long before the divide, so the
                        // ratio is not truncated to 0 first.
                        progress = (int)(file.length() * 100 / downloadFileSize);
                    }
                    publishProgress(progress);
                }
            };
            mTimer = new Timer();
        }

        private void createDownloadDialog() {
            mProgressDlg = new ProgressDialog(mContext);
            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDlg.setCancelable(false);
            mProgressDlg.setMessage(mContext.getString(R.string.please_wait));
            mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
                    mContext.getString(R.string.cancel_string),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // delete the partially downloaded file
                            if (downloadFilePath != null) {
                                File file = new File(downloadFilePath);
                                if (file.exists())
                                    file.delete();
                            }

                            // The loop stops once the current transfer returns; onCancelled then
                            // notifies the listener and stops the timer.
                            DownloadAsynTask.this.cancel(true);
                        }
                    });
            mProgressDlg.setIndeterminate(true);
            mProgressDlg.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bar_style));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDlg.show();
            // First estimate after 500 ms, then every 1000 ms; iType is always ICATCH_TYPE, so the
            // timer always runs.
            if (iType == ICATCH_TYPE)
                mTimer.schedule(mUpdateTask, 500, 1000);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            do {
                // Incremented before the transfer, so the third file shows as 3/total while it
                // downloads.
                currentIndex++;
                boolean isDSuccess = false;
                isDSuccess = downloadICatchMedia();

                if (isDSuccess)
                    successCount++;
                else if (downloadFilePath != null) {//删除下载失败的文件
                    File tFile = new File(downloadFilePath);
                    // Only a short file is removed; a failed transfer that left a full-size file
                    // keeps it.
                    if (tFile.exists() && tFile.length() < downloadFileSize)
                        tFile.delete();
                }

            } while (!downloadPool.isEmpty() && !isCancelled());
            return null;
        }

        private boolean downloadICatchMedia() {
            // The cast requires every pool entry to be an iCatchMedia.
            iCatchMedia tMedia = (iCatchMedia) downloadPool.pollFirst();
            ICatchFile iFile = tMedia.iFile;
            // Set before the name check, so the short-file test in doInBackground compares against
            // this item's size.
            downloadFileSize = iFile.getFileSize();
            String fileName = iFile.getFileName().trim();
            if (!isPlainFileName(fileName)) {
                // A rejected name clears the path, so neither the failure cleanup nor the cancel
                // button deletes anything for this item.
                downloadFilePath = null;
                return false;
            }
            // file type 2 is video
            if (iFile.getFileType() == 2) {
                downloadFilePath = AppBase.getInstance().getVideoPath() + fileName;
            } else {
                downloadFilePath = AppBase.getInstance().getPhotoPath() + fileName;
            }

            // The channel is opened and closed around every single file rather than once for the
            // batch.
            WIFISDKSession.getInstance().getImageOperation().openFileTransChannel();
            boolean isDSuccess = WIFISDKSession.getInstance().getImageOperation().downloadFileQuick(iFile, downloadFilePath);
            WIFISDKSession.getInstance().getImageOperation().closeFileTransChannel();
            if (!isDSuccess) {
                return false;
            }
            return true;
        }

        private boolean isPlainFileName(String fileName) {
            if (fileName == null || fileName.isEmpty()
                    || fileName.equals(".") || fileName.equals("..")) {
                return false;
            }
            // Accepts only a bare name: a/b.jpg gives getName b.jpg, which differs, so a name
            // containing a path separator is rejected.
            return fileName.equals(new File(fileName).getName());
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The bar stays indeterminate until the first timer tick.
            if (mProgressDlg.isIndeterminate())
                mProgressDlg.setIndeterminate(false);
            mProgressDlg.setMessage(String.format("%s...%d/%d",
                    mContext.getString(R.string.downloading), currentIndex, totalCount));
            // values[0] is the timer's percent; the dialog's max is never set, so ProgressDialog's
            // default of 100 applies.
            mProgressDlg.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (mTimer != null)
                mTimer.cancel();
            if (mProgressDlg.isShowing())
                mProgressDlg.dismiss();
            if (mListener != null)
                mListener.onOperationState(successCount);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(mListener != null) {
                mListener.onOperationCanceled();
            }
            // The timer is stopped here as well, since onPostExecute does not run after a cancel.
            if (mTimer != null)
                mTimer.cancel();
        }

    }
}
