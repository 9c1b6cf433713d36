/*
 * Stand-in for the ad SDK's AdRequest (the ad service is not rebuilt here): holds what a banner
 * request asks for.
 */
package com.google.ads;

import java.util.Set;

public class AdRequest {
	private boolean testing;
	private Set<String> keywords;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}
}
