/*
 * An alert whose content is built on its first show() from the public fields. title, message and
 * buttonText must be set before then.
 */
package com.tencent.ocr.sdk.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert with a title, a message and one button that dismisses it; dismissListener runs on
 * dismiss.
 */
public class MessageDialog extends Dialog {
    public String title;
    public String message;
    public String buttonText;
    public DialogInterface.OnDismissListener dismissListener;
    public Button button;

    public MessageDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void show() {
        // The content is built only once. Later changes to title, message or buttonText are not
        // shown on later shows, because button is no longer null.
        if (button == null) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            layout.addView(titleView);
            TextView messageView = new TextView(getContext());
            messageView.setText(message);
            layout.addView(messageView);
            button = new Button(getContext());
            button.setText(buttonText);
            // The button only dismisses; anything else happens in the dismiss listener.
            button.setOnClickListener(v -> dismiss());
            layout.addView(button);
            setContentView(layout);
        }
        // Set on every show, so a replaced dismissListener takes effect, and a null one clears it.
        setOnDismissListener(dismissListener);
        super.show();
    }
}
