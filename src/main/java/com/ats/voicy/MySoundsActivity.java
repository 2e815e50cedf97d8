/*
 * Lists the audio files in the Dub_My_Selfi/LocalSounds folder of external storage. Each row has a
 * play button for a preview, and tapping a row passes its path and name to NewVideoRecordActivity.
 * getLocalAudioFiles fills two parallel lists once in onCreate, and MyCustomAdapter reads both by
 * the same index. Preview state is shared through player, playing and current:
 * initializeMusicPlayer sets the source, startParseMusicPlayer prepares and starts it, and
 * stopMusicPlayer releases it. Each start records its row in current, so a later tap, completion
 * or row tap can find that row and reset its icon.
 */
package com.ats.voicy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MySoundsActivity extends Activity
{
/**
 * Non-null from initializeMusicPlayer until stopMusicPlayer releases it; null means no preview is
 * loaded.
 */
MediaPlayer player; 
ArrayList<String> list_local_audio, list_local_audio_name; 
MyCustomAdapter adapter; 
ListView listView; 

Tracker mTracker;  

@Override 
protected void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState); 
	
	setContentView(R.layout.activity_mysounds);
	
	// On API 19 and up the content is laid out behind the system bars; onResume later replaces
	// these flags with fullscreen only.
	if(Build.VERSION.SDK_INT>=19) {
		getWindow().getDecorView().setSystemUiVisibility( 
			    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
	}
	
	Application application = (Application) getApplication();
	mTracker = application.getDefaultTracker();
	Utils utils= new Utils(getApplicationContext());
	
	TextView textView = (TextView) findViewById(R.id.text); 
	textView.setTypeface(utils.typeface_karla_bold);
	
	listView = (ListView) findViewById(R.id.latest_listview);
	
    list_local_audio = new ArrayList<String>();
    list_local_audio_name = new ArrayList<String>();
    
    getLocalAudioFiles();
    
    // The adapter holds the same two list objects, so getLocalAudioFiles must fill them before the
    // adapter is built. They are not reloaded anywhere else.
    adapter = new MyCustomAdapter(getApplicationContext(),list_local_audio,list_local_audio_name);
    listView.setAdapter(adapter);
    
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,final int position, long id)
		{
			// On API 23 and up, Dexter checks the camera and both storage permissions on every
			// tap, and the record screen opens only if all of them are granted. Older versions
			// skip the check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
	    	{
	    		Dexter.withActivity(MySoundsActivity.this)
	    		.withPermissions(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
	    		.withListener(new BaseMultiplePermissionsListener()
	    		{
	    			@Override
	    			public void onPermissionsChecked(MultiplePermissionsReport report) 
	    			{
	    				if (report.areAllPermissionsGranted())
	    				{
	    					// A clip that is still preparing has playing false and is not stopped
	    					// here. onPause stops any non-null player once the new activity covers
	    					// this one.
	    					if(player!=null && playing)
							{
								stopMusicPlayer();
								// The row for current is looked up so its icon can be set back to
								// play before the record screen opens.
								View viewItem = getViewByPosition(current, listView);
								ImageButton btnPlay = (ImageButton) viewItem.findViewById(R.id.play);
								btnPlay.setBackgroundResource(R.drawable.play_ico);
							}
	    					
	    					String audio_path=list_local_audio.get(position);
	    					String audio_name=list_local_audio_name.get(position);
	    					
	    					Intent intent = new Intent(getApplicationContext(), NewVideoRecordActivity.class);
	    				    intent.putExtra("AUDIO_PATH", audio_path);
	    				    intent.putExtra("AUDIO_NAME", audio_name);
	    				    startActivity(intent);
	    				}
	    				else
	    					 Toast.makeText(MySoundsActivity.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();	
	    			}
	    		}).check();
	    	}
			else
			{
				if(player!=null && playing)
				{
					stopMusicPlayer();
					View viewItem = getViewByPosition(current, listView);
					ImageButton btnPlay = (ImageButton) viewItem.findViewById(R.id.play);
					btnPlay.setBackgroundResource(R.drawable.play_ico);
				}
				
				String audio_path=list_local_audio.get(position);
				String audio_name=list_local_audio_name.get(position);
				
				Intent intent = new Intent(getApplicationContext(), NewVideoRecordActivity.class);
			    intent.putExtra("AUDIO_PATH", audio_path);
			    intent.putExtra("AUDIO_NAME", audio_name);
			    startActivity(intent);
			}
		}
	});
}

