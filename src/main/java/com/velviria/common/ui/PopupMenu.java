package com.velviria.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.security.androidhider.R;

/**
 * A popup window with one row (icon and title) per PopupMenuDomain; a click on a row runs that
 * domain's listener.
 */
public class PopupMenu extends PopupWindow {

	public static class PopupMenuDomain {
		/**
		 * Row position: the indexes must be exactly 0 to n-1, each once. A larger index throws in
		 * create, and a repeated one leaves a null row that addView rejects.
		 */
		private int index;
		private int iconResId;
		private String title;
		private View.OnClickListener onClickListener;

		public PopupMenuDomain(int index, int iconResId, String title,
				View.OnClickListener onClickListener) {
			this.index = index;
			this.iconResId = iconResId;
			this.title = title;
			this.onClickListener = onClickListener;
		}
	}

	public static class Builder {
		private Context context;
		private int width;
		private int height;
		private int[] locationInWindow;
		private PopupMenuDomain[] popupMenuDomains;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setWidth(int width) {
			this.width = width;
			return this;
		}

		public Builder setHeight(int height) {
			this.height = height;
			return this;
		}

		/**
		 * The anchor's position in its window, where the menu is shown.
		 */
		public Builder setLocationInWindow(int[] locationInWindow) {
			this.locationInWindow = locationInWindow;
			return this;
		}

		public Builder setPopupMenuDomains(PopupMenuDomain[] popupMenuDomains) {
			this.popupMenuDomains = popupMenuDomains;
			return this;
		}

		/**
		 * The rows share the height equally and stand in the order of their indexes.
		 */
		public PopupMenu create() {
			// Inflated without a parent, so the layout root's own size is ignored and the window
			// takes width and height.
			View menuView = LayoutInflater.from(context).inflate(R.layout.popup_menu_layout, null);
			LinearLayout rows = (LinearLayout) menuView.findViewById(R.id.srcv);
			// Integer division: a height of 301 with 3 rows gives rows of 100, leaving 1 pixel
			// unused. An empty domain array divides by zero here.
			int rowHeight = height / popupMenuDomains.length;
			TextView[] rowViews = new TextView[popupMenuDomains.length];
			for (PopupMenuDomain domain : popupMenuDomains) {
				TextView row = new TextView(context);
				row.setText(domain.title);
				row.setCompoundDrawablesWithIntrinsicBounds(domain.iconResId, 0, 0, 0);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setOnClickListener(domain.onClickListener);
				// Rows are placed by index, not by array order, so the caller may pass the domains
				// in any order.
				rowViews[domain.index] = row;
			}
			for (TextView row : rowViews) {
				rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			}
			return new PopupMenu(menuView, width, height);
		}
	}

	private PopupMenu(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	/**
	 * Hides the menu; it can be shown again with showAtLocation.
	 */
	public void close() {
		// Checks isShowing so that close can be called whether or not the menu is up.
		if (isShowing()) {
			dismiss();
		}
	}
}
