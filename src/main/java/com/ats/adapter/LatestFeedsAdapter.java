/*
 * Feeds a RecyclerView grid of video thumbnails with like counts from a list that the constructor
 * stores in a static field, where the video pager screen can reach it. Each holder binds one
 * VideosModel. Tapping its thumbnail reports a hit in the background when the network is up, then
 * starts PopularVideoActivity with the tapped position, the video id and a flag marking this
 * adapter as the source.
 */
package com.ats.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ats.model.VideosModel;
import com.ats.voicy.LatestVideosFragment;
import com.ats.voicy.PopularVideoActivity;
import com.ats.voicy.PopularVideosFragment;
import com.ats.voicy.R;
import com.ats.voicy.Utils;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Grid of the latest feed's videos (the twin of PopularFeedsAdapter); a thumbnail opens the
 * pager over this list.
 */
public class LatestFeedsAdapter extends RecyclerView.Adapter<LatestFeedsAdapter.VideoViewHolder> {

    /**
     * Static, so PopularVideoActivity reads the list the feed shows.
     */
    public static ArrayList<VideosModel> modelArrayList;
    Context context;

    public LatestFeedsAdapter(LatestVideosFragment fragment, Context context, ArrayList<VideosModel> arrayListModel,
                              RecyclerView recyclerView, NativeAd ad, String videoIdFromBackStack) {
        // The assignment is static, so each new adapter replaces the list for every reader of
        // LatestFeedsAdapter.modelArrayList. Only the reference is stored, so later changes to
        // that list show in the grid.
        modelArrayList = arrayListModel;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The stored context is replaced with the parent's context, which the click handler then
        // uses to start the pager.
        context = parent.getContext();
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.bindView(modelArrayList.get(position), position);
        LatestVideosFragment.selectedPosition = position;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;
        TextView text_likes;

        VideoViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumb);
            text_likes = (TextView) itemView.findViewById(R.id.liketxt);
        }

        void bindView(final VideosModel video, final int position) {
            imageView.setImageURI(video.getVideoThumb());
            // parseInt throws NumberFormatException on a likes value that is not a whole number,
            // and leading zeros drop out, e.g. "007" shows as "7  likes".
            text_likes.setText(Integer.parseInt(video.getLikes()) + "  likes");
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isNetworkConnectionAvailable(context)) {
                        // Offline, counting the hit is skipped, but the pager below still opens.
                        new PopularVideosFragment().new IncrementVideoHits(context).execute(video.getCategory(), video.getVideoId());
                    }
                    Intent play = new Intent(context, PopularVideoActivity.class);
                    play.putExtra("SelectedPosition", position);
                    play.putExtra("VIDEO_ID", video.getVideoId());
                    play.putExtra("IS_LATEST_FEEDS_ADAPTER", true);
                    // NEW_TASK lets startActivity run from a context that is not an Activity.
                    play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(play);
                }
            });
        }
    }
}
