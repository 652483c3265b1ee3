/*
 * Returns its argument unchanged, null included, giving callers one place to pass names through
 * before lookups.
 */
package com.cyvarix.core.clean.db;

/**
 * The junk database stores package names in the installed-package form, so they pass unchanged.
 */
public class PackageNames {

    public static String toStandardName(String packageName) {
        return packageName;
    }
}
