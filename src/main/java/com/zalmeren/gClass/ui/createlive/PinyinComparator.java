/*
 * Orders learning circles by their sortLetters string and places the "#" group after all others.
 */
package com.zalmeren.gClass.ui.createlive;

import com.zalmeren.gClass.bean.LearningCircle;

import java.util.Comparator;

/**
 * 拼音比较器
 *
 */

public class PinyinComparator implements Comparator<LearningCircle> {

	@Override
	public int compare(LearningCircle o1, LearningCircle o2) {
		// Example: "A" against "#" returns -1, so "#" sorts last; two "#" values are equal, and
		// all other pairs use String.compareTo, which is case-sensitive. A null sortLetters on the
		// left-hand object throws.
		if (o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")) {
			return 0;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}

	}
}
