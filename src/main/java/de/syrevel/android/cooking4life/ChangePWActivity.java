/*
 * Lets the logged-in user change their password. initUI binds the three fields and a button, and
 * both the button and the send action on the repeat field lead to onCommandChangePW. That method
 * hides the keyboard and checks the two new entries, showing a toast and stopping if either check
 * fails. It then escapes and encodes both passwords into a REST URL and runs a
 * ChangePWDownloaderThread on it.
 */
package de.syrevel.android.cooking4life;

import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.syrevel.android.cooking4life.downloader.changepw.ChangePWDownloaderThread;
import de.syrevel.android.cooking4life.helper.Constants;
import de.syrevel.android.cooking4life.helper.manager.UserManager;
import de.syrevel.android.cooking4life.utils.UIUtils;

import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Activity to change the password of the logged in user
 * 
 */
public class ChangePWActivity extends BaseActivity {

	/**
	 * Start this activity.
	 */
	public static final String ACTION = "de.syrevel.android.cooking4life.changepw.activity";

	/** Minimum length of a new password. */
	private static final int PASSWORD_MIN_LENGTH = 6;

	private EditText editTextPasswordOld;
	private EditText editTextPasswordNew;
	private EditText editTextPasswordNew2;

	/**
	 * Initialize the UI of this Activity.
	 */
	@Override
	protected void initUI() {
		setContentView(R.layout.profile_changepw);

		editTextPasswordOld = (EditText) findViewById(R.id.editTextPasswordOld);
		editTextPasswordNew = (EditText) findViewById(R.id.editTextPasswordNew);
		editTextPasswordNew2 = (EditText) findViewById(R.id.editTextPasswordNew2);

		Button buttonChangePW = (Button) findViewById(R.id.buttonChangePW);
		buttonChangePW.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCommandChangePW();
			}
		});

		editTextPasswordNew2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// Only the send action counts. A null event (from the soft keyboard) or a key-down
				// triggers it, so the key-up of a hardware key does not send a second request.
				if ((null == event || event.getAction() == KeyEvent.ACTION_DOWN) && actionId == EditorInfo.IME_ACTION_SEND) {
					onCommandChangePW();

					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Realize this method to add individual options to the menu.
	 * 
	 * @param menu
	 */
	@Override
	public void onCreateOptionsMenuExt(Menu menu) {
		// Overrides the base inflation, so main_menu is not added on this screen; the home button
		// is still handled by the base class.
		getMenuInflater().inflate(R.menu.no_menu, menu);
	}

	/**
	 * Is executed after onCreateOptionsMenu in base-class.
	 */
	@Override
	public void onCreateOptionsMenuEnd() {
		setActivityTitle(R.string.changePassword);
	}

	/**
	 * Checks the new password and sends the change to the server.
	 */
	private void onCommandChangePW() {
		// hide soft-input-method
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs before the checks, so the keyboard also closes when the change is rejected.
		imm.hideSoftInputFromWindow(editTextPasswordNew2.getWindowToken(), 0);

		String passwordOld = editTextPasswordOld.getText().toString();
		String passwordNew = editTextPasswordNew.getText().toString();
		String passwordNew2 = editTextPasswordNew2.getText().toString();

		// Matching is checked before length, so "abc" and "abd" show changePWNoMatch, not the
		// too-short message. The old password is not checked at all and is sent as typed, even if
		// empty.
		if (!passwordNew.equals(passwordNew2)) {
			UIUtils.createToastMessage(R.string.changePWNoMatch);
			return;
		}
		if (passwordNew.length() < PASSWORD_MIN_LENGTH) {
			UIUtils.createToastMessage(R.string.changePWToShort);
			return;
		}

		// escape html characters
		passwordOld = StringEscapeUtils.escapeHtml(passwordOld);
		// Escaping comes after the length check, which therefore counts raw characters. For
		// example, "a&bcde" passes as six characters and is sent as "a&amp;bcde".
		passwordNew = StringEscapeUtils.escapeHtml(passwordNew);

		// Each value is encoded on its own, so an & or = in a password cannot split the query; the
		// one-argument encode uses the platform default charset.
		String url = Constants.REST_URI.changePW + URLEncoder.encode(UserManager.getInstance().getUserId())
				+ Constants.REST_URI.changePWOld + URLEncoder.encode(passwordOld)
				+ Constants.REST_URI.changePWNew + URLEncoder.encode(passwordNew);
		ChangePWDownloaderThread changePWDownloaderThread = new ChangePWDownloaderThread(url);
		changePWDownloaderThread.run();
	}
}
