/*
 * Runs the personal-centre screen and switches between a logged-in header and a login prompt,
 * based on what is stored under the login_user preference. On each onResume it reads that
 * preference and rebuilds the header and the toolbar menu text. When logged in, it fetches the
 * user profile, writes the reply back to login_user and shows it. The parsed user field then
 * decides most menu entries, which send the user to the login screen until it is set. Logout goes
 * through a confirm dialog and a server call before the stored login is cleared. Head-image events
 * arrive through EventBus between init and onDestroy.
 */
package cn.zaldarix.app.activity.person;

import base.lib.util.JsonUtils;
import base.lib.util.LoadingDialog;
import base.lib.util.Logger;
import base.lib.util.MessageUtils;
import base.lib.util.PreferenceUtils;
import base.lib.util.StringUtils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.AppUrls;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.activity.WaitressActivity;
import cn.zaldarix.app.activity.login.ForgetPwdActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.login.RegistStepOneActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.IllegalLogActivity;
import cn.zaldarix.app.bean.ShowNewHeadEvent;
import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.app.net.HttpCallback;
import cn.zaldarix.app.net.HttpUploader;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.ImageLoader;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.CircleImageViewPower;
import cn.zaldarix.app.views.ItemView;
import cn.zaldarix.dada.R;

import de.greenrobot.event.EventBus;

/**
 * 个人中心
 */
public class MimeActivity extends BaseActivity {
    public static final Object TAG = "MimeActivity";
    private View marginTopView;
    private Toolbar toolbar;
    /**
     * updateLoginViews replaces its text and click action on every resume.
     */
    private TextView menuText;        //退出登录|注册

    private RelativeLayout headLayout;
    private CircleImageViewPower avatarView;
    private TextView phoneText;
    private TextView authText;

    private RelativeLayout loginHintLayout;
    private Button loginButton;

    private ItemView orderManageItem;
    private ItemView myAccountItem;
    private ItemView couponItem;
    private ItemView illegalLogItem;
    private ItemView feedbackItem;
    private ItemView contactWaitressItem;

