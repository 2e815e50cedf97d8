/*
 * Pages a ViewPager through a mixed list of native ads and video entries: positions 10, 20, 30 and
 * 40 get an ad page and every other position gets a video page. Each video page shows its
 * thumbnail and like count and wires three actions. One shares a link built from the video id. One
 * redubs the entry's sound through the hosting PopularVideoActivity after runtime permission
 * checks. One is a single like that updates the view, the model, shared preferences, the local
 * likes table and, when online, the server through the activity's task. The view fields are
 * overwritten by each instantiateItem call, so listeners reach their own page through captured
 * locals or the clicked view.
 */
package com.ats.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.database.DatabaseHelper;
import com.ats.model.VideosModel;
import com.ats.voicy.R;
import com.ats.voicy.Utils;
import com.ats.voicy.PopularVideoActivity;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.util.ArrayList;

public class PopularCustomSwipeAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    int count;
    ArrayList<Object> videosList;
    /**
     * These fields point only to the views of the most recently built video page, because each
     * instantiateItem call reassigns them.
     */
    SimpleDraweeView imageView;
    SimpleExoPlayerView videoView;
    TextView text_likes;
    ImageButton likeButton,share_button;
    LinearLayout linearLayout;
    Button button_redub;  //  used for popular video adapter ...

    ArrayList<String> likesList;
    private int VIDEO = 1;
    private int AD_TYPE = 2;
    /**
     * Default shared preferences; the like handler stores the last liked video id here under
     * VIDEO_ID_PREF.
     */
    SharedPreferences preferences;


    public PopularCustomSwipeAdapter(Context context, ArrayList<Object> videosList) {
        this.context = context;
        this.likesList = new ArrayList<>();
        // The list is kept by reference, so entries the caller adds or removes show up in getCount
        // once the pager is notified.
        this.videosList = videosList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        return videosList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Both page layouts must have a RelativeLayout root; any other page object makes this cast
        // throw.
        return view == ((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = videosList.indexOf(object);
        // the item is no longer in the list
        if (index == -1)
            index = POSITION_NONE;
        return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        View item_view = null;
        // every tenth position below 50 (except the first) holds a native ad
        if(pos % 10 == 0 && pos < 50 && pos != 0) {
            // The list must hold a NativeAd at these positions. For example, pos 20 is cast here,
            // while pos 50 goes to the video branch and must be a VideosModel, or that cast
            // throws.
            NativeAd nativeAd = (NativeAd)videosList.get(pos);

            System.out.println("ADD VIEW"+nativeAd.isAdLoaded());

            item_view  = layoutInflater.inflate(R.layout.fbad_layout, container, false);

            // Only a loaded ad is rendered at the 400 height and its page added to the container;
            // otherwise the inflated layout is returned without being attached.
            if(nativeAd.isAdLoaded()){
                View adView = NativeAdView.render(context, nativeAd,com.facebook.ads.NativeAdView.Type.HEIGHT_400);
                LinearLayout nativeAdContainer = (LinearLayout) item_view.findViewById(R.id.banner_container);
                nativeAdContainer.addView(adView);
                container.addView(item_view);
            }

        }
        else {

            final VideosModel model = (VideosModel)videosList.get(pos);
            item_view  = layoutInflater.inflate(R.layout.popular_adapter_video_view, container, false);

            videoView = (SimpleExoPlayerView) item_view.findViewById(R.id.videoView);
            imageView = (SimpleDraweeView) item_view.findViewById(R.id.imageView);

            text_likes = (TextView) item_view.findViewById(R.id.likeText);
            likeButton = (ImageButton) item_view.findViewById(R.id.likeImg);
            linearLayout = (LinearLayout) item_view.findViewById(R.id.likelayout);

            button_redub = (Button) item_view.findViewById(R.id.btn);
            share_button = (ImageButton) item_view.findViewById(R.id.share);

            // Captured as finals so the click listeners below use this page's values rather than
            // the shared fields, which later pages overwrite.
            final String soundId = model.getSoundId();
            final String videoId = model.getVideoId();
            final String category= model.getCategory();
            final String noOfLikes = model.getLikes();


            System.out.println(" No of likes >> " +noOfLikes+" image >> "+model.getVideoThumb());

            button_redub.setTypeface(Utils.typeface_karla_regular);

            imageView.setImageURI(model.getVideoThumb());

            share_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // to share app
                    System.out.println(" share button click");

                    // Sharing needs a network check first. The shared text carries a link built
                    // from this video's id, and a chooser lets the user pick the target app.
                    if (Utils.isNetworkConnectionAvailable(context)){
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Made with Vidmix app : https://play.google.com/store/apps/details?id=com.ats.voicy");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://vidmix.example/valid.php?vedioId="+model.getVideoId());
                        shareIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(shareIntent, "Share using"));
                    } else{
                        Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            // result[0] == 1 marks the video as already liked locally. The array is read once here
            // and captured, so later clicks see this bind-time value.
            final int[] result = databaseHelper.isLikedByVideoId(videoId);

            // A liked video shows the filled icon, and its like row is made non-clickable, which
            // is what blocks a second like.
            if(result[0] == 1) {
                likeButton.setBackgroundResource(R.drawable.liked_ico);
                linearLayout.setClickable(false);
            } else {
                likeButton.setBackgroundResource(R.drawable.like_ico);
                linearLayout.setClickable(true);
            }

            text_likes.setText("Likes | "+ noOfLikes);

            // The redub button is hidden for a null sound id, for "NA" in any letter case, or for
            // a single space; for example, "na" hides it and "17" leaves it visible.
            if (soundId != null) {
                if (soundId.equalsIgnoreCase("NA") || soundId.equals(" ")) {
                    button_redub.setVisibility(View.INVISIBLE);
                }
            } else {
                button_redub.setVisibility(View.INVISIBLE);
            }

            button_redub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From Android M on, permissions are granted at runtime, so Dexter requests
                    // camera and storage access first. Below M they are granted at install, and
                    // the song lookup runs directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The context must be a PopularVideoActivity; both this cast and the task calls
                        // below throw otherwise.
                        Dexter.withActivity((PopularVideoActivity) context)
                                .withPermissions(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ).withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // Only when all three permissions are granted and the network is
                                // up does the activity's task fetch song details for this sound
                                // id.
                                if (report.areAllPermissionsGranted()) {
                                    if (Utils.isNetworkConnectionAvailable(context)) {
                                        ((PopularVideoActivity) context).new GetSongDetailsBySBSID(context).execute(soundId);
                                    } else {
                                        Toast.makeText(context, "Please check your network connection", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(context, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                                }
                            }
                        }).check();
                    } else {
                        if (Utils.isNetworkConnectionAvailable(context)) {
                            ((PopularVideoActivity) context).new GetSongDetailsBySBSID(context).execute(soundId);
                        } else {
                            Toast.makeText(context, "Please check your network connection", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    System.out.println("layout onclick called " + text_likes.getText());

                    // Views are looked up from the clicked row rather than from the shared fields,
                    // which may belong to a later page by now.
                    ImageButton likeButton = (ImageButton) v.findViewById(R.id.likeImg);

                    // Uses the bind-time result, so this branch only reasserts the liked state and
                    // disables the row.
                    if(result[0] == 1) {
                        likeButton.setBackgroundResource(R.drawable.liked_ico);
                        v.setClickable(false);
                    } else {
                        TextView textView = (TextView) v.findViewById(R.id.likeText);
                        likeButton.setBackgroundResource(R.drawable.liked_ico);
                        v.setClickable(false);
                        // The count is parsed from the bind-time string, so noOfLikes must be
                        // numeric. For example, "12" shows "Likes | 13" and the model stores "13".
                        int likes = Integer.parseInt(noOfLikes) + 1;
                        textView.setText("Likes | " + likes);
                        model.setLikes(String.valueOf(Integer.parseInt(noOfLikes) + 1));

                        System.out.println("no of likes >>> " + Integer.parseInt(noOfLikes) + "1string likes .." + String.valueOf(Integer.parseInt(noOfLikes) + 1));

                        // commit writes synchronously and overwrites any earlier value, so only
                        // the most recently liked id is kept.
                        preferences.edit().putString("VIDEO_ID_PREF", videoId).commit();

                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                        // Stores the video id, the new count and 1 in the likes table; videoId
                        // must parse as an int, or this throws.
                        databaseHelper.insertIntoTableVideoLikes(Integer.parseInt(videoId), Integer.parseInt(noOfLikes) + 1, 1);

                        // Offline, the server increment is skipped, while the local like and the
                        // UI change remain.
                        if (Utils.isNetworkConnectionAvailable(context)) {
                            ((PopularVideoActivity) context).new IncrementVideoLikes(context).execute(category,videoId);
                        }


                    }
                }
            });

            container.addView(item_view);
            item_view.setTag(pos);
        }

        return item_view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page; the same RelativeLayout-root rule as in isViewFromObject applies.
        container.removeView((RelativeLayout) object);
    }
}
