package com.talrenor.medialibrary;

import com.talrenor.model.MediaStuff;

import java.util.LinkedList;
import java.util.List;

/**
 * Media list contract used by the browser and the grid. It exposes counts, selection, the edit
 * pool and change notification.
 */
public interface IMediaDataSource {
    /**
     * The isGroup flag asks for a date header row before each day's media; the camera source
     * always adds them.
     */
    void reloadData(boolean isGroup);
    MediaStuff getMediaByPosition(int position);
    MediaStuff getSelectedMedia();
    int getMediaCount();
    int getPhotoCount();
    int getVideoCount();
    int getGroupCount();
    boolean isMediaByPosition(int position);
    void setCurrentSelectedMedia(MediaStuff media);
    int changeEditPool(MediaStuff media);
    boolean deleteMedia(MediaStuff media);
    LinkedList<MediaStuff> getEditPool();
    void setDataHasChanged(boolean changed);
    void setAllSelected(boolean isAll);
    void setOnDataChangeListener(OnDataSourceChange listener);
    List<MediaStuff> getMediaFileList();
}
