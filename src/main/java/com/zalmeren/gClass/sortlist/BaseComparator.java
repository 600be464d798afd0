/*
 * Orders sort models so every entry whose first letter is "#" sorts after all others; within
 * either group, entries compare by their whole spelling.
 */
package com.zalmeren.gClass.sortlist;

import java.util.Comparator;

/**
 * 按首字母进行排列，首字母为"#"的排在最后
 */
public class BaseComparator<T> implements Comparator<BaseSortModel<T>> {

	public int compare(BaseSortModel<T> o1, BaseSortModel<T> o2) {
		// 根据名字首字母进行排序
		if (o1.getFirstLetter().equals("#")) {
			if (o2.getFirstLetter().equals("#")) {
				return o1.getWholeSpell().compareTo(o2.getWholeSpell());
			} else {
				return 1;
			}
		} else if (o2.getFirstLetter().equals("#")) {
			return -1;
		} else {
			return o1.getWholeSpell().compareTo(o2.getWholeSpell());
		}
	}
}
