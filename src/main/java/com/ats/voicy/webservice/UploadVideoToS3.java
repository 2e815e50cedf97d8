/*
 * uploadVideo builds an S3 client from Cognito credentials, with the region, identity pool and
 * bucket taken from resources, and shows a progress dialog. It then writes a thumbnail from the
 * video, starts the thumbnail upload and starts the video upload with a listener. When the video
 * upload completes, ExecuteService records it with the web service, adding the user name and
 * e-mail from the prefs, and a toast reports the result. The dialog is dismissed either on a
 * failed transfer or when ExecuteService finishes.
 */
package com.ats.voicy.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.ats.voicy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a dub video, and a thumbnail made from it, to S3 the way SongUpload uploads a sound,
 * then records the video with RequestService.uploadVideo and tells the user the result.
 */
public class UploadVideoToS3 {

    Context context;
    Activity activity;
    /**
     * Created and shown in uploadVideo and dismissed by the transfer listener or by
     * ExecuteService, so it spans the whole upload.
     */
    ProgressDialog progressBar;

    public UploadVideoToS3(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void uploadVideo(final String title, String remoteFileName, String localPath, final String category, final String sbsid) {
        Resources res = context.getResources();
        Regions region = Regions.fromName(res.getString(R.string.aws_region));
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context, res.getString(R.string.aws_identity_pool_id), region);
        AmazonS3 s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(region));
        TransferUtility transferUtility = new TransferUtility(s3, context);
        String bucket = res.getString(R.string.aws_s3_bucket);

        progressBar = new ProgressDialog(activity);
        progressBar.setMessage("uploading video...");
        progressBar.setCancelable(false);
        progressBar.show();

        // The feeds name a video's thumbnail like the video with .jpg; none is sent when the video gives no frame.
        // The backend is sent the names under videos/ and videothumburl/: VideosModel puts the CDN's folders before them.
        String thumbName = remoteFileName.replace(".mp4", ".jpg");
        File thumb = getThumbnail(localPath, thumbName);
        // An empty name goes to the backend when no thumbnail file could be made.
        final String uploadedThumb = thumb == null ? "" : thumbName;
        if (thumb != null) {
            // The thumbnail upload has no listener; recording the video waits only on the video
            // transfer.
            transferUtility.upload(bucket, "videothumburl/" + thumbName, thumb, CannedAccessControlList.PublicRead);
        }
        transferUtility.upload(bucket, "videos/" + remoteFileName, new File(localPath), CannedAccessControlList.PublicRead)
                .setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        System.out.println("Video upload state >> " + state);
                        if (state == TransferState.COMPLETED) {
                            // The arguments are in the order ExecuteService reads them: file name,
                            // thumbnail name, title, category, sbsid.
                            new ExecuteService().execute(remoteFileName, uploadedThumb, title, category, sbsid);
                        } else if (state == TransferState.FAILED) {
                            progressBar.dismiss();
                            Toast.makeText(context, "Upload failed...try Again", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        // Only logged; the dialog is dismissed on the FAILED state, not here.
                        System.out.println("Video upload error >> " + ex.getMessage());
                    }
                });
    }

    private File getThumbnail(String videoPath, String name) {
        // Null when no frame can be taken from the video, which means no thumbnail is sent.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 80, written to the app cache under the remote thumbnail name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            // A write error is treated like a missing frame.
            return null;
        }
        return file;
    }

    /** Records the uploaded video with the web service and shows the result. */
    private class ExecuteService extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                // Places the prefs' USER_NAME and EMAIL between the title and the category; either
                // is null if never saved.
                return new RequestService(context).uploadVideo(params[0], params[1], params[2],
                        preferences.getString("USER_NAME", null), preferences.getString("EMAIL", null), params[3], params[4]);
            } catch (SocketTimeoutException e) {
                // A timeout gives a null result, which shows the failure message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.dismiss();
            String message = "Unable to upload video";
            try {
                // Success needs Status "1". A null result, a reply that is not JSON or one missing
                // Status keeps the failure message.
                if (result != null && new JSONObject(result).getString("Status").equals("1")) {
                    message = "Video uploaded successfully";
                }
            } catch (JSONException e) {
                System.out.println("Video upload >> " + e.getMessage());
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
