/*
 * A reusable prompt banner that inflates R.layout.view_prompt into itself and shows text over a
 * clickable background with a close icon. The constructor inflates the layout, looks up the child
 * views, then wires the close icon to hide(). show() and hide() switch visibility and keep the
 * shown flag in step.
 */
package com.example.benchmark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.antutu.benchmark.R;

public class PromptView extends LinearLayout {

    public ImageView closeButton;

    public LinearLayout background;

    public TextView promptText;

    /**
     * Only show() and hide() update this flag, so isShowing() can disagree with the real
     * visibility if setVisibility is called directly.
     */
    public boolean shown = false;

    public Context context;

    public PromptView(Context context) {
        this(context, null);
    }

    public PromptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the child ids exist only after inflate, and bindCloseListener needs
     * closeButton already assigned by findViews.
     */
    public PromptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_prompt, this);
        findViews();
        bindCloseListener();
    }

    private void bindCloseListener() {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    private void findViews() {
        promptText = (TextView) findViewById(R.id.tv_prompt);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        // The close icon starts hidden, so its hide listener can only fire after a caller makes
        // the public closeButton visible.
        closeButton.setVisibility(GONE);
        background = (LinearLayout) findViewById(R.id.ll_bg);
    }


    public void hide() {
        setVisibility(GONE);
        shown = false;
    }

    public boolean isShowing() {
        return shown;
    }

    public void show() {
        setVisibility(VISIBLE);
        shown = true;
    }

    /**
     * The listener goes to the background, not to this view, so taps on the banner body reach the
     * caller.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        background.setOnClickListener(listener);
    }

    public void setText(String s) {
        promptText.setText(s);
    }

    public void setText(int s) {
        promptText.setText(s);
    }

}
