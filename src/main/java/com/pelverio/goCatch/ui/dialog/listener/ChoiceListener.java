/*
 * Callback for a chosen list item, identified by its list index.
 */
package com.pelverio.goCatch.ui.dialog.listener;

public interface ChoiceListener {
	void onChosen(int listViewIndex);
}
