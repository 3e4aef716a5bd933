/*
 * Runs configured tile actions. An intent carries a mode and either a list of scheme keys (mode
 * 10) or one activity key (mode 20). These are turned into rows of action number plus parameter
 * string, read from the app's content provider, and each row is dispatched through fireActivity on
 * a background thread. fireActivity switches on the action number and does one of four things:
 * changes a system setting directly, starts a helper runnable on its own thread, posts a toast to
 * the main looper, or hands the work to a separate root plugin activity through launchRootPlugin.
 * Instance fields carry state between the dispatcher and the helpers, such as activeContext, the
 * Wi-Fi values parsed for actions 28 and 33, the flag that spaces plugin launches and the counter
 * that staggers vibration patterns. onCreate sets activeContext and opens the database before
 * handleIntent runs, and the activity finishes at the end of handleIntent while its worker threads
 * keep going.
 */
package com.norvato.quicktile;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import androidx.loader.content.CursorLoader;

import app.quicktile.ui.ShowMissingParameterToast;
import app.quicktile.ui.AutoRotateMissingParamToast;
import app.quicktile.ui.AutoSyncMissingParamToast;
import app.quicktile.ui.BluetoothToastTask;
import app.quicktile.ui.BrightnessToastRunnable;
import app.quicktile.ui.BrowseUrlRunnable;
import app.quicktile.ui.CalendarErrorToast;
import app.quicktile.ui.DialNumberRunnable;
import app.quicktile.ui.DisplayTimeoutToast;
import app.quicktile.ui.HomeRunnable;
import app.quicktile.ui.HotspotMissingParamToast;
import app.quicktile.ui.HttpGetTask;
import app.quicktile.ui.LaunchActivityRunnable;
import app.quicktile.ui.LaunchAppTask;
import app.quicktile.ui.ParameterMissingToast;
import app.quicktile.ui.MusicVolumeWarning;
import app.quicktile.ui.NavigateToAddressTask;
import app.quicktile.ui.OpenMediaRunnable;
import app.quicktile.ui.OpenUrlTask;
import app.quicktile.ui.QuickTileDbAdapter;
import app.quicktile.ui.QuickTileParamToast;
import app.quicktile.ui.QuickTileVolumeToast;
import app.quicktile.ui.RingerToastRunnable;
import app.quicktile.ui.RingerVolumeWarning;
import app.quicktile.ui.RingerVolumeRangeWarning;
import app.quicktile.ui.SetAlarmAtTimeTask;
import app.quicktile.ui.SetAlarmInMinutesTask;
import app.quicktile.ui.SetTimerRunnable;
import app.quicktile.ui.ShowToastRunnable;
import app.quicktile.ui.TileHelper;
import app.quicktile.ui.WifiConnectRunnable;
import app.quicktile.ui.WifiConnectSavedRunnable;
import app.quicktile.ui.WifiRunnable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processes incoming intents and fires the configured activities.
 */


public class QuickTileRun extends FragmentActivity
{

  /**
   * Set to this in onCreate. The worker threads, helper runnables and posted toasts below use it
   * for system services, string lookups and as the toast context, and they can still be using it
   * after finish() has been called.
   */
  public QuickTileRun activeContext;

  /**
   * Default shared preferences, loaded in onCreate and loaded again just before the
   * set-alarm-at-time task is started for action 23.
   */
  public SharedPreferences preferences;

  /**
   * Set to true just before action 8 is handed to the root plugin; no other code in this class
   * reads or clears it.
   */
  public boolean fireActivityRunOnceDelay;

  /**
   * Stores the parameter of action 28; the saved-network runnable started right after is
   * constructed with this activity rather than with the value itself.
   */
  public String ssid;

  /**
   * Milliseconds parsed by the most recent waitSeconds call, or -1 when its parameter was not an
   * integer.
   */
  public int waitPara;

  /**
   * This field and the next two are filled by action 33 from its packed parameter, before the
   * add-network runnable is started with this activity.
   */
  public String newSsid;
  public String newPassword;
  public String newSecurityType;

  public String pendingValue;

  /**
   * False until the first launchRootPlugin call on this instance. Once it is true, each later call
   * first blocks for 1000 ms, and nothing in this class sets it back to false.
   */
  public boolean activityPending;

  /**
   * Counts vibrate calls on this instance and scales each pattern's start delay by 2500 ms per
   * earlier call. For example, the third call gets 2 * 2500 = 5000 ms.
   */
  public long vibratePara;

  /**
   * Rows being dispatched. Each is a map with string values under ACTIVITY_NR and ACTIVITY_PARA,
   * and the field holds null when the last query found nothing.
   */
  public ArrayList<Map<String, ?>> activityRows;
  /**
   * Scheme keys from the SCHEME_KEY_LIST extra, read only by mode 10; null when the extra is
   * absent.
   */
  public ArrayList<String> schemeKeys;
  /**
   * Dispatch mode from QUICKTILERUN_MODE. onCreate presets -1, and getInt yields 0 for a missing
   * extra; both values fall to the default branch of handleIntent.
   */
  public int launchMode;
  /**
   * Key from the ACTIVITY_KEY extra, used by mode 20 to select rows from the single-activity query
   * URI.
   */
  public String activityKey;
  public ArrayList<Map<String, ?>> activityParams;

  /**
   * Opened in onCreate, onStart and onResume and closed in onDestroy. Mode 10 and setVariable
   * write through its db field directly instead of going through the content provider.
   */
  public QuickTileDbAdapter aQuickTileDbAdapter;

  /**
   * Optional TILE_RUNCYCLE extra. When present, entry i is the cycle for scheme key i, so it needs
   * at least as many entries as schemeKeys.
   */
  public ArrayList<Integer> runCycles;
  /**
   * Array copy of runCycles, indexed in parallel with the scheme key array in the mode 10 loop.
   */
  public Integer[] runCycleArray;

  
  /**
   * Resolves the intent extras into action rows, starts the threads that run them, sets the
   * activity result and finishes. The three lists are replaced first so that rows from an earlier
   * intent, delivered through onNewIntent, are not reused.
   */
  @SuppressWarnings("unchecked")
  public final void handleIntent(Intent intent)
  {
    schemeKeys = new ArrayList<>();
    activityRows = new ArrayList<>();
    activityParams = new ArrayList<>();

    Bundle extras = intent.getExtras();

    // Without extras there is nothing to resolve, so the result is RESULT_CANCELED and finish is
    // requested at once.
    if (extras == null) {
      setResult(Activity.RESULT_CANCELED);
      finish();
    } else {
      // Each getter returns null or 0 when its extra is missing; mode 10 checks schemeKeys for
      // null, and runCycles null means "no cycle".
      schemeKeys = extras.getStringArrayList("SCHEME_KEY_LIST");
      launchMode = extras.getInt("QUICKTILERUN_MODE");
      activityKey = extras.getString("ACTIVITY_KEY");
      runCycles = extras.getIntegerArrayList("TILE_RUNCYCLE");
    }

   

    // Mode 10 dispatches every row of every listed scheme key, mode 20 only the first row of one
    // activity key, and any other mode just reports RESULT_OK.
    switch (launchMode)
    {
      // mode: 10, fire by explicit intent, try to fire activity of any scheme key of given list
      case 10:
      	activityRows.clear();
      	// A null or empty key list cancels without querying, but control still reaches the
      	// finish() call at the end.
      	if((schemeKeys == null) || (schemeKeys.isEmpty()))
      	{
        	setResult(Activity.RESULT_CANCELED);
      	}
        else
      	{
          // The key list is copied to an array so that index i can be paired with the same index
          // of runCycleArray.
          String[] tmpSchemeKeyArray = new String[schemeKeys.size()];
          schemeKeys.toArray(tmpSchemeKeyArray);
          
          if(runCycles!=null)
          {
              runCycleArray = new Integer[runCycles.size()];
              runCycles.toArray(runCycleArray);
          }

          // Each key is queried and dispatched on its own. Different keys therefore get separate
          // threads and may run at the same time, while the rows of one key run in order.
          for (int i = 0; i < schemeKeys.size(); i++) {
            int tmpCycle;
            String tmpKey;
            if(runCycles!=null)
            {
                tmpKey = tmpSchemeKeyArray[i];
                // Uses the cycle at the same index as the key. Without a cycle list the cycle is
                // -1, which queryActivities treats as "no cycle" because only values above 0
                // choose the cycle URI.
                tmpCycle = runCycleArray[i];
            }
            else{
                tmpKey = tmpSchemeKeyArray[i];
                tmpCycle = -1;
            }
            
            // null comes back both when the provider returns no cursor and when it returns no
            // rows, so the branch below treats both as "nothing to run".
            activityRows = queryActivities(tmpKey, tmpCycle);

            if((activityRows != null) && (activityRows.size() > 0))
            {
              // count the fired activities
              String countSql = "UPDATE config_table SET config_value=config_value + " + activityRows.size() + " , config_time="
                  + Calendar.getInstance().getTimeInMillis()
                  + " WHERE config_name=\"config_fired_activities_count\"";
              // Adds the number of rows to the fired-activities counter and stamps the time; for
              // example, a counter of 10 and 3 rows becomes 13. notifyChange on the config URI
              // then lets observers of that URI reload.
              aQuickTileDbAdapter.db.execSQL(countSql);
              aQuickTileDbAdapter.context.getContentResolver().notifyChange(QuickTile_DBProvider.configUri, null);

              // A final local is captured because the activityRows field is reassigned by the next
              // loop iteration while this thread may still be iterating.
              final List<Map<String, ?>> local_activityRows = activityRows;

              Runnable runnable = new Runnable()
              {
                public void run()
                {
                  // All rows of one key run in list order on this single thread, so a row that
                  // blocks delays every row after it.
                  for(int i = 0; i < local_activityRows.size(); i++)
                  { 
                    String tmpString_ACTIVITY_NR = (String)local_activityRows.get(i).get("ACTIVITY_NR");
                    String tmpString_ACTIVITY_PARA = (String)local_activityRows.get(i).get("ACTIVITY_PARA");
                    // ACTIVITY_NR is stored as text; a non-numeric value throws
                    // NumberFormatException here and ends this thread before the remaining rows.
                    int j = Integer.parseInt(tmpString_ACTIVITY_NR);
                 
                    if(j != 33) // 33: add new SSID
                    {
                      // variable placeholders are not resolved here
                      if(tmpString_ACTIVITY_PARA.contains("%_"))
                      {
                        throw new NullPointerException();
                      }
                      if(tmpString_ACTIVITY_PARA.contains("%_"))
                      {
                        throw new NullPointerException();
                      }
                    }

                    // A wait row (action 11) blocks this worker thread for the parsed number of
                    // milliseconds before the next row starts.
                    if(j == 11) {
                      waitSeconds(tmpString_ACTIVITY_PARA);
                    } else { //main launcher inside runnable
                      // Every other row goes through fireActivity on this worker thread. Actions
                      // that start their own threads return at once, the rest finish before the
                      // next row begins.
                      fireActivity(tmpString_ACTIVITY_PARA, j);
                    }
                  }
                }
              };
              // One thread per scheme key that has rows; the dispatching thread does not wait for
              // it.
              Thread thread = new Thread(runnable); thread.setName("fireActivitiesThread"); thread.start();
            }
            else
            {
              Log.e("QuickTile", ("QuickTile: " + tmpSchemeKeyArray[i] + " --> Activities: NONE "));

              // Final copies so the anonymous classes below can capture the key and cycle of this
              // iteration.
              final String tmpKey_temp = tmpSchemeKeyArray[i];
              final Integer tmpCycle_temp = tmpCycle;

              // run() is called directly on the current thread; only the Handler post moves the
              // toast onto the main looper, where toasts must be shown.
              Runnable runnable = new Runnable () {
                public void run() {
                  Handler mHandler = new Handler(Looper.getMainLooper());
                  mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      Toast.makeText(activeContext, (getString(R.string.QuickTile_scheme_id_) + tmpKey_temp + " Cycle: " + String.valueOf(tmpCycle_temp) + getString(R.string._no_active_activities_)), Toast.LENGTH_LONG).show();
                    }
                  });
                }
              }; runnable.run();
            }

          }

