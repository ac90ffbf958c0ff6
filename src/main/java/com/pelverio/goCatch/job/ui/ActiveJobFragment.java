package com.pelverio.goCatch.job.ui;

import com.pelverio.goCatch.ui.ActionBarFragment;

/**
 * Base for a screen shown over the map while a job is active. HomeActivity pops such a screen
 * from the back stack before it dispatches a new job state, unless the account is blocked.
 */
public abstract class ActiveJobFragment extends ActionBarFragment {
}
