/*
 * Lets the user attach photos of an ID card and a driver's license, taken by camera or picked from
 * the gallery, shows them on two card areas, and uploads them with a simulated progress bar. At
 * start-up, init reads the intent extras, finds the views and then configures the screen,
 * including status overlays for any earlier review. A camera icon opens a chooser that launches
 * the camera or the gallery and records picType; onActivityResult scales and saves the image and
 * posts a delayed message that setPickedImage applies, enabling the done button when its rules
 * hold. Submitting swaps the status overlays for progress overlays and calls one of two upload
 * endpoints. The handler ticks the bars toward 90, waits for the upload callback, then runs them
 * to 100 and shows the success dialog.
 */
package cn.zaldarix.app.activity.login;

import base.lib.util.Logger;
import base.lib.util.MessageUtils;
import base.lib.util.StringUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.AppUrls;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.bean.UserDetailBean;
import cn.zaldarix.app.net.RequestCallback;
import cn.zaldarix.app.net.HttpUploader;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.ChoosePhotoDialog;
import cn.zaldarix.app.tools.ImageUtils;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.tools.ImageLoader;
import cn.zaldarix.dada.R;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户认证，上传证件照片
 */
public class AuthenticateActivity extends BaseActivity {
    private static final Object TAG = "AuthenticateActivity";
    private Toolbar toolbar;
    private TextView menuText;
    private RelativeLayout idCardLayout, driverCardLayout;
    private ImageView idCardImage, driverCardImage;
    private ImageView idCardCameraIcon, driverCardCameraIcon, driverCardMask, idCardMask;
    private Button doneButton;
    private Bitmap idCardBitmap, driverCardBitmap;
    /**
     * These are set only in setPickedImage, and only after a bitmap loads; widgetClick and the
     * enable rules treat a non-empty path as "this card has a new photo".
     */
    private String idCardPath, driverCardPath;//身份证和驾驶证的路径
    private ChoosePhotoDialog idCardChooser, driverCardChooser;
    /**
     * In register mode both back paths show giveUpDialog, a skip item leads to HomeActivity, and
     * submit always sends both photos together.
     */
    private boolean fromRegister = false;//判断是否是从注册页面跳过来的
    /**
     * True only when setupViews sees status "2" or "3" for the ID card; while false, the
     * done-button rule in setPickedImage ignores the ID card.
     */
    private boolean idPicNeedsUpload = false;//是否需要上传身份证照片
    private boolean driverCardNeedsUpload = false;//驾照是否需要重新上传
    private boolean uploading = false;//是否正在上传
    /**
     * Set by either upload's success callback; it is what lets the tick loop pass 90 and finish at
     * 100.
     */
    private boolean uploadDone = false;//上传成功
    private RelativeLayout idCardProgressLayout, driverCardProgressLayout;//进度条
    private RelativeLayout idCardFailLayout, driverCardFailLayout;//审核结果失败视图
    private ProgressBar idCardProgress, driverCardProgress;
    private ConfirmDialog giveUpDialog;//放弃认证确认框
    private ConfirmDialog uploadedDialog;//提交认证成功弹窗
    private String idPicStatus, driverCardStatus;
    private String idPicUrl, driverCardUrl;
    private Drawable wrongTipDrawable;
    private Drawable rightTipDrawable;
    /**
     * True when the tick loop stopped at 90 before the server answered; the success callback
     * checks it and restarts the loop, since no further tick would arrive otherwise. Cleared
     * whenever showUploadProgress starts a new loop.
     */
    private boolean progressWaiting = false;
    /**
     * what 0 is one progress tick; what 1 carries the saved path of a freshly picked image to
     * setPickedImage.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // When activityState, from BaseActivity, is above zero, the tick returns
                    // without rescheduling, so the loop ends.
                    if (activityState > 0) {
                        return;
                    }
                    // Stays -1 until showUploadProgress has created the bars, in which case
                    // nothing is drawn and the loop ends. Both bars are created and updated
                    // together, so reading one of them gives the current value.
                    int progress = -1;
                    if (null != idCardProgress) {
                        progress = idCardProgress.getProgress();
                    } else if (null != driverCardProgress) {
                        progress = driverCardProgress.getProgress();
                    }
                    if (progress >= 0) {
                        if (!uploadDone) {
                            // Example: ticks come about every 10 ms from 0, so progress reaches 90
                            // after roughly 90 ticks; if the upload has not succeeded by then, the
                            // loop stops here with progressWaiting set.
                            if (progress >= 90) {//图片上传接口没有返回数据,暂停更新
                                progressWaiting = true;
                                return;
                            }
                        } else {
                            // After success the bar keeps climbing from where it is, e.g. 90 to
                            // 100 in ten more ticks, and then the success dialog appears, whose
                            // confirm opens HomeActivity.
                            if (progress == 100) {
                                uploading = false;
                                uploadedDialog.show();
                                return;
                            }
                        }
                        progress += 1;
                        if (null != idCardProgress) {
                            idCardProgress.setProgress(progress);
                        }
                        if (null != driverCardProgress) {
                            driverCardProgress.setProgress(progress);
                        }
                        // The loop reschedules itself and ends through the returns above: the pause
                        // at 90, completion at 100, or activityState above zero; a new submit
                        // replaces it.
                        progressHandler.sendEmptyMessageDelayed(0, 10);
                    }
                    break;
                case 1:
                    // picType is read when this message is handled, so the image goes to the card
                    // of the chooser opened last.
                    setPickedImage((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authenticate;
    }

    @Override
    public void init() {
        // The order matters: the extras set fromRegister, the URLs and the statuses that
        // setupViews reads, and the views must be found before setupViews touches them.
        readIntentExtras();
        initViews();
        setupViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // Missing extras leave fromRegister false and the URLs and statuses null, which
                // setupViews treats as "nothing to show".
                fromRegister = bundle.getBoolean("isComefromRegist", false);
                idPicUrl = bundle.getString("url_idpic");
                driverCardUrl = bundle.getString("url_dcpic");
                idPicStatus = bundle.getString("status_idpic");
                driverCardStatus = bundle.getString("status_dcpic");
                Logger.debug(TAG, "" + fromRegister);
                Logger.debug(TAG, idPicUrl);
                Logger.debug(TAG, driverCardUrl);
                Logger.debug(TAG, idPicStatus);
                Logger.debug(TAG, driverCardStatus);
            }
        }
    }

    /**
     * Configures the toolbar for the current mode, shows any images already on the server, and,
     * when review statuses came in, decides per card whether a new photo is required.
     */
    private void setupViews() {
        if (fromRegister) {
            ToolbarHelper.setupToolbar(this, toolbar, R.string.title_authenticate, new ToolbarHelper.BackListener() {
                @Override
                public void onBack() {
                    giveUpDialog.show();
                }
            });
            menuText.setVisibility(View.VISIBLE);
            menuText.setText(getString(R.string.jump_over));
            menuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(AuthenticateActivity.this, HomeActivity.class, null);
                }
            });
        } else {
            ToolbarHelper.setupToolbar(this, toolbar, R.string.title_authenticate);
            menuText.setVisibility(View.GONE);
        }

        doneButton.setOnClickListener(this);
        idCardCameraIcon.setOnClickListener(this);
        driverCardCameraIcon.setOnClickListener(this);
        if (!StringUtils.isEmpty(idPicUrl)) {//显示身份证认证图片
            // Clearing the placeholder background before loading keeps it from showing behind the
            // server image.
            idCardImage.setBackgroundResource(0);
            ImageLoader.loadIdCard(this, idPicUrl, idCardImage);
        }
        if (!StringUtils.isEmpty(driverCardUrl)) {
            driverCardImage.setBackgroundResource(0);
            ImageLoader.loadDriverCard(this, driverCardUrl, driverCardImage);
        }
        // If either status is missing, the camera icons keep their layout visibility, both
        // need-upload flags stay false, and no status overlay is added here.
        if (!StringUtils.isEmpty(idPicStatus) && !StringUtils.isEmpty(driverCardStatus)) {//有认证状态返回时，才根据认证状态隐藏或显示相机图标
            if ("2".equals(idPicStatus) || "3".equals(idPicStatus)) {//身份证显示图标
                idCardCameraIcon.setVisibility(View.VISIBLE);
                idPicNeedsUpload = true;
            } else {
                idCardCameraIcon.setVisibility(View.GONE);//身份证隐藏图标
                idPicNeedsUpload = false;
            }
            if ("2".equals(driverCardStatus) || "3".equals(driverCardStatus)) {//驾驶证显示图标
                driverCardCameraIcon.setVisibility(View.VISIBLE);
                driverCardNeedsUpload = true;
            } else {
                driverCardCameraIcon.setVisibility(View.GONE);//驾驶证隐藏图标
                driverCardNeedsUpload = false;
            }
            showUploadStatus(idPicStatus, driverCardStatus);
        }
    }

    private void initViews() {
        toolbar = findView(R.id.toolbar);
        menuText = findView(R.id.tv_menu);
        idCardLayout = findView(R.id.rl_id_card);
        driverCardLayout = findView(R.id.rl_driver_card);
        idCardImage = findView(R.id.iv_idcard);
        driverCardImage = findView(R.id.iv_driver_card);
        idCardCameraIcon = findView(R.id.iv_camera_4id);
        driverCardCameraIcon = findView(R.id.iv_camera_4drivecard);
        driverCardMask = findView(R.id.iv_mask4drivecard);
        idCardMask = findView(R.id.iv_mask4idcard);
        doneButton = findView(R.id.btn_done);
        // Stays disabled until setPickedImage finds the enable rules met.
        doneButton.setEnabled(false);

        //拍照或调取系统图库
        idCardChooser = new ChoosePhotoDialog(this, R.layout.layout_choose_idcard) {
            @Override
            protected void initView(View view) {
                final Button toCameraButton = AuthenticateActivity.this.findView(view, R.id.btn_to_camera);
                final Button toGalleryButton = AuthenticateActivity.this.findView(view, R.id.btn_to_gallery);
                toCameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageUtils.openCamera(AuthenticateActivity.this, 1010);
                        picType = 0;
                        idCardChooser.dismiss();
                    }
                });
                toGalleryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageUtils.openGallery(AuthenticateActivity.this, 101);
                        picType = 0;
                        idCardChooser.dismiss();
                    }
                });
            }
        };
        // Same as the ID chooser, but marks the result for the driver's license with picType 1.
        driverCardChooser = new ChoosePhotoDialog(this, R.layout.layout_choose_drivecard) {
            @Override
            protected void initView(View view) {
                final Button toCameraButton = AuthenticateActivity.this.findView(view, R.id.btn_to_camera);
                final Button toGalleryButton = AuthenticateActivity.this.findView(view, R.id.btn_to_gallery);
                toCameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageUtils.openCamera(AuthenticateActivity.this, 1010);
                        picType = 1;
                        driverCardChooser.dismiss();
                    }
                });
                toGalleryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageUtils.openGallery(AuthenticateActivity.this, 101);
                        picType = 1;
                        driverCardChooser.dismiss();
                    }
                });
            }
        };

        //点击上传提醒弹框
        View view = View.inflate(this, R.layout.dialog_common_tips, null);
        TextView contentTips = view.findViewById(R.id.tv_content_tips);
        contentTips.setText("\t\t\t\t" + getString(R.string.auth_uploaded));
        // The success dialog's confirm leaves for HomeActivity; it is shown by the tick loop once
        // progress reaches 100 after a successful upload.
        uploadedDialog = new ConfirmDialog(this, false);
        uploadedDialog.setContent(getString(R.string.auth_renzheng), view, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                openActivity(AuthenticateActivity.this, HomeActivity.class, null);
            }
        });

        //跳过按钮的提示语
        TextView giveUpTips = View.inflate(this, R.layout.dialog_common_tips, null)
                .findViewById(R.id.tv_content_tips);
        giveUpTips.setText("\t\t\t\t" + getString(R.string.give_up_sure));
        giveUpDialog = new ConfirmDialog(this, false);
        giveUpDialog.setButtonTexts(getString(R.string.give_up_auth), getString(R.string.continue_auth));
        // Confirming leaves for HomeActivity without uploading; cancelling only closes the dialog
        // and keeps the user on this screen.
        giveUpDialog.setContent(getString(R.string.auth_renzheng), giveUpTips, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                giveUpDialog.dismiss();
                openActivity(AuthenticateActivity.this, HomeActivity.class, null);
            }
        }, new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                giveUpDialog.dismiss();
            }
        });
    }


    @Override
    protected void onResume() {
        // Clears the uploading flag each time the screen comes back to the front.
        uploading = false;//正在上传清空
        super.onResume();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera_4id://选择图片
                idCardChooser.show(idCardCameraIcon);
                break;
            case R.id.iv_camera_4drivecard:
                driverCardChooser.show(driverCardCameraIcon);
                break;
            case R.id.btn_done://提交认证
                // In register mode submit goes straight to the two-picture upload; setPickedImage
                // enables the button in this mode only once both paths are set, so both files are
                // present here.
                if (fromRegister) {
                    uploading = true;
                    doneButton.setEnabled(false);//认证时按钮不可用
                    driverCardMask.setVisibility(View.VISIBLE);//不可点击
                    idCardMask.setVisibility(View.VISIBLE);//不可点击
                    driverCardCameraIcon.setVisibility(View.GONE);//上传进度条时，图片删除
                    idCardCameraIcon.setVisibility(View.GONE);//上传进度条时，图片删除
                    showUploadProgress(2);//显示两个进度条 2图都需要提交
                    uploadPictures();//此接口上传两张图片
                    return;
                }
                //先判断这两个图片的路径，如果路径都不为空，则上传
                if (!StringUtils.isEmpty(driverCardPath) && !StringUtils.isEmpty(idCardPath)) {
                    doneButton.setEnabled(false);//认证时按钮不可用
                    driverCardMask.setVisibility(View.VISIBLE);//不可点击
                    idCardMask.setVisibility(View.VISIBLE);//不可点击
                    driverCardCameraIcon.setVisibility(View.GONE);//上传进度条时，图片删除
                    idCardCameraIcon.setVisibility(View.GONE);//上传进度条时，图片删除
                    showUploadProgress(2);//显示两个进度条 2图都需要提交
                    uploadPictures();//此接口上传两张图片
                    return;
                }
                if (!StringUtils.isEmpty(driverCardPath) && StringUtils.isEmpty(idCardPath)) {//驾驶证
                    doneButton.setEnabled(false);//认证时按钮不可用
                    driverCardMask.setVisibility(View.VISIBLE);//不可点击
                    driverCardCameraIcon.setVisibility(View.GONE);//上传进度条时，图片删除
                    showUploadProgress(1);//上传
                    uploadPicture(2);//上传
                    return;
                }
                if (StringUtils.isEmpty(driverCardPath) && !StringUtils.isEmpty(idCardPath)) {//有身份证和没有驾驶证
                    doneButton.setEnabled(false);//认证时按钮不可用
                    idCardMask.setVisibility(View.VISIBLE);//不可点击
                    idCardCameraIcon.setVisibility(View.GONE);//上传进度条时，图片删除
                    showUploadProgress(0);//上传
                    uploadPicture(1);//上传
                    return;
                }
                // With neither path set, the click does nothing.
                break;
        }
    }

    /**
     * -1 until a chooser button is pressed; after that it keeps the last card chosen, which
     * onActivityResult and setPickedImage both read.
     */
    private int picType = -1;//0身份证，1驾驶证

    /**
     * Uploads one card photo; type is 1 for the ID card or 2 for the license, and is also sent as
     * the picType form field.
     */
    private void uploadPicture(final int type) {

        Map<String, Object> maps = new HashMap<>();
        File imgFile = null;
        if (1 == type) {
            if (!StringUtils.isEmpty(idCardPath)) {//上传的图片
                imgFile = new File(idCardPath);
            }
        } else if (2 == type) {
            if (!StringUtils.isEmpty(driverCardPath)) {
                imgFile = new File(driverCardPath);
            }
        }
        if (null == imgFile || !imgFile.exists()) {
            Logger.debug(TAG, "上传的文件为null或者不存在");
        }
        maps.put("pic", imgFile);
        maps.put("picName", imgFile.getName());
        maps.put("picType", type + "");//身份证是1，驾驶证是2
        //      请求数据,上传一张图
        HttpUploader.uploadFiles(this, AppUrls.uploadPicUrl, maps, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug(TAG, "正确获取到数据：" + result);
                // Success only marks the upload done; the tick loop finishes the UI. If the loop
                // is still below 90 it carries on by itself, and if it already paused at 90 it is
                // restarted here.
                uploadDone = true;
                if (progressWaiting) {
                    progressHandler.sendEmptyMessageDelayed(0, 10);
                }
            }

            @Override
            public void onFailure(String result) {
                MessageUtils.showToast(AuthenticateActivity.this, result);
                // On failure only this card's progress overlay is removed and the button is
                // re-enabled so the user can retry; onError does the same without a toast.
                removeUploadProgress(type);//移除
                doneButton.setEnabled(true);//认证按钮可用
            }

            @Override
            public void onError(VolleyError error) {
                removeUploadProgress(type);//移除
                doneButton.setEnabled(true);//认证按钮可用
            }
        });
    }

    /**
     * Uploads both photos in one request to AppUrls.UPLOAD_AUTH_PICS; it relies on both idCardPath
     * and driverCardPath being set, which every caller checks first.
     */
    private void uploadPictures() {
        Logger.debug(TAG, "保存为新的图片，并且开始上传图片");
        //    请求数据,上传两张图
        Map<String, Object> maps = new HashMap<>();
        File file1 = new File(idCardPath);
        File file2 = new File(driverCardPath);
        maps.put("idCardPic", file1);
        maps.put("idCardName", file1.getName());
        maps.put("dlPic", file2);
        maps.put("dlName", file2.getName());
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug(TAG, "正确获取到数据：" + result);
                uploadDone = true;
                if (progressWaiting) {
                    progressHandler.sendEmptyMessageDelayed(0, 10);
                }
            }

            @Override
            public void onFailure(String result) {
                MessageUtils.showToast(AuthenticateActivity.this, result);
                // Replaces both progress overlays with blank status overlays and re-enables the
                // button for a retry.
                showDefaultUploadStatus();//删除上传进度条
                doneButton.setEnabled(true);//认证按钮可用
            }

            @Override
            public void onError(VolleyError exception) {
                showDefaultUploadStatus();//删除上传进度条
                doneButton.setEnabled(true);//认证按钮可用
            }
        };
        HttpUploader.uploadFiles(this, AppUrls.UPLOAD_AUTH_PICS, maps, callback);
    }

    /**
     * Shows empty status overlays on both cards, which also removes both progress overlays.
     */
    private void showDefaultUploadStatus() {
        showUploadStatus(null, null);
    }

    /**
     * 上传失败后，移除上传视图
     */
    private void removeUploadProgress(int type) {
        // removeUploadViews, called through showUploadStatus, removes progress overlays only when
        // both are attached, so after a single-card upload the lone bar is removed explicitly
        // below.
        showUploadStatus(null, null);
        if (type == 1 && null != idCardProgressLayout) {
            if (idCardLayout.equals(idCardProgressLayout.getParent())) {
                idCardLayout.removeView(idCardProgressLayout);
                Logger.debug(TAG, "上传失败时,移除身份证的进度条显示");
            }
        } else if (type == 2 && null != driverCardProgressLayout) {
            if (driverCardLayout.equals(driverCardProgressLayout.getParent())) {
                driverCardLayout.removeView(driverCardProgressLayout);
                Logger.debug(TAG, "上传失败时,移除驾照图片上的进度条显示");
            }
        }
    }

    /**
     * Replaces whatever overlays the cards show with a pair of status overlays, one on each card,
     * and fills in the text and icon when both statuses parse as numbers.
     */
    private void showUploadStatus(String idCardStatus, String driverCardStatus) {
        //先移除之前存在的状态和进度条控件
        removeUploadViews();

        //添加新视图
        idCardFailLayout = (RelativeLayout) View.inflate(this, R.layout.item_upload_fail, null);
        driverCardFailLayout = (RelativeLayout) View.inflate(this, R.layout.item_upload_fail, null);
        driverCardLayout.addView(driverCardFailLayout);
        idCardLayout.addView(idCardFailLayout);
        if (null == rightTipDrawable) {
            rightTipDrawable = getResources().getDrawable(R.drawable.tip_right);
        }
        if (null == wrongTipDrawable) {
            wrongTipDrawable = getResources().getDrawable(R.drawable.tip_wrong);
        }
        // When either status is empty, both overlays stay as inflated, with their default text and
        // icon.
        if (StringUtils.isEmpty(idCardStatus) || StringUtils.isEmpty(driverCardStatus)) {
        } else {

            //找到各提示语控件
            TextView fail_tip1 = findView(idCardFailLayout, R.id.tv_tip);
            TextView fail_tip2 = findView(driverCardFailLayout, R.id.tv_tip);
            ImageView wrong_pic_tip1 = findView(idCardFailLayout, R.id.iv_wrong_tip);
            ImageView wrong_pic_tip2 = findView(driverCardFailLayout, R.id.iv_wrong_tip);
            // Both statuses must convert to integers; if either gives null, the overlays keep
            // their defaults.
            Integer status1 = StringUtils.toInteger(idCardStatus);
            Integer status2 = StringUtils.toInteger(driverCardStatus);
            if (null != status1 && null != status2) {
                // Each status is used directly as an index into UserDetailBean.PIC_STATUS.
                fail_tip1.setText(UserDetailBean.PIC_STATUS[status1]);
                fail_tip2.setText(UserDetailBean.PIC_STATUS[status2]);
                // Statuses other than 0 to 3 leave the icon as inflated.
                if (2 == status1 || 3 == status1) {//没通过或被驳回
                    wrong_pic_tip1.setImageDrawable(wrongTipDrawable);
                } else if (0 == status1 || 1 == status1) {//待认证或者认证中
                    wrong_pic_tip1.setImageDrawable(rightTipDrawable);
                }

                if (2 == status2 || 3 == status2) {//没通过或被驳回
                    wrong_pic_tip2.setImageDrawable(wrongTipDrawable);
                } else if (0 == status2 || 1 == status2) {
                    wrong_pic_tip2.setImageDrawable(rightTipDrawable);
                }
            }
        }
        centerLayout(driverCardFailLayout);
        centerLayout(idCardFailLayout);
    }


    /**
     * Replaces the overlays with progress bars on the card or cards being uploaded and restarts
     * the tick loop at 0.
     */
    private void showUploadProgress(int type) {
        removeUploadViews();//移除之前的进度条效果选项

        //添加新进度条
        idCardProgressLayout = (RelativeLayout) View.inflate(this, R.layout.item_upload_pic_progress, null);
        driverCardProgressLayout = (RelativeLayout) View.inflate(this, R.layout.item_upload_pic_progress, null);

        // Both bars come from the same layout, so they are found under the same id, each in its
        // own layout.
        idCardProgress = findView(idCardProgressLayout, R.id.progressbar_drivercard);
        driverCardProgress = findView(driverCardProgressLayout, R.id.progressbar_drivercard);
        idCardProgress.setProgress(0);
        driverCardProgress.setProgress(0);

        switch (type) {
            case 0://身份证进度条
                idCardLayout.addView(idCardProgressLayout);
                centerLayout(idCardProgressLayout);
                break;
            case 1://驾驶证进度条
                driverCardLayout.addView(driverCardProgressLayout);
                centerLayout(driverCardProgressLayout);
                break;
            case 2://驾驶证和身份证进度条
                driverCardLayout.addView(driverCardProgressLayout);
                idCardLayout.addView(idCardProgressLayout);
                centerLayout(driverCardProgressLayout);
                centerLayout(idCardProgressLayout);
                break;
        }

        // This starts the tick loop, in place of any loop of an earlier submit. The upload
        // callback may restart it later if it pauses at 90.
        progressHandler.removeMessages(0);
        progressWaiting = false;
        progressHandler.sendEmptyMessageDelayed(0, 10);
    }

    /**
     * Each pair is removed only when both of its layouts are attached; a lone attached layout
     * stays, which removeUploadProgress handles for single uploads.
     */
    private void removeUploadViews() {
        if (null != idCardFailLayout && idCardLayout.equals(idCardFailLayout.getParent())//如果有显示状态
                && null != driverCardFailLayout && driverCardLayout.equals(driverCardFailLayout.getParent())) {
            idCardLayout.removeView(idCardFailLayout);
            driverCardLayout.removeView(driverCardFailLayout);
        }
        if (null != driverCardProgressLayout && driverCardLayout.equals(driverCardProgressLayout.getParent())//如果有上次的进度条
                && null != idCardProgressLayout && idCardLayout.equals(idCardProgressLayout.getParent())) {
            driverCardLayout.removeView(driverCardProgressLayout);
            idCardLayout.removeView(idCardProgressLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera or gallery, leaves
        // everything unchanged.
        if (resultCode != RESULT_OK) {//取消了拍照或选图
            return;
        }
        //获取图片路径
        String imgPath = null;
        // Any other request code leaves imgPath null and ends in the error log below.
        switch (requestCode) {
            case 101://图库选择
                imgPath = ImageUtils.getImgPathFromGallery(this, data);
                break;
            case 1010://相机拍照
                imgPath = ImageUtils.getImgPathFromCamera();
                break;
        }
        Bitmap bmp = null;
        String bmRequestPath = null;
        if (!StringUtils.isEmpty(imgPath)) {
            // If picType is still -1, bmp stays null and only an error is logged.
            if (1 == picType) {
                bmRequestPath = MyApplication.driverCardPicPath;
                // The two cards pass the size arguments in opposite order: 600 and 800 for the
                // license, 800 and 600 for the ID card.
                bmp = ImageUtils.getLocImg(imgPath, 600, 800);
            } else if (picType == 0) {
                bmRequestPath = MyApplication.idCardPicPath;
                bmp = ImageUtils.getLocImg(imgPath, 800, 600);
            }
            if (null != bmp && !StringUtils.isEmpty(bmRequestPath)) {
                // The scaled bitmap is saved to the per-card path held in MyApplication, and that
                // saved file, not the original, is what gets shown and uploaded.
                String newPath = ImageUtils.saveBitmap2File(bmp, bmRequestPath);
                if (!StringUtils.isEmpty(newPath)) {
                    Message msg = Message.obtain();
                    msg.obj = newPath;
                    msg.what = 1;
                    // The saved path reaches setPickedImage through handler message 1, one second
                    // later.
                    progressHandler.sendMessageDelayed(msg, 1000);
                } else {
                    Logger.error(TAG, " onActivityResult()  saveBitmap2File() but newPath is null");
                }
            } else {
                Logger.error(TAG, "onActivityResult()  getLocImg() but bmp is null");
            }
        } else {
            Logger.error(TAG, "onActivityResult() getImgPathFromGallery() or getImgPathFromCamera() , but path is null");
        }
    }

    /**
     * 更新控件bitmap
     */
    private void setPickedImage(String picPath) {
        if (1 == picType) {
            // The previous bitmap is passed to loadBitmap, and the path is recorded only when a
            // bitmap comes back.
            driverCardBitmap = ImageUtils.loadBitmap(this, driverCardBitmap, picPath);
            if (null != driverCardBitmap) {
                driverCardImage.setBackgroundResource(0);
                driverCardImage.setImageBitmap(driverCardBitmap);
                driverCardPath = picPath;
            }
        } else if (picType == 0) {
            idCardBitmap = ImageUtils.loadBitmap(this, idCardBitmap, picPath);
            if (null != idCardBitmap) {
                idCardImage.setBackgroundResource(0);
                idCardImage.setImageBitmap(idCardBitmap);
                idCardPath = picPath;
            }
        }

        if (fromRegister) {//如果是从注册创建页面跳转
            if (!StringUtils.isEmpty(driverCardPath) && !StringUtils.isEmpty(idCardPath)) {
                doneButton.setEnabled(true);
            }
        } else {
            // && binds tighter than ||, so each card's test reads "needs upload and has a path, or
            // doesn't need upload". Example: ID needs upload and license doesn't, so the button is
            // enabled once idCardPath is set.
            if ((idPicNeedsUpload && !StringUtils.isEmpty(idCardPath) || !idPicNeedsUpload)//身份证状态没通过
                    && (driverCardNeedsUpload && !StringUtils.isEmpty(driverCardPath) || !driverCardNeedsUpload)) {
                doneButton.setEnabled(true);//认证按钮可用
            }
        }
    }

    /**
     * 把布局容器添加到屏幕居中
     */
    private void centerLayout(ViewGroup viewGroup) {
        // The cast relies on the params that addView into a RelativeLayout created; called before
        // addView, getLayoutParams would be null.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewGroup.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        // Requesting layout makes the new centering rule take effect.
        viewGroup.requestLayout();
    }

    @Override
    public void onBackPressed() {
        // In register mode back asks for confirmation through giveUpDialog instead of closing the
        // screen.
        if (fromRegister) {
            giveUpDialog.show();
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Frees the pixel memory of the last bitmaps loaded into the card views, before the base
        // class tears down.
        if (null != driverCardBitmap) {
            driverCardBitmap.recycle();
        }
        if (null != idCardBitmap) {
            idCardBitmap.recycle();
        }
        super.onDestroy();
    }
}