@Override
public void onResume() {
	super.onResume();
	
	mTracker.setScreenName("MySoundsActivity");
	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	
	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
}


private void getLocalAudioFiles()
{
	// Both lists are cleared and refilled together, so index i in each refers to the same file.
	list_local_audio.clear();
	list_local_audio_name.clear();
	
    String dirPath = Environment.getExternalStorageDirectory()+File.separator+"Dub_My_Selfi"+File.separator+"LocalSounds"; 
	File f = new File(dirPath);
	if(f.exists())
	{
		File[] files = f.listFiles();
		if(files != null && files.length!=0){
			for(int i=0; i<files.length; i++)	
			{
				File file = files[i];
						
				String path = file.getAbsolutePath();
				
				// The last segment of the path split on "/" is the file name, for example
				// "12_Hello.mp3".
				String[] token = path.split("/");
				
				String lastToken = token[token.length-1];
				System.out.println("PATH>>> "+path+"   token >>>>  "+token);
				int dotposition = lastToken.lastIndexOf('.');
				// The name is the file name without its extension, if it has one. If the name has
				// an underscore, only the second underscore-separated part is kept: "12_Hello.mp3"
				// gives "Hello", and "a_b_c.mp3" gives "b".
				String name = dotposition < 0 ? lastToken : lastToken.substring(0, dotposition);
				String finalName ;
				if (name.split("_").length > 1)
					finalName = name.split("_")[1];
				else
					finalName = name;
				
				list_local_audio_name.add(finalName); //Audio Name
				
				list_local_audio.add(path);	//Audio Path
			}
		}
	}
}

/**
 * True only from onPrepared until stopMusicPlayer, so it stays false while a clip is still
 * preparing.
 */
private boolean playing = false;
/**
 * Row index of the most recently started preview, or -1 after a clip finishes. Stopping a clip by
 * a tap leaves it set.
 */
int current = -1; 

@Override
public void onPause() 
{
	super.onPause();
	// Leaving the screen always ends any preview, including one that is still preparing.
	if(player!=null)
	{
		stopMusicPlayer();
	}
}

private class MyCustomAdapter extends BaseAdapter 
{
	Context context;
	ArrayList<String> audio_list;
	ArrayList<String> audio_name_list;
	
