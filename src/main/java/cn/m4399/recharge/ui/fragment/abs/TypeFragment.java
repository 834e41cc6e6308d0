/*
 * Base class for a page that pays with one payment type. initModel copies the shared Order, takes
 * the type id from the host, and looks up its PayType, pay controller, unit, subject formatter and
 * role info. refreshViews fills the title, amount, subject, unit, role, hotline and instruction
 * views from these, skipping views the layout lacks. The pay button calls startPay, which puts the
 * formatted subject on the order and passes it to the controller; any fragment the controller
 * wants shown goes to the host through pushFragmentDeferred.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.control.payimpl.basic.PayControl;
import cn.m4399.recharge.control.payimpl.factory.PayControlFactory;
import cn.m4399.recharge.control.strategy.role.RoleStrategy;
import cn.m4399.recharge.control.strategy.subject.SubjectStrategy;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.PayChannels;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public abstract class TypeFragment extends BaseFragment {

    /**
     * The payment type id; here it comes from the host, and subclasses may choose it themselves.
     */
    protected int mId;
    protected PayControl payProcessor;
    protected PayType payItem;
    protected Button payButton;
    protected String unitName;
    /**
     * Set by showSubject and written onto the order in payWithOrder.
     */
    protected String subject;

    protected void setAmountAndRefresh(String amount) {
        // The amount and subject views both derive from order, so both are redrawn.
        this.order.setMoney(amount);
        showSum();
        showSubject();
    }

    public void startPay() {
        payWithOrder(order);
    }

    protected void showTitle() {
        TextView titleView = (TextView) findViewByName("sdk_title");
        if (titleView != null) {
            // Unlike showHotline, this assumes payItem is not null.
            titleView.setText(this.payItem.config.title);
        }
    }

    protected void showSum() {
        // 选择金额
        TextView sumView = (TextView) this.rootView.findViewById(RId("sum"));
        if (sumView != null) {
            sumView.setText(order.getMoney());
        }
    }

    protected void showSubject() {
        // The subject is recomputed from the current amount each time.
        this.subject = subjectFormatter.format(order.getMoney());
        // The resource string is a format pattern into which the subject is placed.
        final String subjectStr = String.format(RStringStr("m4399_rec_good_subject"), this.subject);
        TextView subjectView = (TextView) this.rootView.findViewById(RId("subject"));
        if (subjectView != null) {
            subjectView.setText(subjectStr);
        }
    }

    protected void showUnit() {
        this.unitName = this.payItem.config.unit;
        TextView unitView = (TextView) findViewByName("unit");
        if (unitView != null) {
            unitView.setText(this.unitName);
        }
    }

    protected void showRoleInfo() {
        TextView roleInfoView = (TextView) findViewByName("role_info");
        if (roleInfoView != null) {
            if (this.roleInfo.isAvailable()) {
                roleInfoView.setVisibility(View.VISIBLE);
                roleInfoView.setText(roleInfo.getDescription());
            } else {
                roleInfoView.setVisibility(View.GONE);
            }
        }
    }

    public void showHotline() {
        TextView hotlineView = (TextView) findViewByName("sdk_telephone");
        if (hotlineView != null && payItem != null) {
            hotlineView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // The text is a fixed resource whatever the payment type; payItem only decides whether
            // it is set.
            hotlineView.setText(RStringStr("m4399_rec_hotline_4399"));
        }
    }

    protected void showInstruction() {
        TextView instructionView = (TextView) findViewByName("sdk_instruction");
        if (instructionView != null) {
            instructionView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            String title = payItem.config.helpTitle;
            // When helpTitle is empty, the view keeps its layout text.
            if (!StringUtils.isEmpty(title))
                instructionView.setText(title);
        }
    }

    @Override
    protected void initModel() {
        order = Order.getInstance().copy();
        // The host sets its id right after committing, and the commit runs later, so the new id is
        // read here.
        this.mId = this.getFragmentId();
        // The id must have a PayType, because payItem is dereferenced two lines below.
        payItem = PayChannels.getPayType(this.mId);
        payProcessor = PayControlFactory.create(getActivity(), this.mId);
        unitName = payItem.config.unit;
        subjectFormatter = SubjectStrategy.getFormatter();
        roleInfo = RoleStrategy.getRoleInfo();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        LinearLayout otherType = (LinearLayout) findViewByName("other_type");

        if (otherType != null) {
            otherType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes back through the host's back stack to the previous page.
                    getActivity().onBackPressed();
                }
            });
        }

        payButton = (Button) findViewByName("goto_pay");
        if (payButton != null) {
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled only while startPay runs synchronously, since it is enabled again
                    // as soon as that call returns.
                    view.setEnabled(false);
                    startPay();
                    // 支付被拒绝（停服、未安装、输入有误）时可再次点击
                    view.setEnabled(true);
                }
            });
        }
        TextView instruction = (TextView) findViewByName("sdk_instruction");
        if (instruction != null) {
            instruction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The help link text is shown as the dialog message.
                    String message = payItem.config.helpLink;
                    showAlert(payItem.config.helpTitle, message);
                }
            });
        }
    }

    @Override
    protected void refreshViews() {
        showTitle();
        showSum();
        showSubject();
        showUnit();
        showRoleInfo();
        showHotline();
        showInstruction();
    }

    /**
     * 支付
     *
     * @param order 订单
     */
    protected void payWithOrder(Order order) {
        // Uses the subject from the last showSubject call.
        order.setSubject(subject);
        // Without a controller, nothing happens.
        if (payProcessor != null) {
            payProcessor.pay(order, new PayCallback() {
                @Override
                public void showFragment(BaseFragment fragment, int fragmentId) {
                    // Both callbacks go through pushFragmentDeferred, which in RechargeActivity
                    // clears the back stack and queues the fragment while state is saved.
                    fragmentListener.pushFragmentDeferred(fragment, fragmentId);
                }

                @Override
                public void showResult(PayResultFragment payResultFragment, int fragmentId) {
                    fragmentListener.pushFragmentDeferred(payResultFragment, fragmentId);
                }
            });
        }
    }
}
