/*
 * Every button press first passes the network check in onClick. E-mail login and sign-up start
 * LoginTask directly. Google sign-in returns through onActivityResult, which builds a UserModel
 * and starts LoginTask. Facebook results go through callbackManager to requestFacebookProfile,
 * which fetches the profile and then starts LoginTask. LoginTask picks the endpoint from whether
 * it was given a user, parses the reply and fetches the picture in the background, then writes the
 * prefs on the UI thread.
 */
package com.ats.voicy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ats.model.UserModel;
import com.ats.voicy.webservice.RequestService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in screen: e-mail and password (checked by userLogin), sign-up with e-mail and password,
 * Google or Facebook (registered by loginOrSignUpServiceCall). On success it writes the login prefs
 * and the profile picture (cache/profilepic.jpg) that AccountActivity shows, and returns.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Separates the Google sign-in result in onActivityResult; any other request code is handed to
     * the Facebook callback manager.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    EditText editEmail, editPassword;
    SharedPreferences preferences;
    CallbackManager callbackManager;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mTracker = ((Application) getApplication()).getDefaultTracker();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Fills the static typefaces in Utils, so it must run before the setTypeface calls below.
        new Utils(getApplicationContext());

        editEmail = (EditText) findViewById(R.id.email);
        editPassword = (EditText) findViewById(R.id.password);
        editEmail.setTypeface(Utils.typeface_karla_regular);
        editPassword.setTypeface(Utils.typeface_karla_regular);
        // All four buttons share this activity as listener, and onClick dispatches on the view id.
        for (int id : new int[]{R.id.login, R.id.signup, R.id.google, R.id.facebook}) {
            Button button = (Button) findViewById(id);
            button.setTypeface(Utils.typeface_karla_regular);
            button.setOnClickListener(this);
        }

        // This manager only fires the callback below if onActivityResult forwards the login result
        // to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestFacebookProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                System.out.println("Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                System.out.println("Facebook login error >> " + error.getMessage());
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (!Utils.isNetworkConnectionAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.login_no_network, Toast.LENGTH_LONG).show();
            return;
        }
        // The e-mail is trimmed but the password is not, so spaces in a password are kept.
        String email = editEmail.getText().toString().trim();
        String password = editPassword.getText().toString();
        switch (view.getId()) {
            case R.id.login:
            case R.id.signup:
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(this, R.string.login_enter_details, Toast.LENGTH_LONG).show();
                } else if (view.getId() == R.id.login) {
                    // A null user makes LoginTask use userLogin instead of the sign-up call.
                    new LoginTask(null, email, password, null).execute();
                } else {
                    // The text before the first '@' becomes the user name; an entry with no '@' is
                    // used whole.
                    UserModel user = newUser(email.split("@")[0], email, null, null, "signup");
                    user.setPassword(password);
                    new LoginTask(user, email, password, null).execute();
                }
                break;
            case R.id.google:
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail().requestProfile().build();
                startActivityForResult(GoogleSignIn.getClient(this, gso).getSignInIntent(), RC_GOOGLE_SIGN_IN);
                break;
            case R.id.facebook:
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            try {
                // getResult throws ApiException when sign-in failed or was cancelled. The account
                // id is passed as googleId so it is saved to the prefs.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                Uri photo = account.getPhotoUrl();
                UserModel user = newUser(account.getDisplayName(), account.getEmail(), account.getId(),
                        photo == null ? null : photo.toString(), "google");
                new LoginTask(user, account.getEmail(), null, account.getId()).execute();
            } catch (ApiException e) {
                System.out.println("Google sign-in failed >> " + e.getStatusCode());
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
            }
        } else {
            // Needed so the Facebook LoginManager callback registered in onCreate receives its
            // result.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void requestFacebookProfile(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                System.out.println("Facebook profile >> " + object);
                // A null object means the Graph request returned no profile.
                if (object == null) {
                    Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                String photoUrl = null;
                try {
                    // Without a picture in the reply, photoUrl stays null in the UserModel.
                    photoUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                } catch (JSONException e) {
                    // no picture in the profile
                }
                // optString gives an empty string for a missing e-mail, and that empty string is
                // what LoginTask sends and keeps.
                String email = object.optString("email");
                new LoginTask(newUser(object.optString("name"), email, object.optString("id"), photoUrl, "facebook"),
                        email, null, null).execute();
            }
        });
        Bundle parameters = new Bundle();
        // Asks Graph for exactly the fields read above, including a large picture.
        parameters.putString("fields", "id,name,email,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private UserModel newUser(String name, String email, String id, String photoUrl, String loginWith) {
        UserModel user = new UserModel();
        user.setUserName(name);
        user.setEmailAddress(email);
        user.setGoogleOrFbId(id);
        user.setPhotoUrl(photoUrl);
        user.setLoginWith(loginWith);
        // Null when no DEVICE_ID has been stored.
        user.setDeviceId(preferences.getString("DEVICE_ID", null));
        return user;
    }

    /**
     * Called from doInBackground, so the download runs off the UI thread. Each login overwrites
     * the same cache file.
     */
    private void saveProfilePic(String photoUrl) {
        try {
            InputStream in = new URL(photoUrl).openStream();
            FileOutputStream out = new FileOutputStream(new File(getCacheDir(), "profilepic.jpg"));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            System.out.println("Profile pic download failed >> " + e.getMessage());
        }
    }

    /**
     * Checks the user at the server (userLogin when user is null, else loginOrSignUpServiceCall);
     * on a reply with Status "1" and the user ({"User":{"userName","eMail","PhotoURL"}}) saves the
     * profile picture, writes the prefs and finishes.
     */
    private class LoginTask extends AsyncTask<Void, Void, String> {

        UserModel user;
        /**
         * email starts as the typed or provider address and is replaced by the server's eMail.
         * userName and photoUrl are set in doInBackground and read in onPostExecute.
         */
        String email, password, googleId, userName, photoUrl;
        /**
         * Set only after the reply's user fields have parsed; onPostExecute decides between saving
         * and showing an error by this flag alone.
         */
        boolean success;
        ProgressDialog dialog;

        LoginTask(UserModel user, String email, String password, String googleId) {
            this.user = user;
            this.email = email;
            this.password = password;
            this.googleId = googleId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage("Please wait......");
            // Not cancelable, so the user cannot leave the screen mid-request.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            RequestService requestService = new RequestService(getApplicationContext());
            String output = user == null ? requestService.userLogin(email, password)
                    : requestService.loginOrSignUpServiceCall(user);
            System.out.println("Login response >> " + output);
            // A missing reply gives onPostExecute a null message, which shows the generic
            // login_failed text.
            if (output == null) {
                return null;
            }
            try {
                JSONObject reply = new JSONObject(output);
                if (!"1".equals(reply.optString("Status"))) {
                    // The server's Message is shown as the error; an empty or missing one falls
                    // back to login_failed.
                    return reply.optString("Message");
                }
                JSONObject replyUser = reply.getJSONObject("User");
                userName = replyUser.getString("userName");
                email = replyUser.getString("eMail");
                // optString gives an empty string when PhotoURL is absent, so no picture is
                // fetched and an empty PHOTO_URL is stored.
                photoUrl = replyUser.optString("PhotoURL");
                if (!TextUtils.isEmpty(photoUrl)) {
                    saveProfilePic(photoUrl);
                }
                success = true;
            } catch (JSONException e) {
                // A reply that is not JSON, or has no User object or user fields, leaves success
                // false and shows the generic failure.
                System.out.println("Login response not JSON >> " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            dialog.dismiss();
            if (!success) {
                Toast.makeText(LoginActivity.this, TextUtils.isEmpty(message) ? getString(R.string.login_failed) : message,
                        Toast.LENGTH_LONG).show();
                return;
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("LOGIN_STATUS", true);
            editor.putString("USER_NAME", userName);
            editor.putString("EMAIL", email);
            editor.putString("PHOTO_URL", photoUrl);
            // PASSWORD is stored only for e-mail login or sign-up, and GOOGLE_ID only for Google
            // sign-in. Keys not written keep their earlier values.
            if (password != null) {
                editor.putString("PASSWORD", password);
            }
            if (googleId != null) {
                editor.putString("GOOGLE_ID", googleId);
            }
            // commit writes synchronously, so the prefs are stored before the result is set and
            // the screen closes.
            editor.commit();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view on each resume, not only on first creation.
        mTracker.setScreenName("LoginActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
