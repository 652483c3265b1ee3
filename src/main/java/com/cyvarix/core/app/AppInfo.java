/*
 * Holds one package's application metadata, requested permission names and a flag for sensitive
 * permissions.
 */
package com.cyvarix.core.app;

import android.content.pm.ApplicationInfo;

import java.io.Serializable;
import java.util.List;

public class AppInfo implements Serializable
{
    public ApplicationInfo applicationInfo;
    public String packageName;
    public List<String> permissions;
    public boolean sensitive;
}
