/*
 * Shows a non-cancelable dialog styled by the qk_game_style_loading resource, which is looked up
 * by name at run time. Each constructor either builds or takes an AlertDialogLayout and sets it as
 * the content view with that layout's own params. It also wires the view found by CLOSE_BUTTON_ID
 * to report success to the Platform exit notifier. The click handler only notifies and does not
 * dismiss the dialog.
 */
package com.qk.plugin.qkfx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.selvivio.Platform;

public class AlertDialog extends Dialog {

	private Button closeButton;

	public AlertDialog(Activity context) {

		// getIdentifier returns 0 if no style of that name exists, and the dialog then uses the
		// default dialog theme.
		super(context,context.getResources().getIdentifier("qk_game_style_loading", "style", context.getPackageName()));

		setCancelable(false);
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning false leaves each key to normal dialog handling, where back does not
				// close the dialog because it is not cancelable.
				return false;
			}
		});

		AlertDialogLayout dialogView =  new AlertDialogLayout(context);
		setContentView(dialogView, dialogView.getMyLayoutParams());

		// If no view has the close button id, no close handler is attached.
		closeButton = findViewById(AlertDialogLayout.CLOSE_BUTTON_ID);
		if (null != closeButton) {
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// When no exit notifier is set, the click does nothing.
					if (Platform.getInstance().getExitNotifier()!=null) {
						Platform.getInstance().getExitNotifier().onSuccess();
					}
				}
			});
		}
	
	}

	/**
	 * Does the same setup as the Activity constructor, but the caller supplies the layout, and
	 * both context and style come from that view.
	 */
	public AlertDialog(AlertDialogLayout dialogView) {
		super(dialogView.getContext(), dialogView.getContext().getResources()
				.getIdentifier("qk_game_style_loading", "style", dialogView.getContext().getPackageName()));

		setCancelable(false);
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});

		setContentView(dialogView, dialogView.getMyLayoutParams());

		closeButton = findViewById(AlertDialogLayout.CLOSE_BUTTON_ID);
		if (null != closeButton) {
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Platform.getInstance().getExitNotifier() != null) {
						Platform.getInstance().getExitNotifier().onSuccess();
					}
				}
			});
		}

	}

	@Override
	public void show() {
		super.show();
	}

}
