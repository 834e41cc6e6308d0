/*
 * Shows a modal dialog whose title, content and up to two buttons are set through Builder. create
 * fills in a default layout and theme, then constructs the dialog. The constructor inflates a
 * spare rootView that holds the default title and message TextViews. onCreate sets the real
 * layout, finds the title and content areas, and calls apply. apply fills the title, then the
 * content, then the buttons, moving the default TextViews from rootView into the areas when text
 * is given.
 */
package cn.m4399.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

public class BaseDialog extends Dialog {
    protected BuildParams params;
    protected FrameLayout titleArea, contentArea;
    protected LinearLayout rootView;

    /**
     * Expects params.themeRes to be resolved already, which create does. rootView has no parent
     * and is never shown; it only stores the default widgets until setTitle or setMessage moves
     * them.
     */
    protected BaseDialog(Context context, BuildParams params) {
        super(context, params.themeRes);

        this.params = params;
        /**
         * Use a LinearLayout as a container ensures that no necessary to set
         * title text for new view, when using custom view by setCustomView().
         */
        rootView = (LinearLayout) LayoutInflater.from(context)
                .inflate(FtnnRes.RLayout("m4399_com_base_dialog_default_sections"), null, false);

        setCancelable(this.params.cancelable);
    }

    /**
     * Looks up a view id by its resource name at runtime through FtnnRes.
     */
    private int getResId(String idName) {
        return FtnnRes.RId(idName);
    }

    /**
     * A custom view takes precedence, so params.message is ignored when both are set.
     */
    private void setupContent() {
        if (params.customView != null) {
            contentArea.addView(params.customView);
        } else {
            this.setMessage(this.params.message);
        }
    }

