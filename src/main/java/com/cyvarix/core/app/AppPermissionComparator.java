/*
 * Orders apps by requested-permission count, largest first, so an app with 12 sorts before one
 * with 5.
 */
package com.cyvarix.core.app;

import java.util.Comparator;

public class AppPermissionComparator implements Comparator<AppInfo>
{
    public int compare(AppInfo lhs, AppInfo rhs)
    {
        return rhs.permissions.size() - lhs.permissions.size();
    }
}
