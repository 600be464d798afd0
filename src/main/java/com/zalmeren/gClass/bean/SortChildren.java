/*
 * Declares an empty class with no fields or methods.
 */
package com.zalmeren.gClass.bean;

public class SortChildren {
}
