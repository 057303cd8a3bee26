/*
 * Serves as the base for screens. It wraps each screen in a shared activity_base frame with a
 * header bar, a content area, and progress and failure overlays, and it calls the subclass's
 * initContent only after every frame view has been found. A static list collects each BaseActivity
 * instance from onCreate until onDestroy. The static lookup and bulk-finish helpers walk that
 * list. A loader is started only when a subclass's shouldInitLoader returns true, and analytics
 * calls run only for TaskActivity instances. The showingProgress flag links the progress overlay
 * to the back key.
 */
package com.renrania.onehundred.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrania.onehundred.R;
import com.renrania.onehundred.TaskActivity;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the loader's data type; the default loader callbacks do nothing.
 */
public abstract class BaseActivity<T> extends FragmentActivity implements LoaderManager.LoaderCallbacks<T>
{
    
    private LinearLayout baseLayout;
    
    private LinearLayout progressView, failedView;
    
    private RelativeLayout headLayout;
    
    /**
     * 左边部分
     */
    protected LinearLayout leftView;
    
    private ImageView leftImage;
    
    private TextView leftText;
    
    private TextView failedRefresh, failedDesc;

    /**
     * 右边部分
     */
    protected LinearLayout rightView;
    
    private ImageView rightImage;
    
    private TextView rightText;
    
    /**
     * 中间部分
     */
    private TextView middleText;
    
    protected FrameLayout parentContent;
    
    private FrameLayout baseContent;
    
    private View emptyView;
    
    /**
     * True only while a progress overlay shown with isCoverBg true is up; the back key then closes
     * the overlay instead of leaving the screen.
     */
    private boolean showingProgress = false;
    
    /**
     * Static, so it is shared by all instances in the process; it is created on the first
     * onCreate.
     */
    private static List<Activity> activityStack;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A hook that runs before setContentView, while no view of the base layout exists yet.
        onInitLayout();
        setContentView(R.layout.activity_base);
        
        baseLayout = (LinearLayout)findViewById(R.id.base_layout);
        headLayout = (RelativeLayout)findViewById(R.id.head);
        parentContent = (FrameLayout)findViewById(R.id.parent_content);
        baseContent = (FrameLayout)findViewById(R.id.base_content);
        progressView = (LinearLayout)findViewById(R.id.base_progress);
        
