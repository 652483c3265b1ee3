/*
 * Plain holder; lines starts as an empty list, so lines can be added directly.
 */
package com.cyvarix.core.report.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of lines, such as a photo bucket's name and some of its image paths.
 */
public class ReportData {
    public String title;
    public List<String> lines = new ArrayList<>();
}
