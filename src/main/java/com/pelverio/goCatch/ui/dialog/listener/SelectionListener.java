/*
 * Callback for a dialog selection; OneButtonDialogFragment passes its button index.
 */
package com.pelverio.goCatch.ui.dialog.listener;

public interface SelectionListener {
	void onSelected(int selectedIndex);
}
