/*
 * Shows a dialog with two text fields and two buttons, and hands each button press to a listener
 * supplied by the caller. The layout is built in onCreate through init, which fills the text views
 * from payName and payNum. Set a listener with setClicklistener before a button can be pressed,
 * since onClick calls it without a null check.
 */
package com.JalroNex.Common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.JalroNex.DiabloLOL.R;

public class EgameDialog extends Dialog {
	private ClickListenerInterface clickListenerInterface;
	public Context context;
	public  String payName;
	public  String payNum;
	/**
	 * Leaves payName and payNum unset. Assign them before the dialog is shown, because init reads
	 * them when onCreate runs.
	 */
	public EgameDialog(Context context) {
		super(context);
		this.context = context;
	}
	public EgameDialog(Context context, int theme, String payname, String paynum) {
		super(context, theme);
		this.context = context;
		payName = payname;
		payNum = paynum;
	}
	public void init() {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, and setContentView then attaches it as the
		// dialog's content.
		View layout = inflater.inflate(R.layout.dialog_egame_layout, null);
		setContentView(layout);
		TextView tv = (TextView) layout.findViewById(R.id.payname);
		TextView tv2 = (TextView) layout.findViewById(R.id.paynum);
		tv.setText(payName);
		tv2.setText(payNum);

		Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
		Button btn_close = (Button) layout.findViewById(R.id.btn_close);

		btn_ok.setOnClickListener(new clickListener());
		btn_close.setOnClickListener(new clickListener());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	private class clickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both buttons share this listener class, so the view id decides which callback fires.
			// Clicks from any other id are ignored.
			switch (v.getId()) {
			case R.id.btn_ok:
				clickListenerInterface.doConfirm();
				break;
			case R.id.btn_close:
				clickListenerInterface.doCancel();
				break;
			default:
				
				break;
			}
		}
	}
	public interface ClickListenerInterface {
		public void doConfirm();
		public void doCancel();
	}
}