    /**
     * Set only by a successful user-info reply. It stays null while logged out and before that
     * reply, and widgetClick treats null as not logged in.
     */
    private UserBean user;
    private ConfirmDialog logoutDialog;
    private ConfirmDialog unfamiliarDeviceDialog;
    private LoadingDialog progressDialog;
    private boolean userLoaded = false;
    /**
     * Derived from the login_user preference in checkLoginState on each resume.
     */
    private boolean loggedIn = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mime;
    }

    @Override
    public void init() {
        // Registered here and unregistered in onDestroy, so head-change events reach
        // onEventMainThread only while the activity exists.
        EventBus.getDefault().register(this);
        findViews();
        // The dialogs are built once here and must exist before onResume, which can show
        // progressDialog or wire the toolbar text to logoutDialog.
        initDialogs();
    }

    private void initDialogs() {
        illegalLogItem.hideDivider();
        feedbackItem.hideDivider();

        ToolbarHelper.setupToolbar(this, toolbar, R.string.my_zone);//我的 个人中心

        progressDialog = new LoadingDialog(this);
        initLogoutDialog();
        initDeviceDialog();
    }
    private void initLogoutDialog() {
        View linearLayout = View.inflate(this, R.layout.dialog_common_tips, null);
        // The tips layout is inflated only to reuse its text view, centred, as the dialog content.
        TextView tvContent = linearLayout.findViewById(R.id.tv_content_tips);
        tvContent.setText(getString(R.string.logout_sure));
        tvContent.setGravity(Gravity.CENTER);
        logoutDialog = new ConfirmDialog(this, false);
        logoutDialog.setButtonTexts(getString(R.string.cancel1), getString(R.string.comfirm));
        // The confirm callback only dismisses the dialog; the cancel callback dismisses it and
        // then calls logout(), so logging out is tied to the CancelListener.
        logoutDialog.setContent(getString(R.string.notice), tvContent, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                logoutDialog.dismiss();
            }
        }, new ConfirmDialog.CancelListener() {

            @Override
            public void onCancel() {
                logoutDialog.dismiss();
                logout();
            }
        });
    }

    private void initDeviceDialog() {
        // Both choices clear the stored login first, then open either the login screen or the
        // forgot-password screen.
        unfamiliarDeviceDialog = new ConfirmDialog(this, false, new ConfirmDialog.ConfirmAltListener() {

            @Override
            public void onConfirm() {
                MyApplication.clearLoginUser(getApplicationContext());
                openActivity(LoginActivity.class);
            }

            @Override
            public void onAlternative() {
                MyApplication.clearLoginUser(getApplicationContext());
                openActivity(ForgetPwdActivity.class);
            }
        });
        unfamiliarDeviceDialog.setTipContent(getString(R.string.tip), R.drawable.tip_red, getString(R.string.not_common_device), getString(R.string.comfirm), getString(R.string.modify_pwd));
    }

    /**
     * The loading dialog stays up until the server replies. On success the stored login is cleared
     * and HomeActivity replaces this screen; on failure the login is kept and only a non-empty
     * message is shown.
     */
    private void logout() {
        progressDialog.show();
        HttpUploader.request(this, AppUrls.LOGOUT_URL, null, new HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                progressDialog.dismiss();

                MyApplication.clearLoginUser(MimeActivity.this);
                openActivityAndFinish(HomeActivity.class);
            }

            @Override
            public void onFailure(String code, String msg) {
                progressDialog.dismiss();
                if (!StringUtils.isEmpty(msg)) {
                    MessageUtils.showToast(MimeActivity.this, msg);
                }
            }
        });
    }

    private void updateLoginViews() {
        // When logged in, the header with phone and auth text is shown and the toolbar text
        // triggers the logout dialog. When logged out, the login prompt is shown and the toolbar
        // text opens registration.
        if (loggedIn) {
            marginTopView.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.VISIBLE);
            loginHintLayout.setVisibility(View.GONE);

            menuText.setText(getString(R.string.quit_login));//退出登录
            menuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.show();
                }
            });

        } else {
            marginTopView.setVisibility(View.GONE);
            loginHintLayout.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.GONE);
            // The login button gets its listener only in the logged-out branch.
            loginButton.setOnClickListener(this);

            menuText.setText(getString(R.string.regist));    //注册
            menuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(RegistStepOneActivity.class);
                }
            });
        }
        // Menu rows get listeners in both states, and widgetClick decides per item whether login
        // is required.
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a login or logout made on another screen shows up
        // here.
        checkLoginState();
    }

    private void checkLoginState() {
        // Any non-empty stored value counts as logged in; its content is checked only by the
        // user-info request that follows.
        String loginInfo = PreferenceUtils.getString(getApplicationContext(), "login_user", "");
        if (!StringUtils.isEmpty(loginInfo)) {
            loggedIn = true;
        } else {
            loggedIn = false;
        }

        //根据用户登录状态初始化界面
        updateLoginViews();

        if (loggedIn) {
            // Only logged-in users trigger the profile request, and an unusable reply can lead
            // back into this method.
            requestUserInfo();
        }
    }

    @Override
    public void widgetClick(View v) {
        // Example: while user is still null, order management, my account, coupon, illegal log and
        // feedback open LoginActivity, the head row does nothing, and contact opens
        // WaitressActivity in either case.
        switch (v.getId()) {
            case R.id.btn_login:
                openActivity(LoginActivity.class);
                break;

            case R.id.rl_head2:
                if (user != null) {
                    openActivity(ProfileActivity.class);
                }
                break;

            case R.id.itemview_order_manage://订单管理
                if (user != null) {
                    openActivity(OrdersManageActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;

            case R.id.itemview_my_account://我的账户
                if (user != null) {
                    // The account screen receives the user name under the key name.
                    Bundle data = new Bundle();
                    data.putString("name", user.userName);
                    openActivity(AccountInfoActivity.class, data);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;

            case R.id.itemview_coupon://优惠券
                if (user != null) {
                    openActivity(CouponActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;

            case R.id.itemview_illegal_log://违章记录
                if (user != null) {
                    openActivity(IllegalLogActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;

            case R.id.itemview_contact_waitress://联系客服
                openActivity(WaitressActivity.class);
                break;

            case R.id.itemview_feedback://意见反馈
                if (user != null) {
                    openActivity(FeedbackActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
        }
    }

    /**
     * 获取当前用户信息
     */
    private void requestUserInfo() {
        Logger.log(TAG, "获取用户信息---------------------------");
        Logger.log(TAG, "url === " + AppUrls.USER_INFO_URL);
        // The progress dialog is dismissed in both callbacks.
        progressDialog.show();
        HttpUploader.request(this, AppUrls.USER_INFO_URL, null, new HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                progressDialog.dismiss();
                Logger.log(TAG, msg);
                // A null result from fromJson takes the else branch below.
                user = JsonUtils.fromJson(msg, UserBean.class);
                if (user != null) {
                    //保存登录到本地
                    PreferenceUtils.putString(MimeActivity.this, "login_user", msg);
                    showUserInfo();
                    userLoaded = true;
                } else {//登录用户信息有误
                    MessageUtils.showToast(MimeActivity.this, getString(R.string.user_info_not_full));
                    // After clearing, checkLoginState re-reads the preference and redraws the
                    // views from whatever remains. It requests user info again only if a value is
                    // still stored.
                    MyApplication.clearLoginUser(MimeActivity.this);
                    checkLoginState();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                progressDialog.dismiss();
                // The retry listener passed to handleRequestError reruns this same request.
                handleRequestError(code, msg, new BaseActivity.RetryListener() {
                    @Override
                    public void onRetry(View v) {
                        requestUserInfo();
                    }
                });

                // For code ec0002 the login state is read again and the views are redrawn.
                if ("ec0002".equals(code)) {
                    checkLoginState();
                }
            }
        });
    }

    private void showUserInfo() {
        // The head image loads only when headPic is set; otherwise the avatar view keeps what it
        // already shows.
        if (!StringUtils.isEmpty(user.headPic)) {
            ImageLoader.loadHead(this, avatarView);
        }

        showText(phoneText, user.phone);

        if (!StringUtils.isEmpty(user.status)) {
            // Only statuses 1 to 5 change authText. 3 shows certified with the checked icon, while
            // 1, 2, 4 and 5 show not certified with the orange icon. A null result, or a value
            // such as 0 or 7, leaves the text unchanged.
            Integer status = StringUtils.toInteger(user.status);
            if (status != null && status > 0 && status < 6) {
                if (status == 3) {
                    authText.setText(getString(R.string.user_certified));//已认证
                    Drawable d = getResources().getDrawable(R.drawable.checkbox_yes);
                    authText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                } else {
                    authText.setText(getString(R.string.un_auth));//未认证
                    Drawable d = getResources().getDrawable(R.drawable.cbx_no_orange);
                    authText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                }
            }
        }

        // Called again after the user loads; repeating it is harmless because each
        // setOnClickListener replaces the previous listener.
        setClickListeners();
    }

    private void setClickListeners() {
        headLayout.setOnClickListener(this);
        orderManageItem.setOnClickListener(this);
        illegalLogItem.setOnClickListener(this);
        myAccountItem.setOnClickListener(this);
        couponItem.setOnClickListener(this);
        contactWaitressItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the register in init, so the bus keeps
        // no reference to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 更新头像
     */
    public void onEventMainThread(ShowNewHeadEvent event) {
        // EventBus calls this on the main thread for each posted ShowNewHeadEvent; it reloads the
        // avatar when user has a head picture.
        if (!StringUtils.isEmpty(user.headPic)) {
            ImageLoader.loadHead(this, avatarView);
        }
    }

    /**
     * Must run before initDialogs and any listener setup, all of which use these views.
     */
    private void findViews() {
        marginTopView = findView(R.id.view_margintop);
        menuText = findView(R.id.tv_menu);
        toolbar = findView(R.id.toolbar);

        headLayout = findView(R.id.rl_head2);
        avatarView = findView(R.id.iv_head);
        phoneText = findView(R.id.tv_phone);
        authText = findView(R.id.tv_auth);

        loginHintLayout = findView(R.id.rl_head);
        loginButton = findView(R.id.btn_login);

        orderManageItem = findView(R.id.itemview_order_manage);
        illegalLogItem = findView(R.id.itemview_illegal_log);
        myAccountItem = findView(R.id.itemview_my_account);
        couponItem = findView(R.id.itemview_coupon);

        contactWaitressItem = findView(R.id.itemview_contact_waitress);
        feedbackItem = findView(R.id.itemview_feedback);
    }
}
