/*
 * Builds alert dialogs as the platform builder does, except that each dialog created ignores
 * touches outside its window instead of closing.
 */
package kr.co.brivivex.tivizen.uniapp.reformed;

import android.app.AlertDialog;
import android.content.Context;

public class UniAlertDialogBuilder extends AlertDialog.Builder {

	public UniAlertDialogBuilder(Context context) {
		super(context);
	}	
	
	public UniAlertDialogBuilder(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	public AlertDialog create() {
		AlertDialog dlg = super.create();
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}	
}
