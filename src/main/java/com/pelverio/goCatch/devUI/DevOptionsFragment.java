/*
 * Builds the developer options menu and carries out the chosen action. onCreateView fills a list
 * of OptionItems whose set depends on the saved mode and on whether a session id exists. A tap
 * reads the item's integer code, and handleOption switches on it. Actions edit Settings, open
 * dialogs for an API endpoint or a points value, swap in TourismFragment, or schedule a deliberate
 * crash; several of them finish the host activity.
 */
package com.pelverio.goCatch.devUI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.devUI.DevOptionsAdapter.OptionItem;
import com.pelverio.goCatch.services.http.GoCatchApi;

import java.util.ArrayList;
import java.util.List;

public class DevOptionsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Recomputed from the saved mode on each onCreateView; it decides whether the points entry
     * appears.
     */
    private boolean isDriverMode = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dev_options_list, container, false);

        isDriverMode = Settings.Mode.driverMode == Settings.getInstance().getMode();

        final ListView listViewDevOptions = (ListView) view.findViewById(R.id.dev_list);
        final List<OptionItem> items = new ArrayList<>();

        // Add items
        items.add(new OptionItem(getString(R.string.endpoints), 6682));
        items.add(new OptionItem(getString(R.string.tourism), 11051));
        items.add(new OptionItem(getString(R.string.change_apptype), 24672));

        if(isDriverMode) {
            items.add(new OptionItem(getString(R.string.goPoints), 15420));
        }

        // The logout and expire entries appear only when sessionId() returns non-null.
        if (Settings.getInstance().sessionId() != null) {
            items.add(new OptionItem(getString(R.string.logout_delete), 19789));
            items.add(new OptionItem(getString(R.string.expire), 24158));
        }

        items.add(new OptionItem(getString(R.string.crash_me), 189645022));

        // Wire up adapter
        final DevOptionsAdapter devOptionListAdapter = new DevOptionsAdapter(items, getActivity());
        listViewDevOptions.setAdapter(devOptionListAdapter);
        listViewDevOptions.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // The instanceof check guards the cast, so a list bound to any other adapter ignores
        // clicks.
        if (adapterView.getAdapter() instanceof DevOptionsAdapter) {
            final DevOptionsAdapter adapter = (DevOptionsAdapter) adapterView.getAdapter();
            final OptionItem item = (OptionItem) adapter.getItem(i);
            final int code = item.getCode();
            handleOption(code);
        }
    }

    public void handleOption(final int code) {
        switch (code) {
            case 6682:
                showApiUrlDialog();
                break;
            case 11051:
                showFragment(new TourismFragment());
                break;
            case 15420:
                showNumericOverrideDialog();
                break;
            case 24158:
                // Expire Session ID
                Settings.getInstance().expire();
                // Closes the whole developer screen, not just this fragment.
                this.getActivity().finish();
                break;
            case 19789:
                logoutAndDeleteAccount();
                break;
            case 24672:
                logOutAndReturnToChoice();
                break;
            case 189645022:
                // Unhandled exception
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cause a NPE
                        throw new NullPointerException();
                    }
                }, 10000);
                break;
        }
    }

    /**
     * Swaps this fragment out of the host's dev_options_frame without a back stack entry, so Back
     * leaves the activity rather than returning to the menu.
     */
    private void showFragment(final Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.dev_options_frame, fragment);
        ft.commit();
    }

    private void logoutAndDeleteAccount() {
        Settings.getInstance().logoutAndDelete();
        // Both logout paths reset the mode to choiceMode before initUserInterface runs; they
        // differ only in calling logoutAndDelete versus logOut.
        Settings.getInstance().setMode(Settings.Mode.choiceMode);
        ((PelveRio) getActivity().getApplication()).initUserInterface((Context) getActivity());
        // The result code is set before finish so a caller that started this screen for a result
        // receives it.
        getActivity().setResult(90013);
        this.getActivity().finish();
    }

    private void logOutAndReturnToChoice() {
        Settings.getInstance().logOut();
        Settings.getInstance().setMode(Settings.Mode.choiceMode);
        ((PelveRio) getActivity().getApplication()).initUserInterface((Context) getActivity());
        getActivity().setResult(90013);
        this.getActivity().finish();
    }

    private void showApiUrlDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        final EditText input = new EditText(getActivity());
        input.setText("https://" + GoCatchApi.getHost());
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Save endpoint
                String endpoint = input.getText().toString().trim();
                // The trimmed text goes both to the Settings API override and to GoCatchApi, so
                // the two stay in agreement.
                Settings.getInstance().getApi().setEndpointOverride(endpoint);
                GoCatchApi.setEndpoint(endpoint);
                DevOptionsFragment.this.getActivity().finish();
            }
        });

        alert.show();
    }

    private void showNumericOverrideDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        final EditText input = new EditText(getActivity());
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Save points
                String points = input.getText().toString().trim();
                // isDigitsOnly rejects signs and letters, so "-5" or "12a" save nothing, while
                // "99999999999" passes here and then fails in Integer.valueOf.
                if (!TextUtils.isEmpty(points) && TextUtils.isDigitsOnly(points)) {
                    try {
                        final int pointsValue = Integer.valueOf(points);
                        final ApiClient apiClient = new ApiClient();
                        apiClient.setDriverPoints(pointsValue);
                    } catch (NumberFormatException e) {
                        // Value outside the int range; nothing is saved.
                    }
                }

                // The host activity finishes whether or not a value was sent.
                DevOptionsFragment.this.getActivity().finish();
            }
        });

        alert.show();
    }
}
