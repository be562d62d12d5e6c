/*
 * Shows a popup window whose content is a LinearLayout of text rows, one per ActionItem, with the
 * item's icon on the left. The window wraps its content, closes when touched outside and takes
 * focus. Any orientation other than 1 lays the rows out horizontally. setOnActionItemClickListener
 * must be called before a row is tapped, because each row's click calls the listener directly.
 */
package com.valtaren.weeky;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup next to an anchor with one row per ActionItem; orientation 1 lists the rows vertically.
 * A tap on a row tells the listener its position and action id.
 */
public class QuickAction extends PopupWindow {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	Context context;
	LinearLayout filas;
	OnActionItemClickListener listener;

	public QuickAction(Context context, int orientacion) {
		super(context);
		this.context = context;
		filas = new LinearLayout(context);
		filas.setOrientation(orientacion == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		setContentView(filas);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xFFFAFAFA));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void addActionItem(final ActionItem item) {
		// Taken before the row is added, so rows are numbered 0, 1, 2 in the order they were
		// added.
		final int pos = filas.getChildCount();
		TextView fila = new TextView(context);
		fila.setText(item.title);
		fila.setTextColor(0xFF202020);
		fila.setPadding(24, 16, 24, 16);
		fila.setCompoundDrawablePadding(16);
		fila.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		fila.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(QuickAction.this, pos, item.actionId);
			}
		});
		filas.addView(fila);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		// Shown as a drop-down from the anchor view.
		showAsDropDown(anchor);
	}
}
