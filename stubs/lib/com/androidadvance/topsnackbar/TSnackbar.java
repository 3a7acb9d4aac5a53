// Stand-in for TSnackbar (a snackbar shown at the top), which no registry serves: it hands on to
// material's Snackbar.
package com.androidadvance.topsnackbar;

import android.view.View;
import com.google.android.material.snackbar.Snackbar;

public final class TSnackbar {
    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    private final Snackbar snackbar;

    private TSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static TSnackbar make(View view, int resId, int duration) {
        return new TSnackbar(Snackbar.make(view, resId, duration));
    }

    public TSnackbar setAction(int resId, View.OnClickListener listener) {
        snackbar.setAction(resId, listener);
        return this;
    }

    public void show() {
        snackbar.show();
    }

    public void dismiss() {
        snackbar.dismiss();
    }
}
