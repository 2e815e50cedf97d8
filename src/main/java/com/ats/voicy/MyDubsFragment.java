/*
 * Shows the files found in the Dub_My_Selfi/MyDubs folder of external storage as a grid of square
 * cells, and reloads the list each time the fragment resumes. onResume starts MyTask: its
 * doInBackground calls getAllVideos, and its onPostExecute swaps in the new list and wraps it in a
 * CustomAdapter. The grid's tap and long-press handlers read dubsList by position, so that list
 * and the adapter must stay in step. A nonzero FLAG_NUMBER argument turns the screen into a
 * selection view, where a tap only logs.
 */
package com.ats.voicy;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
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

import com.ats.loader.ImageLoader;
import com.facebook.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;

public class MyDubsFragment extends Fragment
{
/**
 * Paths of the shown files. onPostExecute replaces the whole list, and the tap, long-press and
 * adapter code all index it by grid position.
 */
ArrayList<String> dubsList; 
GridView gridView; 
CustomAdapter customAdapter; 
ProgressDialog progressDialog; 
TextView tv_emptyText; 
/**
 * Read from the FLAG_NUMBER argument. It stays 0 when no arguments are given, which means a tap
 * opens the player screen; any other value means selection mode.
 */
int flagValue=0; 
Button btn_cancel; 
AdView adViewBanner;

Tracker mTracker;  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.my_dubs_fragment, container, false);
    	
    	Application application = (Application) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
		// On API 23 and up, both storage permissions are requested together if either one is
		// missing, using request code 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
    	{
    		if ((getActivity().checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    				|| (getActivity().checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))    
    		{
    			String[] permissions = { WRITE_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE };
    			requestPermissions(permissions, 1);
    		}
    		
    	}
		
		dubsList = new ArrayList<String>();
		new Utils(getActivity());
		
		TextView title = (TextView) rootView.findViewById(R.id.text);
		tv_emptyText = (TextView) rootView.findViewById(R.id.empty);
		title.setText("My Dubs");
		title.setTypeface(Utils.typeface_karla_bold);
		
		ImageView imageView =(ImageView) rootView.findViewById(R.id.image);
		imageView.setVisibility(View.INVISIBLE);
		
		gridView = (GridView) rootView.findViewById(R.id.gridView);
		 
		
		btn_cancel=(Button)rootView.findViewById(R.id.cancel);
		btn_cancel.setVisibility(View.INVISIBLE);
		
		// Without arguments the screen keeps the "My Dubs" title, the cancel button stays
		// invisible and taps open the player.
		if(getArguments()!=null)
		{
			flagValue=getArguments().getInt("FLAG_NUMBER");
			
			if(flagValue!=0)
			{
				title.setText("Select Video");
				btn_cancel.setVisibility(View.VISIBLE);
				btn_cancel.setTypeface(Utils.typeface_karla_bold);
			}
		}
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				System.out.println("Grid item click    "+position+"    Flag value  "+flagValue);
				System.out.println("Flag value  "+flagValue);
				// The grid is backed by dubsList, so the clicked position indexes straight into it
				// to get the tapped file's path.
				String path=dubsList.get(position);
				
				if(flagValue==0)
				{
				Intent intent=new Intent(getActivity(),ViewAndShareActivity.class);
				intent.putExtra("PLAY_PATH",path);
				startActivity(intent);
				}	
			else 
			{		
				System.out.println(" inside else in mydubs activity");
			}
			}
		});
		// Returning true consumes the long press, so the tap listener above does not also fire for
		// it. The position is captured when the row is pressed and used only when Yes is chosen.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id)
			{
				new AlertDialog.Builder(getActivity())
				.setTitle("Delete ?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{	
						dialog.dismiss();
						String path=dubsList.get(position);
						File file=new File(path);
						// The result of delete is not checked, so the entry leaves the list
						// whether or not the file was removed.
						if(file.exists())
							file.delete();
						
						dubsList.remove(position);
						customAdapter.notifyDataSetChanged();
						// When the last entry goes, the empty text replaces the grid, matching
						// what onPostExecute shows for an empty load.
						if(dubsList.size()==0)
						{
							gridView.setVisibility(View.GONE);
							tv_emptyText.setVisibility(View.VISIBLE);
						}
						
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				})
				.show();
				
				return true;
			}		
		});		
		
		return rootView;
	}

	/**
	 * Collects every entry in the MyDubs folder, in the order listFiles returns them, with no
	 * filter on file type. A missing folder gives an empty list.
	 */
	private ArrayList<String> getAllVideos()
    {
		ArrayList<String> dubsList = new ArrayList<String>(); // a new list: the shown one stays as it is
		String dirPath = Environment.getExternalStorageDirectory()+File.separator+"/Dub_My_Selfi"+File.separator+"MyDubs";
		File f = new File(dirPath);
		if(f.exists())
		{
		try{
		    // If listFiles returns null, reading files.length throws, and the catch leaves the
		    // list empty.
		    File[] files = f.listFiles();
		    if(files.length!=0) 
		    {
			    for(int i=0; i<files.length; i++)
			    {
			        File file = files[i];
			        dubsList.add(file.getAbsolutePath()); 
			    }
		    }
		}
		catch (NullPointerException e) { }
		}
   		return dubsList;
    }
	
	
	@Override
	public void onResume() {
	    super.onResume();
	   
	    
	    mTracker.setScreenName("MyDubsFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    
		// Hides the status bar each time the fragment comes back to the front.
		getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		
	   // Runs on every resume, so files added or removed while the fragment was away show up
	   // without a manual refresh.
	   new MyTask().execute();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	 @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	    {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        // The outcome changes nothing here; the folder is read again by MyTask on the next
	        // onResume.
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {} 
	    }
	 
	
	/**
	 * getItem returns the position rather than the path, so callers index dubsList themselves.
	 */
	private class CustomAdapter extends BaseAdapter 
	{
		ArrayList<String> dubsList;
		
		public CustomAdapter(Context context, ArrayList<String>dubsList) 
		{
			this.dubsList=dubsList;
		}

		@Override
		public int getCount()
		{
			return dubsList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			
			// A fresh row is inflated on every call, ignoring convertView, and made square at the
			// grid's current column width.
			View rowView;		
			
			LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.my_dubs_grid_item,null);
			
			GridView grid = (GridView) parent;
			int size = grid.getColumnWidth();
			rowView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			
			ImageLoader imageLoader = new ImageLoader(getActivity()); 
			
		TextView textView_head=(TextView)rowView.findViewById(R.id.meta_head);
		textView_head.setTypeface(Utils.typeface_karla_bold);
		
		String videoPath=dubsList.get(position);
		System.out.println("text>>"+dubsList.get(position));
		// The label is the part of the path after "MyDubs/", so ".../Dub_My_Selfi/MyDubs/clip.mp4"
		// shows "clip.mp4".
		textView_head.setText(videoPath.split("MyDubs/")[1]);
		
		ImageView image = (ImageView) rowView.findViewById(R.id.grid_image);
		
		imageLoader.DisplayImage(videoPath,image);
		
		// The thumbnail icon goes into the view's background, a layer separate from the image that
		// DisplayImage is given to fill.
		image.setBackgroundResource(R.drawable.video_thumbnail_icon);
		
			return rowView;
		}
		
	}
	
	class MyTask extends AsyncTask<Void, Void, ArrayList<String>>
	{
		@Override
		protected void onPreExecute() 
		{
			// The dialog is created here and dismissed in onPostExecute on both branches.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
		}
		
		@Override
		protected ArrayList<String> doInBackground(Void... params) 
		{
			// getAllVideos fills a new list off the main thread, while the grid may still show the
			// old one. onPostExecute makes it dubsList, so the adapter built there shares one list
			// with the tap and delete handlers, and a removal there is what notifyDataSetChanged shows.
			return getAllVideos();
		}

		@Override
		protected void onPostExecute(ArrayList<String> resultList)
		{
			super.onPostExecute(resultList);
			dubsList=resultList;
			
			// On an empty result the grid is hidden and its adapter is left as it was. Otherwise a
			// new adapter wraps resultList, the same object that is now held in dubsList.
			if(resultList.size()==0)
			{
				progressDialog.dismiss();
				gridView.setVisibility(View.GONE);
				tv_emptyText.setVisibility(View.VISIBLE);	
				
			}
			else
			{
				progressDialog.dismiss();
				gridView.setVisibility(View.VISIBLE);
				tv_emptyText.setVisibility(View.GONE);
				customAdapter = new CustomAdapter(getActivity(),resultList);
				gridView.setAdapter(customAdapter);
			}
		}
	}
}
