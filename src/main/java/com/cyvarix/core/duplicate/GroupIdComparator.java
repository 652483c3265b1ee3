/*
 * Orders photos by row index, ascending. The raw Comparator casts both arguments to PhotoBean.
 */
package com.cyvarix.core.duplicate;

import com.cyvarix.core.photo.PhotoBean;

import java.util.Comparator;

public class GroupIdComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareGroupId((PhotoBean) o1, (PhotoBean) o2);
    }

    public int compareGroupId(PhotoBean p1, PhotoBean p2) {
        return p1.getRowIndex() - p2.getRowIndex();
    }
}
