/*
 * Builds a confirmation dialog whose positive button, labelled with the ServerListDelete string,
 * calls the static ServerList.askRemoveYes, while the negative button does nothing.
 */
package com.belnotro.cms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class YesNoDialog extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    return new AlertDialog.Builder(getActivity())
	        .setTitle("")
	        .setMessage("Are you sure ?")
	        .setPositiveButton(R.string.ServerListDelete, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface d, int whichButton) {
	            	ServerList.askRemoveYes();
	            }
	        })
	        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	            // Left empty because the AlertDialog dismisses itself on any button click.
	            public void onClick(DialogInterface d, int whichButton) {
	            }
	        })
	        .create();
	}

}
