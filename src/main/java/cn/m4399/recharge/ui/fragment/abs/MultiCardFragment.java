/*
 * Page for combined-card payment. It shows, as a grid, the card subtypes from PayCONST.MCARD_ARRAY
 * that cardMatcher accepts for the order amount, and lets the user pick one. The inherited mId
 * holds the selected subtype: onCreate chooses it before the base onCreate runs initModel, and
 * each tap reassigns it, tells the host through setFragmentId, rebuilds the model and redraws. The
 * pay button pushes a MultiCardCfmFragment instead of paying directly.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.control.payimpl.factory.PayControlFactory;
import cn.m4399.recharge.control.strategy.role.RoleStrategy;
import cn.m4399.recharge.control.strategy.subject.SubjectStrategy;
import cn.m4399.recharge.model.CardInfo;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.PaymentCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayChannels;
import cn.m4399.recharge.provider.PayRecords;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.ArrayList;

public class MultiCardFragment extends TypeFragment {

    protected ArrayList<CardInfo> cardItems;
    protected GridView cardGrid;
    /**
     * Not assigned in this class, yet getDefaultCardId uses it inside onCreate, so it must be set
     * before onCreate runs.
     */
    protected PaymentCallback cardMatcher;

    // 选择可用的第一个
    private int findFirstAvailableCard() {
        // Returned as is when no subtype is accepted.
        int available = 68;
        final String fee = Order.getInstance().getMoney();
        // The first accepted subtype in array order wins.
        for (int i = 0; i < PayCONST.MCARD_ARRAY.length; i++) {
            int id = PayCONST.MCARD_ARRAY[i];
            PayType subtype = PayChannels.getPayType(id);
            if (subtype != null && cardMatcher.supports(subtype, fee)) {
                available = id;
                break;
            }
        }
        return available;
    }

    private void initCardGrid() {
        // refreshViews calls this on every card change, so the old grid's children are cleared
        // before a fresh adapter is set.
        if (cardGrid != null)
            cardGrid.removeAllViewsInLayout();

        cardGrid = (GridView) findViewByName("card_type_gridview");
        cardGrid.setAdapter(new CardAdapter());
    }

    private void gotoConfirm() {
        Bundle arg = new Bundle();
        // Only the amount is passed on; the confirm page is pushed under the selected subtype id.
        arg.putString("money", order.getMoney());

        BaseFragment confirmFragment = new MultiCardCfmFragment();
        confirmFragment.setArguments(arg);

        fragmentListener.pushFragment(confirmFragment, this.mId);
    }

    private void setNextStepText() {
        Button nextStep = (Button) findViewByName("goto_pay");
        if (nextStep != null)
            nextStep.setText(FtnnRes.RString("m4399_rec_next_step"));
    }

    private void selectCard(int i) {
        // The index follows cardItems, which is also the grid's order.
        this.mId = cardItems.get(i).id;
        // Keeps the host's current id equal to the selection, so the next pushed fragment records
        // this subtype on the back stack.
        fragmentListener.setFragmentId(mId);
        initModel();
        refreshViews();
    }

    private class CardAdapter extends BaseAdapter {

        /**
         * Stays 0 when mId is not in cardItems, for example with the 68 fallback, so the first
         * cell appears selected.
         */
        private int selectedIndex;

        public CardAdapter() {
            for (int i = 0; i < cardItems.size(); i++) {
                if (cardItems.get(i).id == mId) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return cardItems.size();
        }

        @Override
        public Object getItem(int position) {
            return cardItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(
                        RLayout("m4399_rec_item_card"), null);

            final Button button = (Button) convertView.findViewById(RId("rmd_item"));
            CardInfo cardInfo = cardItems.get(position);

            // The first cell gets its own background; every other cell shares one.
            if (position == 0) {
                button.setBackgroundResource(RDrawable("m4399_rec_card_first_btn_bg"));
            } else {
                button.setBackgroundResource(RDrawable("m4399_rec_sum_btn_bg"));
            }
            button.setText(cardInfo.name);
            button.setSelected(position == selectedIndex);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != position) {
                        // getChildAt counts only visible children, so the adapter index is shifted
                        // by the first visible position; if the old selection is off screen the
                        // result is null and it is skipped, and getView later sets its state from
                        // selectedIndex.
                        View current = parent.getChildAt(selectedIndex - cardGrid.getFirstVisiblePosition());
                        Button currentSelect = current == null ? null : (Button) current.findViewById(RId("rmd_item"));
                        if (currentSelect != null) {
                            currentSelect.setSelected(false);
                        }
                        button.setSelected(true);
                        selectCard(position);
                        // selectCard already gave the grid a new adapter, which finds its index
                        // from mId; this line updates the adapter that received the tap.
                        selectedIndex = position;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Uses the same filter as findFirstAvailableCard; ids with no PayType are left out.
     */
    protected ArrayList<CardInfo> buildCardItems(final String fee) {
        ArrayList<CardInfo> items = new ArrayList<>();
        for (int i = 0; i < PayCONST.MCARD_ARRAY.length; i++) {
            int id = PayCONST.MCARD_ARRAY[i];
            PayType subtype = PayChannels.getPayType(id);
            if (subtype != null && cardMatcher.supports(subtype, fee))
                items.add(new CardInfo(id, subtype.config.name));
        }
        return items;
    }

    @Override
    public void startPay() {
        gotoConfirm();
    }

    @Override
    protected void initModel() {
        // Unlike TypeFragment.initModel, the id is not read from the host, so mId keeps the card
        // chosen here.
        order = Order.getInstance().copy();
        payItem = PayChannels.getPayType(this.mId);
        payProcessor = PayControlFactory.create(getActivity(), mId);
        unitName = payItem.config.unit;
        subjectFormatter = SubjectStrategy.getFormatter();
        roleInfo = RoleStrategy.getRoleInfo();
    }

    @Override
    protected void refreshViews() {
        // The base class first redraws the shared views for the chosen subtype.
        super.refreshViews();

        initCardGrid();
        setNextStepText();
    }

    protected int getDefaultCardId() {
        // 是否忽略上次所选类型
        boolean ignorePrev = PayRecords.getLaunchMode() == 0;

        final String fee = Order.getInstance().getMoney();
        int id;
        if (!ignorePrev) { // 使用上次选择的支付类型
            id = PayRecords.getLastPayTypeId();
            // 检验上次是否选择了多合卡中的子类型
            if (PayCONST.MCARD_SET.contains(id)) {
                PayType subtype = PayChannels.getPayType(id);
                if (subtype != null && cardMatcher.supports(subtype, fee)) {
                    return id;
                }
            }
        }

        // 多合卡，无论以上以何种方式从外界启动，都默认选第一个
        id = findFirstAvailableCard();
        return id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 在 onCreate 中准备好元数据，再使用元数据覆盖父类实现
        this.mId = getDefaultCardId();

        super.onCreate(savedInstanceState);

        // order was set by initModel during super.onCreate.
        cardItems = buildCardItems(order.getMoney());
    }
}
