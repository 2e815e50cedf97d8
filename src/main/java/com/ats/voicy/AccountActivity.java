/*
 * Account screen that shows the sign-in state, a cached round profile photo and buttons to other
 * screens. onCreate reads LOGIN_STATUS from the default shared preferences into login_status and
 * styles the screen for signed-in or signed-out use. onClick routes each button, and several of
 * its choices depend on that flag. Logging out clears the stored user keys, the cached photo file
 * and the Google and Facebook sessions, and resets the widgets in place. onResume compares the
 * cached flag with the stored one and rebuilds the activity when they differ, so a change made on
 * another screen shows on return.
 */
package com.ats.voicy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.File;

public class AccountActivity extends Activity implements View.OnClickListener {

    SharedPreferences preferences;
    Bitmap circleBitmap = null;
    ImageView imageView;
    /**
     * Path of the cached profile photo. deleteProfilePic builds the same path from the cache
     * directory and file name separately, so both must change together.
     */
    String localProfilePicPath = "";
    /**
     * Snapshot of LOGIN_STATUS taken in onCreate. Logout sets it false directly, and onResume uses
     * it to detect changes made elsewhere.
     */
    boolean login_status;
    Uri uri;
    Button btn_login;
    Button btn_logout;
    /**
     * The app's Application instance: onCreate takes the analytics tracker from it, and
     * logOutWithGmail stores its new GoogleApiClient on it.
     */
    Application application;
    Tracker mTracker;
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        application = (Application) getApplication();
        mTracker = application.getDefaultTracker();
        localProfilePicPath = getApplicationContext().getCacheDir() + File.separator + "profilepic.jpg";

        imageView = (ImageView) findViewById(R.id.imageView);
        btn_login = (Button) findViewById(R.id.login);
        btn_logout = (Button) findViewById(R.id.logout);
        Button btn_upload = (Button) findViewById(R.id.uploadmusic);
        Button btn_language = (Button) findViewById(R.id.changelanguage);
        Button btn_mysounds = (Button) findViewById(R.id.mysounds);
        Button btn_mydubs = (Button) findViewById(R.id.mydubs);
        Button btn_myvideos = (Button) findViewById(R.id.myvideos);
        Button btn_rateapp = (Button) findViewById(R.id.rateapp);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        login_status = preferences.getBoolean("LOGIN_STATUS", false);

        // loads the shared typefaces
        new Utils(getApplicationContext());

        // These reads depend on the Utils construction just above having run first.
        btn_login.setTypeface(Utils.typeface_karla_regular);
        btn_upload.setTypeface(Utils.typeface_karla_regular);
        btn_language.setTypeface(Utils.typeface_karla_regular);
        btn_mysounds.setTypeface(Utils.typeface_karla_regular);
        btn_mydubs.setTypeface(Utils.typeface_karla_regular);
        btn_myvideos.setTypeface(Utils.typeface_karla_regular);
        btn_rateapp.setTypeface(Utils.typeface_karla_regular);
        btn_logout.setTypeface(Utils.typeface_karla_regular);

