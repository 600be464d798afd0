package com.zalmeren.gClass.sortlist;

/**
 * An entry sorted by the spelling of its name: its first letter ("#" for a non-letter) and whole spelling.
 */
public class BaseSortModel<T> {
	private String firstLetter;
	private String wholeSpell;

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getWholeSpell() {
		return wholeSpell;
	}

	public void setWholeSpell(String wholeSpell) {
		this.wholeSpell = wholeSpell;
	}
}