    /**
     * Order of precedence is a custom title view, then title text, then hiding the title area and
     * its separator.
     */
    private void setupTitle() {
        if (params.customTitleView != null) {
            titleArea.addView(params.customTitleView);
        } else {
            if (params.title != null) {
                setTitle(params.title);
            } else {
                // Canceling title need nothing but hide it.
                titleArea.setVisibility(View.GONE);

                // The null check lets layouts without a separator still work.
                ImageView separator = (ImageView) findViewById(getResId("base_dialog_separator"));
                if (separator != null) {
                    separator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A button is shown only when its text is non-null. With a null listener it still shows but
     * does nothing on click, and a click only forwards to the listener; nothing here dismisses the
     * dialog.
     */
    private void setupButtons() {
        boolean hasPositiveBtn = params.positiveText != null;
        boolean hasNegativeBtn = params.negativeText != null;

        Button positiveButton, negativeButton;

        // The right button is the positive one and the left button is the negative one.
        if ((positiveButton = (Button) findViewById(getResId("base_dialog_right_btn"))) != null) {
            if (hasPositiveBtn) {
                positiveButton.setText(params.positiveText);
                if (params.positiveListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the dialog and BUTTON_POSITIVE so one listener can serve both
                            // buttons and tell them apart.
                            params.positiveListener.onClick(BaseDialog.this, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                positiveButton.setVisibility(View.GONE);
            }
        }
        if ((negativeButton = (Button) findViewById(getResId("base_dialog_left_btn"))) != null) {
            if (hasNegativeBtn) {
                negativeButton.setText(params.negativeText);
                if (params.negativeListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            params.negativeListener.onClick(BaseDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }

        // Hide all button if no buttons.
        if (!hasNegativeBtn && !hasPositiveBtn) {
            // The whole row is hidden only when neither text is set; with one button, only the
            // other button is hidden.
            LinearLayout buttons = (LinearLayout) findViewById(getResId("base_dialog_ll_btns_container"));
            if (buttons != null) {
                buttons.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Apply params to dialog view.
     */
    protected void apply() {
        // Must run after onCreate has found titleArea and contentArea; before that, setTitle and
        // setMessage do nothing because the areas are null.
        if (params != null) {
            setupTitle();
            setupContent();
            setupButtons();
        }
    }

    /**
     * Sets the dialog layout and applies the params to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The root of params.layoutRes must be a LinearLayout or the cast throws. With
        // contentSize, first is used as the width and second as the height; otherwise
        // setContentView inflates layoutRes itself.
        super.onCreate(savedInstanceState);

        // Set custom layout if has.
        LinearLayout customLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                params.layoutRes, null, false);

        if (params.contentSize != null) {
            setContentView(customLayout, new ViewGroup.LayoutParams(
                    params.contentSize.first, params.contentSize.second));
        } else {
            setContentView(params.layoutRes);
        }

        // Looked up after setContentView because findViewById searches the current content view.
        titleArea = (FrameLayout) findViewById(getResId("base_dialog_title_erea"));
        contentArea = (FrameLayout) findViewById(getResId("base_dialog_main_content"));

        apply();
    }

    /**
     * Moves the default TextView out of rootView into contentArea, because addView throws if the
     * view still has a parent. After the move, rootView no longer contains it, so a second call is
     * a no-op.
     */
    public void setMessage(CharSequence msg) {
        TextView message = (TextView) rootView.findViewById(getResId("base_dialog_default_content"));

        // Add message view into dialog when has message.
        if (msg != null && message != null && contentArea != null) {
            message.setText(msg);

            rootView.removeView(message);
            contentArea.addView(message);
        }
    }

    /**
     * This overriding method just allow to show default title.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Works like setMessage: it works once, moving the default title widget into titleArea,
        // and does nothing if titleArea is not found yet.
        TextView titleWidget = (TextView) rootView.findViewById(getResId("base_dialog_default_title"));

        if (title != null && titleWidget != null && titleArea != null) {
            titleWidget.setText(title);

            rootView.removeView(titleWidget);
            titleArea.addView(titleWidget);
        }
    }

    /**
     * Shared by Builder and the dialog. Unset int fields stay 0, which create replaces with
     * default resources.
     */
    private static class BuildParams {
        public Context context;

        public int themeRes;

        public int layoutRes;
        public View customView;
        public View customTitleView;

        public CharSequence title;
        public CharSequence message;

        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;

        public boolean cancelable;

        public Pair<Integer, Integer> contentSize;

        public BuildParams(Context context) {
            this.context = context;
        }

        /**
         * Reports only cancelable, title, message and the two button texts, under m-prefixed
         * labels.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("BuildParams [");
            sb.append("mCancelable=");
            sb.append(cancelable);
            sb.append(", ");
            sb.append("mTitleText=");
            sb.append(title);
            sb.append(", ");
            sb.append("mMessage=");
            sb.append(message);
            sb.append(", ");
            sb.append("mPositiveButtonText=");
            sb.append(positiveText);
            sb.append(", ");
            sb.append("mNegativeButtonText=");
            sb.append(negativeText);
            sb.append("]");

            return sb.toString();
        }
    }

    public static class Builder {

        public BuildParams params;

        /**
         * Rejects any non-Activity context, such as an application context, with
         * IllegalArgumentException.
         */
        public Builder(Context context) {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("Only Activit context can be used to create BaseDialog");
            }
            params = new BuildParams(context);
        }

        public Builder setTheme(int resId) {
            params.themeRes = resId;
            return this;
        }

        public Builder setCustomView(View view) {
            params.customView = view;
            return this;
        }

        public Builder setTitle(CharSequence text) {
            params.title = text;
            return this;
        }

        /**
         * Null text hides this button; a null listener leaves it visible but inert.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(CharSequence msg) {
            params.message = msg;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        /**
         * The dialog keeps this same params object, so changes made through the builder after
         * create still affect a dialog that has not been created on screen yet.
         */
        public BaseDialog create() {
            if (params.layoutRes <= 0) {
                params.layoutRes = FtnnRes.RLayout("m4399_com_base_dialog");
            }
            /**
             * Custom view and default view could be set any where, so just use
             * default theme at here.
             */
            if (params.themeRes <= 0) {
                // Any theme id that is 0 or negative falls back to this style.
                params.themeRes = FtnnRes.RStyle("m4399BaseDialogStyle");
            }

            return new BaseDialog(params.context, params);
        }
    }
}
