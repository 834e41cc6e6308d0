/*
 * Shows a grid of preset amounts, taken from the pay item's comma-separated sum options, on a
 * multi-card page and keeps one of them selected as the order amount. onCreate installs a card
 * matcher that accepts a pay type only when the amount is within that type's limit. onCreateView
 * inflates the layout and runs refreshViews, which rebuilds the grid and then applies a default
 * amount. The inner adapter tracks the highlighted position itself; on a click it moves the
 * highlight and pushes the new amount through setAmountAndRefresh.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.PaymentCallback;
import cn.m4399.recharge.ui.fragment.abs.MultiCardFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public class MultiCardMissFragment extends MultiCardFragment {

    private GridView gridView;
    private String[] amounts;

    @Override
    protected void initModel() {
        super.initModel();
        // The options are split on commas without trimming, so each entry is used exactly as
        // written, both as a label and as the amount passed on.
        amounts = payItem.config.sumOptions.split(",");
    }

    private void selectCurrentAmount() {
        // The adapter sets its selectedIndex with the same call, and initGridView runs just before
        // this, so the highlighted button and the default amount come from one index.
        int index = StringUtils.findMatchestSum(order.getAmount(), amounts);
        // Default selected value.
        setAmountAndRefresh(amounts[index]);
    }

    private void initGridView() {
        if (null != gridView) {
            // refreshViews can run more than once, so the old grid's child views are dropped
            // before a fresh adapter is attached to the grid found in the current root view.
            gridView.removeAllViewsInLayout();
        }

        gridView = (GridView) findViewByName("rmd_gridview");
        gridView.setAdapter(new AmountAdapter());
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        initGridView();
        // default
        selectCurrentAmount();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // This is assigned before super.onCreate, so it is already in place while the superclass's
        // onCreate runs.
        cardMatcher = new PaymentCallback() {

            @Override
            public boolean supports(PayType payType, String sum) {
                return payType.withinLimit(sum);
            }
        };

        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        super.onCreateView(inflater, parent, savedInstance);

        rootView = inflater.inflate(RLayout("m4399_rec_page_sup_multi_card"), parent, false);

        refreshViews();

        return rootView;
    }

    private class AmountAdapter extends BaseAdapter {
        private int selectedIndex = StringUtils.findMatchestSum(order.getAmount(), amounts);

        private boolean isLimited(String val) {
            int amount = StringUtils.str2Int(val, -1);
            int limit = order.getLimit();

            // An option is disabled only when the order has a non-empty subject and the option is
            // below the order limit; with limit 10 and options "5,10,50", only 5 is disabled, and
            // with an empty subject none are.
            return !StringUtils.isEmpty(order.getSubject()) && amount < limit;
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
                        // GridView children exist only for visible rows, so the adapter position
                        // is shifted by the first visible position; if the old item is scrolled
                        // away, getChildAt gets an out-of-range index and returns null, which the
                        // check below skips.
                        View selected = parent.getChildAt(selectedIndex - gridView.getFirstVisiblePosition());
                        Button button = selected == null ? null : (Button) selected.findViewById(
                                RId("rmd_item"));
                        if (button != null) {
                            button.setSelected(false);
                        }
                        itemButton.setSelected(true);

                        // Handle click event
                        setAmountAndRefresh(amounts[position]);
                        // This is updated after the amount is set, so a second click on the same
                        // item fails the check above and does nothing.
                        selectedIndex = position;
                    }
                }
            });

            return view;
        }
    }
}
