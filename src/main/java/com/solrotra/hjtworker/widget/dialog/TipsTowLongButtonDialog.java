/*
 * Builds a two-button tips dialog with a title, a close icon and a body that holds either a
 * message or a custom view. The dialog class only forwards to Dialog; all the work is in the
 * nested Builder. The Builder stores text, listeners, colours and flags, and create() reads them
 * once to inflate and fill the layout. A button whose text is missing is hidden. A colour field
 * holding -1 leaves the layout's own colour in place. The close icon sends the negative callback
 * and then dismisses.
 */
package com.solrotra.hjtworker.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotra.hjtworker.R;

public class TipsTowLongButtonDialog extends Dialog {
    public TipsTowLongButtonDialog(Context context) {
        super(context);
    }

    public TipsTowLongButtonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The text setters return this for chaining. The colour and outside-touch setters return void,
     * so they are called separately, and only before create().
     */
    public static class Builder {
        private Context context;
        private String title;
        /**
         * This defaults to 0, which is View.VISIBLE, so the title shows unless GONE or INVISIBLE
         * is passed.
         */
        private int titleVisbility;
        private String message;
        /**
         * Used only when message is null.
         */
        Spanned messageSpanned;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private View contentView;
        /**
         * -1 means "not set". As an ARGB int, -1 is also opaque white, so a colour equal to -1 is
         * treated as not set.
         */
        int mNegativeBackground = -1;
        int mPositiveBackground = -1;
        int mNegativeTextColor = -1;
        int mPositiveTextColor = -1;
        /**
         * Defaults to true, so a touch outside closes the dialog unless
         * setCanceledOnTouchOutside(false) is called before create().
         */
        boolean mIsCanceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // The resource is resolved right away with the builder's context and stored as a
            // String. create() later parses it with Html.fromHtml, the same as a string set
            // directly.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Expects a View visibility constant, which create() applies to the title unchanged.
         */
        public Builder setTitleVisbility(int titleVisbility) {
            this.titleVisbility=titleVisbility;
            return this;
        }
        /**
         * The custom view is used only when neither message nor messageSpanned is set.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * The listener may be null. The button then shows but gets no click handler. Button
         * handlers never dismiss the dialog themselves, so a listener that should close it must
         * call dismiss on the dialog it is passed.
         */
        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener onClickListener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener onClickListener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener onClickListener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener onClickListener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = onClickListener;
            return this;
        }

        /**
         * Body precedence is a String message first, then messageSpanned, then contentView. With
         * none of them, the layout's default body stays. Later changes to the builder do not
         * affect a dialog already created.
         */
        public TipsTowLongButtonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final TipsTowLongButtonDialog dialog = new TipsTowLongButtonDialog(context,
                    R.style.Dialog);
            // The layout is inflated with no parent, so the params built below supply match-parent
            // width and wrap-content height.
            View layout = inflater.inflate(
                    R.layout.dialog_tips_tow_long_button, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.addContentView(layout, params);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.title)).setVisibility(titleVisbility);

            TextView positiveButton = ((TextView) layout
                    .findViewById(R.id.positiveButton));
            // Positive text is parsed as HTML, so tags in it become styling. Negative text is set
            // as plain text. A non-null but empty positive text still shows an empty button.
            if (positiveButtonText != null) {
                positiveButton.setText(Html.fromHtml(positiveButtonText));
                if (positiveButtonClickListener != null) {
                    ((TextView) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Passes the dialog and BUTTON_POSITIVE, so one listener can
                                    // tell the buttons apart and close the dialog.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
                // The colours are applied only inside this branch, so they have no effect on a
                // hidden button.
                if (mPositiveBackground != -1) {
                    layout.findViewById(R.id.positiveButton).setBackgroundColor(
                            mPositiveBackground);
                }
                if (mPositiveTextColor != -1) {
                    System.out.println(mPositiveTextColor+" = mPositiveTextColor");
                    ((TextView) layout.findViewById(R.id.positiveButton)).setTextColor(
                            mPositiveTextColor);
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // Unlike the positive button, the negative button is hidden for an empty string as
            // well as for null.
            if (negativeButtonText != null && !negativeButtonText.isEmpty()) {
                TextView negativeButton = ((TextView) layout
                        .findViewById(R.id.negativeButton));
                negativeButton.setText(negativeButtonText);
                // The button is made visible here whatever its visibility is in the layout.
                negativeButton.setVisibility(View.VISIBLE);
                if (negativeButtonClickListener != null) {
                    ((TextView) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Sends BUTTON_NEGATIVE with the dialog. The dialog stays open
                                    // unless the listener closes it.
                                    negativeButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
                if (mNegativeBackground != -1) {
                    layout.findViewById(R.id.negativeButton).setBackgroundColor(
                            mNegativeBackground);
                }
                if (mNegativeTextColor != -1) {
                    ((TextView) layout.findViewById(R.id.negativeButton)).setTextColor(
                            mNegativeTextColor);
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message))
                        .setText(Html.fromHtml(message));
            } else if (messageSpanned != null) {
                ((TextView) layout.findViewById(R.id.message))
                        .setText(messageSpanned);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The close icon always dismisses, even with no negative listener. When one is set, it
            // is told BUTTON_NEGATIVE first, the same code the negative button sends.
            layout.findViewById(R.id.imageClose).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (negativeButtonClickListener != null) {
                                negativeButtonClickListener.onClick(
                                        dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                            dialog.dismiss();
                        }
                    });

            // The layout was already added by addContentView. This call sets it again as the
            // window's whole content, once all its views are filled.
            dialog.setContentView(layout);
            // The builder flag is applied last and overrides the theme's default.
            dialog.setCanceledOnTouchOutside(mIsCanceledOnTouchOutside);
            return dialog;
        }

        /**
         * A Spanned message is kept apart from the String one and is used only if no String
         * message is set.
         */
        public Builder setMessage(Spanned message) {
            this.messageSpanned = message;
            return this;
        }

        /**
         * create() reads this field only once, so it must be set before create() is called.
         */
        public void setNegativeBackground(int mNegativeBackground) {
            this.mNegativeBackground = mNegativeBackground;
        }

        public void setPositiveBackground(int mPositiveBackground) {
            this.mPositiveBackground = mPositiveBackground;
        }

        public void setNegativeTextColor(int mNegativeTextColor) {
            this.mNegativeTextColor = mNegativeTextColor;
        }

        public void setPositiveTextColor(int mPositiveTextColor) {
            this.mPositiveTextColor = mPositiveTextColor;
        }

        public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.mIsCanceledOnTouchOutside = isCanceledOnTouchOutside;
        }
    }
}