          // Reported once every key has been tried, whether or not any key had rows.
          setResult(Activity.RESULT_OK);
      	}

        break;

      // mode: 20, fire (first) activity of given activity key
      case 20:
      {
      	activityRows.clear();

        ArrayList<Map<String, ?>> keyActivities = new ArrayList<>();
        ArrayList<Map<String, ?>> keyResult = null;

        // The activity key travels as a query parameter on the single-activity URI; the provider
        // resolves it.
        Uri.Builder keyBuilder = QuickTile_DBProvider.singleActivityQueryUri.buildUpon();
        keyBuilder.appendQueryParameter("ACTIVITY_KEY", activityKey);
        Uri keyUri = keyBuilder.build();

        String[] keyColumns = {"activity_nr", "activity_para_1"};
        // loadInBackground is called directly, so the query runs synchronously on the thread
        // handling the intent.
        Cursor keyCursor = new CursorLoader(getBaseContext(), keyUri, keyColumns, null, null, null).loadInBackground();

        if(keyCursor != null)
        {
          int keyRows = keyCursor.getCount();
          // An empty cursor is closed and keyResult stays null, so nothing is fired below.
          if(keyRows == 0)
          {
            keyCursor.close();
          }
          else
          {
            // Copies every row into maps shaped like those from queryActivities, though only the
            // first is used.
            for(int ki = 0; ki < keyRows; ki++)
            {
              keyCursor.moveToPosition(ki);

              Map<String, String> item = new HashMap<>();
              item.put("ACTIVITY_PARA", keyCursor.getString(keyCursor.getColumnIndexOrThrow("activity_para_1")));
              item.put("ACTIVITY_NR", keyCursor.getString(keyCursor.getColumnIndexOrThrow("activity_nr")));
              keyActivities.add(item);
            }
            keyCursor.close();
            keyResult = keyActivities;
          }
        }

        // null when the cursor was null or empty; the size check below covers both cases.
        activityRows = keyResult;

        if((activityRows != null) && (activityRows.size() > 0))
        {
          // Only row 0 is fired in mode 20, even when the key matched several rows.
          Runnable runnable = new Runnable() {
            public void run() {
              String tmpString_ACTIVITY_NR = (String)activityRows.get(0).get("ACTIVITY_NR");
              String tmpString_ACTIVITY_PARA =(String)activityRows.get(0).get("ACTIVITY_PARA");

              int j = Integer.parseInt(tmpString_ACTIVITY_NR);
                
              if(j != 33) // 33: add new SSID
              {
                // variable placeholders are not resolved here
                if(tmpString_ACTIVITY_PARA.contains("%_"))
                {
                  throw new NullPointerException();
                }
                if(tmpString_ACTIVITY_PARA.contains("%_"))
                {
                  throw new NullPointerException();
                }
              }

              // The action number is parsed again here from the same string checked above.
              fireActivity(tmpString_ACTIVITY_PARA, Integer.parseInt(tmpString_ACTIVITY_NR));
          }};
          Thread thread = new Thread(runnable); thread.setName("fireActivityThread"); thread.start();
        }

        // RESULT_OK is set even when the key matched no rows.
        setResult(Activity.RESULT_OK);
        break;
      }

      default:
        setResult(Activity.RESULT_OK);
    }

    // Finishing right after the threads are started; those threads keep running afterwards and use
    // activeContext and the database adapter.
    finish();

  } //handleIntent()


  /**
   * Dispatches one action by number; theData is the parameter string, whose format depends on the
   * action. It runs on the calling thread, usually a worker thread from handleIntent. Some
   * branches block that thread (wait, plugin spacing), some start their own thread, and unparsable
   * or out-of-range parameters mostly end in a toast posted to the main looper. Numbers without a
   * case do nothing.
   */
  public final void fireActivity(String theData, int theActivityNr) 
  {
    switch(theActivityNr)
    {
      //1: dial
      case 1:
      {
        // Each dial request gets a fresh thread, so fireActivity returns without waiting for it.
        Runnable runnableDial = new DialNumberRunnable(this, theData);
        Thread threadDial = new Thread(runnableDial); threadDial.setName("myDialThread"); threadDial.start();
        break;
      }

      case 2:
        // Handed to the root plugin activity with mode 1; the plugin receives the action number,
        // parameter and mode as extras.
        launchRootPlugin(2, 1, theData);
        break;

      //3: browse
      case 3:
      {
        Runnable runnableOpenUrl = new OpenUrlTask(this, theData);
        Thread threadOpenUrl = new Thread(runnableOpenUrl); threadOpenUrl.setName("myBrowseThread"); threadOpenUrl.start();
        break;
      }

      //4: navigation
      case 4:
      {
        Runnable runnableNav = new NavigateToAddressTask(this, theData);
        Thread threadNav = new Thread(runnableNav); threadNav.setName("runNavThread"); threadNav.start();
        break;
      }

      //5: WiFi
      case 5:
      {
        Runnable runnableWifi = new WifiRunnable(this, theData);
        Thread threadWifi = new Thread(runnableWifi); threadWifi.setName("runWifiThread"); threadWifi.start();
        break;
      }

      //6: bluetooth
      case 6:
      {
        int btMode;
        try
        {
          // Non-integers and all negative values collapse to -1, which only shows the
          // missing-parameter toast.
          btMode = Integer.parseInt(theData);
        }
        catch(NumberFormatException e)
        {
          e.printStackTrace();
          btMode = -1;
        }

        if(btMode <= -1)
        {
          btMode = -1;
        }

        // Values above 4 match no case below and leave Bluetooth unchanged.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        switch(btMode)
        {
          case -1: // no data parameter
            new Handler(Looper.getMainLooper()).post(new BluetoothToastTask(this));
            break;

          case 0: // off
            // disable and enable only request the change; the adapter switches state
            // asynchronously.
            bluetoothAdapter.disable();
            break;

          case 1: // on
          case 3:
            bluetoothAdapter.enable();
            break;

          case 2: // toggle
          case 4:
            // Toggle decides from the adapter's current enabled state at this moment.
            if(!bluetoothAdapter.isEnabled())
            {
              bluetoothAdapter.enable();
            }
            else
            {
              bluetoothAdapter.disable();
            }
            break;
        }
        break;
      }

      //7: ringer mode
      case 7:
      {
        AudioManager audioManager = (AudioManager) activeContext.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notificationManager = (NotificationManager) activeContext.getSystemService(Context.NOTIFICATION_SERVICE);

        int tmpData;
        try
        {
          // A parse failure becomes -1, the same as an explicit -1, and shows the
          // missing-parameter toast.
          tmpData = Integer.parseInt(theData);
        }
        catch(NumberFormatException e)
        {
          TileHelper.printError("Could not parse ", e, System.out);
          tmpData = -1;
        }

        if(tmpData != -1)
        {
          // Changing the ringer mode requires notification policy access. Without it, the user is
          // sent to the access settings screen and the mode is left as it is.
          if(!notificationManager.isNotificationPolicyAccessGranted()) 
          {
            showNotificationPolicyPrompt();
            break;
          }

          int rm;
          // Integers outside 0 to 6 match no case and change nothing.
          switch (tmpData)
          {
            case 0:  audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                     break;

            case 1:  audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                     break;

            case 2:  audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                     break;

            // toggle: silent ---> sound, otherwise silent
            case 3:
            {
              if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
              {
                rm = AudioManager.RINGER_MODE_NORMAL;
                audioManager.setRingerMode(rm);
              }
              else
              {
                rm = AudioManager.RINGER_MODE_SILENT;
                audioManager.setRingerMode(rm);
              }
              break;
            }

            // 3 modus toggle: sound ---> vibrate ---> silent ---> sound
            case 4:
            {
              // Three-step cycle driven by the current mode; if the current mode is none of the
              // three checked, nothing is set.
              if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
              {
                // sound again
                rm = AudioManager.RINGER_MODE_NORMAL;
                audioManager.setRingerMode(rm);
              }
              else
              {
                if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
                {
                  // silence
                  rm = AudioManager.RINGER_MODE_SILENT;
                  audioManager.setRingerMode(rm);
                }
                else
                {
                  if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                  {
                    // vibrate
                    rm = AudioManager.RINGER_MODE_VIBRATE;
                    audioManager.setRingerMode(rm);
                  }
                }
              }

              break;
            }

            // toggle: vibrate ---> sound, otherwise vibrate
            case 5:
            {
              if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
              {
                rm = AudioManager.RINGER_MODE_NORMAL;
                audioManager.setRingerMode(rm);
              }
              else
              {
                rm = AudioManager.RINGER_MODE_VIBRATE;
                audioManager.setRingerMode(rm);
              }

              break;
            }

            // toggle: silent ---> vibrate, otherwise silent
            case 6:
            {
              if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
              {
                rm = AudioManager.RINGER_MODE_VIBRATE;
                audioManager.setRingerMode(rm);
              }
              else
              {
                rm = AudioManager.RINGER_MODE_SILENT;
                audioManager.setRingerMode(rm);
              }
              break;
            }
          } // switch tmpData
        }
        else
        {
          // no data parameter
          new Handler(Looper.getMainLooper()).post(new RingerToastRunnable(this));
        }

        break;
      }

      case 8:
        fireActivityRunOnceDelay = true;
        launchRootPlugin(8, 2, theData);
        break;

      //9: launch app
      case 9:
      {
        Runnable runnableLaunchApp = new LaunchAppTask(this, theData);
        Thread threadLaunchApp = new Thread(runnableLaunchApp); threadLaunchApp.setName("LaunchApp"); threadLaunchApp.start();
        break;
      }

      //11: wait
      case 11:
        waitSeconds(theData);
        break;

      //12: media button
      case 12:
      {
        // Stays -1 on a parse failure, which leaves the default key code in place.
        int mediaAction = -1;
        try
        {
          mediaAction = Integer.parseInt(theData);
        }
        catch(NumberFormatException e)
        {
          TileHelper.printError("Could not parse ", e, System.out);
        }

        // Play/pause is used for 0, for unparsable input and for any number outside 1 to 7.
        int keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        switch (mediaAction)
        {
          case 1: keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
            break;
          case 2: keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
            break;
          case 3: keyCode = KeyEvent.KEYCODE_MEDIA_STOP;
            break;
          case 4: keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
            break;
          case 5: keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            break;
          case 6: keyCode = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
            break;
          case 7: keyCode = KeyEvent.KEYCODE_MEDIA_REWIND;
            break;
          default:
            break;
        }

        // Timestamps are placed in the recent past: the down event spans now-40 to now-30 ms, and
        // the up event spans now-20 to now-10 ms.
        long when = SystemClock.uptimeMillis() - 40;

        Intent intent2 = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        // A down broadcast followed by an up broadcast with the same key code forms one complete
        // button press for media button receivers.
        KeyEvent down = new KeyEvent(when, when + 10, KeyEvent.ACTION_DOWN, keyCode, 0);
        intent2.putExtra(Intent.EXTRA_KEY_EVENT, down);
        // Ordered broadcast, so receivers get it one at a time and a receiver can abort it.
        activeContext.sendOrderedBroadcast(intent2, null);

        Intent intent3 = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent up = new KeyEvent(when + 20, when + 30, KeyEvent.ACTION_UP, keyCode, 0);
        intent3.putExtra(Intent.EXTRA_KEY_EVENT, up);
        activeContext.sendOrderedBroadcast(intent3, null);
        break;
      }

      //13: show toast
      case 13:
        new Handler(Looper.getMainLooper()).post(new ShowToastRunnable(this, theData));
        break;

      //14: new calendar event
      case 14:
      {
        // Opens the calendar insert screen with theData as the event title; the user completes and
        // saves the event there.
        Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI).putExtra(CalendarContract.Events.TITLE, theData);
        try
        {
          activeContext.startActivity(calendarIntent);
        }
        catch (Exception e)
        {
          // Any failure, for example no app handling the insert intent, is logged and reported
          // with a toast.
          Log.d("Calendar  error", e.getMessage(), e);
          e.printStackTrace();
          new Handler(Looper.getMainLooper()).post(new CalendarErrorToast(this));
        }
        break;
      }

      case 15:
        launchRootPlugin(15, 1, theData);
        break;

      //16: home screen
      case 16:
      {
        Runnable runnableHome = new HomeRunnable(this);
        Thread threadHome = new Thread(runnableHome); threadHome.setName("myHomeThread"); threadHome.start();
        break;
      }

      //17: ringer volume
      case 17:
      {
        NotificationManager notificationManager = (NotificationManager) activeContext.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioManager audioManager = (AudioManager) activeContext.getSystemService(Context.AUDIO_SERVICE);

        // Access is checked before the parameter is parsed, so a missing grant wins over a bad
        // parameter.
        if(!notificationManager.isNotificationPolicyAccessGranted())
        {
          showNotificationPolicyPrompt();
          break;
        }


        int tmpData;
        try 
        {
          tmpData = Integer.parseInt(theData);
        }
        catch (NumberFormatException nfe_ringer) 
        {
          nfe_ringer.printStackTrace();
          // A non-integer parameter shows a warning and leaves the volume unchanged.
          new Handler(Looper.getMainLooper()).post(new RingerVolumeWarning(this));
          break;
        }

        // The parameter is a percentage scaled to the stream's own range with integer division;
        // for example, a maximum of 7 and 50 gives 7 * 50 / 100 = 3.
        if(tmpData >= 0 && tmpData <= 100)
        {
          int maxRing = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING); //get max volume

          // FLAG_ALLOW_RINGER_MODES lets this volume change also move the ringer mode, for example
          // when the level reaches 0.
          audioManager.setStreamVolume(AudioManager.STREAM_RING, maxRing * tmpData / 100,
              AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
        }
        else
        {
          new Handler(Looper.getMainLooper()).post(new RingerVolumeRangeWarning(this));
        }
        break;
      }

      //18: media volume
      case 18:
      {
        AudioManager audioManager = (AudioManager) activeContext.getSystemService(Context.AUDIO_SERVICE);

        int tmpData;
        try 
        {
          tmpData = Integer.parseInt(theData);
        }
        catch (NumberFormatException nfe_media) 
        {
          nfe_media.printStackTrace();
          new Handler(Looper.getMainLooper()).post(new MusicVolumeWarning(this));
          break;
        }

        // Percentage as above; for example, a maximum of 15 and 40 gives 15 * 40 / 100 = 6.
        if(tmpData >= 0 && tmpData <= 100)
        {
          int maxMedia = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //get max volume

          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxMedia * tmpData / 100,
              AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
        else
        {
          // Out-of-range values show the generic missing-parameter toast.
          new Handler(Looper.getMainLooper()).post(new ParameterMissingToast(this));
        }
        break;
      }

      //19: speak text
      case 19:
        speak(theData);
        break;

      //20: mobile sync status
      case 20:
      {
        int tmpData;
        try
        {
          tmpData = Integer.parseInt(theData);
        }
        catch(NumberFormatException nfe)
        {
          TileHelper.printError("Could not parse ", nfe, System.out);
          // 4 marks "not a number"; the localized strings below may still turn it into 0, 1 or 2.
          tmpData = 4;
        }

        // The integer 4 itself also enters this check and keeps 4 unless it equals one of the
        // three strings. For example, the localized "on" text becomes 1.
        if(tmpData == 4) // not an integer, check translated string
        {
          if(theData.equals(activeContext.getString(R.string.sp_off))) // OFF
          {
            tmpData = 0;
          }
          else if(theData.equals(activeContext.getString(R.string.sp_on))) // ON
          {
            tmpData = 1;
          }
          else if(theData.equals(activeContext.getString(R.string.sp_toggle))) // TOGGLE
          {
            tmpData = 2;
          }

        }

        // Integers other than 0, 1, 2 and 4 match no case and change nothing.
        switch(tmpData)
        {
          case 0: // Off (0)
            ContentResolver.setMasterSyncAutomatically(false);
            break;

          case 1: // On (1)
            ContentResolver.setMasterSyncAutomatically(true);
            break;

          case 2: // Toggle (2)
            // Toggle reads the current global auto-sync flag and writes its negation.
            ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
            break;

          case 4: // no data parameter
            new Handler(Looper.getMainLooper()).post(new AutoSyncMissingParamToast(this));
            break;
        } 

        break;
      }

      //21: auto rotation
      case 21:
        // Writing system settings needs the write-settings grant; without it the user is prompted
        // and the setting stays unchanged.
        if(Settings.System.canWrite(activeContext))
        {
          int rotateMode;
          try
          {
            rotateMode = Integer.parseInt(theData);
          }
          catch(NumberFormatException e)
          {
            TileHelper.printError("Could not parse ", e, System.out);
            // 4 marks an unparsable parameter and leads to the missing-parameter toast.
            rotateMode = 4;
          }

          switch(rotateMode)
          {
            case 0: // off
              Settings.System.putInt(activeContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
              break;

            case 1: // on
              Settings.System.putInt(activeContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
              break;

            case 2: // toggle
            {
              // An unset value reads as 0, so toggle then turns rotation on; 1 becomes 0 and any
              // other value becomes 1.
              int currentRotate = Settings.System.getInt(activeContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
              Settings.System.putInt(activeContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, currentRotate == 1 ? 0 : 1);
              break;
            }

            case 4: // no data parameter
              new Handler(Looper.getMainLooper()).post(new AutoRotateMissingParamToast(this));
              break;
          }
        }
        else
        {
          showWriteSettingsPrompt();
        }
        break;

      //22: send download job to download manager
      case 22:
          try
          {
            // The parsed value is discarded; only a parse error is logged, and the plugin is
            // launched either way.
            Integer.parseInt(theData);
          }
          catch(NumberFormatException e)
          {
            TileHelper.printError("Could not parse ", e, System.out);
          }

          launchRootPlugin(22, 2, theData);
          break;

      //23: set alarm at time:
      case 23:
      {
        // Preferences are loaded again just before the alarm task thread starts.
        preferences = PreferenceManager.getDefaultSharedPreferences(activeContext);

        Runnable runnableSetAlarm = new SetAlarmAtTimeTask(this, theData);
        Thread threadSetAlarm = new Thread(runnableSetAlarm); threadSetAlarm.setName("myAlarmThread"); threadSetAlarm.start();
        break;
      }

      //24: set alarm in minutes:
      case 24:
      {
        Runnable runnableAlarmTimer = new SetAlarmInMinutesTask(this, theData);
        Thread threadAlarmTimer = new Thread(runnableAlarmTimer); threadAlarmTimer.setName("myAlarmTimerThread"); threadAlarmTimer.start();
        break;
      }

      //25: auto brightness:
      case 25:
        if(Settings.System.canWrite(activeContext))
        {
          // -100 marks a non-integer parameter, so only the localized strings can select the first
          // three branches.
          int brightnessCode = -100;
          try
          {
            brightnessCode = Integer.parseInt(theData);
          }
          catch(NumberFormatException nfe)
          {
            nfe.printStackTrace();
          }

          // Branches are checked in order: on (-20 or the "on" text) sets automatic, off (-10)
          // sets manual, toggle (-30) flips the mode, and anything else is taken as a brightness
          // level.
          if (activeContext.getString(R.string.sp_on).equals(theData) || brightnessCode == -20)
          {
            Settings.System.putInt(activeContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
          }
          else if (activeContext.getString(R.string.sp_off).equals(theData) || brightnessCode == -10)
          {
            Settings.System.putInt(activeContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
          }
          else if (activeContext.getString(R.string.sp_toggle).equals(theData) || brightnessCode == -30)
          {
            // An unset mode reads as manual, so toggle then switches to automatic; values other
            // than the two modes are left alone.
            int mode = Settings.System.getInt(activeContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
              Settings.System.putInt(activeContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            else if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
              Settings.System.putInt(activeContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
          }
          else
          {
              //Set value
              int temp = -100;
              try
              {
                  // Parses the same string a second time; a non-integer stays -100 and falls into
                  // the range check.
                  temp = Integer.valueOf(theData);
              }
              catch(NumberFormatException nfe)
              {
                  nfe.printStackTrace();
              }

              // Levels must lie in 0 to 255. For example, 300 or a non-integer such as "dim" shows
              // the brightness toast.
              if(temp < 0 || temp > 255)
              {
                  new Handler(Looper.getMainLooper()).post(new BrightnessToastRunnable(this));
              }
              else
              {
                  Settings.System.putInt(activeContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,temp);
                  // Manual mode is written after the level, since under automatic mode the system
                  // adjusts brightness on its own.
                  Settings.System.putInt(activeContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
              }
          }
        }
        else
        {
          showWriteSettingsPrompt();
        }
        break;
        
        
      //26 car mode
      case 26:
      {
    	  final UiModeManager car = (UiModeManager) activeContext.getSystemService(Context.UI_MODE_SERVICE);
       	  // Stays -1 when parsing fails, which reaches the default branch and its toast.
       	  int carTemp = -1;
       	  try {
       	  carTemp = Integer.parseInt(theData);
      	  }catch(NumberFormatException car_exc){
      		  TileHelper.printError("Could not parse ", car_exc, System.out);
      	  }
       	  switch (carTemp){
      	  	case 0: // deactivate 
      	  		car.disableCarMode(UiModeManager.DISABLE_CAR_MODE_GO_HOME);
      	        break;
      	  	case 1: // activate
    		    car.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
    		  	break;
      	  	case 2: // toggle
      	  		// Toggle compares the current UI mode type with the car type and switches to the
      	  		// other state.
      	  		if(car.getCurrentModeType() != Configuration.UI_MODE_TYPE_CAR){
      	  			car.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
      	  		} else { 
      	  			car.disableCarMode(UiModeManager.DISABLE_CAR_MODE_GO_HOME);
      	  		}
      	  		break;
      	  	default: 
      	   		// run() is called directly; only the post to the main looper is needed for the
      	   		// toast.
      	   		Runnable runnable = new Runnable () {
              public void run() {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new ShowMissingParameterToast(QuickTileRun.this));
              }
             }; runnable.run();
      	   		break;
       	  	}
      	  break;
      }
   
      //27: Hotspot activity
      case 27:
        // The hotspot branches also require the write-settings grant; without it only the prompt
        // appears.
        if(Settings.System.canWrite(activeContext))
        {
          int hotspotModus;
          try
          {
            hotspotModus = Integer.parseInt(theData);
          }
          catch(NumberFormatException e)
          {
            TileHelper.printError("Could not parse ", e, System.out);
            // 4 marks an unparsable parameter; integers other than 0, 1, 2 and 4 do nothing.
            hotspotModus = 4;
          }

          switch(hotspotModus)
          {
            case 0: // off
            {
              WifiManager wm = ((WifiManager)activeContext.getSystemService(Context.WIFI_SERVICE));

              // turn off hotspot
              Method[] methods = wm.getClass().getDeclaredMethods();
              // WifiManager's declared methods are scanned by name and setWifiApEnabled is invoked
              // reflectively with a null configuration and false. If no method has that name,
              // nothing happens, and reflective failures are only printed.
              for (Method method : methods) {
                if (method.getName().equals("setWifiApEnabled"))
                {
                  try {
                    method.invoke(wm, null, false);

                    // turn on wifi
                    if(wm.isWifiEnabled() == false)
                    {
                      wm.setWifiEnabled(true);
                    }

                  } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                  } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                  } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                  }
                }
              }

              break;
            }

            case 1: // on
            {
              WifiManager wm = ((WifiManager)activeContext.getSystemService(Context.WIFI_SERVICE));

              // turn off wifi
              if(wm.isWifiEnabled())
              {
                // Wi-Fi is switched off before the hotspot is enabled.
                wm.setWifiEnabled(false);
              }

              Method[] methods2 = wm.getClass().getDeclaredMethods();
              for (Method method2 : methods2)
              {
                if (method2.getName().equals("setWifiApEnabled"))
                {
                  try
                  {
                    method2.invoke(wm, null, true);

                  } catch (IllegalArgumentException ex)
                  {
                    ex.printStackTrace();
                  } catch (IllegalAccessException ex)
                  {
                    ex.printStackTrace();
                  } catch (InvocationTargetException ex)
                  {
                    ex.printStackTrace();
                  }
                }
              }
              break;
            }

            case 2: // toggle
            {
              // Stays empty when the reflective call fails, which sends the toggle down the enable
              // branch.
              String status = "";
              WifiManager wmTemp = ((WifiManager)activeContext.getSystemService(Context.WIFI_SERVICE));

              // Get current state
              Method[] stateMethods = wmTemp.getClass().getDeclaredMethods();
              for (Method checkState : stateMethods)
              {
                if (checkState.getName().equals("getWifiApState"))
                {
                  try {
                    // The returned state is compared as a string, so it is turned into text with
                    // toString here.
                    status = checkState.invoke(wmTemp).toString();
                    Log.v("qt hotspot", status);
                  } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                  } catch (IllegalAccessException e) {
                    e.printStackTrace();
                  } catch (InvocationTargetException e) {
                    e.printStackTrace();
                  }

                  // Any other state, including an empty status from a failed call, takes the
                  // enable path.
                  if("13".equals(status)) // 13: hotspot enabled
                  {
                    WifiManager wm = ((WifiManager)activeContext.getSystemService(Context.WIFI_SERVICE));

                    // turn off hotspot
                    Method[] methods3 = wm.getClass().getDeclaredMethods();
                    for (Method method3 : methods3) {
                      if (method3.getName().equals("setWifiApEnabled"))
                      {
                        try {
                          method3.invoke(wm, null, false);

                          // turn on wifi
                          if(wm.isWifiEnabled() == false)
                          {
                            wm.setWifiEnabled(true);
                          }

                        } catch (IllegalArgumentException ex) {
                          ex.printStackTrace();
                        } catch (IllegalAccessException ex) {
                          ex.printStackTrace();
                        } catch (InvocationTargetException ex) {
                          ex.printStackTrace();
                        }
                      }
                    }
                  }
                  else
                  {
                    WifiManager wm = ((WifiManager)activeContext.getSystemService(Context.WIFI_SERVICE));

                    // turn off wifi
                    if(wm.isWifiEnabled())
                    {
                      wm.setWifiEnabled(false);
                    }

                    Method[] methods4 = wm.getClass().getDeclaredMethods();
                    for (Method method4 : methods4)
                    {
                      if (method4.getName().equals("setWifiApEnabled"))
                      {
                        try
                        {
                          method4.invoke(wm, null, true);

                        } catch (IllegalArgumentException ex)
                        {
                          ex.printStackTrace();
                        } catch (IllegalAccessException ex)
                        {
                          ex.printStackTrace();
                        } catch (InvocationTargetException ex)
                        {
                          ex.printStackTrace();
                        }
                      }
                    }
                  }
                }
              }
              break;
            }

            case 4: // no data parameter

              // Runs on the current thread; the post hands the toast to the main looper.
              Runnable runnable4 = new Runnable () {
                public void run() {
                  Handler mHandler = new Handler(Looper.getMainLooper());
                  mHandler.post(new HotspotMissingParamToast(QuickTileRun.this));
                }
              }; runnable4.run();

              break;
          }
        }
        else
        {
          showWriteSettingsPrompt();
        }
        break;

      // 28: WiFi activity
      case 28:
      {
        // Stored before the thread starts, so the value is in place when the runnable begins.
        ssid = theData;

        WifiManager wifiManager = (WifiManager)activeContext.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is requested on before the saved-network runnable is started.
        wifiManager.setWifiEnabled(true);


        Runnable runnableWiWi2 = new WifiConnectSavedRunnable(this);
        Thread threadWiWi2 = new Thread(runnableWiWi2); threadWiWi2.setName("run_connect_ssid_thread"); threadWiWi2.start();

        break;
      }
        
        
      //29: alarm volume:
      case 29:
      {
        AudioManager audioManager = (AudioManager) activeContext.getSystemService(Context.AUDIO_SERVICE);

        int tmpData;
        try 
        {
          tmpData = Integer.parseInt(theData);
        }
        catch (NumberFormatException nfe_ringer) 
        {
          nfe_ringer.printStackTrace();

          // A non-integer parameter shows a toast from the main looper and leaves the alarm volume
          // unchanged.
          Runnable runnable = new Runnable () {
            public void run() {
              Handler mHandler = new Handler(Looper.getMainLooper());
              mHandler.post(new QuickTileVolumeToast(QuickTileRun.this));
            }
          }; runnable.run();

          break;
        }

        // Percentage scaled to the alarm stream with integer division; for example, a maximum of 7
        // and 30 gives 7 * 30 / 100 = 2.
        if(tmpData >= 0 && tmpData <= 100)
        {

          int maxAlarm = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM); //get max volume

          int newAlarmTemp = maxAlarm * tmpData / 100;

          audioManager.setStreamVolume(AudioManager.STREAM_ALARM, newAlarmTemp, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
        else
        {
          // Values below 0 or above 100 show the parameter toast and change nothing.
          Runnable runnable = new Runnable () {
            public void run() {
              Handler mHandler = new Handler(Looper.getMainLooper());
              mHandler.post(new QuickTileParamToast(QuickTileRun.this));
            }
          }; runnable.run();
        }


        break;
      }

      //30: hidden menu:
      case 30:
        try
        {
          // The parameter becomes the host part of an android_secret_code URI and is broadcast
          // with the secret code action; any failure is only printed.
          Uri uri_hidden = Uri.parse("android_secret_code://" + theData);
          Intent hidden_intent = new Intent("android.provider.Telephony.SECRET_CODE", uri_hidden);
          activeContext.sendBroadcast(hidden_intent);

        }catch (Exception e_hidden){
          e_hidden.printStackTrace();
        }
        break;
        
      //31: set screen timeout:
      case 31:
        if(Settings.System.canWrite(activeContext))
        {
          // -1 marks an unparsable parameter and reaches the default branch with its toast.
          int timeoutMode = -1;
          try
          {
            timeoutMode = Integer.parseInt(theData);
          }
          catch(NumberFormatException e)
          {
            e.printStackTrace();
          }

          // The value is in milliseconds and stays -1 unless a case matched. For example, code 1
          // gives 15000 ms (15 s) and code 7 gives 1800000 ms (30 min).
          int timeout = -1;
          switch (timeoutMode)
          {
            case 0: timeout = 0;
              break;
            case 1: timeout = 15000;
              break;
            case 2: timeout = 30000;
              break;
            case 3: timeout = 60000;
              break;
            case 4: timeout = 120000;
              break;
            case 5: timeout = 300000;
              break;
            case 6: timeout = 600000;
              break;
            case 7: timeout = 1800000;
              break;
            default:
              new Handler(Looper.getMainLooper()).post(new DisplayTimeoutToast(this));
              break;
          }

          // Written only when a case matched, so invalid codes show the toast without touching the
          // setting.
          if(timeout >= 0)
          {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
          }
        }
        else
        {
          showWriteSettingsPrompt();
        }
        break; //set screen time out

      //32: Screenshot:
      case 32:
        launchRootPlugin(32, 2, theData);
        break;


      //33: add new SSID
      case 33:
      {
        String tmp_EntN = "";

        // Packed format: two digits give the SSID length, then the SSID, one security-type
        // character and the rest as password. For example, "04home1secret" gives SSID "home", type
        // "1" and password "secret". A shorter or non-numeric string throws out of fireActivity
        // here.
        String tmp_amount = theData.substring(0,2);
        int tmp_anzahl = Integer.parseInt(tmp_amount);

        tmp_EntN = theData.substring(2,(2 + tmp_anzahl));
        newSsid = tmp_EntN;

        newSecurityType = theData.substring(2 + tmp_anzahl, (3 + tmp_anzahl));

        newPassword = theData.substring(3 + tmp_anzahl);

        // The runnable receives only this activity; the three parsed values are on its fields.
        Runnable runnableAddNewSSID = new WifiConnectRunnable(this);
        Thread threadAddNewSSID = new Thread(runnableAddNewSSID); threadAddNewSSID.setName("runAddNewSSID"); threadAddNewSSID.start();
        break;
      }

      //35: speak current time
      case 35:
      {
        String currentTime = "";

        try{
          Calendar calendar_2 = Calendar.getInstance();

          // The time is formatted for the device locale and its 12/24-hour setting before being
          // spoken.
          currentTime = DateUtils.formatDateTime(activeContext, calendar_2.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
        }catch(Exception e_35){
          e_35.printStackTrace();
        }
        // If formatting failed, an empty string is passed to speak.
        speak(currentTime);
        break;
      }

      //36: launch app activity via name (structure: MyApp/#/MyActivity)
      case 36:
      {
        String tmp_AppName = "";
        String tmp_ActivityName = "";

        String tmpString_app = theData;

        // A limit of -1 keeps trailing empty parts. For example, "a/#/b/#/c" gives three parts and
        // uses "a" and "b", while text without the separator leaves the activity name empty.
        String[] tmp_Array = tmpString_app.split("/#/", -1);
        try
        {
          tmp_AppName = tmp_Array[0];
          tmp_ActivityName = tmp_Array[1];
        }catch (Exception e_runAppActivity)
        {
          e_runAppActivity.printStackTrace();
          Log.e("QuickTile", "wrong activity Launch parameter!");
        }

        // The thread is started even when splitting failed, with the raw parameter passed along as
        // well.
        Runnable runAppActivityRunnable = new LaunchActivityRunnable(this, tmp_AppName, tmp_ActivityName, theData);
        Thread runAppActivityThread = new Thread(runAppActivityRunnable); runAppActivityThread.setName("runLaunchAppActivity_thread"); runAppActivityThread.start();
        break;
      }


      //37: discoverable
      case 37:
      {
        int discoverableSeconds = 0;

        // Requires an integer parameter; unlike most cases, this parse has no catch here. Integers
        // other than 0 to 3 fall back to 120 seconds.
        int tmpData = Integer.parseInt(theData);

        switch (tmpData)
        {
          case 0: discoverableSeconds = 120;
            break;

          case 1: discoverableSeconds = 300;
            break;

          case 2: discoverableSeconds = 3600;
            break;

          case 3: discoverableSeconds = 0;
            break;

          default: discoverableSeconds = 120;
        }

        // Opens the system request to make the device discoverable for the chosen number of
        // seconds; the user confirms it there.
        Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        i.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, discoverableSeconds);
        activeContext.startActivity(i);

        break;
      }

      //38: ringtoneURI
      case 38:

      //39: SMS-URI
      case 39:

      //40: notification-URI
      case 40:

        // Actions 38 to 40 fall through to one call; setRingtone picks the ringtone type from the
        // action number.
        setRingtone(theData, theActivityNr);

        break;
        
      //41: Airplane Activity:
      case 41:	  
          launchRootPlugin(41, 2, theData);        
          break;
          
      //43: generic broadcast
      case 43:
        try
        {
          // Expects JSON such as {"intent": "...", "type": 1}. The intent string must parse as an
          // intent URI, and type 0 sends a broadcast, 1 starts an activity and 2 starts a service.
          JSONObject jTemp = new JSONObject(theData);

          String strIntent = jTemp.getString("intent");

          int Type = jTemp.getInt("type"); 

          // URI_INTENT_SCHEME expects the "intent:" URI form produced by Intent.toUri with that
          // flag.
          Intent outIntent = Intent.parseUri(strIntent,  Intent.URI_INTENT_SCHEME);

          Log.e("QuickTile broadcast", outIntent.toUri(0));

          // Types other than 0, 1 and 2 build the intent but send nothing.
          switch (Type)
          {
            case 0:
              activeContext.sendBroadcast(outIntent);
              break;

            case 1:
              activeContext.startActivity(outIntent);
              break;

            case 2:  
              activeContext.startService(outIntent);
              break;
          }
        }
        catch (Exception e1)
        {
          // JSON, URI parsing, missing target and permission errors all end here and are only
          // printed.
          e1.printStackTrace();
        }
        break;
                       
        
      //45: fixed rotation activity:
      case 45:
        // This and the plugin cases below forward the action number and raw parameter with mode 2,
        // each spaced by launchRootPlugin's one-second gate.
        launchRootPlugin(45, 2, theData);
        break;

      //46: create floating edit text:
      case 46:
        launchRootPlugin(46, 2, theData);
        break;

      //47: read from edit text:
      case 47:
        launchRootPlugin(47, 2, theData);
        break;

      //48: open URI
      case 48:
      {
        // Opens the URI on its own thread so the caller continues immediately.
        Runnable runnableBrowse = new BrowseUrlRunnable(this, theData);
        Thread threadBrowse = new Thread(runnableBrowse); threadBrowse.setName("myURIThread"); threadBrowse.start();
        break;
      }

      //49: NFC on off
      case 49:
        launchRootPlugin(49, 2, theData);
        break;  
      
      //51: kitkat timer:
      case 51:
      {
        // Started on a separate thread; fireActivity does not wait for the timer to be set.
        Runnable runnablekkTimer = new SetTimerRunnable(this, theData);
        Thread threadkkTimer = new Thread(runnablekkTimer); threadkkTimer.setName("myKKTimerThread"); threadkkTimer.start();
        break;
      }

      //52: Open Media file
      case 52:
      {
        Runnable runnableMedia = new OpenMediaRunnable(this, theData);
        Thread threadMedia = new Thread(runnableMedia); threadMedia.setName("runOpenMedia"); threadMedia.start();
        break;
      }

      //53: unique vibrate_pattern:
      case 53:
        // Runs on the calling thread; only the pattern itself is scheduled on the main looper.
        vibrate(theData);
        break;

      //54: http GET:
      case 54:
      {
        Runnable runnableHttpGet = new HttpGetTask(this, theData);
        Thread threadHttpGet = new Thread(runnableHttpGet); threadHttpGet.setName("runHttpGet_M"); threadHttpGet.start();
        
        break;
      }

      //55: httpPost
      case 55:
        // The POST itself runs on a thread started inside runHttpPost.
        runHttpPost(theData);
        break;

      //56: set/increase variable:
      case 56:
        // The variable update also runs on its own thread, so later rows may start before it is
        // written.
        setVariable(theData);
        break;

      //57: Speak current date:
      case 57:
        speakCurrentDate();
        break;

      //59: Flashlight
      case 59:
        launchRootPlugin(59, 2, theData);
        break;

      //60: fire any broadcast
      case 60:
        // Builds a plugin fire-setting broadcast from the JSON parameter; see sendLocaleBroadcast.
        sendLocaleBroadcast(theData);
        break;

      //61: wifi scan
      case 61:
        launchRootPlugin(61, 2, theData);
        break;

      //62: disable screen timeout
      case 62:
        launchRootPlugin(62, 2, theData);
        break;
			
      //63: Navbar
      case 63:
        launchRootPlugin(63, 2, theData);
        break;
			
      case 64:
        launchRootPlugin(64, 2, theData);
        break;
        
      //65: disable battery optimizations:
      case 65:
        launchRootPlugin(65, 1, theData);
        break;        	
        	
      //66: set animation scale
      case 66:
        launchRootPlugin(66, 2, theData);
        break;
                  
      //67: set brightness curve
      case 67:
        launchRootPlugin(67, 2, theData);
        break;	
                  
      //68: set orientation 
      case 68:
    	   // Orientation codes are handled in setOrientation, which also checks the write-settings
    	   // grant.
    	   setOrientation(theData);
          break; //orientation

      default:
        break;
    } 
  	} //fireActivity();

  
  
  /**
   * Fixes or cycles the screen rotation through system settings and needs the write-settings
   * grant. Codes 0 to 3 turn off sensor rotation and set USER_ROTATION to that value, 4 steps to
   * the next rotation and 5 turns sensor rotation back on. Unparsable input shows a toast, and
   * other integers change nothing.
   */
  public final void setOrientation(String theData){
    if(Settings.System.canWrite(activeContext))
    {
      int rotation;
      try 
      {
        rotation = Integer.parseInt(theData);
      }
      catch (NumberFormatException nfe_rotation) 
      {
        TileHelper.printError("Could not parse ", nfe_rotation, System.out);
        // 10 marks an unparsable parameter and selects the toast branch.
        rotation = 10;
      }
      switch(rotation){
        case 0: // 0 degrees
          Settings.System.putInt(activeContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
          Settings.System.putInt(activeContext.getContentResolver(), Settings.System.USER_ROTATION, 0);
          break;
        case 1: // 90 degrees
          Settings.System.putInt(activeContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
          Settings.System.putInt(activeContext.getContentResolver(), Settings.System.USER_ROTATION, 1);
          break;
        case 2: // 180 degrees
          Settings.System.putInt(activeContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
          Settings.System.putInt(activeContext.getContentResolver(), Settings.System.USER_ROTATION, 2);
          break;
        case 3: // 270 degrees
          Settings.System.putInt(activeContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
          Settings.System.putInt(activeContext.getContentResolver(), Settings.System.USER_ROTATION, 3);
          break;
        case 4: // toggle to the next rotation
          // Unset reads as 0. Rotations step 0 to 1 to 2 to 3, and 3 or any other stored value
          // goes back to 0.
          int user_Rotation = Settings.System.getInt(activeContext.getContentResolver(), Settings.System.USER_ROTATION, 0);
          Log.e("QuickTile", "Rotation: " + user_Rotation );
          // Sensor rotation is turned off first so the fixed USER_ROTATION is the one applied.
          Settings.System.putInt(activeContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
          if(user_Rotation == 0){
            Settings.System.putInt(activeContext.getContentResolver(), Settings.System.USER_ROTATION, 1);
          } else if(user_Rotation == 1){
            Settings.System.putInt(activeContext.getContentResolver(), Settings.System.USER_ROTATION, 2);
          } else if(user_Rotation == 2){
            Settings.System.putInt(activeContext.getContentResolver(), Settings.System.USER_ROTATION, 3);
          } else {
            Settings.System.putInt(activeContext.getContentResolver(), Settings.System.USER_ROTATION, 0);
          }			
          break;
        case 5: // enable sensor rotation
          Settings.System.putInt(activeContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);        	  		
          break;
        case 10: // no valid parameter
          // The toast is posted to the main looper because this method usually runs on a worker
          // thread.
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              Toast toast = Toast.makeText(activeContext,  getString(R.string.sp_set_orientation) + ": " + activeContext.getString(R.string.parameter_missing), Toast.LENGTH_LONG);
              toast.setGravity(Gravity.BOTTOM, 0, 0);
              toast.show();
            }
          });
          break;
      }
    } else {
      showWriteSettingsPrompt();
    }
	}
//setOrientation()



  //permission to set settings
  public final void showWriteSettingsPrompt(){
	  // Shows a toast explaining the write-settings grant and then opens that grant's settings
	  // page for this package. run() executes on the calling thread, and only the inner post
	  // reaches the main looper.
	  Runnable runnable = new Runnable () {
	      public void run() {
	        Handler mHandler = new Handler(Looper.getMainLooper());
	        mHandler.post(new Runnable() {
	          @Override
	          public void run() {
	        	  Toast toast = Toast.makeText(activeContext, getString(R.string.writeSettingsformarshmallow), Toast.LENGTH_LONG);
                  toast.setGravity(Gravity.CENTER, 0, 0);
                  toast.show();
                  Toast.makeText(activeContext, getString(R.string.writeSettingsformarshmallow), Toast.LENGTH_LONG).show();

	          }
	        });
	      }
	    }; runnable.run();

	    Intent tempApp = null;
		  
		tempApp = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);

	    // The package URI makes the settings screen open on this app's own entry.
	    tempApp.setData(Uri.parse("package:" + getPackageName()));
	    
	    try
        {
          // A missing settings screen or any other start failure is only printed.
          activeContext.startActivity(tempApp);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
  }

  
  /**
   * @param is - the stream to read, may be null
   * @return - the lines of the stream joined, or " " on null or error
   */
  public static String readStream(InputStream is) 
  {
    // Lines are read as UTF-8 and appended without line separators; for example, "a\nb" becomes
    // "ab".
    if (is != null) 
    {
  	StringBuilder sb = new StringBuilder();
  	String line;
  	try 
  	{
  		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
  		while ((line = reader.readLine()) != null) 
  		{
  			sb.append(line);
  		}
  		
  	} 
  	catch (Exception e) 
  	{
  		e.printStackTrace();
  		// On a read error the result is " ", even if some lines had already been read.
  		return " ";
  	}
    return sb.toString();
    } 
  	else 
    {        
      return " ";
    }
  }
  

  /**
   * Builds the activity query URI for a scheme key and cycle, loads activity_nr and
   * activity_para_1 synchronously, and copies each row into a map keyed ACTIVITY_NR and
   * ACTIVITY_PARA. It returns null for both no cursor and no rows.
   */
  public final ArrayList<Map<String, ?>> queryActivities(String schemeKey, Integer cycle)
  {
    ArrayList<Map<String, ?>> queryActivities_temp = new ArrayList<>();

    Uri activities;
    // Only cycles above 0 select the cycle URI; 0 and negative values use the plain one. Both
    // carry ACTIVITY_CYCLE_KEY, so cycle -1 yields the plain URI with ACTIVITY_CYCLE_KEY=-1.
    if(cycle.intValue() > 0)
      activities = QuickTile_DBProvider.activityCycleQueryUri;
    else
      activities = QuickTile_DBProvider.activityQueryUri;

    Uri.Builder builder = activities.buildUpon();
    builder.appendQueryParameter("ACTIVITY_SCHEME_KEY", schemeKey);
    builder.appendQueryParameter("ACTIVITY_CYCLE_KEY", String.valueOf(cycle));
    activities = builder.build();

    String[] projection = {"activity_nr", "activity_para_1"};

    // loadInBackground is called directly, so the query blocks the calling thread.
    Cursor myCursor = new CursorLoader(getBaseContext(), activities, projection, null, null, null).loadInBackground();

    if(myCursor == null)
    {
      return null;
    }

    int numberOfRows = myCursor.getCount();

    if(numberOfRows == 0)
    {
      // The cursor is closed on the empty path too before null is returned.
      myCursor.close();
      return null;
    }

    for(int ai = 0; ai < numberOfRows; ai++)
    {
      // Rows are copied in cursor order, which is the order handleIntent runs them.
      myCursor.moveToPosition(ai);

      Map<String, String> item = new HashMap<>();

      item.put("ACTIVITY_PARA", myCursor.getString(myCursor.getColumnIndexOrThrow("activity_para_1")));

      item.put("ACTIVITY_NR", myCursor.getString(myCursor.getColumnIndexOrThrow("activity_nr")));

      queryActivities_temp.add(item);

    }

    myCursor.close();

    return(queryActivities_temp);

  } //queryActivities()
  
  

  public final void speak(String word)
  {
    // Speech is delegated to a background service, with the text passed in the SPEAK extra; an
    // empty string is passed through as it is.
    Intent intent = new Intent(activeContext, QuickTile_TTSBackgroundService.class);
    intent.putExtra("SPEAK", word);
    startService(intent);
  } 
  
 
  
  /**
   * Starts the root plugin activity with the action number, raw parameter and mode as extras; the
   * callers in this class use mode 1 or 2. It blocks the caller for one second on every call after
   * the first.
   */
  public final void launchRootPlugin(int pACTIVITY, int pMODUS, String pStringPara) 
  {   
    if(activityPending)
    {
      // Runs on the calling thread, usually a worker thread, so a series of plugin actions is
      // spaced at least 1000 ms apart.
      waitSeconds("1000"); // max 1 Activity per second
    }
    activityPending = true;
    Log.e("QuickTile", "Fire activity: " + pACTIVITY + " para: " + pStringPara);

    Intent intent5 = new Intent(this, QuickTileRun_RootPlugin.class);
    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing plugin activity in the task, clearing anything
    // above it, instead of stacking another one.
    intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent5.putExtra("ACTIVITY", pACTIVITY);
    intent5.putExtra("PARAMETER", pStringPara);
    intent5.putExtra("MODUS", pMODUS);

    startActivity(intent5);
  }
  
    
  
  /**
   * Turns a JSON object into a plugin fire-setting broadcast. QuickTile_BLURB and
   * QuickTile_package are required; a missing one throws JSONException and nothing is sent.
   * Prefixed keys become both bundle entries and intent extras, other keys only intent extras. The
   * broadcast goes to the first matching receiver in the named package, or is limited to that
   * package.
   */
  public final void sendLocaleBroadcast(String json_Bundle)
  {
  	// Keys starting with this prefix are copied into the nested bundle, with the prefix stripped.
  	final String JSON_CLASSIFIER_PREFIX			= "quicktile_bundle_";
  	final String EXTRA_STRING_BLURB             = "com.twofortyfouram.locale.intent.extra.BLURB";
  	final String EXTRA_STRING_BUNDLE            = "com.twofortyfouram.locale.intent.extra.BUNDLE";
  	final String INTENT_FIRE_SETTING            = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";  
  	final String EXTRA_STRING_BREADCRUMB        = "com.twofortyfouram.locale.intent.extra.BREADCRUMB";
  	final String EXTRA_STRING_ACTION_FIRE       = "com.twofortyfouram.locale.intent.extra.ACTION_FIRE";

  	
	 final Bundle bundle = new Bundle();
	 final Intent aIntent = new Intent();
	 JSONObject jObj;
	 String blurb_temp = ""; 
    
	  String packageName = "";
	  try 
	  {
	    jObj = new JSONObject(json_Bundle);
	    blurb_temp = jObj.getString("QuickTile_BLURB");
	    // Meta keys are removed before iterating so they are not copied into extras; removing an
	    // absent key has no effect.
	    jObj.remove("QuickTile_BLURB"); // else it would show up in the received bundle
	    jObj.remove("QuickTile_compo_label"); // else it would show up in the received bundle
	    
	    packageName = jObj.getString("QuickTile_package"); // used to find the correct component for the broadcast!
	    jObj.remove("QuickTile_package"); // else it would show up in the received bundle
	   
	    Iterator<?> keys = jObj.keys(); // collect all the jsondata:

	    while( keys.hasNext() )
	    {
	    	String key = (String)keys.next();
	    	Object keyObject = jObj.get(key);
	    	
	    	
	    	// For example, "quicktile_bundle_level": 3 becomes "level" = 3 in both the bundle and
	    	// the intent extras. replace removes every occurrence of the prefix, not only the
	    	// leading one.
	    	if(key.startsWith(JSON_CLASSIFIER_PREFIX)){
	    		key = key.replace(JSON_CLASSIFIER_PREFIX, "");

	    		if(keyObject == JSONObject.NULL){
		    		bundle.putString(key, null);
		    		aIntent.putExtra(key, (String)null);
	    		} else if(keyObject instanceof String){
	    			bundle.putString(key, (String)keyObject);
	    			aIntent.putExtra(key, (String)keyObject); 
	    		} else if(keyObject instanceof  Integer){
	    			bundle.putInt(key, (Integer)keyObject);
	    			aIntent.putExtra(key, (Integer)keyObject); 
	    		} else if(keyObject instanceof  Long){
	    			bundle.putLong(key, (Long)keyObject);
	    			aIntent.putExtra(key, (Long)keyObject); 
	    		} else if(keyObject instanceof Float){
	    			bundle.putFloat(key, (Float)keyObject);
	    			aIntent.putExtra(key, (Float)keyObject); 
	    		} else if (keyObject instanceof Boolean){
	    			bundle.putBoolean(key, (Boolean)keyObject);    		
	    			aIntent.putExtra(key, (Boolean)keyObject);
	    		} else if (keyObject instanceof Double ){
	    			// In this branch a Double goes only into the bundle, while the unprefixed
	    			// branch puts it into the intent extras.
	    			bundle.putDouble(key, (Double)keyObject);
	    		} else if (keyObject instanceof String[]){
	    			bundle.putStringArray(key, (String[])keyObject);    	
	    			aIntent.putExtra(key, (String[])keyObject);
	    		} else if (keyObject instanceof Parcelable){
	    			bundle.putParcelableArrayList(key, (ArrayList) keyObject);
	    			aIntent.putParcelableArrayListExtra(key, (ArrayList) keyObject);
	    		} else if (keyObject instanceof Bundle){
	    			bundle.putBundle(key, (Bundle)keyObject);
	    			aIntent.putExtra(key, (Bundle)keyObject);
	    		}
	    	} else {

	    		// Unprefixed keys go into the intent extras only, never into the bundle.
	    		if(keyObject == JSONObject.NULL){
	    			aIntent.putExtra(key, (String)null);
	    		} else if(keyObject instanceof String){
	    			aIntent.putExtra(key, (String)keyObject); 
	    		} else if(keyObject instanceof  Integer){
	    			aIntent.putExtra(key, (Integer)keyObject); 
	    		} else if(keyObject instanceof  Long){
	    			aIntent.putExtra(key, (Long)keyObject); 
	    		} else if(keyObject instanceof Float){
	    			aIntent.putExtra(key, (Float)keyObject); 
	    		} else if (keyObject instanceof Boolean){
	    			aIntent.putExtra(key, (Boolean)keyObject);
	    		} else if (keyObject instanceof Double ){
	    			aIntent.putExtra(key, (Double)keyObject);
	    		} else if (keyObject instanceof String[]){	
	    			aIntent.putExtra(key, (String[])keyObject);
	    		} else if (keyObject instanceof Parcelable){
	    			aIntent.putParcelableArrayListExtra(key, (ArrayList) keyObject);
	    		} else if (keyObject instanceof Bundle){
	    			aIntent.putExtra(key, (Bundle)keyObject);
	    		}  	 
	    	}  	 
	    }

	    // Default action; it is replaced below when the bundle names its own action.
	    aIntent.setAction( INTENT_FIRE_SETTING );
	    aIntent.putExtra( EXTRA_STRING_BLURB, blurb_temp );
	    aIntent.putExtra( EXTRA_STRING_BREADCRUMB, "QuickTile" ); 

	    // The bundle travels as one extra, alongside the flattened copies already put on the
	    // intent.
	    aIntent.putExtra( EXTRA_STRING_BUNDLE, bundle);

	    // Triggered by a JSON key made of the prefix followed by the ACTION_FIRE extra name; its
	    // string value becomes the action.
	    if ( bundle.containsKey( EXTRA_STRING_ACTION_FIRE ) ) 
	    {
	    	aIntent.setAction( bundle.getString( EXTRA_STRING_ACTION_FIRE ) );
	    }
	    

	    // get proper receiver:
        final List<ResolveInfo> allReceivers = activeContext.getPackageManager().queryBroadcastReceivers(aIntent, PackageManager.MATCH_ALL);
        
        ComponentName comp = null;

        //determine right component
        compLoop:
        for(int ci = 0; ci < allReceivers.size(); ci++){
           	// The first receiver whose package equals the requested package becomes the explicit
           	// component; later matches in the same package are ignored.
           	ActivityInfo tempInfo = allReceivers.get(ci).activityInfo;
           	if(tempInfo.applicationInfo.packageName.equals(packageName)){
				comp =  new ComponentName(tempInfo.applicationInfo.packageName, tempInfo.name);
				break compLoop;
			}
        }
        // Without a matching receiver the intent is limited to the package, so no other app
        // receives it.
        if(comp != null)
        	aIntent.setComponent(comp);
        else
        	aIntent.setPackage(packageName);
        
	    // Sent as an ordered broadcast from this activity, after the action and target have been
	    // settled.
	    sendOrderedBroadcast(aIntent, null);
	    
	  } catch (JSONException e) {
		  e.printStackTrace();
	  }    
  }
  
  
  /**
   * Posts a centered toast through the main looper and then opens the notification policy access
   * settings, where the user grants the access that the ringer actions check. A failed start is
   * only printed.
   */
  public final void showNotificationPolicyPrompt(){
	  Runnable runnable = new Runnable () {
	      public void run() {
	        Handler mHandler = new Handler(Looper.getMainLooper());
	        mHandler.post(new Runnable() {
	          @Override
	          public void run() {
	        	  Toast toast = Toast.makeText(activeContext, getString(R.string.Toast_NotificationSettingsNougat), Toast.LENGTH_LONG);
                  toast.setGravity(Gravity.CENTER, 0, 0);
                  toast.show();
	          }
	        });
	      }
	    }; runnable.run();

	    Intent tempApp = null;
		  
		tempApp = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

	    
	    try
        {
          activeContext.startActivity(tempApp);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
  }

  


  /**
   * Speaks the weekday, date and year formatted for the device locale; if formatting fails, an
   * empty string is passed to speak.
   */
  public final void speakCurrentDate()
  {
    String currentDate = "";

    try{
      Calendar calendar_2 = Calendar.getInstance();

      currentDate = DateUtils.formatDateTime(activeContext, calendar_2.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

    }catch(Exception e_35){
      e_35.printStackTrace();
    }
    speak(currentDate);
  } //speakCurrentDate
  
  
 
  /**
   * Sets a default sound from a URI string. Action 38 uses the ringtone type, 39 the notification
   * type and 40 the alarm type, and other numbers fall back to the ringtone type.
   */
  public final void setRingtone(final String ringtoneUri, int tmpActivityNr)
  {
    Uri tmpRingtoneUri = null;
    int tmpUriType;

    switch (tmpActivityNr)
    {
    case 38: tmpUriType = RingtoneManager.TYPE_RINGTONE;
             break;

    case 39: tmpUriType = RingtoneManager.TYPE_NOTIFICATION;
             break;

    case 40: tmpUriType = RingtoneManager.TYPE_ALARM;
             break;

    default: tmpUriType = RingtoneManager.TYPE_RINGTONE;
    }

    try
    {
      tmpRingtoneUri = Uri.parse(ringtoneUri);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if(tmpRingtoneUri != null)
    {
      try
      {
        // This writes a system default, so without the needed permission it throws and the error
        // is only printed.
        RingtoneManager.setActualDefaultRingtoneUri(activeContext, tmpUriType, tmpRingtoneUri);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    } 
  } //setRingtone()
  
  
  /**
   * Sends an HTTP POST on a new thread. The first character is the toast flag, the next four
   * digits give the URL length, then the URL and then comma-separated parameters. For example, "1"
   * + "0015" + a 15-character URL + "a=1,b=2" posts "a=1&b=2" and shows the server reply.
   */
  public final void runHttpPost(String checkData1)
  {
    final String checkData = checkData1;

    Runnable runnableHttpPost = new Runnable()
    {
      public void run() 
      {
        try
        {
          String request = null;
          String getPara = null;
          String tempData;

          // Characters 1 to 4 must be digits; otherwise Integer.valueOf throws
          // NumberFormatException, which is caught below as an IllegalArgumentException.
          tempData = checkData.substring(1,5);
          Integer urlCount = Integer.valueOf(tempData);

          //destination URL:
          request = checkData.substring(5 , 5 + urlCount);
          request = request.trim();

          //POST parameters:
          getPara = checkData.substring(5 + urlCount);
          getPara = getPara.trim();

          // Every comma becomes "&", so parameter values cannot contain a literal comma.
          getPara = getPara.replace("," , "&");

          URL url = new URL(request);

          HttpURLConnection connection = null;
          connection = (HttpURLConnection)url.openConnection();
          // Enabling output makes HttpURLConnection send the request as POST.
          connection.setDoOutput(true);

          DataOutputStream out = new DataOutputStream(connection.getOutputStream());
          // The body is written as given, with no URL encoding and no content type set.
          out.writeBytes(getPara);
          out.flush();
          out.close();

          int serverResponseCode = connection.getResponseCode();
          InputStream inputStream = null;
          try
          {
            // For error statuses getInputStream throws, the stream stays null, and readStream
            // reports " ".
            inputStream = connection.getInputStream();
          }
          catch (IOException ioex)
          {
            ioex.printStackTrace();
          }

          String serverResponseMessage = readStream(inputStream);
          connection.disconnect();

          Log.i("QuickTile", "HttpPost activity (6.0) -- Server response(" + serverResponseCode + ") : " + serverResponseMessage);

          // Only when the first character is "1" is the code and body shown in a toast.
          if(checkData.substring(0,1) != null && (checkData.substring(0,1).equals("1")))
          {
        	final int server = serverResponseCode;
        	final String message = serverResponseMessage;
            // Runs on the POST thread; the post hands the toast to the main looper.
            Runnable runnable = new Runnable ()
            {
              public void run()
              {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    try 
                    {
                      Toast toast = Toast.makeText(activeContext, "Server (code: " + server + ") : " + message, Toast.LENGTH_LONG);
                      toast.setGravity(Gravity.CENTER, 0, 0);
                      toast.show();
                    }
                    catch(Exception excep)
                    {
                      excep.printStackTrace();
                    }
                  }
                });
              }
            }; runnable.run();
          }

        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
        catch (IllegalArgumentException iae)
        {
          // Catches malformed URLs and the NumberFormatException from a non-numeric length field.
          Log.i("QuickTile", "URL: IllegalArgumentException!");
          iae.printStackTrace();
        }
      }
    };

    Thread threadHttpPost = new Thread(runnableHttpPost);
    threadHttpPost.setName("runHttpPost_M");
    threadHttpPost.start();
  }

  
  
  /**
   * Updates a stored variable on a new thread. The parameter is "id#name#mode#type#value", with
   * single-digit mode and type; for example, "7#cnt#1#2#5" adds 5 to variable 7. Type 2 with mode
   * 1 adds, type 3 with mode 2 flips TRUE/FALSE, and all other combinations store the value.
   */
  public final void setVariable(String checkData1)
  {
    final String checkData = checkData1;

    Runnable runnablesetVariable = new Runnable()
    {
      public void run() 
      {
        Calendar calendar_2 = Calendar.getInstance();

        int tempVarID = -1;
        int tempMode;
        int tempType;

        String checkData0;
        String checkDataName;

        // A limit of -1 keeps empty parts, and a value containing "#" only produces extra parts
        // beyond index 3, which are not read.
        String[] data_Array = checkData.split("#", -1);
        try
        {
          checkData0 = data_Array[0]; //variable ID
          checkDataName = data_Array[1]; //Variable name
          tempMode = Integer.valueOf(data_Array[2]); //mode
          tempType = Integer.valueOf(data_Array[3]); //type
        }catch (Exception e_runSetVariable)
        {
          e_runSetVariable.printStackTrace();
          Log.e("QuickTile", "wrong activity Launch parameter!");
          // Fewer than four parts or a non-numeric mode or type stops the update with only a log
          // entry.
          return;
        }

        Log.e("QuickTile", "id: " + checkData0 + "mtech_auto:" + checkData);

        int TempNumberCount = checkData0.length(); //number of digits of variableID

        int parameterCount = checkDataName.length(); //number of characters of variable name

        try 
        {
          // A non-numeric id leaves tempVarID at -1.
          tempVarID = Integer.valueOf(checkData0); //variable ID as integer
        }
        catch (NumberFormatException e1) 
        {
          e1.printStackTrace();
        }

        // the value starts after "id#name#" and the 4 characters of mode and type
        int valueStart = TempNumberCount + 1 + parameterCount + 1 + 4;

        // valueStart skips "id#name#" plus four characters for the mode digit, its separator, the
        // type digit and its separator. For "7#cnt#1#2#5" that is 1+1+3+1+4 = 10, so the value is
        // "5".
        switch (tempType)
        {
          case 2:
            if(tempMode == 1) // add to the number
            {
              String addValue = checkData.substring(valueStart);
              long addTime = Calendar.getInstance().getTimeInMillis();
              // The addend is passed as a bound argument, so SQLite performs the addition on the
              // stored text.
              aQuickTileDbAdapter.db.execSQL("UPDATE variables_table SET variable_para=variable_para + ? , variable_last_set="
                  + addTime + " WHERE _id=" + (long) tempVarID, new Object[] {addValue});
              aQuickTileDbAdapter.context.getContentResolver().notifyChange(QuickTile_DBProvider.variablesUri, null);
              return;
            }
            break;

          case 3:
            if(tempMode == 2) // swap boolean
            {
              long tempId = tempVarID;
              long swapTime = Calendar.getInstance().getTimeInMillis();
              ContentValues values = new ContentValues();
              values.put("variable_last_set", Long.valueOf(swapTime));
              values.put("variable_para", "TRUE");
              // The flip first tries FALSE to TRUE; only if no row changed does it try TRUE to
              // FALSE. A value that is neither text is left unchanged.
              if(aQuickTileDbAdapter.db.update("variables_table", values,
                  "_id=" + tempId + " AND variable_para=\"FALSE\"", null) < 1)
              {
                values.remove("variable_para");
                values.put("variable_para", "FALSE");
                aQuickTileDbAdapter.db.update("variables_table", values,
                    "_id=" + tempId + " AND variable_para=\"TRUE\"", null);
              }
              aQuickTileDbAdapter.context.getContentResolver().notifyChange(QuickTile_DBProvider.variablesUri, null);
              return;
            }
            break;
        }

        // Other combinations store the text after valueStart as it is, with the current time.
        aQuickTileDbAdapter.updateVariable(tempVarID, checkData.substring(valueStart), calendar_2.getTimeInMillis());

      }
    };

    Thread threadsetVariable = new Thread(runnablesetVariable);
    threadsetVariable.setName("mysetVarThread");
    threadsetVariable.start();
  }
  
  
  
  /**
   * Builds a vibration pattern from the first four characters, each "2" for 200 ms, "1" for 50 ms,
   * or anything else for 0, with 400 ms pauses in between. For example, "2101" gives {0, 200, 400,
   * 50, 400, 0, 400, 50}. Strings shorter than four characters throw
   * StringIndexOutOfBoundsException.
   */
  public final void vibrate(String checkData)
  {
    long vib1 = 0;
    long vib2 = 0;
    long vib3 = 0;
    long vib4 = 0;

    Vibrator myVib = (Vibrator) activeContext.getSystemService(Context.VIBRATOR_SERVICE);

    //create vibration pattern from string: index 0 - 3 with possible values: 0, 1, 2  (0 -> no vibration, 1 -> short vibration, 2 -> long vibration)

    if(checkData.substring(0,1).equals("2")) // long vibration
    {
      vib1 = 200;
    }
    else
    {
      if(checkData.substring(0,1).equals("1")) // short vibration
      {
        vib1 = 50;
      }
      else
      {
        if(checkData.substring(0,1).equals("0")) // no vibration
        {
          vib1 = 0;
        }
      }
    }

    if(checkData.substring(1,2).equals("2")) // long vibration
    {
      vib2 = 200;
    }
    else
    {
      if(checkData.substring(1,2).equals("1")) // short vibration
      {
        vib2 = 50;
      }
      else
      {
        if(checkData.substring(1,2).equals("0")) // no vibration
        {
          vib2 = 0;
        }
      }
    }

    if(checkData.substring(2,3).equals("2")) // long vibration
    {
      vib3 = 200;
    }
    else
    {
      if(checkData.substring(2,3).equals("1")) // short vibration
      {
        vib3 = 50;
      }
      else
      {
        if(checkData.substring(2,3).equals("0")) // no vibration
        {
          vib3 = 0;
        }
      }
    }

    if(checkData.substring(3,4).equals("2")) // long vibration
    {
      vib4 = 200;
    }
    else
    {
      if(checkData.substring(3,4).equals("1")) // short vibration
      {
        vib4 = 50;
      }
      else
      {
        if(checkData.substring(3,4).equals("0")) // no vibration
        {
          vib4 = 0;
        }
      }
    }

    // The array alternates off and on durations starting with off: an initial delay of 0, then
    // each slot's vibration separated by 400 ms pauses.
    long[] patternT = {0 , vib1 , 400 , vib2 , 400 , vib3 , 400 , vib4};         

    if(myVib.hasVibrator())
    {
      // patterns fired in a row are played one after another
      Handler aHandler = new Handler(Looper.getMainLooper());
      VibratePatternRunnable aRunnable = new VibratePatternRunnable(myVib, patternT);
      // The delay grows by 2500 ms for every earlier vibrate call on this instance.
      aHandler.postDelayed(aRunnable, vibratePara * 2500L);

    }
    else
    {
      Runnable runnable = new Runnable() {
        public void run() {
          Handler mHandler = new Handler(Looper.getMainLooper());
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              Toast toast = Toast.makeText(activeContext, "QuickTile " + getString(R.string.sp_vibrate_pattern) + ": " + getString(R.string.device_has_no_vibrate_feature), Toast.LENGTH_LONG);
              toast.setGravity(Gravity.CENTER, 0, 0);
              toast.show();
            }
          });
        }
      };
      runnable.run();
      Log.e("QuickTile", getString(R.string.device_has_no_vibrate_feature));
    }
    // The counter also advances when the device has no vibrator, so later patterns still get a
    // longer delay.
    vibratePara++;
  }
  
  
  /**
   * Treats its parameter as milliseconds and blocks the calling thread for that long, returning
   * true. A non-integer or negative value shows a toast and returns false.
   */
  public final Boolean waitSeconds(String checkData)
  {
    waitPara = -1;

    try 
    {
      waitPara=Integer.parseInt(checkData); 
    }
    catch (NumberFormatException e) 
    { 
      e.printStackTrace();
    }

    if(waitPara >= 0)
    {
      // For example, "1500" sets endTime 1500 ms from now.
      long endTime = System.currentTimeMillis()+waitPara;
      // wait may return early, so the loop waits again for the remaining time until the deadline
      // passes; synchronized is needed because wait requires holding this object's monitor.
      while (System.currentTimeMillis() < endTime) {
        synchronized (this) {
          try {
            wait (endTime - System.currentTimeMillis());
          } catch (Exception e) { }
        }
      }

      return true;
    }
    else
    {
      // Reached for non-integers (waitPara stays -1) and negative values.
      Runnable runnableWait = new Runnable() {
        public void run() {
          Handler mHandler = new Handler(Looper.getMainLooper());
          mHandler.post(new Runnable()
          {
            @Override
            public void run() {
              Toast toast = Toast.makeText(activeContext, getString(R.string.sp_Wait) + ": " + activeContext.getString(R.string.parameter_missing), Toast.LENGTH_LONG);
              toast.setGravity(Gravity.CENTER, 0, 0);
              toast.show();
            }
          });
        }
      };
      runnableWait.run();

      // error
      Log.e("QuickTile", "wait activity error!");

      return false;
    }
  } //waitSeconds()  
  
    

  @Override
  public final void onConfigurationChanged(Configuration conf)
  {
    super.onConfigurationChanged(conf);
  }

  
  @Override
  public final void onCreate(Bundle icicle)
  {
    // activeContext and the opened database must be ready before handleIntent, because the
    // dispatch path writes to the database and threads use activeContext.
    super.onCreate(icicle);
    activeContext = this;
    this.getPackageName();
    // Preset so that an intent without a mode extra falls into the default branch.
    launchMode = -1;
    aQuickTileDbAdapter = new QuickTileDbAdapter(activeContext);
    aQuickTileDbAdapter.openDatabase();
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Dispatch happens directly in onCreate; handleIntent ends with finish().
    handleIntent(this.getIntent());
  }


  @Override
  public final void onDestroy()
  {
    // The adapter is closed here, although worker threads started earlier may still be running.
    super.onDestroy();

    // Close database:
    if(aQuickTileDbAdapter != null)
    {
      aQuickTileDbAdapter.close();
    }

  }


  @Override
  public final void onNewIntent(Intent intent) 
  {
    // setIntent makes getIntent return the new intent; dispatch then reuses this instance and its
    // fields.
    setIntent(intent);
    handleIntent(intent);
  }


  @Override
  public final void onPause()
  {
    super.onPause();
  }


  @Override
  public final void onResume()
  {
    super.onResume();

    // Recreated if missing and reopened on every resume, like in onStart, so the adapter is open
    // while the activity is visible.
    if(aQuickTileDbAdapter == null)
    {
      aQuickTileDbAdapter = new QuickTileDbAdapter(this);
    }

    aQuickTileDbAdapter.openDatabase();
  }

  
  @Override
  public final void onStart()
  {
    super.onStart();
    // Same reopening on start, in case the adapter was closed while the activity was stopped.
    if(aQuickTileDbAdapter == null)
    {
      aQuickTileDbAdapter = new QuickTileDbAdapter(this);
    }

    aQuickTileDbAdapter.openDatabase();
  }


  @Override
  public final void onStop()
  {
    super.onStop();

  }
  
  
} //public class QuickTileRun extends FragmentActivity
