/*
 * onCreate prefills the last saved contact, onClick checks both fields and sends, and
 * FeedbackHelper answers through onSuccess or onError. The submit button is off from the send
 * until a failure, so repeated taps cannot send twice, and success closes the screen. The contact
 * is saved before sending, so it is kept even when the send fails.
 */
package com.example.benchmark.ui.feedback.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import club.antutu.benchmark.R;

import app.support.BaseActivity;
import app.support.FeedbackHelper;
import app.support.KeyboardUtils;
import app.support.ToastHelper;

/**
 * Feedback: the user's contact and message go to the server with the device details FeedbackHelper adds.
 */
public class ActivityFeedback extends BaseActivity implements View.OnClickListener, FeedbackHelper.FeedbackCallback {
    /**
     * Passed as the source argument of every send from this screen.
     */
    public static final int SOURCE_APP = 1;

    public EditText contactEdit;
    public EditText contentEdit;
    public Button submitButton;

    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityFeedback.class);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.feedback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initActionBar();
        contactEdit = findViewById(R.id.contact_edit);
        contentEdit = findViewById(R.id.et_feedback_content);
        submitButton = findViewById(R.id.btn_submit);
        contactEdit.setText(FeedbackHelper.getLastContact(this));
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both fields are trimmed first, so input of spaces alone counts as empty and is refused
        // with a toast; contact is checked before content.
        String contact = contactEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            ToastHelper.show(this, R.string.contact_not_be_null);
        } else if (TextUtils.isEmpty(content)) {
            ToastHelper.show(this, R.string.feedback_content_empty);
        } else {
            submitButton.setEnabled(false);
            KeyboardUtils.hideKeyboard(contentEdit);
            FeedbackHelper.saveLastContact(this, contact);
            FeedbackHelper.sendFeedback(this, contact, content, SOURCE_APP, this);
        }
    }

    @Override
    public void onSuccess(int value) {
        // Only a value above 0 counts as sent; 0 or below goes through onError, so the failure
        // toast shows, the button comes back and the screen stays open.
        if (value > 0) {
            ToastHelper.show(this, R.string.feedback_sent);
            finish();
        } else {
            onError();
        }
    }

    @Override
    public void onError() {
        ToastHelper.show(this, R.string.feedback_failed);
        submitButton.setEnabled(true);
    }
}
