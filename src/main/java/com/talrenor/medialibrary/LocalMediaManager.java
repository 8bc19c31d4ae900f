/*
 * Scans the app's video and photo folders on a background task, groups the files by the day they
 * were last modified, and exposes them as one flat list that album screens read by position. A
 * scan runs only after setDataHasChanged(true) marks the data stale; reloadData then starts it,
 * and the result replaces the shared list on the main thread before the listener is notified. When
 * grouping is requested, each day is preceded by a header entry of type UNKNOWN, which is why the
 * positional check and select-all skip that type. A separate edit pool holds the items currently
 * picked for batch actions.
 */
package com.talrenor.medialibrary;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.talrenor.model.MediaDateBean;
import com.talrenor.model.MediaStuff;
import com.talrenor.model.MediaType;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class LocalMediaManager implements IMediaDataSource {
    private static LocalMediaManager mInstance;
    private List<MediaStuff> localMediaList;
    private LinkedList<MediaStuff> editMediaList;
    /**
     * Set through setDataHasChanged; while false, reloadData only re-notifies with the existing
     * list. It is cleared again when each scan finishes.
     */
    private boolean needReload;
    /**
     * Blocks a second scan while one is running; a reload requested meanwhile is dropped, not
     * queued.
     */
    private boolean isLoading;
    /**
     * Number of day groups from the last accepted scan; when headers are built, the list holds
     * this many header entries besides the media.
     */
    private int iGroupCount;
    private OnDataSourceChange onChangedListener;
    private MediaStuff selectedMedia;

    private int videoCount, photoCount;
    private boolean bDirExist;

    /**
     * Created lazily on first call and then shared, so every album using it sees the same list and
     * edit pool.
     */
    public static LocalMediaManager getInstance() {
        if (mInstance == null) {
            mInstance = new LocalMediaManager();
        }
        return mInstance;
    }

    public LocalMediaManager() {
        localMediaList = new ArrayList<MediaStuff>();
        editMediaList = new LinkedList<MediaStuff>();
    }

    @Override
    public void setOnDataChangeListener(OnDataSourceChange listener) { onChangedListener = listener; }

    @Override
    public int getMediaCount() { return localMediaList.size(); }

    @Override
    public int getGroupCount() { return iGroupCount; }

    @Override
    public MediaStuff getMediaByPosition(int position) {
        if (position >= 0 && position < localMediaList.size()) {
            return localMediaList.get(position);
        }
        return null;
    }

    @Override
    public boolean isMediaByPosition(int position) {
        // True only for real media within bounds; day header entries (UNKNOWN) give false.
        return position >= 0 && position < localMediaList.size() && localMediaList.get(position).iType != MediaType.UNKNOWN;
    }

    @Override
    public List<MediaStuff> getMediaFileList() { return localMediaList; }

    @Override
    public void setCurrentSelectedMedia(MediaStuff media) { selectedMedia = media; }

    @Override
    public MediaStuff getSelectedMedia() { return selectedMedia; }

    @Override
    public boolean deleteMedia(MediaStuff delMedia) {
        // Removes the entry from the in-memory list only; no file is touched here, and the edit
        // pool keeps any reference it held.
        if (localMediaList.contains(delMedia)) {
            return localMediaList.remove(delMedia);
        }
        return false;
    }

    @Override
    public int getVideoCount() { return videoCount; }

    @Override
    public int getPhotoCount() { return photoCount; }

    @Override
    public void setDataHasChanged(boolean bHasChanged) { needReload = bHasChanged; }

    @Override
    public void reloadData(boolean isGroup) {
        // A stale flag starts a scan unless one is running; otherwise the listener is told at
        // once, so callers can call this on every refresh without rescanning.
        if (needReload) {
            if (!isLoading) {
                isLoading = true;
                new LocalScanOperation(isGroup).execute();
            }
        } else {
            if (onChangedListener != null) {
                onChangedListener.notifyDataChanged();
            }
        }

    }

    @Override
    public int changeEditPool(MediaStuff media) {
        // Toggles membership, matched by equals: an item not yet in the pool is added, one already
        // in it is removed. The returned size lets callers show, for example, 3 picked after the
        // third add.
        if (editMediaList.isEmpty()) {
            editMediaList.add(media);
        } else if (editMediaList.contains(media)) {
            editMediaList.remove(media);
        } else {
            editMediaList.add(media);
        }
        return editMediaList.size();
    }

    @Override
    public LinkedList<MediaStuff> getEditPool() { return editMediaList;
    }

    @Override
    public void setAllSelected(boolean isSelected) {
        // The pool is rebuilt from scratch, so after deselecting all it is empty and every media
        // item's isSelected is false; headers and PREVIEW entries are never flagged or pooled.
        editMediaList.clear();
        for (MediaStuff temp : localMediaList) {
            if (temp.iType != MediaType.UNKNOWN && temp.iType != MediaType.PREVIEW) {
                temp.isSelected = isSelected;
                if (isSelected) {
                    editMediaList.add(temp);
                }
            }
        }
        if (onChangedListener != null) {
            onChangedListener.notifyDataChanged();
        }
    }

    /**
     * Reads both folders off the main thread into tempList, then publishes the result in
     * onPostExecute. reloadData creates a new instance for each scan.
     */
    class LocalScanOperation extends AsyncTask<Void, Integer, Integer> {
        private boolean needGroup;
        private List<DateMediaSetBean> tempList;
        private Comparator<MediaStuff> mDateComparator;
        private Comparator<DateMediaSetBean> mDateMediaComparator;
        private FileFilter mp4Filter, imgFilter;


        public LocalScanOperation(boolean isGroup) {
            needGroup = isGroup;
            tempList = new ArrayList<DateMediaSetBean>();

            // Newest first within a day, by each item's getDate().
            mDateComparator = new Comparator<MediaStuff>() {
                @Override
                public int compare(MediaStuff o1, MediaStuff o2) {
                    return o2.getDate().compareTo(o1.getDate());
                }
            };
            // Day keys are fixed-width yyyyMMdd digit strings, so descending string order puts the
            // newest day first.
            mDateMediaComparator = new Comparator<DateMediaSetBean>() {
                @Override
                public int compare(DateMediaSetBean o1, DateMediaSetBean o2) {
                    return o2.dateStr.compareTo(o1.dateStr);
                }
            };

            // Directories are rejected, and the name is lower-cased before the name test.
            mp4Filter = new FileFilter() {
                public boolean accept(File sourceFile) {
                    if (sourceFile.isFile()) {
                        String strFileName = sourceFile.getName().toLowerCase();
                        return Tools.isVideoFile(strFileName);
                    }
                    return false;
                }
            };
            imgFilter = new FileFilter() {
                public boolean accept(File sourceFile) {
                    if (sourceFile.isFile()) {
                        String strFileName = sourceFile.getName().toLowerCase();
                        return Tools.isImageFile(strFileName);
                    }
                    return false;
                }
            };
        }

        // 查找指定日期所在的组
        protected DateMediaSetBean findSameDaySet(String picTimes) {
            // Linear search over the existing groups; if the key matches none, a new group is
            // appended, so each day key maps to one group.
            DateMediaSetBean temp = null;
            if (!tempList.isEmpty()) {
                for (DateMediaSetBean group : tempList) {
                    if (group.dateStr.equals(picTimes))
                        temp = group;
                }
            }
            if (temp == null) {
                temp = new DateMediaSetBean(picTimes);
                tempList.add(temp);
            }
            return temp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // These counters and bDirExist belong to the outer manager and are written from the
            // background thread.
            videoCount = 0;
            photoCount = 0;
            File videoPath = new File(AppBase.getInstance().getVideoPath());
            // Photos are only read inside this branch; a missing video folder ends the scan with 0
            // and a failure report.
            if (videoPath.exists()) {
                bDirExist = true;

                File[] fileList = videoPath.listFiles(mp4Filter);
                // Counts every file the filter accepted, including the tiny files skipped below. A
                // folder that cannot be listed gives null and counts as empty.
                videoCount = (fileList == null) ? 0 : fileList.length;
                if (videoCount > 0) {
                    for (File mediaFile : fileList) {
                        // Files of 0.001 MiB (about 1048 bytes) or less are skipped: a 1000-byte
                        // file gives about 0.00095 and is skipped, a 2048-byte file gives about
                        // 0.00195 and is kept.
                        if((mediaFile.length() / 1024f / 1024f) <= 0.001f) continue;
                        // Grouped by the file's last-modified day, not by any date stored inside
                        // the file.
                        DateMediaSetBean group = findSameDaySet(Tools.longTimeFormat(mediaFile.lastModified() ,"yyyyMMdd"));
                        LocalMedia media = new LocalMedia(MediaType.LOCAL_VIDEO, mediaFile);
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(mediaFile.getPath());
                            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // A missing width or height makes valueOf throw; the catch then leaves
                            // width, height and duration at whatever LocalMedia set, and the clip
                            // is still added to its group.
                            media.iWidth = Integer.valueOf(width);
                            media.iHeight = Integer.valueOf(height);
                            media.vDuration = (duration == null)? 0 : Integer.valueOf(duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Released in its own try so it also runs after a failed extraction.
                        try { mmr.release(); } catch (Exception e) { e.printStackTrace(); }
                        group.addMedia(media);
                    }
                }

                File photoPath = new File(AppBase.getInstance().getPhotoPath());
                if (photoPath.exists()) {
                    fileList = photoPath.listFiles(imgFilter);
                    photoCount = (fileList == null) ? 0 : fileList.length;
                    if (photoCount > 0) {
                        for (File mediaFile : fileList) {
                            if((mediaFile.length() / 1024f / 1024f) <= 0.001f) continue;
                            DateMediaSetBean group = findSameDaySet(Tools.longTimeFormat(mediaFile.lastModified() ,"yyyyMMdd"));
                            LocalMedia media = new LocalMedia(MediaType.LOCAL_PHOTO, mediaFile);
                            // Index 0 is the width and index 1 the height.
                            int[] wAndh = Tools.GetPhotoResolution(mediaFile.getPath());
                            media.iWidth = wAndh[0];
                            media.iHeight = wAndh[1];
                            group.addMedia(media);
                        }
                    }
                }
            } else {
                bDirExist = false;
                return 0;
            }
            // 对各天图片集合进行降序排序
            Collections.sort(tempList, mDateMediaComparator);
            // 对各天图片集合中的图片进行降序排序
            for (DateMediaSetBean group : tempList) {
                group.sortByComparator(mDateComparator);
            }
            // Number of day groups, which onPostExecute stores as iGroupCount.
            return tempList.size();
        }

        @Override
        protected void onPostExecute(Integer groupCount) {
            super.onPostExecute(groupCount);
            // Runs on the main thread, so the shared list is only replaced here and never while
            // the scan is running.
            if (!bDirExist) {
                if (onChangedListener != null)
                    onChangedListener.loadDataFailed(0);
            } else if (onChangedListener == null || onChangedListener.isAllowedChange()) {
                localMediaList.clear();
                iGroupCount = groupCount;
                // With zero groups the list stays cleared and the listener is still notified of
                // the empty result.
                if (iGroupCount > 0) {
                    for (DateMediaSetBean group : tempList) {
                        if (needGroup) {
                            // Header entry carrying the day key, placed ahead of that day's media.
                            localMediaList.add(new MediaDateBean(MediaType.UNKNOWN, group.dateStr));
                        }
                        localMediaList.addAll(group.mediaSet);
                    }
                    tempList.clear();
                }
                if (onChangedListener != null) {
                    onChangedListener.notifyDataChanged();
                }
            }
            isLoading = false;
            needReload = false;
        }

    }

}
