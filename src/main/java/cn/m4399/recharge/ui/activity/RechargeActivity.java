/*
 * Runs the payment flow as a sequence of fragments swapped into one content container. It always
 * starts from the main fragment (id 67) and, if the "dId" intent extra names another id, moves on
 * to that fragment. Navigation requests from fragments go through showFragment, which replaces the
 * container and, when asked, records the outgoing id on fragmentIdStack alongside the support back
 * stack so onBackPressed can restore mId. Fragments requested while instance state is saved are
 * held in pendingFragments and replayed from onPostResume. finish may first offer an SMS payment
 * dialog; otherwise it reports a cancelled payment unless a pay result was recorded.
 */
package cn.m4399.recharge.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.FragmentHolder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayRecords;
import cn.m4399.recharge.provider.SdkEnvironment;
import cn.m4399.recharge.ui.fragment.factory.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.MainFragment;
import cn.m4399.recharge.ui.widget.SmsPayDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.Stack;

public class RechargeActivity extends FragmentActivity implements BaseFragment.FragmentSwitchListener {

    /**
     * Resolved by name once per instance; every transaction in this class replaces the fragment in
     * this container.
     */
    private final int fragContentId = FtnnRes.RId("frag_content");

    /**
     * For each transaction added to the back stack, holds the id that was showing before it, in
     * the same order, so onBackPressed can pop the matching id.
     */
    private Stack<Integer> fragmentIdStack;

    /**
     * Fragments requested while state was saved, or whose commit threw; onPostResume replays the
     * top one.
     */
    private Stack<FragmentHolder> pendingFragments;
    /**
     * True from onSaveInstanceState until the next onPostResume.
     */
    private boolean stateSaved;

    /**
     * Id of the fragment now shown, 67 meaning the main fragment; fragments read it through
     * getCurrentFragmentId, and MultiCardFragment overwrites it through setFragmentId when a card
     * is picked.
     */
    private int mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the framework throws if it is
        // called afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 横竖屏
        setRequestedOrientation(RechargeSettings.getSettings().getOrientation());

        // 接收窗口外的触摸事件
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Created before initFragment, because showFragment pushes onto this stack.
        fragmentIdStack = new Stack<>();

        // 待添加链表
        pendingFragments = new Stack<>();

        setContentView(FtnnRes.RLayout("m4399_rec_page_pay_activity"));

