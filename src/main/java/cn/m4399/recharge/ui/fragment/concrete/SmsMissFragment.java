/*
 * Amount-grid pay page for SMS channels: preset amounts from the pay item's comma-separated
 * options are shown as buttons, with one of them always selected as the order amount. onCreateView
 * inflates the layout, runs refreshViews to build the grid and apply a default, then binds an
 * SmsController. startPay sends payment through that controller for certain channel ids and
 * through the superclass otherwise. The inner adapter keeps the selected position and updates the
 * order through setAmountAndRefresh on each click.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.control.channel.SmsController;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public class SmsMissFragment extends TypeFragment {

    protected String[] amounts;
    protected GridView gridView;
    private SmsController smsControl;

    private void selectCurrentAmount() {
        // The adapter below starts from the same index, because initGridView creates it before
        // this runs, so the default amount and the highlighted button agree.
        int index = StringUtils.findMatchestSum(order.getAmount(), amounts);
        // Default selected value.
        setAmountAndRefresh(amounts[index]);
    }

    private void initGridView() {
        amounts = payItem.config.sumOptions.split(",");

        // refreshViews can run again, as it does in a subclass that inflates its own layout, so
        // the old grid's child views are cleared before the new grid is looked up.
        if (null != gridView) {
            gridView.removeAllViewsInLayout();
        }

        gridView = (GridView) findViewByName("rmd_gridview");
        gridView.setAdapter(new AmountAdapter());
    }

    @Override
    public void startPay() {
        // Channels 80, 79 and the SMS extension pay through the SMS controller.
        if (mId == 80 || mId == 79
                || mId == PayCONST.SMS_EXTENTION) {
            // Requires onCreateView to have created smsControl; for any other channel the
            // superclass handles the payment.
            smsControl.pay(mId, order.getAmount(), fragmentListener);
        } else {
            super.startPay();
        }
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        initGridView();
        // default
        selectCurrentAmount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        super.onCreateView(inflater, parent, savedInstance);

        rootView = inflater.inflate(RLayout("m4399_rec_page_sup_sms_miss"), parent, false);

        // Init views
        refreshViews();

        // The controller is created after refreshViews and bound to the root view that is current
        // at this point.
        smsControl = new SmsController();
        smsControl.bind(rootView);

        return rootView;
    }

    private class AmountAdapter extends BaseAdapter {
        /**
         * The selection is held as an adapter position and changes only through clicks, not when
         * the order amount is changed elsewhere.
         */
        private int selectedIndex = StringUtils.findMatchestSum(order.getAmount(), amounts);

        private boolean isLimited(String val) {
            int amount = StringUtils.str2Int(val, -1);
            int limit = order.getLimit();

            // With an empty subject no option is limited; otherwise, with a limit of 20, options
            // "10,30" disable 10 and keep 30.
            return StringUtils.isEmpty(order.getSubject()) ? false : amount < limit;
        }

        @Override
        public int getCount() {
            return amounts.length;
        }

        @Override
        public Object getItem(int position) {
            return amounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(RLayout("m4399_rec_item_rmd"),
                        null);
            }

            final Button itemButton = (Button) view.findViewById(RId("rmd_item"));
            if (isLimited(amounts[position])) {
                itemButton.setEnabled(false);
                itemButton.setTextColor(0xFFAAAAAA);
            } else {
                itemButton.setEnabled(true);
                itemButton.setTextColor(0xFF333333);
            }
            itemButton.setText(amounts[position] + unitName);

            itemButton.setSelected(position == selectedIndex);

            itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != position) {
                        // Child views exist only for visible rows, so the stored position is
                        // shifted by the first visible one; a previously selected row that has
                        // scrolled away gives null and is skipped.
                        View selected = parent.getChildAt(selectedIndex - gridView.getFirstVisiblePosition());
                        Button button = selected == null ? null : (Button) selected.findViewById(
                                RId("rmd_item"));
                        if (button != null) {
                            button.setSelected(false);
                        }
                        itemButton.setSelected(true);

                        // Handle click event
                        setAmountAndRefresh(amounts[position]);
                        // This is set last, so clicking the item that is already selected again
                        // passes nothing through the check above.
                        selectedIndex = position;
                    }
                }
            });

            return view;
        }
    }
}
