/*
 * Wraps a list of photos in a single public field.
 */
package com.cyvarix.core.result;

import com.cyvarix.core.photo.PhotoBean;

import java.util.List;

public class DuplicateResult {

    /**
     * Stores the caller's list reference, not a copy.
     */
    public List<PhotoBean> photos;

    public DuplicateResult(List<PhotoBean> photos) {
        this.photos = photos;
    }
}
