/*
 * Lets the user pick or shoot photos for three card slots (id, driver, work), enter a unit and a
 * department, and upload the changed photos in one multipart request. init reads the intent
 * extras, binds the views and dialogs, then wires listeners and shows earlier review results. A
 * camera or gallery result is scaled and saved, then posted through the handler to setPicturePath,
 * which decides when the done button is enabled. On submit, showProgressViews starts a
 * self-posting progress tick on the handler while uploadPictures runs; the tick and the request
 * callback share dataLoaded and progressNearDone, so the confirm dialog appears only after the
 * server has answered.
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
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传身份证和驾驶证图片 还有工作证
 */
public class Authenticate4BeiQiActivity extends BaseActivity {

	private Toolbar toolbar;
	private TextView menuText;
	private boolean fromRegister = false;
	private ConfirmDialog submitDialog;
	private ConfirmDialog giveUpDialog;
	private RelativeLayout idCardLayout;
	private RelativeLayout driverCardLayout;
	private RelativeLayout workCardLayout;
	private ImageView idCardImage;
	private ImageView driverCardImage;
	private ImageView workCardImage;
	/**
	 * Remote image URLs from the intent; setupListeners loads a non-empty one into the matching
	 * slot.
	 */
	private String driverPicUrl;
	private String idPicUrl;
	private String workPicUrl;
	/**
	 * Review status strings from the intent. The camera icons and result overlays are set up from
	 * them only when all three are non-empty.
	 */
	private String driverPicStatus;
	private String idPicStatus;
	private String workPicStatus;
	/**
	 * True for a slot whose status was "2" or "3". Outside the register flow, setPicturePath
	 * requires a new photo only for the editable slots.
	 */
	private boolean idEditable = false;
	private boolean driverEditable = false;
	private boolean workEditable = false;
	private ChoosePhotoDialog idChooseDialog;
	private ChoosePhotoDialog driverChooseDialog;
	private ChoosePhotoDialog workChooseDialog;
	private Button doneButton;

	private Bitmap idBitmap;
	private Bitmap driverBitmap;
	private Bitmap workBitmap;
	/**
	 * Local files of newly picked photos, set by setPicturePath only after the bitmap loaded. An
	 * empty path means the slot was not changed, and widgetClick leaves it out of the upload.
	 */
	private String idPicPath;
	private String driverPicPath;
	private String workPicPath;

	private ProgressBar idProgressBar;
	private ProgressBar driverProgressBar;
	private ProgressBar workProgressBar;
	private final static Object TAG = "AuthenticateActivity";
	private Drawable rightIcon;
	private Drawable wrongIcon;
	private boolean submitting = false;

	private ImageView idCameraView, driverCameraView, workCameraView;
	private ImageView driverMask;
	private ImageView idMask;
	private ImageView workMask;
	private RelativeLayout idProgressLayout;
	private RelativeLayout driverProgressLayout;
	private RelativeLayout workProgressLayout;
	private RelativeLayout idFailLayout;
	private RelativeLayout driverFailLayout;
	private RelativeLayout workFailLayout;
	/**
	 * Set by the upload's onSuccess; the tick loop reads it to decide whether it may run past 90.
	 */
	private boolean dataLoaded = false;
	/**
	 * Set when the tick loop stopped at 90 with no answer yet, so onSuccess knows it must restart
	 * the loop.
	 */
	private boolean progressNearDone = false;
	private EditText unitEdit;
	private EditText belongEdit;
	private String unitName;
	private String belongName;

