/*
 * Stand-in for Google Play services' com.google.android.gms.plus.PlusOneButton, the +1 button
 * inflated from the about layout. A plain "+1" button: once initialised, a tap opens the given
 * URL with the given request code, as the real button hands its tap to an outside screen.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    public void initialize(final String url, final int requestCode) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).startActivityForResult(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
            }
        });
    }
}
