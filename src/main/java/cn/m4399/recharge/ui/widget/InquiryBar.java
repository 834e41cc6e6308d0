/*
 * A bar that shows a spinning icon while a balance query runs, then replaces it with the balance
 * or a failure message. initView inflates the layout into this FrameLayout, adds the animated icon
 * and a hidden result TextView to the "content" frame, and keeps the prefix text size for the
 * balance figure. startInquiry sends uid, token and game_union through a PayTask with an
 * AmountRequest; its callback shows the balance or the failure text and then informs the given
 * listener. setYoubiBalance shows a known balance directly, without sending a request.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.recharge.control.request.AmountRequest;
import cn.m4399.recharge.provider.PayTask;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 有币支付充值动画进度显示
 * <p/>
 */
public class InquiryBar extends FrameLayout {

    // 显示部分
    private ImageView loadingIcon;
    private TextView prefixView;
    private TextView resultView;
    private TextView suffixView;
    /**
     * Holds both the loading icon and the result view; the two swap places by changing their
     * visibility.
     */
    private FrameLayout contentLayout;

    // resultView 显示的文本大小
    private float textSize = 18;

    public InquiryBar(Context context) {
        super(context);
        initView(context);
    }

    public InquiryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InquiryBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void showResultText(SpannableStringBuilder contents) {
        // Stops the spin and removes the icon so the result text takes its place.
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(GONE);

        if (resultView != null) {
            // The cast holds because resultView was added to contentLayout, a FrameLayout. Size
            // and margins are then reset so the text wraps its content.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) resultView
                    .getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.setMargins(0, 0, 0, 0);
            resultView.setLayoutParams(params);
            resultView.setVisibility(VISIBLE);
            resultView.setText(contents);
            // 11sp is the size of any text not covered by a span; the balance figure keeps its own
            // AbsoluteSizeSpan in pixels.
            resultView.setTextSize(11f);
        }
    }

    private void showBalance(String inquiryValue) {
        // 问询结果
        SpannableStringBuilder content = StringUtils.sectionFormat(
                inquiryValue,
                "%1s",
                new ForegroundColorSpan(0xFFFF7F17),
                new StyleSpan(Typeface.BOLD),
                new AbsoluteSizeSpan((int) textSize));
        showResultText(content);
    }

    private void addResultView() {
        resultView = new TextView(getContext());
        resultView.setGravity(Gravity.CENTER);
        resultView.setVisibility(View.GONE);
        contentLayout.addView(resultView);
    }

    private void showInquiryFailed() {
        int gray = 0xFF999999;
        // The failure text is grey and, like the balance, fills the whole result text.
        SpannableStringBuilder failedInquiry = StringUtils.sectionFormat(
                FtnnRes.RStringStr("m4399_rec_inquiry_fail"),
                "%1s",
                new ForegroundColorSpan(gray));

        // Prefix and suffix are hidden on failure so that only the failure text shows.
        if (prefixView != null) {
            prefixView.setVisibility(View.GONE);
        }
        if (suffixView != null) {
            suffixView.setVisibility(View.GONE);
        }
        showResultText(failedInquiry);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout as a child of the bar.
        LayoutInflater.from(context).inflate(
                FtnnRes.RLayout("m4399_inquiry_bar"), this);

        loadingIcon = new ImageView(getContext());
        loadingIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadingIcon.setImageResource(FtnnRes.RDrawable("m4399_small_circle"));

        // The layout must contain a FrameLayout with id "content"; addView on the next line uses
        // it unchecked.
        contentLayout = (FrameLayout) findViewById(FtnnRes.RId("content"));
        contentLayout.addView(loadingIcon);

        Animation loadingAnime = AnimationUtils.loadAnimation(getContext(),
                FtnnRes.RAnim("m4399_rec_loading_anim"));
        loadingIcon.startAnimation(loadingAnime);
        prefixView = (TextView) findViewById(FtnnRes.RId("content_prefix"));
        suffixView = (TextView) findViewById(FtnnRes.RId("content_suffix"));

        if (prefixView != null) {
            // getTextSize returns pixels, which matches the pixel unit of the AbsoluteSizeSpan
            // used in showBalance; without a prefix the default of 18 is kept.
            textSize = prefixView.getTextSize();
        }

        // Added after the icon, so in the frame it lies above the icon and starts out hidden.
        addResultView();
    }

    public void setInquiryPrefix(String prefix) {
        if (prefixView != null) {
            prefixView.setVisibility(View.VISIBLE);
            prefixView.setText(prefix);
        }
    }

    public void setInquirySuffix(String suffix) {
        if (suffixView != null) {
            suffixView.setVisibility(View.VISIBLE);
            suffixView.setText(suffix);
        }
    }

    public void setYoubiBalance(String balance) {
        showBalance(balance);
    }

    // 开始有币问询
    public void startInquiry(String userId, String token,
                             String gameUnion, final OnInquiryFinishedListener listener) {
        // 请求参数
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("token", token);
        params.put("game_union", gameUnion);

        // 查询有币余额
        new PayTask<String>(getContext(), new AmountRequest(params),

                new PayTask.RequestCallback() {
                    public void showResult(boolean success, int statusCode, String desc,
                                           String result) {

                        if (success) {
                            showBalance(result);
                        } else {
                            showInquiryFailed();
                            Toast.makeText(getContext(), desc, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Called on both success and failure after the view is updated; listener
                        // must not be null. On failure the description is also shown as a short
                        // toast.
                        listener.onInquiryFinished(success, desc, result);
                    }

                    @Override
                    public void onResult(boolean success, int statusCode,
                                         String desc, Object result) {
                        // The untyped result is cast to String, so AmountRequest must deliver the
                        // balance as a String.
                        showResult(success, statusCode, desc, (String) result);
                    }
                }

        ).requestWithMode(
                PayTask.MODE_HIDE_DIALOG,
                FtnnRes.RStringStr("m4399_rec_fetching_youbi_balance")
        );
    }

    public interface OnInquiryFinishedListener {
        void onInquiryFinished(boolean success, String desc, String result);
    }

}
