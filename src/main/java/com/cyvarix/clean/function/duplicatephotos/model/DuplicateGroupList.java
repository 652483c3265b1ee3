/*
 * Wraps a list of PhotoBean groups in one public field and keeps the constructor's list reference
 * without copying it.
 */
package com.cyvarix.clean.function.duplicatephotos.model;

import com.cyvarix.core.photo.PhotoBean;

import java.util.List;

public class DuplicateGroupList {
    public List<List<PhotoBean>> groups;

    public DuplicateGroupList(List<List<PhotoBean>> groups) {
        this.groups = groups;
    }
}
