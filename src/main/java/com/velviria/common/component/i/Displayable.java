package com.velviria.common.component.i;

/**
 * Implemented by components that need a hook before being shown.
 */
public interface Displayable {
	/**
	 * when the component is prepared to display on the screen
	 */
	public void onDisplayed();
}
