/*
 * Builds a two-button confirmation for one list row. newInstance stores the row's position in the
 * fragment arguments and keeps the listener in a field. onCreateDialog asks the listener for the
 * message text and wires OK to onDeleteConfirm and Cancel to onDeleteCancel, each given that same
 * position. The listener is the only source of the text and the only receiver of the answer:
 * without it the message is empty and either button just closes the dialog.
 */
package com.android.dazhihui.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * The delete confirmation for one row of a list: shows the listener's tip for the row and tells
 * it the user's answer. The position is the caller's row code (passed back unchanged).
 */
public class AlertFragmentDialog extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the position and onCreateDialog reads it back.
     */
    private static final String KEY_POSITION = "position";

    /**
     * Kept only in this field, not in the arguments, so it is set only on instances made by
     * newInstance; every use below checks it for null.
     */
    private AlertListener alertListener;

    public interface AlertListener {
        String getDeleteTip(int position);

        void onDeleteConfirm(int position);

        void onDeleteCancel(int position);
    }

    public static AlertFragmentDialog newInstance(int position, AlertListener listener) {
        AlertFragmentDialog dialog = new AlertFragmentDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        dialog.setArguments(args);
        dialog.alertListener = listener;
        return dialog;
    }

    /** Shows the dialog over the activity. */
    public void show(FragmentActivity activity) {
        // Adds the fragment under a fixed tag through the activity's support fragment manager,
        // which then builds the dialog via onCreateDialog.
        show(activity.getSupportFragmentManager(), "AlertFragmentDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments the position falls back to 0, the same value getInt returns when the
        // key is absent.
        final int position = getArguments() == null ? 0 : getArguments().getInt(KEY_POSITION);
        String tip = alertListener == null ? "" : alertListener.getDeleteTip(position);
        return new AlertDialog.Builder(getActivity())
                .setMessage(tip)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertListener != null) {
                            alertListener.onDeleteConfirm(position);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertListener != null) {
                            alertListener.onDeleteCancel(position);
                        }
                    }
                })
                .create();
    }
}
