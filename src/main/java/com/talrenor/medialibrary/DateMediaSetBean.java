/*
 * Groups media under one date label for list display, keeping items unique by name.
 */
package com.talrenor.medialibrary;

import com.talrenor.model.MediaStuff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DateMediaSetBean {
    public String dateStr;
    public List<MediaStuff> mediaSet;

    public DateMediaSetBean(String name) {
        dateStr = name;
        mediaSet = new ArrayList<MediaStuff>();
    }

    /**
     * Media whose name matches an existing item is skipped even if its other fields differ; adding
     * two items both named IMG1.JPG keeps only the first. The empty-list branch simply adds.
     */
    public void addMedia(MediaStuff media) {
        if (!mediaSet.isEmpty()) {
            boolean isExist = false;
            for (MediaStuff item : mediaSet) {
                if (item.getName().equals(media.getName())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                mediaSet.add(media);
            }
        } else {
            mediaSet.add(media);
        }
    }

    /**
     * Removes by equals and returns false when the item is absent; the int overload removes by
     * index and throws on an out-of-range index.
     */
    public boolean removeMedia(MediaStuff media) {
        if (mediaSet.contains(media)) {
            return mediaSet.remove(media);
        }
        return false;
    }

    public MediaStuff removeMedia(int position) {
        return mediaSet.remove(position);
    }

    public void sortByComparator(Comparator<MediaStuff> comparator) {
        Collections.sort(mediaSet, comparator);
    }
}
