/*
 * Builds a share panel that shows one button for each installed target app, then launches that
 * app's send activity with text and an optional image. The constructors inflate the layout and
 * wire the cancel button. isNeedShow must run before any share button works: it reveals and wires
 * the buttons, asks the hosting activity to save a snapshot, and records the snapshot's path in
 * the static mPicPath, which the click handlers and recyleSnapshow read. invokeShareApp and
 * shareAppJustForSina both check that the package has a launch intent, then target that package's
 * own ACTION_SEND activity as an explicit component. Closing the panel is left to the registered
 * OnShareOperListener.
 */
package com.JalroNex.DiabloLOL;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.List;

public class ShareLayout extends RelativeLayout{
    /**
     * isNeedShow checks these package names to decide which buttons appear, and the share methods
     * use them as explicit targets.
     */
    public static final String WEIBO_PKG = "com.sina.weibo"; // 微博
    public static final String WEIXIN_PKG = "com.tencent.mm"; // 微信
    public static final String FACEBOOK_PKG = "com.facebook.katana"; 
    public static final String TWITTER_PKG = "com.twitter.android"; 


    private Context mContext;
    private OnShareOperListener mOnOperListener = null;
    private LinearLayout mAnimLayout;
    /**
     * Shared in place of the main_share_content string when non-empty, so setSpecialContent must
     * be called before a button is tapped.
     */
    private String mSpecialContent = "";

    /**
     * The panel asks its owner to dismiss it through this callback and never removes itself.
     */
    public interface OnShareOperListener
    {    	
        public void onClose();                
    }

    public void setOnOperListener(OnShareOperListener listener) {
        mOnOperListener = listener;
    }
    
