/*
 * Removes media items one at a time on an AsyncTask while a progress dialog counts the finished
 * ones. startDeleteLocal also removes each item from LocalMediaManager and startDeleteRemote from
 * iCatchMediaManager; both call deleteSelf on the item first and count a success when it returns
 * true. The dialog's cancel button notifies the listener and cancels the task, which stops after
 * the item in progress. A normal finish dismisses the dialog and reports state 1 to the listener.
 */
package com.talrenor.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talrenor.medialibrary.LocalMediaManager;
import com.talrenor.medialibrary.OnDataOperationListener;
import com.talrenor.medialibrary.iCatchMediaManager;
import com.talrenor.model.MediaStuff;
import com.talrenor.wificamera.R;

import java.util.LinkedList;

/**
 * Deletes every MediaStuff in the given pool on a background task behind a modal progress dialog.
 * The pool is drained as items are processed, so the caller's list ends up empty unless the
 * user cancels; the items not yet processed then stay in it.
 */
public class DeleteOperation {
    private static final int INFOTM_TYPE = 0;
    private static final int ICATCH_TYPE = 1;

    private Activity mContext;
    private LinkedList<MediaStuff> deletePool;
    private int iType;
    private DeleteAsynTask mTask;
    private OnDataOperationListener mListener;

    /**
     * Shared with the inner task and reset by each new task's constructor; only totalCount and
     * finishCount reach the dialog.
     */
    private int totalCount;
    private int finishCount;
    private int successCount;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };


    public DeleteOperation(Activity context, LinkedList<MediaStuff> deletePool) {
        this.mContext = context;
        this.deletePool = deletePool;
        // get(0) throws on an empty list, so the pool must hold at least one item.
        MediaStuff tStuff = deletePool.get(0);
        iType = ICATCH_TYPE;
    }

    public void startDeleteLocal() {
        mTask = new DeleteAsynTask(false);
        mTask.execute(new Void[0]);
    }

    public void startDeleteRemote() {
        mTask = new DeleteAsynTask(true);
        mTask.execute(new Void[0]);
    }

    public void setOnDataOperationListener(OnDataOperationListener l) {
        mListener = l;
    }


    private class DeleteAsynTask extends AsyncTask<Void, Integer, Integer> {

        ProgressDialog mProgressDlg;
        boolean isRemote;
        boolean isDeleting;

        public DeleteAsynTask(boolean isRemote) {
            this.isRemote = isRemote;
            // Taken when the task is built; items added to the pool later still get deleted but
            // push the count past the dialog's max.
            totalCount = deletePool.size();
            finishCount = 0;
            successCount = 0;
            createDeleteDialog();
        }

        private void createDeleteDialog() {
            mProgressDlg = new ProgressDialog(mContext);
            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back presses cannot close the dialog; only the cancel button ends the task early.
            mProgressDlg.setCancelable(false);
            mProgressDlg.setMessage(mContext.getString(R.string.please_wait));
            mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel_string),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.onOperationCanceled();
                            }
                            // Passing true interrupts the worker, so a pending sleep throws and is
                            // printed, then the loop sees isCancelled and stops; onPostExecute is
                            // skipped, so no state is reported.
                            DeleteAsynTask.this.cancel(true);
                        }
                    });
            // Indeterminate until the first item finishes; onProgressUpdate then switches to a
            // count out of totalCount.
            mProgressDlg.setIndeterminate(true);
            mProgressDlg.setMax(totalCount);
            mProgressDlg.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bar_style));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDlg.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (!isRemote) {
                // The do-while deletes one item before testing the pool, which relies on the
                // non-empty pool the constructor requires.
                do {
                    deleteLocalMedia();
                } while (!deletePool.isEmpty() && !isCancelled());
            } else {
                do {
                    deleteICatchMedia();
                } while (!deletePool.isEmpty() && !isCancelled());
            }
            return null;
        }

        private void deleteLocalMedia() {
            MediaStuff tmpStuff = deletePool.pollFirst();
            // Only the deleteSelf result counts as success; the manager entry is removed whether
            // or not it succeeded.
            boolean isFSuccess = tmpStuff.deleteSelf();
            LocalMediaManager.getInstance().deleteMedia(tmpStuff);
            if (isFSuccess) successCount++;

            finishCount++;
            // Sends the running count, e.g. 3 after the third item, which the dialog shows as 3 of
            // totalCount.
            publishProgress(finishCount);
            try {
                // Waits 500 ms between local deletions; the remote path waits 300 ms.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        private void deleteICatchMedia() {
            MediaStuff tmpStuff = deletePool.pollFirst();
            boolean isFSuccess = tmpStuff.deleteSelf();
            if (isFSuccess) successCount++;

            finishCount++;
            publishProgress(finishCount);
            // Here the progress is published before the manager removal, the reverse of the local
            // order.
            iCatchMediaManager.getInstance().deleteMedia(tmpStuff);
            try {
                Thread.sleep(300);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // True only on the first update: the bar leaves indeterminate mode and the message is
            // replaced once.
            if (mProgressDlg.isIndeterminate()) {
                mProgressDlg.setMessage("Start Delete...");
                mProgressDlg.setIndeterminate(false);
            }
            mProgressDlg.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (mProgressDlg.isShowing())
                mProgressDlg.dismiss();
            // Reports the fixed value 1, not successCount.
            if (mListener != null)
                mListener.onOperationState(1);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
