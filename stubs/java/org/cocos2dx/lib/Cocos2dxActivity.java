/* Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): a plain Activity whose
   content is a FrameLayout holding the game's view; nothing is rendered. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    public static FrameLayout mFrameLayout;
    private static Context sContext;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    public void init() {
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
