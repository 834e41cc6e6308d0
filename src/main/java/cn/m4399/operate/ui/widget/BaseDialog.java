/*
 * Builds the SDK's common dialog from a DialogParams: setup or setupWithListeners stores the
 * params, inflates the layout, fills title, message and logo, then configures buttons by the
 * number of labels. For a single label the choice of left or right button is made at setup time
 * from which listener is non-null, so listeners must be set first. With two labels both clicks are
 * bound and each listener field is read only when clicked, so setOnCancelClickListener or
 * setOnConfirmClickListener may still be called afterwards. compel is not read here.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

public class BaseDialog extends Dialog {
    private LinearLayout mTitleContainer;
    protected TextView mMessageView, mTitleView;
    protected ImageView mLogoView;
    protected View mContentView;
    protected Button mLeftView, mRightView;
    protected Context mContext;
    protected DialogParams mParams;
    protected OnCancelClickListener mLeftListener;
    protected OnConfirmClickListener mRightListener;

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    public static class DialogParams {
        public boolean compel = true;
        public int iconRes;
        public String title, message;
        public String[] buttons;
    }

    public BaseDialog(Context context) {
        super(context, FtnnRes.RStyle("m4399DialogStyle"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }

    /**
     * Must run after init, since every view is looked up from mContentView and text comes from
     * mParams.
     */
    private void bindViews() {
        mTitleContainer = (LinearLayout) mContentView.findViewById(FtnnRes.RId("dialog_title_container"));
        mMessageView = (TextView) mContentView.findViewById(FtnnRes.RId("tv_dialog_msg"));
        mTitleView = (TextView) mTitleContainer.findViewById(FtnnRes.RId("tv_dialog_title"));
        mLogoView = (ImageView) mTitleContainer.findViewById(FtnnRes.RId("iv_dialog_title_logo"));
        mMessageView.setText(mParams.message);
        mTitleView.setText(mParams.title);

        // An iconRes of 0 means no logo, and the image view is removed from the layout.
        if (mParams.iconRes == 0) {
            mLogoView.setVisibility(View.GONE);
        } else {
            mLogoView.setVisibility(View.VISIBLE);
            mLogoView.setImageResource(mParams.iconRes);
        }
    }

    private void bindLeftClick() {
        // The listener field is read at click time, so it must be non-null when the user clicks.
        mLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLeftListener.onCancelClick();
            }
        });
    }

    private void bindRightClick() {
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRightListener.onConfirmClick();
            }
        });
    }

    /**
     * Inflated with no parent and passed to the setContentView(View) overload, which the int
     * overload below does not intercept.
     */
    private void init() {
        mContentView =
                LayoutInflater.from(mContext)
                        .inflate(FtnnRes.RLayout("m4399_ope_dialog_common"), null);
        setContentView(mContentView);
    }

    public void setup(DialogParams params) {
        this.mParams = params;
        init();
        bindViews();
        setupButtons();
    }

    public void setupWithListeners(final DialogParams params, OnConfirmClickListener rightListener,
            OnCancelClickListener leftListener) {
        this.mParams = params;
        this.mRightListener = rightListener;
        this.mLeftListener = leftListener;

        init();
        bindViews();
        setupButtons();
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        this.mLeftListener = listener;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.mRightListener = listener;
    }

    /**
     * Layout ids passed here are ignored; the dialog's content comes only from init.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Do nothing
    }

    @SuppressWarnings("fallthrough")
    protected void setupButtons() {
        // params.buttons must be non-null before setup, as its length is read here.
        int buttonCount = mParams.buttons.length;

        mLeftView = (Button) mContentView.findViewById(FtnnRes.RId("btn_dialog_left"));
        mRightView = (Button) mContentView.findViewById(FtnnRes.RId("btn_dialog_right"));

        switch (buttonCount) {
            case 0:
                mLeftView.setVisibility(View.GONE);
                mRightView.setVisibility(View.GONE);
                break;
            // With one label, the left button is used when a left listener exists, otherwise the
            // right one when a right listener exists; with neither, no label is set and no click
            // is bound.
            case 1:

                if (mLeftListener != null) {
                    mRightView.setVisibility(View.GONE);
                    mLeftView.setText(mParams.buttons[0]);

                    bindLeftClick();
                } else if (mRightListener != null) {
                    mLeftView.setVisibility(View.GONE);
                    mRightView.setText(mParams.buttons[0]);

                    bindRightClick();
                }
                break;
            // Two labels map index 0 to the left and index 1 to the right; more than two reach
            // default and leave both buttons unconfigured.
            case 2:
                mLeftView.setVisibility(View.VISIBLE);
                mRightView.setVisibility(View.VISIBLE);
                mLeftView.setText(mParams.buttons[0]);
                mRightView.setText(mParams.buttons[1]);

                bindRightClick();
                bindLeftClick();
            default:
                break;
        }
    }
}
