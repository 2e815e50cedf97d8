/*
 * Records a camera video while an audio clip plays, then opens ViewAndShareActivity with the
 * result. onCreate reads the audio path and its metadata from the intent, opens a stream on the
 * audio file that the MediaPlayer uses as its source, and builds the GL camera pipeline in
 * initCamera. The record button either starts an AVRecorder and playback together on a background
 * thread or stops both. If the audio ends during recording, the recorder stops and the next screen
 * opens. The flags isPlaying and isRecording and the Timer that drives the progress bar are shared
 * by these paths.
 */
package com.ats.voicy;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ats.glcameramix.camera.AbstractCamera;
import com.ats.glcameramix.camera.CameraProperties;
import com.ats.glcameramix.camera.CameraPropertiesTest;
import com.ats.glcameramix.camera.OldCamera;
import com.ats.glcameramix.gles.BufferContextSurface;
import com.ats.glcameramix.gles.EGLContextFactory;
import com.ats.glcameramix.gles.InitializeRenderer;
import com.ats.glcameramix.gles.OnAspectRatioChangedCallback;
import com.ats.glcameramix.gles.animation.AnimationRenderer;
import com.ats.glcameramix.gles.watermark.Model;
import com.ats.glcameramix.gles.watermark.TextureUtils;
import com.ats.glcameramix.gles.watermark.WatermarkRenderer;
import com.ats.glcameramix.media.AVRecorder;
import com.ats.glcameramix.utils.Size;
import com.ats.glcameramix.utils.UiUtils;
import com.ats.glcameramix.widget.AspectRatioGlSurfaceView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NewVideoRecordActivity extends AppCompatActivity implements OnAspectRatioChangedCallback{
	private static final int BITMAPS_LENGTH = 1;
	/**
	 * Frame rate given to setSpeed on both animation renderers.
	 */
	public static final int FPS = 30;
	private RecyclerView recyclerView;
	private String audioSamplePath;
	/**
	 * Read from the intent with a default of 0 and passed on unchanged to ViewAndShareActivity.
	 */
	float audio_duration = 0;
	private AVRecorder avRecorder;
	private String recordedFilePath;
	private AspectRatioGlSurfaceView glSurfaceView;

	private Button cameraBtn, recordBtn, audioPlayBtn, flashBtn;
	private Button animBtn;
	private BufferContextSurface bindContextHolder;
	private WatermarkRenderer watermarkRenderer;
	private AbstractCamera cameraController;
	/**
	 * True while audio plays from this screen. It is set on the recording thread as well as the UI
	 * thread, and handlePause clears it.
	 */
	private boolean isPlaying = false;
	CameraProperties cameraProperties;

	String audio_path, audio_name, user_name, audio_id, songCategory, sbsid, dubSource;
	/**
	 * Two renderers run the same animation: the camera one draws in the preview only while
	 * recording, and the recorder one always draws into the encoded video.
	 */
	public static AnimationRenderer animationRendererForCamera;
	public static AnimationRenderer animationRendererForRecorder;
	int[] imageArrayList = {};

	private MediaPlayer mediaPlayer;
	/**
	 * Stream on the audio file. It is opened by setUpFiles, used as the player's data source and
	 * closed once playback has first started.
	 */
	FileInputStream is;
	Tracker mTracker;
	/**
	 * True from the moment the recorder has started on the background thread until it is stopped
	 * by the button or by audio completion.
	 */
	private boolean isRecording = false;
	private ProgressBar progressBar;
	CountDownTimer countDownTimer;
	Timer timer;
	TimerTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		UiUtils.setSystemUiFlagHideNavigation(getWindow().getDecorView());
		setContentView(R.layout.new_video_record_activity);

		// The tracker must be set before setUpPlayer, which sends an event on an
		// IllegalArgumentException.
		Application application = (Application) getApplication();
		mTracker = application.getDefaultTracker();

		audio_id = getIntent().getStringExtra("AUDIO_ID");
		audio_path = getIntent().getStringExtra("AUDIO_PATH");
		audio_name = getIntent().getStringExtra("AUDIO_NAME");
		user_name = getIntent().getStringExtra("USER_NAME");
		audio_duration = getIntent().getFloatExtra("AUDIO_DURATION", 0);
		songCategory = getIntent().getStringExtra("SONG_CATEGORY");
		sbsid = getIntent().getStringExtra("SBSID");
		dubSource = getIntent().getStringExtra("DUB_SOURCE");

		// Order matters: setUpPlayer reads the stream that setUpFiles opens, and it finds null if
		// the open failed.
		setUpFiles();
		setUpPlayer();

		glSurfaceView = (AspectRatioGlSurfaceView) findViewById(R.id.glSurfaceView);
		recordBtn = (Button) findViewById(R.id.startRecord);
		cameraBtn = (Button) findViewById(R.id.cam);
		flashBtn = (Button) findViewById(R.id.flashBtn);
		animBtn = (Button) findViewById(R.id.anim);
		audioPlayBtn = (Button) findViewById(R.id.play);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setProgress(0);
		animBtn.setVisibility(View.GONE);

		recyclerView = (RecyclerView) findViewById(R.id.horizontalList);
		// Three vertical columns for the frame list, which starts hidden.
		StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setVisibility(View.GONE);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayout);

		relativeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(recyclerView.getVisibility() == View.VISIBLE) {
					slideDownAnimation();
				}
				// Returning false leaves the touch unconsumed, so other handlers still receive it.
				return false;
			}
		});

		if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			cameraBtn.setVisibility(View.VISIBLE);
		} else {
			cameraBtn.setVisibility(View.GONE);
		}
		flashBtn.setVisibility(View.INVISIBLE);
		// Open camera
		initCamera();
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop branch: restore the buttons, pause and rewind the audio, stop the recorder
				// and turn off the preview overlay. The next screen does not open here, only on
				// audio completion.
				if(isRecording) {
					audioPlayBtn.setVisibility(View.VISIBLE);
					if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
						cameraBtn.setVisibility(View.VISIBLE);
					} else {
						cameraBtn.setVisibility(View.GONE);
					}

					recordBtn.setBackgroundResource(R.drawable.camera_ico);
					handlePause();
					if (avRecorder != null) {
						avRecorder.stop();
						isRecording = false;
						countDownTimer = null;
					}
					animationRendererForCamera.setDraw(false);
				} else {
					if(isPlaying) {
						handlePause();
					}
					if(recyclerView.getVisibility() == View.VISIBLE) {
						recyclerView.setVisibility(View.GONE);
					}
					recordBtn.setBackgroundResource(R.drawable.video_pause);
					audioPlayBtn.setVisibility(View.GONE);
					cameraBtn.setVisibility(View.GONE);
					// Recording has started, so the overlay animation is switched on in the preview.
					animationRendererForCamera.setDraw(true);
					// The recorder is built and started off the UI thread. isPlaying and
					// isRecording only become true at the end of this thread, so the button
					// takes no tap until then.
					recordBtn.setEnabled(false);
					new Thread() {
						@Override
						public void run() {
							// The encoded video is 404x720 at the camera's frame rate, with
							// 2000000 as the bitrate argument. It gets the camera renderer plus
							// the recorder animation and the watermark, so both overlays end up in
							// mix.mp4 together with the audio file.
							avRecorder = new AVRecorder(cameraController.getRenderer(), new GLSurfaceView.Renderer[]{animationRendererForRecorder, watermarkRenderer}, new Size(404, 720), cameraController.getFrameRate(),
									2000000, recordedFilePath, audioSamplePath);
							mediaPlayer.start();
							avRecorder.start();
							// getDuration is in milliseconds, so the progress bar runs from 0 to
							// the clip length in ms.
							progressBar.setMax(mediaPlayer.getDuration());
							startTimer();
							isPlaying = true;
							isRecording = true;
							closeInputStream();
							// Views may only be changed on the UI thread, so the button is
							// re-enabled through post.
							recordBtn.post(new Runnable() {
								@Override
								public void run() {
									recordBtn.setEnabled(true);
								}
							});
						}
					}.start();
				}
			}
		});
		// Audio end is also the end of a recording. It stops the recorder and moves on. During a
		// plain preview playback it only resets the progress bar and the play icon.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				stopTimer();
				isPlaying = false;
				if(isRecording) {
					animationRendererForCamera.setDraw(false);
					avRecorder.stop();
					isRecording = false;
					navigateToViewAndShareActivity();
				} else {
					progressBar.setProgress(0);
					audioPlayBtn.setBackgroundResource(R.drawable.play_ico_medium);
				}
			}
		});

		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// onCamResume after the switch restarts the preview with the newly selected
				// camera.
				cameraController.switchCamera();
				cameraController.onCamResume();
			}
		});

		flashBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(cameraProperties.isFlash()) {
					cameraProperties.setFlash(false);
				} else {
					cameraProperties.setFlash(true);
				}
			}
		});

		animBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				slideUpAnimation();
			}
		});

		audioPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The audio preview toggles play and pause. Pausing also rewinds to 0, so the next
				// play starts from the beginning.
				if(isPlaying) {
					handlePause();
				} else {
					mediaPlayer.start();
					progressBar.setMax(mediaPlayer.getDuration());
					startTimer();
					isPlaying = true;
					audioPlayBtn.setBackgroundResource(R.drawable.pause_ico_medium);
					closeInputStream();
				}
			}
		});
	}

	/**
	 * Creates a new Timer on each call. Starting at once and then every 50 ms, it copies the
	 * player position into the progress bar, for example 3000 at 3 s into a clip. stopTimer
	 * cancels the current one.
	 */
	private void startTimer () {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				progressBar.setProgress(mediaPlayer.getCurrentPosition());
			}
		};
		timer.schedule(task, 0, 50);
	}

	private void stopTimer () {
		// Null checks cover calls made before any timer has been started.
		if(task != null) {
			task.cancel();
		}
		if(timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Decodes each file of the directory into the slot with the same index. An empty directory
	 * gives a zero-length array. A path that is not a readable directory makes listFiles return
	 * null, and the caught NullPointerException then returns null. Files that BitmapFactory cannot
	 * decode leave null slots.
	 */
	public Bitmap[] loadBitmaps(File file) {
		System.out.println("file load bitmap called");
		Bitmap[] bitmaps = null;
		try {
			File[] files = file.listFiles();
			bitmaps = new Bitmap[files.length];
			if (files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					File fil = files[i];
					System.out.println("file load bitmap " + fil.getAbsolutePath());
					if (fil.getAbsolutePath() != null) {
						bitmaps[i] = BitmapFactory.decodeFile(fil.getAbsolutePath());
					}
					System.out.println("file index  " + i + "bitmap > " + bitmaps[i]);
				}
			}
		} catch (NullPointerException e) {

		}
		return bitmaps;
	}

	/**
	 * Prepares synchronously from the file descriptor. A null stream ends in a caught
	 * NullPointerException and leaves the player unprepared. An IOException is rethrown unchecked.
	 * An IllegalArgumentException shows a toast and sends an analytics event with the audio path
	 * as its action.
	 */
	private void setUpPlayer(){
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(is.getFD());
			mediaPlayer.prepare();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (NullPointerException npe){
			System.out.println("Exception >>> " + npe.getMessage());
		} catch (IllegalArgumentException e) {
			Toast.makeText(getApplicationContext(), "Sound incomplete dowload. Try again ", Toast.LENGTH_LONG).show();
			mTracker.send(new HitBuilders.EventBuilder("IllegalArgumentException : ", audioSamplePath)
					.setLabel("NewVideoRecordActivity")
					.build());
		}
	}

	private void setUpFiles() {
		// If opening fails, the exception is printed and is stays null.
		audioSamplePath = audio_path;
		try {
			File audioPath = new File(audioSamplePath);
			is = new FileInputStream(audioPath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Every recording writes to the same mix.mp4 in the Dub_My_Selfi folder on external
		// storage.
		recordedFilePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi" + File.separator + "mix.mp4").getAbsolutePath();
	}

	private void closeInputStream () {
		try {
			is.close();
		} catch (IOException e) {

		} catch (NullPointerException e) {
			
		}
	}

	/**
	 * Carries every incoming extra forward and adds OUTPUT_VIDEO_PATH. finish removes this screen
	 * from the back stack.
	 */
	private void navigateToViewAndShareActivity() {
		Intent intent = new Intent(getApplicationContext(), ViewAndShareActivity.class);
		intent.putExtra("USER_NAME", user_name);
		intent.putExtra("AUDIO_ID", audio_id);
		intent.putExtra("AUDIO_NAME", audio_name);
		intent.putExtra("AUDIO_PATH", audio_path);
		intent.putExtra("OUTPUT_VIDEO_PATH", recordedFilePath);
		intent.putExtra("AUDIO_DURATION", audio_duration);
		intent.putExtra("SONG_CATEGORY", songCategory);
		intent.putExtra("SBSID",sbsid);
		intent.putExtra("DUB_SOURCE",dubSource);
		startActivity(intent);
		finish();
	}

	@Override
	public void onAspectRatioChanged() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dubshoot_watermark);
		// The texture keeps the bitmap's width-to-height ratio, and 404x720 matches the recorder's
		// output size.
		watermarkRenderer.setModel(new Model(TextureUtils.loadTexture(bitmap, false), bitmap.getWidth() / (float) bitmap.getHeight(), 404, 720, 0.3f, -0.7f));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length; i++) {
			// Anything above PERMISSION_DENIED means granted. Any other permission in the
			// result finishes the activity.
			if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] > PackageManager.PERMISSION_DENIED) {
				// The camera is rebuilt after the grant before its preview is started.
				initCamera();
				cameraController.startPreview();
			} else {
				finish();
			}
		}
	}

	/**
	 * Keeping the EGL context across pauses preserves GL state. The front camera is the default
	 * when the device has one. The GL view creates its contexts through a factory given the
	 * context of a 1x1 buffer surface. The preview renderers are the camera animation, the
	 * watermark (also used by the recorder) and an InitializeRenderer wrapping the recorder
	 * animation.
	 */
	private void initCamera() {
		glSurfaceView.setPreserveEGLContextOnPause(true);
		CameraProperties cameraProperties = new CameraPropertiesTest().get();

		if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			AbstractCamera.currentCamID = Camera.CameraInfo.CAMERA_FACING_FRONT;
			cameraBtn.setVisibility(View.VISIBLE);
		} else {
			AbstractCamera.currentCamID = Camera.CameraInfo.CAMERA_FACING_BACK;
			cameraBtn.setVisibility(View.GONE);
		}

		animationRendererForCamera = new AnimationRenderer();
		animationRendererForCamera.setSpeed(FPS);
		animationRendererForRecorder = new AnimationRenderer();
		animationRendererForRecorder.setDraw(true);
		animationRendererForRecorder.setSpeed(FPS);
		bindContextHolder = new BufferContextSurface(1, 1, EGL14.EGL_NO_CONTEXT, GLES20.GL_TEXTURE_2D);
		watermarkRenderer = new WatermarkRenderer();
		glSurfaceView.setEGLContextFactory(new EGLContextFactory(bindContextHolder.getKhronosContext()));
		cameraController = new OldCamera(this, glSurfaceView, cameraProperties, new GLSurfaceView.Renderer[]{animationRendererForCamera, watermarkRenderer, new InitializeRenderer(animationRendererForRecorder)});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cameraController != null) {
			cameraController.onCamResume();
		}
		mTracker.setScreenName("VideoRecordActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (cameraController != null) {
			cameraController.onCamPause();
		}
		// Leaving the screen also stops and rewinds the audio.
		handlePause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The hide flags are applied again on each focus change, since the system bars can
		// reappear.
		getWindow().getDecorView().setSystemUiVisibility(UiUtils.getHideBottomSystemUiFlag());
	}

	/**
	 * Synchronized because it is called from both the UI thread and the recording thread.
	 * isPlaying ends false even when nothing was playing.
	 */
	private synchronized void handlePause() {
		audioPlayBtn.setBackgroundResource(R.drawable.play_ico_medium);
		if(mediaPlayer != null) {
			if(isPlaying) {
				mediaPlayer.pause();
				mediaPlayer.seekTo(0);
				progressBar.setProgress(0);
				stopTimer();
			}
		}
		isPlaying = false;
	}

	/**
	 * Showing the frame list hides the record, play and camera buttons. slideDownAnimation shows
	 * them again.
	 */
	public void slideUpAnimation(){
		if(recyclerView.getVisibility() == View.GONE){
			recyclerView.setVisibility(View.VISIBLE);
			cameraBtn.setVisibility(View.GONE);
			audioPlayBtn.setVisibility(View.GONE);
			recordBtn.setVisibility(View.GONE);
			Animation aniSlide = AnimationUtils.loadAnimation(this,R.anim.slide_layout);
			aniSlide.reset();
			recyclerView.startAnimation(aniSlide);
		}
	}

	public void slideDownAnimation(){
		if(recyclerView.getVisibility() == View.VISIBLE){
			Animation aniSlide = AnimationUtils.loadAnimation(this,R.anim.slide_down);
			aniSlide.reset();
			recyclerView.startAnimation(aniSlide);
			recyclerView.setVisibility(View.GONE);
			cameraBtn.setVisibility(View.VISIBLE);
			audioPlayBtn.setVisibility(View.VISIBLE);
			recordBtn.setVisibility(View.VISIBLE);
		}
	}
}
