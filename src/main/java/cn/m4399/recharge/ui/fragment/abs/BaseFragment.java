/*
 * Base class for the recharge pages. On attach it keeps the host activity as its
 * FragmentSwitchListener for navigation. It builds its model in onCreate through the abstract
 * initModel, wires the cancel and hotline views in onActivityCreated, and resizes the root view on
 * each resume. rootView is never assigned here, yet findViewByName and adjustLayoutSize read it,
 * so subclasses must set it before bindListeners runs. Helpers cover dialogs, error messages and
 * resource ids looked up by name.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.strategy.subject.SubjectStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.RoleInfo;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.SdkEnvironment;
import cn.m4399.recharge.ui.widget.AskPhoneDialog;
import cn.m4399.recharge.ui.widget.InstructionDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public abstract class BaseFragment extends Fragment {
    protected RoleInfo roleInfo;

    protected SubjectStrategy.SubjectFormatter subjectFormatter;
    protected Order order;

    /**
     * A no-op default, so calls made before onAttach do nothing, and getCurrentFragmentId returns
     * 0 until then.
     */
    protected FragmentSwitchListener fragmentListener = new FragmentSwitchListener() {
        @Override
        public int getCurrentFragmentId() {
            return 0;
        }

        @Override
        public void switchFragment(BaseFragment f, int fId, int mode) {
        }

        @Override
        public void pushFragment(BaseFragment f, int fId) {
        }

        @Override
        public void pushFragmentDeferred(BaseFragment f, int fId) {
        }

        @Override
        public void setFragmentId(int id) {
        }

        @Override
        public void gotoFragment(int id) {
        }
    };

    protected View rootView;

    /**
     * The host activity must implement this; onAttach casts the activity to it.
     */
    public interface FragmentSwitchListener {
        void switchFragment(BaseFragment f, int fId, int mode);

        void pushFragment(BaseFragment f, int fId);

        void pushFragmentDeferred(BaseFragment fragment, int fId);

        int getCurrentFragmentId();

        void setFragmentId(int id);

        void gotoFragment(int id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initModel runs before any view exists, so it may only prepare data.
        initModel();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is applied again on every resume.
        adjustLayoutSize();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are bound only once the host activity exists, by which point the view should
        // be available.
        bindListeners();
    }

    protected abstract void initModel();

    protected void bindListeners() {
        // Both views are optional; a layout without them is skipped.
        LinearLayout cancelLayout = (LinearLayout) findViewByName("sdk_cancel");
        if (cancelLayout != null) {
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelClicked();
                }
            });
        }
        TextView hotline = (TextView) findViewByName("sdk_telephone");
        if (hotline != null) {
            hotline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number dialled is whatever text the view shows.
                    final String phone = ((TextView) v).getText().toString();
                    confirmCall(phone);
                }
            });
        }
    }

    protected abstract void refreshViews();

    public final int getFragmentId() {
        // Returns the host's current id rather than a value stored by this fragment.
        return fragmentListener.getCurrentFragmentId();
    }

    /**
     * View 布局大小调整
     */
    protected void adjustLayoutSize() {
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (layoutParams != null) {
                int width;
                int height;

                // Both dimensions are read, and the larger is taken as the long side and the
                // smaller as the short side; 600 and 400 give v_width 600 and v_height 400
                // whichever order they come in.
                int px_width = SdkEnvironment.getAppContext().getResources().getDimensionPixelSize(FtnnRes.R("m4399_rec_page_width", "dimen"));
                int px_height = SdkEnvironment.getAppContext().getResources().getDimensionPixelSize(FtnnRes.R("m4399_rec_page_height", "dimen"));
                int v_width = (px_width >= px_height) ? px_width : px_height;
                int v_height = (px_width > px_height) ? px_height : px_width;
                final int orientation = RechargeSettings.getSettings().getOrientation();

                // Portrait and reverse portrait put the short side across, so 600/400 becomes 400
                // wide by 600 high; every other orientation value uses the landscape sizes.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    width = v_height;
                    height = v_width;
                } else {
                    width = v_width;
                    height = v_height;
                }
                layoutParams.width = width;
                layoutParams.height = height;
                rootView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            fragmentListener = (FragmentSwitchListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentSwitchListener");
        }
    }

    public void onCancelClicked() {
        // In RechargeActivity this goes through its finish override, which may offer SMS payment
        // before closing.
        this.getActivity().finish();
    }

    protected String getErrorMessage(int code) {
        return PayResult.resolveMessage(getActivity(), code);
    }

    protected void showAlert(String title, String message) {
        InstructionDialog instruction = new InstructionDialog(getActivity());
        instruction.setTitle(title);
        // The message goes through StringUtils.pucToSBC before it is shown.
        instruction.setMessage(StringUtils.pucToSBC(message));
        instruction.show();
    }

    /**
     * 显示电话确认对话框
     *
     * @param phone 联系电话
     */
    protected void confirmCall(final String phone) {
        final AskPhoneDialog askDialog = new AskPhoneDialog(this.getActivity());
        askDialog.setPhoneNumber(phone);
        // 取消按钮事件响应
        askDialog.setNotNowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askDialog.dismiss();
            }
        });
        // 联系电话事件响应
        askDialog.setCallNowListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialPhone(phone);
                askDialog.dismiss();
            }
        });
        askDialog.show();
    }

    private void dialPhone(String phone) {
        // 开始拨号
        Uri callData = Uri.parse("tel:" + phone);
        // ACTION_CALL places the call without opening the dialer, which requires the CALL_PHONE
        // permission; setData repeats the URI already given to the constructor.
        Intent dial = new Intent(Intent.ACTION_CALL, callData);
        dial.setData(callData);
        startActivity(dial);
    }

    /**
     * 便捷函数，通过名字返回组件
     *
     * @param resName 组件名字
     * @return 组件
     */
    protected View findViewByName(String resName) {
        // Requires rootView to be set; returns null when no view in it has that id.
        return rootView.findViewById(RId(resName));
    }

    // 资源索引便捷访问方法
    public static int R(String resName, String type) {
        return FtnnRes.R(resName, type);
    }

    public static int RId(String resName) {
        return R(resName, "id");
    }

    public static int RLayout(String resName) {
        return R(resName, "layout");
    }

    public static int RString(String resName) {
        return R(resName, "string");
    }

    public static String RStringStr(String resName) {
        return FtnnRes.RStringStr(resName);
    }

    public static int RDrawable(String resName) {
        return R(resName, "drawable");
    }
}
