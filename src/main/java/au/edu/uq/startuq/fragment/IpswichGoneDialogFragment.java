package au.edu.uq.startuq.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import au.edu.uq.startuq.R;

/**
 * Tells the student that the Ipswich campus has closed and that they are to choose their campus
 * again. The single OK button closes it.
 */
public class IpswichGoneDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ipswich_gone_title)
                .setMessage(R.string.ipswich_gone_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