        // Returning true consumes every touch, so content under a visible overlay gets none; the
        // failed view below does the same.
        progressView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
            	return true;
            }	
        });
        
        failedView = (LinearLayout)findViewById(R.id.base_failed);
        failedView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
            	return true;
            }	
        });
        leftView = (LinearLayout)findViewById(R.id.left_view);
        leftImage = (ImageView)findViewById(R.id.left_image);
        leftText = (TextView)findViewById(R.id.left_text);
        
        rightView = (LinearLayout)findViewById(R.id.right_view);
        rightImage = (ImageView)findViewById(R.id.right_image);
        rightText = (TextView)findViewById(R.id.right_text);
        
        failedRefresh = (TextView)findViewById(R.id.failed_reflesh);
        failedDesc = (TextView)findViewById(R.id.failed_des);
        
        middleText = (TextView)findViewById(R.id.middle_view);
        // Called after all base views are found, so subclasses may use addView, setTitle and the
        // header setters here.
        initContent();

        if (activityStack == null)
        {
            activityStack = new ArrayList<Activity>();
        }
        activityStack.add(this);
        if (shouldInitLoader())
        {
            // Loader id 0 with no args; a subclass that returns true from shouldInitLoader
            // supplies the loader through onCreateLoader.
            this.getSupportLoaderManager().initLoader(0, null, this);
        }
        //添加友盟页面统计
        if(this instanceof TaskActivity)
        {
            // Analytics is configured only for TaskActivity; onResume and onPause use the same
            // check.
            AnalyticsConfig.enableEncrypt(true);
            MobclickAgent.setDebugMode(true);
            MobclickAgent.openActivityDurationTrack(false);
        }
    }

    protected void onInitLayout()
    {
    }
    
    /**
     * 添加视图
     * 
     * @param viewId
     *            视图资源
     */
    public View addView(int viewId)
    {
        View view = null;
        // A non-positive id only prints a stack trace and returns null, leaving the previous
        // content in place.
        if (viewId > 0)
        {
            baseContent.removeAllViews();
            // Inflating into a root attaches the layout and returns that root, so the returned
            // view is baseContent, not the inflated layout.
            view = getLayoutInflater().inflate(viewId, baseContent);
            // Injection runs after the new views exist, so annotated fields bind to the current
            // content.
            ViewUtils.inject(this);
        }
        else
        {
            try
            {
                throw new Exception("layout ID can not be 0");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return view;
    }
    
    /**
     * 添加视图
     * 
     * @param view
     *            视图
     */
    public View addView(View view)
    {
        // A null view only prints a stack trace; the previous content stays.
        if (view != null)
        {
            baseContent.removeAllViews();
            baseContent.addView(view);
            ViewUtils.inject(this);
        }
        else
        {
            try
            {
                throw new Exception("view can not be null");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return view;
    }
    
    /**
     * 初始化Activity布局
     */
    protected abstract void initContent();
    
    protected void setContentBackground(int viewId)
    {
        // Ids of 0 or less are ignored and the background is left unchanged.
        if (viewId > 0)
        {
            baseContent.setBackgroundResource(viewId);
        }
    }

    /**
     * 设置Head是否显示
     * @param isVisible
     */
    protected final void setHeadVisible(boolean isVisible)
    {
        if (isVisible)
        {
            headLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            headLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * 通过activity类获取未finish的activity
     */
    public static Activity getActivity(Class<?> name)
    {
        // Classes are compared exactly, so subclasses do not match; the first matching instance
        // that is not finishing is returned, otherwise null.
        if (activityStack != null)
        {
            for (Activity activity : activityStack)
            {
                if (activity.getClass() == name)
                {
                    if (!activity.isFinishing())
                    {
                        return activity;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * finish除特定的activity以外的所有activity
     */
    public static void finishExceptActivity(Class<?> name)
    {
        List<Activity> tempStack = null;
        if (activityStack != null)
        {
            // Builds a new list instead of removing items during iteration, which would throw
            // ConcurrentModificationException. For [Main, Task, Detail] with Task kept, Main and
            // Detail are finished and the list becomes [Task].
            tempStack = new ArrayList<Activity>();
            for (Activity activity : activityStack)
            {
                if (activity.getClass() == name)
                {
                    tempStack.add(activity);
                }
                else
                {
                    if (!activity.isFinishing())
                    {
                        activity.finish();
                    }
                }
            }
            activityStack = tempStack;
        }
       
    }
    
    /**
     * finish特定的activity
     */
    public void closeActivity(Class<?> name)
    {
        List<Activity> tempStack = null;
        if (activityStack != null)
        {
            // The reverse of finishExceptActivity: instances of exactly this class are finished
            // and dropped, and every other instance is kept.
            tempStack = new ArrayList<Activity>();
            for (Activity activity : activityStack)
            {
                if (activity.getClass() == name)
                {
                    if (!activity.isFinishing())
                    {
                        activity.finish();
                    }
                }
                else
                {
                    tempStack.add(activity);
                }
            }
            activityStack = tempStack;
        }
    }
    
    /**
     * 显示进度,参数为true时可通过返回键关闭
     */
    public final void showProgress(boolean isCoverBg)
    {
        // With isCoverBg true the back key can close the overlay; the failed view is hidden so
        // only one overlay shows at a time.
        showingProgress = isCoverBg;
        failedView.setVisibility(View.GONE);
        // Background alpha 100 out of 255 gives a partly see-through cover.
        progressView.getBackground().setAlpha(100);
        progressView.setVisibility(View.VISIBLE);
    }
    
    public final void closeProgress()
    {
        showingProgress = false;
        progressView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
    }
    
    public final void showFailedView(String des)
    {
        showingProgress = false;
        progressView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
        // The text variant hides the refresh button; an empty des keeps the previous description.
        failedRefresh.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(des))
        {
            failedDesc.setText(des);
        }
        
    }
    
    public final void showFailedView(android.view.View.OnClickListener listener)
    {
        showingProgress = false;
        progressView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
        // Sets only the listener; refresh visibility and the description stay as earlier calls
        // left them.
        failedRefresh.setOnClickListener(listener);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#setTitle(int)
     */
    @Override
    public final void setTitle(int titleId)
    {
        // A missing title uses INVISIBLE rather than GONE, so the header layout keeps its space.
        if (titleId > 0 && getResources().getText(titleId) != null)
        {
            middleText.setText(titleId);
            middleText.setVisibility(View.VISIBLE);
        }
        else
        {
            middleText.setVisibility(View.INVISIBLE);
        }
    }
    
    public final void setTitle(String title)
    {
        if (!TextUtils.isEmpty(title))
        {
            middleText.setText(title);
            middleText.setVisibility(View.VISIBLE);
        }
        else
        {
            middleText.setVisibility(View.INVISIBLE);
        }
    }
    
    public final void setBaseBg(int id)
    {
        if (baseLayout != null)
        {
            // The argument is passed to setBackgroundColor, so it is a color value, not a resource
            // id.
            baseLayout.setBackgroundColor(id);
        }
    }
    
    public final void setLeftVisibility(int type)
    {
        // type is one of View's visibility constants.
        leftView.setVisibility(type);
    }
    
    public final void setRightVisibility(int type)
    {
        rightView.setVisibility(type);
    }
    
    public final void setRightTxt(int resId)
    {
        if (resId > 0 && getResources().getText(resId) != null)
        {
            rightText.setText(resId);
            rightText.setVisibility(View.VISIBLE);
        }
        else
        {
            rightText.setVisibility(View.INVISIBLE);
        }
    }
    
    public final void setRightTxtEnable(boolean enable)
    {
        if (rightText != null)
        {
            rightText.setEnabled(enable);
        }
    }
    
    public final void setLeftDrawable(int resId)
    {
        if (resId != 0)
        {
            // The left image and text replace each other; an id of 0 changes nothing.
            leftText.setVisibility(View.GONE);
            leftImage.setImageResource(resId);
            leftImage.setVisibility(View.VISIBLE);
        }
        
    }
    
    public final void setLeftText(int resId)
    {
        if (resId != 0)
        {
            leftImage.setVisibility(View.GONE);
            leftText.setText(resId);
            leftText.setVisibility(View.VISIBLE);
        }
    }
    
    public final void setRightDrawable(int resId)
    {
        if (resId != 0)
        {
            rightImage.setImageResource(resId);
            rightImage.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
        }
    }
    
    public final void addEmptyView(String msg)
    {
        // Only one empty view exists at a time; later calls do nothing until reEmptyView clears
        // it. It is added to parentContent, stacked over the content.
        if (emptyView == null)
        {
            emptyView = new TextView(this);
            ((TextView)emptyView).setText(msg);
            ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            parentContent.addView(emptyView, params);
        }
    }
    
    public final void addEmptyView(View view)
    {
        if (emptyView == null)
        {
            this.emptyView = view;
            parentContent.addView(view);
        }
    }
    
    public final void reEmptyView()
    {
        if (emptyView != null)
        {
            parentContent.removeView(emptyView);
        }
        emptyView = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A back press during cancellable progress closes the overlay and consumes the key event.
        if (showingProgress && keyCode == KeyEvent.KEYCODE_BACK)
        {
            showingProgress = false;
            closeProgress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if(this instanceof TaskActivity)
        {
            MobclickAgent.onResume(this);
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        if(this instanceof TaskActivity)
        {
            MobclickAgent.onPause(this);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (activityStack != null)
        {
            // Removing the instance keeps destroyed screens out of getActivity and the finish
            // helpers.
            activityStack.remove(this);
        }
    }
    
    @Override
    public void onLoaderReset(Loader<T> loader)
    {
        
    }
    
    @Override
    public void onLoadFinished(Loader<T> loader, T data)
    {
    }
    
    @Override
    public Loader<T> onCreateLoader(int id, Bundle args)
    {
        // Returns null by default; subclasses that start a loader override this.
        return null;
    }


    protected boolean shouldInitLoader()
    {
        return false;
    }
}
