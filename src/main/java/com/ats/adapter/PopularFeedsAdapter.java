/*
 * Shows the popular videos as a RecyclerView of thumbnails with like counts, each row using the
 * video_list_item layout and a VideoViewHolder. Tapping a thumbnail asks the fragment to record a
 * hit when the network is available, then opens PopularVideoActivity with the position and video
 * id. The list and the context are static, so every holder sees the latest adapter's list and the
 * latest parent context. Each bind also writes the bound position into
 * PopularVideosFragment.selectedPosition. AdHolder fills a native ad layout from a NativeAd and
 * registers its call-to-action button for clicks.
 */
package com.ats.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ats.model.VideosModel;
import com.ats.voicy.PopularVideosFragment;
import com.ats.voicy.R;
import com.ats.voicy.Utils;
import com.ats.voicy.PopularVideoActivity;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PopularFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LayoutInflater mInflater;
    /**
     * Static and assigned by reference in the constructor, so the list from the last created
     * adapter is the one every instance reads.
     */
    public static ArrayList<VideosModel> modelArrayList;
    /**
     * Replaced by the parent's context in onCreateViewHolder; the thumbnail click handler starts
     * activities from it.
     */
    static  Context context;
    SharedPreferences.Editor editor;
    String  videoId;
    GridView lvObj;
    ArrayList<String> videoIdList;
    PopularVideosFragment fragment;
    private static int REQUEST_FOR_ACTIVITY_CODE = 1;
    SharedPreferences preferences;
    private static View nativeAdContainer;
    private Random mRandom = new Random();
    private int VIDEO_TYPE = 1;
    private int AD_TYPE = 2;
    MediaPlayer mediaPlayer;
    NativeAd ad;

    public PopularFeedsAdapter(PopularVideosFragment fragment, Context context, ArrayList<VideosModel> arrayListModel) {
        this.modelArrayList = arrayListModel;
        this.context = context;
        this.fragment = fragment;
        mediaPlayer = new MediaPlayer();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    void updateViewSize(@Nullable ImageInfo imageInfo) {

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever rebound to the position it
        // was created for.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                VideosModel videosModel = modelArrayList.get(position);
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                videoHolder.bindView(videosModel, position);

        // Records the last bound position, which follows scrolling and binding order rather than a
        // tap.
        PopularVideosFragment.selectedPosition = position;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                context = parent.getContext();
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = mInflater.inflate(R.layout.video_list_item, null);

        return new VideoViewHolder(view);
    }

    public static class AdHolder extends RecyclerView.ViewHolder {

        private TextView mAdTitle;
        private TextView mAdBody;
        private TextView mAdSocialContext;
        private Button mAdCallToAction;
        private ImageView mAdIcon;

        public AdHolder(final View view) {
            super(view);

            mAdTitle = (TextView)view.findViewById(R.id.native_ad_title);
            mAdBody = (TextView) view.findViewById(R.id.native_ad_body);
            mAdSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
            mAdCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);
            mAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);


        }

        /**
         * A null ad gets placeholder text. Otherwise the title, body, social context and button
         * label are copied, and the icon is downloaded into mAdIcon. Only the call-to-action
         * button is registered as clickable, on the static nativeAdContainer view.
         */
        public void bindView(NativeAd ad) {
            System.out.println("Ad Loaded : "+ad);
            if (ad == null) {
                mAdTitle.setText("No Ad");
                mAdBody.setText("Ad is not loaded.");
            } else {

                // Setting the Text.
                mAdTitle.setText(ad.getAdTitle());
                mAdBody.setText(ad.getAdBody());
                mAdSocialContext.setText(ad.getAdSocialContext());
                mAdCallToAction.setText(ad.getAdCallToAction());
                System.out.println("Ad Title : "+ad.isAdLoaded());
                NativeAd.Image adIcon = ad.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, mAdIcon);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(mAdCallToAction);
                ad.registerViewForInteraction(nativeAdContainer, clickableViews);

            }
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private VideosModel video;
        public SimpleDraweeView imageView;
        private TextView text_likes;

        public VideoViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumb);
            text_likes = (TextView) itemView.findViewById(R.id.liketxt);
        }

        /**
         * The position is captured for the click handler. The likes value must be a numeric
         * string, or parseInt throws while binding.
         */
        public void bindView(final VideosModel videosModel, final int position) {
            video = videosModel;
            imageView.setImageURI(video.getVideoThumb());
            int likes = Integer.parseInt(video.getLikes());
            text_likes.setText( likes + "  likes");

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                            // The hit is recorded only when online, but the player opens either
                            // way.
                            if (Utils.isNetworkConnectionAvailable(PopularFeedsAdapter.context)){
                                fragment.new IncrementVideoHits(PopularFeedsAdapter.context).execute(video.getCategory(),video.getVideoId());
                            }
                    Intent play = new Intent(context, PopularVideoActivity.class);
                    // The extras carry the tapped position, the video id and a flag naming this
                    // adapter as the source.
                    play.putExtra("SelectedPosition", position);
                    play.putExtra("VIDEO_ID",video.getVideoId());
                    play.putExtra("IS_POPULAR_FEEDS_ADAPTER", true);
                    System.out.println("SELECT POSITION " + position);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the stored
                    // context is not an Activity.
                    play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(play);
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }
}
