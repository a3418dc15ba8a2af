/*
 * Shows a warning dialog with a "no more" check box and an OK button, both found through view and
 * layout names resolved at run time by ResourceFinder. The constructor inflates the layout and
 * wires the check box. Callers then attach OK and key listeners and call showDialog, which
 * unchecks the box before each display, so isNoMoreChecked reports only the choice made during the
 * latest showing.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.Connect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

public class BluetoothWarningDlg extends Dialog 
{

	private CheckedTextView		chkText_BluetoothWarningNoMore;
	private Button				btn_BluetoothWarningOk;
 
	public boolean isNoMoreChecked()
	{
		// Returns false instead of failing when the check box id did not resolve to a view.
		return chkText_BluetoothWarningNoMore == null ? false : chkText_BluetoothWarningNoMore.isChecked() ;
	}
	
	public BluetoothWarningDlg(Context context)
	{
		super(context);
		setContentView(ResourceFinder.getInstance().findResourceId("layout", "bluetooth_warning_dlg"));
		initComponent();
	}

	public void initComponent()
	{
		ResourceFinder resFinder = ResourceFinder.getInstance();
		chkText_BluetoothWarningNoMore = (CheckedTextView) findViewById(resFinder.findResourceId("id", "chkText_BluetoothWarningNoMore"));
		btn_BluetoothWarningOk = (Button) findViewById(resFinder.findResourceId("id", "btn_BluetoothWarningOk"));
		setTitle(resFinder.getString("caption_bluetooth"));
		
		// Outside a list, CheckedTextView does not flip itself when tapped, so each click toggles
		// it here.
		chkText_BluetoothWarningNoMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chkText_BluetoothWarningNoMore.toggle();
			}
		});
	}

	public void setOKButtonListener(View.OnClickListener onClickListener)
	{
		if(btn_BluetoothWarningOk != null)
			btn_BluetoothWarningOk.setOnClickListener(onClickListener);
	}

	public void setBackButtonListener(DialogInterface.OnKeyListener onKeyListener)
	{
		setOnKeyListener(onKeyListener);
	}
	
	
	public void showDialog() {
		chkText_BluetoothWarningNoMore.setChecked(false);
		show();
	}
}
