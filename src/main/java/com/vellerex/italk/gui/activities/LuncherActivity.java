/*
 * Takes an intent whose MIME type marks an audio call, video call or chat message and forwards the
 * user to StartActivity_ before closing itself. afterViews drives the flow: it closes at once
 * without an intent or when the login state is not LoginSuccess. Otherwise it reads a user name
 * from the data URI, maps the type to intents and starts them. Every return path calls finish(),
 * and the manager fields are filled by injection.
 */
package com.vellerex.italk.gui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ChatManager;
import com.vellerex.italk.gui.managers.LoginManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.service.models.LoginState;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;

public class LuncherActivity extends AppCompatActivity {

	private static String LOG_TAG = LuncherActivity.class.getName();

	@Bean
	LoginManager loginManager;

	@Bean
	AddressBookManager addressBookManager;

	@Bean
	ChatManager chatManager;

	@Bean
	VoiceManager voiceManager;

	@AfterViews
	protected void afterViews() {
		// An activity launched without an intent has nothing to route, so it closes immediately.
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		// take action only if user logged in
		if (loginManager.getLoginState() != LoginState.LoginSuccess) {
			finish();
			return;
		}

		// userName is null when the URI or type is missing, when the query returns no row, or when
		// reading the column fails.
		String userName = readDataFromIntent(intent.getData());
		Intent[] intents = getIntentsByMimeType(intent.getType(), userName);
		// An unrecognised type yields null, so nothing starts but the activity still finishes.
		if (intents != null) {
			this.startActivities(intents);
		}
		finish();

	}

	private String readDataFromIntent(Uri data) {
		if (data == null) {
			return null;
		}
		// The type is read again from the activity's own intent and not passed in. A null type
		// stops the lookup before any query runs.
		String type = getIntent().getType();
		String userName = null;
		if (type == null) {
			return null;
		}
		if (type.equals(getResources().getString(R.string.mime_type_audio_call))
				|| type.equals(getResources().getString(R.string.mime_type_video_call))
				|| type.equals(getResources().getString(R.string.mime_type_chat_message))) {
			// Only the three known types trigger a contacts query, and only the first row is read.
			Cursor cursor = managedQuery(data, null, null, null, null);
			if (cursor.moveToNext()) {
				try {
					// If reading the column fails, for example because the column is missing, the
					// exception is logged and userName stays null.
					userName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1));
				} catch (Exception ex) {
					Log.w(LOG_TAG, "cannot parse username data");
				}
			}
			cursor.close();
		}
		return userName;
	}

	private Intent[] getIntentsByMimeType(final String type, final String userName) {
		if (type == null) {
			return null;
		}
		Intent[] results = null;
		// Types are compared with string resources, so they must match those values exactly.
		if (type.equals(getResources().getString(R.string.mime_type_chat_message))) {
			results = new Intent[]{StartActivity_.intent(this).get().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)};
		} else if (type.equals(getResources().getString(R.string.mime_type_audio_call))) {
			results = getCallIntents(false, userName);
		} else if (type.equals(getResources().getString(R.string.mime_type_video_call))) {
			results = getCallIntents(true, userName);
		}
		return results;
	}

	private Intent[] getCallIntents(final Boolean isVideoCall, final String userName) {
		Intent[] result;
		if (isVideoCall) {
			result = new Intent[]{StartActivity_.intent(this).get().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)};
		} else {
			result = new Intent[]{StartActivity_.intent(this).get().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)};
		}
		return result;
	}
}