        btn_upload.setOnClickListener(this);
        btn_language.setOnClickListener(this);
        btn_mysounds.setOnClickListener(this);
        btn_mydubs.setOnClickListener(this);
        btn_myvideos.setOnClickListener(this);
        btn_rateapp.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        // When signed in, the login button becomes a disabled, transparent label showing the
        // stored user name, and the logout button appears. When signed out, the styled LOGIN
        // button and the default avatar are restored.
        if (login_status) {
            btn_login.setBackgroundColor(Color.TRANSPARENT);
            btn_login.setTextColor(getResources().getColor(R.color.color_primary_text));
            btn_login.setText(preferences.getString("USER_NAME", null));
            btn_login.setEnabled(false);
            btn_logout.setVisibility(View.VISIBLE);
            // Only the cached file is shown; nothing is downloaded here.
            checkForProfilePic();
        } else {
            btn_login.setBackgroundResource(R.drawable.button_bg);
            btn_login.setTextColor(Color.WHITE);
            btn_login.setText("LOGIN");
            btn_login.setTypeface(Utils.typeface_karla_regular);
            btn_login.setEnabled(true);
            btn_logout.setVisibility(View.GONE);
            imageView.setBackgroundResource(R.drawable.avatar);
        }
    }

    /**
     * Loads the file and draws it as a 200x200 circle. The image is scaled to 200x200 without
     * keeping its aspect ratio, then painted through a clamped BitmapShader as a circle of radius
     * 100 centred at (100,100) on a fresh ARGB_8888 bitmap, which leaves the corners transparent.
     * If decoding fails because the file is missing or unreadable, decodeFile returns null and the
     * view is left unchanged.
     */
    private void setProfilePic(String photoPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        if (bitmap != null) {
            Bitmap image = Bitmap.createScaledBitmap(bitmap, 200, 200, false);

            circleBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

            BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);

            Canvas c = new Canvas(circleBitmap);
            c.drawCircle(100, 100, 100, paint);

            imageView.setImageBitmap(circleBitmap);
        }
    }

    /**
     * Shows the cached photo only when PHOTO_URL is a non-empty string and the cache file exists;
     * otherwise the image view keeps whatever the layout gives it.
     */
    private void checkForProfilePic() {
        String photoUrl = preferences.getString("PHOTO_URL", null);
        if (photoUrl != null && !photoUrl.equals("")) {
            File file = new File(localProfilePicPath);
            if (file.exists()) {
                setProfilePic(localProfilePicPath);
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; an id with no case does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changelanguage:
                Intent inLang = new Intent(getApplicationContext(), LanguageListActivity.class);
                startActivity(inLang);
                break;
            case R.id.login:
                // Matches the disabled state set in onCreate: a signed-in user is not sent to
                // LoginActivity.
                if (!login_status) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
                break;
            case R.id.logout:
                // Each key is removed in its own editor and committed synchronously before the
                // next.
                preferences.edit().remove("LOGIN_STATUS").commit();
                preferences.edit().remove("USER_NAME").commit();
                preferences.edit().remove("PASSWORD").commit();
                preferences.edit().remove("EMAIL").commit();
                preferences.edit().remove("PHOTO_URL").commit();
                // Setting the field false keeps onResume from recreating the screen, since the
                // stored flag was just removed and now reads false too.
                login_status = false;
                btn_login.setEnabled(true);
                btn_login.setClickable(true);
                btn_login.setBackgroundResource(R.drawable.button_bg);
                btn_login.setTextColor(Color.WHITE);
                btn_login.setText("LOGIN");
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.avatar);
                deleteProfilePic();
                logOutWithGmail();
                logOutWithFacebook();
                FacebookSdk.sdkInitialize(getApplicationContext());
                LoginManager.getInstance().logOut();
                btn_logout.setVisibility(View.GONE);
                break;
            case R.id.mysounds:
                startActivity(new Intent(getApplicationContext(), MySoundsActivity.class));
                break;
            case R.id.mydubs:
                // Opens MyDubsActivity only after READ_EXTERNAL_STORAGE is granted. Dexter reports
                // the outcome later in onPermissionsChecked, and a refusal only shows a toast.
                Dexter.withActivity(this)
                        .withPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    startActivity(new Intent(getApplicationContext(), MyDubsActivity.class));
                                } else {
                                    Toast.makeText(AccountActivity.this, R.string.storage_permission_deney_message, Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .check();
                break;
            case R.id.myvideos:
                // Reads the stored flag fresh rather than using the cached login_status field.
                boolean log = preferences.getBoolean("LOGIN_STATUS", false);
                if (log) {
                    startActivity(new Intent(getApplicationContext(), MyVideosActivity.class));
                } else {
                    showAlert("Please Login to manage your uploaded dub videos");
                }
                break;
            case R.id.rateapp:
                // Tries the Play Store app's market: URI first. If no activity handles it,
                // startActivity throws ActivityNotFoundException and the web store page is opened
                // instead.
                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store off the back stack once the user leaves it, and
                // MULTIPLE_TASK with NEW_DOCUMENT opens it in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.uploadmusic:
                // Signed-out users are sent to LoginActivity instead of the upload screen.
                if (login_status) {
                    startActivity(new Intent(getApplicationContext(), ChooseToUploadActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Signs out of Google asynchronously. It replaces the shared client on the Application with a
     * new one for the sign-in API and connects it. Only once connected is signOut called, and
     * GOOGLE_ID is removed when the result arrives, whatever its status. If the connection fails
     * or is suspended nothing happens, so GOOGLE_ID stays stored.
     */
    public void logOutWithGmail() {
        application.mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Auth.GoogleSignInApi.signOut(application.mGoogleApiClient).setResultCallback(
                                new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(Status status) {
                                        preferences.edit().remove("GOOGLE_ID").commit();
                                    }
                                });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                }).addApi(Auth.GOOGLE_SIGN_IN_API).build();
        application.mGoogleApiClient.connect();
    }

    /**
     * Starts the Facebook SDK before asking LoginManager to end the session.
     */
    private void logOutWithFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
        preferences.edit().remove("").commit();
    }

    /**
     * Removes the cached profile photo if present; the result of delete is ignored.
     */
    private void deleteProfilePic() {
        File file = new File(getApplicationContext().getCacheDir(), "profilepic.jpg");
        if (file.exists())
            file.delete();
    }

    /**
     * Shows a cancelable AppCompat dialog titled Manage Videos with msg as its body; its one
     * button only dismisses it.
     */
    private void showAlert(String msg) {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        dialog.setCancelable(true); // Back or a tap outside closes it
        dialog.setTitle("Manage Videos");
        dialog.setMessage(msg);
        dialog.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is reported to analytics on every resume, not just on first creation.
        mTracker.setScreenName("AccountActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // recreate() runs onCreate again, which re-reads the flag and restyles every widget.
        if (login_status != preferences.getBoolean("LOGIN_STATUS", false)) {
            recreate(); // signed in on LoginActivity since onCreate
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
