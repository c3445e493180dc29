/*
 * Builds a modal confirm dialog from a caller-supplied layout and style, finding the message,
 * title and button views in it by resource id. The constructor must run first because it sets the
 * content view that every later findViewById depends on. The setters return the dialog so calls
 * can be chained before show. Button clicks go through small wrapper listeners, which pass this
 * dialog and the platform BUTTON_POSITIVE or BUTTON_NEGATIVE code to the caller's DialogInterface
 * listener.
 */
package galmevel.ishipinsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ConfirmDialog extends Dialog {
	private Button positiveButton;
	private Button negativeButton;
	private DismissHandler handler;
	private TextView messageView;
	private View contentView;
	private View titleContainer;
	private TextView titleView;

	/**
	 * The context must be an Activity, since its window manager is used below to read the screen
	 * width. A missing message or title view stops construction with IllegalArgumentException.
	 */
	public ConfirmDialog(Context context, int layoutId, int messageId, int titleId, int styleId) {
		super(context, styleId);
		setContentView(layoutId);
		this.handler = new DismissHandler(this);
		this.contentView = findViewById(messageId);

		if (this.contentView == null)
			throw new IllegalArgumentException(
					"Parameter 'contentID' is illegal !");

		if (this.contentView instanceof TextView)
			this.messageView = ((TextView) this.contentView);

		this.titleContainer = findViewById(titleId);
		if (this.titleContainer == null)
			throw new IllegalArgumentException(
					"Parameter 'titleId' is illegal !");

		if (this.titleContainer instanceof TextView) {
			titleView = ((TextView) this.titleContainer);
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		// The message area is sized from the screen: on a display 1080 pixels wide it becomes 980
		// by 75 pixels.
		this.messageView.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth - 100, 75));
		this.messageView.setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public final void show() {
		super.show();
	}

	public final ConfirmDialog setCancelableFlag(boolean flag) {
		super.setCancelable(flag);
		return this;
	}

	public final ConfirmDialog setMessage(CharSequence messageText) {
		if (this.messageView != null) {
			this.messageView.setText(messageText);
		}
		return this;

	}

	/**
	 * Throws if btnId names no view in the layout, so the layout must contain the button; the view
	 * found is cast to Button.
	 */
	public final ConfirmDialog setPositiveButton(int btnId, CharSequence buttonText, DialogInterface.OnClickListener listener) {
		this.positiveButton = ((Button) findViewById(btnId));
		if (this.positiveButton == null)
			throw new IllegalArgumentException("Parameter 'positiveButtonID' is illegal !");
		
		this.positiveButton.setText(buttonText);
		this.positiveButton.setOnClickListener(new PositiveButtonListener(this, listener));
		return this;
	}

	public final ConfirmDialog setNegativeButton(int btnId, CharSequence buttonText, DialogInterface.OnClickListener listener) {
		this.negativeButton = ((Button) findViewById(btnId));
		if (this.negativeButton == null)
			throw new IllegalArgumentException("Parameter 'negativeButtonID' is illegal !");
		
		this.negativeButton.setText(buttonText);
		this.negativeButton.setOnClickListener(new NegativeButtonListener(this, listener));
		return this;
	}

	public final ConfirmDialog setTitleText(CharSequence text) {
		if (this.titleView != null)
			this.titleView.setText(text);
		return this;
	}
}
