/*
 * Binds the user's own videos into a thumbnail grid and keeps the list in a static field for the
 * pager screen. A tap starts PopularVideoActivity at the tapped position and video id. A long
 * press asks the hosting MyVideosActivity to run its UpdateVideoFlag task for that position with
 * flag 0.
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
import com.ats.voicy.MyVideosActivity;
import com.ats.voicy.PopularVideoActivity;
import com.ats.voicy.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Grid of the user's own videos (MyVideosActivity); a tap opens the pager over this list, a long press hides the video.
 */
public class MyVideosAdapter extends RecyclerView.Adapter<MyVideosAdapter.VideoViewHolder> {

    /**
     * Static, so PopularVideoActivity reads the list the grid shows.
     */
    public static ArrayList<VideosModel> modelArrayList;
    Context context;

    public MyVideosAdapter(Context context, ArrayList<VideosModel> arrayListModel) {
        this.context = context;
        modelArrayList = arrayListModel;
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        // position is captured when the row is bound, so both listeners act on that index until
        // the row is bound again.
        final VideosModel video = modelArrayList.get(position);
        holder.imageView.setImageURI(video.getVideoThumb());
        // parseInt throws NumberFormatException when likes is not an integer string.
        holder.text_likes.setText(Integer.parseInt(video.getLikes()) + "  likes");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent play = new Intent(context, PopularVideoActivity.class);
                play.putExtra("SelectedPosition", position);
                play.putExtra("VIDEO_ID", video.getVideoId());
                // NEW_TASK lets this start the screen from a context that is not an Activity.
                play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(play);
            }
        });
        // A long press hides the video (flag 0): the screen's task updates the server and the list.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((MyVideosActivity) view.getContext()).new UpdateVideoFlag(position, 0).execute();
                return true;
            }
        });
    }

    /**
     * The holder is static, so it holds no adapter reference; all binding happens in
     * onBindViewHolder.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;
        TextView text_likes;

        VideoViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumb);
            text_likes = (TextView) itemView.findViewById(R.id.liketxt);
        }
    }
}
