/*
 * Shows a first-run wizard as a DialogFragment whose content comes from an inflated layout rather
 * than from onCreateDialog. Once the view exists, onViewCreated keeps its root as a ViewFlipper in
 * a field. It then fills a RecyclerView inside that root with the prayer events from
 * EventsController, through TimesAdapter.
 */
package com.lorsatix.sajed.ptimes.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.utils.EventsController;

public class FirstRunSetupDialog extends DialogFragment {


    private ViewFlipper flipper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.dialog_first_run_wizard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast needs the layout's root element to be a ViewFlipper, or a ClassCastException is
        // thrown here.
        flipper = (ViewFlipper) view;

        RecyclerView eventList = (RecyclerView) view.findViewById(R.id.fajrValues_recyclerView);
        // A RecyclerView lays out no rows until it has a layout manager; this one gives a vertical
        // list.
        eventList.setLayoutManager(new LinearLayoutManager(getActivity()));
        eventList.setAdapter(new TimesAdapter(getActivity(), new EventsController(getActivity()).getPrayerEvents()));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    /**
     * Create a new instance of the dialog.
     *
     * @return the fragment
     */
    public static FirstRunSetupDialog newInstance(Context context) {
        return new FirstRunSetupDialog();
    }
}
