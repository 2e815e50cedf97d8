/*
 * Shows animation-frame thumbnails in a RecyclerView and, on tap, loads the chosen frame set into
 * the two animation renderers of NewVideoRecordActivity. Tapping row 0 turns camera drawing off.
 * Any other row looks for that row's extracted frame folder, and unpacks it first on a background
 * UnzipTask when it is missing. loadFrame then reads the folder's images and gives the same model
 * to the camera and recorder renderers. Image resources come from drawableImageArray and frame
 * names from zipList, both indexed by row position, so the two must line up.
 */
package com.ats.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.renderscript.Float3;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ats.glcameramix.gles.animation.AnimationModelsBuilder;
import com.ats.model.FramesItem;
import com.ats.voicy.NewVideoRecordActivity;
import com.ats.voicy.NewVideoRecordHelper;
import com.ats.voicy.R;

import java.io.File;
import java.util.ArrayList;

public class AnimListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Supplies the zip list, the extraction folder and the unzip step, and is shared with each
     * UnzipTask.
     */
    NewVideoRecordHelper helper;

    /**
     * Holds one drawable resource per row; its length alone sets the row count.
     */
    int drawableImageArray[] = new int[0];
    /**
     * Frame archives read from assets once in the constructor; a row's position picks its entry,
     * except row 0, which never reads it.
     */
    ArrayList<FramesItem> zipList;
    LayoutInflater mInflater;
    SharedPreferences preferences;

    public AnimListAdapter(Context context, NewVideoRecordHelper helper) {
        this.context = context;
        this.helper = helper;
        zipList = helper.readZipFilesFromAssets();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return drawableImageArray.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never reuses a holder bound for one
        // position at another.
        return position;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        imageViewHolder.bindView(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Replaces the constructor's context with the parent's; the click handlers cast context to
        // NewVideoRecordActivity, so the list must sit inside that activity.
        context = parent.getContext();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView;
        itemView = mInflater.inflate(R.layout.image_list_item, null);
        return new ImageViewHolder(itemView);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public ProgressBar progressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // The item view's listener is the empty onClick below; taps are handled by the
            // listener that bindView puts on the image.
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }

        /**
         * Sets the row's image and its tap action. The frame folder is the zip entry's frame name
         * under the helper's extraction path, and whether it exists decides between unzipping
         * first and loading at once.
         */
        public void bindView(int position) {
            imageView.setImageResource(drawableImageArray[position]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    System.out.println("List Position >> " + position);
                    if (position == 0) {
                        // Row 0 stops the camera overlay instead of loading frames.
                        NewVideoRecordActivity.animationRendererForCamera.setDraw(false);
                        ((NewVideoRecordActivity) context).slideDownAnimation();
                    } else {
                        String frameName = zipList.get(position).getFrameName();
                        System.out.println(" Frame Name >> " + frameName);

                        String path = helper.getFramesExtractedPath().getAbsolutePath() + File.separator + frameName;
                        File pngFrameFilePath = new File(path);
                        // A missing folder means the archive has not been unpacked; the task loads
                        // the frames itself once extraction succeeds, so loadFrame is not called
                        // here.
                        if (!pngFrameFilePath.exists()) {
                            System.out.println(" Frame Name >> pref " + helper.getFramesExtractedPath().getAbsolutePath() + File.separator + frameName);

                            UnzipTask task = new UnzipTask(zipList.get(position), progressBar);
                            task.execute();
                        } else {
                            loadFrame(frameName);
                            ((NewVideoRecordActivity) context).slideDownAnimation();

                        }
                    }

                }
            });
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Unpacks one frame archive off the main thread and shows the row's progress bar meanwhile.
     */
    public class UnzipTask extends AsyncTask<Void, Integer, Boolean> {

        private String fileName;
        private ProgressBar progressBar;
        private String strDownloadPath;
        private String strUnzipPath;
        private PowerManager.WakeLock mWakeLock;
        private SharedPreferences preferences;
        private FramesItem item;

        public UnzipTask(FramesItem item, ProgressBar bar) {
            fileName = item.getFrameName();
            this.item = item;
            progressBar = bar;
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            return helper.unzipFolder(fileName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean unzipped) {

            // A null result shows an error toast; a false result does nothing further, so the
            // progress bar stays visible.
            if (unzipped == null) {
                Toast.makeText(context, "Error in file extraction", Toast.LENGTH_SHORT).show();
            } else {
                if (unzipped) {
                    // Records the archive name as extracted in the default preferences.
                    preferences.edit().putInt(fileName, 1).commit();
                    progressBar.setVisibility(View.GONE);
                    loadFrame(fileName);
                    ((NewVideoRecordActivity) context).slideDownAnimation();

                }
            }
        }
    }

    /**
     * Builds one animation model from every image in the frame folder and gives it to both
     * renderers. The folder must exist, because its file count sets the speed.
     */
    public void loadFrame(String frameName) {
        String path = helper.getFramesExtractedPath().getAbsolutePath() + File.separator + frameName;
        File pngFrameFilePath = new File(path);

        System.out.println(" Frame Name >> png file path " + pngFrameFilePath.getAbsolutePath());

        File fileArray[] = pngFrameFilePath.listFiles();

        System.out.println(" Frame Name >> file length " + fileArray.length);
        System.out.println(" Frame Name >> bitmap array " + ((NewVideoRecordActivity) context).loadBitmaps(pngFrameFilePath));

        // Camera drawing is switched off while both model sets are replaced and switched on again
        // once both are set.
        NewVideoRecordActivity.animationRendererForCamera.setDraw(false);

        // Both renderers get models of the same bitmaps at 404 by 720, placed at the origin with
        // unit scale, so preview and recording show the same overlay.
        NewVideoRecordActivity.animationRendererForCamera.setModels(new AnimationModelsBuilder()
                .withBitmaps(((NewVideoRecordActivity) context).loadBitmaps(pngFrameFilePath))
                .width(404)
                .height(720)
                .x(0.0f)
                .y(0.0f)
                .scale(new Float3(1f, 1f, 1f))
                .build());
        NewVideoRecordActivity.animationRendererForRecorder.setModels(
                new AnimationModelsBuilder()
                        .withBitmaps(((NewVideoRecordActivity) context).loadBitmaps(pngFrameFilePath))
                        .width(404)
                        .height(720)
                        .x(0.0f)
                        .y(0.0f)
                        .scale(new Float3(1f, 1f, 1f))
                        .build()

        );

        NewVideoRecordActivity.animationRendererForCamera.setDraw(true);
        // About 30 draw calls per pass over the files, and at least one call per file. For
        // example, 10 files give 3, 12 give 3 (2.5 rounded), and 31 or more give 1.
        int time = Math.max(1, Math.round(30f / fileArray.length));

        // The same step count goes to both renderers so the recorded animation keeps the preview's
        // pace.
        NewVideoRecordActivity.animationRendererForCamera.setSpeed(time);
        NewVideoRecordActivity.animationRendererForRecorder.setSpeed(time);

    }
}
