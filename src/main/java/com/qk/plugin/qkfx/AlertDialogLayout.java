/*
 * Builds, in code, a white vertical layout with the message text above a close button that carries
 * a fixed id, so other code can look it up by CLOSE_BUTTON_ID.
 */
package com.qk.plugin.qkfx;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Content of the qkfx AlertDialog: the server's message over a close button (id 10004).
 */
public class AlertDialogLayout extends LinearLayout {
	public static final int CLOSE_BUTTON_ID = 10004;
	private final TextView messageView;

	public AlertDialogLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		// Converts 16 dp to pixels: at density 2.0 this is 32 px on every side; the cast
		// truncates, so 1.5 gives 24 and 1.33 gives 21.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		messageView = new TextView(context);
		messageView.setTextColor(Color.BLACK);
		addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Button closeButton = new Button(context);
		closeButton.setId(CLOSE_BUTTON_ID);
		closeButton.setText("关闭");
		addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public ViewGroup.LayoutParams getMyLayoutParams() {
		// Full width and content height, for whatever code adds this layout to a window.
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
