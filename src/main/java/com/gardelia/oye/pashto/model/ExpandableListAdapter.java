/*
 * Declares an empty class with no fields or methods.
 */
package com.gardelia.oye.pashto.model;

public class ExpandableListAdapter {
}
