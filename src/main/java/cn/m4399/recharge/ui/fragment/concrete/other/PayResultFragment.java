/*
 * Shows the outcome of a payment on a result page. initModel copies the current order, looks up
 * the channel configuration by this fragment's id, reads the PayResult passed in the arguments and
 * fetches the role info. onCreateView then inflates the page and calls refreshViews, which fills
 * the title, result line, tip, order number and payer identity from that state. refreshViews
 * therefore needs the fields that initModel sets to be in place before it runs. Most views are
 * looked up by name and skipped when the layout lacks them, and a help link, if present, opens a
 * full-screen help web dialog.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.control.strategy.role.RoleStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.PayChannels;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.FtnnHelpWebDialog;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 支付结果显示。
 * <p/>
 */
public class PayResultFragment extends BaseFragment {

    // 支付通道配置
    protected PayType sdkConfig;

    /**
     * Channel id from getFragmentId, used as the key for PayChannels.getPayType so that the title
     * comes from the matching channel's config.
     */
    protected int mId;

    // 支付结果
    protected PayResult payResult;

    @Override
    protected void initModel() {
        order = Order.getInstance().copy();

        mId = getFragmentId();
        sdkConfig = PayChannels.getPayType(mId);
        // The caller must put a PayResult under "pay_result": showResultMessage and the other show
        // methods dereference payResult without checking it.
        payResult = getArguments().getParcelable("pay_result");

        // Read here so that showPayIdentity can decide whether the identity line is shown.
        roleInfo = RoleStrategy.getRoleInfo();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // 帮助链接点击监听
        TextView linkForHelp = (TextView) findViewByName("sdk_help_link");
        // Layouts without a help link get no listener; findViewByName returning null is treated as
        // "not in this layout".
        if (linkForHelp != null) {
            linkForHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpDialog();
                }
            });
        }
    }

    /**
     * Each step writes to its own view, so their order is free; all of them depend on sdkConfig,
     * payResult and roleInfo from initModel.
     */
    @Override
    protected void refreshViews() {
        showSdkTitle();
        showResultMessage();
        showWarmTip();
        showOrderNumber();
        showPayIdentity();
    }

    public void showHelpDialog() {
        FtnnHelpWebDialog dialog = FtnnHelpWebDialog.newInstance();
        // Needs the fragment to be attached, since getActivity supplies the support fragment
        // manager; the dialog is added under the tag "HelpWebDialog".
        dialog.show(getActivity().getSupportFragmentManager(), "HelpWebDialog");
    }

    protected void showSdkTitle() {
        TextView sdkTitle = (TextView) findViewByName("sdk_title");
        if (sdkTitle != null) {
            sdkTitle.setText(sdkConfig.config.title);
        }
    }

    private void showPayIdentity() {
        TextView payIdentity = (TextView) findViewByName("pay_identity");
        if (payIdentity != null) {
            // Without an identity the line is set to GONE, so it takes no space instead of showing
            // an empty row.
            if (roleInfo.hasIdentity()) {
                payIdentity.setVisibility(View.VISIBLE);
                payIdentity.setText(roleInfo.getIdentity());
            } else {
                payIdentity.setVisibility(View.GONE);
            }
        }
    }

    private void showResultMessage() {
        // Picks the success or failure icon resource from payResult.isSuccess().
        int resultId = payResult.isSuccess() ? RDrawable(
                "m4399_rec_pay_success") : RDrawable("m4399_rec_pay_failed");
        TextView payResultText = (TextView) findViewByName("pay_result");
        if (payResultText != null) {
            Drawable img = getResources().getDrawable(resultId);
            // The icon is sized to the text's pixel size so it matches the line height; for
            // example, 42px text gives a 42x42 icon.
            int iconSize = (int) payResultText.getTextSize();
            img.setBounds(0, 0, iconSize, iconSize);

            ImageSpan imgSpan = new ImageSpan(img, ImageSpan.ALIGN_BASELINE);
            // "[image] " is a placeholder of 8 characters that the ImageSpan draws over, followed
            // by the result message.
            SpannableStringBuilder textImage = new SpannableStringBuilder(
                    "[image] " + payResult.getMsg());
            // The end index is 8 - 1 = 7, so the span covers "[image]" (indices 0–6) and leaves
            // the trailing space as a gap between icon and message.
            textImage.setSpan(imgSpan, 0, "[image] ".length() - 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            payResultText.setText(textImage);
        }
    }

    private void showWarmTip() {
        // An empty or null tip hides both the prefix label and the tip line.
        String resultTip = payResult.getTips();
        TextView warmTip = (TextView) findViewByName("warm_tip");
        TextView warmTipPrefix = (TextView) findViewByName("warm_tip_port_prefix");
        if (warmTipPrefix != null) {
            if (!StringUtils.isEmpty(resultTip)) {
                warmTipPrefix.setVisibility(View.VISIBLE);
            } else {
                warmTipPrefix.setVisibility(View.GONE);
            }
        }
        if (warmTip != null) {
            if (!StringUtils.isEmpty(resultTip)) {
                // The layout's current text acts as the format pattern and the tip is inserted
                // into it, so this must run once per inflated view: a second call would use the
                // already-filled text as the pattern.
                String tips = String.format(warmTip.getText().toString(),
                        resultTip);
                warmTip.setVisibility(View.VISIBLE);
                warmTip.setText(tips);
            } else {
                warmTip.setVisibility(View.GONE);
            }
        }

    }

    private void showOrderNumber() {
        // Unlike the other views this one is used without a null check, so the layout must contain
        // "pay_eorder".
        TextView tvOrderNumber = (TextView) findViewByName("pay_eorder");
        String orderId = payResult.getOrderId();
        // As with the tip, the laid-out text is the pattern that the order id is formatted into.
        String orderText = tvOrderNumber.getText().toString();
        if (!StringUtils.isEmpty(orderId)) {
            tvOrderNumber.setVisibility(View.VISIBLE);
            tvOrderNumber.setText(String.format(orderText, orderId));
        } else {
            // The prefix is hidden only when there is no order id; with an id its visibility stays
            // as the layout sets it.
            TextView orderPrefix = (TextView) findViewByName("pay_order_prefix");
            if (orderPrefix != null) {
                orderPrefix.setVisibility(View.GONE);
            }
            tvOrderNumber.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false: the container supplies the layout params and the fragment manager
        // adds the view itself.
        rootView = inflater.inflate(RLayout("m4399_rec_page_pay_result"),
                container, false);
        // The views are filled right after inflation so they already hold their content when the
        // view is returned.
        refreshViews();

        return rootView;
    }

}
