/*
 * Runs the app's main screen: a bottom bar of four touch-handled tabs swaps between lazily created
 * fragments through one FragmentManager, hiding the previous fragment and showing the chosen one.
 * Start-up restores the user id from preferences, prunes old unread messages, checks for a pending
 * deep-linked template and checks the subscription, which may lead to the storage-permission check
 * that starts album work. Album work is staged: server album rules are matched against device
 * photos and saved as folders holding data.txt plus marker files, flagged folders get their zip
 * downloaded and extracted before a push is registered, and loadPendingAlbums reads finished
 * folders into AppConfig.albumList. Much of the state is shared through static AppConfig fields.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import app.config.AppConfig;
import app.dialog.ErrorDialog;
import app.dialog.LoadingDialog;
import app.cover.ui.HomeFragment;
import app.cover.ui.LabelsFragment;
import app.cover.ui.CoverFragment;
import app.cover.ui.MineFragment;
import app.util.ThreadUtils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.AlbumBean;
import com.dralania.showtime.mememaker.bean.AlbumDataBean;
import com.dralania.showtime.mememaker.bean.AlbumMediaBean;
import com.dralania.showtime.mememaker.bean.AlbumParam;
import com.dralania.showtime.mememaker.bean.LabelBean;
import com.dralania.showtime.mememaker.bean.TempOutParam;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TemplateParam;
import com.dralania.showtime.mememaker.receiver.MyIntentReceiver;
import com.dralania.showtime.mememaker.utils.SubscriptionChecker;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.UnreadRepository;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TreeMap;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
@Revision(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Container whose id switchFragment passes when it adds a tab fragment for the first time.
     */
    @BindView(R.id.main_frag)
    FrameLayout mainFragment;
    /**
     * Bottom bar background: selectTab paints it black for the discover tab and white for the
     * other three.
     */
    @BindView(R.id.main_tab)
    LinearLayout mainTab;
    /**
     * The four tab containers carry the touch listeners set in setupViews; their children below
     * are restyled on every selectTab call.
     */
    @BindView(R.id.main_tab_temp)
    LinearLayout mainTabTemp;
    @BindView(R.id.main_tab_cate)
    LinearLayout mainTabCate;
    @BindView(R.id.main_tab_dis)
    LinearLayout mainTabDis;
    @BindView(R.id.main_tab_me)
    LinearLayout mainTabMe;
    @BindView(R.id.main_tab_temp_img)
    ImageView mainTabTempImg;
    @BindView(R.id.main_tab_cate_img)
    ImageView mainTabCateImg;
    @BindView(R.id.main_tab_dis_img)
    ImageView mainTabDisImg;
    @BindView(R.id.main_tab_me_img)
    ImageView mainTabMeImg;
    @BindView(R.id.main_tab_temp_text)
    TextView mainTabTempText;
    @BindView(R.id.main_tab_cate_text)
    TextView mainTabCateText;
    @BindView(R.id.main_tab_dis_text)
    TextView mainTabDisText;
    @BindView(R.id.main_tab_me_text)
    TextView mainTabMeText;


    /**
     * Red dot on the template tab, driven by HomeFragment's loading callback: shown while it
     * reports loading, hidden otherwise.
     */
    @BindView(R.id.main_temp_red)
    View mainTempRed;
    /**
     * Red dot on the Me tab: loadPendingAlbums shows it when a listed album folder still has
     * look.txt, and it is hidden when the Me tab is tapped from another tab or a pushed album is
     * opened.
     */
    @BindView(R.id.main_moment_red)
    View mainMomentRed;

    /**
     * Hidden only while the discover tab is selected and visible on the other three.
     */
    @BindView(R.id.main_view)
    View mainView;

    /**
     * Assigned in setupViews; switchFragment depends on it.
     */
    private FragmentManager fragmentManager;
    /**
     * Fragment last shown by switchFragment; activity and permission results are forwarded to it,
     * and it is hidden when another tab is chosen.
     */
    private Fragment currentFragment;
    /**
     * Each tab fragment is created on the first selection of its tab and then reused, so its state
     * survives tab switches.
     */
    private HomeFragment templateFragment;//首页-模板
    private LabelsFragment categoryFragment;//专辑-分类
    private CoverFragment discoverFragment;//发现-封面
    private MineFragment meFragment;//我的

    /**
     * Thread started by fetchAlbumList for the album-rule request; each call replaces this
     * reference with a new thread.
     */
    Thread albumThread;
    /**
     * Non-cancelable dialog shown while a deep-linked template is fetched; it is dismissed by the
     * preview openers or by showErrorDialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Registered in setupViews and unregistered in onDestroy; its view action switches the screen
     * back to the template tab.
     */
    private MyIntentReceiver intentReceiver;
    /**
     * Double-tap flag shared by the template and category tabs: a second tap on the already
     * selected tab within 2000 ms of the first triggers refresh or scroll-to-top.
     */
    private boolean isClickCate = false;
    /**
     * Selected tab index as used by selectTab: 0 template, 1 category, 2 discover, 3 me.
     */
    private int currentTab = 0;

    /**
     * Both must be granted before checkPermissionsAndLoad starts album generation and pushed-album
     * opening; they are only checked, never requested, in this class.
     */
    private final String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};


    /**
     * Every result goes only to the fragment now shown, so a tab that started an activity must
     * still be current when the result arrives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in setupViews; ApiClient is then asked to cancel
        // its requests in flight.
        unregisterReceiver(intentReceiver);

        ApiClient.cancelRequest();

    }

    /**
     * Only an intent whose isUpload extra is true changes the screen: the Me fragment, if it
     * exists, first selects its inner tab 0, then the Me tab is shown. Other intents leave the
     * current tab as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isUpload = intent.getBooleanExtra("isUpload", false);
        if (isUpload) {
            if (meFragment != null) {
                meFragment.selectTab(0);
            }
            currentTab = 3;
            selectTab(currentTab);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the currently shown fragment, the same way
        // onActivityResult does.
        currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Android calls this when the activity comes back from the stopped state, so it does not run
     * on the first launch.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        AppConfig.isFeelLucky = false;//重新回到页面时不再是初次启动
        // A deep link received while the app was in the background sets pendingTemplateId, which is
        // checked again here.
        checkDeepLinkTemplate();  //检查是否是深链打开的页面
    }

    /**
     * Start-up sequence. The in-memory user id and token are filled from preferences only when the
     * id is empty. The deep-link check and the selection of tab 0 come before reading local album
     * folders and the subscription check, and the card size is computed last.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {

        MediaUtils.logEvent(null, false, "", "HomeViewController_start");

        if (AppConfig.userId.equals("")) {//为空时从本地读取
            AppConfig.userId = AppPreferences.getInstance().getAppUid();
            AppConfig.userToken = AppPreferences.getInstance().getAppToken();

        }

        // 604800000 ms is 7 × 24 × 60 × 60 × 1000, so unread entries older than seven days before
        // now are deleted; the cutoff is passed as a string argument.
        UnreadRepository.getInstance().deleteOldUnread(this, new Object[]{"" + (new Date().getTime() - 604800000L)});//删除7天以前的未读消息

        // The full unread list is kept in AppConfig so other screens can read it without querying
        // again.
        AppConfig.unreadMessages = UnreadRepository.getInstance().queryAllUnread(this);//查询所有消息

        updateDiscoverTabVisibility();//登录后显示发现页
        checkDeepLinkTemplate();  //检查是否是深链打开的页面

        currentTab = 0;
        selectTab(currentTab);//默认选中第一个Fragment

        loadPendingAlbums(); //获取本地记忆相册的封面信息并显示

        checkSubscription();                       //订阅状态检查

        // Card width is half the screen width minus 24 dp, and the height keeps a 9:16 ratio in
        // integer math. Example: a 1080 px screen with dpToPx returning 72 gives width 540 − 72 =
        // 468 and height 468 × 16 / 9 = 832.
        AppConfig.cardWidth = MyApplication.screenWidth / 2 - BitmapUtils.dpToPx(this, 24);
        AppConfig.cardHeight = AppConfig.cardWidth * 16 / 9;
    }

    /**
     * Creates the loading dialog, fragment manager and broadcast receiver, wires the four tab
     * touch handlers, then clears cache folders.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        loadingDialog = new LoadingDialog(this, R.style.CustomDialog, getResources().getString(R.string.load_text));
        loadingDialog.setCancelable(false);//不可取消

        fragmentManager = getSupportFragmentManager();

        // The listener is attached right after registration; a broadcast arriving in between would
        // find no listener set.
        intentReceiver = new MyIntentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyIntentReceiver.viewIntentAction);
        registerReceiver(intentReceiver, intentFilter);
        intentReceiver.setIntentListener(new MyIntentReceiver.IntentListener() {
            @Override
            public void onViewIntent() {
                currentTab = 0;
                selectTab(currentTab);
            }
        });

        //模板Tab点击状态
        mainTabTemp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN tints the tab and ACTION_UP clears the tint and acts. Returning true
                // consumes every event, so no click listener on the tab would fire.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mainTabTemp.setBackgroundColor(getResources().getColor(R.color.transparent));

                        // Tapping from another tab switches to tab 0. On the current tab, the
                        // first tap arms isClickCate and a second tap within 2000 ms refreshes the
                        // HomeFragment's selected inner tab.
                        if (currentTab != 0) {
                            currentTab = 0;
                            selectTab(currentTab);
                        } else {//再次点击刷新首页
                            if (isClickCate) {
                                if (templateFragment != null) {
                                    templateFragment.refreshSelectedTab();
                                }
                            } else {
                                isClickCate = true;
                                // The delayed reset closes the double-tap window; a tap after it
                                // only arms the flag again.
                                ThreadUtils.postDelayed(() -> {
                                    isClickCate = false;
                                }, 2000);
                            }
                        }

                        break;
                    case MotionEvent.ACTION_DOWN:
                        mainTabTemp.setBackgroundColor(getResources().getColor(R.color.r26ffffff));

                        break;
                }

                return true;
            }
        });
        //类目Tab点击状态
        mainTabCate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mainTabCate.setBackgroundColor(getResources().getColor(R.color.transparent));

                        // Same switch-or-double-tap pattern as the template tab, but a double tap
                        // scrolls the category fragment to the top.
                        if (currentTab != 1) {
                            currentTab = 1;
                            selectTab(currentTab);

                        } else {//再次点击返回顶部
                            if (isClickCate) {
                                if (categoryFragment != null) {
                                    categoryFragment.scrollToTop();
                                }
                            } else {
                                isClickCate = true;
                                ThreadUtils.postDelayed(() -> isClickCate = false, 2000);//2s 内点击两次即为双击
                            }

                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mainTabCate.setBackgroundColor(getResources().getColor(R.color.r26ffffff));

                        break;
                }

                return true;
            }
        });
        //发现Tab点击状态
        mainTabDis.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mainTabDis.setBackgroundColor(getResources().getColor(R.color.transparent));

                        // The discover tab has no repeat-tap action; tapping it while selected
                        // does nothing.
                        if (currentTab != 2) {
                            currentTab = 2;
                            selectTab(currentTab);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mainTabDis.setBackgroundColor(getResources().getColor(R.color.r26ffffff));

                        break;
                }
                return true;
            }
        });
        //我的Tab点击状态
        mainTabMe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mainTabMe.setBackgroundColor(getResources().getColor(R.color.transparent));

                        // The red dot is hidden only when switching here from another tab, not
                        // when the Me tab is tapped again.
                        if (currentTab != 3) {
                            mainMomentRed.setVisibility(View.GONE);//隐藏红点

                            currentTab = 3;
                            selectTab(currentTab);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mainTabMe.setBackgroundColor(getResources().getColor(R.color.r26ffffff));

                        break;
                }
                return true;
            }
        });
        // The cache folder is cleared on every setup, while the directory FileUtils2 returns for
        // index 5 is cleared only once per install: the preference flag is set before the
        // clearing, so a failed clear is not retried.
        MediaUtils.clearCacheDir();//删除缓存文件
        if (!AppPreferences.getInstance().isOneDelete()) {//只清空一次该目录
            AppPreferences.getInstance().setOneDelete(true);
            File file = new File(FileUtils2.getStoragePath(MainActivity.this, 5));
            FileUtils2.clearDirectory(file);
        }

    }

    /**
     * Empty; tab input is handled by the touch listeners instead of click callbacks.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Only ever makes the discover tab visible; nothing here hides it, so its hidden state comes
     * from the layout.
     */
    private void updateDiscoverTabVisibility() {
        if (AppConfig.isDiscoverEnabled) {
            mainTabDis.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the previous fragment, adds the target to main_frag on first use, shows it and commits
     * in one transaction. Fragments are kept instead of replaced, so each tab keeps its state.
     * currentFragment changes right away even though commit runs asynchronously.
     */
    private void switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The identity check keeps a reselected tab from hiding itself in the same transaction
        // that shows it.
        if (currentFragment != null && currentFragment != targetFragment) {
            transaction.hide(currentFragment);
        }

        if (!targetFragment.isAdded()) {
            transaction.add(R.id.main_frag, targetFragment).show(targetFragment).commit();
        } else {
            transaction.show(targetFragment).commit();
        }

        currentFragment = targetFragment;
    }

    /**
     * First paints every tab as unselected, then highlights the chosen one and shows its fragment.
     * Position 2 uses white-on-black variants and the others black variants. A position outside
     * 0–3 only resets the look and switches no fragment.
     */
    private void selectTab(int position) {
        mainTabTempText.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
        mainTabCateText.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
        mainTabDisText.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
        mainTabMeText.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));

        // In the white branch the discover icon and text are left out of the reset because case 2
        // below sets them anyway.
        if (position == 2) {//发现页特殊处理：黑色背景，tab白色显示
            mainTabTempImg.setImageResource(R.mipmap.temp_hide_white);
            mainTabTempText.setTextColor(getResources().getColor(R.color.r66ffffff));

            mainTabCateImg.setImageResource(R.mipmap.category_hide_white);
            mainTabCateText.setTextColor(getResources().getColor(R.color.r66ffffff));

            mainTabMeImg.setImageResource(R.mipmap.mine_hide_white);
            mainTabMeText.setTextColor(getResources().getColor(R.color.r66ffffff));

        } else {
            mainTabTempImg.setImageResource(R.mipmap.temp_hide_black);
            mainTabTempText.setTextColor(getResources().getColor(R.color.r66000000));

            mainTabCateImg.setImageResource(R.mipmap.category_hide_black);
            mainTabCateText.setTextColor(getResources().getColor(R.color.r66000000));

            mainTabDisImg.setImageResource(R.mipmap.discover_hide_black);
            mainTabDisText.setTextColor(getResources().getColor(R.color.r66000000));

            mainTabMeImg.setImageResource(R.mipmap.mine_hide_black);
            mainTabMeText.setTextColor(getResources().getColor(R.color.r66000000));

        }

        switch (position) {
            case 0://模板页
                mainTabTempImg.setImageResource(R.mipmap.temp_show);
                mainTabTempText.setTextColor(getResources().getColor(R.color.black));
                mainTabTempText.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_semibold));

                mainTab.setBackgroundColor(getResources().getColor(R.color.white));
                mainView.setVisibility(View.VISIBLE);

                // The HomeFragment is created once and its loading listener attached at that time,
                // so the red-dot callback is set only on first selection.
                if (templateFragment == null) {
                    templateFragment = new HomeFragment();
                    //添加红点事件回调
                    templateFragment.setLoadingListener(new HomeFragment.LoadingListener() {
                        @Override
                        public void onLoadingChanged(boolean isLoading) {
                            if (mainTempRed != null) {
                                // true shows the template red dot and false hides it.
                                if (isLoading) {
                                    mainTempRed.setVisibility(View.VISIBLE);
                                } else {
                                    mainTempRed.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                }


                switchFragment(templateFragment);
                break;
            case 1://专辑页
                mainTabCateImg.setImageResource(R.mipmap.category_show);
                mainTabCateText.setTextColor(getResources().getColor(R.color.black));
                mainTabCateText.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_semibold));

                mainTab.setBackgroundColor(getResources().getColor(R.color.white));
                mainView.setVisibility(View.VISIBLE);

                if (categoryFragment == null) {
                    categoryFragment = new LabelsFragment();
                }

                switchFragment(categoryFragment);
                break;
            case 2://发现页
                mainTabDisImg.setImageResource(R.mipmap.discover_show);
                mainTabDisText.setTextColor(getResources().getColor(R.color.white));
                mainTabDisText.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_semibold));

                mainTab.setBackgroundColor(getResources().getColor(R.color.black));
                mainView.setVisibility(View.GONE);

                if (discoverFragment == null) {
                    discoverFragment = new CoverFragment();
                }


                switchFragment(discoverFragment);
                break;
            case 3://我的
                mainTabMeImg.setImageResource(R.mipmap.mine_show);
                mainTabMeText.setTextColor(getResources().getColor(R.color.black));
                mainTabMeText.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_semibold));

                mainTab.setBackgroundColor(getResources().getColor(R.color.white));
                mainView.setVisibility(View.VISIBLE);

                if (meFragment == null) {
                    meFragment = new MineFragment();
                }

                switchFragment(meFragment);
                break;
        }

    }

    /**
     * 重置深链标记并显示错误弹窗
     */
    private void resetDeepLinkFlags() {
        // The flags are cleared on the calling thread, often a network callback, while the dialog
        // change is posted to the UI thread.
        AppConfig.isFromDynamicLink = false;
        AppConfig.isFromTenjinLink = false;

        ThreadUtils.runOnUiThread(this::showErrorDialog);
    }

    /**
     * 制作去年今日相册
     */
    @SuppressLint("SimpleDateFormat")
    private void makeLastYearAlbum(AlbumBean albumBean) {
        Calendar startCalendar = Calendar.getInstance();         //获取当前时间
        startCalendar.setTime(new Date());
        startCalendar.add(Calendar.DAY_OF_MONTH, -364);          //364天前
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);             //定位到当天零点
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        // MediaUtils gets the times in seconds. Example: a midnight start of 1,000,000 s gives an
        // end of 1,000,000 + 1,296,000 = 2,296,000 s.
        long startTime = startCalendar.getTime().getTime() / 1000;
        long endTime = startTime + (60 * 60 * 24 * 15);//延长15天

        //查询符合图片
        TreeMap<String, ArrayList<AlbumMediaBean>> resultMap = MediaUtils.groupAlbumsByDate(this, String.valueOf(startTime), String.valueOf(endTime), "LAST_YEAR_TODAY");

        // Every group key is processed, so one run can save several albums.
        for (String key : resultMap.keySet()) {
            ArrayList<AlbumMediaBean> albumList = resultMap.get(key);

            if (albumList != null) {
                if (albumList.size() >= albumBean.getQueryPhotoLower()) {                //最低图片数量
                    LogUtils.logDebug(className, "Album_demo 符合模板的图片下限条件通过: " + key);

                    ArrayList<TemplateBean> matchTemps =new ArrayList <>();       //符合模板制作的数量
                    for(TemplateBean bean :albumBean.getFormworks()){
                        // A template qualifies when the group has at least as many photos as it
                        // has holders, and its version is no higher than AppConfig.maxTemplateVersion.
                        if(bean.getFastHolder().size()<=albumList.size() && bean.getVersion()<=AppConfig.maxTemplateVersion){//图片数量足够且版本支持的模板
                            matchTemps.add(bean);
                        }
                    }
                    if (matchTemps.size()>0) {
                        // Random pick among the matching templates, so repeated runs over the same
                        // photos may choose different templates.
                        TemplateBean formwork =matchTemps.get(new Random().nextInt(matchTemps.size()));//随机取一个模板

                        if(formwork!=null) {
                            ArrayList<AlbumMediaBean> dayList = new ArrayList<>();
                            //添加进要使用的图片
                            for (int i = 0; i < formwork.getFastHolder().size(); i++) {
                                dayList.add(albumList.get(i));
                            }

                            // The first chosen photo's modification time becomes both showTime and
                            // dayOrId, and saveAlbumRecord names the album folder after it.
                            long lastModified =  new File(dayList.get(0).getPath()).lastModified();

                            //创建Calendar对象，以图片修改时间为基准
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(lastModified);     //设置Calendar对象的时间为图片修改时间
                            calendar.add(Calendar.DATE, 365);           //增加365天
                            calendar.set(Calendar.HOUR_OF_DAY, 20);  //设置小时
                            calendar.set(Calendar.MINUTE, 0);        //设置分钟
                            calendar.set(Calendar.SECOND, 0);        //设置秒
                            calendar.set(Calendar.MILLISECOND, 0);

                            saveAlbumRecord(calendar.getTimeInMillis(), lastModified,lastModified, dayList, albumBean, formwork,"LAST_YEAR_TODAY");
                        }

                    }


                }
            }

        }

    }

    /**
     * 制作条件触发相册
     */
    private void makeConditionalAlbum(AlbumBean albumBean) {
        ArrayList<AlbumMediaBean> dayList;

        //查询符合图片
        TreeMap<String, ArrayList<AlbumMediaBean>> resultMap = MediaUtils.groupAlbumsByDate(this, String.valueOf(albumBean.getQueryStartAt()/1000), String.valueOf(albumBean.getQueryEndAt()/1000), "CONDITIONALLY");

        for (String key : resultMap.keySet()) {
            ArrayList<AlbumMediaBean> albumList = resultMap.get(key);

            if (albumList != null) {
                if (albumList.size() >= albumBean.getQueryPhotoLower()) {                //最低图片数量
                    LogUtils.logDebug(className, "Album_demo 符合模板的图片下限条件通过: " + key);

                    ArrayList<TemplateBean> matchTemps =new ArrayList <>();       //符合模板制作的数量
                    for(TemplateBean bean :albumBean.getFormworks()){
                        if(bean.getFastHolder().size()<=albumList.size() && bean.getVersion()<=AppConfig.maxTemplateVersion){//图片数量足够且版本支持的模板
                            matchTemps.add(bean);
                        }
                    }
                    if (matchTemps.size()>0) {
                        TemplateBean formwork =matchTemps.get(new Random().nextInt(matchTemps.size()));//随机取一个模板


                        if(formwork!=null) {
                            //添加进要使用的图片
                            dayList = new ArrayList<>();
                            for (int i = 0; i < formwork.getFastHolder().size(); i++) {
                                dayList.add(albumList.get(i));
                            }

                            // Despite its name this value is passed as showTime, so it names the
                            // saved folder; the real push time is built from the calendar below.
                            long pushTime = new File(dayList.get(0).getPath()).lastModified();

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());                               //设置Calendar对象的时间为当前时间
                            // The push is set for the next noon. At 09:40 it becomes 12:00 today.
                            // At 13:05 it becomes 12:00 tomorrow. At 12:30 the hour is 12, so it
                            // also becomes 12:00 tomorrow.
                            if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
                                calendar.add(Calendar.DATE, 1);        //在当前时间的基础上增加1天
                            }
                            calendar.set(Calendar.HOUR_OF_DAY, 12);        //设置小时
                            calendar.set(Calendar.MINUTE, 0);                   //设置分钟
                            calendar.set(Calendar.SECOND, 0);                   //设置秒
                            calendar.set(Calendar.MILLISECOND, 0);



                            // The folder goes under storage path 15, whose folder names
                            // fetchAlbumList compares with the rule window to avoid making a
                            // second album for the same window.
                            saveAlbumRecord(calendar.getTimeInMillis(), pushTime,albumBean.getId(), dayList, albumBean, formwork,"CONDITIONALLY");

                        }
                    }

                }
            }

        }

    }

    /**
     * 查询检测深链模板
     */
    private void checkDeepLinkTemplate() {
        // A pendingTemplateId of 0 or more marks a pending deep-linked template. Every response path
        // sets it back to -1, so onRestart does not fetch it again.
        if (AppConfig.pendingTemplateId >= 0) {
            // The dialog stays up until one of the preview openers or showErrorDialog dismisses
            // it.
            loadingDialog.show();
            ApiClient.getTemplate(AppConfig.pendingTemplateId + "", new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(String json) {
                    // Cleared before parsing so that any later failure still leaves no pending id.
                    AppConfig.pendingTemplateId = -1;

                    // Code 0 is the only success case; any other code ends in the error dialog.
                    TemplateParam param = new Gson().fromJson(json, TemplateParam.class);
                    if (param.getCode() == 0) {
                        TemplateBean templateBean = param.getData();
                        if (templateBean != null) {
                            // Only the first visible label is used to load related templates, and
                            // the loop stops there. With no visible label, resetDeepLinkFlags.
                            boolean hasVisibleLabel = false;
                            for (LabelBean labelBean : templateBean.getLabels()) {
                                if (!labelBean.isHide()) {
                                    hasVisibleLabel = true;
                                    // Requests page 1 with 10 templates of that label. Whichever
                                    // callback fires, the deep-linked template is placed at index
                                    // 0, so the preview opened at position 0 shows it.
                                    ApiClient.getTemplateList(labelBean.getId(), 1, 10, new ApiClient.ResultCallback() {
                                        @Override
                                        public void onSuccess(String json) {

                                            try {
                                                TempOutParam outParam = new Gson().fromJson(json, TempOutParam.class);
                                                if (outParam.getCode() == 0) {
                                                    ArrayList<TemplateBean> templateBeans = outParam.getRecords();
                                                    // Prepending shifts the fetched templates one place,
                                                    // keeping the deep-linked one first.
                                                    templateBeans.add(0, templateBean);

                                                    // Callbacks may run off the UI thread, so opening
                                                    // the preview is posted to it.
                                                    ThreadUtils.runOnUiThread(() -> openPreviewFromRecords(templateBean, templateBeans));
                                                } else {

                                                    resetDeepLinkFlags();
                                                }
                                            } catch (JsonSyntaxException e) {
                                                e.printStackTrace();
                                                resetDeepLinkFlags();
                                            }
                                        }

                                        @Override
                                        public void onSpecialCode(String json) {
                                            // On a special code the related list is dropped and
                                            // the preview opens with only the deep-linked
                                            // template.
                                            ArrayList<TemplateBean> templateBeans = new ArrayList<>();
                                            templateBeans.add(0, templateBean);

                                            ThreadUtils.runOnUiThread(() -> openPreviewFromSpecial(templateBean, templateBeans));
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            // A failed related-list request still opens the
                                            // preview, with a single-item list.
                                            ArrayList<TemplateBean> templateBeans = new ArrayList<>();
                                            templateBeans.add(0, templateBean);

                                            ThreadUtils.runOnUiThread(() -> openPreviewOnError(templateBean, templateBeans));
                                        }

                                        // The three openers run the same steps: dismiss the
                                        // dialog, clear isFromDeepLink, copy id, name, cover time
                                        // and version into AppConfig, store the list, log the show
                                        // event, then start the preview at position 0.
                                        private void openPreviewFromRecords(TemplateBean templateBean, ArrayList<TemplateBean> templateBeans) {
                                            loadingDialog.dismiss();

                                            AppConfig.isFromDeepLink = false;
                                            AppConfig.templateId = templateBean.getId();                      //模板id
                                            AppConfig.templateName = templateBean.getName();                   //模板名称
                                            // Any negative export preview time is normalized to
                                            // -1.
                                            if(templateBean.getExportPreviewAt()>=0){
                                                AppConfig.templateCoverTime = templateBean.getExportPreviewAt();
                                            }else{
                                                AppConfig.templateCoverTime = -1;
                                            }

                                            AppConfig.templateVersion = templateBean.getVersion();  //模板版本
                                            // The template list travels through this static field;
                                            // the intent carries only the position.
                                            AppConfig.templateList = templateBeans;                 //赋值集合
                                            HashMap<String, String> parameters = new HashMap<>();
                                            parameters.put("id", AppConfig.templateId);   //添加参数

                                            // isFromDynamicLink and isFromTenjinLink act here as
                                            // deep-link source markers. The first reports
                                            // "DynamicLink" and the second the other source value.
                                            // If neither is set, no source is sent.
                                            if (AppConfig.isFromDynamicLink) {
                                                parameters.put("source", "DynamicLink");
                                            } else if (AppConfig.isFromTenjinLink) {
                                                parameters.put("source", "tenjinDeeplink");
                                            }

                                            MediaUtils.logEvent(parameters, true, AppConfig.templateId, "template_refer_detail_show");


                                            Intent intent = new Intent(MainActivity.this, NPreviewActivity.class);
                                            intent.putExtra("position", 0);//深链只有一条
                                            startActivity(intent);
                                        }

                                        // Same steps as openPreviewFromRecords, reached from the
                                        // special-code path with the single-item list.
                                        private void openPreviewFromSpecial(TemplateBean templateBean, ArrayList<TemplateBean> templateBeans) {
                                            loadingDialog.dismiss();

                                            AppConfig.isFromDeepLink = false;
                                            AppConfig.templateId = templateBean.getId();                      //模板id
                                            AppConfig.templateName = templateBean.getName();                   //模板名称
                                            if(templateBean.getExportPreviewAt()>=0){
                                                AppConfig.templateCoverTime = templateBean.getExportPreviewAt();
                                            }else{
                                                AppConfig.templateCoverTime = -1;
                                            }

                                            AppConfig.templateVersion = templateBean.getVersion();  //模板版本
                                            AppConfig.templateList = templateBeans;                 //赋值集合
                                            HashMap<String, String> parameters = new HashMap<>();
                                            parameters.put("id", AppConfig.templateId);   //添加参数

                                            if (AppConfig.isFromDynamicLink) {
                                                parameters.put("source", "DynamicLink");
                                            } else if (AppConfig.isFromTenjinLink) {
                                                parameters.put("source", "tenjinDeeplink");
                                            }

                                            MediaUtils.logEvent(parameters, true, AppConfig.templateId, "template_refer_detail_show");

                                            Intent intent = new Intent(MainActivity.this, NPreviewActivity.class);
                                            intent.putExtra("position", 0);//深链只有一条
                                            startActivity(intent);
                                        }

                                        // Same steps again, reached from the error path of the
                                        // related-list request.
                                        private void openPreviewOnError(TemplateBean templateBean, ArrayList<TemplateBean> templateBeans) {
                                            loadingDialog.dismiss();

                                            AppConfig.isFromDeepLink = false;
                                            AppConfig.templateId = templateBean.getId();//模板id
                                            AppConfig.templateName = templateBean.getName();//模板名称
                                            if(templateBean.getExportPreviewAt()>=0){
                                                AppConfig.templateCoverTime = templateBean.getExportPreviewAt();
                                            }else{
                                                AppConfig.templateCoverTime = -1;
                                            }

                                            AppConfig.templateVersion = templateBean.getVersion();  //模板版本
                                            AppConfig.templateList = templateBeans;                 //赋值集合
                                            HashMap<String, String> parameters = new HashMap<>();
                                            parameters.put("id", AppConfig.templateId);   //添加参数

                                            if (AppConfig.isFromDynamicLink) {
                                                parameters.put("source", "DynamicLink");
                                            } else if (AppConfig.isFromTenjinLink) {
                                                parameters.put("source", "tenjinDeeplink");
                                            }

                                            MediaUtils.logEvent(parameters, true, AppConfig.templateId, "template_refer_detail_show");


                                            Intent intent = new Intent(MainActivity.this, NPreviewActivity.class);
                                            intent.putExtra("position", 0);//深链只有一条
                                            startActivity(intent);
                                        }
                                    });

                                    // Stops after the first visible label, so only one
                                    // related-list request is sent.
                                    break;
                                }
                            }
                            if (!hasVisibleLabel) {
                                resetDeepLinkFlags();//隐藏的标签
                            }

                        } else {
                            resetDeepLinkFlags();
                        }
                    } else {
                        resetDeepLinkFlags();
                    }
                }

                @Override
                public void onSpecialCode(String json) {
                    // A special code on the template request also clears the pending id and shows
                    // the error dialog.
                    AppConfig.pendingTemplateId = -1;

                    resetDeepLinkFlags();
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();

                    // Network failure clears the pending id too, so onRestart does not retry the
                    // same template.
                    AppConfig.pendingTemplateId = -1;

                    resetDeepLinkFlags();
                }
            });

        } else {
            // With no pending id, both source markers are cleared and no request is made.
            AppConfig.isFromDynamicLink = false;//重置深链标记
            AppConfig.isFromTenjinLink = false;
        }
    }

    /**
     * 查询全部的本地相册封面
     */
    private void loadPendingAlbums() {
        // Cleared first so repeated calls rebuild the list instead of adding duplicates. The
        // method walks storage path 16 two levels deep: user folders, then album folders.
        AppConfig.albumList.clear();
        boolean isRead = false;

        String dirPath = FileUtils2.getStoragePath(this, 16);// 建立一个File对象来表示该路径
        File directory = new File(dirPath);
        if (directory.exists()) {
            File[] uids = directory.listFiles();// 获取该路径下的所有子文件和子文件夹
            if (uids != null && uids.length > 0) {
                for (File uidFile : uids) {
                    File[] folders = uidFile.listFiles();// 获取该路径下的所有子文件夹
                    if (folders != null && folders.length > 0) {
                        for (File folderFile : folders) {
                            String folderPath = folderFile.getAbsolutePath();
                            String folderFlag = folderPath + "/flag.txt";

                            File folderFlags = new File(folderFlag);//flag.txt 存在表示相册包尚未下载解压
                            // Folders still holding flag.txt are skipped here and left for
                            // downloadPendingAlbums.
                            if (!folderFlags.exists()) {
                                AlbumDataBean albumDataBean;

                                String dataPath = folderPath + "/data.txt";
                                File dataFile = new File(dataPath);

                                String dataContent = FileUtils2.readFile(dataFile);
                                // A null parse result skips the folder without deleting it.
                                albumDataBean = new Gson().fromJson(dataContent, AlbumDataBean.class);
                                if (albumDataBean != null) {
                                    File notifyFile =new File(folderPath + "/notify.txt");
                                    if(notifyFile.exists()) {                   //有通知文件时检查推送时间
                                        // pushTime is compared with the current epoch
                                        // milliseconds; a future push keeps the album hidden and
                                        // leaves notify.txt in place.
                                        if(albumDataBean.getPushTime()>new Date().getTime()){//推送的时间未到
                                            continue;
                                        }

                                        // Once the push time has passed, notify.txt is removed, so
                                        // later calls list the album without the time check.
                                        FileUtils2.deleteRecursively(notifyFile);//推送时间已到，删除通知文件
                                    }

                                    //判断图片都存在，才可以读出，否则删除数据
                                    boolean isAll = true;
                                    for (AlbumMediaBean mediaBean : albumDataBean.getPhotoPath()) {
                                        if (!new File(mediaBean.getPath()).exists()) {   //只要有图片文件不存在，删除所有数据
                                            isAll = false;
                                            break;
                                        }
                                    }

                                    if (isAll) {
                                        // look.txt marks an album not yet viewed; any listed
                                        // folder holding it turns on the Me-tab red dot below.
                                        if (new File(folderPath + "/look.txt").exists()) {
                                            isRead = true;
                                        }

                                        AppConfig.albumList.add(albumDataBean);//只读封面信息，不读图片数据
                                    } else {
                                        // One missing photo removes the whole album folder,
                                        // data.txt and markers included.
                                        FileUtils2.deleteDirectory(new File(folderPath));//删除文件夹
                                    }
                                }

                            }
                        }
                    }

                }
            }
        }

        if (isRead) {
            mainMomentRed.setVisibility(View.VISIBLE);//显示红点
        }

    }

    /**
     * 获取相册数据
     */
    private void fetchAlbumList() {
        albumThread = new Thread(new Runnable() {
            @Override
            public void run() {

                ApiClient.getAlbumData(new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(String json) {
                        AlbumParam outParam = new Gson().fromJson(json, AlbumParam.class);
                        if (outParam.getCode() == 0) {
                            ArrayList<AlbumBean> albums = outParam.getRecords();

                            if (albums != null && albums.size() > 0) {
                                for (AlbumBean albumBean : albums) {
                                    switch (albumBean.getType()){
                                        case "LAST_YEAR_TODAY"://去年今日

                                            //获取存储的时间
                                            long time = AppPreferences.getInstance().getRecallAlbum();
                                            long nowTime = new Date().getTime();

                                            // 15 days is 1,296,000,000 ms. Example: a stored time
                                            // 10 days ago gives 864,000,000 ms, under the limit,
                                            // so no album is made. The absolute value makes a
                                            // stored time in the future count the same way.
                                            if(Math.abs(time-nowTime)>15L * 24 * 60 * 60 * 1000){//相隔超过15天才重新制作
                                                LogUtils.logDebug(className, "Album_demo 请求数据: ");

                                                makeLastYearAlbum(albumBean);                          //制作去年的今天相册
                                                // The time is stored right after the attempt,
                                                // whether or not any album was saved.
                                                AppPreferences.getInstance().setRecallAlbum(nowTime);//存储它的本次的结果时间
                                            }
                                            break;

                                        case "CONDITIONALLY"://条件触发

                                            String dataFile = FileUtils2.getStoragePath(MainActivity.this,15);

                                            File[] folders = new File(dataFile).listFiles();

                                            if(folders!=null&&folders.length>0){ //有数据，检查是否已有查询时间段内的相册
                                                boolean isMatch =true;

                                                for (File dir :folders){
                                                    // Folder names are parsed as epoch milliseconds, and
                                                    // a name that is not a number throws
                                                    // NumberFormatException. Example: a window of
                                                    // 1,000–2,000 and a folder named 1,500 sets isMatch
                                                    // to false and skips the rule; isMatch true here
                                                    // means no folder falls inside the window.
                                                    long timeMillis =Long.parseLong(dir.getName());
                                                    if((albumBean.getQueryStartAt()<=timeMillis)&&(albumBean.getQueryEndAt()>=timeMillis)){
                                                        isMatch = false;
                                                        break;
                                                    }
                                                }

                                                if(isMatch){
                                                    makeConditionalAlbum(albumBean);
                                                }

                                            }else{
                                                makeConditionalAlbum(albumBean);
                                            }

                                            break;
                                    }

                                }
                            }


                            // Runs after all rules, even when the rule list is empty, so folders
                            // flagged on earlier runs are retried.
                            downloadPendingAlbums(); //获取本地未下载数据的相册zip包
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSpecialCode(String json) {

                    }
                });

            }
        });
        albumThread.start();
    }

    /**
     * 获取本地未下载数据的相册zip包
     */
    private void downloadPendingAlbums() {
        String dirPath = FileUtils2.getStoragePath(this, 16);// 建立一个File对象来表示该路径
        File directory = new File(dirPath);
        if (directory.isDirectory()) {
            File[] uids = directory.listFiles();// 获取该路径下的所有子文件和子文件夹
            if (uids != null) {
                for (File uidFile : uids) {
                    File[] folders = uidFile.listFiles();// 获取该路径下的所有子文件夹
                    if (folders != null && folders.length > 0) {
                        for (File folderFile : folders) {
                            String folderPath = folderFile.getAbsolutePath();
                            String zipPath = folderPath + "/dataZip.zip";//下载的zip包
                            String folderFlag = folderPath + "/flag.txt";

                            File folderFlags = new File(folderFlag);
                            if (folderFlags.exists()) { // 相册包尚未下载解压
                                AlbumDataBean albumDataBean;

                                String dataPath = folderPath + "/data.txt";
                                File dataFile = new File(dataPath);

                                String dataContent = FileUtils2.readFile(dataFile);
                                albumDataBean = new Gson().fromJson(dataContent, AlbumDataBean.class);


                                // Every flagged folder starts its own download, so several can run
                                // at once; a failed download only logs, and the flag stays for a
                                // later run.
                                PRDownloader.download(albumDataBean.getTemplate().getEpUrl(), folderPath, "dataZip.zip").build().setOnProgressListener(new OnProgressListener() {
                                    @Override
                                    public void onProgress(Progress progress) {
                                        LogUtils.logDebug(className, "Album_demo onProgress: " + folderPath + " - " + progress);

                                    }
                                }).start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        LogUtils.logDebug(className, "Album_demo onDownloadComplete: 下载成功 " + folderPath);
                                        //下载完成，解压
                                        File zipOverFile = new File(zipPath);
                                        // Extraction starts only when the file is present at
                                        // zipPath.
                                        if (zipOverFile.exists()) {                //真实下载完成
                                            String password = MediaUtils.xorEncode(albumDataBean.getTemplate().getId(), albumDataBean.getTemplate().getShortCode());
                                            ZipFile zipFile = new ZipFile(zipPath, password.toCharArray());//解压压缩包

                                            try {
                                                // With run-in-thread set, zip4j's extractAll returns
                                                // at once and works in its own thread, which is why
                                                // the progress monitor is polled below; a
                                                // ZipException is only logged.
                                                zipFile.setRunInThread(true);//在子线程中解压
                                                zipFile.extractAll(folderPath + "/dataZip");//解压目录
                                            } catch (ZipException e) {
                                               e.printStackTrace();
                                            }
                                            ProgressMonitor progressMonitor = zipFile.getProgressMonitor();//解压状态的监听
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    try {
                                                        // Polls once a second until the monitor state is
                                                        // READY again; the do-while sleeps at least one
                                                        // second first, even for an extraction that ends at
                                                        // once.
                                                        do {
                                                            Thread.sleep(1000);
                                                        } while (!progressMonitor.getState().equals(ProgressMonitor.State.READY));//等待解压完成
                                                        // Only 100 percent counts as done; a partial
                                                        // extraction keeps flag.txt, so the folder is
                                                        // downloaded again on a later run.
                                                        if (progressMonitor.getPercentDone() >= 100) {//获取已完成的百分比
                                                            folderFlags.delete();//删除flag

                                                            HashMap<String, String> parameters = new HashMap<>();
                                                            parameters.put("id", String.valueOf(albumDataBean.getScid()));
                                                            MediaUtils.logEvent(parameters, false, "", "MemoriesAlbum_push_send");

                                                            //注册推送
                                                            ApiClient.registerPush(AppPreferences.getInstance().getNotifyToken(), albumDataBean.getPushTitle(), albumDataBean.getPushContent(), String.valueOf(albumDataBean.getPushTime()), String.valueOf(albumDataBean.getScid()), albumDataBean.getTemplate().getId(), albumDataBean.getType(), String.valueOf(albumDataBean.getShowTime()), null);

                                                        }
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                        }

                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        LogUtils.logDebug(className, "Album onError: 下载失败 " + folderPath);
                                    }

                                });
                            }

                        }

                    }

                }

            }

        }
    }

    /**
     * 保存相册集合数据
     */
    private void saveAlbumRecord(long pushTime, long showTime,long dayOrId, ArrayList<AlbumMediaBean> albumList,AlbumBean albumBean, TemplateBean templateBean,String typeStr) {
        String dataPath;
        // varyPath is stored as filePath without the trailing slash, while dataPath keeps it so
        // file names can be appended directly.
        String  varyPath ="";
        switch (typeStr){
            case "LAST_YEAR_TODAY":
                dataPath = FileUtils2.getStoragePath(this, 14)+"/"+showTime+"/";
                varyPath = FileUtils2.getStoragePath(this, 14)+"/"+showTime;
                break;
            case "CONDITIONALLY":
                dataPath = FileUtils2.getStoragePath(this, 15)+"/"+showTime+"/";
                varyPath = FileUtils2.getStoragePath(this, 15)+"/"+showTime;
                break;
            default:
                // Any other type leaves dataPath empty, and the writes below then use paths
                // relative to the process directory.
                dataPath = "";          //确保一定赋值
                break;
        }

        File file = new File(dataPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The photo's own path is the default cover; below Android 10 it is stored unchanged.
        String path = albumList.get(0).getPath();
        //Android 10 及以上将封面图片复制到相册目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri inputUri = Uri.parse("content://media" + albumList.get(0).getUri());
            if (inputUri.getScheme().equals("file")) {
                file = new File(inputUri.getPath());
            } else if (inputUri.getScheme().equals("content")) {

                ContentResolver contentResolver = getContentResolver();
                // The MIME type from the resolver picks the extension; for example image/jpeg
                // gives jpg, so the cover becomes moment_cover.jpg.
                String type = contentResolver.getType(inputUri);//获取文件类型
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                InputStream in = null;
                FileOutputStream out = null;

                try {
                    in = contentResolver.openInputStream(inputUri);
                    File coverFile = new File(new File(dataPath), "moment_cover." + extension);
                    out = new FileOutputStream(coverFile);
                    // android.os.FileUtils.copy needs API 29, which the Q check above guarantees.
                    FileUtils.copy(in, out);
                    file = coverFile;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // If the copy throws, file still refers to the album directory made above, and that
            // directory path is stored as the cover.
            path = file.getAbsolutePath();
        }

        // The keys match the getters AlbumDataBean exposes elsewhere in this class, such as
        // pushTime, photoPath, template and scid, so the readers can parse the record back.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("filePath", varyPath);
            jsonObject.put("pushTime", pushTime);
            jsonObject.put("showTime", showTime);
            jsonObject.put("dayOrId", dayOrId);
            jsonObject.put("momentCover", path);
            jsonObject.put("type", typeStr);

            jsonObject.put("pushStartAt", albumBean.getPushStartAt());
            jsonObject.put("pushEndAt", albumBean.getPushEndAt());
            jsonObject.put("pushStartAt", albumBean.getPushStartAt());
            jsonObject.put("scid", albumBean.getId());
            jsonObject.put("pushTitle", albumBean.getPushTitle());
            jsonObject.put("pushContent", albumBean.getPushContent());


            // Gson output is turned into a JSONArray so the photo list is embedded as structured
            // JSON instead of a quoted string; the template is handled the same way below.
            String json = new Gson().toJson(albumList);
            JSONArray jsonArray = new JSONArray(json);
            jsonObject.put("photoPath", jsonArray);

            String tempJson = new Gson().toJson(templateBean);
            JSONObject tempJSONObject = new JSONObject(tempJson);
            jsonObject.put("template", tempJSONObject);
        } catch (JSONException e) {
            // A JSONException leaves the object partly filled, and that partial record is still
            // written below.
            e.printStackTrace();
        }

        String data = jsonObject.toString();
        RandomAccessFile raf = null;
        try {
            // Any old data.txt is deleted and recreated, so the seek below lands at length 0 and
            // the record replaces the old content instead of adding to it.
            file = new File(dataPath + "data.txt");
            if (file.exists()) {
                FileUtils2.deleteRecursively(file);
            }
            file.createNewFile();

            File flagPath = new File(dataPath + "flag.txt");
            if(!flagPath.exists()){
                flagPath.createNewFile();
            }

            File notifyFile =new File(dataPath + "notify.txt");//生成推送的通知文件
            if(!notifyFile.exists()){
                notifyFile.createNewFile();
            }

            File lookFile =new File(dataPath + "look.txt");//生成红点标记文件
            if(!lookFile.exists()){
                lookFile.createNewFile();
            }

            // Mode rwd writes file content to storage synchronously on each write.
            raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Resolves both paths canonically, removing .. segments and symbolic links, and returns true
     * only when target lies strictly below base; base itself gives false. Example: base /a/b and
     * target /a/b/../c resolve to /a/b and /a/c, and /a/c lacks the prefix /a/b/, so the result is
     * false. Any IOException gives false.
     */
    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            // The length check rejects a target equal to the prefix, such as base/ itself.
            return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    private void showErrorDialog() {
        // Dismissing first keeps the loading dialog from staying under the error dialog.
        loadingDialog.dismiss();

        new ErrorDialog(this).show();
    }

    /**
     * 初始化订阅状态
     **/
    private void checkSubscription() {
        // Result code 1 sets sessionCount to 1 and goes straight to the permission check.
        // Otherwise sessionCount is 0 and, on the UI thread, if selectedIndex is non-negative and
        // the stored open count has reached it, the pay screen opens and the count resets.
        // Example: selectedIndex 3 with count 3 opens PayActivity and skips album work this start;
        // count 2 goes to the permission check.
        SubscriptionChecker.checkSubscription(new SubscriptionChecker.ResultCallback() {
            @Override
            public void onResult(int code) {
                if (code == 1) {
                    AppConfig.sessionCount = 1;
                    ThreadUtils.runOnUiThread(() -> {
                        checkPermissionsAndLoad();
                    });
                } else {
                    AppConfig.sessionCount = 0;
                    ThreadUtils.runOnUiThread(() -> {
                        int openNumPay = AppPreferences.getInstance().getOpenNumPay();
                        int n = AppConfig.selectedIndex;
                        if (n >= 0 && openNumPay >= n) {
                            MediaUtils.logEvent(null, false, "", "home_pop_sub_page");

                            // 跳转到PayActivity
                            Intent intent = new Intent(MainActivity.this, PayActivity.class);
                            intent.putExtra("pay_source", "app_start");
                            startActivity(intent);
                            AppPreferences.getInstance().setOpenNumPay(0);
                        } else {
                            checkPermissionsAndLoad();
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks both storage permissions without requesting them; if either is missing, neither album
     * step runs.
     */
    private void checkPermissionsAndLoad() {
        boolean isPermitted = true;

        for (String permission : storagePermissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                isPermitted = false;
                break;
            }
        }

        if (isPermitted) {
            fetchAlbumList();           //检查是否制作相册数据
            openPushAlbum();            //打开推送对应的相册
        }
    }

    /**
     * 打开推送对应的本地相册，图片缺失时删除该相册并刷新列表
     */
    private void openPushAlbum() {
        if (!AppConfig.pendingAlbumFolder.equals("")) {
            String dirPath = FileUtils2.getStoragePath(this, 16);
            if (!dirPath.equals("")) {
                // The folder name is appended with no separator, so it must start with one.
                // Example: dirPath /x/s and "/u/a" give /x/s/u/a, while "u/a" gives /x/s u/a,
                // which is outside the base, so the method returns.
                String folderPath = dirPath + AppConfig.pendingAlbumFolder;
                AppConfig.pendingAlbumFolder = "";
                if (!isInsideDirectory(new File(dirPath), new File(folderPath))) {
                    return;
                }
                boolean isAll = true;
                String dataContent = FileUtils2.readFile(new File(folderPath + "/data.txt"));
                AlbumDataBean albumDataBean = new Gson().fromJson(dataContent, AlbumDataBean.class);
                if (albumDataBean != null) {
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("id", String.valueOf(albumDataBean.getScid()));
                    MediaUtils.logEvent(parameters, false, "", "MemoriesAlbum_push_click");

                    for (AlbumMediaBean mediaBean : albumDataBean.getPhotoPath()) {
                        if (!new File(mediaBean.getPath()).exists()) {
                            isAll = false;
                            break;
                        }
                    }

                    if (isAll) {
                        mainMomentRed.setVisibility(View.GONE);
                        FileUtils2.deleteRecursively(new File(folderPath + "/notify.txt"));
                        currentTab = 3;
                        selectTab(currentTab);
                        // meFragment is non-null here because selectTab(3) just above creates it
                        // when missing.
                        meFragment.openRecallDelayed(folderPath);
                        return;
                    }

                    FileUtils2.deleteDirectory(new File(folderPath));
                    currentTab = 3;
                    selectTab(currentTab);
                    meFragment.refreshMoments();
                    return;
                }

                currentTab = 3;
                selectTab(currentTab);
                meFragment.refreshMoments();
            }
        }
    }

}
