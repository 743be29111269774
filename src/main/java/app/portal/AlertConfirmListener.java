/*
 * Click handler with an empty body. A dialog button using it still closes the dialog, because
 * alert dialog buttons dismiss it by default.
 */
package app.portal;

import android.content.DialogInterface;

public final class AlertConfirmListener implements DialogInterface.OnClickListener {
    public static final AlertConfirmListener instance = new AlertConfirmListener();

	@Override
	@SuppressWarnings("EmptyMethod")
	public final void onClick(DialogInterface dialogInterface, int i) {
	}
}
