/*
 * Groups FbCleanEntry items under a title, with an expanded flag.
 */
package com.cyvarix.clean.function.fbclean.bean;

import java.util.List;

public class FbCleanGroup {
    public List<FbCleanEntry> items;
    public boolean expanded;
    public String title;
}
