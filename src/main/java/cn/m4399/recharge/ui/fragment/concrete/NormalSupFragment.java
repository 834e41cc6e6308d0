/*
 * Lets the user pick a recharge amount either from a grid of preset options or by typing it into
 * an input field, and keeps the pay button enabled only for amounts in the pay processor's range.
 * onCreateView inflates the layout and calls refreshViews, which attaches the text watcher and
 * rebuilds the grid. Typing runs through the watcher, which cleans the text, highlights any
 * matching preset and validates it. A grid click clears the input with the watcher detached and
 * sets the preset amount, so both paths end in setAmountAndRefresh.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public class NormalSupFragment extends TypeFragment {

    protected GridView gridView;
    protected EditText amountInput;
    protected String[] amounts;
    /**
     * Edits made to the Editable inside afterTextChanged fire the watcher again, so each cleaning
     * step returns and lets the next pass validate the edited text.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        private int getMinAmount() {
            return payProcessor.getMinAmount();
        }

        private int getMaxAmount() {
            return payProcessor.getMaxAmount();
        }

        private void showRangeError() {
            payButton.setEnabled(false);
            Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(
                    RString("m4399_rec_amount_error_formatter"), getMinAmount(), getMaxAmount()),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String amount = amountInput.getText().toString();
            // An empty field simply disables paying, without a message.
            if (amount.length() == 0) {
                payButton.setEnabled(false);
                return;
            }
            // Strip a leading zero.
            if (amount.startsWith("0")) {
                // Removing one character starts a new pass: "05" becomes "5" and is checked there,
                // while "0" becomes empty and gets the range message as well.
                s.delete(0, 1);
                if ("0".equals(amount)) {
                    showRangeError();
                }
                return;
            }

            // Input longer than five characters loses its last character, and the range message is
            // shown; for example "123456" is cut back to "12345" and checked on the next pass.
            if (s.length() > 5) {
                s.delete(s.length() - 1, s.length());
                Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(
                        RString("m4399_rec_amount_error_formatter"), getMinAmount(),
                        getMaxAmount()), Toast.LENGTH_SHORT).show();

                return;
            }

            // The highlight is applied before the range check, so a typed value that matches a
            // preset shows as selected even when it is out of range.
            highlightSelected(amount);

            int sum = StringUtils.str2Int(amount, -1);
            // With a range of 10 to 1000, "5" shows the message and disables paying, while "100"
            // updates the order if it differs and enables paying.
            if (sum < getMinAmount() || sum > getMaxAmount()) {
                showRangeError();
            } else {
                // The order is refreshed only when the amount actually changes, so repeated passes
                // with the same text do no extra work.
                if (!amount.equals(order.getAmount())) {
                    setAmountAndRefresh(amount);
                }

                payButton.setEnabled(true);
            }
        }
    };

    private void initGridView() {
        amounts = payItem.config.sumOptions.split(",");

        if (null != gridView) {
            gridView.removeAllViewsInLayout();
        }

        gridView = (GridView) findViewByName("rmd_gridview");
        gridView.setAdapter(new AmountAdapter());
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        // Set input callback
        amountInput = (EditText) findViewByName("input_sum");
        // Layouts without an "input_sum" field still get the grid; only the typed-amount path is
        // skipped.
        if (amountInput != null) {
            amountInput.addTextChangedListener(textWatcher);
        }

        initGridView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        super.onCreateView(inflater, parent, savedInstance);

        rootView = inflater.inflate(RLayout("m4399_rec_page_sup_normal"), parent, false);

        refreshViews();

        return rootView;
    }

    private void highlightSelected(String val) {
        Button button;
        // Only visible children are scanned, and each label is matched after removing unitName, so
        // "50" matches the button showing "50" followed by the unit.
        for (int i = 0; i < gridView.getChildCount(); i++) {
            button = (Button) gridView.getChildAt(i).findViewById(RId("rmd_item"));
            if (button != null) {
                if (val.equals(button.getText().toString().replace(unitName, ""))) {
                    button.setSelected(true);
                } else if (button.isSelected()) {
                    button.setSelected(false);
                }
            }
        }

    }

    /**
     * Clearing the text with the watcher attached would hit the empty branch and disable the pay
     * button, so the watcher is removed first and added back afterwards.
     */
    public void selectAmount(int position) {
        // Detach the text watcher while clearing the amount input.
        amountInput.removeTextChangedListener(textWatcher);
        amountInput.setText("");
        amountInput.clearFocus();
        amountInput.addTextChangedListener(textWatcher);

        setAmountAndRefresh(amounts[position]);
    }

    private class AmountAdapter extends BaseAdapter {
        private boolean isLimited(String val) {
            int amount = StringUtils.str2Int(val, -1);
            int limit = order.getLimit();

            // A preset is greyed out only when the order has a subject and the preset is below the
            // order limit.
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
        public View getView(final int position, View view, final ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(RLayout("m4399_rec_item_rmd"),
                        null);
            }

            final Button itemButton = (Button) view.findViewById(RId("rmd_item"));
            itemButton.setText(amounts[position] + unitName);
            if (isLimited(amounts[position])) {
                itemButton.setEnabled(false);
                itemButton.setTextColor(0xFFAAAAAA);
            } else {
                itemButton.setEnabled(true);
                itemButton.setTextColor(0xFF333333);
            }

            // Unlike the single-choice grids, the selection is read from the order amount each
            // time a row is bound, so typed and clicked amounts both show up here.
            itemButton.setSelected(order.getAmount().equals(amounts[position]));

            itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselect all items.
                    int count = parent.getChildCount();
                    Button button;
                    // All visible children are cleared before the clicked one is marked, so at
                    // most one visible button stays selected.
                    while (count > 0) {
                        button = (Button) parent.getChildAt(count - 1).findViewById(RId("rmd_item"));
                        if (button != null) {
                            button.setSelected(false);
                        }
                        count--;
                    }

                    // Handle click event
                    itemButton.setSelected(true);
                    selectAmount(position);
                }
            });

            return view;
        }
    }
}
