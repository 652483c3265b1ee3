/*
 * Declares an empty public class with no members at all.
 */
package com.cyvarix.core.result;

public class Placeholder {}
