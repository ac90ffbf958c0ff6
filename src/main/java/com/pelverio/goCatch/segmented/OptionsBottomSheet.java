/*
 * A bottom-sheet fragment that lists options under a title. The title comes from the arguments set
 * by newInstance, read in onCreate, or from setTitle. The options must be given through setOptions
 * before the view is created, because onViewCreated builds the adapter only if they are present.
 * Tapping an option reports it to the listener and then dismisses the sheet. The listener is
 * cleared when the view or the fragment is destroyed.
 */
package com.pelverio.goCatch.segmented;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverio.goCatch.OptionsAdapter;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.listener.OnItemClickListener;

import java.util.List;

public class OptionsBottomSheet extends BottomSheetDialogFragment implements OnItemClickListener {
    private String title;
    public OptionSelectedListener listener;
    private List<OptionsAdapter.Option> options;
    private RecyclerView.LayoutManager layoutManager;

    public static OptionsBottomSheet newInstance(String title) {
        Bundle args =  new Bundle();
        args.putString("bottom_sheet_title", title);
        OptionsBottomSheet optionsBottomSheet = new OptionsBottomSheet();
        optionsBottomSheet.setArguments(args);
        return  optionsBottomSheet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist, their title replaces any value given through setTitle before
        // onCreate, even with null if the key is absent.
        if (getArguments() != null) {
            title = getArguments().getString("bottom_sheet_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_layout,container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These locals shadow the title and options fields; "this." marks the fields below.
        RecyclerView options = (RecyclerView) view.findViewById(R.id.bottom_sheet_options);
        TextView title = (TextView) view.findViewById(R.id.bottom_sheet_title);
        // The layout manager is rebuilt for each new view.
        layoutManager = new LinearLayoutManager(getActivity());
        if (this.title != null) {
            title.setText(this.title);
        }

        // Options live only in a field, not in the arguments, so a fragment that never received
        // setOptions shows an empty list.
        if (this.options != null && options != null) {
            OptionsAdapter optionsAdapter = new OptionsAdapter(this.options, this);
            options.setAdapter(optionsAdapter);
            options.setLayoutManager(this.layoutManager);
            optionsAdapter.notifyDataSetChanged();
        }
    }

    public OptionsBottomSheet setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void onItemClick(View v, int position) {
        // The listener runs before dismiss, so it still sees the sheet while handling the choice.
        if (listener != null) {
            listener.onOptionSelected(v, position);
        }
        this.dismiss();
    }

    public void setListener(OptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed the listener is gone, so it must be set again for a new view
        // to report choices.
        listener = null;
    }

    public void setOptions(List<OptionsAdapter.Option> options) {
        this.options = options;
    }

    public interface OptionSelectedListener {
        void onOptionSelected(View item, int selectedPosition);
    }
}
