/*
 * Lets a component name the view that handles its gestures.
 */
package com.velviria.common.component.i;

import android.view.View;

public interface Gesturable {
	public View getGestureExecutor();
}
