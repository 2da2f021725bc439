package com.ixrorio.hsp;

/**
 * A member's answer to one terms item, e.g. category "agreedApplicationTerms", answer true.
 */
public class HSPTermsOfService {

	public String category;
	public boolean answer;

	@Override
	public String toString() {
		return category + "=" + answer;
	}
}