	MyCustomAdapter(Context context, ArrayList<String> audio_list ,ArrayList<String> audio_name_list) 
	{
		this.context = context;
		this.audio_list = audio_list;
		this.audio_name_list = audio_name_list;
	}  
	@Override
	public int getCount() {
		return audio_list.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.custom, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.text); 
		TextView txtSubText = (TextView) view.findViewById(R.id.subtext);
		txtTitle.setTypeface(Utils.typeface_karla_regular);
		txtSubText.setTypeface(Utils.typeface_karla_regular);
		try {
			final ImageButton play_img = (ImageButton) view.findViewById(R.id.play); 
			
			// Rows are rebuilt on every getView, so the icon is worked out again from current and
			// playing. Only the current row with a started player shows pause, and a row that is
			// still preparing shows play.
			if(current == position){
				if(playing && player!=null)
					play_img.setBackgroundResource(R.drawable.pause_ico);
				else
					play_img.setBackgroundResource(R.drawable.play_ico);
			}else{
				play_img.setBackgroundResource(R.drawable.play_ico);
			}
			
			play_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// A preview runs only when Utils.isNetworkConnectionAvailable reports a
					// connection; otherwise a toast is shown and the state is left as it was.
					if (Utils.isNetworkConnectionAvailable(context)) {
					// Another row was started earlier. Reset its icon (the catch covers a failed
					// view lookup), stop its player, playing or still preparing, then start this row.
					if(current != position && current != -1){
						try{
							View viewItem = getViewByPosition(current, listView);
							ImageButton btnPlay = (ImageButton) viewItem.findViewById(R.id.play);
							btnPlay.setBackgroundResource(R.drawable.play_ico);
							}
						catch (NullPointerException e) { }
						if(player!=null){
							stopMusicPlayer();
						}
						
						play_img.setBackgroundResource(R.drawable.pause_ico);
						String songPath=audio_list.get(position);
						if(!initializeMusicPlayer(songPath)){
							play_img.setBackgroundResource(R.drawable.play_ico);
							return;
						}
						startParseMusicPlayer();
						// current is set after the start call, and the completion handler reads it
						// when the clip ends, so it resets this row.
						current = position;
						// On completion the icon goes back to play, the player is released and
						// current returns to -1. The next tap on any row then takes the start path
						// in the else branch.
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								View viewItem = getViewByPosition(current, listView);
								ImageButton btnPlay = (ImageButton) viewItem.findViewById(R.id.play);
								btnPlay.setBackgroundResource(R.drawable.play_ico);
								stopMusicPlayer();
								current = -1;
							}
						});
					}else {
						// Tapping the current row, playing or still preparing, stops and releases
						// the player rather than pausing it, so the next tap restarts the clip.
						if(player!=null){
							stopMusicPlayer();
							play_img.setBackgroundResource(R.drawable.play_ico);
						}else{
							// No player is loaded here: nothing has started yet (current is -1),
							// or the previous clip finished or was stopped.
							play_img.setBackgroundResource(R.drawable.pause_ico);
							String songPath=audio_list.get(position);
							if(!initializeMusicPlayer(songPath)){
								play_img.setBackgroundResource(R.drawable.play_ico);
								return;
							}
							startParseMusicPlayer();
							current = position;
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									View viewItem = getViewByPosition(current, listView);
									ImageButton btnPlay = (ImageButton) viewItem.findViewById(R.id.play);
									btnPlay.setBackgroundResource(R.drawable.play_ico);
									stopMusicPlayer();
									current = -1;
								}
							});
						}
					} }
					else{
						Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
					}
				}
			});
			txtTitle.setText(audio_name_list.get(position));
			txtSubText.setText("by: Me");
		} catch (ArrayIndexOutOfBoundsException e) {
			
		}
		return view;
	}
}

/**
 * When position is visible, the on-screen row is returned; otherwise the adapter builds a new row
 * that is not attached to the list, so icon changes on it are never seen. Example: a first visible
 * position of 3 with 4 children covers positions 3 to 6, and position 5 returns child 2.
 */
public View getViewByPosition(int position, ListView listView) 
{
    final int firstListItemPosition = listView.getFirstVisiblePosition();
    final int lastListItemPosition = firstListItemPosition + listView.getChildCount()- 1;

    if (position >= firstListItemPosition && position <= lastListItemPosition)
    {
        final int childIndex = position - firstListItemPosition;
        return listView.getChildAt(childIndex);
    } 
    else
        return listView.getAdapter().getView(position, null, listView);
}


/**
 * False when the file cannot be played: the user is told, and player is released and null again.
 */
private boolean initializeMusicPlayer(String songPath){
	// Only the data source is set here; preparing and starting are left to startParseMusicPlayer.
	player = new MediaPlayer();
	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	try {
		player.setDataSource(songPath);
		return true;
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	} catch (SecurityException e) {
		e.printStackTrace();
	} catch (IllegalStateException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	player.release();
	player = null;
	Toast.makeText(MySoundsActivity.this, "Unable to play this sound", Toast.LENGTH_SHORT).show();
	return false;
}

private void startParseMusicPlayer(){
	try {
		// Preparation runs asynchronously and the start happens in onPrepared. Any exception
		// thrown here is swallowed, which leaves player set but never started.
		player.prepareAsync();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { 
			@Override 
			public void onPrepared(MediaPlayer mp) {
				try{
				player.start();
				playing = true;
				}catch (NullPointerException e) { }
			}
		});
	} catch (Exception e) {
		
	} 
}

/**
 * Requires player to be non-null. current is left as it is, and the callers that need it cleared
 * set it themselves.
 */
private void stopMusicPlayer(){
	player.stop();
	player.reset();
	player.release();
	player=null;
	playing = false;
} 
}
