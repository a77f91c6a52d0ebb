package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.widget.Toast;

public abstract class ToastHelper extends Toast {
	/**
	 * The first Toast, made with the application context, stays in this static field. Later calls
	 * replace its text instead of queueing new toasts.
	 */
	private static Toast lastToast = null;

	static public void showText(Context _context, int _textID) {
		if (lastToast == null) {
			lastToast = Toast.makeText(_context.getApplicationContext(), _textID, Toast.LENGTH_SHORT);
			lastToast.show();
		}
		else {
			lastToast.setText(_textID);
			lastToast.show();
		}
	}

	protected ToastHelper() {
		super(null);
	}
}
