/*
 * Collects a contact and a language name from two text fields and, when both are non-empty after
 * trimming, passes an email subject built from them to MailSender. onCreate sets the layout,
 * configures the action bar, looks up the views and only then attaches the click listener, because
 * that listener needs the looked-up button. Tapping the submit button runs the validation, which
 * shows a toast and stops at the first empty field. The soft keyboard is hidden through the
 * contact field on back and on pause.
 */
package com.example.benchmark.ui.feedback.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import club.antutu.benchmark.R;

import app.support.BaseActivity;
import app.support.KeyboardUtils;
import support.MailSender;

public class ActivityLocalization extends BaseActivity implements View.OnClickListener {
	public static final String TAG = ActivityLocalization.class
			.getSimpleName();

	/**
	 * createIntent sets this action; createIntentWithAction targets the same activity with any
	 * other action.
	 */
	public static final String ACTION_LOCALIZATION = "Action.Localization.Main";

	/**
	 * Hold the trimmed text read at the last submit attempt.
	 */
	public String contact;
	public String language;

	public EditText contactEdit;
	public EditText languageEdit;

	public Button submitButton;

	/**
	 * Must run after initViews, otherwise submitButton is still null.
	 */
	private void bindListeners() {
		submitButton.setOnClickListener(this);
	}

	public static Intent createIntent(Context context) {
		return createIntentWithAction(context, ACTION_LOCALIZATION);
	}

	public static Intent createIntentWithAction(Context context, String action) {
		Intent intent = new Intent(context, ActivityLocalization.class);
		intent.setAction(action);
		return intent;
	}

	private void initViews() {
		contactEdit = (EditText) findViewById(R.id.contact_edit);
		languageEdit = (EditText) findViewById(R.id.et_language);
		submitButton = (Button) findViewById(R.id.btn_submit);
		contactEdit.requestFocus();
	}

	/**
	 * 如果联系方式不为空，提交反馈信息
	 */
	private void submitFeedback() {
		// Trimming makes whitespace-only input count as empty; contact is checked first, so with
		// both fields blank only the contact toast appears.
		contact = contactEdit.getText().toString().trim();
		language = languageEdit.getText().toString().trim();
		if (contact == null || "".equals(contact)) {
			Toast.makeText(this, R.string.contact_not_be_null,
					Toast.LENGTH_SHORT).show();
		} else {
			if (language == null || "".equals(language)) {
				Toast.makeText(this, R.string.please_input_language,
						Toast.LENGTH_SHORT).show();
			} else {
				// For contact "alice" and language "French" the subject is the localized label
				// followed by "(alice-French)", with an empty body.
				MailSender.send(this, getResources()
						.getString(R.string.help_localization)
						+ "("
						+ contact
						+ "-"
						+ language
						+ ")", "", null, "feedback@company.example");
			}
		}
	}

	@Override
	public void initActionBar() {
		// The base setup runs first, then actionBar gets up navigation and the title.
		super.initActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.localization));
	}

	@Override
	public void onBackPressed() {
		KeyboardUtils.hideKeyboard(contactEdit);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the submit button is handled; other views are ignored.
		if (id == R.id.btn_submit) {
			submitFeedback();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localization);
		initActionBar();
		initViews();
		bindListeners();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Any exception is printed so that pausing continues.
			KeyboardUtils.hideKeyboard(contactEdit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
