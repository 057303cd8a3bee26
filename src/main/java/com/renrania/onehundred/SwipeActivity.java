/*
 * Main screen: lists tasks in a swipe-to-delete list, seeds six starter tasks on first launch and
 * clears the checked flag of tasks last checked on an earlier local day. onCreate loads the data
 * before building the adapter over Constant.taskBeanList, and the receiver it registers for the
 * add-task broadcast only refreshes that adapter. Deleting removes a task from the database and
 * the shared list together. The header opens the create dialog or shares a screenshot of the list
 * through the social SDK set up in initUMShare, whose login results return through
 * onActivityResult.
 */
package com.renrania.onehundred;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrania.onehundred.adapter.SwipeTaskAdapter;
import com.renrania.onehundred.domain.TaskBean;
import com.renrania.onehundred.swipemunulistview.SwipeMenu;
import com.renrania.onehundred.swipemunulistview.SwipeMenuCreator;
import com.renrania.onehundred.swipemunulistview.SwipeMenuItem;
import com.renrania.onehundred.swipemunulistview.SwipeMenuListView;
import com.renrania.onehundred.utils.ViewUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SwipeActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "SwipeActivity";

    /**
     * These four views are filled by ViewUtils.inject in onCreate and stay null before that call.
     */
    @ViewInject(R.id.swipeMenuListViewMain)
    private SwipeMenuListView swipeMenuListViewMain;
    @ViewInject(R.id.tvNoticeMain)
    private TextView tvNoticeMain;
    @ViewInject(R.id.rlShareContainerMain)
    private RelativeLayout rlShareContainerMain;
    @ViewInject(R.id.rlAddNewTaskContainerMain)
    private RelativeLayout rlAddNewTaskContainerMain;

    private SwipeTaskAdapter mSwipeTaskAdapter;
    SwipeMenuCreator creator;

    /**
     * Reassigned with a fresh DbUtils on each delete; every config here uses the same name and
     * version.
     */
    DbUtils taskBeanDbUtils;
    TaskChangeActivityReceiver taskChangeActivityReceiver;

    UMSocialService mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe);

        // Injection looks the ids up in the layout just set, so it must follow setContentView and
        // precede initView and setListener, which use these fields.
        ViewUtils.inject(this);
        // initData must run before initView, because the adapter takes whatever
        // Constant.taskBeanList holds at that moment.
        initData();
        initView();
        initSwipeMenuCreator();
        // The creator has to exist before it is handed to the list, or the menu would get null.
        swipeMenuListViewMain.setMenuCreator(creator);
        setListener();
        registerMyReceiver();
        initUMShare();

        // umeng
        MobclickAgent.updateOnlineConfig(this);
        // Encrypts analytics logs, enables SDK debug output and turns off automatic activity
        // duration tracking, leaving page timing to explicit onPageStart and onPageEnd calls such
        // as the dialog's.
        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws if the receiver was never registered, for example when
        // onCreate failed earlier; the catch keeps onDestroy from crashing.
        try {
            if (taskChangeActivityReceiver != null) {
                unregisterReceiver(taskChangeActivityReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class TaskChangeActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // No database reload: the dialog has already appended to the shared list, so a redraw
            // is enough.
            mSwipeTaskAdapter.notifyDataSetChanged();
        }
    }

    private void registerMyReceiver() {
        taskChangeActivityReceiver = new TaskChangeActivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.actionAddTask);

        // Registered here and removed in onDestroy, so it only hears broadcasts while the activity
        // exists.
        registerReceiver(taskChangeActivityReceiver, intentFilter);
    }

    private void initData() {
        // Read once and used both as the seed tasks' checked time and as now in the day
        // comparison, so a freshly seeded task compares as the same day, a difference of 0, and
        // keeps its flag.
        long nowTime = System.currentTimeMillis();

        // 初始化数据
        try {
            SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
            boolean haveOpened = sp.getBoolean("haveOpened", false);

            // The flag is written only after every seed save succeeds; an exception jumps to the
            // catch and leaves it false.
            if (!haveOpened) {
                DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
                config.setDbName("TaskBean");
                config.setDbVersion(1);
                DbUtils taskBeanUtils = DbUtils.create(config);

                String[] contentStr = new String[]{"早起（6:30）", "读书一小时", "腹肌撕裂者", "背二十个单词", "跑步3千米",
                        "读一篇知乎文章"};

                for (int i = 0; i < contentStr.length; i++) {
                    TaskBean taskBean = new TaskBean();
                    taskBean.setContent(contentStr[i]);
                    // Seed tasks get positions 1 to 6 in array order.
                    taskBean.setPosition(i + 1);
                    taskBean.setCheckedTime(nowTime);
                    taskBeanUtils.save(taskBean);
                }

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("haveOpened", true);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取数据库中的计划列表
        try {
            DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
            config.setDbName("TaskBean");
            config.setDbVersion(1);

            taskBeanDbUtils = DbUtils.create(config);
            // Replaces the shared list with every stored row; initView then builds the adapter
            // over this list.
            Constant.taskBeanList = taskBeanDbUtils.findAll(TaskBean.class);

            TimeZone zone = TimeZone.getDefault();
            for (int i = 0; i < Constant.taskBeanList.size(); i++) {
                // Shifted by the default time zone's offset, integer division by 86,400,000 ms
                // turns both times into local day numbers. Checked at 23:00 on day N and opened at
                // 01:00 on day N+1 gives 1, so the task is unchecked. The change is made only in
                // memory.
                long checkedTime = Constant.taskBeanList.get(i).getCheckedTime();
                if ((nowTime + zone.getOffset(nowTime)) / TimeUnit.DAYS.toMillis(1)
                        - (checkedTime + zone.getOffset(checkedTime))
                        / TimeUnit.DAYS.toMillis(1) >= 1) {
                    Constant.taskBeanList.get(i).setChecked(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        // The adapter gets the shared list itself, so later changes made to that list by this
        // activity or the dialog show after notifyDataSetChanged.
        mSwipeTaskAdapter = new SwipeTaskAdapter(this, Constant.taskBeanList);
        swipeMenuListViewMain.setAdapter(mSwipeTaskAdapter);
    }

    private void setListener() {
        rlShareContainerMain.setOnClickListener(this);
        tvNoticeMain.setOnClickListener(this);
        rlAddNewTaskContainerMain.setOnClickListener(this);

        swipeMenuListViewMain.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The menu position is used directly as an index into the shared list, so list
                // order must match the adapter's rows.
                TaskBean item = Constant.taskBeanList.get(position);

                // The creator adds a single item, so index 0 is the delete button; other indexes
                // do nothing.
                switch (index) {
                    case 0:
                        // delete
                        try {

                            DbUtils.DaoConfig config = new DbUtils.DaoConfig(SwipeActivity.this);
                            config.setDbName("TaskBean");
                            config.setDbVersion(1);

                            taskBeanDbUtils = DbUtils.create(config);
                            // The row is deleted first and the list entry is removed only if that
                            // returns; a failed delete leaves both unchanged.
                            taskBeanDbUtils.delete(item);
                            Constant.taskBeanList.remove(position);
                            mSwipeTaskAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }

        });

        swipeMenuListViewMain.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
                // Each finished swipe builds the device JSON and writes it to the log.
                Log.i(TAG, "====1===onSwipeEnd==========");
                String deviceInfo = getDeviceInfo(SwipeActivity.this);
                Log.i(TAG, "=====2==onSwipeEnd==========" + deviceInfo);
            }
        });

        // set MenuStateChangeListener
        swipeMenuListViewMain.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        // test item long click
        swipeMenuListViewMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press shows the row position in a toast and returns false, so the event
                // is not marked as handled.
                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        });
    }

    private void initSwipeMenuCreator() {
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // One red item, 90 dp wide after conversion to pixels, with the delete icon.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
    }

    private int dp2px(int dp) {
        // applyDimension multiplies dp by the screen density and the cast truncates: 90 dp at
        // density 1.5 gives 135 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on every click, including share, but shown only for the notice
        // text and the add container, both with the same tag.
        CreateTaskDialogFragment dialogFragment = new CreateTaskDialogFragment();

        switch (v.getId()) {
            case R.id.rlShareContainerMain:

                // The list view is drawn to a bitmap, which becomes the shared image before the
                // share panel opens.
                Bitmap bitmap = ViewUtil.printScreen(swipeMenuListViewMain);
                mController.setShareMedia(new UMImage(SwipeActivity.this, bitmap));
                mController.openShare(SwipeActivity.this, false);
                break;
            case R.id.tvNoticeMain:
                dialogFragment.show(getSupportFragmentManager(), "MyDialogFragment2");
                break;
            case R.id.rlAddNewTaskContainerMain:
                dialogFragment.show(getSupportFragmentManager(), "MyDialogFragment2");
                break;
        }
    }

    // ===================umeng share===================

    private void initUMShare() {
        // Constant.IP is the descriptor identifying this share service.
        mController = UMServiceFactory.getUMSocialService(Constant.IP);
        // Removes these two platforms from the share panel.
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE);

        // 微信
        UMWXHandler wxHandler = new UMWXHandler(this, Constant.UM_WEIXIN_APP_ID,
                Constant.UM_WEIXIN_APP_ID);
		// addToSocialSDK registers the chat handler with the share panel.
		wxHandler.addToSocialSDK();
		
		//支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, Constant.UM_WEIXIN_APP_ID,
				Constant.UM_WEIXIN_APP_ID);
		// setToCircle makes this second handler post to the moments feed instead of a chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		//QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, Constant.UM_QQ_APP_ID, Constant.UM_QQ_APP_KEY);
		// Sets the link attached to QQ shares before the handler is registered.
		qqSsoHandler.setTargetUrl("http://www.umeng.com");
		qqSsoHandler.addToSocialSDK();
		
		// The Sina handler is registered on the config, so onActivityResult can find it by request
		// code.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Login screens opened by the SDK return here; the handler registered for the request code
        // finishes authorization, and codes with no handler give null and are ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        Log.i(TAG, "==================onActivityResult=========================================");
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
	public void onResume() {
		super.onResume();
		// Session timing for the analytics agent; the resume and pause calls must stay paired.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取设备信息  
	 * 1. 没有imei的情况下用mac
	 * 2. 没有mac的情况下用androidId
	 */
	public static String getDeviceInfo(Context context) {
		try{
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Reading the device id and MAC can throw, for instance without permission, and then
			// the method returns null.
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			// org.json removes the key when the value is null, so with no MAC the JSON has no mac
			// entry.
			json.put("mac", mac); 

			// TextUtils.isEmpty treats null and empty alike, so each fallback step runs for both.
			if( TextUtils.isEmpty(device_id) )
				device_id = mac;

			if( TextUtils.isEmpty(device_id) ) 
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			json.put("device_id", device_id);
			return json.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached only after an exception; otherwise the JSON string is returned.
		return null;
	}
   
}
