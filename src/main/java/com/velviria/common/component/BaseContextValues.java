package com.velviria.common.component;

import android.app.Application;

import com.velviria.common.utils.Constant;

/**
 * The application: remembers where the protected screens were started from, so that they ask for
 * the password only when they were not started from inside the app.
 */
public class BaseContextValues extends Application {

	/**
	 * Stays unknown until a screen records where it was started from.
	 */
	private int onStartFrom = Constant.ON_START_FROM_UNKNOWN;

	public int getOnStartFrom() {
		return onStartFrom;
	}

	public void setOnStartFrom(int onStartFrom) {
		this.onStartFrom = onStartFrom;
	}
}
