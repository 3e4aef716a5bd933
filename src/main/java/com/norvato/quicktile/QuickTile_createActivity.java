/*
 * Builds one action entry for a tile scheme, or rewrites an existing one, by leading the user
 * through nested lists and then storing the chosen action number with its parameter through
 * QuickTile.dbAdapter. The launch intent supplies the scheme key, page, cycle and update target.
 * readIntentExtras copies these into fields and shows the group list. A group choice pushes an
 * action or plugin list on top, and a tile choice is turned into an action number by
 * mapActivityNumber and sent to a dialog, a parameter list, a Wi-Fi list, another activity or a
 * direct store. Answers come back through the listener callbacks or through onActivityResult,
 * where request codes 11 to 16 name the source. Fragments are found again by tags built from the
 * page number, and each step is pushed on the back stack so back goes up one level at a time.
 */
package com.norvato.quicktile;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import app.quicktile.ui.AddSsidDialogFragment;
import app.quicktile.ui.AdaptiveBrightnessDialogFragment;
import app.quicktile.ui.BrightnessDialogFragment;
import app.quicktile.ui.BroadcastDialogFragment;
import app.quicktile.ui.HttpGetDialogFragment;
import app.quicktile.ui.HttpPostParameterDialogFragment;
import app.quicktile.ui.MinutePickerDialogFragment;
import app.quicktile.ui.OpenMediaDialog;
import ui.OptionDialogFragment;
import app.quicktile.ui.TextInputDialog;
import app.quicktile.ui.TimePickerFragment;
import app.quicktile.ui.VibratePatternDialogFragment;
import app.quicktile.ui.VolumeDialogFragment;
import app.quicktile.ui.WaitTimeDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class QuickTile_createActivity extends FragmentActivity
        implements TileGroupListFragment.TileGroupListener,
        TileActionListFragment.TileActionListener,
        ParameterListFragment.ParameterListener,
        WifiNetworkListFragment.WifiNetworkListener,
        PluginListFragment.PluginListener {
    /**
     * These fields are copied from the launch extras in readIntentExtras and read by every store
     * path. isUpdate chooses updateActivity on activityKey; otherwise insertActivity runs under
     * scheme_key and cycleNumber. Missing extras leave scheme_key, activityKey and cycleNumber at
     * -1 and pageNumber at 0. If readIntentExtras never ran, all of them keep the Java defaults of
     * 0 and false.
     */
    public int scheme_key, pageNumber, activityKey, cycleNumber;
    public boolean isUpdate;
    /**
     * Holds the most recent child lists built by onGroupSelected; each time a group is opened, a
     * new instance replaces the reference.
     */
    public PluginListFragment pluginListFragment;
    public TileActionListFragment childListFragment;
    /**
     * Default shared preferences, used to carry the chosen plugin's package and label from
     * onPluginSelected to the plugin result in onActivityResult. The editor is created once in
     * onCreate and reused for every write.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    // Maps a list group and its position to the stored activity number
    public static int mapActivityNumber(int group, int position) {
        // Stays 0 when the group or position has no case. onTileSelected has no case for 0, so an
        // unmapped tile falls to its default branch and is stored at once. For example,
        // mapActivityNumber(1, 9) gives 38 and mapActivityNumber(4, 5) gives 0.
        int activity_nr = 0;
        if (group == 0) {
            switch (position) {
                case 0:
                    activity_nr = 5;
                    break;
                case 1:
                    activity_nr = 28;
                    break;
                case 2:
                    activity_nr = 33;
                    break;
                case 3:
                    activity_nr = 27;
                    break;
                case 4:
                    activity_nr = 6;
                    break;
                case 5:
                    activity_nr = 37;
                    break;
                case 6:
                    activity_nr = 22;
                    break;
                case 7:
                    activity_nr = 8;
                    break;
                case 8:
                    activity_nr = 46;
                    break;
            }
        } else if (group == 1) {
            switch (position) {
                case 0:
                    activity_nr =7;
                    break;
                case 1:
                    activity_nr = 25;
                    break;
                case 2:
                    activity_nr = 31;
                    break;
                case 3:
                    activity_nr = 20;
                    break;
                case 4:
                    activity_nr = 21;
                    break;
                    case 5:
                    activity_nr = 68;
                    break;
                case 6:
                    activity_nr = 17;
                    break;
                case 7:
                    activity_nr = 18;
                    break;
                case 8:
                    activity_nr = 29;
                    break;
                case 9:
                    activity_nr = 38;//Ringtone Picker
                    break;
                case 10:
                    activity_nr = 39;//Notification Picker
                    break;
                case 11:
                    activity_nr = 40;//Alarm Picker
                    break;
                case 12:
                    activity_nr = 32;
                    break;
            }
        } else if (group == 2) {
            switch (position) {
                case 0:
                    activity_nr = 12;
                    break;
                case 1:
                    activity_nr = 4;
                    break;
                case 2:
                    activity_nr = 9;
                    break;
                case 3:
                    activity_nr = 36;
                    break;
                case 4:
                    activity_nr = 45;
                    break;
                case 5:
                    activity_nr = 3;
                    break;
                case 6:
                    activity_nr = 48;
                    break;
                case 7:
                    activity_nr = 63;
                    break;
                case 8:
                    activity_nr = 26;
                    break;
            }
        } else if (group == 3) {
            switch (position) {
                case 0:
                    activity_nr = 19;
                    break;
                case 1:
                    activity_nr = 35;
                    break;
                case 2:
                    activity_nr = 57;
                    break;
            }
        } else if (group == 4) {
            switch (position) {
                case 0:
                    activity_nr = 1;
                    break;
                case 1:
                    activity_nr = 2;
                    break;
            }
        } else if (group == 5) {
            switch (position) {
                case 0:
                    activity_nr = 23;
                    break;
                case 1:
                    activity_nr = 24;
                    break;
                case 2:
                    activity_nr = 14;
                    break;
                case 3:
                    activity_nr = 15;
                    break;
                case 4:
                    activity_nr = 51;
                    break;

            }
        } else if (group == 6) {
            switch (position) {
                case 0:
                    activity_nr = 13;
                    break;
                case 1:
                    activity_nr = 11;
                    break;
                case 2:
                    activity_nr = 53;
                    break;
                case 3:
                    activity_nr = 16;
                    break;
                case 4:
                    activity_nr = 30;
                    break;
                case 5:
                    activity_nr = 61;
                    break;
                case 6:
                    activity_nr = 66;
                    break;
            }
        } else if (group == 7) {
            // Group 7 ignores the position, so every entry maps to 60. This is the same number
            // that onActivityResult uses when it stores plugin results.
            activity_nr = 60; //Plugin
        } else if (group == 8) {
            switch (position) {
                case 0:
                    activity_nr = 49;
                    break;
                case 1:
                    activity_nr = 52;   //Open Media
                    break;
                case 2:
                    activity_nr = 54;   //HTTP GET
                    break;
                case 3:
                    activity_nr = 55;
                    break;//HTTP Post
                case 4:
                    activity_nr = 43;
                    break;//Broadcast Intent
                case 5:
                    activity_nr = 62;
                    break;
                case 6:
                    activity_nr = 59;
                    break;//Dialing action
                case 7:
                    activity_nr = 64;
                    break;
                case 8:
                    activity_nr = 65;
                    break;
                case 9:
                    activity_nr = 67;
                    break;
            }
        }


        return activity_nr;
    }

    /**
     * Must run before any list handler, because the tags and database keys used below all come
     * from these fields. Calling it again with another page number adds a second group list under
     * a different tag; nothing is removed first.
     */
    public final void readIntentExtras(Intent intent) {
        scheme_key = intent.getIntExtra("scheme_key", -1);
        pageNumber = intent.getIntExtra("page_number", 0);
        activityKey = intent.getIntExtra("activity_key", -1);
        isUpdate = intent.getBooleanExtra("is_update", false);
        cycleNumber = intent.getIntExtra("cycle_number", -1);

        final Fragment listFragment;
        listFragment = new TileGroupListFragment();
        Bundle args = new Bundle();
        args.putInt("page_number", pageNumber);
        args.putInt("scheme_key", scheme_key);
        args.putInt("cycle_number", cycleNumber);
        listFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag ends with pageNumber. onGroupSelected and onBackPressed rebuild the same string
        // to find this fragment, so pageNumber must not change between those calls. The back-stack
        // entry lets a pop remove this list again.
        fragmentTransaction.add(R.id.list_container_fragment, listFragment, "LIST_FRG_Group" + pageNumber);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public final String resolveFilePath(final String uriString) {
        String des = "";
        Uri uri = Uri.parse(uriString);
        String fileName;

        if (!uriString.startsWith("content:")) {
            return uriString;
        }

        String mimeType   ;

        try {
             mimeType = getContentResolver().getType(uri);
             // A null or failed type lookup becomes NoMime, so the contains checks below never run
             // on null. NoMime never contains application, so such files take the non-application
             // branches.
             if (mimeType == null) mimeType = "NoMime";

        }catch (Exception e ){
            e.printStackTrace();
            mimeType = "NoMime";
        }
        Log.i("QuickTile",  "mime type: "+ mimeType);


        Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);

        // A null or empty cursor skips every lookup and falls to the final else branch, which
        // returns the original string.
        if (returnCursor != null && returnCursor.moveToFirst()) {

            int nameIndex;

            returnCursor.moveToFirst();
            nameIndex = returnCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);

            String displayName = returnCursor.getString (nameIndex);

            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                if (!mimeType.contains("application")) {

                    fileName = "file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + displayName;

                    returnCursor.close();
                    des = fileName;
                    return des;
                }
            }


            // When the DATA column exists and is not empty, application types return that stored
            // path. Every other type keeps the original content URI string.
            if (returnCursor.getColumnIndex(MediaStore.MediaColumns.DATA) > -1 &&
                    !"".equals(returnCursor.getString(returnCursor.getColumnIndex(MediaStore.MediaColumns.DATA)))) {

                fileName = mimeType.contains("application") ? returnCursor.getString(returnCursor.getColumnIndex(MediaStore.MediaColumns.DATA)) : uriString;

                returnCursor.close();
                des = fileName;
                return des;
            } else if (returnCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME) > -1 &&
                    (returnCursor.getString(returnCursor.getColumnIndex("document_id")) != null)) {

                String documentId = returnCursor.getString(returnCursor.getColumnIndex("document_id"));

                Log.i("QuickTile", "ID: " + documentId);

                String file_id[] = documentId.split(":");


                if (file_id[0].equals("primary"))
                    fileName = "file://" + Environment.getExternalStorageDirectory() + "/" + file_id[1];
                else
                    fileName = uriString;

                if (file_id[0].equals("audio")) {

                    // For the audio prefix, as in audio:42, an audio content URI is built from the
                    // id. Its internal segment is swapped for external on emulated storage, and
                    // the part after the colon is appended as the row id.
                    fileName = MediaStore.Audio.Media.getContentUriForPath(documentId).toString();
                    if (Environment.isExternalStorageEmulated()) {
                        fileName = fileName.replace("internal", "external");
                    }

                    fileName = fileName + "/" + file_id[1];
                }

                // video:42 and image:42 map to the fixed external video and images media URIs
                // ending in /42. An audio id matches neither test, so its result from the branch
                // above is kept.
                if (file_id[0].equals("video")) {
                    fileName = "content://media/external/video/media/" + file_id[1];
                } else

                    if (file_id[0].equals("image")) {
                        fileName = "content://media/external/images/media/" + file_id[1];
                    }

                returnCursor.close();
                des = fileName;
                return des;
            }


            // Neither column path applied. Downloads documents still map to the Downloads folder
            // by display name, and every other URI keeps its original string.
            returnCursor.close();
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {

                fileName = "file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + displayName;
            } else

                fileName = uriString;
        } else {
            fileName = uriString;
            if (returnCursor != null) returnCursor.close();
        }

        return fileName;
    }

    /**
     * Only RESULT_OK answers with a handled request code store anything and then close the
     * activity. Unknown codes return early and leave it open. Cancelled or failed results are only
     * logged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        String data = "";

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // Request 14 comes from the app launch list that onTileSelected starts. Nothing is
                // stored here, and the shared finish() below closes this activity.
                case 14:
                    break;
                // Request 15 stores the returned URI, passed through resolveFilePath, as action
                // 52. If resolving throws, the text file error is stored instead.
                case 15:
                    if (intent != null) {


                        Uri uri = intent.getData();
                        String fileName = uri.toString();

                        try {
                            fileName = resolveFilePath(fileName);

                            data = fileName;

                            Log.v("QuickTile", "Activity: " + 52 + " Para: " + fileName);


                        } catch (Exception e) {
                            e.printStackTrace();
                            data = "file error";
                        }

                        if (isUpdate) {
                            QuickTile.dbAdapter.updateActivity(activityKey, 52, data);
                        } else {
                            int mEntryCount = QuickTile.dbAdapter.countEntries(3, scheme_key, "activity_table");
                            QuickTile.dbAdapter.insertActivity(scheme_key, 52, data, mEntryCount, cycleNumber);
                        }

                    }
                    break;
                case 11:
                case 12:
                // Request codes 11, 12 and 13 are the ones onTileSelected gives the ringtone,
                // notification and alarm pickers. They map back here to actions 38, 39 and 40; any
                // other code reaching this block counts as 38.
                case 13: {
                    int activity_nr;

                    final Bundle bundleTone = intent.getExtras();

                    if (requestCode == 12) {
                        activity_nr = 39;
                    } else if (requestCode == 13) {
                        activity_nr = 40;
                    } else {
                        activity_nr = 38;
                    }

                    // When the picker returns no URI, as when Silent is chosen, toString throws
                    // inside the try. data then keeps its initial empty value, and that value is
                    // still written.
                    Uri ringtone = bundleTone != null ? (Uri) bundleTone.getParcelable(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) : null;

                    try {
                        data = ringtone.toString();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isUpdate) {
                        QuickTile.dbAdapter.updateActivity(activityKey, activity_nr, data);
                    } else {
                        int mEntryCount = QuickTile.dbAdapter.countEntries(3, scheme_key, "activity_table");
                        QuickTile.dbAdapter.insertActivity(scheme_key, activity_nr, data, mEntryCount, cycleNumber);
                    }

                    break;
                }
                // Request 16 is the plugin editor launched by onPluginSelected. Its extras are
                // flattened into one JSON object, stored as action 60.
                case 16: {
                    final BaseBundle bundle = intent.getExtras();

                    JSONObject tileJSON = new JSONObject();
                    // Reads back the values that onPluginSelected committed before launching the
                    // editor. The given defaults apply if nothing was saved.
                    String plugin_package = preferences.getString("plugin_package", "Plugin");
                    String plugin_label = preferences.getString("plugin_compo_label", "");

                    try {
                        tileJSON.put("QuickTile_BLURB", bundle.get(com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB));
                        // Every top-level extra except the nested parameter bundle is copied under
                        // its own key. org.json drops a key whose value is null, so null extras do
                        // not appear. An exception here skips the remaining keys and the package
                        // and label entries, but the object built so far is still stored.
                        for (String key : bundle.keySet())
                            if (!key.equals(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE))
                                tileJSON.put(key, bundle.get(key));


                        tileJSON.put("QuickTile_package", plugin_package);
                        tileJSON.put("QuickTile_compo_label", plugin_label);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        // Entries of the nested bundle get the quicktile_bundle_ prefix, so a key
                        // named level becomes quicktile_bundle_level. Null values are written as
                        // JSONObject.NULL so the key is kept. A key that fails to convert is
                        // skipped without stopping the loop.
                        final BaseBundle parameterBundle = intent.getBundleExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE);
                        if (parameterBundle != null) {
                            for (String key : parameterBundle.keySet()) {
                                try {
                                    if (parameterBundle.get(key) == null)
                                        tileJSON.put("quicktile_bundle_" + key, JSONObject.NULL);
                                    else
                                        tileJSON.put("quicktile_bundle_" + key, parameterBundle.get(key));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    data = tileJSON.toString();


                    // An update rewrites the row at activityKey. Otherwise a new row is inserted
                    // after counting the scheme's current entries, the same pattern every store
                    // path here uses.
                    if (isUpdate) {
                        QuickTile.dbAdapter.updateActivity(activityKey, 60, data);
                    } else {
                        int mEntryCount = QuickTile.dbAdapter.countEntries(3, scheme_key, "activity_table");
                        QuickTile.dbAdapter.insertActivity(scheme_key, 60, data, mEntryCount, cycleNumber);
                    }

                    break;
                }
                default:
                    return;
            }

            // Reached only after one of the handled request codes; the default branch returns
            // before this line.
            finish();
        } else {
            // Non-OK results, including a cancelled picker, store nothing. The intent's
            // description is logged, and the activity stays on its current list.
            if (intent != null) {
                try {
                    data = intent.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.v("QuickTile", "requestcode: " + requestCode + "  resultcode: " + resultCode + " intentdata: " + data);
        }
    }

    @Override
    public final void onBackPressed() {
        // While the group list is the visible top level, back closes the activity. Once a child or
        // parameter list has hidden it, back pops one transaction instead. Undoing that
        // transaction re-shows the list it hid.
        final Fragment listFragment = (TileGroupListFragment) getSupportFragmentManager().findFragmentByTag("LIST_FRG_Group" + pageNumber);
        if (listFragment != null && !listFragment.isHidden()) {
            finish();
        } else {
            // pop the back stack
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);

        // Preferences are set up before any handler can run, because onPluginSelected and the
        // plugin result both use them.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();

        final Intent launchIntent = getIntent();
        // A start from the recent-apps history skips readIntentExtras. No group list is added in
        // that case, and the fields keep their default values.
        if ((launchIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0)
            Log.v("QuickTile", "Flag start from history");
        else {
            readIntentExtras(launchIntent);
        }


    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        // setIntent comes first so that getIntent returns the new intent. Each non-history intent
        // then reloads the fields and adds another group list on top of the existing fragments.
        setIntent(intent);
        final Intent launchIntent = getIntent();
        if ((launchIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0)
            Log.v("QuickTile", "start from history");
        else {
            readIntentExtras(launchIntent);

        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onGroupSelected(int position) {
        FragmentTransaction fragmentTransaction;
        ListFragment childFragment;
        // Position 7 is the plugin group, matching group 7 in mapActivityNumber. It opens only if
        // some installed activity handles the plugin edit-setting action; otherwise a centered
        // toast is shown and nothing changes.
        if (position==7) {
            Intent pluginIntent = new Intent();
            pluginIntent.setAction(com.twofortyfouram.locale.api.Intent.ACTION_EDIT_SETTING);
            // MATCH_ALL asks the package manager not to filter the matching activities before
            // returning them.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(pluginIntent, PackageManager.MATCH_ALL);
            if (list.isEmpty()) {
                Toast toast = Toast.makeText(this, "No external plugins found on your device!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                pluginListFragment = new PluginListFragment();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("cycle_number", cycleNumber);
                args.putInt("GROUP", position);
                pluginListFragment.setArguments(args);
                childFragment = pluginListFragment;

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // fragment open transition
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hiding rather than removing keeps the group list in place. The back-stack entry
                // makes one pop undo both the hide and the add.
                fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag("LIST_FRG_Group" + pageNumber));
                fragmentTransaction.add(R.id.list_container_fragment, childFragment, "LIST_FRG_Child" + pageNumber);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } else {
            // Every other position opens the action list with the group number in GROUP. This
            // includes positions for which mapActivityNumber has no cases.
            childListFragment = new TileActionListFragment();
            Bundle args = new Bundle();
            args.putInt("page_number", pageNumber);
            args.putInt("scheme_key", scheme_key);
            args.putInt("cycle_number", cycleNumber);
            args.putInt("GROUP", position);
            childListFragment.setArguments(args);
            childFragment = childListFragment;

            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // fragment open transition
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag("LIST_FRG_Group" + pageNumber));
            // Added under the Child tag, which onTileSelected hides when it pushes a parameter or
            // network list on top.
            fragmentTransaction.add(R.id.list_container_fragment, childFragment, "LIST_FRG_Child" + pageNumber);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public final void onPluginSelected(String pluginPackage, String pluginClassName, String pluginLabel) {
        // commit writes synchronously, so these values are saved before the editor starts and are
        // present when case 16 of onActivityResult reads them.
        preferencesEditor.putString("plugin_package", pluginPackage);
        preferencesEditor.putString("plugin_compo_label", pluginLabel);
        preferencesEditor.commit();

        // The explicit component sends the intent to the chosen editor only. Request code 16 is
        // the one onActivityResult uses to build the plugin JSON.
        ComponentName pluginComponent = new ComponentName(pluginPackage, pluginClassName);

        Intent pluginIntent = new Intent();
        pluginIntent.putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BREADCRUMB, "QuickTile");
        pluginIntent.setAction(com.twofortyfouram.locale.api.Intent.ACTION_EDIT_SETTING);
        pluginIntent.setComponent(pluginComponent);

        startActivityForResult(pluginIntent, 16);
    }

    @Override
    public final void onParameterSelected(int activity_nr, int para) {
        if (isUpdate) {
            // The chosen int is stored as its decimal string, so para 3 is written as 3. The
            // activity closes whether the entry was updated or inserted.
            QuickTile.dbAdapter.updateActivity(activityKey, activity_nr, String.valueOf(para));
        } else {
            // The scheme's current entry count is passed to insertActivity together with the new
            // value.
            int mEntryCount = QuickTile.dbAdapter.countEntries(3, scheme_key, "activity_table");
            QuickTile.dbAdapter.insertActivity(scheme_key, activity_nr, String.valueOf(para), mEntryCount, cycleNumber);
        }
        finish();

    }

    @Override
    public final void onTileSelected(int group, int position) {
        // Converts the tile to its action number, then picks how the parameter is gathered: a
        // dialog, a list pushed over the action list, a separate activity or system picker
        // answered in onActivityResult, or no parameter at all.
        int mActivity_nr = mapActivityNumber(group, position);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // This transaction is used only by the branches that push a list or call show with it.
        // DialogFragment.show with a transaction commits that transaction, so those branches must
        // not commit it again.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        DialogFragment childFragment;


        switch (mActivity_nr) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 13:
            case 14:
            case 15:
            case 19:
            case 30:
            case 48:
            case 64:
            case 65: {
                // The numbers in this group share one TextInputDialog with type 2, a zero title
                // and a zero description. It is given the scheme, action number, cycle and update
                // target through its arguments.
                childFragment = new TextInputDialog();
                Bundle args = new Bundle();
                args.putInt("type", 2);
                args.putInt("title", 0);
                args.putInt("description", 0);
                args.putString("input", "");
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putInt("cycle_number", cycleNumber);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                childFragment.setArguments(args);
                childFragment.show(getSupportFragmentManager(), "dialog");
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
            case 20:
            case 21:
            case 22:
            case 26:
            case 27:
            case 31:
            case 32:
            case 37:
            case 41:
            case 46:
            case 47:
            case 49:
            case 61:
            case 62:
            case 67:
            case 68: {
                // Numbers with a fixed set of choices push a ParameterListFragment over the hidden
                // action list. This activity's onParameterSelected stores a chosen value and
                // finishes.
                ParameterListFragment parameterFragment = ParameterListFragment.newInstance(pageNumber, scheme_key, mActivity_nr, cycleNumber);

                // fragment open transition
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag("LIST_FRG_Child" + pageNumber));
                fragmentTransaction.add(R.id.list_container_fragment, parameterFragment, "LIST_FRG_PARA" + pageNumber);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case 9:
            case 36:
            case 45: {
                // App choices open QuickTile_AppLaunchList for request 14. The update extras are
                // added only for an update, so a new entry sends no is_update extra.
                Intent launchIntent = new Intent(getBaseContext(), QuickTile_AppLaunchList.class);
                launchIntent.putExtra("scheme_key", scheme_key);
                launchIntent.putExtra("activity_nr", mActivity_nr);
                launchIntent.putExtra("cycle_number", cycleNumber);
                if (isUpdate) {
                    launchIntent.putExtra("is_update", isUpdate);
                    launchIntent.putExtra("activity_key", activityKey);

                }
                startActivityForResult(launchIntent, 14);

                break;
            }
            case 11: {
                // Each dialog from here on gets the scheme, action number, cycle and update target
                // through its arguments and is shown under the tag dialog.
                childFragment = new WaitTimeDialogFragment();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                args.putInt("cycle_number", cycleNumber);
                childFragment.setArguments(args);

                // Showing through the transaction commits it; nothing was hidden, so the action
                // list stays underneath the dialog.
                childFragment.show(fragmentTransaction, "dialog");
                break;
            }
            case 17:
            case 18:
            case 29: {
                childFragment = new VolumeDialogFragment();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putInt("cycle_number", cycleNumber);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                childFragment.setArguments(args);
                childFragment.show(fragmentTransaction, "dialog");
                break;
            }
            case 23: {
                childFragment = new TimePickerFragment();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putInt("cycle_number", cycleNumber);
                args.putInt("HOUR", 0);
                args.putInt("MINUTE", 0);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                childFragment.setArguments(args);
                childFragment.show(fragmentTransaction, "dialog");
                break;
            }
            case 24: {
                childFragment = new MinutePickerDialogFragment();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putInt("cycle_number", cycleNumber);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                childFragment.setArguments(args);
                childFragment.show(fragmentTransaction, "dialog");
                break;
            }
            case 25: {
                childFragment = new BrightnessDialogFragment();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                args.putInt("cycle_number", cycleNumber);
                childFragment.setArguments(args);

                childFragment.show(fragmentTransaction, "dialog");
                break;
            }
            case 28: {
                // Wi-Fi selection pushes a network list under its own DevicePARA tag.
                // onNetworkSelected then receives the chosen name.
                Fragment networkFragment = new WifiNetworkListFragment();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putInt("cycle_number", cycleNumber);
                networkFragment.setArguments(args);

                // fragment open transition
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag("LIST_FRG_Child" + pageNumber));
                fragmentTransaction.add(R.id.list_container_fragment, networkFragment, "LIST_FRG_DevicePARA" + pageNumber);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case 33: {
                // remove a dialog that is still shown
                Fragment previousDialog = getSupportFragmentManager().findFragmentByTag("dialog");
                if (previousDialog != null) {
                    fragmentTransaction.remove(previousDialog);
                }
                fragmentTransaction.addToBackStack(null);

                childFragment = new AddSsidDialogFragment();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                args.putInt("cycle_number", cycleNumber);
                childFragment.setArguments(args);
                childFragment.show(fragmentTransaction, "dialog");
                break;
            }
            case 38: // Ringtone Picker
            case 39: // Notification Picker
            case 40: { // Alarm Picker
                // The defaults equal the 38 case. The inner switch sets the ringtone type, the
                // request code that onActivityResult maps back, and the picker title.
                int ringtoneType = RingtoneManager.TYPE_RINGTONE;
                int requestCode = 11;
                String mTitle = getString(R.string.ringtone);
                switch (mActivity_nr) {
                    case 38:
                        ringtoneType = RingtoneManager.TYPE_RINGTONE;
                        requestCode = 11;
                        mTitle = getString(R.string.ringtone);
                        break;
                    case 39:
                        ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                        requestCode = 12;
                        mTitle = getString(R.string.notification);
                        break;
                    case 40:
                        ringtoneType = RingtoneManager.TYPE_ALARM;
                        requestCode = 13;
                        mTitle = getString(R.string.alarm);
                        break;
                }
                Uri pickedUri = RingtoneManager.getActualDefaultRingtoneUri(getBaseContext(), ringtoneType);

                try {
                    pickedUri = Uri.parse("5");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The picker also lists the Silent entry and DRM tones. Its answer arrives in
                // onActivityResult under request code 11, 12 or 13.
                final Intent pickIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, pickedUri);
                pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, mTitle);
                pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);
                startActivityForResult(pickIntent, requestCode);
                break;
            }
            case 43: { //Send Intent Broadcast
                BroadcastDialogFragment broadcastDialog = new BroadcastDialogFragment();
                Bundle args = new Bundle();
                args.putInt("type", 2);
                args.putInt("title", 0);
                args.putInt("description", 0);
                args.putString("input", "");
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putInt("cycle_number", cycleNumber);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                broadcastDialog.setArguments(args);

                broadcastDialog.show(fragmentTransaction, "dialog");
                break;
            }
            case 51: {
                childFragment = new OptionDialogFragment();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                args.putInt("cycle_number", cycleNumber);
                childFragment.setArguments(args);

                childFragment.show(fragmentTransaction, "dialog");
                break;
            }
            case 52: { //OpenMediaDialog
                OpenMediaDialog openMediaDialog = new OpenMediaDialog();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putInt("cycle_number", cycleNumber);
                openMediaDialog.setArguments(args);

                openMediaDialog.show(fragmentTransaction, "dialog");
                break;
            }
            case 53: {
                childFragment = new VibratePatternDialogFragment();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                args.putInt("cycle_number", cycleNumber);
                childFragment.setArguments(args);

                childFragment.show(fragmentTransaction, "dialog");
                break;
            }
            case 54: { // HTTP GET
                HttpGetDialogFragment httpGetDialog = new HttpGetDialogFragment();
                Bundle args = new Bundle();
                args.putInt("type", 2);
                args.putInt("title", 0);
                args.putInt("description", 0);
                args.putString("input", "");
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putInt("cycle_number", cycleNumber);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                httpGetDialog.setArguments(args);
                httpGetDialog.show(getSupportFragmentManager(), "dialog");
                break;
            }
            case 55: { // HttpPOST Parameter
                childFragment = new HttpPostParameterDialogFragment();
                Bundle args = new Bundle();
                args.putInt("type", 2);
                args.putInt("title", 0);
                args.putInt("description", 0);
                args.putString("input", "");
                args.putInt("scheme_key", scheme_key);
                args.putInt("activity_nr", mActivity_nr);
                args.putInt("cycle_number", cycleNumber);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                childFragment.setArguments(args);

                childFragment.show(getSupportFragmentManager(), "dialog");
                break;
            }
            // Action 56 does nothing here and leaves the activity open.
            case 56:
                break;
            case 58: {
                childFragment = new AdaptiveBrightnessDialogFragment();
                Bundle args = new Bundle();
                args.putInt("page_number", pageNumber);
                args.putInt("scheme_key", scheme_key);
                args.putInt("cycle_number", cycleNumber);
                args.putInt("activity_nr", mActivity_nr);
                args.putBoolean("is_update", isUpdate);
                args.putInt("activity_key", activityKey);
                childFragment.setArguments(args);

                childFragment.show(fragmentTransaction, "dialog");
                break;
            }
            case 59: //Telephone Dialer
                // The dialer parameter list opens only on devices that report telephony. On other
                // devices a centered toast is shown and the action list stays.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    ParameterListFragment parameterFragment = ParameterListFragment.newInstance(pageNumber, scheme_key, mActivity_nr, cycleNumber);

                    // fragment open transition
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag("LIST_FRG_Child" + pageNumber));
                    fragmentTransaction.add(R.id.list_container_fragment, parameterFragment, "LIST_FRG_PARA" + pageNumber);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    Toast toast = Toast.makeText(this, getString(R.string.your_device_does_not_support_telephony), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                break;
            default:
                // Numbers with no parameter are stored at once and the activity finishes. For
                // example, onTileSelected(2, 7) gives 63 and lands here, and an unmapped tile
                // arrives as 0.
                if (isUpdate) {
                    QuickTile.dbAdapter.updateActivity(activityKey, mActivity_nr, null);
                } else {
                    int mEntryCount = QuickTile.dbAdapter.countEntries(3, scheme_key, "activity_table");
                    QuickTile.dbAdapter.insertActivity(scheme_key, mActivity_nr, "para test", mEntryCount, cycleNumber);

                }
                finish();
                break;
        }
    }

    @Override
    public final void onNetworkSelected(String wifiNetworkName, int mActivity_nr) {
        // Stores the chosen network name as the parameter of the number passed back by the network
        // list, updating or inserting as elsewhere, and then closes the activity.
        if (isUpdate) {
            QuickTile.dbAdapter.updateActivity(activityKey, mActivity_nr, wifiNetworkName);
        } else {
            int mEntryCount = QuickTile.dbAdapter.countEntries(3, scheme_key, "activity_table");
            QuickTile.dbAdapter.insertActivity(scheme_key, mActivity_nr, wifiNetworkName, mEntryCount, cycleNumber);
        }
        finish();

    }
}
