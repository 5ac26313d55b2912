/*
 * A Builder collects the layout, theme, cancelable flag, and per-view texts, visibilities and
 * click listeners. create then inflates the layout, applies them to views looked up by id, and
 * hands the view to a new dialog. No view is touched before create, so the setters can be called
 * in any order. Each create inflates a fresh view tree, so one Builder can make several dialogs
 * that share its listeners.
 */
package com.example.commonutil.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A dialog made from a layout, set up through its Builder: texts, visibility and click listeners
 * by view id.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        /**
         * This stays 0 unless setStyle is called, and is passed as it is to Dialog's constructor.
         */
        private int themeResId;
        private boolean cancelable = true;
        private int layoutResId;
        /**
         * These maps are keyed by view id, so a second call for the same id replaces the first.
         */
        private final SparseArray<CharSequence> texts = new SparseArray<>();
        private final SparseIntArray visibilities = new SparseIntArray();
        private final SparseArray<View.OnClickListener> listeners = new SparseArray<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setLayout(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        /** Text with clickable spans gets its links working. */
        public Builder setText(int viewId, CharSequence text) {
            texts.put(viewId, text);
            return this;
        }

        public Builder setViewVisibility(int viewId, int visibility) {
            visibilities.put(viewId, visibility);
            return this;
        }

        public Builder setOnClickListener(int viewId, View.OnClickListener listener) {
            listeners.put(viewId, listener);
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, themeResId);
            // The layout is inflated with no parent. Every id given to the setters must name a
            // view in this layout, and the ids given to setText must name TextViews.
            View content = LayoutInflater.from(context).inflate(layoutResId, null);
            for (int i = 0; i < texts.size(); i++) {
                TextView view = content.findViewById(texts.keyAt(i));
                view.setText(texts.valueAt(i));
                // Spanned text gets LinkMovementMethod so that its clickable spans react to taps;
                // plain strings keep the default movement.
                if (texts.valueAt(i) instanceof Spanned) {
                    view.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            for (int i = 0; i < visibilities.size(); i++) {
                content.findViewById(visibilities.keyAt(i)).setVisibility(visibilities.valueAt(i));
            }
            for (int i = 0; i < listeners.size(); i++) {
                content.findViewById(listeners.keyAt(i)).setOnClickListener(listeners.valueAt(i));
            }
            dialog.setContentView(content);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
