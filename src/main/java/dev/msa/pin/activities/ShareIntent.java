/*
 * Shows a share screen whose buttons either close it or open the system share chooser with a
 * plain-text message and then finish.
 */
package dev.msa.pin.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;

import dev.msa.pin.R;

public class ShareIntent extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_activity);

	}

	public void close(View view) {
		finish();
	}

	/**
	 * The chooser is started before finish, so this screen closes while the chooser stays open.
	 */
	public void share(View view) {
		ShareCompat.IntentBuilder.from(this)
				.setType("text/plain")
				.setChooserTitle(R.string.iliketoshareitwithu)
				.setText("You can check and download Pinco app from here -> http://onelink.to/example")
				.startChooser();
				finish();
	}
}