        // The default is 67, so without the extra only the main fragment is shown.
        int fragId = getIntent().getIntExtra("dId", 67);
        initFragment(fragId);
    }

    private void initFragment(int fragId) {
        // The main fragment goes in first, so a requested fragment is pushed above it and back
        // returns to the main page; with an extra of 5, for example, the main page shows with mId
        // 67, then fragment 5 replaces it, with 67 on both stacks.
        showMainFragment();
        if (fragId != 67)
            gotoNewFragment(fragId, FM_ADD_TO_STACK | FM_ALLOW_ANIMATION);
    }

    @Override
    public void setFragmentId(int id) {
        mId = id;
    }

    @Override
    public final int getCurrentFragmentId() {
        return mId;
    }

    @Override
    public void switchFragment(BaseFragment f, int fId, int flags) {
        showFragment(f, fId, flags);
    }

    @Override
    public void gotoFragment(int fId) {
        // Asking for the fragment already shown does nothing, so repeated requests add no
        // duplicate back stack entries.
        if (fId != mId)
            gotoNewFragment(fId, FM_ADD_TO_STACK | FM_ALLOW_ANIMATION);
    }

    private void gotoNewFragment(final int fId, final int flags) {
        Log.v("RechargeActivity gotoNewFragment()", "gotoNewFragment id :  " + fId + "  mode :  " + flags);

        // If the factory yields null, showFragment returns without changing anything.
        Fragment f = TypeFragmentFactory.create(fId, this);
        showFragment(f, fId, flags);
    }

    @Override
    public void pushFragment(BaseFragment f, int fId) {
        showFragment(f, fId, FM_ADD_TO_STACK | FM_ALLOW_ANIMATION);
    }

    @Override
    public void pushFragmentDeferred(final BaseFragment fragment, int fId) {
        FtnnLog.v("pushResFragment: " + stateSaved);
        // While state is saved, the request is queued and shown after the next onPostResume.
        if (stateSaved) {
            pendingFragments.add(new FragmentHolder(fragment, fId));
        } else {
            try {
                // FM_CLEAR_STACK empties the back stack and this transaction is not added to it,
                // so back from this fragment has no earlier page to return to.
                showFragment(fragment, fId, FM_CLEAR_STACK);
            } catch (Exception e) {
                // A failed commit is queued and retried from onPostResume.
                pendingFragments.add(new FragmentHolder(fragment, fId));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From now on pushFragmentDeferred queues its fragments instead of showing them.
        stateSaved = true;
    }

    @Override
    protected void onPostResume() {  // support-v4 r7 has no onResumeFragments; fragments are resumed here
        super.onPostResume();

        // Cleared before the replay so that pushFragmentDeferred shows the fragment rather than
        // queuing it again.
        stateSaved = false;
        if (!pendingFragments.isEmpty()) {  // 将待添加链表中的 Fragment 添加
            // Only the most recently queued fragment is replayed per resume; older ones stay
            // queued for later resumes.
            FragmentHolder pendingFragment = pendingFragments.pop();
            if (pendingFragment != null)
                pushFragmentDeferred(pendingFragment.getFragment(), pendingFragment.getId());
        }
    }

    /**
     * 清空 BackStack，在 replace 时可以选择性调用
     */
    private void clearBackStack() {
        FragmentManager manager = this.getSupportFragmentManager();
        // popBackStack is asynchronous, so the count keeps its starting value during the loop and
        // one pop is queued per entry.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
        // Emptied together with the back stack so both stay the same length.
        fragmentIdStack.clear();
    }

    /**
     * Used by the SMS dialog; from any page other than the main one, it resets to the main page so
     * the SMS fragment sits directly above it.
     */
    private void showTypeFragment(final TypeFragment f, final int fId) {
        if (this.mId != 67) {
            clearBackStack();
            showMainFragment();
        }
        showFragment(f, fId, FM_ADD_TO_STACK | FM_ALLOW_ANIMATION);
    }

    /**
     * 显示指定的 Fragment
     *
     * @param f     要显示的 Fragment
     * @param fId   要显示的 Fragment 的 ID
     * @param flags 显示 Fragment 的方式：1. 重置，2. 加入回退栈，3. 入栈动画
     */
    private void showFragment(Fragment f, int fId, int flags) {
        // A null fragment or a finishing activity is ignored, and mId stays unchanged.
        if (f == null || isFinishing())
            return;

        // 清空 fragment 栈
        if (shouldClearStack(flags))
            clearBackStack();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // 入栈动画
        if (shouldAnimate(flags))
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        ft.replace(fragContentId, f);
        // 放到 fragment 栈中
        if (shouldAddToBackStack(flags)) {
            // mId still holds the outgoing id here, because it is updated only after the commit;
            // it names the back stack entry and goes onto fragmentIdStack.
            ft.addToBackStack(String.valueOf(mId));
            fragmentIdStack.add(mId);
        }
        // Unlike commit, commitAllowingStateLoss does not throw when called after state has been
        // saved.
        ft.commitAllowingStateLoss();
        mId = fId;
    }

    /**
     * 初始显示首页
     */
    private void showMainFragment() {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        MainFragment mainFragment = new MainFragment();
        fragmentTransaction.replace(fragContentId, mainFragment);
        // Not added to the back stack, so the main page is the bottom of navigation; mId is reset
        // to 67 to match.
        fragmentTransaction.commit();
        this.mId = 67;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press that no view consumed reaches here; it hides the soft keyboard of the
        // focused view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super pops the back stack, or finishes if it is empty; the matching id is then restored,
        // so main(67) then 12 then back leaves mId at 67.
        super.onBackPressed();
        if (!fragmentIdStack.isEmpty())
            this.mId = fragmentIdStack.pop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        final Rect r = new Rect();
        getWindow().getDecorView().getHitRect(r);
        // With FLAG_WATCH_OUTSIDE_TOUCH, touches outside the window can arrive; those outside the
        // decor view's hit rect are consumed without dispatch.
        if (!r.contains((int) e.getX(), (int) e.getY())) {
            return true;  // 屏蔽浮动窗口外区域的事件响应
        } else {
            return super.dispatchTouchEvent(e);
        }
    }

    @Override
    public void finish() {
        // 退出前提示改用短信支付
        if (PayRecords.shouldOfferSmsPay() && !PayCONST.SMS_SET.contains(mId) &&
                mId != PayCONST.SMS_EXTENTION && !PayRecords.hasPayResult()) {
            final int smsType = SdkEnvironment.getSmsType();
            // -1 means there is no SMS type, and finish continues normally.
            if (smsType != -1) {
                final TypeFragment smsFragment = TypeFragmentFactory.create(smsType, RechargeActivity.this);

                if (smsFragment != null) {
                    final SmsPayDialog dialog = new SmsPayDialog(this);
                    dialog.setQuitListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Calls super.finish directly, bypassing this override, so the offer
                            // is not shown a second time.
                            dialog.dismiss();
                            notifyPayCancelled();
                            RechargeActivity.super.finish();
                        }
                    });
                    dialog.setSmsPayListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Switches to the SMS page and keeps the activity open.
                            showTypeFragment(smsFragment, smsType);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    PayRecords.markSmsPayOffered();
                    // Returning here keeps the activity open while the dialog is showing.
                    return;
                }
            }
        }
        // Reached when no offer was made.
        notifyPayCancelled();
        super.finish();
    }

    private void notifyPayCancelled() {
        // 没有发现实际支付成功
        if (!PayRecords.hasPayResult()) {
            String errorMsg = PayResult.resolveMessage(this, 6001);
            RechargeCenter.getPayFinishedListener().onPayFinished(false,
                    6001, errorMsg, Order.getInstance().toRechargeOrder());

            RechargeCenter.getPayFinishedListener().notifyDeliverGoods(
                    false, Order.getInstance().toRechargeOrder());
        }
    }

    /**
     * Bit flags combined with |; for example FM_ADD_TO_STACK | FM_ALLOW_ANIMATION is 6, and
     * shouldClearStack(6) is false because 6 & 1 is 0.
     */
    private static final int FM_CLEAR_STACK = 1;
    private static final int FM_ADD_TO_STACK = 1 << 1;
    private static final int FM_ALLOW_ANIMATION = 1 << 2;

    private boolean shouldClearStack(int flags) {
        return (flags & FM_CLEAR_STACK) == FM_CLEAR_STACK;
    }

    private boolean shouldAddToBackStack(int flags) {
        return (flags & FM_ADD_TO_STACK) == FM_ADD_TO_STACK;
    }

    private boolean shouldAnimate(int flags) {
        return (flags & FM_ALLOW_ANIMATION) == FM_ALLOW_ANIMATION;
    }
}
