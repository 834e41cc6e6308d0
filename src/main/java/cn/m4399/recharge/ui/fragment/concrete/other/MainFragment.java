package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.PayIconVector;
import cn.m4399.recharge.provider.SdkEnvironment;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * 首页：当前金额可用的支付方式
 */
public class MainFragment extends BaseFragment {

    private SparseArray<PayChannel> channels;

    @Override
    protected void initModel() {
        order = Order.getInstance().copy();
        channels = PayIconVector.matchIcons(order.getMoney());
    }

    @Override
    protected void refreshViews() {
        TextView sum = (TextView) findViewByName("sum");
        sum.setText(order.getMoney());
        GridView grid = (GridView) findViewByName("payment_gridview");
        grid.setAdapter(new ChannelAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        super.onCreateView(inflater, parent, savedInstance);

        rootView = inflater.inflate(RLayout("m4399_rec_page_main"), parent, false);
        refreshViews();

        return rootView;
    }

    private class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(RLayout("m4399_rec_item_payment"), null);
            }
            final PayChannel channel = channels.get(position);
            ((TextView) view.findViewById(RId("item_text"))).setText(channel.name);
            SdkEnvironment.getImageLoader().displayImage(channel.icoUrl,
                    (ImageView) view.findViewById(RId("item_image")), SdkEnvironment.getDisplayOptions());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentListener.gotoFragment(channel.channelIds.iterator().next());
                }
            });
            return view;
        }
    }
}
