/*
 * Runs a full-screen camera screen where the user takes several photos in one session and can drop
 * the latest one before finishing. onCreate reads size, quality and priority settings from the
 * intent extras and builds a preview surface with a bottom control bar. The surface callbacks post
 * messages to a handler that first opens the camera and then configures it and starts the preview.
 * A button or key press starts autofocus, and the focus callback takes the picture. The picture
 * callback rotates the image, shows it, and when the static logger is a Camera2 watermarks and
 * saves it with EXIF tags and reports its file URI. The static fields cameraState, cameraOpened,
 * usePhotoSize and logger are shared by every instance in the process, and the focusing flag keeps
 * captures one at a time.
 */
package com.calvolia.adapter.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.versionlevel.CompatUtil;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.exif.ExifWriter;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.net2.Callback;
import com.calvolia.script.Camera2;
import com.calvolia.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MultiPhotoActivity extends Activity {
	/**
	 * 为false且指定了照片尺寸时使用自定义尺寸,否则按照片质量选择尺寸
	 */
	public static boolean usePhotoSize = true;

	/**
	 * Every shot of the session in capture order; a retake marks the last record discarded instead
	 * of removing it, so the kept count comes from countRemaining.
	 */
	private List<PhotoRecord> photos;
	private ImageView previewView;
	public static Callback logger;
	private CameraPreview cameraView;
	private OrientationListener orientationListener;
	/**
	 * Set to 0 when the surface is created or destroyed and to -1 when attaching the preview
	 * display fails.
	 */
	public static int cameraState = 0;
	/**
	 * Camera是否已经开始进行预览
	 */
	public static boolean cameraOpened = false;
	private TextView countView;
	/**
	 * Set in onDestroy so the preview redraw loop ends.
	 */
	private volatile boolean destroyed = false;

	/**
	 * 实际方向
	 */
	private int orientation;
	/**
	 * True from a capture trigger until the picture is handled; while set, further triggers are
	 * ignored and cancel and done do nothing.
	 */
	private boolean focusing = false;
	/**
	 * JPEG quality from the "quality" extra; it is applied only when in 1..100, so the default -1
	 * leaves the camera setting alone.
	 */
	private int quality = -1;
	/**
	 * 宽
	 */
	private String photoWidth = null;
	/**
	 * 高
	 */
	private String photoHeight = null;
	/**
	 * 照片质量设置值
	 */
	private String qualityLevel = "M";

	/**
	 * filePath is assigned for every shot, even when nothing is written because the logger is not
	 * a Camera2.
	 */
	private class PhotoRecord {
		private boolean discarded;
		private String filePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		photos = new ArrayList<PhotoRecord>();
		Bundle extras = getIntent().getExtras();
		// Expected as "W*H": "1600*1200" gives width "1600" and height "1200"; with no "*" both
		// stay null. The parts are parsed to int only in configureCamera.
		String totalCount = extras.getString("photoSize");
		if (totalCount != null) {
			int pos = totalCount.indexOf("*");
			if (pos != -1) {
				photoWidth = totalCount.substring(0, pos);
				photoHeight = totalCount.substring(pos + 1);
			}
		}
		// 照片质量
		String quality = extras.getString("photoQuality");
		if (!StringUtils.isEmpty((Object) quality)) {
			qualityLevel = quality;
		}
		// 照片尺寸与照片质量那种优先级较高；true-照片质量优先，false-照片大小优先
		String usePhotoSize = (String) extras.getString("isUseQuality");
		if ((usePhotoSize != null && usePhotoSize.equals("photoSize"))) {
			// The field is static, so this choice is seen by every instance in the same process.
			this.usePhotoSize = false;
		}

		totalCount = extras.getString("quality");
		if (totalCount != null) {
			// The 1..100 range is checked only later, in configureCamera.
			this.quality = Integer.parseInt(totalCount);

		}
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Building the preview registers the surface callbacks and starts its redraw loop.
		cameraView = new CameraPreview(this);
		cameraView.setBackgroundColor(Color.BLACK);
		orientationListener = new OrientationListener(this);
		// Keeps the orientation field current; the picture callback reads it to choose the
		// rotation.
		orientationListener.enable();

		RelativeLayout root = new RelativeLayout(this);
		root.addView(cameraView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// 底部操作栏布局
		View bottomLayout = LayoutInflater.from(this).inflate(
				ResourceIds.layoutPhotoCtrl, null);
		// （预览）
		previewView = (ImageView) bottomLayout
				.findViewById(ResourceIds.idIvPhoto);
		// （返回）
		View closeView = bottomLayout.findViewById(ResourceIds.idPicCutCancel);
		// 重拍
		View cancelView = bottomLayout.findViewById(ResourceIds.idTvRephotograph);
		// 拍照
		View takeView = bottomLayout.findViewById(ResourceIds.idIvTakePicture);
		// （拍照个数）
		countView = (TextView) bottomLayout
				.findViewById(ResourceIds.idTvCount);
		// 完成
		View doneView = bottomLayout.findViewById(ResourceIds.idTvComplete);
		// 将底部布局加到根布局底部,照相界面（即cameraView）占满父布局
		root.addView(bottomLayout, bottomParams);
		// 事件监听
		closeView.setOnClickListener(clickListener);
		// All four buttons share one listener, which dispatches on the view id.
		cancelView.setOnClickListener(clickListener);
		takeView.setOnClickListener(clickListener);
		doneView.setOnClickListener(clickListener);
		setContentView(root, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	class OrientationListener extends OrientationEventListener {
		public OrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// ORIENTATION_UNKNOWN, reported for example when the device lies flat, keeps the last
			// known angle.
			if (orientation != ORIENTATION_UNKNOWN)
				MultiPhotoActivity.this.orientation = orientation;
		}
	}

	/**
	 * 拍照个数
	 */
	private int countRemaining() {
		// With three shots and one retake this returns 2.
		int i = 0;
		for (PhotoRecord photo : photos) {
			if (!photo.discarded)
				i++;
		}
		return i;
	}

	class CameraPreview extends SurfaceView implements
			SurfaceHolder.Callback, Runnable {
		/*
		 * 相机
		 */
		Camera camera;
		SurfaceHolder surfaceHolder;

		CameraPreview(Context cntxt) {
			super(cntxt);
			// The handler must exist before the holder callback is added, because surfaceCreated
			// posts to it.
			initHandler();
			setWillNotDraw(false);
			surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
			// Push buffers are the surface type camera preview needs on older platforms.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			StringUtils.runAsync(this);
		}

		@Override
		public void run() {
			// Loops until the screen is destroyed, requesting a redraw about every 10 ms. An
			// interrupt is only printed and does not end the loop.
			while (!destroyed) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				postInvalidate();
			}
		}

		private Handler handler;

		private void initHandler() {
			if (handler == null)
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0: // camera open
							if (msg.obj != null
									&& msg.obj instanceof SurfaceHolder) {
								openCamera((SurfaceHolder) msg.obj);
							}
							break;
						case 1: // camera start preview
							// Only the surface width and height are passed; configureCamera
							// ignores its holder and info arguments.
							configureCamera(null, 0, msg.arg1, msg.arg2);
							break;
						}
					}
				};
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			cameraState = 0;
			Message m = Message.obtain();
			m.what = 0;
			m.obj = holder;
			handler.sendMessage(m);
		}

		@Override
		public void surfaceChanged(final SurfaceHolder holder, int format,
				final int w, int h) {
			// cameraOpened is set once a preview has started; a later surfaceChanged while it is
			// still set finishes the screen instead of configuring again.
			if (cameraOpened) {
				MscLogger.log("MULTIPHOTO", "camera has Opened");
				// 如果已经打开，则不再重新配置打开摄像头
				finish();
				return;
			}
			Message m = Message.obtain();
			m.what = 1;
			m.arg1 = w;
			m.arg2 = h;
			handler.sendMessage(m);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			MscLogger.log("MULTIPHOTO", "PICVIEW surfaceDestroyed");
			// Releases only when a camera is held. It disables and drops the orientation listener,
			// so the angle stops updating, and clears cameraOpened so another instance can
			// configure.
			if (camera != null) {
				cameraState = 0;
				if (orientationListener != null) {
					orientationListener.disable();
				}

				camera.stopPreview();
				PlatformUtil2.releaseCamera();
				camera = null;
				orientationListener = null;
				cameraOpened = false;
			}
		}

		private void openCamera(SurfaceHolder holder) {
			if (camera == null) {
				// An already held camera is reused.
				camera = PlatformUtil2.openCamera();
			}
			try {
				if (camera != null) {
					camera.setPreviewDisplay(holder);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// After this failure camera is null, so the following configureCamera throws, its
				// catch runs and the screen finishes.
				cameraState = -1;
				PlatformUtil2.releaseCamera();
				camera = null;
			}

		}

		/**
		 * 根据预览界面大小（w, h）配置拍照预览与照片尺寸
		 */
		@SuppressLint("NewApi")
		private void configureCamera(SurfaceHolder holder, int info, int w, int h) {
			try {
				// Preview size: the MediaPad model gets 1280x720; SDK 5 and later take the second
				// supported size, or the only one; older versions use the surface size.
				Parameters p = camera.getParameters();
				if (PlatformInfo.androidModel.equals("HUAWEI MediaPad")) {
					p.setPreviewSize(1280, 720);
				} else if (PlatformInfo.androidSdkVersion >= 5) {
					List<Size> sizes = ((Parameters) p)
							.getSupportedPreviewSizes();
					Size s = sizes.get(sizes.size() > 1 ? 1 : 0);
					((Parameters) p).setPreviewSize(s.width, s.height);
				} else {
					((Parameters) p).setPreviewSize(w, h);
				}

				// The picture size comes from the first matching branch: named device models
				// first, then the W*H extra when usePhotoSize is false and both parts are set,
				// otherwise a search of the supported sizes by quality level.
				if (PlatformInfo.androidModel.equals("qsd8250_surf")) {
					((Parameters) p).setPictureSize(1024, 768);
				} else if (PlatformInfo.androidModel.equals("GT-I9000") || PlatformInfo.androidModel.equals("GT-S5360")) {
					((Parameters) p).setPictureSize(w, h);
				} else if (PlatformInfo.androidModel.equals("SCH-i909")) {
					((Parameters) p).setPictureSize(w, h);
				} else if (PlatformInfo.androidModel.equals("generic") || PlatformInfo.androidModel.equals("OMS1_5")) {
					((Parameters) p).setPreviewFormat(256);
				} else if (PlatformInfo.androidModel.equals("XT800") || PlatformInfo.androidModel.equals("XT806")) {
					// H gives 2048x1536, M 1600x1200, L 1280x960, any other level keeps the
					// default size, and a null level gives 800x600.
					if(qualityLevel != null) {
					if (qualityLevel.equals("H") || qualityLevel.equals("h")) {
						((Parameters) p).setPictureSize(2048,1536);
					} else if (qualityLevel.equals("M") || qualityLevel.equals("m") ) {
						((Parameters) p).setPictureSize(1600,1200);
					} else if (qualityLevel.equals("L") || qualityLevel.equals("l")) {
						((Parameters) p).setPictureSize(1280,960);
					}
					} else {
						((Parameters) p).setPictureSize(800, 600);
					}
				} else if (PlatformInfo.androidModel.equals("HTC Hero")) {
					((Parameters) p).setPictureSize(640, 480);
				} else if (!usePhotoSize && photoWidth != null && photoHeight != null) {
					((Parameters) p).setPictureSize(
							Integer.parseInt(photoWidth),
							Integer.parseInt(photoHeight));
				} else {
					// Picks by width band and stops at the first match, so the order of the list
					// decides. H takes the entry just before the first width in 1301..1600 (that
					// width itself when it is the first entry), M the
					// first width in 801..1300, and L the first width up to 800. With no match,
					// the default size stays.
					List<Size> pz = CompatUtil.getSupportedPictureSizes2(p);
					if (qualityLevel != null && pz != null) {
						for (int i = 0; i < pz.size(); i++) {
							if (qualityLevel
									.equals("H") || qualityLevel.equals("h")) {
								// Example: widths [2048, 1600, 1280] match at index 1 (1600), so
								// the size at index 0, 2048 wide, is chosen.
								if (pz.get(i).width > 1300
										&& pz.get(i).width <= 1600) {
									((Parameters) p).setPictureSize(
											pz.get(i > 0 ? i - 1 : i).width,
											pz.get(i > 0 ? i - 1 : i).height);
									break;
								}
							} else if (qualityLevel.equals("M") || qualityLevel.equals("m")) {
								// On these models the fixed size is set on the first pass through
								// the loop, whatever the list holds, once the list has an entry.
								if (PlatformInfo.androidModel.equals("HTC Legend")) {
									((Parameters) p).setPictureSize(640,
											480);
									break;
								}
								if (PlatformInfo.androidModel.equals("XT800+")) {
									((Parameters) p).setPictureSize(1280,
											960);
									break;
								}
								if (PlatformInfo.androidModel.equals("HUAWEI MediaPad")) {
									p.setPictureSize(1280, 720);
									break;
								}

								if (pz.get(i).width > 800
										&& pz.get(i).width <= 1300) {
									((Parameters) p).setPictureSize(
											pz.get(i).width,
											pz.get(i).height);
									break;
								}
							} else if ((qualityLevel.equals("L") || qualityLevel.equals("l"))
									&& pz.get(i).width <= 800) {
								((Parameters) p).setPictureSize(
										pz.get(i).width,
										pz.get(i).height);
								break;
							}
						}
					}
					// This second pass lets a 640x480 entry, if listed, replace whatever the L
					// search picked.
					if (qualityLevel
							.equals("L") || qualityLevel.equals("l")) {
						for (int i = 0; i < pz.size(); i++) {
							if (pz.get(i).width == 640
									&& pz.get(i).height == 480) {
								((Parameters) p).setPictureSize(
										pz.get(i).width,
										pz.get(i).height);
							}
						}
					}
				}
				// Values outside 1..100, including the default -1, leave the JPEG quality
				// unchanged.
				if (quality >= 1 && quality <= 100) {
					CompatUtil.setJpegQuality(p, quality);
				}
				// Rotates only the preview image by 90 degrees; the picture data is not rotated,
				// which is why onPictureTaken rotates the bitmap itself.
				camera.setDisplayOrientation(90);
				camera.setParameters(p);

				camera.startPreview();
				cameraOpened = true;
				// Color.alpha(0) is 0, a fully transparent color, so after the preview starts the
				// camera image shows through the view.
				cameraView.setBackgroundColor(Color.alpha(0));
			} catch (Throwable e) {
				// Any failure while configuring, including a missing camera, closes the screen.
				finish();
				e.printStackTrace();
			}
		}

		/*
		 * Handle actions for onTakePhoto object
		 */
		public void triggerCapture(View v) {
			if (!focusing) {
				focusing = true;
				// A second trigger before the shot is handled is ignored.
				camera.autoFocus(autoFocusCallback);
			}

		}

		/*
		 * Handle actions of autofocus
		 */
		private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				try {
					// The picture is taken whether or not focus succeeded, using the camera held
					// by the preview rather than the callback argument.
					CameraPreview.this.camera.takePicture(shutterCallback, null, pictureCallback);
				} catch (Exception e) {
					e.printStackTrace();
					// Cleared here only when takePicture throws; otherwise the picture callback
					// clears it.
					focusing = false;
				}
			}
		};

		/*
		 * Handle actions of errorCallback
		 */
		private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
			@Override
			public void onError(int error, Camera camera) {
			}
		};

		/*
		 * Handle actions of shutterCallback
		 */
		Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
			}
		};

		Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] paramArrayOfByte,
					Camera paramCamera) {
				if (paramArrayOfByte != null) {
					int rotation = MultiPhotoActivity.this
							.getDisplayRotation();
					// getDisplayRotation returns 0, 90, 180 or 270. On a pad the angle is shifted
					// back 90 degrees (90 to 0, 180 to 90, 0 to -90, 270 to 180); on a phone
					// negative values become 0.
					if (PlatformInfo.isPad()) {
						if (rotation == 90) {
							rotation = 0;
						} else {
							rotation -= 90;
						}
					} else {
						if (rotation <= 0) {
							rotation = 0;
						}
					}
					Bitmap btmp = BitmapFactory.decodeByteArray(
							paramArrayOfByte, 0, paramArrayOfByte.length);

					if (rotation != 0) {
						Matrix matrix = new Matrix();
						matrix.postRotate(rotation,
								btmp.getWidth() / 2, btmp.getHeight() / 2);
						btmp = Bitmap.createBitmap(btmp, 0, 0,
								btmp.getWidth(), btmp.getHeight(), matrix,
								true);
					}
					// The preview gets its own copy of the rotated bitmap, made before the
					// watermark is added.
					showPreview(btmp);

					// save file
					PhotoRecord record = new PhotoRecord();
					record.filePath = createPhotoPath();
					try {
						if (MultiPhotoActivity.logger instanceof Camera2) {
							Camera2 cam2 = (Camera2) MultiPhotoActivity.logger;
							ArrayList<String> list = new ArrayList<String>();
							float textSize = 22f;
							// addWatermark recycles the bitmap it is given and returns a new one.
							// It fills the list with the address if drawn, the time if drawn, then
							// longitude and latitude, so it holds four entries only when both text
							// lines were drawn.
							btmp = addWatermark(btmp, cam2.isInfoFlag(), list, textSize);
							if (list.size() == 4) {
								cam2.setPosition(list.get(0));
								cam2.setTime(list.get(1));
								cam2.setLongitude(list.get(2));
								cam2.setLatitude(list.get(3));
							}
							// The time stands just before longitude and latitude when it was drawn;
							// otherwise the shot is dated now.
							String time = Camera2.isGpsTracking() ? list.get(list.size() - 3)
									: new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date());
							// Time, make, model and software tags are written; the JPEG is saved
							// at quality 60, whatever the quality extra says.
							ExifWriter cp = new ExifWriter();
							cp.addTag(cp.createTag(ExifWriter.TAG_DATE_TIME, time));
							cp.addTag(cp.createTag(ExifWriter.TAG_DATE_TIME_ORIGINAL, time));
							cp.addTag(cp.createTag(ExifWriter.TAG_DATE_TIME_DIGITIZED, time));
							cp.addTag(cp.createTag(ExifWriter.TAG_MAKE, PlatformInfo.androidBrand));
							cp.addTag(cp.createTag(ExifWriter.TAG_MODEL, PlatformInfo.androidModel));
							cp.addTag(cp.createTag(ExifWriter.TAG_SOFTWARE, "MSC Camera"));
							FileUtil.prepareFile((Object) record.filePath);
							cp.saveJpeg(btmp, record.filePath, 60);
							MultiPhotoActivity.logger.call("file://" + record.filePath);
						}
						// Safe to recycle here because the preview shows a copy.
						btmp.recycle();
						System.gc();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The record is added and counted even when saving failed or was skipped.
					photos.add(record);
					int total = countRemaining();
					countView.setText(String.valueOf(total));
					// Restarting the preview after a capture lets the next shot be taken.
					camera.stopPreview();
					camera.startPreview();
					focusing = false;
				}
			}
		};

	}

	/**
	 * 底部按钮点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			// Cancel and done act only when no capture is in progress.
			if (vId == ResourceIds.idPicCutCancel) {// (返回)
				if (canTakePhoto()) {
					logger.call("MkeyPhotographCanceled");
					finish();
				}
			} else if (vId == ResourceIds.idTvRephotograph) {// （重拍）
				int count = photos.size();
				// Needs a shown preview; clearing the tag below means a second retake needs a new
				// shot first.
				if (count > 0 && previewView.getTag() != null) {
					photos.get(count - 1).discarded = true;
					logger.call("MkeyRephotograph");
					countView.setText(String.valueOf(countRemaining()));
					previewView.setImageBitmap(null);
					previewView.setTag(null);
				}
			} else if (vId == ResourceIds.idIvTakePicture) {// （拍照）
				cameraView.triggerCapture(cameraView);
			} else if (vId == ResourceIds.idTvComplete) {// （完成）
				handleDone();
			}
		}
	};

	/**
	 * Returns false after finishing and true while a capture is in progress; onKeyUp returns this
	 * value.
	 */
	private boolean handleDone() {
		if (canTakePhoto()) {
			logger.call("MkeyPhotographDone");
			finish();
			return false;
		}
		return true;
	}

	@Override
	public void onStop() {
		MscLogger.log("MULTIPHOTO", "PICVIEW onStop");
		super.onStop();
	}

	@Override
	public void onStart() {
		MscLogger.log("MULTIPHOTO", "PICVIEW onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		MscLogger.log("MULTIPHOTO", "PICVIEW onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		MscLogger.log("MULTIPHOTO", "PICVIEW onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		MscLogger.log("MULTIPHOTO", "PICVIEW onDestroy");
		// Ends the redraw loop in CameraPreview.run.
		destroyed = true;
		super.onDestroy();
		logger = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		// Back and camera keys are consumed on key down; back acts on key up through handleDone.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CAMERA:
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_FOCUS:
		case 247:
			// DPAD center, focus and key code 247 trigger a capture on the first press only, not
			// on auto-repeats.
			if (keyEvent.getRepeatCount() == 0) {
				cameraView.triggerCapture(cameraView);
			}
			break;
		default:
			super.onKeyDown(keyCode, keyEvent);
			break;
		}
		// Every key down counts as handled, including those passed on to the superclass.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			result = handleDone();
			break;
		default:
			result = super.onKeyUp(keyCode, keyEvent);
			break;
		}
		return result;
	}

	/**
	 * 当前是否没有正在进行的对焦拍照
	 */
	private boolean canTakePhoto() {
		return !focusing;
	}

	/**
	 * 将方向取整到90度并换算为照片的旋转角度
	 */
	public int getDisplayRotation() {
		// Rounds to the nearest 90 and stores it back in orientation: 50 gives 90 and returns 180,
		// and 359 gives 360 and returns 90.
		orientation = (orientation + 45) / 90 * 90;
		return (orientation + 90) % 360;
	}

	private String createPhotoPath() {
		// Files go in a folder named after the current app's id under DisplayConfig.fontDir, named
		// with the current milliseconds, PlatformInfo.dot and "jpg".
		String oldPath = DisplayConfig.fontDir
				+ AppManager.currentApp.appId + "/photograhpy/";
		return oldPath + System.currentTimeMillis() + PlatformInfo.dot + "jpg";
	}

	private void showPreview(Bitmap photo) {
		// An RGB_565 copy, so the preview still has a bitmap after the original is recycled.
		photo = photo.copy(Bitmap.Config.RGB_565, true);
		previewView.setImageBitmap(photo);
		previewView.setTag(true);
	}

	// 为图片添加水印
	public static Bitmap addWatermark(Bitmap source, boolean info,
			ArrayList<String> list, float textSize) {
		// Copies the source onto a new ARGB_8888 bitmap and draws each text line right-aligned 10
		// pixels from the right edge.
		int w = source.getWidth();
		int h = source.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, w, h);
		Rect dst = new Rect(0, 0, w, h);
		canvas.drawBitmap(source, src, dst, paint);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.WHITE);

		// 获取地址信息
		String loc = GpsManager.getAddressOrEmpty();
		MscLogger.log("Debug", "location" + loc);
		// Without info, the address sits at h-40 and the time at h-15. With info both move up 40
		// pixels to make room for the coordinates: for h=1200 the lines fall at 1120, 1145, 1170
		// and 1195.
		float h1 = h - 40;
		if (info)
			h1 = h - 80;
		float w1 = w - measureTextWidth(loc, textPaint) - 10;
		if (Camera2.isBgTracking()){
			canvas.drawText(loc, w1, h1, textPaint);
			list.add(loc);
		}
		// 获取时间信息
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		String tim = sdf.format(new Date(System.currentTimeMillis()));
		MscLogger.log("Debug", "date" + tim);
		textPaint.setColor(Color.CYAN);
		float h2 = h - 15;
		if (info)
			h2 = h - 55;
		float w2 = w - measureTextWidth(tim, textPaint) - 10;
		if (Camera2.isGpsTracking()){
			canvas.drawText(tim, w2, h2, textPaint);
			list.add(tim);
		}
		Object longitude = GpsManager.handleCommand(null,"longitude");
		Object latitude = GpsManager.handleCommand(null,"latitude");
		// The coordinates are always added, as "" when missing, so they are always the last two
		// entries.
		list.add(longitude == null ? "" : "" + longitude);
		list.add(latitude == null ? "" : "" + latitude);
		if (info) {
			float h3 = h - 30;
			String str = "经度 " + longitude;
			// Coordinates are drawn only with info set, both values present and location tracking
			// on; both lines share the x position worked out from the longitude label.
			if (longitude == null || latitude == null)
				;
			else {
				textPaint.setColor(Color.WHITE);
				float w3 = w - measureTextWidth(str, textPaint) - 10;
				if(Camera2.isLocationTracking()){
					canvas.drawText(str, w3, h3, textPaint);
					canvas.drawText("纬度 " + latitude, w3, h3 + 25, textPaint);
					MscLogger.log("Debug", "longitude" + longitude.toString());
					MscLogger.log("Debug", "latitude" + latitude.toString());
				}
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		// Callers must not use the source bitmap after this call.
		source.recycle();
		return result;
	}

	public static int measureTextWidth(String text, Paint paint) {
		Rect bounds = new Rect();
		// The width of the tight pixel bounds of the text, not its advance width.
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}
}
