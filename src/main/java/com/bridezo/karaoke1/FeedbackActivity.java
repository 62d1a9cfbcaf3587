/*
 * Collects five text fields and sends them to the server on a background task, with the client id
 * from the config cache. Only the content is required. A non-cancelable progress dialog covers the
 * screen while the request runs. On success the screen closes; on failure it stays open with the
 * entered text, so the user can send again.
 */
package com.bridezo.karaoke1;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bridezo.api.API;
import com.bridezo.common.Utils;

/**
 * Feedback form sent to the server with the device's client id.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText txtUserName, txtPhone, txtEmail, txtTitle, txtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applyLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtTitle = (EditText) findViewById(R.id.txtTitle);
		txtContent = (EditText) findViewById(R.id.txtContent);
		findViewById(R.id.btnSend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = txtContent.getText().toString();
		// Content of only spaces counts as empty; the other four fields may be blank and are sent
		// as they are.
		if (Utils.isNullOrWhiteSpace(content)) {
			Toast.makeText(this, R.string.please_input_feedback_content, Toast.LENGTH_SHORT).show();
			return;
		}
		// The argument order is the order doInBackground hands them to API.feedback: name, phone,
		// email, title, content.
		new FeedbackTask().execute(txtUserName.getText().toString(), txtPhone.getText().toString(),
				txtEmail.getText().toString(), txtTitle.getText().toString(), content);
	}

	public class FeedbackTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(FeedbackActivity.this);
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected Boolean doInBackground(String... p) {
			return API.feedback(Configs.getInstance().get("client_id"), p[0], p[1], p[2], p[3], p[4]);
		}

		/**
		 * Runs on the main thread after the request, so the dialog is dismissed before any toast
		 * or finish.
		 */
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(FeedbackActivity.this, R.string.action_error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
