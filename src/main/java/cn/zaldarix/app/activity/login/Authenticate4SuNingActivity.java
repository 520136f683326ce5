/*
 * Lets the user photograph or pick three card images: an id card, a driver card and a work card.
 * It also shows any images and review statuses already stored, and sends the changed images in one
 * upload request. Each camera or gallery result is scaled, saved to a fixed file for its slot, and
 * passed through progressHandler to setPicture after a one-second delay; pendingPicSlot records
 * which slot the pick belongs to. The done button's click picks which images to send and which
 * progress overlays to show, and progressHandler animates those overlays. From registration, back
 * and skip lead to HomeActivity.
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

import cn.zaldarix.app.AppUrls;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.bean.UserDetailBean;
import cn.zaldarix.app.net.HttpUploader;
import cn.zaldarix.app.net.RequestCallback;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ChoosePhotoDialog;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.app.tools.ImageLoader;
import cn.zaldarix.app.tools.ImageUtils;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.dada.R;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Authenticate4SuNingActivity extends BaseActivity {
    /**
     * Log tag used by every Logger call in this activity.
     */
    private static final Object TAG = "AuthenticateActivity";
    private Toolbar toolbar;
    private TextView jumpOverView;
    private RelativeLayout idCardContainer, driverCardContainer, workCardContainer;
    private ImageView idCardImage, driverCardImage, workCardImage;
    private ImageView idCardCameraView, driverCardCameraView, workCardCameraView;
    private ImageView driverCardMask, idCardMask, workCardMask;
    private RelativeLayout idCardFailLayout, driverCardFailLayout, workCardFailLayout;
    private RelativeLayout idCardProgressLayout, driverCardProgressLayout, workCardProgressLayout;
    private Button doneButton;
    private ChoosePhotoDialog idCardChooser, driverCardChooser, workCardChooser;
    private boolean isComeFromRegist = false;
    /**
     * Set in setupViews from the review statuses: a slot needs a new upload when its status is "2"
     * or "3". Outside registration, setPicture uses these flags to decide when the done button
     * becomes enabled.
     */
    private boolean idCardNeedsUpload = false, driverCardNeedsUpload = false, workCardNeedsUpload = false;
    private ProgressBar idCardProgress, driverCardProgress, workCardProgress;
    private ConfirmDialog uploadTipDialog;
    private ConfirmDialog giveUpDialog;
    private boolean uploading = false;
    /**
     * Local file paths of newly picked images, set only by setPicture once a bitmap loads. An
     * empty path means that slot has not been replaced on this screen.
     */
    private String idCardPath;
    private Bitmap idCardBitmap, driverCardBitmap, workCardBitmap;
    private String driverCardPath;
    private String workCardPath;
    /**
     * Stored image URLs and status codes, read from the launching Intent's extras; any of them
     * stays null when its extra is missing.
     */
    private String idPicUrl, driverPicUrl,workPicUrl, idPicStatus, driverPicStatus,workPicStatus;
    private Drawable rightDrawable, wrongDrawable;
    /**
     * Shared between the upload callback and progressHandler. requestSucceeded lets the animation
     * pass 90. progressCapped records that the ticks stopped at 90, so onSuccess knows it must
     * restart them.
     */
    private boolean requestSucceeded = false, progressCapped = false;
    /**
     * Runs on the main thread. Message 0 is one tick of the fake progress animation, and message 1
     * carries a saved image path to setPicture.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Ticks run only while activityState is zero or below; otherwise the chain
                    // simply stops, because no further tick is posted.
                    if (activityState <= 0) {
                        int currentProgress = -1;
                        // Reads the current value from the first bar that exists. After
                        // showProgressViews all three bars exist and are kept equal, so the id
                        // card bar serves as the reference even when it is not on screen.
                        if (idCardProgress != null) {
                            currentProgress = idCardProgress.getProgress();
                        } else if (driverCardProgress != null) {
                            currentProgress = driverCardProgress.getProgress();
                        }else if(workCardProgress != null){
                            currentProgress = workCardProgress.getProgress();
                        }

                        if (currentProgress >= 0) {
                            if (!requestSucceeded) {
                                // Before the server answers, progress stops at 90 and no further
                                // tick is posted. For example, from 0 this takes 90 ticks of at
                                // least 10 ms each, about 0.9 seconds.
                                if (currentProgress >= 90) {
                                    progressCapped = true;
                                    return;
                                }
                            } else {
                                // After success the ticks continue until exactly 100; the tip
                                // dialog is then shown once and the chain ends.
                                if (currentProgress == 100) {
                                    uploading = false;
                                    uploadTipDialog.show();
                                    return;
                                }
                            }

                            // Each tick adds 1 to all three bars, so they stay in step whatever
                            // subset is attached.
                            currentProgress = currentProgress + 1;
                            if (idCardProgress != null) {
                                idCardProgress.setProgress(currentProgress);
                            }
                            if (driverCardProgress != null) {
                                driverCardProgress.setProgress(currentProgress);
                            }
                            if(workCardProgress!=null){
                                workCardProgress.setProgress(currentProgress);
                            }
                            // Posts the next tick 10 ms later; this self-posting is what keeps the
                            // animation running.
                            progressHandler.sendEmptyMessageDelayed(0, 10);
                        }
                    }

                    break;
                case 1:
                    // Delivered from onActivityResult one second after the scaled image has been
                    // saved.
                    setPicture((String) msg.obj);
                    break;
            }

        }
    };
    /**
     * Slot the next camera or gallery result belongs to: 0 is the id card, 1 the driver card, 2
     * the work card, and -1 means no picker has been opened yet. Both pickers share one pair of
     * request codes, so this field is the only thing that tells the slots apart.
     */
    private int pendingPicSlot = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authenticate4suning;
    }

    @Override
    public void init() {
        // The order matters: setupViews reads the extras loaded here and the views found by
        // findViews.
        readIntentExtras();
        findViews();
        setupViews();
    }

    /**
     * When the Intent or its extras are missing, every field keeps its default: false for the
     * registration flag and null for the URLs and statuses.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                isComeFromRegist = bundle.getBoolean("isComefromRegist", false);
                idPicUrl = bundle.getString("url_idpic");
                driverPicUrl = bundle.getString("url_dcpic");
                workPicUrl = bundle.getString("url_workpic");
                workPicStatus = bundle.getString("status_workpic");
                idPicStatus = bundle.getString("status_idpic");
                driverPicStatus = bundle.getString("status_dcpic");
                Logger.debug(TAG, isComeFromRegist + "");
                Logger.debug(TAG, idPicUrl);
                Logger.debug(TAG, driverPicUrl);
                Logger.debug(TAG, idPicStatus);
                Logger.debug(TAG, driverPicStatus);
            }
        }
    }

    private void setupViews() {
        // In the registration flow, back in the toolbar asks through giveUpDialog, and a visible
        // skip link goes straight to HomeActivity; otherwise the toolbar keeps its default back
        // handling and the skip link is hidden.
        if (isComeFromRegist) {
            ToolbarHelper.setupToolbar(this, toolbar, R.string.title_authenticate, new ToolbarHelper.BackListener() {
                @Override
                public void onBack() {
                    giveUpDialog.show();
                }
            });
            jumpOverView.setVisibility(View.VISIBLE);
            jumpOverView.setText(getString(R.string.jump_over));
            jumpOverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳过此次认证，跳转到主页面
                    Authenticate4SuNingActivity.this.openActivity(Authenticate4SuNingActivity.this, HomeActivity.class, null);
                }
            });
        } else {
            ToolbarHelper.setupToolbar(this, toolbar, R.string.title_authenticate);
            jumpOverView.setVisibility(View.GONE);
        }

        // The activity itself is the click listener; widgetClick dispatches by view id.
        doneButton.setOnClickListener(this);
        idCardCameraView.setOnClickListener(this);
        driverCardCameraView.setOnClickListener(this);
        workCardCameraView.setOnClickListener(this);
        // Clearing the background resource removes the layout's placeholder before the stored
        // image is loaded over it. Slots without a URL keep the placeholder.
        if (!StringUtils.isEmpty(idPicUrl)) {
            idCardImage.setBackgroundResource(0);
            ImageLoader.loadIdCard(this, idPicUrl, idCardImage);
        }
        if (!StringUtils.isEmpty(driverPicUrl)) {
            driverCardImage.setBackgroundResource(0);
            ImageLoader.loadDriverCard(this, driverPicUrl, driverCardImage);
        }
        if (!StringUtils.isEmpty(workPicUrl)) {
            workCardImage.setBackgroundResource(0);
            ImageLoader.loadWorkCard(this, workPicUrl, workCardImage);
        }
        // Statuses are applied only when all three are non-empty. Otherwise the camera buttons
        // keep their layout visibility, the NeedsUpload flags stay false, and no status overlays
        // are added.
        if (!StringUtils.isEmpty(idPicStatus) && !StringUtils.isEmpty(driverPicStatus) && !StringUtils.isEmpty(workPicStatus)) {
            // Status "2" or "3" shows the camera button and marks the slot for a new upload. Any
            // other value hides the button, so that image cannot be replaced here.
            if ("2".equals(idPicStatus) || "3".equals(idPicStatus)) {
                idCardCameraView.setVisibility(View.VISIBLE);
                idCardNeedsUpload = true;
            } else {
                idCardCameraView.setVisibility(View.GONE);
                idCardNeedsUpload = false;
            }

            if ("2".equals(driverPicStatus) || "3".equals(driverPicStatus)) {
                driverCardCameraView.setVisibility(View.VISIBLE);
                driverCardNeedsUpload = true;
            } else {
                driverCardCameraView.setVisibility(View.GONE);
                driverCardNeedsUpload = false;
            }
            if ("2".equals(workPicStatus) || "3".equals(workPicStatus)) {
                workCardCameraView.setVisibility(View.VISIBLE);
                workCardNeedsUpload = true;
            } else {
                workCardCameraView.setVisibility(View.GONE);
                workCardNeedsUpload = false;
            }
            showUploadResults(idPicStatus, driverPicStatus,workPicStatus);
        }
    }

    private void findViews() {
        toolbar = findView(R.id.toolbar);
        jumpOverView = findView(R.id.tv_menu);
        idCardContainer = findView(R.id.rl_id_card);
        driverCardContainer = findView(R.id.rl_driver_card);
        workCardContainer = findView(R.id.rl_work_card);
        idCardImage = findView(R.id.iv_idcard);
        driverCardImage = findView(R.id.iv_driver_card);
        workCardImage = findView(R.id.iv_word_card);
        idCardCameraView = findView(R.id.iv_camera_4id);
        driverCardCameraView = findView(R.id.iv_camera_4drivecard);
        workCardCameraView = findView(R.id.iv_camera_4workcard);
        driverCardMask = findView(R.id.iv_mask4drivecard);
        idCardMask = findView(R.id.iv_mask4idcard);
        workCardMask = findView(R.id.iv_mask4workcard);
        doneButton = findView(R.id.btn_done);
        // Disabled until setPicture finds that every required image has a path.
        doneButton.setEnabled(false);

        // Each chooser offers camera (request code 1010) or gallery (request code 101). The three
        // choosers differ only in their layout and in the slot number they store in
        // pendingPicSlot.
        idCardChooser = new ChoosePhotoDialog(this, R.layout.layout_choose_idcard) {
            @Override
            protected void initView(View dialogView) {
                Button cameraPhotoButton = Authenticate4SuNingActivity.this.findView(dialogView, R.id.btn_to_camera);
                Button albumPhotoButton = Authenticate4SuNingActivity.this.findView(dialogView, R.id.btn_to_gallery);

                cameraPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageUtils.openCamera(Authenticate4SuNingActivity.this, 1010);
                        // Set just after launching the picker. The result comes back later in
                        // onActivityResult, so the value is already in place when it is read.
                        pendingPicSlot = 0;
                        idCardChooser.dismiss();
                    }
                });
                albumPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageUtils.openGallery(Authenticate4SuNingActivity.this, 101);
                        pendingPicSlot = 0;
                        idCardChooser.dismiss();
                    }
                });
            }
        };

        driverCardChooser = new ChoosePhotoDialog(this, R.layout.layout_choose_drivecard) {
            @Override
            protected void initView(View dialogView) {
                Button cameraPhotoButton = Authenticate4SuNingActivity.this.findView(dialogView, R.id.btn_to_camera);
                Button albumPhotoButton = Authenticate4SuNingActivity.this.findView(dialogView, R.id.btn_to_gallery);

                cameraPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageUtils.openCamera(Authenticate4SuNingActivity.this, 1010);
                        pendingPicSlot = 1;
                        driverCardChooser.dismiss();
                    }
                });
                albumPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageUtils.openGallery(Authenticate4SuNingActivity.this, 101);
                        pendingPicSlot = 1;
                        driverCardChooser.dismiss();
                    }
                });
            }
        };
        workCardChooser = new ChoosePhotoDialog(this, R.layout.layout_choose_workcard) {
            @Override
            protected void initView(View dialogView) {
                Button cameraPhotoButton = Authenticate4SuNingActivity.this.findView(dialogView, R.id.btn_to_camera);
                Button albumPhotoButton = Authenticate4SuNingActivity.this.findView(dialogView, R.id.btn_to_gallery);

                cameraPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageUtils.openCamera(Authenticate4SuNingActivity.this, 1010);
                        pendingPicSlot = 2;
                        workCardChooser.dismiss();
                    }
                });
                albumPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageUtils.openGallery(Authenticate4SuNingActivity.this, 101);
                        pendingPicSlot = 2;
                        workCardChooser.dismiss();
                    }
                });
            }
        };
        View dialogView = View.inflate(this, R.layout.dialog_common_tips, null);
        TextView tipView = dialogView.findViewById(R.id.tv_content_tips);
        // The tab characters indent the first line of the tip text.
        tipView.setText("\t\t\t\t" + getString(R.string.auth_uploaded));
        // Shown by progressHandler when progress reaches 100 after a successful upload; confirming
        // opens HomeActivity.
        uploadTipDialog = new ConfirmDialog(this, false);
        uploadTipDialog.setContent(getString(R.string.auth_renzheng), dialogView, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Authenticate4SuNingActivity.this.openActivity(Authenticate4SuNingActivity.this, HomeActivity.class, null);
            }
        });

        View giveUpDialogView = View.inflate(this, R.layout.dialog_common_tips, null);
        TextView giveUpTip = giveUpDialogView.findViewById(R.id.tv_content_tips);
        giveUpTip.setText("\t\t\t\t" + getString(R.string.give_up_sure));
        giveUpDialog = new ConfirmDialog(this, false);
        // The first text labels the confirm action, which gives up and goes home; the second
        // labels cancel, which only closes the dialog.
        giveUpDialog.setButtonTexts(getString(R.string.give_up_auth), getString(R.string.continue_auth));
        giveUpDialog.setContent(getString(R.string.auth_renzheng), giveUpTip, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                giveUpDialog.dismiss();
                // 放弃认证，跳转到主页面
                Authenticate4SuNingActivity.this.openActivity(Authenticate4SuNingActivity.this, HomeActivity.class, null);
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
        // Clears the upload flag whenever the activity comes back to the foreground, before the
        // base class runs its own resume logic.
        uploading = false;
        super.onResume();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera_4id:
                // Each chooser is shown anchored to the camera icon that was tapped.
                idCardChooser.show(idCardCameraView);
                break;

            case R.id.iv_camera_4drivecard:
                driverCardChooser.show(driverCardCameraView);
                break;

            case R.id.iv_camera_4workcard:
                workCardChooser.show(workCardCameraView);
                break;

            case R.id.btn_done:
                // In the registration flow setPicture enables the button only when all three paths
                // exist, so all three images are always sent, with flags "1", "2" and "3".
                if (isComeFromRegist) {
                    /*认证码传递规则：身份证：1 驾驶证：2 工作照：3 无需更改认证：空字符串（有值则表示需要重新上传）*/
                    uploading = true;
                    doneButton.setEnabled(false);
                    driverCardMask.setVisibility(View.VISIBLE);
                    idCardMask.setVisibility(View.VISIBLE);
                    workCardMask.setVisibility(View.VISIBLE);
                    driverCardCameraView.setVisibility(View.GONE);
                    idCardCameraView.setVisibility(View.GONE);
                    workCardCameraView.setVisibility(View.GONE);
                    showProgressViews(3);
                    uploadPics("1", "2", "3");
                } else {
                    // The button is disabled first, so repeated taps cannot start a second upload.
                    // Each branch below covers one combination of replaced paths and maps it to a
                    // progress layout code and the matching upload flags. For example, only the id
                    // card and work card replaced gives code 8 and flags ("1", "", "3"). When no
                    // path is set, no branch matches and only the button is disabled.
                    doneButton.setEnabled(false);
                    if(!StringUtils.isEmpty(driverCardPath)&&!StringUtils.isEmpty(idCardPath)&&!StringUtils.isEmpty(workCardPath)){
                        driverCardMask.setVisibility(View.VISIBLE);
                        idCardMask.setVisibility(View.VISIBLE);
                        workCardMask.setVisibility(View.VISIBLE);
                        driverCardCameraView.setVisibility(View.GONE);
                        idCardCameraView.setVisibility(View.GONE);
                        workCardCameraView.setVisibility(View.GONE);
                        showProgressViews(3);
                        uploadPics("1", "2", "3");
                    } else if (!StringUtils.isEmpty(idCardPath) && StringUtils.isEmpty(driverCardPath)&&StringUtils.isEmpty(workCardPath)) {
                        //身份证已更换（请求参数1，其他为空）
                        idCardMask.setVisibility(View.VISIBLE);
                        idCardCameraView.setVisibility(View.GONE);
                        showProgressViews(4);
                        uploadPics("1", "", "");
                    } else if (!StringUtils.isEmpty(driverCardPath) && StringUtils.isEmpty(idCardPath)&&StringUtils.isEmpty(workCardPath)) {
                        //驾驶证照片已更换（请求参数2，其他为空）
                        driverCardMask.setVisibility(View.VISIBLE);
                        driverCardCameraView.setVisibility(View.GONE);
                        showProgressViews(5);
                        uploadPics("", "2", "");
                    } else if (StringUtils.isEmpty(driverCardPath) && StringUtils.isEmpty(idCardPath) && !StringUtils.isEmpty(workCardPath)){
                        //工作照已更换（请求参数3，其他为空）
                        workCardMask.setVisibility(View.VISIBLE);
                        workCardCameraView.setVisibility(View.GONE);
                        showProgressViews(6);
                        uploadPics("", "", "3");
                    }else if(!StringUtils.isEmpty(driverCardPath) && !StringUtils.isEmpty(idCardPath) && StringUtils.isEmpty(workCardPath)){
                        //身份证和驾驶证照片已更换（请求参数1,2，其他为空）
                        idCardMask.setVisibility(View.VISIBLE);
                        idCardCameraView.setVisibility(View.GONE);
                        driverCardMask.setVisibility(View.VISIBLE);
                        driverCardCameraView.setVisibility(View.GONE);
                        showProgressViews(7);
                        uploadPics("1", "2", "");
                    }else if(StringUtils.isEmpty(driverCardPath) && !StringUtils.isEmpty(idCardPath) && !StringUtils.isEmpty(workCardPath)){
                        //身份证和工作照照片已更换（请求参数1,3，其他为空）
                        idCardMask.setVisibility(View.VISIBLE);
                        idCardCameraView.setVisibility(View.GONE);
                        workCardMask.setVisibility(View.VISIBLE);
                        workCardCameraView.setVisibility(View.GONE);
                        showProgressViews(8);
                        uploadPics("1", "", "3");
                    }else if(!StringUtils.isEmpty(driverCardPath) && StringUtils.isEmpty(idCardPath) && !StringUtils.isEmpty(workCardPath)){
                        //驾驶证和工作照照片已更换（请求参数2,3，其他为空）
                        driverCardMask.setVisibility(View.VISIBLE);
                        driverCardCameraView.setVisibility(View.GONE);
                        workCardMask.setVisibility(View.VISIBLE);
                        workCardCameraView.setVisibility(View.GONE);
                        showProgressViews(9);
                        uploadPics("", "2", "3");
                    }

                }
                break;
        }
    }

    /**
     * Each argument is a positional flag: the first must equal "1" to send the id card, the second
     * "2" to send the driver card, and the third "3" to send the work card. Any other value,
     * including the empty string, leaves that image out. The chosen path must be non-null, since
     * it goes straight into a File.
     */
    private void uploadPics(String chg1, String chg2,String chg3) {
        Logger.debug(TAG, "保存为新的图片，并且开始上传图片");
        /*上传图像到服务器*/
        boolean a = false,b = false,c=false;
        Map<String, Object> params = new HashMap<>();
        // The id card goes under "idCardPic" with its file name under "idCardName"; the driver
        // card uses "dlPic" and "dlName".
        if (chg1.equals("1")) {
            a = true;
            File droidPhoto = new File(idCardPath);
            File photo = droidPhoto;
            params.put("idCardPic", photo);
            params.put("idCardName", photo.getName());
        }

        if (chg2.equals("2")) {
            b = true;
            File droidPhoto = new File(driverCardPath);
            File photo = droidPhoto;
            params.put("dlPic", photo);
            params.put("dlName", photo.getName());
        }

        if(chg3.equals("3")){
            c=true;
            File droidPhoto = new File(workCardPath);
            File photo = droidPhoto;
            // The work card is sent under "otherPic" only, with no separate name entry.
            params.put("otherPic", photo);
        }

        // The flags are copied into final locals so the anonymous callback can capture them. They
        // record which slots were sent, so a failure removes only the progress overlays that were
        // actually shown.
        final boolean isFaceFailed = a;
        final boolean isIdFailed = b;
        final boolean isWorkFailed =c;
        RequestCallback uplaodCallback = new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.debug(TAG, "正确获取到数据：" + data);
                // Success only sets the flag; progressHandler finishes the animation and shows the
                // tip dialog when it reaches 100.
                requestSucceeded = true;
                // If the ticks have already stopped at 90, nothing else would post the next one,
                // so the chain is restarted here.
                if (progressCapped) {
                    progressHandler.sendEmptyMessageDelayed(0, 10);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // A failure reported by the server shows its message. A transport error does the
                // same cleanup without a toast. Both re-enable the button so the user can retry.
                MessageUtils.showToast(Authenticate4SuNingActivity.this, errMsg);
                removeProgressViews(isFaceFailed, isIdFailed, isWorkFailed);
                doneButton.setEnabled(true);
            }

            @Override
            public void onError(VolleyError error) {
                removeProgressViews(isFaceFailed, isIdFailed, isWorkFailed);
                doneButton.setEnabled(true);
            }
        };
        HttpUploader.uploadFiles(this, AppUrls.UPLOAD_AUTH_PICS, params, uplaodCallback);
    }

    //去除进度条显示
    private void removeProgressViews(boolean isFaceFailed, boolean isIdFailed, boolean isWorkFailed) {
        // Passing null statuses rebuilds the three status overlays with no text or icon set, then
        // removes the progress overlays of the slots that were sent.
        showUploadResults(null, null,null);
        // Removal happens only when the overlay exists and is still attached to its own container.
        // This keeps a second call, or a slot that was never shown, from touching the wrong
        // parent.
        if (isFaceFailed && idCardProgressLayout != null && idCardContainer.equals(idCardProgressLayout.getParent())) {
            idCardContainer.removeView(idCardProgressLayout);
            Logger.debug(TAG, "上传失败时,移除身份证的进度条显示");
        }
        if(isIdFailed && driverCardProgressLayout!=null && driverCardContainer.equals(driverCardProgressLayout.getParent())){
            driverCardContainer.removeView(driverCardProgressLayout);
            Logger.debug(TAG, "上传失败时,移除驾照图片上的进度条显示");
        }
        if(isWorkFailed && workCardProgressLayout!=null && workCardContainer.equals(workCardProgressLayout.getParent())){
            workCardContainer.removeView(workCardProgressLayout);
            Logger.debug(TAG, "上传失败时,移除工作照图片上的进度条显示");
        }
    }


    //显示上传结果
    private void showUploadResults(String faceStatus, String idStatus,String workStatus) {
        // Clears the previous overlays before inflating fresh ones, so repeated calls do not stack
        // layouts in the containers.
        removeStatusViews();
        idCardFailLayout = (RelativeLayout) View.inflate(Authenticate4SuNingActivity.this, R.layout.item_upload_fail, null);
        driverCardFailLayout = (RelativeLayout) View.inflate(Authenticate4SuNingActivity.this, R.layout.item_upload_fail, null);
        workCardFailLayout = (RelativeLayout) View.inflate(Authenticate4SuNingActivity.this, R.layout.item_upload_fail, null);
        driverCardContainer.addView(driverCardFailLayout);
        idCardContainer.addView(idCardFailLayout);
        workCardContainer.addView(workCardFailLayout);
        // The two tip drawables are loaded once and reused on later calls.
        if (null == rightDrawable) {
            rightDrawable = getResources().getDrawable(R.drawable.tip_right);
        }
        if (null == wrongDrawable) {
            wrongDrawable = getResources().getDrawable(R.drawable.tip_wrong);
        }

        // Text and icons are filled in only when all three statuses are present. A call with nulls
        // leaves the overlays blank.
        if (!StringUtils.isEmpty(faceStatus) && !StringUtils.isEmpty(idStatus) && !StringUtils.isEmpty(workStatus)) {
            TextView idCardTipText = findView(idCardFailLayout, R.id.tv_tip);
            TextView driverCardTipText = findView(driverCardFailLayout, R.id.tv_tip);
            TextView workCardTipText = findView(workCardFailLayout, R.id.tv_tip);
            ImageView idCardTipIcon = findView(idCardFailLayout, R.id.iv_wrong_tip);
            ImageView driverCardTipIcon = findView(driverCardFailLayout, R.id.iv_wrong_tip);
            ImageView workCardTipIcon = findView(workCardFailLayout, R.id.iv_wrong_tip);

            // Each parsed code is used directly as an index into UserDetailBean.PIC_STATUS, so it
            // must lie within that array's bounds; a status that does not parse skips the whole
            // block.
            Integer faceStatusCode = StringUtils.toInteger(faceStatus);
            Integer idStatusCode = StringUtils.toInteger(idStatus);
            Integer workStatusCode = StringUtils.toInteger(workStatus);
            if (faceStatusCode != null && idStatusCode != null&&workStatusCode!=null) {
                idCardTipText.setText(UserDetailBean.PIC_STATUS[faceStatusCode.intValue()]);
                driverCardTipText.setText(UserDetailBean.PIC_STATUS[idStatusCode.intValue()]);
                workCardTipText.setText(UserDetailBean.PIC_STATUS[workStatusCode.intValue()]);
                // Codes 2 and 3 get the wrong icon and codes 0 and 1 get the right icon; any other
                // code keeps whatever icon the layout declares.
                if (2 == faceStatusCode.intValue() || 3 == faceStatusCode.intValue()) {
                    idCardTipIcon.setImageDrawable(wrongDrawable);
                } else if (faceStatusCode.intValue() == 0 || 1 == faceStatusCode.intValue()) {
                    idCardTipIcon.setImageDrawable(rightDrawable);
                }

                if (2 == idStatusCode.intValue() || 3 == idStatusCode.intValue()) {
                    driverCardTipIcon.setImageDrawable(wrongDrawable);
                } else if (idStatusCode.intValue() == 0 || 1 == idStatusCode.intValue()) {
                    driverCardTipIcon.setImageDrawable(rightDrawable);
                }

                if (2 == workStatusCode.intValue() || 3 == workStatusCode.intValue()) {
                    workCardTipIcon.setImageDrawable(wrongDrawable);
                } else if (workStatusCode.intValue() == 0 || 1 == workStatusCode.intValue()) {
                    workCardTipIcon.setImageDrawable(rightDrawable);
                }
            }
        }

        // Centering has to come after addView, because the container supplies the RelativeLayout
        // layout params that centerLayout casts and changes.
        centerLayout(idCardFailLayout);
        centerLayout(driverCardFailLayout);
        centerLayout(workCardFailLayout);
    }

    //显示进度条
    @SuppressWarnings("ResourceType")
    private void showProgressViews(int status) {
        // All three progress overlays are inflated and reset to 0 even when only some get
        // attached. This keeps every bar non-null, so progressHandler always has a bar to read.
        removeStatusViews();
        idCardProgressLayout = (RelativeLayout) View.inflate(Authenticate4SuNingActivity.this, R.layout.item_upload_pic_progress, null);
        driverCardProgressLayout = (RelativeLayout) View.inflate(Authenticate4SuNingActivity.this, R.layout.item_upload_pic_progress, null);
        workCardProgressLayout = (RelativeLayout) View.inflate(Authenticate4SuNingActivity.this, R.layout.item_upload_pic_progress, null);
        idCardProgress = findView(idCardProgressLayout, R.id.progressbar_drivercard);
        driverCardProgress = findView(driverCardProgressLayout, R.id.progressbar_drivercard);
        workCardProgress = findView(workCardProgressLayout, R.id.progressbar_drivercard);
        idCardProgress.setProgress(0);
        driverCardProgress.setProgress(0);
        workCardProgress.setProgress(0);

        // The code comes from widgetClick. 3 attaches all three overlays, 4 to 6 attach one (id,
        // driver, work), and 7 to 9 attach a pair (id with driver, id with work, driver with
        // work). Any other value attaches nothing, but the ticks still start.
        switch (status) {
            case 4:
                //身份证更换（只显示身份证进度条）
                idCardContainer.addView(idCardProgressLayout);
                centerLayout(idCardProgressLayout);
                break;
            case 5:
                //驾驶证图片更换（只显示驾驶证进度条）
                driverCardContainer.addView(driverCardProgressLayout);
                centerLayout(driverCardProgressLayout);
                break;
            case 6:
                //工作照已更换（只显示工作照进度条）
                workCardContainer.addView(workCardProgressLayout);
                centerLayout(workCardProgressLayout);
                break;
            case 7:
                //身份证图片和驾驶证图片更换（只显示身份证、驾驶证进度条）
                idCardContainer.addView(idCardProgressLayout);
                driverCardContainer.addView(driverCardProgressLayout);
                centerLayout(idCardProgressLayout);
                centerLayout(driverCardProgressLayout);
                break;
            case 8:
                //身份证图片和工作照图片更换（只显示身份证、工作照进度条）
                idCardContainer.addView(idCardProgressLayout);
                workCardContainer.addView(workCardProgressLayout);
                centerLayout(idCardProgressLayout);
                centerLayout(workCardProgressLayout);
                break;
            case 9:
                //驾驶证图片和工作照图片更换（只显示驾驶证、工作照进度条）
                driverCardContainer.addView(driverCardProgressLayout);
                workCardContainer.addView(workCardProgressLayout);
                centerLayout(driverCardProgressLayout);
                centerLayout(workCardProgressLayout);
                break;
            case 3:
                //都更换（只显示身份证、驾驶证、工作照的进度条）
                idCardContainer.addView(idCardProgressLayout);
                driverCardContainer.addView(driverCardProgressLayout);
                workCardContainer.addView(workCardProgressLayout);
                centerLayout(idCardProgressLayout);
                centerLayout(driverCardProgressLayout);
                centerLayout(workCardProgressLayout);
                break;
        }
        // Dropping any pending tick before posting a new one keeps a single tick chain running.
        // Resetting progressCapped makes sure a later success sees the current run's state.
        progressHandler.removeMessages(0);
        progressCapped = false;
        progressHandler.sendEmptyMessageDelayed(0, 10);
    }

    //移除状态
    private void removeStatusViews() {
        // Each group of overlays is removed only when all three of its members are attached to
        // their own containers; otherwise that group is left in place.
        if (idCardFailLayout != null && idCardContainer.equals(idCardFailLayout.getParent()) &&
                driverCardFailLayout != null && driverCardContainer.equals(driverCardFailLayout.getParent())
                && workCardFailLayout != null && workCardContainer.equals(workCardFailLayout.getParent())) {
            idCardContainer.removeView(idCardFailLayout);
            driverCardContainer.removeView(driverCardFailLayout);
            workCardContainer.removeView(workCardFailLayout);
        }

        if (driverCardProgressLayout != null && driverCardContainer.equals(driverCardProgressLayout.getParent())&&
                idCardProgressLayout != null && idCardContainer.equals(idCardProgressLayout.getParent())&&
                workCardProgressLayout!=null && workCardContainer.equals(workCardProgressLayout.getParent())) {
            idCardContainer.removeView(idCardProgressLayout);
            driverCardContainer.removeView(driverCardProgressLayout);
            workCardContainer.removeView(workCardProgressLayout);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both a cancelled camera capture and a cancelled gallery pick end here, leaving the slot
        // and its path unchanged.
        if (resultCode != RESULT_OK) {//取消了拍照或选图
            return;
        }
        String path = null;
        switch (requestCode) {

            case 101:
                path = ImageUtils.getImgPathFromGallery(this, data);
                break;

            case 1010:
                // 获取临时图片地址
                path = ImageUtils.getImgPathFromCamera();
                break;
        }
        // Any other request code, or a pick that gives no path, ends here without changing the
        // slot.
        if (!StringUtils.isEmpty(path)) {
            Bitmap bmp = null;
            String savePath = null;

            // The driver card is scaled with 600 and 800 in that order, and the id and work cards
            // with 800 and 600. The result is written to a fixed per-slot path from MyApplication,
            // so a new pick overwrites the previous file for that slot.
            if (1 == pendingPicSlot) {
                savePath = MyApplication.driverCardPicPath;
                bmp = ImageUtils.getLocImg(path, 600, 800);
            } else if (pendingPicSlot == 0) {
                //身份证
                savePath = MyApplication.idCardPicPath;
                bmp = ImageUtils.getLocImg(path, 800, 600);
            } else if (2 == pendingPicSlot) {
                //工作证
                savePath = MyApplication.workCardPicPath;
                bmp = ImageUtils.getLocImg(path, 800, 600);
            }

            // The bitmap stays null when pendingPicSlot is -1 or the image cannot be loaded, so
            // nothing is saved or shown in that case.
            if (null != bmp && !StringUtils.isEmpty(savePath)) {
                final String newPath = ImageUtils.saveBitmap2File(bmp, savePath);
                if (!StringUtils.isEmpty(newPath)) {
                    //发送一个消息
                    Message msg = Message.obtain();
                    msg.obj = newPath;
                    msg.what = 1;
                    // setPicture runs one second later on the main thread through message 1,
                    // reading pendingPicSlot at that moment.
                    progressHandler.sendMessageDelayed(msg, 1000);
                } else {
                    Logger.error(TAG, "onActivityResult()  saveBitmap2File() but newPath is null");
                }

            } else {
                Logger.error(TAG, "onActivityResult()  getLocImg() but bmp is null");
            }
        } else {
            Logger.error(TAG, "onActivityResult() getImgPathFromGallery() or getImgPathFromCamera() , but path is null");
        }
    }

    /**
     * Loads the saved file into the slot's ImageView, passing the slot's previous bitmap along
     * with the path and keeping whatever loadBitmap returns. The path is recorded only when a
     * bitmap comes back.
     */
    private void setPicture(String path) {
        if (1 == pendingPicSlot) {
            driverCardBitmap = ImageUtils.loadBitmap(this, driverCardBitmap, path);
            if (driverCardBitmap != null) {
                driverCardImage.setBackgroundResource(0);
                driverCardImage.setImageBitmap(driverCardBitmap);
                driverCardPath = path;
            }
        } else if (pendingPicSlot == 0) {
            idCardBitmap = ImageUtils.loadBitmap(this, idCardBitmap, path);
            if (idCardBitmap != null) {
                idCardImage.setBackgroundResource(0);
                idCardImage.setImageBitmap(idCardBitmap);
                idCardPath = path;
            }
        } else if (2 == pendingPicSlot) {
            workCardBitmap = ImageUtils.loadBitmap(this, workCardBitmap, path);
            if (workCardBitmap != null) {
                workCardImage.setBackgroundResource(0);
                workCardImage.setImageBitmap(workCardBitmap);
                workCardPath = path;
            }
        }

        // After every pick the done button is re-checked. The registration flow needs all three
        // paths. Otherwise each slot flagged as needing upload must have a path, and unflagged
        // slots are ignored; for example, with only idCardNeedsUpload true, the button enables as
        // soon as idCardPath is set. The button is never disabled here.
        if (isComeFromRegist) {
            if (!StringUtils.isEmpty(driverCardPath) && !StringUtils.isEmpty(idCardPath)&&!StringUtils.isEmpty(workCardPath)) {
                doneButton.setEnabled(true);
            }
        } else {
            if ((idCardNeedsUpload && !StringUtils.isEmpty(idCardPath) || !idCardNeedsUpload)
                    && (driverCardNeedsUpload && !StringUtils.isEmpty(driverCardPath) || !driverCardNeedsUpload)
                    &&(workCardNeedsUpload&& !StringUtils.isEmpty(workCardPath) || !workCardNeedsUpload)) {
                doneButton.setEnabled(true);
            }
        }
    }

    //设置viewGroup的位置在居中的位置
    private void centerLayout(ViewGroup layout) {
        // The cast holds only once the layout has been added to a RelativeLayout container, which
        // supplies params of that type.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // A non-zero value turns the CENTER_IN_PARENT rule on; requestLayout then applies the new
        // rule.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        layout.requestLayout();
    }

    @Override
    public void onBackPressed() {
        // In the registration flow back asks for confirmation through giveUpDialog, and otherwise
        // it simply closes the screen.
        if (isComeFromRegist) {
            giveUpDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the pixel memory of any bitmaps loaded by setPicture before the base class tears
        // down the activity.
        if (driverCardBitmap != null) {
            driverCardBitmap.recycle();
        }
        if (idCardBitmap != null) {
            idCardBitmap.recycle();
        }
        if (workCardBitmap!=null){
            workCardBitmap.recycle();
        }
        super.onDestroy();
    }

}
