/*
 * Lists the saved dub files on a background task and shows them through CustomAdapter. The
 * activity, adapter and task all share one list object. getAllVideos clears and refills it, MyTask
 * stores it and the adapter reads it. Because of this, removing a path after a delete and calling
 * notifyDataSetChanged updates the grid directly. A nonzero "FLAG_NUMBER" extra switches to a
 * "Select Video" title, shows the cancel button and makes taps only log.
 */
package com.ats.voicy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the files in Dub_My_Selfi/MyDubs as a grid. A tap opens ViewAndShareActivity and a long
 * press offers deletion.
 */
public class MyDubsActivity extends AppCompatActivity{

    ArrayList<String> dubsList;
    GridView gridView;
    ProgressDialog progressDialog;
    TextView tv_emptyText;
    Button btn_cancel;
    AdView adViewBanner;
    CustomAdapter customAdapter;
    /**
     * Set to the tapped position before ViewAndShareActivity opens; in the shown code it is only
     * logged in onResume.
     */
    int selectedIndex=0;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dubs);
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

        dubsList=new ArrayList<String>();
        TextView title = (TextView) findViewById(R.id.text);
        tv_emptyText=(TextView)findViewById(R.id.empty);
        title.setText("My Dubs");
        title.setTypeface(Utils.typeface_karla_bold);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setVisibility(View.INVISIBLE);
        gridView = (GridView) findViewById(R.id.gridView);
        btn_cancel = (Button)findViewById(R.id.cancel);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel.setTypeface(Utils.typeface_karla_regular);
        // Defaults to 0, the normal browsing mode, when the extra is absent.
        int flagValue = getIntent().getIntExtra("FLAG_NUMBER",0);
        if(flagValue != 0){

            title.setText("Select Video");

            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setTypeface(Utils.typeface_karla_regular);
        }

        // The list is loaded once here and not in onResume, so files added while this activity
        // lives are not shown until it is created again.
        new MyTask().execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                System.out.println("Grid item click    " + position + "  flag value >> "+flagValue);
                // The position indexes dubsList directly, which is valid because the adapter reads
                // the same list object.
                String path = dubsList.get(position);
                if(flagValue == 0) {
                    selectedIndex = position;
                    Intent intent=new Intent(getApplicationContext(), ViewAndShareActivity.class);
                    intent.putExtra("PLAY_PATH",path);
                    startActivity(intent);

                }
                else{
                    System.out.println(" inside else in mydubs activity" );
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                new AlertDialog.Builder(MyDubsActivity.this)
                        .setTitle("Delete ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The position was captured at the long press. Removing it shifts
                                // every later path down by one index.
                                String path = dubsList.get(position);
                                File VideoPath = new File(path);
                                if (VideoPath.exists()) {
                                    // The list entry is removed below whether or not the file was
                                    // actually deleted.
                                    VideoPath.delete();
                                }

                                dubsList.remove(position);
                                // customAdapter is set here because a long press needs a grid
                                // item, and items exist only after MyTask has set the adapter.
                                customAdapter.notifyDataSetChanged();

                                // Switches to the empty message once the last dub is removed, as
                                // MyTask does on an empty load.
                                if(dubsList.size() == 0){
                                    gridView.setVisibility(View.GONE);
                                    tv_emptyText.setVisibility(View.VISIBLE);
                                }

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

                return true;
            }
        });
    }
    private ArrayList<String> getAllVideos() {
        // Clears the shared list first, so a second call rebuilds it instead of appending
        // duplicates.
        dubsList.clear();
        String dirPath = Environment.getExternalStorageDirectory()+File.separator+"Dub_My_Selfi"+File.separator+"MyDubs";
        File f = new File(dirPath);

        if(f.exists()) {
            try{
                // listFiles returns null when the path is not a readable directory. Reading length
                // then throws, and the catch leaves the list empty. Entries keep whatever order
                // listFiles returns.
                File[] files = f.listFiles();
                if(files.length != 0 ) {
                    for(int i = 0; i < files.length; i++) {
                        File file = files[i];
                        dubsList.add(file.getAbsolutePath());
                    }
                }
            }catch(NullPointerException nullExp){
            }
        }
        return dubsList;
    }

   @Override
    public void onResume(){
       super.onResume();
       System.out.println("Index >> resume " + selectedIndex  );
       // Sends a screen view hit on every resume, not just the first.
       mTracker.setScreenName("MyDubsActivity");
       mTracker.send(new HitBuilders.ScreenViewBuilder().build());
       // Reapplied on each resume because system UI visibility flags can be cleared while the
       // activity is away.
       getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
   }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    private class CustomAdapter extends BaseAdapter {
        /**
         * Holds the activity's list by reference, so removals made there show up after
         * notifyDataSetChanged.
         */
        ArrayList<String> dubsList;

        public CustomAdapter(Context c, ArrayList<String> dubsList) {
            this.dubsList = dubsList;
        }

        @Override
        public int getCount() {
            return dubsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the path; callers use dubsList for the path.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {
            LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated on every call; convertView is not reused.
            View v = mInflater.inflate(R.layout.my_dubs_grid_item, null);

            GridView grid=(GridView)parentView;
            int size= grid.getColumnWidth();
            // Makes each cell square at the grid's column width; a 300 px column gives a 300 by
            // 300 cell.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(size,size);
            v.setLayoutParams(param);
            String videoPath = dubsList.get(position);

            System.out.println("text>>" + dubsList.get(position));
            SimpleDraweeView image = (SimpleDraweeView) v.findViewById(R.id.grid_image);
            image.setImageURI(Uri.fromFile(new File(videoPath)));
            return v;
        }
    }

    class MyTask extends AsyncTask<Void,Void,ArrayList<String>> {

        @Override
        protected void onPreExecute() {

            // The dialog is built here but not shown; onPostExecute dismisses it in both branches.
            progressDialog = new ProgressDialog(MyDubsActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);


        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // Reassigns the field to the same list getAllVideos already filled.
            dubsList = getAllVideos();
            return dubsList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> resultList) {
            super.onPostExecute(resultList);
            if(resultList.size() == 0) {
                progressDialog.dismiss();
                gridView.setVisibility(View.GONE);
                tv_emptyText.setVisibility(View.VISIBLE);
            } else {
                progressDialog.dismiss();
                tv_emptyText.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                customAdapter = new CustomAdapter(getApplicationContext(),resultList);
                gridView.setAdapter(customAdapter);
            }
        }
    }

}
