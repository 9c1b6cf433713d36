/*
 * Holds one record of a hidden launcher activity as plain values fixed by the constructor. Only
 * the status can change afterwards, through setStatus, so code that opens or closes the app can
 * update the same object it loaded.
 */
package com.mm.security.androidhider.domain;

/**
 * One row of the hided_activity table: a launcher activity and whether it is hidden (status 1)
 * or opened (status 0).
 */
public class HideActivityDomain {
	/**
	 * The row's key; the tests read it back from loadAllHidedApp and pass it in new objects given
	 * to openApp.
	 */
	private int id;
	private String packageName;
	private String className;
	private String label;
	private int iconResource;
	private int status;

	public HideActivityDomain(int id, String packageName, String className,
			String label, int iconResource, int status) {
		this.id = id;
		this.packageName = packageName;
		this.className = className;
		this.label = label;
		this.iconResource = iconResource;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	public String getLabel() {
		return label;
	}

	public int getIconResource() {
		return iconResource;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
