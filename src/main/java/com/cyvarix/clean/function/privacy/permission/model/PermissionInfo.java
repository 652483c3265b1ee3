/*
 * A plain holder for one permission group row: its type index, display resources and strings, and
 * the apps in that group.
 */
package com.cyvarix.clean.function.privacy.permission.model;

import com.cyvarix.core.app.AppInfo;

import java.util.List;

public class PermissionInfo {

    public int type;

    public int iconRes;
    public String title;
    public String description;
    public int appCount;

    public boolean highlighted;

    public List<AppInfo> apps;
}
