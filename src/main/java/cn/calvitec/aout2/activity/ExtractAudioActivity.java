/*
 * Lets the user pick a video, turns it into an audio-only file with ffmpeg run by a bound
 * transcoding service, and then plays, shares, inspects or manages the result. A picked or shared
 * Uri is resolved to a file path by resolveVideoPath. showOutputPath derives the output path from
 * that file and the checked format. The transcode button builds the ffmpeg argument list in
 * transcodePath or transcodeUri and hands it to the service binder. The service reports progress
 * through onStatus, which posts it to messageHandler so the views are updated on the main thread;
 * transcodeState is shared by the buttons, and 101 blocks new picks, jobs and file management
 * while a job runs.
 */
package cn.calvitec.aout2.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.popup.RightPopupWindow;
import app.popup.PermissionSpan;
import app.popup.PrivacySpan;
import app.popup.ExtractConfirmRetryListener;
import app.popup.ExtractConfirmListener;
import app.popup.AppGalleryLinkSpan;
import app.popup.WebsiteLinkListener;
import app.popup.DenyDismissListener;
import app.popup.DialogCancelListener;
import app.popup.PrivacyToggleListener;
import app.popup.PrivacyAcceptListener;
import app.popup.PrivacyDenyListener;
import app.ads.AdUtils;
import app.ads.InterstitialAdHolder;
import app.listener.StatusListener;
import app.media.MediaScanner;
import app.media.ConfirmDialog;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.splash.ScreenSplash;
import cn.calvitec.aout2.splash.ScreenSplash2;
import cn.calvitec.aout2.transcode.Transcode;
import cn.calvitec.aout2.transcode.TranscodeBinderInterface;
import cn.calvitec.aout2.util.CircularProgressView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ExtractAudioActivity extends Activity implements StatusListener {
	private static final String TAG = "ExtractAudioActivity";

	/**
	 * Thread count passed to ffmpeg's -threads option: the number of cores, but at least 1, so on
	 * an 8-core device the argument is "8".
	 */
	public static final int ffmpegThreadCount = Math.max(1, Runtime.getRuntime().availableProcessors());

	/**
	 * Request code for requestPermissions; onRequestPermissionsResult matches it to dismiss the
	 * explanation dialog.
	 */
	private static final int APP_STORAGE_ACCESS_REQUEST_WRITE = 1;

	/**
	 * Negative message codes, so they cannot collide with the progress values 0 and up that
	 * onStatus posts as message what values.
	 */
	public static final int MSG_PROGRESS_ERROR = -200;
	public static final int MSG_GET_INFO = -100;

	public CalviTec calviTec;

	// 输出文件路径
	public String outFilePath;

	// 视频文件播放地址
	public String videoPath = null;

	public CircularProgressView mProgressBar;

	public TextView mProgressText;

	public TextView mStatusTextView;

	public EditText mOutFilePathEdit;

	/**
	 * Output path without extension; formatOutputPath appends the chosen extension to it.
	 */
	public String outputBasePath;

	public String outputMimeType;

	/**
	 * 100 after onCreate, 101 while a job is running, 102 once the handler sees completion or an
	 * error; only 101 is ever tested, to refuse a second job, a new pick or opening file
	 * management.
	 */
	public int transcodeState;

	public Button mResultPlayAudioBtn;

	public Button mResultAudioInfoBtn;

	public Button mResultShareAudioBtn;

	public Button mResultManageAoutBtn;

	public AlertDialog mAlertDialog;

	/**
	 * These popup text views are looked up each time the info popup opens, and the MSG_GET_INFO
	 * handler writes into them, so they must be set before that message is sent.
	 */
	public TextView mAoutFileNameTextView;

	public TextView mAoutInfoTextView;

	public TextView mAoutBpsTextView;

	public TextView mAoutFileSizeTextView;

	public TextView mAoutFileDateTextView;

	public TextView mAoutFilePathTextView;

	/**
	 * Duration in milliseconds and bitrate in bits per second, as strings from
	 * MediaMetadataRetriever; they keep the previous values when a later read fails.
	 */
	public String mInfoDuration;

	public String mInfoBitrate;

	public Dialog mAdvanceDialog;

	public Button mInfoBtnAdvance;

	public RadioGroup mRadioGroup;

	public RadioButton mp3RadioButton;

	public RadioButton m4aRadioButton;

	public RadioButton oggRadioButton;

	public RadioButton wavRadioButton;

	public RadioButton flacRadioButton;

	/**
	 * Finishes this activity when the app-wide finish broadcast registered in onCreate arrives;
	 * onDestroy unregisters it.
	 */
	public BroadcastReceiver finishAppReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive: "+intent);
			finish();
		}
	};

	/**
	 * Argument buffer reused by both transcode methods; only the first commandLength entries form
	 * the command, and that count is passed to the service with the array.
	 */
	public String[] commandArgs = new String[256];

	public int commandLength;

	/**
	 * Created while the activity is constructed on the main thread, so every message runs there;
	 * msg.what selects the case: MSG_GET_INFO fills the info popup, MSG_PROGRESS_ERROR marks a
	 * failure, and any other value is a progress percentage from onStatus.
	 */
	public Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_GET_INFO) {
				// 显示信息
				// 文件名、大小、日期、文件路径、时长、比特率。
				mAoutFileNameTextView.setText(getString(R.string.video_info_popup_file_name_text)
						+ AdUtils.getFileName(outFilePath));
				// 大小
				File file = new File(outFilePath);
				// Size and date are shown only if the output still exists; otherwise those views
				// keep whatever text the layout gave them.
				if (file.exists()) {
					String size = AdUtils.formatFileSize(file.length());
					mAoutFileSizeTextView.setText(getString(R.string.main_activity_filesize_text) + size);
					long times = file.lastModified();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String mTime = format.format(new Date(times));
					mAoutFileDateTextView.setText(getString(R.string.video_info_popup_file_date_text) + mTime);
				}
				// 文件路径
				mAoutFilePathTextView.setText(getString(R.string.video_info_popup_file_path_text) + outFilePath);
				// 时长、比特率
				// 获取媒体信息前必须先设置数据源setDataSource
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				// The retriever reads through the stream's file descriptor, and try-with-resources
				// closes the stream after release.
				try (FileInputStream input = new FileInputStream(new File(outFilePath).getAbsolutePath())) {
					metaRetriever.setDataSource(input.getFD());
					// 获取影音的时长，单位：毫秒
					mInfoDuration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					mInfoBitrate = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
					metaRetriever.release();
				} catch (IOException e) {
					// 读取失败时保留已有的信息
				}
				String duration;
				if (mInfoDuration == null || mInfoDuration.length() <= 0) {
					duration = "00:00:00";
				} else {
					// Example: "3725000" ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as
					// 01:02:05; hours are taken from the seconds left within one day.
					int seconds = Integer.parseInt(mInfoDuration) / 1000;
					int days = seconds / 86400;
					int secondsOfDay = seconds % 86400;
					long hours = secondsOfDay / 3600;
					int secondsOfHour = secondsOfDay % 3600;
					long minutes = secondsOfHour / 60;
					int secondsOfMinute = secondsOfHour % 60;
					duration = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":"
							+ String.format("%02d", secondsOfMinute);
				}
				String durationLabel = getString(R.string.video_info_popup_duration_text) + duration;
				mAoutInfoTextView.setText(durationLabel);
				// bitrate; a missing or empty one shows as 0
				String bitrate = mInfoBitrate == null || mInfoBitrate.length() <= 0 ? "0"
						: String.format("%,d", Integer.parseInt(mInfoBitrate));
				// Bitrate is grouped with the default locale's separators, so 128000 shows as
				// "128,000 bps" in an English locale.
				mAoutBpsTextView.setText(getString(R.string.main_activity_aud_bitrate_text) + bitrate + " bps");
				return false;
			} else if (msg.what == MSG_PROGRESS_ERROR) {
				// A failed job also sets 102, so the busy checks no longer see 101 and a new job
				// can start.
				mStatusTextView.setText(R.string.transcode_activity_extract_failure_text);
				transcodeState = 102;

				String outfile = outFilePath;
				File file = new File(outfile);
				// Only an empty output is deleted; a non-empty partial file is kept. The deleted
				// path is then handed to MediaScanner.
				if (file.exists() && file.length() <= 0) {
					file.delete();
					// 刷新视频媒体文件
					MediaScanner scanner = new MediaScanner(ExtractAudioActivity.this);
					scanner.pendingFile = file;
					scanner.mimeType = "video/*";
					scanner.scanner.connect();
				}
			} else {
				// Progress is clamped for display: a report of 105 shows "100%" and fills the bar,
				// and any value of 100 or more counts as completion.
				String progress = (msg.what >= 100 ? "100" : String.valueOf(msg.what)) + "%";
				mProgressText.setText(progress);
				mProgressBar.setProgress(msg.what >= 100 ? 100 : msg.what);
				if (msg.what >= 100) {
					// 转码成功
					transcodeState = 102;

					mStatusTextView.setText(R.string.transcode_activity_done_extract_text);
					String outfile = outFilePath;

					// 刷新视频媒体文件
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q || !scopedStorage) {
						File file = new File(outfile);
						if (file.exists()) {
							MediaScanner scanner = new MediaScanner(ExtractAudioActivity.this);
							scanner.pendingFile = file;
							scanner.mimeType = "video/*";
							scanner.scanner.connect();
						}
					}

					// 振动
					final SharedPreferences prefs = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
					boolean isVibrator = prefs.getBoolean("isVibrator", true);
					boolean isKeepScreenOn = prefs.getBoolean("isKeepScreenOn", true);
					if (isVibrator) {
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(1000);
					}
					// 取消屏幕常亮
					if (!isKeepScreenOn) {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			}
			return false;
		}
	});

	// 偏好开启Activity时自动打开文件进行处理
	public Uri pendingUri;

	public TranscodeBinderInterface transcodeBinder;

	public TranscodeServiceConnection serviceConnection;

    public boolean scopedStorage = false;

	/**
	 * Wires up the views and listeners, binds the transcoding service, then handles a share intent
	 * and either the first-run privacy guide or the ad check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clearing lastTrimTime keeps onResume from treating this fresh start as a return from the
		// background.
		CalviTec.lastTrimTime = 0L;

		// 自定义的一个接收广播的方法，此时广播是一个全局的广播
		registerReceiver(finishAppReceiver, new IntentFilter("cn.calvitec.aout2.finish.activity"));

		serviceConnection = new TranscodeServiceConnection();
		// BIND_AUTO_CREATE creates the service if needed; transcodeBinder stays null until
		// onServiceConnected, and the transcode methods send no command while it is null.
		bindService(new Intent(this, Transcode.class), serviceConnection, Context.BIND_AUTO_CREATE);

		// requestWindowFeature must come before setContentView, and the title layout is applied
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题栏
		setContentView(R.layout.activity_extract_audio);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.extract_audio_activity_title_bar);
		final SharedPreferences prefs = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);

		// Static selection state is reset here, and videoPath stays null until a file is resolved.
		calviTec = CalviTec.instance;
		CalviTec.selectedMedia = null;

		videoPath = null;

		mOutFilePathEdit = findViewById(R.id.extract_audio_activity_file_path_edit_text_id);
		mStatusTextView = findViewById(R.id.extract_audio_activity_status_text_view_id);

		mProgressBar = findViewById(R.id.extract_audio_activity_progress_id);
		mProgressText = findViewById(R.id.extract_audio_activity_progress_text_view_id);

		mResultPlayAudioBtn = findViewById(R.id.extract_audio_activity_result_play_btn_id);
		mResultAudioInfoBtn = findViewById(R.id.extract_audio_activity_result_audio_info_btn_id);
		mResultShareAudioBtn = findViewById(R.id.extract_audio_activity_result_share_btn_id);
		mResultManageAoutBtn = findViewById(R.id.extract_audio_activity_manage_aout_btn_id);

		mRadioGroup = findViewById(R.id.extract_audio_activity_radiogroup_id);
		mp3RadioButton = findViewById(R.id.extract_audio_activity_mp3_radiobutton_id);
		m4aRadioButton = findViewById(R.id.extract_audio_activity_m4a_radiobutton_id);
		oggRadioButton = findViewById(R.id.extract_audio_activity_ogg_radiobutton_id);

		wavRadioButton = findViewById(R.id.extract_audio_activity_wav_radiobutton_id);
		flacRadioButton = findViewById(R.id.extract_audio_activity_flac_radiobutton_id);

		// RadioGroup用来监听选择项的改变
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A format change rebuilds outFilePath with the new extension; showOutputPath
				// returns early if no video has been picked yet.
				ExtractAudioActivity.refreshOutputPath(ExtractAudioActivity.this);
			}
		});

		ImageView mBackImageView = findViewById(R.id.pcaccl_activity_back_image_view);
		mBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "mBackImageView onClick");
				finish();// 退出
			}
		});

		final ImageView mMoreImageView = findViewById(R.id.pcaccl_activity_more_image_view);
		mMoreImageView.setOnClickListener(v -> {
			Log.v(TAG, "mMoreImageView onClick");
			RightPopupWindow popupWindow = new RightPopupWindow(this, mMoreImageView);
			popupWindow.showPopup();
		});

		Button mOpenVideoBtn = findViewById(R.id.extract_audio_activity_open_btn_id);
		mOpenVideoBtn.setOnClickListener(v -> {
			Log.v(TAG, "mOpenVideoBtn onClick");
			// 权限检测
			if (!checkStoragePermission()) {
				return;
			}
			// 转码时提醒
			if (transcodeState == 101) {
				Toast.makeText(getApplicationContext(), R.string.transcode_activity_doing_toast_text, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// 打开文件选择界面
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			// 31415 is the request code that onActivityResult matches to resolve the picked video.
			startActivityForResult(intent, 31415);
		});

		mInfoBtnAdvance = findViewById(R.id.main_activity_advance_btn_id);
		mInfoBtnAdvance.setOnClickListener(v -> {
			Log.v(TAG, "mButtonAdvance onClick");

			mAdvanceDialog = new AlertDialog.Builder(ExtractAudioActivity.this, R.style.MyAlertDialog).show();
			mAdvanceDialog.getWindow().setContentView(R.layout.toolbox_dialog);
			mAdvanceDialog.setCanceledOnTouchOutside(true);
			mAdvanceDialog.setCancelable(true);

			TextView guideTextView = mAdvanceDialog.getWindow()
					.findViewById(R.id.toolbox_fist_guide_text_view_id);
			SpannableString ss = new SpannableString(getString(R.string.toolbox_guide_content_text));
            // The marker must occur in the resource text: if indexOf returns -1 the span start is
            // negative and setSpan throws. The span covers the marker's 6 characters.
            int appGalleryUrlIndex = getString(R.string.toolbox_guide_content_text).indexOf("华为电子市场");
			int appGalleryUrlLen = 6;
            ss.setSpan(new AppGalleryLinkSpan(ExtractAudioActivity.this),
                    appGalleryUrlIndex, //
                    appGalleryUrlIndex + appGalleryUrlLen, //
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1493")), // 设置字体颜色
                    appGalleryUrlIndex, //
                    appGalleryUrlIndex + appGalleryUrlLen, //
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			guideTextView.setText(ss);
			guideTextView.setMovementMethod(LinkMovementMethod.getInstance());

			Button acceptBtn = mAdvanceDialog.getWindow().findViewById(R.id.toolbox_guide_accept_btn_id);
			acceptBtn.setOnClickListener(new WebsiteLinkListener(ExtractAudioActivity.this));
			Button denyBtn = mAdvanceDialog.getWindow().findViewById(R.id.toolbox_guide_deny_btn_id);
			denyBtn.setOnClickListener(new DenyDismissListener(this));
		});

		Button mDoTranscodeBtn = findViewById(R.id.extract_audio_activity_transfer_file_btn_id);
		// Checks run in order: permission, a job already running, no input picked, then an
		// existing output that needs confirmation before it is replaced.
		mDoTranscodeBtn.setOnClickListener(v -> {
			Log.v(TAG, "mDoTranscodeBtn onClick");
			// 权限检测
			if (!checkStoragePermission()) {
				return;
			}

			Toast toastTip;
			if (transcodeState == 101) {
				toastTip = Toast.makeText(getApplicationContext(), R.string.transcode_activity_doing_toast_text,
						Toast.LENGTH_SHORT);
				toastTip.show();
			} else if (videoPath == null || videoPath.isEmpty() || videoPath.length() == 0) {
				toastTip = Toast.makeText(ExtractAudioActivity.this, R.string.main_activity_open_file_first_toast_text,
						Toast.LENGTH_SHORT);
				toastTip.show();
			} else {
				// 检测文件是否存在
				File file = new File(outFilePath);
				// An existing output is not replaced here; the cancel and confirm listeners
				// receive the activity and the dialog and take over from there.
				if (file.exists()) {
					// 对话框确认文件覆盖
					final ConfirmDialog mFileExistDialog = new ConfirmDialog(ExtractAudioActivity.this);
					mFileExistDialog.show();

					final TextView mDialogTextTitle = mFileExistDialog.findViewById(R.id.custom_dialog_title_text_view_id);
					final TextView mDialogTextMessage = mFileExistDialog
							.findViewById(R.id.custom_dialog_message_text_view_id);
					final Button mDialogButtonCancel = mFileExistDialog
							.findViewById(R.id.custom_dialog_cancel_button_id);
					final Button mDialogButtonConfirm = mFileExistDialog
							.findViewById(R.id.custom_dialog_confirm_button_id);

					mDialogTextTitle.setText(getString(R.string.activity_dialog_alert_title));
					mDialogTextMessage.setText(getString(R.string.transcode_activity_dialog_file_exist));
					mDialogButtonCancel.setText(getString(R.string.transcode_activity_dialog_cancel));
					mDialogButtonConfirm.setText(getString(R.string.transcode_activity_dialog_confirm));

					mDialogButtonCancel.setOnClickListener(new ExtractConfirmRetryListener(ExtractAudioActivity.this,
							mFileExistDialog));
					mDialogButtonConfirm.setOnClickListener(new ExtractConfirmListener(ExtractAudioActivity.this,
							mFileExistDialog));
				} else {
					mStatusTextView.setText(R.string.transcode_activity_extracting_text);
					// 处理状态值
					transcodeState = 101;

					mProgressText.setText("0%");
					mProgressBar.setProgress(0);

					// The Uri branch applies only on API 30 and up with scopedStorage on;
					// otherwise ffmpeg reads videoPath directly.
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q && scopedStorage) {
						CalviTec.getDefaultUri();
						transcodeUri(null, outFilePath);
					} else {
						transcodePath(videoPath, outFilePath);
					}
				}
			}
		});

		mResultPlayAudioBtn.setOnClickListener(v -> {
			Log.v(TAG, "mResultPlayAudioBtn onClick, mOutfilePath " + outFilePath);
			Toast toastTip;
			if (outFilePath == null) {
				toastTip = Toast.makeText(getApplicationContext(), R.string.transcode_activity_infile_null_toast_text,
						Toast.LENGTH_SHORT);
				toastTip.show();
			} else {
				// 播放视频
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("file://" + outFilePath);
				intent.setDataAndType(uri, "video/*");
				// resolveActivity guards startActivity, which throws when no installed app handles
				// the intent.
				if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
					// 确认至少存在响应的应用
					startActivity(intent);
				} else {
					// 提示找不到应用
					Toast.makeText(getApplicationContext(), R.string.transcode_activity_not_found_player_toast_text,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mResultAudioInfoBtn.setOnClickListener(v -> {
			Log.v(TAG, "mResultAudioInfoBtn onClick");
			Toast toastTip;
			if (outFilePath == null) {
				toastTip = Toast.makeText(getApplicationContext(), R.string.transcode_activity_infile_null_toast_text,
						Toast.LENGTH_SHORT);
				toastTip.show();
			} else {
				// 检测文件是否存在
				File file = new File(outFilePath);
				// Popup views are stored in the fields first, then MSG_GET_INFO is posted so the
				// handler fills this popup.
				if (file.exists()) {
					Dialog videoInfoPopup = new AlertDialog.Builder(ExtractAudioActivity.this, R.style.MyAlertDialog)
							.show();
					videoInfoPopup.getWindow().setContentView(R.layout.extract_audio_activity_audio_info);
					videoInfoPopup.setCanceledOnTouchOutside(true);

					mAoutFilePathTextView = videoInfoPopup.getWindow()
							.findViewById(R.id.audio_info_popup_file_path_text_view_id);
					mAoutFileDateTextView = videoInfoPopup.getWindow()
							.findViewById(R.id.audio_info_popup_file_date_text_view_id);
					mAoutFileSizeTextView = videoInfoPopup.getWindow()
							.findViewById(R.id.audio_info_popup_file_size_text_view_id);
					mAoutFileNameTextView = videoInfoPopup.getWindow()
							.findViewById(R.id.audio_info_popup_file_name_text_view_id);
					mAoutInfoTextView = videoInfoPopup.getWindow()
							.findViewById(R.id.audio_info_popup_duration_text_view_id);
					mAoutBpsTextView = videoInfoPopup.getWindow()
							.findViewById(R.id.audio_info_popup_bps_text_view_id);

					messageHandler.sendEmptyMessage(MSG_GET_INFO);
				} else {
					toastTip = Toast.makeText(getApplicationContext(), R.string.transcode_activity_file_not_exist_toast_text,
							Toast.LENGTH_SHORT);
					toastTip.show();
				}
			}
		});

		mResultShareAudioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "mResultShareAudioBtn onClick");
				Toast toastTip;
				if (outFilePath == null) {
					toastTip = Toast.makeText(getApplicationContext(), R.string.transcode_activity_infile_null_toast_text,
							Toast.LENGTH_SHORT);
					toastTip.show();
				} else {
					File file = new File(outFilePath);
					// A missing output file leaves the click with no effect and no message.
					if (file.exists()) {
						// 分享
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						Uri uri = Uri.fromFile(file);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent.setType("audio/*");
						startActivity(Intent.createChooser(intent,
								getResources().getText(R.string.transcode_activity_result_share_btn_text)));
						return;
					}
				}
			}
		});

		mResultManageAoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "mResultManageAoutBtn onClick");
				// 权限检测
				if (!checkStoragePermission()) {
					return;
				}

				// 是否正在处理
				Toast toastTip;
				// File management opens only when no job is running; the from extra names this
				// screen as the caller.
				if (transcodeState == 101) {
					toastTip = Toast.makeText(getApplicationContext(), R.string.transcode_activity_doing_toast_text,
							Toast.LENGTH_SHORT);
					toastTip.show();
					return;
				}
				// 进入管理文件的 activity
				Intent intent = new Intent(ExtractAudioActivity.this, ManageAoutActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("from", "ExtractAudioActivity");
				startActivity(intent);
			}
		});

		// State 100 is set after the listeners are attached; no check compares against it, only
		// against 101.
		transcodeState = 100;

		// 获取传递过来的数据
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		pendingUri = null;

		Log.d(TAG, "onCreate ：action is " + action + ",type is " + type);
		// A video shared from another app is kept in pendingUri and resolved in onServiceConnected
		// once the binding is ready, while the splash screen is shown on top.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			Log.d(TAG, "onCreate ：uri is " + uri.getPath());
			pendingUri = uri;

			startActivity(new Intent(this, ScreenSplash.class));
		}

		// The first-run guide cannot be cancelled; its accept and deny listeners receive the prefs
		// and the dialog. Ads are considered only when the guide is not shown.
		boolean isFristGuide = prefs.getBoolean("isAppFirstGuide", true);
		if (isFristGuide) {
			final Dialog builderFristGuide = new AlertDialog.Builder(this, R.style.MyAlertDialog).show();
			builderFristGuide.getWindow().setContentView(R.layout.main_activity_app_first_guide);
			builderFristGuide.setCanceledOnTouchOutside(false);
			builderFristGuide.setCancelable(false);

			final ToggleButton mIsAcceptButton = builderFristGuide.getWindow()
					.findViewById(R.id.main_activity_fist_guide_privacy_button_id);

			final TextView mPrivacyTextView = builderFristGuide.getWindow()
					.findViewById(R.id.main_activity_privacy_text_view_id);
			mPrivacyTextView.setOnClickListener(new PrivacyToggleListener(this, mIsAcceptButton));

			final Button mAcceptBtn = builderFristGuide.getWindow()
					.findViewById(R.id.main_activity_fist_guide_accept_btn_id);
			mAcceptBtn.setOnClickListener(new PrivacyAcceptListener(this, mIsAcceptButton, prefs, builderFristGuide));

			final Button mDenyBtn = builderFristGuide.getWindow()
					.findViewById(R.id.main_activity_fist_guide_deny_btn_id);
			mDenyBtn.setOnClickListener(new PrivacyDenyListener(this, builderFristGuide));

			// 设置点击事件
			TextView fristGuideText = builderFristGuide.getWindow()
					.findViewById(R.id.main_activity_fist_guide_text_view_id);
			SpannableString ss = new SpannableString(getString(R.string.main_activity_first_guide_text));
			// Both markers are 6 characters long and must be present in the text, or a -1 index
			// makes setSpan throw.
			int permissionIndex = getString(R.string.main_activity_first_guide_text).indexOf("《权限说明》");
			int permissionLength = 6;
			ss.setSpan(new PermissionSpan(this), // 点击事件
					permissionIndex, // 开始的位置，起始下标为0
					permissionIndex + permissionLength, // 结束的位置
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#01bc0d")), // 设置字体颜色
					permissionIndex, // 开始的位置，起始下标为0
					permissionIndex + permissionLength, // 结束的位置
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			int privacyIndex = getString(R.string.main_activity_first_guide_text).indexOf("《隐私政策》");
			int privacyLength = 6;
			ss.setSpan(new PrivacySpan(this), // 点击事件
					privacyIndex, // 开始的位置最大不能超过给SpannableString赋值的长度大小，不然报 java.lang.IndexOutOfBoundsException
					privacyIndex + privacyLength, // 结束的位置
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#01bc0d")), // 设置字体颜色
					privacyIndex, privacyIndex + privacyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			fristGuideText.setText(ss);
			fristGuideText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			boolean bSplashAd = getIntent().getBooleanExtra("splashAdChangeToInsert", false);
			// An interstitial is created when the ad switch is "1" and either the force flag is
			// "1" or the launching intent set splashAdChangeToInsert.
			if ("1".equals(CalviTec.adSwitch)) {
				if ("1".equals(CalviTec.forceInsertAd)) {
					new InterstitialAdHolder(this);
				} else if (bSplashAd) {
					new InterstitialAdHolder(this);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from the background for longer than the refresh interval: show the re-entry splash.
		if (CalviTec.lastTrimTime > 0
				&& System.currentTimeMillis() - CalviTec.lastTrimTime > CalviTec.refreshIntervalSeconds * 1000L) {
			startActivity(new Intent(this, ScreenSplash2.class));
		}
		// Cleared after each check, so one stay in the background triggers the re-entry splash at
		// most once; the interval uses a long multiply, so 30 seconds compares against 30000 ms.
		CalviTec.lastTrimTime = 0L;
	}

	/**
	 * openHelpPage:(跳转到应用内帮助界面). <br/>
	 */
	public static void openHelpPage(ExtractAudioActivity activity, String extra, String title) {
		// 跳转到WebBrowser内
		Intent intent = new Intent(activity, WebViewActivity.class);
		// The address and title travel as the HELP_URI and HELP_TITLE extras.
		intent.setAction(Intent.ACTION_MAIN);
		intent.putExtra("HELP_URI", extra);
		intent.putExtra("HELP_TITLE", title);
		activity.startActivity(intent);// ---启动Activity
	}

	/**
	 * Opens any Uri string with ACTION_VIEW and lets the system choose the handling app.
	 */
	public static void openUri(ExtractAudioActivity activity, String uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri url = Uri.parse(uri);
		intent.setData(url);
		activity.startActivity(intent);
	}

	/**
	 * Returns true only when file actions may go ahead now: on API 30 and up that needs all-files
	 * access, on 23 to 29 it needs read storage granted and no request issued in this call, and
	 * below 23 it is always true. A false result has already shown a dialog, a request or a
	 * settings page.
	 */
	public boolean checkStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			//
			boolean isOk = true;
			// Without all-files access two dialogs open: the top banner from showPermissionDialog
			// and a confirm dialog whose confirm button opens this app's all-files access
			// settings.
			if (!Environment.isExternalStorageManager()) {
				isOk = false;
				// 没有权限
				showPermissionDialog();

				final ConfirmDialog mPermissionDialog = new ConfirmDialog(ExtractAudioActivity.this);
				mPermissionDialog.show();

				TextView mDialogTextTitle = mPermissionDialog.findViewById(R.id.custom_dialog_title_text_view_id);
				TextView mDialogTextMessage = mPermissionDialog.findViewById(R.id.custom_dialog_message_text_view_id);
				Button mDialogButtonCancel = mPermissionDialog.findViewById(R.id.custom_dialog_cancel_button_id);
				Button mDialogButtonConfirm = mPermissionDialog.findViewById(R.id.custom_dialog_confirm_button_id);

				mDialogTextTitle.setText(getString(R.string.activity_dialog_alert_title));
				mDialogTextMessage.setText(getString(R.string.main_activity_androidr_accept_stroge_permission_toast_text));
				mDialogButtonCancel.setText(getString(R.string.main_activity_androidr_deny_stroge_permission_toast_text));
				mDialogButtonConfirm.setText(getString(R.string.main_activity_androidr_ok_stroge_permission_toast_text));

				mDialogButtonCancel.setOnClickListener(new DialogCancelListener(this, mPermissionDialog));
				mDialogButtonConfirm.setOnClickListener(v -> {
					Log.v(TAG, "mDialogButtonConfirm onClick");
					mPermissionDialog.dismiss();
					Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivity(intent);
				});
			}
			return isOk;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			/*
			 * Marshmallow+ Android 目标版本大于23，需要动态检测权限
			 */
			// 动态获取权限
			// READ_EXTERNAL_STORAGE 读取访问外部存储
			// WRITE_EXTERNAL_STORAGE 写入外部存储
			// READ_PHONE_STATE 读取设备IMEI号
			// ACCESS_COARSE_LOCATION 粗略的位置信息
			ArrayList<String> PermissionList = new ArrayList<String>();

			int mReadExternalStorage = 0;
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// 两天内已询问过，则打开应用设置页面。
				SharedPreferences prefs = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);

				long mAskPermissionTime = prefs.getLong("externalStoragePermissionTime", 0);
				// 2*24*60*60*1000 is 172,800,000 ms, two days, which fits in an int. Read storage
				// is requested at most once per two days; inside that window the app details
				// settings page opens instead.
				if (System.currentTimeMillis() - mAskPermissionTime > 2 * 24 * 60 * 60 * 1000) {
					PermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
					// 记录询问的时间。
					long currentTime = System.currentTimeMillis();
					SharedPreferences.Editor editor = getSharedPreferences("CalviTecPreference",
							Context.MODE_PRIVATE).edit();
					editor.putLong("externalStoragePermissionTime", currentTime);
					editor.commit();

					mReadExternalStorage = 1;
				} else {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromParts("package", getPackageName(), null);// 注意就是"package",不用改成自己的包名
					intent.setData(uri);
					if (intent.resolveActivity(getPackageManager()) != null) {
						// 确认至少存在响应的应用
						startActivity(intent);
					}
				}
			}

			// Write storage is requested only together with a read request made in this same call.
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					&& mReadExternalStorage != 0) {
				PermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// 是否给过权限。
				// 连续两次询问权限，则不再提示。
				int mAskPermissionTimes = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
						.getInt("readPhonePermissionTimes", 0);
				long mAskPermissionTime = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
						.getLong("readPhonePermissionTime", 0);
				// Phone state is asked at most twice in total, at least two days apart; the count
				// and time are saved before the request is made, so an ask counts even if the
				// system dialog is dismissed.
				if (mAskPermissionTimes < 2 && (System.currentTimeMillis() - mAskPermissionTime) > 2 * 24 * 60 * 60 * 1000) {
					//
					PermissionList.add(Manifest.permission.READ_PHONE_STATE);
					// 改变询问次数。
					SharedPreferences.Editor editor = getSharedPreferences("CalviTecPreference",
							Context.MODE_PRIVATE).edit();
					editor.putInt("readPhonePermissionTimes", mAskPermissionTimes + 1);
					editor.commit();
					// 记录询问的时间。
					long currentTime = System.currentTimeMillis();
					SharedPreferences.Editor editorDate = getSharedPreferences("CalviTecPreference",
							Context.MODE_PRIVATE).edit();
					editorDate.putLong("readPhonePermissionTime", currentTime);
					editorDate.commit();
				}
			}
			// Location follows the same two-ask, two-day rule with its own preference keys.
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// 是否给过权限。
				// 连续两次询问权限，则不再提示。
				int mAskPermissionTimes = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
						.getInt("locationPermissionTimes", 0);
				long mAskPermissionTime = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
						.getLong("locationPermissionTime", 0);
				if (mAskPermissionTimes < 2 && (System.currentTimeMillis() - mAskPermissionTime) > 2 * 24 * 60 * 60 * 1000) {
					//
					PermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
					// 改变询问次数。
					SharedPreferences.Editor editor = getSharedPreferences("CalviTecPreference",
							Context.MODE_PRIVATE).edit();
					editor.putInt("locationPermissionTimes", mAskPermissionTimes + 1);
					editor.commit();
					// 记录询问的时间。
					long currentTime = System.currentTimeMillis();
					SharedPreferences.Editor editorDate = getSharedPreferences("CalviTecPreference",
							Context.MODE_PRIVATE).edit();
					editorDate.putLong("locationPermissionTime", currentTime);
					editorDate.commit();
				}
			}

			// Any request makes this call return false; the answer arrives in
			// onRequestPermissionsResult and the user has to tap again.
			if (PermissionList.size() > 0) {// 有权限没有通过，需要申请
				showPermissionDialog();

				// 申请权限
				ActivityCompat.requestPermissions(this, PermissionList.toArray(new String[PermissionList.size()]),
						APP_STORAGE_ACCESS_REQUEST_WRITE);
				return false;
			}
			// Inside the two-day window the settings page was opened instead, so the caller waits.
			return checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}

	/**
	 * Turns a picked or shared Uri into a plain file path and stores it in videoPath. The local
	 * variable shadows the field until the end, where the field is always overwritten, so a Uri
	 * that cannot be resolved clears any earlier pick.
	 */
	public final void resolveVideoPath(Uri videoUri) {
		String videoPath = null;
		if (DocumentsContract.isDocumentUri(this, videoUri)) {
			// 如果是document类型的uri，则通过document id处理
			if ("com.android.externalstorage.documents".equals(videoUri.getAuthority())) {
				String docId = DocumentsContract.getDocumentId(videoUri);
				String[] split = docId.split(":");
				String type = split[0];
				// External storage document ids look like "primary:Movies/a.mp4", which gives
				// <external storage>/Movies/a.mp4; other volumes leave the path null.
				if ("primary".equalsIgnoreCase(type)) {
					videoPath = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(videoUri.getAuthority())) {
				String docId = DocumentsContract.getDocumentId(videoUri);
				// Download ids are either "raw:" followed by a full path, used as is, or a numeric
				// row id looked up in the public downloads table.
				if (docId.startsWith("raw:")) {
					videoPath = docId.replaceFirst("raw:", "");
				} else {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.valueOf(docId));
					videoPath = AdUtils.getDataColumn(this, contentUri, null, null);
				}
			} else if ("com.android.providers.media.documents".equals(videoUri.getAuthority())) {
				String docId = DocumentsContract.getDocumentId(videoUri);
				String[] split = docId.split(":");
				String type = split[0];
				Uri contentUri;
				// Media document ids look like "video:42": the prefix selects the MediaStore table
				// and 42 becomes the _id selection argument; an unknown prefix passes a null
				// table.
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = null;
				}
				String selection = "_id=?";
				String[] selectionArgs = new String[] { split[1] };
				videoPath = AdUtils.getDataColumn(this, contentUri, selection, selectionArgs);
			}
		} else if ("content".equalsIgnoreCase(videoUri.getScheme())) {
			if ("com.google.android.apps.photos.content".equals(videoUri.getAuthority())) {
				// For this authority the last path segment is taken as the path.
				videoPath = videoUri.getLastPathSegment();
			} else if ("com.tencent.mtt.fileprovider".equals(videoUri.getAuthority())) {
				// QQ浏览器打开显示文件路径处理
				String filePath = videoUri.getPath();
				File externalStorageDirectory = Environment.getExternalStorageDirectory();
				// The provider path embeds a device path; everything up to and including the
				// 10-character marker segment is dropped and the rest is re-rooted under external
				// storage if that file exists.
				int removeLength = filePath.indexOf("/QQBrowser") + 9 + 1;
				String fileRelativePath = filePath.substring(removeLength, filePath.length());
				File file = new File(externalStorageDirectory, fileRelativePath);
				if (file.exists()) {
					videoPath = file.toString();
				}
			} else if ("com.huawei.hidisk.fileprovider".equals(videoUri.getAuthority())) {
				// 华为文件管理器打开显示文件路径处理
				String filePath = videoUri.getPath();
				File externalStorageDirectory = Environment.getExternalStorageDirectory();
				// Example: "/x/storage/emulated/0/Movies/a.mp4" gives index 2, plus 19 is 21,
				// leaving "/Movies/a.mp4", which becomes <external storage>/Movies/a.mp4 if that
				// file exists.
				int removeLength = filePath.indexOf("/storage/emulated/0") + 18 + 1;
				String fileRelativePath = filePath.substring(removeLength, filePath.length());
				File file = new File(externalStorageDirectory, fileRelativePath);
				if (file.exists()) {
					videoPath = file.toString();
				}
			} else {
				// Other providers are first asked for their data column; if that is empty,
				// installed packages are searched for a provider with this authority whose class
				// is FileProvider, and its private path strategy is invoked by reflection to map
				// the Uri to a File.
				videoPath = AdUtils.getDataColumn(this, videoUri, null, null);
				if (videoPath == null || videoPath.length() == 0) {
					String providerPath = "";
					try {
						List<PackageInfo> packInfos = getPackageManager()
								.getInstalledPackages(PackageManager.GET_PROVIDERS);
						if (packInfos != null) {
							// 遍历所有安装的APP，根据 authority 找到 FileProvider
							String findClassName = FileProvider.class.getName();
							searchLoop:
							for (final PackageInfo info : packInfos) {
								ProviderInfo[] providers = info.providers;
								if (providers != null) {
									for (final ProviderInfo provider : providers) {
										if (videoUri.getAuthority().equals(provider.authority)) {
											if (provider.name.equalsIgnoreCase(findClassName)) {
												// 反射调用 FileProvider 内部方法
												Method method;
												try {
													// 创建内嵌类FileProvider.PathStrategy
													method = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class,
															String.class);
													method.setAccessible(true);
													Object pathStrategy = method.invoke(null, this, videoUri.getAuthority());
													if (pathStrategy != null) {
														method = Class.forName(FileProvider.class.getName()
																+ "$PathStrategy").getDeclaredMethod("getFileForUri",
																Uri.class);
														method.setAccessible(true);
														Object pathFile = method.invoke(pathStrategy, videoUri);
														if (pathFile instanceof File) {
															providerPath = ((File) pathFile).getAbsolutePath();
															break searchLoop;
														}
													}
												} catch (NoSuchMethodException e) {
													e.printStackTrace();
												} catch (InvocationTargetException e) {
													e.printStackTrace();
												} catch (IllegalAccessException e) {
													e.printStackTrace();
												} catch (ClassNotFoundException e) {
													e.printStackTrace();
												}
											}
											// The first provider with a matching authority ends
											// that package's scan whether or not it resolved; only
											// a resolved File stops the whole search.
											break;
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If nothing resolves, providerPath stays "", which the check below treats as
					// a failure.
					videoPath = providerPath;
				}
			}
		} else if ("file".equalsIgnoreCase(videoUri.getScheme())) {
			videoPath = videoUri.getPath();
		}
		this.videoPath = videoPath;
		Log.d(TAG, "getDataString is " + videoUri.getPath()); // 文件的完整路径
		Log.d(TAG, "videoUrlPath is " + this.videoPath);

		// Null and empty both show the failure toast; a resolved path goes straight to
		// showOutputPath.
		if (videoPath == null || videoPath.isEmpty() || videoPath.length() == 0) {
			Toast.makeText(this, R.string.main_activity_open_video_failure_toast_text, Toast.LENGTH_SHORT).show();
		} else {
			showOutputPath();
		}
	}

	/**
	 * Static entry used by the format radio listener.
	 */
	public static void refreshOutputPath(ExtractAudioActivity activity) {
        activity.showOutputPath();
	}

	/**
	 * Appends the extension of the checked format button; ffmpeg picks the output format from this
	 * extension. With no button checked the base path is returned without an extension.
	 */
	public final String formatOutputPath(String outputPathBase) {
        String outFilePathSelect;
		if (mp3RadioButton.getId() == mRadioGroup.getCheckedRadioButtonId()) {
            outFilePathSelect = outputPathBase + ".mp3";
        } else if (m4aRadioButton.getId() == mRadioGroup.getCheckedRadioButtonId()) {
            outFilePathSelect = outputPathBase + ".m4a";
        } else if (oggRadioButton.getId() == mRadioGroup.getCheckedRadioButtonId()) {
            outFilePathSelect = outputPathBase + ".ogg";
        } else if (wavRadioButton.getId() == mRadioGroup.getCheckedRadioButtonId()) {
            outFilePathSelect = outputPathBase + ".wav";
        } else if (flacRadioButton.getId() == mRadioGroup.getCheckedRadioButtonId()) {
            outFilePathSelect = outputPathBase + ".flac";
        } else {
            outFilePathSelect = outputPathBase;
        }
        return outFilePathSelect;
	}

	@Override
	public void onStatus(int progress) {
		Log.v(TAG, "onListener progress is " + progress);
		messageHandler.sendEmptyMessage(progress);
	}

	public final void transcodeUri(Uri fileIn, String fileOut) {
		Log.d(TAG, "fileIn is " + fileIn.getPath() + ", fileOut is " + fileOut);
		int fd = 0;
		try {
			ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(fileIn, "r");
			if (parcelFileDescriptor != null) {
				fd = parcelFileDescriptor.detachFd();
			}
		} catch (FileNotFoundException e) {
			Toast.makeText(this, R.string.main_activity_open_video_failure_toast_text, Toast.LENGTH_LONG).show();
			return;
		}

		commandLength = 0;
		// The command reads ffmpeg -y -threads N -i <input> -max_muxing_queue_size 1024 -vn
		// <output>; -y replaces an existing output without asking, and -vn drops the video stream
		// so only audio is written.
		commandArgs[commandLength++] = "ffmpeg";
		commandArgs[commandLength++] = "-y";
		commandArgs[commandLength++] = "-threads";
		commandArgs[commandLength++] = String.valueOf(ffmpegThreadCount);
		commandArgs[commandLength++] = "-i";
		commandArgs[commandLength++] = "file://parcelFd:" + fd;
		commandArgs[commandLength++] = "-max_muxing_queue_size";
		commandArgs[commandLength++] = "1024";
		commandArgs[commandLength++] = "-vn";
		commandArgs[commandLength++] = fileOut;

		Log.d(TAG, "doTranscode : command line : " + Arrays.toString(commandArgs));
		if (transcodeBinder != null) {
			transcodeBinder.setProgressCallback(this);
			// The progress callback is registered before the job starts, so the first report
			// reaches onStatus.
			transcodeBinder.doFFmpegTranscode(commandArgs, commandLength);
		}
	}

	/**
	 * Same command as transcodeUri, but the input is the resolved file path.
	 */
	public final void transcodePath(String fileIn, String fileOut) {
		Log.d(TAG, "fileIn is " + fileIn + ", fileOut is " + fileOut);

		commandLength = 0;
		commandArgs[commandLength++] = "ffmpeg";
		commandArgs[commandLength++] = "-y";
		commandArgs[commandLength++] = "-threads";
		commandArgs[commandLength++] = String.valueOf(ffmpegThreadCount);
		commandArgs[commandLength++] = "-i";
		commandArgs[commandLength++] = fileIn;
		commandArgs[commandLength++] = "-max_muxing_queue_size";
		commandArgs[commandLength++] = "1024";
		commandArgs[commandLength++] = "-vn";
		commandArgs[commandLength++] = fileOut;

		Log.d(TAG, "doTranscode : command line : " + Arrays.toString(commandArgs));
		// 转码时屏幕常亮，完成后按设置取消
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (transcodeBinder != null) {
			transcodeBinder.setProgressCallback(this);
			transcodeBinder.doFFmpegTranscode(commandArgs, commandLength);
		}
	}

	/**
	 * Builds "<out dir>/cn.calvitec/aout/<input name>" and adds the chosen extension. For example,
	 * ".../clip.mp4" with mp3 checked becomes ".../cn.calvitec/aout/clip.mp3". The base path and
	 * the input extension are kept so the path can be rebuilt when the format changes.
	 */
	public final String buildOutputPath(String inFilePath) {
		// 设置输出路径
		File outDir;
        // On API 30 and up with scopedStorage on, output goes to the app's own Movies directory;
        // otherwise it goes under the external storage root.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q && scopedStorage) {
            outDir = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        } else {
            outDir = Environment.getExternalStorageDirectory();
        }
		File file = new File(outDir, "cn.calvitec/aout/");
		if (!file.exists()) {
			// mkdirs creates the whole nested folder chain when it is missing.
			file.mkdirs();
		}

		String fileName = AdUtils.getFileNameWithoutExtension(inFilePath);

		String outfileName = file.getAbsolutePath() + "/" + fileName;

		String type = AdUtils.getFileExtension(inFilePath);
		Log.v(TAG, "type is " + type + ",outfileName is " + outfileName);
		outputBasePath = outfileName;
		outputMimeType = type;

		return formatOutputPath(outfileName);
	}

	/**
	 * Shows the permission explanation 10 dp below the top of the screen and keeps it in
	 * mAlertDialog so onRequestPermissionsResult can dismiss it once the system answers.
	 */
	public final void showPermissionDialog() {
		mAlertDialog = new AlertDialog.Builder(this,R.style.MyAlertDialog).show();
		mAlertDialog.getWindow().setContentView(R.layout.permision_dialog);

		WindowManager.LayoutParams layoutParams = mAlertDialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.TOP;
		layoutParams.y = AdUtils.dpToPx(10.0f);
		mAlertDialog.getWindow().setAttributes(layoutParams);// 生效

		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.setCancelable(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the storage request code is handled, and only to close the explanation dialog; the
		// grant results are not examined, so the user repeats the action that asked.
		switch (requestCode) {
			case APP_STORAGE_ACCESS_REQUEST_WRITE: {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
			}
			break;
			default: {
			}
			break;
		}
	}

	/**
	 * Returns early before a video is picked; otherwise it recomputes outFilePath and shows it in
	 * a storage-relative form.
	 */
	public final void showOutputPath() {
		// 结果文件路径
		if (videoPath == null || videoPath.isEmpty() || videoPath.length() <= 0) {
			return;
		}
		outFilePath = buildOutputPath(videoPath);

        // The text field shows the output path relative to its storage root. For example,
        // "/storage/emulated/0/cn.calvitec/aout/clip.mp3" is shown as "/cn.calvitec/aout/clip.mp3".
        String internalPath = Environment.getExternalStorageDirectory().toString();
        String privatePath = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString();
        String displayPath = outFilePath;
        // The private directory is tested first because it lies inside the external storage root;
        // testing the root first would leave the app-directory part in the shown text.
        if (displayPath.contains(privatePath)) {
            displayPath = displayPath.replace(privatePath, "");
        } else if (displayPath.contains(internalPath)) {
            displayPath = displayPath.replace(internalPath, "");
        }
		mOutFilePathEdit.setText(displayPath);
		mStatusTextView.setText(R.string.transcode_activity_prepare_extract_text);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		Log.d(TAG, "requestCode is " + requestCode + ",resultCode is " + resultCode);
		// Only results of the 31415 pick that carry data are handled; a cancelled pick returns
		// null data and is ignored.
		if (requestCode == 31415 && data != null) {
			Uri videoUri = data.getData();

			resolveVideoPath(videoUri);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Unbinding and unregistering undo the bindService and registerReceiver calls made in
		// onCreate.
		super.onDestroy();

		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}

		if (finishAppReceiver != null) {
			unregisterReceiver(finishAppReceiver);
		}
	}

	/**
	 * Time of the last back press that showed the exit toast.
	 */
	public long lastBackPressTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();

			// Back must be pressed twice within 2000 ms to leave: a press at 0 ms shows the toast
			// and is consumed, and a second press at 1500 ms goes to the default handling.
			if ((currentTime - lastBackPressTime) > 2 * 1000) {
				Toast toastTip = Toast.makeText(this, R.string.main_activity_exit_program_toast_text, Toast.LENGTH_SHORT);
				toastTip.show();
				lastBackPressTime = currentTime;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this intent; here a shared Uri is resolved at
		// once instead of going through pendingUri.
		setIntent(intent);
		String action = intent.getAction();
		String type = intent.getType();
		Log.d(TAG, "onNewIntent ：action is " + action + ",type is " + type);
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			Log.d(TAG, "onNewIntent ：uri is " + uri.getPath());

			resolveVideoPath(uri);
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        // 转码中离开界面时，转为前台服务
        if (transcodeState == 101 && transcodeBinder != null) {
            transcodeBinder.startServiceForeground(ExtractAudioActivity.class);
        }
    }

	/**
	 * Receives the service binder; a share received in onCreate waits here and is resolved once,
	 * after which pendingUri is cleared.
	 */
	public class TranscodeServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			transcodeBinder = (TranscodeBinderInterface) iBinder;
			Log.v(TAG, "onServiceConnected , mTranscodeBinder is " + transcodeBinder);
			if (pendingUri != null) {
				resolveVideoPath(pendingUri);
				pendingUri = null;
			}
		}

		/**
		 * transcodeBinder keeps its last value on disconnect.
		 */
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	}
}