    /**
     * Unlike the XML constructor, this one also plays the slide-in animation at once, which needs
     * mAnimLayout, so initView has to run first.
     */
    public ShareLayout(Context context) {
        super(context, null);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.share_layout, this);
        initView();
        startInAnim();
    }

    public void setSpecialContent(String Content) {
    	mSpecialContent = Content;
    }
    
    /**
     * Constructor used at inflation time; it plays no entry animation.
     */
    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.share_layout, this);
        initView();
    }

    private static String getSnapPath(){
    	return CameraUtils.getShareSnapPath(CameraUtils.JUNK_CLEAN_SHARE_TYPE);
    }
    
    private void initView(){
        mAnimLayout = (LinearLayout)findViewById(R.id.share_content_layout);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMySelf();
                }
            });
    }

    /**
     * Only notifies the listener, so with no listener set, cancel and share taps leave the panel
     * in place.
     */
    private void closeMySelf()
    {
        if (mOnOperListener != null)
        {
            mOnOperListener.onClose();
        }
    }

    /**
     * Returns true only after the explicit intent is handed to Commons.startActivity. It returns
     * false on a null context or package, a package with no launch intent, no matching ACTION_SEND
     * activity, or any exception, which is printed and swallowed.
     */
    public static boolean invokeShareApp(Context context, String pkgName, String subject, String text, String imgPath){
        if(context == null || pkgName == null){
            return false;
        }
        boolean invokeResult = false;
        boolean haveImg = false;
        // haveImg depends on Commons.checkFile returning non-null for the path, and it sets the
        // MIME type used both for the activity query and for the intent that is sent.
        File imgFile = Commons.checkFile(imgPath);
        try{
            if(imgFile != null){
                haveImg = true;
            }
            PackageManager packManager = context.getPackageManager();
            // A null launch intent is treated as the package not being installed, so nothing
            // further is queried.
            Intent checkIntent = packManager.getLaunchIntentForPackage(pkgName);
            if(checkIntent != null ){
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                if(haveImg){
                    shareIntent.setType("image/*");
                }else{
                    shareIntent.setType("text/plain");
                }	
                // The query uses the same MIME type as the intent, so an app that accepts only
                // text is not matched when an image is attached, and the method returns false.
                List<ResolveInfo> resInfos = packManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                ResolveInfo activityInfo = null;
                for(ResolveInfo info : resInfos){
                    // The first matching activity wins, and the case-insensitive compare accepts
                    // package names that differ only in case.
                    if(info.activityInfo.packageName.equalsIgnoreCase(pkgName)){
                        activityInfo = info;
                        break;
                    }
                }
                if(activityInfo != null){
                    shareIntent.setComponent(new ComponentName(activityInfo.activityInfo.packageName, activityInfo.activityInfo.name));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,text);
                    // NEW_TASK is needed because context may not be an Activity;
                    // CLEAR_WHEN_TASK_RESET drops the share screen if the user relaunches this
                    // app's task.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    if(haveImg){
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+imgPath));
                    }
                    Commons.startActivity(context, shareIntent);
                    invokeResult = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return invokeResult;
    }

    /**
     * Path of the snapshot to attach; it is shared by all panels and set by isNeedShow.
     */
    private static String mPicPath = "";
    /**
     * Deletes the snapshot file last recorded by isNeedShow, if that file exists.
     */
    public static void recyleSnapshow() {
        File file = new File(mPicPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Follows the same flow as invokeShareApp but is fixed to WEIBO_PKG and takes a ready Uri. The
     * image is attached whenever the Uri's string is non-empty, without checking that the file
     * exists.
     */
    public static boolean shareAppJustForSina(Context context, String subject, String text, Uri picUrl){
        if(context == null){
            return false;
        }
        boolean invokeResult = false;
        boolean haveImg = false;
        if(picUrl != null && !TextUtils.isEmpty(picUrl.toString())){
            haveImg = true;
        }
        try{
            PackageManager packManager = context.getPackageManager();
            Intent checkIntent = packManager.getLaunchIntentForPackage(WEIBO_PKG);
            if(checkIntent != null ){
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                if(haveImg){
                    shareIntent.setType("image/*");
                }else{
                    shareIntent.setType("text/plain");
                }	
                List<ResolveInfo> resInfos = packManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                ResolveInfo activityInfo = null;
                for(ResolveInfo info : resInfos){
                    if(info.activityInfo.packageName.equalsIgnoreCase(WEIBO_PKG)){
                        activityInfo = info;
                        break;
                    }
                }
                if(activityInfo != null){
                    shareIntent.setComponent(new ComponentName(activityInfo.activityInfo.packageName, activityInfo.activityInfo.name));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,text);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    if(haveImg){
                        shareIntent.putExtra(Intent.EXTRA_STREAM, picUrl);
                    }
                    Commons.startActivity(context, shareIntent);
                    invokeResult = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return invokeResult;
    }

    /**
     * Sends the fixed image /sdcard/tmpshare.png straight to a named activity inside WEIXIN_PKG.
     * If Commons.checkFile rejects the path, nothing happens, and title is never used.
     */
    public static void shareToTimeLine(Context context, String title, String content)   
	{    
	    File f = Commons.checkFile("/sdcard/tmpshare.png");
	    if(f != null){
	    	Intent intent = new Intent();

	    	intent.setComponent(new ComponentName(WEIXIN_PKG, WEIXIN_PKG+ ".ui.tools.ShareToTimeLineUI")); 

	    	intent.setAction(Intent.ACTION_SEND);  
	    	intent.setType("image/*");  
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
	        intent.putExtra(Intent.EXTRA_TEXT, content); 
	    	Commons.startActivity(context, intent);
	    }
	}
    
    private void startInAnim(){
        Animation animation = AnimationUtils.loadAnimation(mContext,
                                                           R.anim.share_menu_in);
        mAnimLayout.startAnimation(animation);
    }
    
    /**
     * Also shrinks the height to 1 pixel; the params are AbsListView's, which match a list parent.
     */
    public void hide(){
        if(getVisibility() != View.GONE){
        	setLayoutParams(new  AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1));
            setVisibility(View.GONE);
        }
    }

    /**
     * Restores wrap-content height before making the panel visible. Both this method and hide skip
     * all work when the view is already in the target state.
     */
    public void show(){
        if(getVisibility() != View.VISIBLE){
            setLayoutParams(new  AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true if at least one of the three checked packages is installed. Buttons for missing
     * packages keep whatever visibility the layout gave them. Each click shares first and then
     * asks the listener to close.
     */
    public boolean isNeedShow(View parentView){
        boolean needShow = false;
        if(Commons.isHasPackage(mContext, TWITTER_PKG)){
            needShow = true;
            ImageView btn = (ImageView)findViewById(R.id.btn_twitter);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // The twitter button passes the raw path to invokeShareApp, while the
                        // weibo button wraps the same path in a file Uri for shareAppJustForSina.
                        invokeShareApp(mContext, TWITTER_PKG, mContext.getString(R.string.share_title), TextUtils.isEmpty(mSpecialContent)?mContext.getString(R.string.main_share_content):mSpecialContent, mPicPath);
                        closeMySelf();
                    }
                });
        }
        if(Commons.isHasPackage(mContext, WEIBO_PKG)){
            needShow = true;
            View btn = findViewById(R.id.btn_weibo);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        shareAppJustForSina(mContext,mContext.getString(R.string.share_title), TextUtils.isEmpty(mSpecialContent)?mContext.getString(R.string.main_share_content):mSpecialContent, Uri.parse("file://" + mPicPath));
                        closeMySelf();
                    }
                });
        }
        if(Commons.isHasPackage(mContext, FACEBOOK_PKG)){
            needShow = true;
            View btn = findViewById(R.id.btn_facebook);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        invokeShareApp(mContext, FACEBOOK_PKG, mContext.getString(R.string.share_title), TextUtils.isEmpty(mSpecialContent)?mContext.getString(R.string.main_share_content):mSpecialContent, mPicPath);
                        closeMySelf();
                    }
                });
        }
              
        // The cast assumes mContext is the DiabloLOL activity. The snapshot is requested only when
        // at least one button was shown.
        if(needShow){
            // ask the activity to take the snapshot that gets shared
            ((DiabloLOL)mContext).aHandler.sendEmptyMessage(DiabloLOL.HANDLER_SAVEPIC);
            mPicPath = "/sdcard/diabloLOLshare.png";
        }

        return needShow;
    }
}
