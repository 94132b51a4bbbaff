/*
 * Builds the profile tab: a header that switches between a signed-out layout with a sign-in button
 * and a signed-in layout with avatar and nickname, a pay banner, a horizontal strip of memory
 * albums, and a three-page pager of child fragments. onCreate captures the context. onCreateView
 * then binds views and listeners, and after that setupPage restores the saved login and fills the
 * tabs. onResume re-syncs the name, avatar, pay style and albums from AppConfig. Facebook and
 * Google sign-in both end in ApiClient calls; their JSON reply is written to AppConfig and
 * AppPreferences and then announced by broadcasts. The album list, login fields and handler are
 * shared by these paths, and results come back through onActivityResult request codes 17, 80 and
 * 81 and permission code 321.
 */
package app.cover.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog.CommonDialogs;
import app.dialog.LoadingDialog;
import app.dialog.LoginDialog;
import app.dialog.MessageDialog;
import app.dialog.ProfileDialog;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.shehuan.niv.NiceImageView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.ImgFilesActivity;
import com.dralania.showtime.mememaker.activity.MomentActivity;
import com.dralania.showtime.mememaker.activity.PayActivity;
import com.dralania.showtime.mememaker.activity.RecallActivity;
import com.dralania.showtime.mememaker.activity.SetDataActivity;
import com.dralania.showtime.mememaker.activity.SettingActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.AlbumDataBean;
import com.dralania.showtime.mememaker.bean.AlbumMediaBean;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;

