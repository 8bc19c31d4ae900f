/*
 * Lazily created singleton holding the camera's media list for the album screens. reloadData
 * starts a CameraScanOperation only when the data is flagged as changed and no scan is running;
 * otherwise it just notifies the listener. The task fetches files through WIFISDKSession in the
 * background and sorts photos and videos into per-day sets. On the UI thread it flattens them into
 * remoteMediaList, with a date header before each day. A separate edit pool holds items chosen for
 * deletion.
 */
package com.talrenor.medialibrary;

import android.os.AsyncTask;

import com.lannotix.wifi.WIFISDKSession;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.talrenor.model.MediaDateBean;
import com.talrenor.model.MediaStuff;
import com.talrenor.model.MediaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class iCatchMediaManager implements IMediaDataSource {
    private static iCatchMediaManager mInstance = null;
    /**
     * Flattened list of one MediaDateBean header of type UNKNOWN per day, followed by that day's
     * media; every position-based method indexes this list, headers included, and so does
     * getMediaCount.
     */
    private List<MediaStuff> remoteMediaList = new ArrayList<>();
    private LinkedList<MediaStuff> editMediaList = new LinkedList<>();
    private MediaStuff selectedMedia;
    /**
     * needReload starts false, so reloadData only notifies until setDataHasChanged(true) is
     * called; isLoading keeps a second scan from starting while one runs.
     */
    private boolean needReload,isLoading;
    private OnDataSourceChange onChangedListener;
    private int iGroupCount;
    private int videoCount;
    private int photoCount;


    public static iCatchMediaManager getInstance(){
        if (mInstance == null){
            mInstance = new iCatchMediaManager();
        }
        return mInstance;

    }

    @Override
    public void setOnDataChangeListener(OnDataSourceChange listener) {
        onChangedListener = listener;
    }

    @Override
    public int getMediaCount() {
        return remoteMediaList.size();
    }


    @Override
    public int getGroupCount() {
        return iGroupCount;
    }

    @Override
    public MediaStuff getMediaByPosition(int position) {
        // An out-of-range position gives null; a header position gives the header bean, which
        // isMediaByPosition tells apart.
        if(position < 0 || position >= remoteMediaList.size()){
            return null;
        }else{
            return remoteMediaList.get(position);
        }
    }

    @Override
    public boolean isMediaByPosition(int position) {
        if(position < 0 || position >= remoteMediaList.size() ||
                remoteMediaList.get(position).iType == MediaType.UNKNOWN){
            return false;
        }
        return  true;
    }


    @Override
    public List<MediaStuff> getMediaFileList() {
        // Returns the live list itself, so changes made by the caller alter the manager's data.
        return remoteMediaList;
    }

    @Override
    public void setCurrentSelectedMedia(MediaStuff mediaStuff) {
        selectedMedia = mediaStuff;
    }

    @Override
    public MediaStuff getSelectedMedia() {
        return selectedMedia;
    }

    @Override
    public void setDataHasChanged(boolean isChanged) {
        needReload = isChanged;
    }

    @Override
    public boolean deleteMedia(MediaStuff mediaStuff) {
        // Removes only from remoteMediaList; the edit pool, the counts and the day headers stay
        // untouched.
        if(remoteMediaList.contains(mediaStuff)) {
            return remoteMediaList.remove(mediaStuff);
        }else{
            return false;
        }
    }

    @Override
    public void reloadData(boolean isGroup) {
        // With needReload false this only notifies. If a scan is already running, the call is
        // dropped and that task notifies when it finishes. isGroup is not used.
        if(needReload){
            if(!isLoading) {
                isLoading = true;
                CameraScanOperation mCameraScanOperation = new CameraScanOperation();
                mCameraScanOperation.execute();
            }
        }else{
            if(onChangedListener != null){
                onChangedListener.notifyDataChanged();
            }
        }
    }

    @Override
    public int changeEditPool(MediaStuff mEditPhoto) {
        // Toggles membership and returns the new size: with pool [a], passing a gives 0, while
        // passing b gives [a, b] and 2.
        if(editMediaList.isEmpty()){
            editMediaList.add(mEditPhoto);
        }else{
            if(editMediaList.contains(mEditPhoto)){
                editMediaList.remove(mEditPhoto);
            }else{
                editMediaList.add(mEditPhoto);
            }
        }
        return editMediaList.size();
    }


    @Override
    public LinkedList<MediaStuff> getEditPool() {
        return editMediaList;
    }

    @Override
    public void setAllSelected(boolean isSelected) {
        // The pool is rebuilt from scratch: false leaves it empty, while true fills it, in list
        // order, with every item except headers and PREVIEW entries.
        editMediaList.clear();
        for (MediaStuff stuff:remoteMediaList){
            if(stuff.iType != MediaType.UNKNOWN && stuff.iType != MediaType.PREVIEW){
                stuff.isSelected = isSelected;
                if(isSelected){//初始化的时候，当前选中的列表数是0 ，如果全选，则将此时所有的stuff加入edit pool 中
                    editMediaList.add(stuff);
                }
            }
        }
        if(onChangedListener != null){
            onChangedListener.notifyDataChanged();
        }
    }

    @Override
    public int getVideoCount() {
        return videoCount;
    }

    @Override
    public int getPhotoCount() {
        return photoCount;
    }

    /**
     * Inner task that writes the manager's fields directly; tempList belongs to this run only, so
     * each scan starts with no day sets.
     */
    class CameraScanOperation extends AsyncTask<Void, Integer, Integer> {
        private List<DateMediaSetBean> tempList = new ArrayList<>();

        private Comparator<MediaStuff> mDateComparator = new Comparator<MediaStuff>() {
            @Override
            public int compare(MediaStuff o1, MediaStuff o2) {
                //大的在前面
                return o2.getName().compareTo(o1.getName());
            }
        };
        private Comparator<DateMediaSetBean> mDateMediaComparator = new Comparator<DateMediaSetBean>() {
            @Override
            public int compare(DateMediaSetBean o1, DateMediaSetBean o2) {
                //大的在前面
                return o2.dateStr.compareTo(o1.dateStr);
            }
        };
        protected DateMediaSetBean findSameDaySet(String dateStr) {
            DateMediaSetBean r = null;
            //search the set for this date, if not found create a new one.
            if (!tempList.isEmpty()) {
                for (DateMediaSetBean s:tempList){
                    if(s.dateStr.equals(dateStr)){
                        r = s;
                        break;
                    }
                }
            }

            //not find.create a new one.
            if(r == null ){
                r = new DateMediaSetBean(dateStr);
                tempList.add(r);
            }
            return r;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            List<ICatchFile> fileList = new ArrayList<>();
            int count = 0;
            if ( WIFISDKSession.getInstance().checkWifiConnection()){
                // Up to three fetches while the result is null or empty, sleeping 200 ms after
                // each miss (about 600 ms at most); the first non-empty list ends the loop.
                while (true) {
                    fileList = WIFISDKSession.getInstance().getImageOperation().getFileList(15);
                    if(fileList == null || fileList.isEmpty()) {
                        count++;
                        try {
                            Thread.sleep(200);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (count >= 3 ) {
                            break;
                        }
                    } else{
                        break;
                    }
                }

                // The counts reset only when the connection check passes, and they are written on
                // the background thread.
                videoCount = 0;
                photoCount = 0;
                if(fileList != null && !fileList.isEmpty()){
                    for (ICatchFile file:fileList){
                        String filename = file.getFileName();
                        String dateStr = "20180101";
                        if (filename.length() > 8) {
                            dateStr = filename.substring(0, 8);
                        }
                        // The day set is created before the type check, so a file that is neither
                        // type 1 (photo) nor type 2 (video) can leave an empty set. That set still
                        // counts as a group and gets a header.
                        DateMediaSetBean dms = findSameDaySet(dateStr);
                        if(file.getFileType() == 1 ||
                                file.getFileType() == 2){
                            if(file.getFileType() == 2){
                                videoCount++;
                            }else {
                                photoCount++;
                            }
                            dms.addMedia(new iCatchMedia(file));
                        }
                    }
                    // Days sort in descending key order, then the items within each day in
                    // descending name order.
                    Collections.sort(tempList, mDateMediaComparator);
                    for(DateMediaSetBean dms : tempList){
                        dms.sortByComparator(mDateComparator);
                    }
                }
            }
            // The group count is 0 when the connection check fails or no file came back.
            return tempList.size();
        }


        @Override
        protected void onPostExecute(Integer groupCount) {
            super.onPostExecute(groupCount);
            // Without a listener, or when it refuses the change, the result is dropped and the old
            // list stays, yet needReload is still cleared below.
            if(onChangedListener != null && onChangedListener.isAllowedChange()) {
                remoteMediaList.clear();
                iGroupCount = groupCount;
                if (iGroupCount > 0) {
                    for (DateMediaSetBean photoMediaSet:tempList){
                        remoteMediaList.add(new MediaDateBean(MediaType.UNKNOWN,photoMediaSet.dateStr));
                        remoteMediaList.addAll(photoMediaSet.mediaSet);
                    }
                    tempList.clear();
                }
                if(onChangedListener != null){
                    onChangedListener.notifyDataChanged();
                }
            }
            // Cleared on every completion, so the next reloadData only notifies until the data is
            // flagged as changed again.
            needReload = false;
            isLoading = false;
        }
    }

}
