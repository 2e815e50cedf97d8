/*
 * Shows a list of categories built from the saved language and country preferences, followed by
 * sound boards fetched from a web service, and opens the matching screen when a row is tapped.
 * onCreateView fills the shared categories_list with the fixed entries and records their count in
 * categoryListIndex. It then either parses the cached soundboard.json, when the stored
 * CURRENT_DATE is today, or runs GetSoundBords, which downloads the data, writes the cache and
 * calls mReadJsonData. mReadJsonData appends board names to categories_list and board data to
 * soundBoardList in the same order, and the click handler and adapter use categoryListIndex as the
 * boundary between the two kinds of row.
 */
package com.ats.voicy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.ats.voicy.webservice.RequestService;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {
    private static final int BUFFER_SIZE = 1024;
    private static final int PICKFILE_RESULT_CODE = 1;

    private RelativeLayout menuPanel;
    private RelativeLayout headerPanel;
    private LinearLayout slidingPanel;
    private boolean isExpanded;
    private int panelWidth;

    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;

    FrameLayout.LayoutParams menuPanelParameters;
    LinearLayout.LayoutParams headerPanelParameters;
    FrameLayout.LayoutParams slidingPanelParameters;
    LinearLayout.LayoutParams listViewParameters;

    private ImageView menuViewButton;

    MediaPlayer player;
    boolean playing = false;

    Boolean login_status = false;
    int current = -1;

    /**
     * Static, so one list is shared by every instance of the fragment; onCreateView clears it
     * before refilling so entries from an earlier view do not carry over.
     */
    public static ArrayList<String> categories_list = new ArrayList<>();
    ListView category_listview;
    ListView hit_listView;

    JSONArray json_soundssarray = null;

    ProgressDialog pDialog;
    static String user_name;
    FileOutputStream fos;
    private DisplayMetrics metrics;

    Tracker mTracker;

    private AdView adViewBanner;

    /**
     * Count of fixed rows (languages plus country entries) ahead of the sound board rows; -1 until
     * onCreateView sets it. A position at or above it maps to soundBoardList.get(position -
     * categoryListIndex).
     */
    int categoryListIndex = -1;

    CustomCategoryAdapter categoryAdapter;

    /**
     * Parallel to the tail of categories_list: entry k holds the board shown at row
     * categoryListIndex + k.
     */
    ArrayList<SoundBord> soundBoardList;

    File file;

    LinearLayout slideView;

    ImageView campaign_imageView;

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view to Google Analytics under the fixed name "Main Activity" on every
        // resume; mTracker is set in onCreateView, which runs before onResume.
        mTracker.setScreenName("Main Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Logs 'install' and 'app activate' App Events
        AppEventsLogger.activateApp(getActivity(), getResources().getString(R.string.facebook_app_id));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Logs 'app deactivate' App Event
        AppEventsLogger.deactivateApp(getActivity(), getResources().getString(R.string.facebook_app_id));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("on Create called");
    }

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String languages;
    String country;
    String youtube_url, bms_url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        System.out.println("on CreateView called");
        View rootView = inflater.inflate(
                R.layout.fragment_categories, container, false);

        String timezoneID = TimeZone.getDefault().getID();
        System.out.println("Time zone >> " + timezoneID);
        String s = TimeZone.getDefault().toString();
        System.out.println("Time zone >> " + s);

        Application application = (Application) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // initialize the facebook SDK
        FacebookSdk.sdkInitialize(getActivity());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();

        login_status = sharedPreferences.getBoolean("LOGIN_STATUS", false);
        user_name = sharedPreferences.getString("USER_NAME", null);

        // COUNTRY and LANGUAGE are read as stored and are null when never saved.
        country = sharedPreferences.getString("COUNTRY", null);
        languages = sharedPreferences.getString("LANGUAGE", null);

        soundBoardList = new ArrayList<>();

        TextView textHeader = (TextView) rootView.findViewById(R.id.textHeader);
        textHeader.setTypeface(Utils.typeface_karla_bold);

        category_listview = (ListView) rootView.findViewById(R.id.listview);
        categories_list.clear();

        System.out.println("PREF >> categories " + languages);

        // LANGUAGE may be stored as a bracketed list, e.g. "[Hindi, Telugu]": the brackets are
        // stripped to "Hindi, Telugu", and the split yields "Hindi" and "Telugu" as the first
        // rows.
        if (languages != null) {
            if (languages.contains("[")) {
                languages = languages.substring(1, languages.length() - 1);
            }
            String[] languageToken = languages.split(",[ ]*"); // comma followed by any number of spaces
            for (int i = 0; i < languageToken.length; i++) {
                categories_list.add(languageToken[i]);
            }
        }

        // Country-specific fixed rows are appended after the languages. With the two languages
        // above and country India the list has 5 entries, so categoryListIndex is 5 and the first
        // board row is position 5.
        if (country.equalsIgnoreCase("India")) {
            categories_list.add("General");
            categories_list.add("Funny sounds");
            categories_list.add("Indian Ads");
            categoryListIndex = categories_list.size();
            categoryAdapter = new CustomCategoryAdapter(getActivity(), categories_list, soundBoardList);
            category_listview.setAdapter(categoryAdapter);
        } else {
            categories_list.add("Funny sounds");
            categoryListIndex = categories_list.size();
            categoryAdapter = new CustomCategoryAdapter(getActivity(), categories_list, soundBoardList);
            category_listview.setAdapter(categoryAdapter);
        }

        // The cache key is today's date as ddMMyyyy in the default time zone, compared as a plain
        // string with CURRENT_DATE.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
        String DateToStr = format.format(date);

        String prefDate = sharedPreferences.getString("CURRENT_DATE", null);
        System.out.println("Current date >> " + DateToStr + "prefDate >> " + prefDate);

        if (prefDate != null) {
            // Same day: the cached file is parsed if present; if it is missing nothing is fetched,
            // so only the fixed rows appear.
            if (DateToStr.equals(prefDate)) {
                System.out.println("Current date >> test 1");
                File file = new File(getActivity().getFilesDir(), "soundboard.json");
                if (file.exists()) {
                    mReadJsonData(file);
                }
            } else {
                // A different day discards the cache and downloads again; GetSoundBords rewrites
                // the file and stores the new date.
                File file = new File(getActivity().getFilesDir(), "soundboard.json");
                System.out.println("Current date >> test 2");
                if (file.exists()){
                    file.delete();
                }
                new GetSoundBords(getActivity()).execute();
            }
        } else {
            // No date stored yet, so the boards are fetched.
            System.out.println("Current date >> test 3");
            new GetSoundBords(getActivity()).execute();
        }

        category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView text = (TextView) view.findViewById(R.id.item);
                String songCategory = text.getText().toString();

                // Rows open another screen only when a network is available; otherwise a toast is
                // shown and nothing starts.
                if (Utils.isNetworkConnectionAvailable(getActivity())) {
                    // Board rows: with categoryListIndex 5, tapping position 6 reads
                    // soundBoardList.get(1). Its Sounds array goes under "mylist" as a JSON
                    // string, together with the board's language, its id and the row text.
                    if (position >= categoryListIndex) {
                        String mySongs = null;
                        String soundBoardID = null;
                        // An exception here leaves mySongs and soundBoardID null, and those values
                        // are put into the intent as they are.
                        try {
                            mySongs = soundBoardList.get(position - categoryListIndex).getJsonArray()
                                    .toString();
                            soundBoardID = soundBoardList.get(position - categoryListIndex).getId();
                            System.out.println("MyListString 11" + mySongs);
                        } catch (Exception e) {
                        }

                        Intent intent = new Intent(getActivity(),
                                PlayListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("mylist", mySongs);
                        intent.putExtras(bundle);
                        intent.putExtra("SOUND_BOARD_CATEGORY", soundBoardList.get(position - categoryListIndex).getLanguage());
                        intent.putExtra("SOUND_BOARD_ID", soundBoardID);
                        intent.putExtra("SOUND_BOARD_NAME", songCategory);
                        startActivity(intent);
                    } else {
                        // Fixed rows pass only the row text, as SONG_CATEGORY.
                        System.out.println("CATEGORY " + songCategory);
                        Intent intent = new Intent(getActivity(),
                                LatestFragment.class);
                        intent.putExtra("SONG_CATEGORY", songCategory);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(),
                            "Please check your internet" + "connection",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageButton search_btn = (ImageButton) rootView.findViewById(R.id.btn_search);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UniversalSearchActivity.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Writes the JSON text with openFileOutput in mode 0 (private), which replaces any earlier
     * soundboard.json in the app's files directory. The returned File points at that same path so
     * mReadJsonData can read it back; write errors are printed and the File is still returned.
     */
    private File writeToFile(Context context, String strJson) {
        File file = new File(context.getFilesDir(), "soundboard.json");
        System.out.println("Internal path >> " + file.getAbsolutePath());
        try {
            FileOutputStream fOut = getActivity().openFileOutput("soundboard.json", 0);
            fOut.write(strJson.getBytes());
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Reads the whole cache file, expects an object with "Status" and a "SoundBoards" array, and
     * for each board appends its name to categories_list and a SoundBord to soundBoardList in the
     * same order, then binds a new adapter. Entries are added to whatever the lists already hold.
     */
    public void mReadJsonData(File file) {
        try {
            FileInputStream is = new FileInputStream(file);
            // available() sizes the buffer to the byte count the stream reports as readable, which
            // serves as the file length here.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String mResponse = new String(buffer);
            System.out.println("mResponse>>>  " + mResponse);
            JSONObject jsonObj = null;
            JSONObject jsonObj_Soundboard = null;
            SoundBord boards;

            try {
                jsonObj = new JSONObject(mResponse);

                String status = jsonObj.getString("Status");
                JSONArray json_soundboardsarray = jsonObj.getJSONArray("SoundBoards");
                // An empty SoundBoards array makes getString(0) throw JSONException, which is
                // swallowed below, so no rows are added and the adapter is not rebuilt.
                System.out.println("JSON ARRAY : " + json_soundboardsarray.getString(0));
                for (int i = 0; i < json_soundboardsarray.length(); i++) {
                    jsonObj_Soundboard = json_soundboardsarray.getJSONObject(i);
                    boards = new SoundBord();
                    boards.setId(jsonObj_Soundboard.getString("SoundBoardID").toString());
                    boards.setName(jsonObj_Soundboard.getString("SoundboardName").toString());
                    boards.setLanguage(jsonObj_Soundboard.getString("Lang"));
                    boards.setImageString(jsonObj_Soundboard.getString("SoundboardImage"));

                    categories_list.add(jsonObj_Soundboard.getString("SoundboardName").toString());

                    // Also kept in the json_soundssarray field, which after the loop holds the
                    // last board's Sounds.
                    json_soundssarray = jsonObj_Soundboard.getJSONArray("Sounds");
                    boards.setJsonArray(json_soundssarray);

                    soundBoardList.add(boards);

                }
                categoryAdapter = new CustomCategoryAdapter(getActivity(), categories_list, soundBoardList);
                category_listview.setAdapter(categoryAdapter);


            } catch (JSONException e) {

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the sound board JSON off the main thread while a non-cancelable progress dialog is
     * shown, then caches and parses it back on the main thread.
     */
    private class GetSoundBords extends AsyncTask<Void, Void, String> {
        Context context;

        public GetSoundBords(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Current date >> test service");
            // Clears earlier boards and records the fixed-row count again before any board names
            // are appended.
            soundBoardList.clear();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
            categoryListIndex = categories_list.size();
        }

        protected String doInBackground(Void... param) {
            RequestService requestService = new RequestService(getActivity());
            String response = null;
            if (languages != null) {
                // Whitespace is removed from the language string, so "Hindi, Telugu" is sent as
                // "Hindi,Telugu". With no saved languages the first fixed row is sent instead,
                // which is "General" for India and "Funny sounds" otherwise.
                response = requestService.retriveSoundBoards(languages.replaceAll("\\s+", ""));
            } else {
                response = requestService.retriveSoundBoards(categories_list.get(0));
            }
            return response;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Caching before parsing lets a later opening on the same day read the file through
            // mReadJsonData with no network call.
            File f = writeToFile(context, response);
            mReadJsonData(f);
            System.out.println("Current date >> test service post");
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
            String DateToStr = format.format(date);
            // The day is stored only after the response has been written and parsed, and only for a
            // JSON reply, not for RequestService's failure text, so a failed download is tried again
            // at the next opening. commit writes it at once, before the next check can run.
            if (response != null && response.startsWith("{"))
                sharedPreferences.edit().putString("CURRENT_DATE", DateToStr).commit();
        }
    }

    /**
     * Binds the category rows. Both lists are held by reference, not copied, so it reads the same
     * lists that mReadJsonData appends to.
     */
    private class CustomCategoryAdapter extends BaseAdapter {

        ArrayList<String> categoryList;
        ArrayList<SoundBord> soundBordArrayList;
        private TextDrawable textDrawable;
        String soundboardImage;

        CustomCategoryAdapter(Context context, ArrayList<String> list, ArrayList<SoundBord> soundBoardslist) {
            categoryList = list;
            soundBordArrayList = soundBoardslist;
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the row data; the click handler reads the
            // row text from the view instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // View recycling: a new row inflates the layout and keeps its views in a ViewHolder
            // tag, and a recycled row reuses them.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.custom_category_grid_item, null);
                holder.textView = (TextView) view.findViewById(R.id.item);
                holder.image = (ImageView) view.findViewById(R.id.img);

                holder.textView.setTypeface(Utils.typeface_karla_regular);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String category = categoryList.get(i);
            // Upper-cases only the first character, e.g. "hindi" shows as "Hindi".
            holder.textView.setText(category
                    .substring(0, 1).toUpperCase()
                    + category.substring(1));

            String firstChar = String.valueOf(category.charAt(0));

            // Fixed rows get a bundled drawable for the six named languages and otherwise a round
            // letter badge whose colour cycles with position. For example row 4 uses
            // category_color2, because 4 % 3 is 1.
            if (i < categoryListIndex) {
                if (category.equalsIgnoreCase("Telugu")) {
                    holder.image.setImageResource(R.drawable.telugu);
                } else if (category.equalsIgnoreCase("Hindi")) {
                    holder.image.setImageResource(R.drawable.hindi);
                } else if (category.equalsIgnoreCase("English")) {
                    holder.image.setImageResource(R.drawable.english);
                } else if (category.equalsIgnoreCase("Kannada")) {
                    holder.image.setImageResource(R.drawable.kannada);
                } else if (category.equalsIgnoreCase("Malayalam")) {
                    holder.image.setImageResource(R.drawable.malayalam);
                } else if (category.equalsIgnoreCase("Tamil")) {
                    holder.image.setImageResource(R.drawable.tamil);
                } else {
                    switch (i % 3) {
                        case 0:
                            textDrawable = setTextToImageView(firstChar, getResources().getColor(R.color.category_color1));
                            holder.image.setImageDrawable(textDrawable);
                            break;
                        case 1:
                            textDrawable = setTextToImageView(firstChar, getResources().getColor(R.color.category_color2));
                            holder.image.setImageDrawable(textDrawable);
                            break;
                        case 2:
                            textDrawable = setTextToImageView(firstChar, getResources().getColor(R.color.category_color3));
                            holder.image.setImageDrawable(textDrawable);
                            break;
                    }
                }
            } else {
                // Reset for each row so a recycled view does not keep the previous row's image. A
                // board matches when its name contains the row text, and if several match, the
                // last one in the list wins.
                soundboardImage = null;
                for (SoundBord d : soundBordArrayList) {
                    if (d.getName() != null && d.getName().contains(categoryList.get(i))) {
                        soundboardImage = d.getImageString();
                    }
                }
                if (soundboardImage != null) {
                    // Everything up to the first comma, such as a data-URI header, is dropped;
                    // with no comma indexOf gives -1 and the whole string is decoded. Flag 0 is
                    // Base64.DEFAULT.
                    byte[] decodedBytes = Base64.decode(soundboardImage.substring(soundboardImage.indexOf(",") + 1), 0);
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    holder.image.setImageBitmap(decodedBitmap);
                } else {
                    // A board row with no matching image gets a gray letter badge.
                    textDrawable = setTextToImageView(firstChar, Color.GRAY);
                    holder.image.setImageDrawable(textDrawable);
                }
            }
            return view;
        }

        /**
         * Builds a round drawable with the given letter in white bold upper case, font size 50, on
         * the given colour.
         */
        private TextDrawable setTextToImageView(String nameText, int color) {
            return TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.DEFAULT)
                    .fontSize(50)
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound(nameText, color);
        }

        private class ViewHolder {
            TextView textView;
            ImageView image;
        }
    }
}