import app.adapter.MomentAdapter;
import app.config.AppConfig;
import app.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag passed to every LogUtils.logDebug call in this class.
     */
    String tag = "MineFragment";
    /**
     * Position of the tab last selected, written by the tab listener in bindViews.
     */
    private int selectedTabPosition = 0;
    /**
     * Captured once in onCreate and then used for views, intents, broadcasts and Glide, including
     * inside asynchronous login callbacks.
     */
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private LinearLayout signOutLayout;
    private LinearLayout signInLayout;
    private ImageButton settingButton;
    private TextView signOutButton;
    private ImageView editButton;
    private NiceImageView avatarImage;
    private TextView nameText;
    private RelativeLayout payLayout;
    private TextView payText;
    private ImageView payButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private LinearLayout momentView;
    private RecyclerView momentRecycler;
    private TextView momentNumText;
    private TextView momentButton;
    private LoginDialog loginOptionsDialog;
    private ProfileDialog setDataDialog;
    private MomentAdapter momentAdapter;
    private LoadingDialog loadingDialog;
    private LoginButton facebookLoginButton;
    private CallbackManager callbackManager;
    private GoogleSignInClient googleSignInClient;
    /**
     * Cached nickname and avatar URL currently shown. onResume compares them with
     * AppConfig.userName and AppConfig.userAvatar to decide whether to refresh the header.
     */
    private String nickname;
    private String avatarUrl;
    /**
     * The three tab pages, created by setupTabs. selectTab checks that postsFragment is non-null
     * before switching pages.
     */
    private MinePostFragment postsFragment;
    private MineUseFragment useFragment;
    private MineDraftFragment draftFragment;
    /**
     * Listens for MyDataReceiver.dataUpdateAction. It is registered in bindViews and unregistered
     * in onDestroy.
     */
    private MyDataReceiver dataReceiver;
    /**
     * Handler bound to the looper of the thread that constructs the fragment, so background
     * callbacks use postMessage to get toasts and adapter updates onto that thread. Code 0 shows
     * message.obj as toast text, 1 shows the generic network error, and 2 pushes the albums field
     * into momentAdapter. The toast cases do nothing once the fragment has no activity.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (getActivity() != null) {
                        Toast.makeText(context, message.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1: // 网络返回失败吧 不知道什么错误
                    if (getActivity() != null) {
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (momentAdapter != null) {
                        momentAdapter.setAlbums(albums);
                        momentAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which for a plain
            // Handler does nothing.
            return false;
        }
    });
    /**
     * Replaced in bindViews by AppConfig.albumList itself, so removals made here also change that
     * shared list.
     */
    private ArrayList<AlbumDataBean> albums = new ArrayList<>();
    /**
     * Set to true once the album strip has been shown: in bindViews when albums already exist, and
     * in onResume when they appear later. After that, onResume stops re-checking.
     */
    private boolean momentsShown = false;
    /**
     * Index 0 is the read permission and index 1 the write permission. Both are checked in the
     * profile dialog's image click and requested with code 321.
     */
    private String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Runs after bindViews in onCreateView, because it needs nameText, avatarImage, tabLayout and
     * pagerAdapter already assigned there; otherwise restoreLoginState and setupTabs would hit
     * null fields. The loading dialog is cancelable, so it can be closed while a login request is
     * still running.
     */
    private void setupPage() {
        // 初始化loading框
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog, getResources().getString(R.string.load_text));
        loadingDialog.setCancelable(true);

        restoreLoginState();
        setupTabs();
        setupFacebookLogin();
        setupGoogleSignIn();
        sortAlbums();
    }

    /**
     * Creates the CallbackManager that onActivityResult feeds first, so the result of the Facebook
     * login screen reaches the callback registered here. Only the email read permission is
     * requested.
     */
    private void setupFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();

        facebookLoginButton.setReadPermissions("email");
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.logDebug(tag, "onSuccess: FACEBOOK " + loginResult);
                // 在主线程显示loading
                ThreadUtils.runOnMain(() -> {
                    loadingDialog.show();
                });
                loginWithFacebook(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // A cancelled login only logs an event. No toast is shown, and the performClick
                // path never opened the loading dialog.
                HashMap<String, String> event = new HashMap<>();
                event.put("type", "Facebook_login_cancel");
                MediaUtils.logEvent(event, false, "", "Register_error");
                LogUtils.logDebug(tag, "onCancel: FACEBOOK ");
            }

            @Override
            public void onError(FacebookException error) {
                HashMap<String, String> event = new HashMap<>();
                event.put("type", "Facebook_login_error");
                MediaUtils.logEvent(event, false, "", "Register_error");

                // Routed through the handler with code 0, so the toast is shown on the handler's
                // thread rather than the SDK callback's.
                postMessage(handler, 0, getResources().getString(R.string.mine_login_fail));
                LogUtils.logDebug(tag, "onError: FACEBOOK " + error.getMessage());
            }
        });
    }

    /**
     * Builds the client used by startGoogleSignIn. requestIdToken with the server client id makes
     * the signed-in account carry the ID token that handleGoogleAccount sends to
     * ApiClient.loginWithGoogle.
     */
    private void setupGoogleSignIn() {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, googleSignInOptions);
    }

    /**
     * Titles are built in an instance initializer when the fragment object is constructed, so they
     * are read through MyApplication.applicationContext because no fragment context exists yet.
     * Their count drives the loop in setupTabs and the lookup in getPageTitle.
     */
    ArrayList<String> tabTitles = new ArrayList<String>() {
        {
            add(MyApplication.applicationContext.getResources().getString(R.string.mine_post));
            add(MyApplication.applicationContext.getResources().getString(R.string.mine_use));
            add(MyApplication.applicationContext.getResources().getString(R.string.mine_draft));
        }
    };


    /**
     * Pages handed out by MinePagerAdapter, filled by setupTabs in the same order as tabTitles.
     */
    ArrayList<Fragment> tabFragments = new ArrayList<>();

    /**
     * Creates one child fragment for each title index from 0 to 2, then refreshes the adapter.
     * Because setupWithViewPager already ran in bindViews, that refresh makes TabLayout rebuild
     * its tabs from the adapter's titles, so the styling loop below finds the three tabs. Index 0
     * starts with the selected style, matching the pager's first page.
     */
    private void setupTabs() {
        for (int i = 0; i < tabTitles.size(); i++) {
            switch (i) {
                case 0:
                    postsFragment = new MinePostFragment();
                    tabFragments.add(postsFragment);
                    break;
                case 1:
                    useFragment = new MineUseFragment();
                    tabFragments.add(useFragment);
                    break;
                case 2:
                    draftFragment = new MineDraftFragment();
                    tabFragments.add(draftFragment);
                    break;
            }
        }
        pagerAdapter.notifyDataSetChanged();

        // The page limit follows AppConfig.tabLabelIds, not the three tabs shown here.
        viewPager.setOffscreenPageLimit(AppConfig.tabLabelIds.size());

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab == null) {
                continue;
            }
            // 绑定自定义的view
            if (tab.getCustomView() == null) {
                tab.setCustomView(R.layout.mine_tab_item);
            }
            // The custom layout's tab_text view replaces the default label, so the tab title has
            // to be copied into it by hand.
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            textView.setText(tab.getText());
            // For language "ar" each label gets a minimum width of 90 dp, converted to pixels by
            // BitmapUtils.dpToPx.
            if (MyApplication.language.equals("ar")) {
                textView.setMinWidth(BitmapUtils.dpToPx(context, 90));
            }
            if (i == 0) {
                textView.setBackgroundResource(R.drawable.mine_tab_set_bg);
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                textView.setBackgroundResource(R.drawable.tab_text_un_bg);
                textView.setTextColor(getResources().getColor(R.color.r30000000));
            }
        }

    }

    /**
     * Refreshes the badge count, orders the albums, and shows or hides the strip. With an empty
     * list the strip is hidden and the adapter is not notified.
     */
    private void sortAlbums() {
        if (albums.size() > 0) {
            updateMomentCount();
            // 先排序albums  看过的在后面 没看过的在前面  倒叙 最新的排在管面
            Collections.sort(albums, new Comparator<AlbumDataBean>() {
                @Override
                public int compare(AlbumDataBean o1, AlbumDataBean o2) {
                    // The marking is read from disk on every comparison, so each compared pair
                    // costs two file checks.
                    boolean isLook1 = new File(o1.getFilePath() + "/look.txt").exists();
                    boolean isLook2 = new File(o2.getFilePath() + "/look.txt").exists();
                    if (isLook1 == isLook2) {
                        return (int) (o2.getShowTime() / 1000 - o1.getShowTime() / 1000);
                    } else {
                        int lookInt1 = isLook1 ? 1 : 0;
                        int lookInt2 = isLook2 ? 1 : 0;
                        return lookInt2 - lookInt1;
                    }
                }
            });
            // The visibility change runs on the caller's thread, while the adapter refresh goes
            // through the handler as message 2.
            momentView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(2);
        } else {
            momentView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view and listener, and must run before setupPage because setupTabs and
     * restoreLoginState use the fields assigned here. The status and navigation bar colors set
     * first are applied again in onHiddenChanged whenever the fragment is shown.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View view) {
        // 设置状态栏的颜色
        StatusBarUtils.setStatusBarColor(activity, R.color.FFEB4762);
        // 设置状态栏的状态的颜色 设置为非亮色模式
        StatusBarUtils.setStatusBarLight(activity, false);

        StatusBarUtils.setNavigationBarColor(activity, R.color.white);
        StatusBarUtils.setLightStatusBar(activity, true);

        signOutLayout = view.findViewById(R.id.mine_sign_out);
        signInLayout = view.findViewById(R.id.mine_sign_in);
        settingButton = view.findViewById(R.id.mine_set);
        signOutButton = view.findViewById(R.id.mine_out_btn);
        editButton = view.findViewById(R.id.mine_in_edit);
        avatarImage = view.findViewById(R.id.mine_in_img);
        nameText = view.findViewById(R.id.mine_in_name);
        tabLayout = view.findViewById(R.id.mine_tab);
        viewPager = view.findViewById(R.id.mine_viewpager);
        facebookLoginButton = view.findViewById(R.id.facebook_login_btn);
        payLayout = view.findViewById(R.id.mine_pay);
        payText = view.findViewById(R.id.mine_pay_text);
        payButton = view.findViewById(R.id.mine_pay_btn);
        momentView = view.findViewById(R.id.mine_moment_view);
        momentRecycler = view.findViewById(R.id.mine_moment_recycler);
        momentButton = view.findViewById(R.id.mine_moment_btn);
        momentNumText = view.findViewById(R.id.mine_moment_num);

        // editButton also gets a touch listener below that returns true, so the press is consumed
        // there, and onClick has no case for this view.
        settingButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        momentButton.setOnClickListener(this);

        // Shares the list object with AppConfig.albumList rather than copying it.
        albums = AppConfig.albumList;
        if (albums.size() > 0) {
            momentsShown = true;
        }
        // Horizontal strip. The adapter receives the same list, so later notify calls pick up
        // removals and re-sorting.
        momentRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        momentAdapter = new MomentAdapter(context, albums);
        momentRecycler.setAdapter(momentAdapter);
        momentAdapter.setListener(new MomentAdapter.AlbumActionListener() {
            @Override
            public void onAddClick(int pos) {
                Intent intent = new Intent(context, MomentActivity.class);
                startActivityForResult(intent, 81);
            }

            @Override
            public void onMomentClick(int pos) {
                // The folder path comes from the list entry, but the checked data comes from that
                // folder's data.txt parsed by Gson. If parsing yields null, nothing opens.
                String path = albums.get(pos).getFilePath();
                String data = FileUtils2.readFile(new File(path + "/data.txt"));
                Gson gson = new Gson();
                AlbumDataBean albumData = gson.fromJson(data, AlbumDataBean.class);
                if (null == albumData) {
                    return;
                }
                HashMap<String, String> event = new HashMap<>();
                event.put("id", String.valueOf(albumData.getScid()));
                MediaUtils.logEvent(event, false, "", "profile_MemoriesAlbum_click");
                // 首先要检查 aLbum 里面存在的图片 在不在了
                boolean allExists = true;
                // Stops at the first photo path that no longer exists. In that case the tap does
                // nothing and shows no message.
                for (AlbumMediaBean med : albumData.getPhotoPath()) {
                    String mediaPath = med.getPath();
                    File mediaFile = new File(mediaPath);
                    if (!mediaFile.exists()) {
                        allExists = false;
                        break;
                    }
                }
                if (allExists) {
                    Intent intent = new Intent(context, RecallActivity.class);
                    intent.putExtra("path", path);
                    File file = new File(path + "/look.txt");
                    // isShowTips carries whether the album folder already has look.txt. Request 80
                    // returns control to onActivityResult, which drops a deleted album.
                    intent.putExtra("isShowTips", file.exists());
                    intent.putExtra("isSave", false);
                    startActivityForResult(intent, 80);
                }
            }
        });

        // The Facebook option first uses any token the SDK already holds and calls
        // loginWithFacebook directly. Otherwise it clicks the LoginButton so the SDK runs its own
        // flow and reports through the callback set in setupFacebookLogin.
        loginOptionsDialog = new LoginDialog(context);
        loginOptionsDialog.setListener(new LoginDialog.LoginListener() {
            @Override
            public void onFacebookLogin() {
                HashMap<String, String> event = new HashMap<>();
                event.put("type", "Facebook_login");
                MediaUtils.logEvent(event, false, "", "Register_2_Options");
                // 如果是登录状态  直接走登录流程   如果没用登录 看下默认有没有  如果没有  就触发一下  然后等待回调
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    // 直接访问登录流程  有 accessToken 就直接去去登录  没有 就拉起授权
                    loadingDialog.show();
                    loginWithFacebook(accessToken);
                } else {
                    if (facebookLoginButton != null) {
                        // performClick starts the SDK login. Its outcome returns through
                        // onActivityResult and callbackManager.
                        facebookLoginButton.performClick();
                    }
                }
            }

            @Override
            public void onGoogleLogin() {
                HashMap<String, String> event = new HashMap<>();
                event.put("type", "Google_login");
                MediaUtils.logEvent(event, false, "", "Register_2_Options");
                // The Google sign-in result comes back to onActivityResult with request code 17.
                startGoogleSignIn();
            }
        });
        // ProfileDialog reports the server reply as a string. onSuccess parses it as JSON whose
        // data field is itself a JSON string holding nickname and portrait.
        setDataDialog = new ProfileDialog(context);
        setDataDialog.setListener(new ProfileDialog.ProfileListener() {

            @Override
            public void onSuccess(String uid) {
                LogUtils.logDebug(tag, "onSetDataSuccessClickListener: " + uid);
                // 解析出来 nickname portrait
                try {
                    // Each getString throws JSONException when its key is missing. That lands in
                    // the catch below, which shows the profile_update_fail toast and leaves
                    // AppConfig and preferences unchanged.
                    JSONObject jo = new JSONObject(uid);
                    String data = jo.getString("data");
                    JSONObject infoData = new JSONObject(data);
                    nickname = infoData.getString("nickname");
                    avatarUrl = infoData.getString("portrait");
                    // In this flow, AppConfig.userName holds the nickname and AppConfig.userAvatar
                    // holds the avatar URL. onResume reads them back under the same meaning.
                    AppConfig.userName = nickname;
                    AppConfig.userAvatar = avatarUrl;
                    // View, preference and broadcast work is posted to the main thread. The same
                    // Intent is reused, with its action changed between the two sendBroadcast
                    // calls, so personalUpdateAction and usedUpdateAction are each sent once.
                    ThreadUtils.runOnMain(() -> {
                        setDataDialog.dismiss();
                        nameText.setText(nickname);
                        Glide.with(context).load(avatarUrl).into(avatarImage);
                        signOutLayout.setVisibility(View.GONE);
                        signInLayout.setVisibility(View.VISIBLE);
                        AppPreferences.getInstance().setUserName(nickname);
                        AppPreferences.getInstance().setUserImg(avatarUrl);
                        AppPreferences.getInstance().setUserStatus(true);
                        Intent intent = new Intent();
                        intent.setAction(MyDataReceiver.personalUpdateAction);
                        context.sendBroadcast(intent);

                        intent.setAction(MyDataReceiver.usedUpdateAction);
                        context.sendBroadcast(intent);
                    });

                } catch (JSONException e) {
                    postMessage(handler, 0, getResources().getString(R.string.profile_update_fail));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtils.logDebug(tag, "onSetDataFailClickListener: " + e);
                postMessage(handler, 0, getResources().getString(R.string.profile_update_fail));
            }

            @Override
            public void onImageClick() {
                // Below API 23 permissions are granted at install, so the image picker opens
                // directly. From 23 up, if either permission is missing, the request goes out with
                // code 321 and onRequestPermissionsResult opens the picker later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int result1 = ContextCompat.checkSelfPermission(context.getApplicationContext(), storagePermissions[0]);
                    int result2 = ContextCompat.checkSelfPermission(context.getApplicationContext(), storagePermissions[1]);
                    if (result1 != PackageManager.PERMISSION_GRANTED || result2 != PackageManager.PERMISSION_GRANTED) {
                        // 主动拉起系统的存储权限
                        ActivityCompat.requestPermissions(getActivity(), storagePermissions, 321);
                        return;
                    }
                }
                startActivity(new Intent(context, ImgFilesActivity.class));
            }
        });

        // Uses a touch listener rather than a click listener so the button can shrink while
        // pressed. The login options open on release.
        signOutButton.setOnTouchListener((View v, MotionEvent event) -> onLoginButtonTouch(v, event));

        editButton.setOnTouchListener((View v, MotionEvent event) -> onEditButtonTouch(v, event));

        // Registered on the context captured in onCreate. When dataUpdateAction arrives, the
        // header switches back to the signed-out layout and the saved user status is cleared. The
        // OK button of the privacy dialog in both login flows sends that action.
        dataReceiver = new MyDataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyDataReceiver.dataUpdateAction);
        context.registerReceiver(dataReceiver, filter);

        dataReceiver.setDataListener(new MyDataReceiver.DataListener() {
            @Override
            public void onDataUpdate() {
                signOutLayout.setVisibility(View.VISIBLE);
                signInLayout.setVisibility(View.GONE);
                AppPreferences.getInstance().setUserStatus(false);
            }
        });

        // The child fragment manager ties the pages to this fragment. setupWithViewPager creates
        // one tab per page title and keeps tab and page selection in step.
        pagerAdapter = new MinePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Selected and unselected styling matches the loop in setupTabs. A selected tab gets
            // white text on mine_tab_set_bg and an unselected one gets r30000000 on
            // tab_text_un_bg, with the same Arabic minimum width. Reselection changes nothing.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Handle tab select
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.mine_tab_item);
                }
                selectedTabPosition = tab.getPosition();
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                textView.setText(tab.getText());
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.mine_tab_set_bg);
                if (MyApplication.language.equals("ar")) {
                    textView.setMinWidth(BitmapUtils.dpToPx(context, 90));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Handle tab unselect
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.mine_tab_item);
                }
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                textView.setText(tab.getText());
                textView.setTextColor(getResources().getColor(R.color.r30000000));
                textView.setBackgroundResource(R.drawable.tab_text_un_bg);
                if (MyApplication.language.equals("ar")) {
                    textView.setMinWidth(BitmapUtils.dpToPx(context, 90));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Handle tab reselect
            }
        });
    }

    /**
     * Shrinks the button to 0.8 scale over 100 on press and restores it on cancel or release. Only
     * release logs the click event and opens the login options. Returning true for every action
     * consumes the whole gesture, and there is no bounds check, so releasing after dragging off
     * the button still opens the dialog.
     */
    private boolean onLoginButtonTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                signOutButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                signOutButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                signOutButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                HashMap<String, String> event1 = new HashMap<>();
                event1.put("type", "Register_by_Me");
                MediaUtils.logEvent(event1, false, "", "Register_1_ClickButton");
                loginOptionsDialog.show();
                break;
        }
        return true;
    }

    /**
     * Uses the same press animation as onLoginButtonTouch. Release logs a Register_by_Settings
     * click and opens SetDataActivity.
     */
    private boolean onEditButtonTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                editButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                editButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                editButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                HashMap<String, String> event1 = new HashMap<>();
                event1.put("type", "Register_by_Settings");
                MediaUtils.logEvent(event1, false, "", "Register_1_ClickButton");
                startActivity(new Intent(context, SetDataActivity.class));
                break;
        }
        return true;
    }

    /**
     * Opens MomentActivity only when at least one album exists. The result returns as request 81.
     */
    private void openMoments() {
        if (albums.size() > 0) {
            Intent intent = new Intent(context, MomentActivity.class);
            startActivityForResult(intent, 81);
        }
    }

    /**
     * Unlike the tap in the album strip, this path always passes isShowTips as true and adds
     * isIntent as true. Request 80 brings the result back for pruning.
     */
    private void openRecall(String path) {
        Intent intent = new Intent(context, RecallActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("isShowTips", true);
        intent.putExtra("isSave", false);
        intent.putExtra("isIntent", true);
        startActivityForResult(intent, 80);
    }

    /**
     * Request code 17 is the one onActivityResult treats as the Google result.
     */
    private void startGoogleSignIn() {
        startActivityForResult(googleSignInClient.getSignInIntent(), 17);
    }

    /**
     * Counts albums whose folder contains look.txt. For example, three albums with the file in two
     * folders show 2, and a count of 0 hides the badge.
     */
    private void updateMomentCount() {
        int count = 0;
        for (AlbumDataBean albumDataBean : albums) {
            String albumPath = albumDataBean.getFilePath();
            boolean isLook = new File(albumPath + "/look.txt").exists();
            if (isLook) {
                count++;
            }
        }
        if (count == 0) {
            momentNumText.setVisibility(View.GONE);
        } else {
            momentNumText.setVisibility(View.VISIBLE);
            momentNumText.setText(String.valueOf(count));
        }
    }

    /**
     * Runs only when the saved user status is true. The saved name and image are then copied into
     * AppConfig and into the fields onResume compares against, so onResume does not reload them.
     * An empty image string shows the bundled avatar icon instead of a Glide load.
     */
    private void restoreLoginState() {
        if (AppPreferences.getInstance().isUserStatus()) {
            AppConfig.isSignedIn = true;
            this.nickname = AppPreferences.getInstance().getUserName();
            AppConfig.userName = nickname;
            this.nameText.setText(this.nickname);
            this.avatarUrl = AppPreferences.getInstance().getUserImg();
            AppConfig.userAvatar = avatarUrl;
            if (avatarUrl.isEmpty()) {
                this.avatarImage.setImageResource(R.mipmap.avatar_icon);
            } else {
                Glide.with(context).load(avatarUrl).into(this.avatarImage);
            }
            this.signOutLayout.setVisibility(View.GONE);
            this.signInLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The ID token requested in setupGoogleSignIn is sent to the backend as authCode. Google's
     * display name and photo go into AppConfig before the request. Because the dialog branch does
     * not overwrite AppConfig.userName or userAvatar, a reply that opens the profile dialog
     * pre-fills it with these Google values.
     */
    private void handleGoogleAccount(GoogleSignInAccount account) {
        String authCode = account.getIdToken();
        this.nickname = account.getDisplayName();
        // 没有头像的账号 photoUrl 为空
        this.avatarUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
        AppConfig.userName = nickname;
        AppConfig.userAvatar = avatarUrl;
        // Each callback posts its view work through ThreadUtils.runOnMain or the handler rather
        // than touching views directly.
        ApiClient.loginWithGoogle(authCode, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                HashMap<String, String> event = new HashMap<>();
                event.put("type", "Google_login_succeed");
                MediaUtils.logEvent(event, false, "", "Register_3_Success");

                // 请求成功  展示自己设置头像昵称 还是显示自己Google的头像昵称  根据uid来
                ThreadUtils.runOnMain(() -> {
                    // isSignedIn is set before parsing, so it stays true even when the reply
                    // cannot be parsed.
                    AppConfig.isSignedIn = true;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String data = jsonObject.getString("data");
                        JSONObject infoData = new JSONObject(data);
                        // The returned uid is compared with AppConfig.userId. If it differs,
                        // the server nickname and portrait are shown at once. If it matches, the
                        // profile dialog opens so the name and avatar can be set.
                        String uid = infoData.getString("uid");
                        // The server token is kept in AppConfig.userToken and saved, together with
                        // the uid, after both branches.
                        AppConfig.userToken = infoData.getString("token");
                        HashMap<String, String> event1 = new HashMap<>();
                        if (!uid.equals(AppConfig.userId)) {
                            AppConfig.userId = uid;
                            event1.put("type", "UserType_OldUser");
                            MediaUtils.logEvent(event1, false, "", "Register_4_UserType");
                            // 直接显示昵称和头像
                            if (infoData.has("nickname")) {
                                nickname = infoData.getString("nickname");
                                AppConfig.userName = nickname;
                            }
                            if (infoData.has("portrait")) {
                                avatarUrl = infoData.getString("portrait");
                                AppConfig.userAvatar = avatarUrl;
                            }
                            nameText.setText(nickname);
                            Glide.with(context).load(avatarUrl).into(avatarImage);
                            signOutLayout.setVisibility(View.GONE);
                            signInLayout.setVisibility(View.VISIBLE);
                            AppPreferences.getInstance().setUserName(nickname);
                            AppPreferences.getInstance().setUserImg(avatarUrl);
                            AppPreferences.getInstance().setUserStatus(true);
                            // One Intent carries two broadcasts: personalUpdateAction, then
                            // usedUpdateAction.
                            Intent intent = new Intent();
                            intent.setAction(MyDataReceiver.personalUpdateAction);
                            context.sendBroadcast(intent);

                            intent.setAction(MyDataReceiver.usedUpdateAction);
                            context.sendBroadcast(intent);
                        } else {
                            AppConfig.userId = uid;
                            // 弹出设置昵称的页面
                            event1.put("type", "UserType_NewUser");
                            MediaUtils.logEvent(event1, false, "", "Register_4_UserType");
                            // In this branch the server values go only to preferences. The header
                            // keeps whatever layout it had until the profile dialog's onSuccess
                            // switches it.
                            if (infoData.has("nickname")) {
                                String serverNickname = infoData.getString("nickname");
                                AppPreferences.getInstance().setUserName(serverNickname);
                            }
                            if (infoData.has("portrait")) {
                                String serverPortrait = infoData.getString("portrait");
                                AppPreferences.getInstance().setUserImg(serverPortrait);
                            } else {
                                // A missing portrait stores an empty image string, so
                                // restoreLoginState later falls back to the bundled icon.
                                AppPreferences.getInstance().setUserImg("");
                            }
                            AppPreferences.getInstance().setUserStatus(true);

                            setDataDialog.setAvatar(AppConfig.userAvatar);
                            setDataDialog.setName(AppConfig.userName);
                            setDataDialog.show();
                        }
                        // Runs after either branch, so the token and uid are saved whenever
                        // parsing gets this far.
                        AppPreferences.getInstance().setAppToken(AppConfig.userToken);
                        AppPreferences.getInstance().setAppUid(AppConfig.userId);
                        MediaUtils.notifyOwnFormworks(context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dismissals come after the try/catch, so both dialogs close even when the
                    // reply fails to parse.
                    loadingDialog.dismiss();
                    loginOptionsDialog.dismiss();
                });
            }

            @Override
            public void onSpecialCode(String msg) {
                // Calls ApiClient.register before switching threads, then closes both dialogs and
                // shows the privacy dialog. Its OK button sends dataUpdateAction, which this
                // fragment's own receiver turns into the signed-out layout, followed by
                // personalUpdateAction and usedUpdateAction.
                ApiClient.register();
                ThreadUtils.runOnMain(() -> {
                    loadingDialog.dismiss();
                    loginOptionsDialog.dismiss();
                    CommonDialogs.showPrivacyRepeat(context, new MessageDialog.ButtonListener() {
                        @Override
                        public void onCancel(MessageDialog dialog) {

                        }

                        @Override
                        public void onOk(MessageDialog dialog) {
                            // 重新去拉起网络请求
                            Intent intent = new Intent();
                            intent.setAction(MyDataReceiver.dataUpdateAction);
                            context.sendBroadcast(intent);

                            intent.setAction(MyDataReceiver.personalUpdateAction);
                            context.sendBroadcast(intent);

                            intent.setAction(MyDataReceiver.usedUpdateAction);
                            context.sendBroadcast(intent);
                            dialog.dismiss();
                        }

                        @Override
                        public void onClose(MessageDialog dialog) {

                        }
                    });
                });
            }

            @Override
            public void onError(Exception e) {
                LogUtils.logDebug(tag, "onError: google_login " + e);
                ThreadUtils.runOnMain(() -> {
                    loadingDialog.dismiss();
                });
                // Only the loading dialog closes on error; the login options dialog stays open.
                // The toast goes through the handler with code 0.
                postMessage(handler, 0, getResources().getString(R.string.mine_login_fail));

            }
        });
    }

    /**
     * Opens the album list after a delay of 1000 passed to ThreadUtils.runDelayed. openMoments
     * still skips it if albums is empty by then.
     */
    public void openMomentsDelayed() {
        ThreadUtils.runDelayed(() -> {
            openMoments();
        }, 1000);
    }

    /** Drops the albums whose folder is gone and re-sorts the list. */
    public void refreshMoments() {
        // Uses the iterator's remove, so every null or missing entry goes in one pass. The loops
        // in onActivityResult and onResume remove at most one.
        Iterator<AlbumDataBean> it = albums.iterator();
        while (it.hasNext()) {
            AlbumDataBean album = it.next();
            if (album == null || !new File(album.getFilePath()).exists()) {
                it.remove();
            }
        }
        sortAlbums();
    }

    public void openRecallDelayed(String path) {
        ThreadUtils.runDelayed(() -> {
            openRecall(path);
        }, 1000);
    }

    /**
     * Switches page and tab only after setupTabs has created the pages. pos must be a valid tab
     * index, 0 to 2 here, because requireNonNull throws on a missing tab.
     */
    public void selectTab(int pos) {
        int position = pos;
        if (postsFragment != null) {
            viewPager.setCurrentItem(position);
            Objects.requireNonNull(tabLayout.getTabAt(position)).select();
        }
    }

    /**
     * Wraps the code and text in a Message for the given handler. With the handler field, code 0
     * turns data into a toast.
     */
    public void postMessage(Handler handler, int code, String data) {
        Message msg = new Message();
        msg.what = code;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Every result goes to callbackManager first, so a Facebook login result reaches the callback
     * from setupFacebookLogin whatever its code. Request 17 is Google sign-in, 80 returns from
     * RecallActivity and 81 from MomentActivity. Other codes, such as 48 from PayActivity, get no
     * further handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17) { // Google的登录回调
            // Google登录是在设备上直接操作的 默认不用展示loading  但是因为后续会有网络请求   所以在这个地方拉起loading  在后续回调中取消loading
            loadingDialog.show();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // 这里是登录成功之后可以拿到 idToken 发给后台 后台就可以通过 Google 验证用户信息
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // From here on, handleGoogleAccount dismisses the loading dialog through its
                // ApiClient callbacks.
                handleGoogleAccount(account);
            } catch (ApiException e) {
                HashMap<String, String> event = new HashMap<>();
                event.put("type", "Google_login_error");
                MediaUtils.logEvent(event, false, "", "Register_error");

                // 这里是登录失败  不一定是用户取消了登录  所有有可能请求超时  或者网络异常
                loadingDialog.dismiss();
                postMessage(handler, 0, getResources().getString(R.string.mine_login_fail));
            }
            return;
        }
        if (requestCode == 80) {   // RecallActivity 的回调
            // Removes only the first album whose folder is missing, then re-sorts. The break right
            // after remove matters, because advancing the for-each after a structural change would
            // throw ConcurrentModificationException.
            for (AlbumDataBean album : albums) {
                if (album == null) {
                    continue;
                }
                String autoPath = album.getFilePath();
                File file = new File(autoPath);
                if (!file.exists()) {
                    albums.remove(album);
                    break;
                }
            }
            sortAlbums();
            return;
        }
        if (requestCode == 81) {   // MomentActivity 的回调
            // Same single-entry pruning as for request 80.
            for (AlbumDataBean album : albums) {
                if (album == null) {
                    continue;
                }
                String autoPath = album.getFilePath();
                File file = new File(autoPath);
                if (!file.exists()) {
                    albums.remove(album);
                    break;
                }
            }
            sortAlbums();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // Settings opens directly. Pay starts PayActivity with pay_source "me" and request 48. The
        // moment button opens MomentActivity with request 81 even when albums is empty, unlike
        // openMoments.
        switch (v.getId()) {
            case R.id.mine_set:
                Intent setIntent = new Intent(context, SettingActivity.class);
                startActivity(setIntent);
                break;
            case R.id.mine_pay:
                Intent payIntent = new Intent(context, PayActivity.class);
                payIntent.putExtra("pay_source", "me");
                startActivityForResult(payIntent, 48);
                break;
            case R.id.mine_moment_btn:
                Intent intent = new Intent(context, MomentActivity.class);
                startActivityForResult(intent, 81);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext and getActivity are read once here, and all later code uses these fields.
        context = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.inflater = inflater;
        // The layout root must be a LinearLayout for this cast. bindViews has to run before
        // setupPage for the reason given at setupPage.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_mine, container, false);
        bindViews(view);
        setupPage();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in bindViews on the same captured context. Any dialog held
        // in CommonDialogs.currentDialog is closed and cleared so it does not outlive this
        // fragment.
        context.unregisterReceiver(dataReceiver);
        Dialog dialog = CommonDialogs.currentDialog;
        if (dialog != null) {
            dialog.dismiss();
            CommonDialogs.currentDialog = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 设置状态栏的颜色
            StatusBarUtils.setStatusBarColor(activity, R.color.FFEB4762);
            // 设置状态栏的状态的颜色 设置为非亮色模式
            StatusBarUtils.setStatusBarLight(activity, false);

            StatusBarUtils.setNavigationBarColor(activity, R.color.white);
            StatusBarUtils.setLightStatusBar(activity, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {   // 存储权限的授权结果
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // One denied permission is enough to show the settings dialog and stop. The picker
                // opens only when no result is a denial. An empty array (a cancelled request) stops
                // it too.
                if (grantResults.length == 0) {
                    return;
                }
                for (int result : grantResults) {   // 监听到有没通过的权限 就弹出弹框
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        // The dialog's OK opens this app's details page in system settings, built
                        // from a package URI. startActivity is wrapped because there may be no
                        // activity to handle that intent.
                        CommonDialogs.showStoragePermission(context, new MessageDialog.ButtonListener() {
                            @Override
                            public void onCancel(MessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onOk(MessageDialog dialog) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                try {
                                    startActivity(intent);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onClose(MessageDialog dialog) {

                            }
                        });
                        // Returns after the first denial, so at most one dialog appears.
                        return;
                    }
                }
                // 前面判断都全部通过  没进去寸花 就直接打开页面
                startActivity(new Intent(context, ImgFilesActivity.class));
            }
        }
    }

    /**
     * Re-syncs the header from AppConfig each time the fragment resumes, picking up values written
     * there while it was paused. A null AppConfig value leaves the view unchanged; a differing one
     * replaces both the cached field and the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 在onResume 里处理一下数据刷新
        String device_id = AppConfig.userName;
        if (device_id != null) {
            if (!device_id.equals(nickname)) {
                nickname = AppConfig.userName;
                // set data 回显之后  设置头像和昵称
                nameText.setText(nickname);
            }
        }
        // When the avatar changes while the profile dialog is open, the dialog's preview is
        // updated as well.
        String user_token = AppConfig.userAvatar;
        if (user_token != null) {
            if (!user_token.equals(avatarUrl)) {
                avatarUrl = AppConfig.userAvatar;
                Glide.with(context).load(avatarUrl).into(avatarImage);
                if (setDataDialog.isShowing()) {
                    setDataDialog.setAvatar(avatarUrl);
                }
            }
        }
        // Only sessionCount 1 counts as paid. Any other value gets the unpaid style and keeps the pay
        // button visible.
        if (AppConfig.sessionCount == 1) {
            avatarImage.setBorderColor(getResources().getColor(R.color.FFFFD53E));
            payText.setText(getResources().getString(R.string.mine_pay_text_ed));
            payText.setTextColor(getResources().getColor(R.color.FFFFDFAC));
            payText.setTypeface(ResourcesCompat.getFont(context, R.font.poppins_medium));
            payButton.setVisibility(View.GONE);
        } else {
            avatarImage.setBorderColor(getResources().getColor(R.color.FFE6175C));
            payText.setText(getResources().getString(R.string.mine_pay_text));
            payText.setTextColor(getResources().getColor(R.color.white));
            payText.setTypeface(ResourcesCompat.getFont(context, R.font.poppins_regular));
            payButton.setVisibility(View.VISIBLE);
        }
        // Handles albums that appear after bindViews found the shared list empty. It prunes at
        // most one missing folder, as onActivityResult does, then shows the strip and refreshes
        // the adapter through message 2. It does not sort; sortAlbums runs on the next activity
        // result or refreshMoments.
        if (albums.size() > 0 && !momentsShown) {
            for (AlbumDataBean album : albums) {
                if (album == null) {
                    continue;
                }
                String autoPath = album.getFilePath();
                File file = new File(autoPath);
                if (!file.exists()) {
                    albums.remove(album);
                    break;
                }
            }
            if (albums.size() > 0) {
                momentsShown = true;
                momentView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Fetches the Facebook profile for the given token, then requests a 200 by 200 picture, then
     * logs in to the backend with the token and user id. Each step starts only inside the previous
     * step's callback. If the profile object is null, the loading dialog is closed and the login
     * failure toast is shown.
     */
    public void loginWithFacebook(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            String userId = object.optString("id");
                            String token = accessToken.getToken();
                            // The name and the first avatar URL, read from picture.data.url, go
                            // into the fields and AppConfig straight away.
                            nickname = object.optString("name");
                            JSONObject data1 = object.optJSONObject("picture");
                            JSONObject data = data1.optJSONObject("data");
                            avatarUrl = data.optString("url");
                            LogUtils.logDebug(tag, "onCompleted: 获取到的facebook头像0 " + avatarUrl);
                            AppConfig.userName = nickname;
                            AppConfig.userAvatar = avatarUrl;

                            // 新获取一遍头像
                            Bundle params = new Bundle();
                            // redirect false makes the Graph API return JSON containing the
                            // picture URL instead of the image itself.
                            params.putBoolean("redirect", false);
                            params.putString("height", "200");
                            params.putString("type", "normal");
                            params.putString("width", "200");
                            // This request uses AccessToken.getCurrentAccessToken() rather than
                            // the accessToken argument.
                            GraphRequest request = new GraphRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    "/" + userId + "/picture",
                                    params,
                                    HttpMethod.GET,
                                    new GraphRequest.Callback() {
                                        @Override
                                        public void onCompleted(GraphResponse response) {
                                            // A failed or empty picture response keeps the URL
                                            // from the first request. The backend login below runs
                                            // either way.
                                            if (response != null && response.getError() == null) {
                                                JSONObject profilePicObj = response.getJSONObject();
                                                if (profilePicObj != null) {
                                                    try {
                                                        JSONObject data = profilePicObj.getJSONObject("data");
                                                        avatarUrl = data.getString("url");
                                                        LogUtils.logDebug(tag, "onCompleted: 获取到的facebook头像1 " + avatarUrl);
                                                        AppConfig.userAvatar = avatarUrl;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            // The backend reply is handled as in
                                            // handleGoogleAccount: isSignedIn is set first, the
                                            // token stored, the uid compared, and the dialogs
                                            // closed after the try/catch.
                                            ApiClient.loginWithFacebook(token, userId, new ApiClient.ResultCallback() {
                                                @Override
                                                public void onSuccess(String json) {
                                                    HashMap<String, String> event = new HashMap<>();
                                                    event.put("type", "Facebook_login_succeed");
                                                    MediaUtils.logEvent(event, false, "", "Register_3_Success");
                                                    // 请求成功  展示自己设置头像昵称 还是显示自己Facebook的头像昵称  根据uid来
                                                    ThreadUtils.runOnMain(() -> {
                                                        AppConfig.isSignedIn = true;
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(json);
                                                            String data = jsonObject.getString("data");
                                                            JSONObject infoData = new JSONObject(data);
                                                            String uid = infoData.getString("uid");
                                                            AppConfig.userToken = infoData.getString("token");
                                                            HashMap<String, String> event1 = new HashMap<>();
                                                            // The branch is the same as in the Google flow: a
                                                            // uid that differs from AppConfig.userId shows
                                                            // the server profile at once, and a matching one
                                                            // opens the profile dialog.
                                                            if (!uid.equals(AppConfig.userId)) {
                                                                AppConfig.userId = uid;
                                                                event1.put("type", "UserType_OldUser");
                                                                MediaUtils.logEvent(event1, false, "", "Register_4_UserType");

                                                                // 直接显示昵称和头像
                                                                if (infoData.has("nickname")) {
                                                                    nickname = infoData.getString("nickname");
                                                                    AppConfig.userName = nickname;
                                                                }
                                                                if (infoData.has("portrait")) {
                                                                    avatarUrl = infoData.getString("portrait");
                                                                    AppConfig.userAvatar = avatarUrl;
                                                                }
                                                                nameText.setText(nickname);
                                                                Glide.with(context).load(avatarUrl).into(avatarImage);
                                                                signOutLayout.setVisibility(View.GONE);
                                                                signInLayout.setVisibility(View.VISIBLE);
                                                                AppPreferences.getInstance().setUserName(nickname);
                                                                AppPreferences.getInstance().setUserImg(avatarUrl);
                                                                AppPreferences.getInstance().setUserStatus(true);
                                                                Intent intent = new Intent();
                                                                intent.setAction(MyDataReceiver.personalUpdateAction);
                                                                context.sendBroadcast(intent);

                                                                intent.setAction(MyDataReceiver.usedUpdateAction);
                                                                context.sendBroadcast(intent);
                                                            } else {
                                                                AppConfig.userId = uid;
                                                                event1.put("type", "UserType_NewUser");
                                                                MediaUtils.logEvent(event1, false, "", "Register_4_UserType");
                                                                // 弹出设置昵称的页面
                                                                if (infoData.has("nickname")) {
                                                                    String serverNickname = infoData.getString("nickname");
                                                                    AppPreferences.getInstance().setUserName(serverNickname);
                                                                }
                                                                // Unlike the Google flow, a missing portrait leaves
                                                                // the saved image as it was.
                                                                if (infoData.has("portrait")) {
                                                                    String serverPortrait = infoData.getString("portrait");
                                                                    AppPreferences.getInstance().setUserImg(serverPortrait);
                                                                }
                                                                AppPreferences.getInstance().setUserStatus(true);

                                                                // The dialog is pre-filled from AppConfig, which
                                                                // here holds the Facebook name and picture URL set
                                                                // above.
                                                                setDataDialog.setName(AppConfig.userName);
                                                                setDataDialog.setAvatar(AppConfig.userAvatar);
                                                                setDataDialog.show();
                                                            }
                                                            AppPreferences.getInstance().setAppToken(AppConfig.userToken);
                                                            AppPreferences.getInstance().setAppUid(AppConfig.userId);
                                                            MediaUtils.notifyOwnFormworks(context);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        loadingDialog.dismiss();
                                                        loginOptionsDialog.dismiss();
                                                    });
                                                }

                                                @Override
                                                public void onSpecialCode(String msg) {
                                                    // Same privacy dialog handling as in
                                                    // handleGoogleAccount, including the
                                                    // dataUpdateAction broadcast that switches this
                                                    // header to signed out.
                                                    ApiClient.register();
                                                    ThreadUtils.runOnMain(() -> {
                                                        loadingDialog.dismiss();
                                                        loginOptionsDialog.dismiss();
                                                        CommonDialogs.showPrivacyRepeat(context, new MessageDialog.ButtonListener() {
                                                            @Override
                                                            public void onCancel(MessageDialog dialog) {

                                                            }

                                                            @Override
                                                            public void onOk(MessageDialog dialog) {
                                                                // 重新去拉起网络请求
                                                                Intent intent = new Intent();
                                                                intent.setAction(MyDataReceiver.dataUpdateAction);
                                                                context.sendBroadcast(intent);

                                                                intent.setAction(MyDataReceiver.personalUpdateAction);
                                                                context.sendBroadcast(intent);

                                                                intent.setAction(MyDataReceiver.usedUpdateAction);
                                                                context.sendBroadcast(intent);
                                                                dialog.dismiss();
                                                            }

                                                            @Override
                                                            public void onClose(MessageDialog dialog) {

                                                            }
                                                        });
                                                    });
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    LogUtils.logDebug(tag, "onError: facebook_login " + e);
                                                    ThreadUtils.runOnMain(() -> {
                                                        loadingDialog.dismiss();
                                                    });
                                                    // The error toast goes through the handler, and the
                                                    // login options dialog stays open.
                                                    postMessage(handler, 0, getResources().getString(R.string.mine_login_fail));
                                                }
                                            });
                                        }
                                    }
                            );
                            request.executeAsync();
                        } else {
                            // 在主线程取消loading
                            ThreadUtils.runOnMain(() -> {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            });
                            // 后台怕是有异常   提示稍后重试
                            postMessage(handler, 0, getResources().getString(R.string.mine_login_fail));
                        }

                    }
                });
        Bundle parameters = new Bundle();
        // Requested profile fields. Only id, name and picture are read in the callback above.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,age_range,first_name,last_name");
        request.setParameters(parameters);

        request.executeAsync();
    }

    /**
     * Serves the prebuilt tabFragments list, with titles from tabTitles. getItemPosition returns
     * POSITION_NONE, so every notifyDataSetChanged makes the ViewPager treat existing pages as
     * changed and query them again. This lets setupTabs fill the list after the adapter is
     * attached.
     */
    public final class MinePagerAdapter extends FragmentPagerAdapter {
        public MinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        /**
         * Returns the instance created in setupTabs. FragmentPagerAdapter calls this only when the
         * child fragment manager has no fragment for that position yet.
         */
        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }
    }
}