	/**
	 * Runs on the thread that created the activity. A what 0 message moves the progress bars one
	 * step; a what 1 message carries a saved photo path to setPicturePath.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each tick re-posts itself every 10 ms. The loop ends once activityState is
				// above zero, so no tick touches the views after that.
				if (activityState > 0)
                    return;
                // The current value comes from the first existing bar. showProgressViews creates
                // all three bars even when fewer are attached, so the id bar sets the pace and all
                // three are kept equal.
                int progress = -1;
                if (idProgressBar != null)
                    progress = idProgressBar.getProgress();
                else if (driverProgressBar != null)
                    progress = driverProgressBar.getProgress();
                else if (workProgressBar != null)
                    progress = workProgressBar.getProgress();
                /* 网络数据可能已经返回，只是进度条没有走到100%,防止进度条走到100%时，数据已经返回，
                 所以把滚动进度条放在前一秒（或前10%）的时候，然后关闭进入主界面 */
                if (progress >= 0) {
                    if (!dataLoaded) {//数据请求没有返回时进度条仅走前90%
                        // At one step per 10 ms the bar reaches 90 in about 0.9 s. If no answer
                        // has come by then, the loop stops here instead of re-posting.
                        if (progress >= 90) {
                            progressNearDone = true;
                            return;
                        }
                    } else if (progress == 100) {//数据返回，进度条走到100%时执行后续动作
                        // Example: if the answer came at 45, the loop runs 55 more ticks (about
                        // 0.55 s) and then ends here once with the dialog.
                        submitting = false;
                        submitDialog.show();
                        return;
                    }
                    progress++;
                    if (idProgressBar != null)
                        idProgressBar.setProgress(progress);
                    if (driverProgressBar != null)
                        driverProgressBar.setProgress(progress);
                    if (workProgressBar != null)
                        workProgressBar.setProgress(progress);
                    // Re-posting is what keeps the loop alive; each path that returns above ends
                    // it.
                    handler.sendEmptyMessageDelayed(0, 10);
				}
				break;
                case 1: {
                    setPicturePath((String) msg.obj); //设置照片地址
                    break;
                }
			}
		}
	};



	@Override
	protected int getLayoutId() {
		return R.layout.activity_authenticate4beiqi;
	}

	@Override
	public void init() {
		// Order matters: bindViews fills the edit fields and sets their focusability from the
		// extras, and setupListeners needs the views that bindViews bound.
		readExtras(); //读取界面传来的参数
		bindViews(); //绑定图片控件
		setupListeners(); //设置标题栏、点击事件和图片显示
	}

	private void readExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Missing extras leave the URLs and statuses null and the names empty, which
				// setupListeners treats as no earlier upload.
				fromRegister = bundle.getBoolean("isComefromRegist", false);
				idPicUrl = bundle.getString("url_idpic");
				driverPicUrl = bundle.getString("url_dcpic");
				workPicUrl = bundle.getString("url_workpic_beiqi");
                workPicStatus = bundle.getString("status_workpic_beiqi");
				idPicStatus = bundle.getString("status_idpic");
				driverPicStatus = bundle.getString("status_dcpic");
				unitName = bundle.getString("uploadPicCompany", "");
				belongName = bundle.getString("uploadPicDept", "");
				Logger.info(TAG, "" + fromRegister);
				Logger.info(TAG, idPicUrl);
				Logger.info(TAG, driverPicUrl);
				Logger.info(TAG, idPicStatus);
				Logger.info(TAG, driverPicStatus);
			}
		}
	}

	private void setupListeners() {
		// In the register flow, both the toolbar back arrow and onBackPressed ask for confirmation
		// before leaving, and the skip menu goes straight to the home screen.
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
                    openActivity(Authenticate4BeiQiActivity.this,
                            HomeActivity.class, null);
                }
            });
		} else {
			ToolbarHelper.setupToolbar(this, toolbar, R.string.title_authenticate);
			menuText.setVisibility(View.GONE);
		}
		doneButton.setOnClickListener(this);
		idCameraView.setOnClickListener(this);
		driverCameraView.setOnClickListener(this);
		workCameraView.setOnClickListener(this);

		// Clears the slot's placeholder background, then loads the remote image into it; an empty
		// URL keeps the placeholder.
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

		// Statuses "2" and "3" show the camera icon and make the slot editable; any other value
		// hides it. If any status is empty, nothing here runs and the views keep their layout
		// defaults.
		if (!StringUtils.isEmpty(idPicStatus) && !StringUtils.isEmpty(driverPicStatus) && !StringUtils.isEmpty(workPicStatus)) {
			//设置编辑图标
			if ("2".equals(idPicStatus) || "3".equals(idPicStatus)) {
				idCameraView.setVisibility(View.VISIBLE);
				idEditable = true;
			} else {
				idCameraView.setVisibility(View.GONE);
				idEditable = false;
			}
			if ("2".equals(driverPicStatus) || "3".equals(driverPicStatus)) {
				driverCameraView.setVisibility(View.VISIBLE);
				driverEditable = true;
			} else {
				driverCameraView.setVisibility(View.GONE);
				driverEditable = false;
			}
			//设置编辑图标
			if ("2".equals(workPicStatus) || "3".equals(workPicStatus)) {
                workCameraView.setVisibility(View.VISIBLE);
                workEditable = true;
            } else {
				workCameraView.setVisibility(View.GONE);
				workEditable = false;
			}
			//显示图片的审核结果
			showUploadResults(idPicStatus, driverPicStatus, workPicStatus);
		}
	}

	private void bindViews() {
		toolbar = findView(R.id.toolbar);
		menuText = findView(R.id.tv_menu);

		idCardLayout = findView(R.id.rl_id_card);
		driverCardLayout = findView(R.id.rl_driver_card);
		workCardLayout = findView(R.id.rl_work_card);

		idCardImage = findView(R.id.iv_idcard);
		driverCardImage = findView(R.id.iv_driver_card);
		workCardImage = findView(R.id.iv_word_card);

		idCameraView = findView(R.id.iv_camera_4id);
		driverCameraView = findView(R.id.iv_camera_4drivecard);
		workCameraView = findView(R.id.iv_camera_4workcard);
		driverMask = findView(R.id.iv_mask4drivecard);
		idMask = findView(R.id.iv_mask4idcard);
		workMask = findView(R.id.iv_mask4workcard);
		doneButton = findView(R.id.btn_done);
		// Starts disabled; only setPicturePath enables it, once the required photos are picked.
		doneButton.setEnabled(false);

		unitEdit = findView(R.id.et_unit);
		belongEdit = findView(R.id.et_belong);

		unitEdit.setText(unitName);
		belongEdit.setText(belongName);

		// An approved work-card status locks both text fields.
		if (workPicStatus != null && workPicStatus.equals("1")) {//审核通过状态
			unitEdit.setFocusable(false);
			belongEdit.setFocusable(false);
		}

		InputFilter[] filters = StringUtils.getInputFilters(this, 25);
		unitEdit.setFilters(filters);
		belongEdit.setFilters(filters);
		// The focus listeners give the focused field the highlighted border and reset the other,
		// so at most one field is highlighted.
		unitEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					unitEdit.setBackgroundResource(R.drawable.bg_green_white_border);
					belongEdit.setBackgroundResource(R.drawable.bg_input_border);
				} else {
					unitEdit.setBackgroundResource(R.drawable.bg_input_border);
					belongEdit.setBackgroundResource(R.drawable.bg_input_border);
				}
			}
		});
		belongEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					belongEdit.setBackgroundResource(R.drawable.bg_green_white_border);
					unitEdit.setBackgroundResource(R.drawable.bg_input_border);
				} else {
					belongEdit.setBackgroundResource(R.drawable.bg_input_border);
					unitEdit.setBackgroundResource(R.drawable.bg_input_border);
				}
			}
		});


		//上传身份证
		idChooseDialog = new ChoosePhotoDialog(this, R.layout.layout_choose_idcard) {
			@Override
			protected void initView(View contentView) {
				// Each button launches the camera (request 1010) or the gallery (request 101) and
				// records pickTarget 0, so onActivityResult knows which slot the result belongs
				// to. The driver and work dialogs do the same with 1 and 2.
				Button cameraBtn = Authenticate4BeiQiActivity.this.findView(contentView, R.id.btn_to_camera);
				Button gallery = Authenticate4BeiQiActivity.this.findView(contentView, R.id.btn_to_gallery);
				cameraBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageUtils.openCamera(Authenticate4BeiQiActivity.this, 1010);
						pickTarget = 0;
						idChooseDialog.dismiss();
					}
				});
				gallery.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageUtils.openGallery(Authenticate4BeiQiActivity.this, 101);
						pickTarget = 0;
						idChooseDialog.dismiss();
					}
				});
			}
		};

		//上传驾驶证
		driverChooseDialog = new ChoosePhotoDialog(this, R.layout.layout_choose_drivecard) {
			@Override
			protected void initView(View contentView) {
				Button cameraBtn = Authenticate4BeiQiActivity.this.findView(contentView, R.id.btn_to_camera);
				Button gallery = Authenticate4BeiQiActivity.this.findView(contentView, R.id.btn_to_gallery);
				cameraBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageUtils.openCamera(Authenticate4BeiQiActivity.this, 1010);
						pickTarget = 1;
						driverChooseDialog.dismiss();
					}
				});
				gallery.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageUtils.openGallery(Authenticate4BeiQiActivity.this, 101);
						pickTarget = 1;
						driverChooseDialog.dismiss();
					}
				});
			}
		};
		//上传工作证
		workChooseDialog = new ChoosePhotoDialog(this, R.layout.layout_choose_workcard_beiqi) {
			@Override
			protected void initView(View contentView) {
				Button cameraBtn = Authenticate4BeiQiActivity.this.findView(contentView, R.id.btn_to_camera);
				Button gallery = Authenticate4BeiQiActivity.this.findView(contentView, R.id.btn_to_gallery);
				cameraBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageUtils.openCamera(Authenticate4BeiQiActivity.this, 1010);
						pickTarget = 2;
						workChooseDialog.dismiss();
					}
				});
				gallery.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageUtils.openGallery(Authenticate4BeiQiActivity.this, 101);
						pickTarget = 2;
						workChooseDialog.dismiss();
					}
				});
			}
		};

		//确定对话框的内容
		View submitDialogContentView = View.inflate(this, R.layout.dialog_common_tips, null);
		((TextView) submitDialogContentView.findViewById(R.id.tv_content_tips)).setText("\t\t\t\t"
				+ getString(R.string.auth_uploaded));
		// Shown by the tick loop when the bar reaches 100 after a successful upload; confirming
		// goes to the home screen.
		submitDialog = new ConfirmDialog(this, false);
		submitDialog.setContent(getString(R.string.auth_renzheng), submitDialogContentView, new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				openActivity(Authenticate4BeiQiActivity.this, HomeActivity.class, null);
			}
		});

		View giveUpContentView = View.inflate(this, R.layout.dialog_common_tips, null);
		TextView giveUpView = giveUpContentView.findViewById(R.id.tv_content_tips);
		giveUpView.setText("\t\t\t\t" + getString(R.string.give_up_sure));
		// Confirming leaves for the home screen; cancelling only closes the dialog and stays on
		// this screen.
		giveUpDialog = new ConfirmDialog(this, false);
		giveUpDialog.setButtonTexts(getString(R.string.give_up_auth), getString(R.string.continue_auth));
		giveUpDialog.setContent(getString(R.string.auth_renzheng), giveUpView, new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				giveUpDialog.dismiss();
				openActivity(Authenticate4BeiQiActivity.this, HomeActivity.class, null);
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
		// Clears the submitting flag whenever the screen comes back to the foreground.
		submitting = false;
		super.onResume();
	}

	@Override
	public void widgetClick(View v) {

		// The camera icons open their slot's picker dialog; the done button validates the input
		// and submits.
		switch (v.getId()) {
		case R.id.iv_camera_4id:
			idChooseDialog.show(idCameraView);
			break;
		case R.id.iv_camera_4drivecard:
			driverChooseDialog.show(driverCameraView);
			break;
		case R.id.btn_done://上传完成
			// The unit field is required; an empty one stops the submit before anything is
			// disabled.
			if (StringUtils.isEmpty(unitEdit.getText().toString())) {
                MessageUtils.showToast(getApplicationContext(), "请填写所在单位！");
                return;
            }
			// The register flow always sends all three photos; there, setPicturePath enables the
			// button only once all three paths are set.
			if (fromRegister) { //来自注册界面
				submitting = true;
				doneButton.setEnabled(false);
				driverMask.setVisibility(View.VISIBLE);
				idMask.setVisibility(View.VISIBLE);
				workMask.setVisibility(View.VISIBLE);
				driverCameraView.setVisibility(View.GONE);
				idCameraView.setVisibility(View.GONE);
				workCameraView.setVisibility(View.GONE);
				showProgressViews(3);
				uploadPictures("1", "2", "3");
			} else {//从登录界面
				// Outside the register flow, only slots with a new photo are sent. Each
				// changed/unchanged combination picks a showProgressViews type (3 for all, 4 to 9
				// otherwise) that attaches bars to just those slots. It then passes "1", "2", "3"
				// or "" per slot to uploadPictures. Example: new driver and work photos but no new
				// id photo gives type 9 and uploadPictures("", "2", "3").
				doneButton.setEnabled(false);

				if (!StringUtils.isEmpty(driverPicPath) && !StringUtils.isEmpty(idPicPath)
						&& !StringUtils.isEmpty(workPicPath)) {//驾驶证更换,身份证更换,工作证更换
					driverMask.setVisibility(View.VISIBLE);
					idMask.setVisibility(View.VISIBLE);
					workMask.setVisibility(View.VISIBLE);
					driverCameraView.setVisibility(View.GONE);
					idCameraView.setVisibility(View.GONE);
					workCameraView.setVisibility(View.GONE);
					showProgressViews(3);
					uploadPictures("1", "2", "3");
				} else if (StringUtils.isEmpty(driverPicPath) && !StringUtils.isEmpty(idPicPath)
						&& StringUtils.isEmpty(workPicPath)) {//驾驶证没有更换,身份证更换,工作证没有更换
					idMask.setVisibility(View.VISIBLE);
					idCameraView.setVisibility(View.GONE);
					showProgressViews(4);
					uploadPictures("1", "", "");
				} else if (!StringUtils.isEmpty(driverPicPath) && StringUtils.isEmpty(idPicPath)
						&& StringUtils.isEmpty(workPicPath)) {//驾驶证更换,身份证没有更换,工作证没有更换
					driverMask.setVisibility(View.VISIBLE);
					driverCameraView.setVisibility(View.GONE);
					showProgressViews(5);
					uploadPictures("", "2", "");
				} else if (StringUtils.isEmpty(driverPicPath) && StringUtils.isEmpty(idPicPath)
						&& !StringUtils.isEmpty(workPicPath)) {//驾驶证没有更换,身份证没有更换,工作证更换
					workMask.setVisibility(View.VISIBLE);
					workCameraView.setVisibility(View.GONE);
					showProgressViews(6);
					uploadPictures("", "", "3");
				} else if (!StringUtils.isEmpty(driverPicPath) && !StringUtils.isEmpty(idPicPath)
						&& StringUtils.isEmpty(workPicPath)) {//驾驶证更换,身份证更换,工作证没有更换
					idMask.setVisibility(View.VISIBLE);
					idCameraView.setVisibility(View.GONE);
					driverMask.setVisibility(View.VISIBLE);
					driverCameraView.setVisibility(View.GONE);
					showProgressViews(7);
					uploadPictures("1", "2", "");
				} else if (StringUtils.isEmpty(driverPicPath) && !StringUtils.isEmpty(idPicPath)
						&& !StringUtils.isEmpty(workPicPath)) {//驾驶证没有更换,身份证更换,工作证更换
					idMask.setVisibility(View.VISIBLE);
					idCameraView.setVisibility(View.GONE);
					workMask.setVisibility(View.VISIBLE);
					workCameraView.setVisibility(View.GONE);
					showProgressViews(8);
					uploadPictures("1", "", "3");
				} else if (!StringUtils.isEmpty(driverPicPath) && StringUtils.isEmpty(idPicPath)
						&& !StringUtils.isEmpty(workPicPath)) {//驾驶证更换,身份证没有更换,工作证更换
					driverMask.setVisibility(View.VISIBLE);
					driverCameraView.setVisibility(View.GONE);
					workMask.setVisibility(View.VISIBLE);
					workCameraView.setVisibility(View.GONE);
					showProgressViews(9);
					uploadPictures("", "2", "3");
				}
			}
			break;
		case R.id.iv_camera_4workcard://上传工作证
			workChooseDialog.show(workCameraView);
			break;
		}
	}

	/**
	 * Slot that the next camera or gallery result is for: 0 id, 1 driver, 2 work, -1 before any
	 * pick.
	 */
	private int pickTarget = -1;

	/**
	 * Each argument is a flag: a slot is uploaded only when its argument equals its own literal
	 * ("1" id, "2" driver, "3" work). An empty string skips the slot; a matching one needs that
	 * slot's picked path to be set.
	 */
	private void uploadPictures(String idStatus, String driverStatus, String workStatus) {
		Logger.info(TAG, "保存为新的图片，并且开始上传图片");
		boolean isUploadIdcard = false, isUploadDlPic = false , isUploadOthers = false;
		Map<String, Object> params = new HashMap<String, Object>();

		if (idStatus.equals("1")) {
			isUploadIdcard = true;
			File idCard = new File(idPicPath);
			params.put("idCardPic", idCard);
			params.put("idCardName", idCard.getName());
		}

		if (driverStatus.equals("2")) {
			isUploadDlPic = true;
			File dlCard = new File(driverPicPath);
			params.put("dlPic",dlCard);
			params.put("dlName", dlCard.getName());
		}

		//上传工作证
		if (workStatus.equals("3")) {
			isUploadOthers = true;
			File workCard = new File(workPicPath);
			// Unlike the other two slots, the work card adds no separate file-name entry.
			params.put("othersPicture", workCard);
		}

		// Final copies let the callback remove the progress bars of exactly the slots that were
		// sent.
		final boolean idFlag = isUploadIdcard;
		final boolean driverFlag = isUploadDlPic;
		final boolean workFlag = isUploadOthers;

		RequestCallback callback = new RequestCallback() {
			@Override
			public void onSuccess(String json) {
				Logger.info(TAG, "正确获取到数据：" + json);
				// Does not show the dialog itself. It only lets the tick loop run past 90, and
				// restarts the loop if it had already stopped there.
				dataLoaded = true;
				if (progressNearDone)
					handler.sendEmptyMessageDelayed(0, 10);
			}

			@Override
			public void onFailure(String failMsg) {
				// On failure or error, the overlays are reset and the button is re-enabled so the
				// user can submit again.
				MessageUtils.showToast(Authenticate4BeiQiActivity.this, failMsg);
				removeProgressViews(idFlag, driverFlag,workFlag);
				doneButton.setEnabled(true);
			}

			@Override
			public void onError(VolleyError error) {
				removeProgressViews(idFlag, driverFlag,workFlag);
				doneButton.setEnabled(true);
			}
		};
		String company = null;
		String belong = null;
		// Both fields are filtered, then URL-encoded so they can sit in the query string. UTF-8 is
		// a charset every Java platform must support, so the catch is not expected to run; if it
		// did, the value would stay null.
		try {
			company = URLEncoder.encode(StringUtils.filterText(unitEdit.getText().toString()), "UTF-8");
			belong = URLEncoder.encode(StringUtils.filterText(belongEdit.getText().toString()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The text fields travel as query parameters, while the photos go in the multipart params.
		String url = AppUrls.UPLOAD_AUTH_PICS + "?uploadPicCompany=" + company + "&uploadPicDept=" + belong;
		HttpUploader.uploadFiles(this, url, params, callback);
	}

	private void removeProgressViews(boolean idFlag, boolean driverFlag, boolean workFlag) {
		// Called with nulls, showUploadResults clears any full trio of overlays and adds fresh
		// result overlays with no status text.
		showUploadResults(null, null,null);

		// clearPicViews removes the progress bars only when all three are attached. Bars attached
		// for fewer slots are removed here instead, each only if it still sits on its card.
		if (idFlag) {
			if (idProgressLayout != null && idCardLayout.equals(idProgressLayout.getParent())) {
				idCardLayout.removeView(idProgressLayout);
				Logger.info(TAG, "上传失败时,移除身份证的进度条显示");
			}
		}
		if (driverFlag) {
			if (driverProgressLayout != null && driverCardLayout.equals(driverProgressLayout.getParent())) {
				driverCardLayout.removeView(driverProgressLayout);
				Logger.info(TAG, "上传失败时,移除驾照图片上的进度条显示");
			}
		}
		if (workFlag) {
			if (workProgressLayout != null && workCardLayout.equals(workProgressLayout.getParent())) {
				workCardLayout.removeView(workProgressLayout);
				Logger.info(TAG, "上传失败时,移除工作照图片上的进度条显示");
			}
		}
	}

	private void showUploadResults(String idStatus, String driverStatus, String workStatus) {
		// Removes earlier overlays first, so repeated calls do not stack them.
		clearPicViews();

		idFailLayout = (RelativeLayout) View.inflate(this, R.layout.item_upload_fail, null);
		driverFailLayout = (RelativeLayout) View.inflate(this, R.layout.item_upload_fail, null);
		workFailLayout = (RelativeLayout) View.inflate(this, R.layout.item_upload_fail, null);
		driverCardLayout.addView(driverFailLayout);
		idCardLayout.addView(idFailLayout);
		workCardLayout.addView(workFailLayout);

		// The icons are loaded once and reused on later calls.
		if (rightIcon == null) {
			rightIcon = getResources().getDrawable(R.drawable.tip_right);
		}
		if (wrongIcon == null) {
			wrongIcon = getResources().getDrawable(R.drawable.tip_wrong);
		}

		// Text and icons are set only when all three statuses parse as integers; otherwise the
		// overlays stay as inflated.
		if (!StringUtils.isEmpty(idStatus) && !StringUtils.isEmpty(driverStatus) && !StringUtils.isEmpty(workStatus)) {
			TextView idTipView = findView(idFailLayout, R.id.tv_tip);
			TextView driverTipView = findView(driverFailLayout, R.id.tv_tip);
			TextView workTipView = findView(workFailLayout, R.id.tv_tip);
			ImageView idLogoView = findView(idFailLayout, R.id.iv_wrong_tip);
			ImageView driverLogoView = findView(driverFailLayout, R.id.iv_wrong_tip);
			ImageView workLogoView = findView(workFailLayout, R.id.iv_wrong_tip);

			Integer idCode = StringUtils.toInteger(idStatus);
			Integer driverCode = StringUtils.toInteger(driverStatus);
			Integer workCode = StringUtils.toInteger(workStatus);

			if (idCode != null && driverCode != null && workCode != null) {
				// Each code indexes PIC_STATUS for its label. Example: idStatus "3" gives
				// PIC_STATUS[3] and the wrong icon, while "0" or "1" gives the right icon. Any
				// other code leaves the icon view untouched.
				idTipView.setText(UserDetailBean.PIC_STATUS[idCode]);
				driverTipView.setText(UserDetailBean.PIC_STATUS[driverCode]);
				workTipView.setText(UserDetailBean.PIC_STATUS[workCode]);
				if (2 == idCode || 3 == idCode) {// 审核失败,审核失败重新上传
					idLogoView.setImageDrawable(wrongIcon);
				} else if (idCode == 0 || 1 == idCode) {// 正在审核,已正确载图
					idLogoView.setImageDrawable(rightIcon);
				}

				if (2 == driverCode || 3 == driverCode) {// 审核失败,审核失败重新上传
					driverLogoView.setImageDrawable(wrongIcon);
				} else if (driverCode == 0 || 1 == driverCode) {// 正在审核,已正确载图
					driverLogoView.setImageDrawable(rightIcon);
				}

				if (2 == workCode || 3 == workCode) {// 审核失败,审核失败重新上传
					workLogoView.setImageDrawable(wrongIcon);
				} else if (workCode == 0 || 1 == workCode) {// 正在审核,已正确载图
					workLogoView.setImageDrawable(rightIcon);
				}
			}

		}

		// Centering must come after addView, since only then does each overlay have RelativeLayout
		// params.
		centerInParent(idFailLayout);
		centerInParent(driverFailLayout);
		centerInParent(workFailLayout);
	}

	private void showProgressViews(int type) {
		clearPicViews();

		// All three layouts and bars are recreated on each call, even when only some are attached;
		// the tick loop reads these bars.
		idProgressLayout = (RelativeLayout) View.inflate(this, R.layout.item_upload_pic_progress, null);
		driverProgressLayout = (RelativeLayout) View.inflate(this, R.layout.item_upload_pic_progress, null);
		workProgressLayout = (RelativeLayout) View.inflate(this, R.layout.item_upload_pic_progress, null);

		idProgressBar = findView(idProgressLayout, R.id.progressbar_drivercard);
		driverProgressBar = findView(driverProgressLayout, R.id.progressbar_drivercard);
		workProgressBar = findView(workProgressLayout, R.id.progressbar_drivercard);

		idProgressBar.setProgress(0);
		driverProgressBar.setProgress(0);
		workProgressBar.setProgress(0);

		// Type 3 attaches bars to all slots; 4, 5 and 6 to id, driver or work alone; 7 to id and
		// driver; 8 to id and work; 9 to driver and work. Any other value attaches none, though
		// the loop still starts.
		switch (type) {
		case 3:
			idCardLayout.addView(idProgressLayout);
			driverCardLayout.addView(driverProgressLayout);
			workCardLayout.addView(workProgressLayout);
			centerInParent(idProgressLayout);
			centerInParent(driverProgressLayout);
			centerInParent(workProgressLayout);
			break;
		case 4:
			idCardLayout.addView(idProgressLayout);
			centerInParent(idProgressLayout);
			break;
		case 5:
			driverCardLayout.addView(driverProgressLayout);
			centerInParent(driverProgressLayout);
			break;
		case 6:
			workCardLayout.addView(workProgressLayout);
			centerInParent(workProgressLayout);
			break;
		case 7:
			idCardLayout.addView(idProgressLayout);
			driverCardLayout.addView(driverProgressLayout);
			centerInParent(idProgressLayout);
			centerInParent(driverProgressLayout);
			break;
		case 8:
			idCardLayout.addView(idProgressLayout);
			workCardLayout.addView(workProgressLayout);
			centerInParent(idProgressLayout);
			centerInParent(workProgressLayout);
			break;
		case 9:
			driverCardLayout.addView(driverProgressLayout);
			workCardLayout.addView(workProgressLayout);
			centerInParent(driverProgressLayout);
			centerInParent(workProgressLayout);
			break;

		default:
			break;
		}
		// Starts the tick loop, in place of any chain of ticks of an earlier submit.
		handler.removeMessages(0);
		progressNearDone = false;
		handler.sendEmptyMessageDelayed(0, 10);
	}

	/* 清除图片缩略图上的上传中的进度条 或者　提交后的失败后的提示 */
	private void clearPicViews() {
		// Each trio is removed only when all three of its views are attached to their cards; a
		// partial set is left in place.
		if (idFailLayout != null && 
			idCardLayout.equals(idFailLayout.getParent()) && 
			driverFailLayout != null && 
			driverCardLayout.equals(driverFailLayout.getParent()) &&
			workFailLayout != null && 
			workCardLayout.equals(workFailLayout.getParent())) {
			idCardLayout.removeView(idFailLayout);
			driverCardLayout.removeView(driverFailLayout);
			workCardLayout.removeView(workFailLayout);
		}
		
		if (driverProgressLayout != null && 
				driverCardLayout.equals(driverProgressLayout.getParent()) && 
				idProgressLayout != null &&
				idCardLayout.equals(idProgressLayout.getParent()) &&
				workProgressLayout != null &&
				workCardLayout.equals(workProgressLayout.getParent())) {
			idCardLayout.removeView(idProgressLayout);
			driverCardLayout.removeView(driverProgressLayout);
			workCardLayout.removeView(workProgressLayout);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the slot unchanged.
		if (resultCode != RESULT_OK) {//取消了拍照或选图
			return;
		}
		String realImgPath = null;

		// 根据请求码获取图片路径
		switch (requestCode) {
		case 101:// 获得本地图片
			realImgPath = ImageUtils.getImgPathFromGallery(this, data);
			break;
		case 1010:// 获得拍摄图片
			realImgPath = ImageUtils.getImgPathFromCamera();
			break;
		}
		if (!StringUtils.isEmpty(realImgPath)) {// 图片读取成功
			Bitmap bmp = null;
			String savePath = null;
			// The driver slot passes 600, 800 to getLocImg and the other two pass 800, 600. Each
			// slot saves to its own fixed path from MyApplication.
			if (1 == pickTarget) {
				savePath = MyApplication.driverCardPicPath;
				bmp = ImageUtils.getLocImg(realImgPath, 600, 800);// 挑选驾照
			} else if (pickTarget == 0) {
				savePath = MyApplication.idCardPicPath;
				bmp = ImageUtils.getLocImg(realImgPath, 800, 600);
			} else if (2 == pickTarget) {
				savePath = MyApplication.workCardPicPath;
				bmp = ImageUtils.getLocImg(realImgPath, 800, 600);
			}
			if (bmp != null && !StringUtils.isEmpty(savePath)) {
				String newPath = ImageUtils.saveBitmap2File(bmp, savePath);
				if (!StringUtils.isEmpty(newPath)) {// 将bitmap保存成功
					// The saved path reaches setPicturePath through the handler one second later,
					// as a what 1 message.
					Message msg = Message.obtain();
					msg.obj = newPath;
					msg.what = 1;
					handler.sendMessageDelayed(msg, 1000);
				} else {
					Logger.error(TAG, "onActivityResult()  saveBitmap2File() but newPath is null");
				}
			} else {
				Logger.error(TAG, "onActivityResult()  getLocImg() but bmp is null");
			}
		} else {// 图片读取失败
			Logger.error(TAG, "onActivityResult() getImgPathFromGallery() or getImgPathFromCamera() , but path is null");
		}
	}

	/**
	 * A slot's path is recorded only if its bitmap loaded, so a failed load leaves the slot as it
	 * was.
	 */
	private void setPicturePath(String picPath) {
		if (1 == pickTarget) {// 挑选驾照成功
			driverBitmap = ImageUtils.loadBitmap(Authenticate4BeiQiActivity.this, driverBitmap, picPath);
			if (driverBitmap != null) {
				driverCardImage.setBackgroundResource(0);
				driverCardImage.setImageBitmap(driverBitmap);
				driverPicPath = picPath;
			}
		} else if (pickTarget == 0) {
			idBitmap = ImageUtils.loadBitmap(Authenticate4BeiQiActivity.this, idBitmap, picPath);
			if (idBitmap != null) {
				idCardImage.setBackgroundResource(0);
				idCardImage.setImageBitmap(idBitmap);
				idPicPath = picPath;
			}
		} else if (2 == pickTarget) {
			workBitmap = ImageUtils.loadBitmap(Authenticate4BeiQiActivity.this, workBitmap, picPath);
			if (workBitmap != null) {
				workCardImage.setBackgroundResource(0);
				workCardImage.setImageBitmap(workBitmap);
				workPicPath = picPath;
			}
		}
		// In the register flow all three paths are needed. Otherwise each editable slot needs a
		// new path and locked slots are ignored. Example: with only id editable, a single id pick
		// enables the button. This method only ever enables the button.
		if (fromRegister) {
			if (!StringUtils.isEmpty(driverPicPath) && !StringUtils.isEmpty(idPicPath) && !StringUtils.isEmpty(workPicPath))
			 {
	            doneButton.setEnabled(true);
			}

		} else if ((idEditable && !StringUtils.isEmpty(idPicPath) || !idEditable)
				&& (driverEditable && !StringUtils.isEmpty(driverPicPath) || !driverEditable) &&
				(workEditable && !StringUtils.isEmpty(workPicPath) || !workEditable)){
			doneButton.setEnabled(true);
		}
	}

	/**
	 * Description: <b>居中显示view</b>
	 */
	private void centerInParent(ViewGroup group) {
		// The cast holds because addView gives a child of a RelativeLayout that layout's own
		// params. Calling this before the view is added would fail on null params.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) group.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		group.requestLayout();
	}

	@Override
	public void onBackPressed() {
		// Uses the same confirmation as the toolbar back arrow in the register flow; otherwise the
		// screen simply closes.
		if (fromRegister) {
            giveUpDialog.show();
        } else {
            finish();
        }
	}

	@Override
	protected void onDestroy() {
		// 回收已加载的图片

		if (driverBitmap != null) {
            driverBitmap.recycle();
        }
		if (idBitmap != null) {
            idBitmap.recycle();
        }
		if(workBitmap != null) {
            workBitmap.recycle();
        }
		super.onDestroy();

	}
}
