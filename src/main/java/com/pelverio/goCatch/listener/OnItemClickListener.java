/*
 * A callback interface that receives the clicked View together with an integer position.
 */
package com.pelverio.goCatch.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
