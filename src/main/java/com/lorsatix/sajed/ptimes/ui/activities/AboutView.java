/*
 * Shows the about screen: a +1 button, three image buttons that open external pages through
 * ACTION_VIEW intents, the installed version name, a button for the what's-new dialog and a
 * privacy-policy handler. onCreate wires the buttons once. onResume initializes the +1 button with
 * its page and request code each time the activity comes to the foreground. The connection
 * callbacks and onActivityResult have empty bodies, so connection events and returned results
 * change nothing.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.ui.dialogs.DialogManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;

public class AboutView extends Activity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final int  REQUEST_CODE_RESOLVE_ERR = 9000;

    /* The request code passed to the +1 button. */
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    /**
     * Looked up in onCreate. onResume relies on that lookup having already run, which the activity
     * lifecycle order provides.
     */
    private PlusOneButton mPlusOneButton;

    // The URL to +1.
    private final static String URL = "https://plus.google.com/b/100000000000000000000/";

    public AboutView() {
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.about);

        // Find the +1 button
        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

		ImageButton infosite = (ImageButton)findViewById(R.id.gplusImgBtn);
		// Each image button builds a fresh ACTION_VIEW intent on every click. If no installed app
		// can handle the link, startActivity throws.
		infosite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Uri uri = Uri.parse("https://plus.google.com/100000000000000000000/posts");
				Intent  infosite = new Intent(Intent.ACTION_VIEW, uri);	
				startActivity(infosite);
			}

		});
		
		ImageButton facebook = (ImageButton)findViewById(R.id.facebookImgBtn);
		facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Uri uri = Uri.parse("https://www.facebook.com/example-page");
				Intent  facebook = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(facebook);
			}
		});


		ImageButton twitter = (ImageButton)findViewById(R.id.twitterImgBtn);
		twitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Uri uri = Uri.parse("https://www.twitter.com/example-page");
				Intent  twitter = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(twitter);
			}
		});
		
		//fill the TextView with the version name
		TextView text_box = (TextView)findViewById(R.id.versionTextView);
		// Queries the app's own package with flags 0. If the lookup fails, the stack trace is
		// printed and the text view keeps the value from the layout.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			text_box.setText( pinfo.versionName );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Captured because inside the anonymous listener `this` means the listener, while
		// DialogManager is given the activity.
		final Activity activity = this;
		Button whatsNew = (Button)findViewById(R.id.version_button);
		whatsNew.setText(getString(R.string.ui_whatsnew_text));
		whatsNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DialogManager(activity).showWhatsNew(false);
			}
		});
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

	@Override
	public void onConnected(Bundle arg0) {
	}
	@Override
	public void onConnectionSuspended(int i) {
	}
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult arg0) {
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Refresh the state of the +1 button each time the activity receives focus.
        mPlusOneButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
		
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Takes a View, matching the shape of a click handler, and opens the privacy-policy page with
     * ACTION_VIEW.
     */
    public void showPrivacyPolicyPage(View v){
        Intent  policyPage = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://privacy-policy.example/"));
        startActivity(policyPage);
    }

}
