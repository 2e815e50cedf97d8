/*
 * Shows a searchable, multi-select list of languages read from the bundled languages.json asset
 * and saves the choice. onCreate parses the asset into Language entries, marks those already named
 * in the stored LANGUAGE preference, and wires search, row-toggle, clear and done handlers that
 * all work on the shared pref_list. On done, ExecuteService sends the list to the web service,
 * subscribes to matching push topics and then stores the list; without a network connection the
 * list is stored directly. The back key compares the current selection with the one loaded at
 * start and asks before leaving with unsaved changes.
 */
package com.ats.voicy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.ats.mobile.AWSMobileClient;
import com.ats.mobile.push.PushManager;
import com.ats.mobile.push.SnsTopic;
import com.ats.model.Language;
import com.ats.voicy.webservice.RequestService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageListActivity extends Activity {
    RelativeLayout titleLayout, searchLayout;
    /**
     * Every language parsed from the asset, in letter-group order; rows toggle the select flag on
     * these shared objects, so filtered views and this list stay in step.
     */
    ArrayList<Language> language_list;
    CustomAdapter adapter;
    ArrayList<String> temp_list;
    /**
     * Selected language names in the order they were chosen; its toString form, e.g. "[Hindi,
     * Tamil]", is what gets saved under LANGUAGE and parsed back in onCreate.
     */
    ArrayList<String> pref_list;

    EditText inputSearch;
    ListView listView;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String pref_country, pref_language, device_id;
    int flag;

    /**
     * Set to language_list by ItemFilter.performFiltering and by the text watcher when the search
     * text is cleared; the adapter itself reads its own filteredList, not this field.
     */
    List<Language> filterList;
    int textLength = 0;
    Tracker mTracker;
    String previous_selected_lang;

    /**
     * JSON keys read in this order; each index becomes a Language position, so "_" is 0 and "A" is
     * 1.
     */
    String[] alphabets = {"_", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_country_list);

        // Lets the layout draw behind the system bars on KitKat and later, on top of the
        // full-screen flag set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); }

        //Google analytics
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

        // COUNTRY and DEVICE_ID are read once here and later sent unchanged with the language
        // update.
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        pref_country = pref.getString("COUNTRY", null);
        device_id = pref.getString("DEVICE_ID", null);
        editor = pref.edit();

        new Utils(LanguageListActivity.this);

        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        final ImageButton btn_search = (ImageButton) findViewById(R.id.search);
        final Button btn_clear = (Button) findViewById(R.id.clear);
        final Button btn_done = (Button) findViewById(R.id.done);

        btn_done.setTypeface(Utils.typeface_karla_regular);
        btn_clear.setTypeface(Utils.typeface_karla_bold);
        inputSearch.setTypeface(Utils.typeface_karla_regular);
        inputSearch.setHint("Search Language");

        // Search starts hidden; the search button swaps it in for the title bar and the clear
        // button swaps it back.
        searchLayout.setVisibility(View.GONE);

        TextView textView_title = (TextView) findViewById(R.id.textTitle);
        textView_title.setText("Select Language");
        textView_title.setTypeface(Utils.typeface_karla_bold);

        //  Section for data & arraylist initialisation
        String lang = pref.getString("LANGUAGE", null);
        System.out.println("Language pref >> " + lang);
        if (lang != null) {
            // Stored values carry the brackets of List.toString, so they are stripped before
            // splitting.
            if (lang.contains("["))
                lang = lang.substring(1, lang.length() - 1);

            // The separator is a comma plus any spaces, so "Hindi, Tamil" becomes ["Hindi",
            // "Tamil"]; names are matched exactly against the asset later.
            pref_list = new ArrayList<String>(Arrays.asList(lang.split(",[ ]*")));
            System.out.println("Language pref 2 >> " + pref_list);
        } else
            pref_list = new ArrayList<String>();
        language_list = new ArrayList<Language>();

        // Snapshot of the selection at start, compared case-insensitively with pref_list on back
        // to detect changes.
        previous_selected_lang = pref_list.toString();
        listView = (ListView) findViewById(R.id.listView);
        adapter = new CustomAdapter(getApplicationContext(), language_list);

        //set data
        try {
            // If the asset cannot be read, loadJSONFromAsset returns null and no entries are added
            // from this block.
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset()); //get the parent object,
            for (int j = 0; j < alphabets.length; j++) {
                // getJSONArray throws JSONException when a letter key is absent, which ends
                // parsing at that group.
                JSONArray jsonArray = jsonObject.getJSONArray(alphabets[j]); //get the child object
                System.out.println("HEADER >> " + alphabets[j]);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Language language = new Language();
                    JSONObject object = jsonArray.getJSONObject(i);
                    String lang_name = object.getString("name");
                    System.out.println("Item>> " + i + "..." + lang_name);
                    language.setLanguage(lang_name);
                    language.setPosition(j);
                    // A language is preselected only when its name is exactly in the stored list;
                    // with no stored list, all start unselected.
                    if (!pref_list.isEmpty()) {
                        if (pref_list.contains(lang_name))
                            language.setSelect(true);
                        else
                            language.setSelect(false);
                    } else
                        language.setSelect(false);

                    language_list.add(language);
                }
            }
        } catch (JSONException e) {
            // malformed asset: keep whatever was parsed so far
        }

        // Binds the list only after it has been filled from the asset; both adapters share the
        // same language_list reference.
        adapter = new CustomAdapter(getApplicationContext(), language_list);
        listView.setAdapter(adapter);
        inputSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                adapter.notifyDataSetChanged();
            }

            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            // Filtering runs on every edit; the filter matches by substring, so an empty string
            // matches all languages.
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                if (language_list.size() > 0) {
                    System.out.println("Text [" + cs + "]" + "start >>" + start + "before >> " + before + " count >> " + count);
                    adapter.getFilter().filter(cs.toString());
                    // count is the number of newly inserted characters, so this also runs on
                    // deletions, not only when the box is emptied.
                    if (count == 0) {
                        System.out.println(" count zero   " + pref_list);
                        //Adapter always search in the search list ,if change text reassign all list to adapter
                        filterList = language_list;
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });

        // The click is resolved by the row's visible text rather than by position, so it works the
        // same on a filtered list whose positions differ from language_list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, final View view, int position, long l) {
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
                TextView textView = (TextView) view.findViewById(R.id.text);
                ImageView view_tick = (ImageView) view.findViewById(R.id.check);

                for (int i = 0; i < language_list.size(); i++) {
                    // The comparison ignores case, but pref_list.remove below uses the exact text
                    // shown, which comes from the asset name.
                    if (textView.getText().toString().equalsIgnoreCase(language_list.get(i).getLanguage())) {
                        // Toggling off and on again moves a language to the end of pref_list, e.g.
                        // [Hindi, Tamil] becomes [Tamil, Hindi], which the back-key comparison
                        // then treats as a change.
                        if (language_list.get(i).getSelect()) { //pref language is already selected
                            language_list.get(i).setSelect(false);
                            pref_list.remove(textView.getText().toString());
                            adapter.notifyDataSetChanged();
                        } else {
                            pref_list.add(textView.getText().toString());
                            language_list.get(i).setSelect(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });


        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
            }
        });

        // Hides the keyboard, empties the search text, which triggers the watcher and a filter
        // with "" that restores every row, and shows the title bar again.
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(inputSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                inputSearch.setText("");
                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        });

        // Validates, then either runs the network update or saves locally; both paths end by
        // opening MainActivity and finishing every activity in the task.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("PREF >> done savePreferences" + pref_list.toString());
                // The stored value is removed before saving; on the network path it is written
                // back only in ExecuteService.onPostExecute.
                pref.edit().remove("LANGUAGE").commit();
                System.out.println("PREF >> done after remove" + pref_list.toString());
                if (pref_list == null) {
                    showAlert("Select atleast one language");
                } else if (pref_list.size() == 0) {
                    showAlert("Select atleast one language");
                } else if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    new ExecuteService(LanguageListActivity.this).execute();
                } else {
                    // Without a network connection, the selection is saved locally, as UPDATE does.
                    editor.putString("LANGUAGE", pref_list.toString().trim());
                    editor.putBoolean("LANGUAGE_PREFERENCE", true);
                    editor.commit();
                    Intent intent=new Intent(LanguageListActivity.this,MainActivity.class);
                    startActivity(intent);
                    finishAffinity();
                }
            }
        });

    }

    /**
     * Simple one-button message dialog used for every empty-selection warning.
     */
    private void showAlert(String message) {
        new AlertDialog.Builder(LanguageListActivity.this)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shown from the back key when the selection differs from the one loaded at start; it cannot
     * be dismissed by tapping outside.
     */
    private void showUpdateAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // UPDATE repeats the done button's steps: validate, send or save locally, then open
        // MainActivity.
        alertDialog.setMessage(message).setCancelable(false)
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.out.println("PREF >> update savePreferences" + pref_list.toString());
                        pref.edit().remove("LANGUAGE").commit();
                        System.out.println("PREF >> done after remove" + pref_list.toString());
                        if (pref_list == null) {
                            showAlert("Select atleast one language");
                        } else if (pref_list.size() == 0) {
                            showAlert("Select atleast one language");
                        } else if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                            new ExecuteService(LanguageListActivity.this).execute();
                        } else {
                            editor.putString("LANGUAGE", pref_list.toString().trim());
                            editor.putBoolean("LANGUAGE_PREFERENCE", true);
                            editor.commit();
                            Intent intent=new Intent(LanguageListActivity.this,MainActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        }
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            // CANCEL leaves without saving, but only when at least one language is still selected;
            // otherwise it warns and stays.
            public void onClick(DialogInterface dialog, int which) {
                if (pref_list == null) {
                    showAlert("Select atleast one language");
                } else if (pref_list.size() == 0) {
                    showAlert("Select atleast one language");
                } else {
                    finish();
                }
                dialog.dismiss();
            }
        })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("LanguageSelectionActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Back is always consumed here; the activity finishes only when the selection string is
     * unchanged, otherwise the update dialog decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.print("PREVIOUS " + previous_selected_lang + "    pref_list " + pref_list.toString());
            if (previous_selected_lang != null) {
                // Comparison is on the whole toString form, so both content and order must match,
                // e.g. "[Hindi, Tamil]" equals "[hindi, tamil]" but not "[Tamil, Hindi]".
                if (previous_selected_lang.equalsIgnoreCase(pref_list.toString())) {
                    finish();
                } else {
                    showUpdateAlert("You have changed language preference");
                }
            } else {
                if (previous_selected_lang.isEmpty()) {
                    showAlert("Select atleast one language");
                } else
                    showAlert("Select atleast one language");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the selection to the server on a background thread, then saves it and moves to
     * MainActivity on the UI thread.
     */
    private class ExecuteService extends AsyncTask<String, Void, String> {

        Context context;
        ProgressDialog dialog;

        public ExecuteService(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog blocks the screen until onPostExecute dismisses it.
            dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait......");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            System.out.println("deviceid .." + device_id + " lang list >>    " + language_list);
            // Converts the list to the comma-joined form the service receives: "[Hindi, Tamil]"
            // becomes "Hindi,Tamil"; every whitespace character is removed, including any inside a
            // name.
            String language = pref_list.toString();
            if (language.contains("[")) {
                System.out.println("PREF LANGUAGE before service" + language);
                language = language.substring(1, language.length() - 1).replaceAll("\\s+", "");
                System.out.println("PREF LANGUAGE before service" + language);

            }
            RequestService requestService = new RequestService(getApplicationContext());

            // Runs on the worker thread; the returned string is only printed later, and the
            // preference is saved whatever it contains.
            String output = requestService.updateCountryAndLanguage(device_id, pref_country, language.trim());
            subscribeLanguageAsTopic();
            return output;

        }


        /**
         * Runs on the UI thread after the request, whatever it returned.
         */
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            System.out.println(" update country Response>>>>" + output);
            dialog.dismiss();
            // Writes the same toString format that onCreate parses back, and marks that a language
            // preference now exists.
            editor.putString("LANGUAGE", pref_list.toString().trim());
            editor.putBoolean("LANGUAGE_PREFERENCE", true);
            editor.commit();
            System.out.println("PREF >> service savePreferences" + pref_list.toString());
            Intent intent=new Intent(LanguageListActivity.this,MainActivity.class);
            startActivity(intent);
            finishAffinity();
        // Started after finishAffinity; the task runs independently of this activity and repeats
        // the topic subscription, then rewrites LANGUAGE if the list is non-empty.
        new SubscribeLanguage().execute();
        }
    }

    //to read language json
    public String loadJSONFromAsset() {
        // Returns the whole asset as a UTF-8 string, or null when opening or reading throws
        // IOException.
        String json = null;
        try {
            InputStream is = getApplicationContext().getAssets().open("languages.json");
            // The buffer is sized from available() and filled with a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /*Subscribe  to selected Languages*/
    private class SubscribeLanguage extends AsyncTask<Void, Void, Void> {
        /**
         * No work before the background step; the subscription needs no progress UI.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
           // Network calls to the push service must run off the UI thread, hence this task.
           subscribeLanguageAsTopic();
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);
            // Saves the list in the same bracketed toString format; an empty list is not written.
            if (pref_list.size() > 0)
                pref.edit().putString("LANGUAGE", pref_list.toString()).commit();

        }
    }

    /**
     * Subscribes the device to every registered push topic whose display name is in pref_list and
     * that is not yet subscribed. It makes no unsubscribe call, so topics for deselected languages
     * keep their current state.
     */
    private void subscribeLanguageAsTopic() {
        SnsTopic subScriptionTopic;
        try {
            PushManager pushManager = AWSMobileClient.defaultMobileClient().getPushManager();
            // Nothing is done until the push manager reports registration.
            if (pushManager.isRegistered()) {

                Map<String, SnsTopic> topics = pushManager.getTopics();

                for (Object topic : topics.keySet()) {
                    subScriptionTopic = pushManager.getTopics().get(topic);
                    // Matching is exact on the topic display name, so it relies on topic names
                    // equal to the asset's language names.
                    if (pref_list.contains(subScriptionTopic.getDisplayName())) {
                        if(!subScriptionTopic.isSubscribed())  {
                            System.out.println("SUBSCRIPTION TOPIC >> " + subScriptionTopic.getDisplayName());
                            System.out.println("SUBSCRIPTION TOPIC Status>> " + subScriptionTopic.isSubscribed());
                            pushManager.subscribeToTopic(subScriptionTopic);
                        }
                    }
                }
            }

        } catch (AmazonClientException amazonClientException) {
            // Push failures are only printed, so callers continue and the selection is still
            // saved.
            System.out.println("AmazonClientException >> " + amazonClientException.getMessage());
        }
    }

    /**
     * Adapter over a filtered view of the languages; filteredList starts as the full list and is
     * replaced by each filter result.
     */
    class CustomAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;
        Context cxt;
        ArrayList<Language> language_list;

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        /**
         * Holds either the shared language_list or a new list built by ItemFilter; rows read
         * select flags from the shared Language objects.
         */
        private List<Language> filteredList = null;
        private ItemFilter mFilter = new ItemFilter();

        public CustomAdapter(Context cxt, ArrayList<Language> language_list) {
            super();
            this.cxt = cxt;
            this.language_list = language_list;
            filteredList = language_list;
            mInflater = (LayoutInflater) cxt
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The number of items is the size of the currently filtered list.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            // Row count follows the current filter result, so it is 0 after a search with no
            // matches.
            return filteredList.size();
        }

        /**
         * Returns the language at the given position of the filtered list.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            return filteredList.get(position);
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            // Ids are positions in the filtered list, so they change as the filter changes.
            return position;
        }

        /**
         * Builds or reuses a row view and re-binds text, color and tick on every call because
         * recycled views keep the previous row's state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // getItemViewType is not overridden, so BaseAdapter returns 0 and every row takes the
            // TYPE_ITEM branch.
            int rowType = getItemViewType(position);
            if (convertView == null) {
                holder = new ViewHolder();
                switch (rowType) {
                    case TYPE_ITEM:
                        convertView = mInflater.inflate(
                                R.layout.adapter_language_item, null);
                        holder.layout = (RelativeLayout) convertView
                                .findViewById(R.id.layout);
                        holder.tv_language = (TextView) convertView
                                .findViewById(R.id.text);
                        holder.image = (ImageView) convertView
                                .findViewById(R.id.check);
                        // The tick starts hidden; the binding below shows it for selected
                        // languages.
                        holder.image.setVisibility(View.GONE);
                        holder.tv_language.setTypeface(Utils.typeface_karla_regular);
                        break;
                    default:
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Selected rows get the theme color and a visible tick; unselected rows get the normal
            // text color and no tick.
            if (filteredList.get(position).getSelect()) {
                holder.tv_language.setText(filteredList.get(position).getLanguage());
                holder.image.setVisibility(View.VISIBLE);
                holder.tv_language.setTextColor(getResources().getColor(R.color.color_theme));
            } else {
                holder.tv_language.setText(filteredList.get(position).getLanguage());
                holder.tv_language.setTextColor(getResources().getColor(R.color.color_text));
                holder.image.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView image;
            RelativeLayout layout;
            TextView tv_language;
        }

        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Case-insensitive substring filter; for example "ta" keeps both "Tamil" and "Catalan".
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // toString fails on a null constraint; the text watcher always passes a string.
                String filterString = constraint.toString().toLowerCase();

                System.out.println("filter string >>>" + filterString);

                FilterResults results = new FilterResults();

                // Always filters from the full list, so narrowing and widening a search both work
                // from a fresh start.
                filterList = language_list;

                int count = filterList.size();
                final ArrayList<Language> nlist = new ArrayList<Language>();
                String filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = filterList.get(i).getLanguage();
                    // Lowercasing both sides makes the match case-insensitive; an empty filter
                    // string keeps every entry.
                    if (filterableString.toLowerCase().contains(filterString)) {
                        System.out.println("filterable string >>>" + filterableString);
                        nlist.add(filterList.get(i));
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // With no matches a toast is shown and a new empty list replaces filteredList,
                // leaving language_list intact for the next search.
                if (results.count == 0) {
                    Toast.makeText(cxt, "No results found", Toast.LENGTH_SHORT).show();
                    // use a fresh empty list so the full language list is not cleared
                    filteredList = new ArrayList<Language>();
                    notifyDataSetInvalidated();
                } else {
                    // The cast matches the ArrayList that performFiltering stored in
                    // results.values.
                    filteredList = (ArrayList<Language>) results.values;
                    notifyDataSetChanged();
                }


            }
        }
    }

}
