// Stand-in for the SimpleArcLoader library: a non-cancellable progress dialog showing the configured text.
package com.leo.simplearcloader;

import android.app.ProgressDialog;
import android.content.Context;

public class SimpleArcDialog extends ProgressDialog {
    public SimpleArcDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        setMessage(configuration.text);
    }
}
