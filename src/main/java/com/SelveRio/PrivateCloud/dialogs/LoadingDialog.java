/*
 * Shows a no-title dialog with an animated loading icon and an optional cancel button, built from
 * the dialog_loading layout. createDialog remembers the dialog it creates in a static field and
 * dismisses the previous one first. A listener hears about the cancel button, the back key and
 * every dismiss. The icon's background AnimationDrawable is started from onWindowFocusChanged.
 */
package com.SelveRio.PrivateCloud.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;

public class LoadingDialog extends Dialog {
    Context context;
    private Button btnCancel;
    private ImageView icon;
    private AnimationDrawable loadingAnimation;

    /**
     * Set only by createDialog, but any instance's dismiss sets it to null in its finally block,
     * even when closing fails.
     */
    private static LoadingDialog showedDialog;

    /**
     * A no-op default, so dismiss and onBackPressed can call the listener without a null check.
     */
    private LoadingDialogListener listener = new LoadingDialogListener() {
        @Override
        public void onCancelClick(DialogInterface dialogInterface) {

        }
    };

    public static LoadingDialog createDialog(Context context, boolean cancelable) {
        if (showedDialog != null) {
            try {
                // Failures closing the old dialog are swallowed, so a new dialog is still created.
                showedDialog.dismiss();
            } catch (Exception e) {

            }
        }

        showedDialog = new LoadingDialog(context, cancelable);

        return showedDialog;
    }

    public LoadingDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        init(context, cancelable);
    }

    /**
     * The cancelable flag only decides whether the cancel button is shown; it is not passed to
     * setCancelable.
     */
    protected LoadingDialog(Context context, boolean cancelable) {
        super(context);
        init(context, cancelable);
    }

    public void dismiss() {
        try {
            // The listener runs before the window closes, on every dismiss, including the cancel
            // button's and the one createDialog triggers on the old dialog.
            listener.onCancelClick(this);
            super.dismiss();
        } catch (Exception e) {
            App.printStackTrace(e);
        } finally {
            showedDialog = null;
        }
    }

    public void onBackPressed() {
        listener.onCancelClick(this);
        super.onBackPressed();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // hasFocus is ignored, so start is called on both gaining and losing focus.
        loadingAnimation.start();
    }

    public void setLoadingDialogListener(LoadingDialogListener listener) {
        this.listener = listener;
    }

    private void init(Context context, boolean showButton) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;

        setContentView(R.layout.dialog_loading);

        icon = (ImageView)findViewById(R.id.icon);
        loadingAnimation = (AnimationDrawable) icon.getBackground();

        btnCancel = (Button)findViewById(R.id.cancel);

        // GONE removes the button from the layout entirely, but the back key still reaches
        // onBackPressed.
        if (!showButton)
            btnCancel.setVisibility(View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public interface LoadingDialogListener {
        void onCancelClick(DialogInterface dialogInterface);
    }
}
