/*
 * Shows a dialog about the draw-over-other-apps permission. OK opens the system overlay-permission
 * screen for this app, and Cancel only dismisses the dialog.
 */
package com.caldaza.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.caldaza.R;
import com.caldaza.utils.Constants;
import com.caldaza.utils.Res;

public class DrawOverAppsFragment extends DialogFragment {
	
	public static DrawOverAppsFragment newInstance() {
		return new DrawOverAppsFragment();
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = Res.string(getActivity(), R.string.attention_overlay);
		String message = Res.string(getActivity(), R.string.draw_over_apps_message);
		String ok = Res.string(getActivity(), R.string.ok);
		String cancel = Res.string(getActivity(), R.string.cancel);
		
    	return new AlertDialog.Builder(getActivity())
    		.setTitle(title)
    		.setMessage(message)
	    	.setPositiveButton(ok, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			String packageName = getActivity().getPackageName();
	    			// The "package:" URI makes the settings screen open on this app's own entry.
	    			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION , Uri.parse("package:" + packageName));
					// The request is started from the activity rather than the fragment, so the
					// result arrives in the activity's onActivityResult under
					// REQUEST_OVERLAY_PERMISSION.
					getActivity().startActivityForResult(intent, Constants.REQUEST_OVERLAY_PERMISSION);
	    		}
	    	})
	    	.setNegativeButton(cancel, null)
	    	.create();
	}
}
