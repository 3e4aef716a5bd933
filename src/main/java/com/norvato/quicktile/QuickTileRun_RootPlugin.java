/*
 * Carries out one quick-tile action per launch. The action is chosen by the ACTIVITY, MODUS,
 * PARAMETER and LANGUAGE extras of the starting intent. onCreate reads those extras into fields
 * and calls dispatch, which either runs runAction at once or first runs RootCheckTask, whose
 * result reruns runAction on the main thread. Most actions start an AsyncTask that opens a su
 * shell, writes one or two commands plus "exit", and reports back in onPostExecute, which sets the
 * activity result and finishes. Binder transaction numbers for "service call" are looked up by
 * reflection on the AIDL stub classes, and the ADVANCED_ROOT_CHECK preference decides whether su
 * runs in the system_app context.
 */
package com.norvato.quicktile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Events;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.quicktile.ui.TileHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A headless activity that lives only as long as one action. Every path through runAction,
 * onRequestPermissionsResult or a task's onPostExecute is meant to end in finish. The inner task
 * classes are non-static, so they read and write this instance's fields (context, preferences,
 * activityId) directly.
 */
public class QuickTileRun_RootPlugin extends FragmentActivity {
    /**
     * Points at this activity itself, set in onCreate. The inner tasks use it as their Context for
     * system services and toasts. RootCheckTask has a field of the same name that shadows this
     * one.
     */
    public QuickTileRun_RootPlugin context;
    /**
     * The default shared preferences. RootCheckTask.onPostExecute and isAdvancedRootCheck both
     * reassign this field before they use it, so it is shared, mutable state and not a value fixed
     * at creation.
     */
    public SharedPreferences preferences;
    /**
     * The action number taken from the ACTIVITY extra. runAction switches on it, and
     * showActivityError reads it again afterwards to pick a label for the action that failed.
     */
    public int activityId;
    /**
     * Dispatch mode from the MODUS extra: 1 runs the action directly, 2 runs the root check first,
     * and any other value cancels the launch.
     */
    public int mode;
    public PackageManager packageManager;
    /**
     * The action's argument from the PARAMETER extra. Depending on the action it is a number to
     * parse, a phone number, a package name or a shell command line.
     */
    public String parameter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Placeholder values. They remain in place only when the intent or its extras are missing,
        // and in both of those cases onCreate finishes before dispatch runs.
        context = this;
        activityId = -10;
        parameter = "";
        mode = -11;
        // Taken from the base context, so this is the same default file that RootCheckTask and
        // isAdvancedRootCheck open later.
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        preferences.getBoolean("requestroot", true);
        packageManager = getPackageManager();

        Intent intent = getIntent();

        // finish only marks the activity to close. The explicit return is what keeps dispatch from
        // running without any extras.
        if (intent == null) {
            finish();
            Log.v("Quick Tile Root Plug-in", "intent = null");
            return;
        }

        Bundle extras = intent.getExtras();

        if (extras == null) {
            finish();
            Log.v("Quick Tile Root Plug-in", "extras = null");
            return;
        }

        // Bundle.getInt yields 0 for a missing key. A launch without MODUS therefore gets mode 0,
        // falls into dispatch's cancel branch, and ends with RESULT_CANCELED.
        activityId = extras.getInt("ACTIVITY");
        // getString yields null for a missing key. Numeric actions then fail Integer.parseInt and
        // fall back to their "missing parameter" value.
        parameter = extras.getString("PARAMETER");
        mode = extras.getInt("MODUS");
        // An optional language override. Either "auto" (the device default) or a language tag
        // passed to new Locale.
        String myLanguage = extras.getString("LANGUAGE");
        if (myLanguage != null) {
            try {
                Configuration config = new Configuration();
                if (myLanguage.equals("auto")) {
                    config.locale = Locale.getDefault();
                } else {
                    config.locale = new Locale(myLanguage);
                }
                // Changes the base context's resources, so that later getString calls for toasts
                // come back in the requested language. Any failure is only printed, and the device
                // language is kept.
                getBaseContext().getResources()
                        .updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs last, after every field has been set, because both runAction and RootCheckTask read
        // those fields.
        this.dispatch();

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        setResult(RESULT_OK);
    }

    /**
     * Needs API 23 for checkSelfPermission and requestPermissions. Adds a short calendar event
     * whose title is the default timestamp text followed by param.
     */
    @TargetApi(23)
    public final void insertTimestamp(String param) {

        // Without the permission the event is not written now. Request code 5 lets
        // onRequestPermissionsResult call this method again once the user grants it.
        if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 5);
            Log.e("Quick Tile Root Plug-in", "permision started !!! ");
            Toast.makeText(context, R.string.toast_timestamp_permission, Toast.LENGTH_LONG).show();

            // Saves param so it survives the permission dialog. onRequestPermissionsResult reads
            // it back with "Error" as the fallback value. commit writes synchronously, before the
            // dialog result can arrive.
            SharedPreferences.Editor editSave = preferences.edit();
            editSave.putString("timestamp_permission_helper", param);
            editSave.commit();
        } else {

            Log.d("Quick Tile Root Plug-in", "permision ok !!! ");
            // The target calendar comes from "Cal_id_pref" and defaults to calendar 1 when the
            // preference was never set.
            Integer cal_id = preferences.getInt("Cal_id_pref", 1);
            String timestamp = getString(R.string.timestamp_quicktile_default);

            try {
                Calendar calendar = Calendar.getInstance();
                long startTime = calendar.getTimeInMillis();
                // The event ends 10 ms after it starts. For example, a start of 1,000,000 ms gives
                // an end of 1,000,010 ms, so the entry is effectively a point in time.
                long endTime = calendar.getTimeInMillis() + 10;

                ContentResolver cr = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(Events.DTSTART, startTime);
                values.put(Events.DTEND, endTime);
                // For example, with param "gym" the title is the default timestamp string with
                // "gym" appended, with no separator added.
                values.put(Events.TITLE, timestamp + param);
                values.put(Events.CALENDAR_ID, cal_id);
                values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                // Events.CONTENT_URI needs DTSTART, CALENDAR_ID and EVENT_TIMEZONE for a
                // non-recurring event, which is why the default time zone ID is always set.
                cr.insert(Events.CONTENT_URI, values);

                setResult(RESULT_OK);
                finish();

            } catch (Exception e) {
                // Any failure of the insert, such as an unknown calendar ID, shows the plug-in
                // error toast and cancels the result instead of crashing the activity.
                Log.d("Timestamp error", e.getMessage(), e);
                e.printStackTrace();
                Toast.makeText(context, R.string.run_timestamp_error_plugin, Toast.LENGTH_SHORT)
                        .show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Runs one action selected by activityId. It is called from dispatch in mode 1, or from
     * RootCheckTask.onPostExecute once root is confirmed. Synchronous cases finish here. Cases
     * that start a task leave finishing to that task, except airplane mode, stay-on, and the two
     * location cases, which finish right after starting it or after writing the setting.
     */
    public final void runAction(String parameter, int activityId) {

        switch (activityId) {

            // #################################################################
            // #################################################################
            case 15: // timestamp
                // The parameter is free text that becomes part of the event title.
                insertTimestamp(parameter);
                break;
            // #################################################################
            // #################################################################
            case 2: // call

                // The parameter is the phone number to dial.
                runCall(parameter);
                break;
            // #################################################################
            // #################################################################
            case 45: // close app
                // The parameter is the package name given to "am force-stop".
                new CloseAppTask().execute(parameter);
                break;
            // #################################################################
            // #################################################################
            case 8: // airplane mode

                Log.i("Quick Tile Root Plug-in", "run airplane mode");
                int mode;
                try {
                    // Values 1 and 0 set airplane mode and 2 toggles it. Unparsable input,
                    // including a null parameter, becomes 4 and shows the "parameter missing"
                    // toast. Any other number, for example 3, matches no case, so nothing is
                    // started, but the result is still RESULT_OK.
                    mode = Integer.parseInt(parameter);
                } catch (NumberFormatException e) {
                    TileHelper.printError("Could not parse ", e, System.out);
                    mode = 4;
                }

                switch (mode) {
                    case 1:

                        new AirplaneModeTask().execute(1);

                        break;
                    case 0:

                        new AirplaneModeTask().execute(0);
                        break;
                    case 2:
                        // The toggle reads the current global AIRPLANE_MODE_ON flag, where 0 is
                        // the default if it is unset. A value of 1 (on) sends 0, and anything else
                        // sends 1.
                        if (android.provider.Settings.Global.getInt(context.getContentResolver(),
                                Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
                            new AirplaneModeTask().execute(0);
                        } else {
                            new AirplaneModeTask().execute(1);
                        }

                        break;
                    case 4:
                        Toast paramerror = Toast.makeText(
                                context,
                                getString(R.string.parameter_missing) + ": "
                                        + getString(R.string.airlplane_mode), Toast.LENGTH_LONG);

                        paramerror.setGravity(Gravity.BOTTOM, 0, 0);
                        paramerror.show();
                        break;
                }

                // The activity finishes while AirplaneModeTask may still be running in the
                // background. That task's onPostExecute therefore only reports errors and never
                // calls finish itself.
                setResult(RESULT_OK);
                finish();
                break;
            // #################################################################
            // #################################################################
            case 22: // mobile data
                int mobileDataMode;
                try {
                    // Unparsable input becomes -10, which falls into the default branch and
                    // cancels the result.
                    mobileDataMode = Integer.parseInt(parameter);
                } catch (NumberFormatException e) {
                    TileHelper.printError("Could not parse ", e, System.out);
                    mobileDataMode = -10;
                }

                switch (mobileDataMode) {
                    // ON
                    case 1:
                        // 1 turns data on and 0 turns it off directly. 2 first asks the phone
                        // service for the current state in DataStateCheckTask, which then starts
                        // SetMobileDataTask with the opposite value.
                        new SetMobileDataTask().execute(true);
                        break;
                    // OFF
                    case 0:
                        new SetMobileDataTask().execute(false);
                        break;
                    case 2:
                        new DataStateCheckTask().execute();
                        break;
                    default:
                        setResult(RESULT_CANCELED);
                        finish();
                }
                break;
            // #################################################################
            // #################################################################
            case 41: // GPS

                Log.i("Quick Tile Root Plug-in", "run GPS");
                // Location providers are set by writing LOCATION_PROVIDERS_ALLOWED directly. That
                // write needs WRITE_SECURE_SETTINGS, and any exception is logged as "NO ROOT"
                // instead of being shown to the user.
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                String provider = LocationManager.NETWORK_PROVIDER;
                String gpsString = "";
                // This preserves the network provider's current state when GPS is switched. If
                // network is enabled, "off" writes "network" and "on" writes "network,gps". If it
                // is disabled, "off" writes a blank value and "on" writes "gps".
                if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    provider = "";
                } else {
                    gpsString = "network,";
                }

                int gpsMode;

                try {
                    gpsMode = Integer.parseInt(parameter);
                } catch (NumberFormatException e) {
                    TileHelper.printError("Could not parse ", e, System.out);
                    gpsMode = 4;
                }

                // Unparsable input becomes 4 and shows the "parameter missing" toast. Like
                // airplane mode, numbers outside 0, 1, 2 and 4 do nothing, yet the result is still
                // RESULT_OK.
                switch (gpsMode) {
                    // OFF
                    case 0:
                        try {
                            Settings.Secure.putString(getContentResolver(),
                                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED, provider);
                            Log.v("Quick Tile Root Plug-in", "GPS OFF");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Log.e("Quick Tile Root Plug-in", "NO ROOT for GPS");
                        }
                        break;
                    // ON
                    case 1:
                        try {
                            Settings.Secure.putString(getContentResolver(),
                                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED, gpsString + "gps");
                            Log.v("Quick Tile Root Plug-in", "GPS ON");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Log.e("Quick Tile Root Plug-in", "NO ROOT for GPS");
                        }
                        break;
                    case 2:
                        // The toggle decides from whether the GPS provider is enabled right now,
                        // and then reuses the same strings as the explicit off and on cases.
                        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            try {
                                Settings.Secure.putString(getContentResolver(),
                                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED, provider);
                                Log.v("Quick Tile Root Plug-in", "GPS OFF");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Log.e("Quick Tile Root Plug-in", "NO ROOT for GPS");
                            }
                        } else {
                            try {
                                Settings.Secure.putString(getContentResolver(),
                                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED, gpsString
                                                + LocationManager.GPS_PROVIDER);
                                Log.v("Quick Tile Root Plug-in", "GPS ON");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Log.e("Quick Tile Root Plug-in", "NO ROOT for GPS");
                            }
                        }

                        break;
                    case 4:
                        Toast paramerror = Toast.makeText(
                                context,
                                getString(R.string.parameter_missing) + ": "
                                        + getString(R.string.gps), Toast.LENGTH_LONG);

                        paramerror.setGravity(Gravity.BOTTOM, 0, 0);
                        paramerror.show();
                        break;
                }

                // Every outcome of the location write, including a caught failure, ends as
                // RESULT_OK, because the writes are synchronous and any error has already been
                // logged.
                setResult(RESULT_OK);
                finish();
                break;
            // #################################################################
            // #################################################################
            case 63: // screenshot
                // The screenshot needs no parameter. ScreenshotTask finishes the activity only on
                // success.
                new ScreenshotTask().execute();
                break;
            // #################################################################
            // #################################################################
            case 66: // sleep
                // SleepTask builds its own command from the current uptime, so no parameter is
                // needed.
                new SleepTask().execute();
                break;
            // #################################################################
            // #################################################################
            case 46: // NFC
                Log.i("Quick Tile Root Plug-in", "run NFC TOGGLE");

                int mode_nfc;
                try {
                    // The same convention as GPS: 0 is off, 1 is on, 2 is a toggle, and unparsable
                    // input becomes 4, which shows a toast.
                    mode_nfc = Integer.parseInt(parameter);
                } catch (NumberFormatException e) {
                    TileHelper.printError("Could not parse ", e, System.out);
                    mode_nfc = 4;
                }

                // getDefaultAdapter returns null on a device without NFC. The toggle then treats
                // NFC as off and tries to enable it, and NfcToggleTask reports failure if the
                // service cannot be reached.
                NfcAdapter nfc = NfcAdapter.getDefaultAdapter(getBaseContext());

                switch (mode_nfc) {
                    // OFF
                    case 0:
                        try {
                            new NfcToggleTask().execute(0);
                        } catch (Exception f) {
                            f.printStackTrace();
                        }
                        break;
                    // ON
                    case 1:
                        try {
                            new NfcToggleTask().execute(1);
                        } catch (Exception f) {
                            f.printStackTrace();
                        }
                        break;
                    case 2:

                        if (nfc != null && nfc.isEnabled()) {
                            try {
                                new NfcToggleTask().execute(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                new NfcToggleTask().execute(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    case 4:
                        Toast paramerror = Toast.makeText(
                                context,
                                getString(R.string.parameter_missing) + ": "
                                        + getString(R.string.nfc), Toast.LENGTH_LONG);

                        paramerror.setGravity(Gravity.BOTTOM, 0, 0);
                        paramerror.show();
                        break;
                }

                // The activity is finished here as well, so NfcToggleTask's own finish on success
                // only repeats it.
                setResult(RESULT_OK);
                finish();
                break;
            // #################################################################
            // #################################################################
            case 61: // reboot

                int mode_int;
                try {
                    // The parameter selects 0 reboot, 1 bootloader, 2 recovery or 3 shutdown.
                    // Unparsable input becomes -10, which RebootTask rejects with a toast that
                    // shows the value, for example "Reboot (-10)".
                    mode_int = Integer.parseInt(parameter);
                } catch (NumberFormatException e) {
                    TileHelper.printError("Could not parse ", e, System.out);
                    mode_int = -10;
                }

                new RebootTask().execute(mode_int);
                break;
            // #################################################################
            // #################################################################
            case 64: // root shell command

                // The whole parameter is the command. A leading '#' is handled inside
                // RootShellTask.
                new RootShellTask().execute(parameter);
                break;
            // #################################################################
            // #################################################################
            case 65: // shell command

                // The command runs under a plain "sh" with the app's own rights, so it works
                // without root.
                new ShellCommandTask().execute(parameter);
                break;
            // #################################################################
            // #################################################################
            case 47: // network location

                Log.i("Quick Tile Root Plug-in", "run Network location");
                LocationManager manager2 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // Mirrors the GPS case with the two providers swapped. If GPS is enabled, "off"
                // writes "gps" and "on" writes "network,gps". If GPS is disabled, "off" writes a
                // blank value and "on" writes "network".
                String provider2 = LocationManager.GPS_PROVIDER;
                String networkString = "";
                if (!manager2.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    provider2 = "";
                } else {
                    networkString = ",gps";
                }

                int networkLocationMode;
                try {
                    networkLocationMode = Integer.parseInt(parameter);
                } catch (NumberFormatException e) {
                    TileHelper.printError("Could not parse ", e, System.out);
                    networkLocationMode = 4;
                }

                switch (networkLocationMode) {
                    // OFF
                    case 0:
                        try {
                            Settings.Secure.putString(getContentResolver(),
                                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED, provider2);
                            Log.v("Quick Tile Root Plug-in", "Network location OFF");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Log.e("Quick Tile Root Plug-in", "NO ROOT for Network location");
                        }
                        break;
                    // ON
                    case 1:
                        try {
                            Settings.Secure.putString(getContentResolver(),
                                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network"
                                            + networkString);
                            Log.v("Quick Tile Root Plug-in", "Network location ON");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Log.e("Quick Tile Root Plug-in", "NO ROOT for Network location");
                        }
                        break;
                    case 2:
                        // The toggle looks at the network provider only. The GPS part of the
                        // written value is taken from the check made above.
                        if (manager2.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            try {
                                Settings.Secure.putString(getContentResolver(),
                                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED, provider2);
                                Log.v("Quick Tile Root Plug-in", "Network location OFF");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Log.e("Quick Tile Root Plug-in", "NO ROOT for Network location");
                            }
                        } else {
                            try {
                                Settings.Secure.putString(getContentResolver(),
                                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
                                        LocationManager.NETWORK_PROVIDER + networkString);
                                Log.v("Quick Tile Root Plug-in", "Network location ON");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Log.e("Quick Tile Root Plug-in", "NO ROOT for Network location");
                            }
                        }

                        break;
                    case 4:
                        Toast paramerror = Toast.makeText(
                                context,
                                getString(R.string.parameter_missing) + ": "
                                        + getString(R.string.LocationAccess), Toast.LENGTH_LONG);

                        paramerror.setGravity(Gravity.BOTTOM, 0, 0);
                        paramerror.show();
                        break;
                }

                setResult(RESULT_OK);
                finish();
                break;
            // #################################################################
            // #################################################################
            case 59: // network type

                // Reading the telephony interface needs READ_PHONE_STATE. Request code 8 is
                // answered in onRequestPermissionsResult, which only finishes and does not repeat
                // the change.
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 8);
                    Log.e("Quick Tile Root Plug-in", "permision started !!! ");
                    Toast.makeText(context,
                            context.getString(R.string.toast_read_phone_state_permission), Toast.LENGTH_LONG).show();
                } else {
                    int networkTypeOption;
                    try {
                        networkTypeOption = Integer.parseInt(parameter);
                    } catch (NumberFormatException e) {
                        TileHelper.printError("Could not parse ", e, System.out);
                        networkTypeOption = -10;
                    }

                    // Each tile option maps to a fixed network-type number that is passed through
                    // to the phone service. Any other option, including the -10 fallback, starts
                    // no task.
                    switch (networkTypeOption) {
                        case 2:
                            new NetworkTypeTask().execute(10);
                            break;
                        case 1:
                            new NetworkTypeTask().execute(7);
                            break;
                        case 0:
                            new NetworkTypeTask().execute(1);
                            break;
                    }
                }
                break;
            // #################################################################
            // #################################################################
            case 32: // stay on while charging
                Log.i("Quick Tile Root Plug-in", "run Stay On while Charging");
                int stayOnMode;
                try {
                    stayOnMode = Integer.parseInt(parameter);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // Unparsable input becomes -1. StayOnTask accepts only 0 to 7, so -1 ends in
                    // its "parameter missing" toast.
                    stayOnMode = -1;
                }

                try {
                    new StayOnTask().execute(stayOnMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The result is set and the activity finishes right after the task is queued.
                // StayOnTask still runs and can post its toast through runOnUiThread.
                setResult(RESULT_OK);
                finish();
                break;
            // #################################################################
            // #################################################################
            case 49: // location workaround

                int locationMode;
                try {
                    // 0 to 6 select the fixed or cycling provider combinations in
                    // LocationWorkaroundTask. Unparsable input becomes -10, which that task
                    // rejects by returning false.
                    locationMode = Integer.parseInt(parameter);
                } catch (NumberFormatException e) {
                    TileHelper.printError("Could not parse ", e, System.out);
                    locationMode = -10;
                }

                new LocationWorkaroundTask().execute(locationMode);
                break;
            // #################################################################
            // #################################################################
            // BATTERY SAVER
            case 62:
                int batterySaverMode;
                try {
                    // 0 is off, 1 is on and 2 is a toggle. PowerSaveTask treats every other value,
                    // including the -10 fallback, as "off".
                    batterySaverMode = Integer.parseInt(parameter);
                } catch (NumberFormatException e) {
                    TileHelper.printError("Could not parse ", e, System.out);
                    batterySaverMode = -10;
                }
                new PowerSaveTask().execute(batterySaverMode);
                break;
            // #################################################################
            // #################################################################
            // DATA SAVER
            case 67:
                int dataSaverMode;
                try {
                    // 0 is off, 1 is on and 2 is a toggle. DataSaverTask treats every other value,
                    // including the -10 fallback, as "off".
                    dataSaverMode = Integer.parseInt(parameter);
                } catch (NumberFormatException e) {
                    TileHelper.printError("Could not parse ", e, System.out);
                    dataSaverMode = -10;
                }
                new DataSaverTask().execute(dataSaverMode);
                break;
            // #################################################################
            // #################################################################
            // default
            default:
                // An unknown activityId ends the launch as cancelled. This includes -100 and -101
                // when RootCheckTask passes them on after a successful root check.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }

    }

    /**
     * Dials the number directly with ACTION_CALL. If CALL_PHONE is missing, the number is stored
     * and request code 6 lets onRequestPermissionsResult repeat the call after it is granted.
     */
    public final void runCall(String parameter) {

        Log.i("Quick Tile Root Plug-in", "run Call");

        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 6);
            Log.e("Quick Tile Root Plug-in", "permision started !!! ");
            Toast.makeText(context,
                    R.string.toast_call_permission, Toast.LENGTH_LONG).show();

            // Saved under "call_permission_helper" so the number survives the permission dialog.
            SharedPreferences.Editor editSave = preferences.edit();
            editSave.putString("call_permission_helper", parameter);
            editSave.commit();

        } else {
            try {

                // Uri.encode escapes characters such as '#' or spaces, so they stay part of the
                // number instead of being read as URI syntax.
                String number = "tel:" + Uri.encode(parameter);
                Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                context.startActivity(call);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is OK even if startActivity threw, because the exception is only printed.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Repeats the action that was waiting for a permission, using the request code to tell them
     * apart. The activity always finishes afterwards, except for code 7.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Only the first entry of each array is read. For code 5 both calendar permissions were
        // requested, but only the first result, WRITE_CALENDAR, decides.
        Log.e("Quick Tile Root Plug-in", "permission:" + permissions[0] + " " + grantResult[0]);
        if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("Quick Tile Root Plug-in", "permission result: OK");
            switch (requestCode) {
                case 5:
                    // Calls insertTimestamp again with the saved text. Because the permission is
                    // now granted, it writes the event and finishes the activity itself.
                    insertTimestamp(preferences.getString("timestamp_permission_helper", "Error"));
                    setResult(RESULT_OK);
                    break;
                case 6:
                    // Repeats the call with the saved number, and runCall finishes the activity
                    // itself.
                    runCall(preferences.getString("call_permission_helper", "Error"));
                    setResult(RESULT_OK);
                    break;
                // After READ_PHONE_STATE is granted, the network-type change is not repeated here.
                // The activity only reports OK and finishes.
                case 8:
                case 9:
                    setResult(RESULT_OK);
                    break;
                // Returns before the finish below, so a grant with code 7 leaves the activity
                // open.
                case 7:
                    return;

                default:
                    setResult(RESULT_CANCELED);
                    break;
            }
        } else {
            // A denied permission always cancels, whatever the request code.
            Log.e("Quick Tile Root Plug-in", "permission result: AAARGH");
            setResult(RESULT_CANCELED);
            // permission denied
        }
        finish();
    }

    /**
     * Runs the requested action directly (mode 1) or after a root check (mode 2).
     */
    public final void dispatch() {
        // check if we have the secure settings
        packageManager.checkPermission("android.permission.WRITE_SECURE_SETTINGS", getPackageName());
        // we actually run the plugin
        if (mode == 1) {
            // Mode 1 means the caller vouches for root, so the action runs immediately on the main
            // thread.
            this.runAction(parameter, activityId);
            // check our root
        } else if (mode == 2) {
            // The action ID goes in as text and the parameter as the second argument.
            // RootCheckTask carries both through to onPostExecute and runs runAction there only if
            // su works.
            new RootCheckTask(context).execute(String.valueOf(activityId), parameter);
        } else {
            // -11 shows up only when the MODUS extra itself held -11, because getInt yields 0 for
            // a missing key.
            if (mode == -11) {
                Log.v("Quick Tile Root Plug-in", "modus -11 ");
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Carries the root check's outcome from the background thread to onPostExecute, together with
     * the action to run.
     */
    public final class RootCheckResult {
        public Boolean rootAvailable;
        public Boolean advancedMode;
        public String activityId;
        /**
         * On success this holds the caller's parameter, which is passed back into runAction. On
         * failure it holds "no root" or an error label that is never run.
         */
        public String message;

        public RootCheckResult(boolean rootAvailable, boolean advancedMode, String activityId, String message) {
            this.rootAvailable = rootAvailable;
            this.advancedMode = advancedMode;
            this.activityId = activityId;
            this.message = message;
        }
    }

    /**
     * Probes su twice: first for plain root, then for the system_app context. It saves both
     * answers in preferences and then either runs the pending action or finishes.
     */
    public final class RootCheckTask extends AsyncTask<String, Void, RootCheckResult> {
        /**
         * Shadows the activity's context field. It is passed in by dispatch and is the same
         * activity instance.
         */
        public Context context;

        public RootCheckTask(Context context) {
            this.context = context;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final RootCheckResult doInBackground(String... params) {
            String string = "";
            RootCheckResult result;

            try {
                Runtime runtime = Runtime.getRuntime();
                // exec throws IOException when no su binary exists. That surfaces as "root error
                // 1", with both flags false.
                Process process = runtime.exec("su");
                DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
                DataInputStream inputStream = new DataInputStream(process.getInputStream());
                // The commands are queued before waitFor. The trailing "exit" is what lets the
                // shell end, so that waitFor returns.
                outputStream.writeBytes("id \n");
                outputStream.writeBytes("echo 'quicktile' \n");
                outputStream.writeBytes("exit\n");
                outputStream.flush();

                process.waitFor();

                // readStream joins the output lines without separators, so a check with contains
                // still works across the former line breaks.
                string = readStream(inputStream, Charset.defaultCharset());
                if (string.contains("uid=0") || string.contains("quicktile")) {

                    Runtime runtime1 = Runtime.getRuntime();
                    // A second shell asks su for the system_app SELinux context. If su ignores or
                    // refuses the option, id will not print that context.
                    Process process1 = runtime1.exec("su --context u:r:system_app:s0");
                    BufferedReader bufferedReader1 = new BufferedReader(new InputStreamReader(
                            process1.getInputStream()));
                    DataOutputStream outputStream1 = new DataOutputStream(process1.getOutputStream());
                    DataInputStream inputStream1 = new DataInputStream(process1.getInputStream());
                    outputStream1.writeBytes("id \n");
                    outputStream1.writeBytes("exit\n");
                    outputStream1.flush();

                    process1.waitFor();

                    String string1 = readStream(inputStream1, Charset.defaultCharset());
                    // id prints the SELinux context. Finding "system_app" in its output means
                    // tasks may later use "su --context u:r:system_app:s0" instead of plain su.
                    if (string1.contains("system_app")) {
                        result = new RootCheckResult(true, true, params[0], params[1]); // Advanced
                        // mode
                    } else {
                        result = new RootCheckResult(true, false, params[0], params[1]); // Standard
                        // mode
                    }

                } else {
                    // su started, but neither marker appeared, for example because the user denied
                    // the request.
                    result = new RootCheckResult(false, false, params[0], "no root"); // No
                    // access
                }

            } catch (IOException e) {
                result = new RootCheckResult(false, false, params[0], "root error 1");
            } catch (InterruptedException f) {
                result = new RootCheckResult(false, false, params[0], "root error 2");
            }

            return result;
        }

        /**
         * Runs on the main thread. The flags are saved first, so any task started by runAction
         * below already sees the new ADVANCED_ROOT_CHECK value.
         */
        @Override
        public final void onPostExecute(RootCheckResult rootCheckResult) {
            super.onPostExecute(rootCheckResult);

            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editSave = preferences.edit();
            // Saving false here also switches isAdvancedRootCheck, whose default is true, to plain
            // su for later launches.
            editSave.putBoolean("ROOT_CHECK", rootCheckResult.rootAvailable);
            editSave.commit();

            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editSave2 = preferences.edit();
            editSave2.putBoolean("ADVANCED_ROOT_CHECK", rootCheckResult.advancedMode);
            editSave2.commit();

            Log.i("Quick Tile Root Plug-in", "Root: " + rootCheckResult.rootAvailable + " advanced: " + rootCheckResult.advancedMode);

            // -100 only finishes, with no result set. Because the checks below still run, a
            // successful check then passes -100 into runAction, whose default branch cancels.
            if (Integer.valueOf(rootCheckResult.activityId) == -100) {
                QuickTileRun_RootPlugin.this.finish();
            }

            // -101 shows the two flags in a toast and finishes. As with -100, a rooted device
            // still continues into runAction with this ID, which cancels.
            if (Integer.valueOf(rootCheckResult.activityId) == -101) {
                Toast.makeText(context,
                        "Root: " + rootCheckResult.rootAvailable + " # mode_1: " + rootCheckResult.advancedMode,
                        Toast.LENGTH_LONG).show();
                QuickTileRun_RootPlugin.this.finish();
            }

            // Without root the activity finishes with no result set, so onDestroy's RESULT_OK call
            // is the last one made.
            if (!rootCheckResult.rootAvailable) {
                // root access not possible
                QuickTileRun_RootPlugin.this.finish();
            } else {
                // activityId was made with String.valueOf(int) in dispatch, so Integer.valueOf
                // always parses here.
                runAction(rootCheckResult.message, Integer.valueOf(rootCheckResult.activityId));
            }
        }

    }

    /**
     * Closes an app with root access by running 'am force-stop [package]'.
     */

    public final class CloseAppTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();

        }

        /**
         * Success means only that su started and the command was written. The task does not wait
         * for the process or read its output.
         */
        @Override
        public final Boolean doInBackground(String... params) {

            String termcommand = "";
            // Uses the system_app context when the saved flag says it works, or when no check has
            // been saved yet, because the flag defaults to true.
            if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                termcommand = "su --context u:r:system_app:s0";
            } else {
                termcommand = "su";
            }

            try {

                Runtime runtime = Runtime.getRuntime();
                Process process = runtime.exec(termcommand);
                DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
                DataInputStream inputStream = new DataInputStream(process.getInputStream());

                // write command
                outputStream.write(("am force-stop " + params[0] + " \n").getBytes("UTF-8"));

                outputStream.flush();
                outputStream.write("exit\n".getBytes("UTF-8"));
                outputStream.flush();

                return true;
            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root closeApp error 1");
                return false;
            } catch (Exception f) {
                f.printStackTrace();
                Log.e("Quick Tile Root Plug-in", "root closeApp error 2");
                return false;
            }
        }

        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // On failure the activity stays open, and only the success branch sets RESULT_OK and
            // finishes.
            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.v("Quick Tile Root Plug-in", "Close app succeeded!");
                QuickTileRun_RootPlugin.this.setResult(RESULT_OK);
                QuickTileRun_RootPlugin.this.finish();
            }
        }
    }

    /**
     * Takes a screenshot with root access by long-pressing KEYCODE_SYSRQ.
     */

    public final class ScreenshotTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public final Boolean doInBackground(String... params) {

            String termcommand = "";
            if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                termcommand = "su --context u:r:system_app:s0";
            } else {
                termcommand = "su";
            }

            try {

                Runtime runtime = Runtime.getRuntime();
                Process process = runtime.exec(termcommand);
                DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
                DataInputStream inputStream = new DataInputStream(process.getInputStream());

                // write command
                outputStream.write(("input keyevent --longpress KEYCODE_SYSRQ \n").getBytes("UTF-8"));
                outputStream.flush();
                outputStream.write("exit\n".getBytes("UTF-8"));
                outputStream.flush();

                return true;
            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root screenshot error 1");
                return false;
            } catch (Exception f) {
                f.printStackTrace();
                Log.e("Quick Tile Root Plug-in", "root screenshot error 2");
                return false;
            }
        }

        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // On failure, showActivityError is called and the activity is not finished here.
            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.v("Quick Tile Root Plug-in", "Screenshot succeeded!");
                QuickTileRun_RootPlugin.this.setResult(RESULT_OK);
                QuickTileRun_RootPlugin.this.finish();
            }
        }
    }

    /**
     * Toggles NFC with root by calling the disable/enable transaction of the NFC service,
     * whose code is looked up with Java reflection.
     */
    public final class NfcToggleTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * Finds the NFC service's enable or disable transaction number by reflection, then sends
         * it through "service call nfc" in a su shell.
         */
        @Override
        public final Boolean doInBackground(Integer... params) {

            try {
                String name;
                // Only 0 and 1 are accepted. Any other value returns false before any reflection
                // or shell work.
                if (params[0] == 0) {
                    name = "TRANSACTION_disable";
                } else if (params[0] == 1) {
                    name = "TRANSACTION_enable";
                } else {
                    return false;
                }

                String Tcode;
                try {
                    // These are hidden platform classes. If one is missing, the multi-catch below
                    // turns the lookup into the "ERROR" marker.
                    Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                    Class<?> nfcAdapterStubClass = Class.forName("android.nfc.INfcAdapter$Stub");
                    Class.forName(nfcAdapterStubClass.getClass().getName());

                    Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
                    Method asInterfaceMethod = nfcAdapterStubClass.getMethod("asInterface", IBinder.class);
                    // getService returns the raw binder for "nfc", and asInterface wraps it in the
                    // AIDL proxy. A device without NFC yields a null service, and the
                    // NullPointerException from getClass is caught by the outer catch, which
                    // returns false.
                    IBinder serviceManager = (IBinder) getServiceMethod.invoke(null, "nfc");
                    Object service = asInterfaceMethod.invoke(null, serviceManager);

                    // The proxy class is nested inside INfcAdapter.Stub, so its declaring class is
                    // the stub that holds the static TRANSACTION_ constants read below.
                    Class<?> nfcAdapterClass = Class.forName(service.getClass().getName());

                    // now we got the stub

                    Field field = nfcAdapterClass.getDeclaringClass().getDeclaredField(name);
                    field.setAccessible(true);
                    // The constant is static, which is why getInt takes null as the instance. Its
                    // int value becomes the transaction number in the shell command.
                    Tcode = String.valueOf(field.getInt(null));
                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                        | IllegalArgumentException | InvocationTargetException | NoSuchFieldException e) {
                    e.printStackTrace();
                    Tcode = "ERROR";
                }

                if (!Tcode.equals("ERROR")) {

                    // The transaction is sent without arguments. For example, a code of N gives
                    // "service call nfc N".
                    String termcommand = "service call nfc " + Tcode + " \n";
                    String termcommand2 = "";
                    if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                        termcommand2 = "su --context u:r:system_app:s0";
                    } else {
                        termcommand2 = "su";
                    }

                    Runtime runtime = Runtime.getRuntime();
                    Process process = runtime.exec(termcommand2);

                    DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
                    DataInputStream inputStream = new DataInputStream(process.getInputStream());

                    // write command
                    outputStream.write((termcommand).getBytes("UTF-8"));
                    outputStream.flush();
                    outputStream.write("exit\n".getBytes("UTF-8"));
                    outputStream.flush();
                    // Returns true right after writing, without waiting for or checking the
                    // shell's reply.
                    return true;
                } else {

                    Log.e("Quick Tile Root Plug-in", "ERROR...Could not find Tcode!");
                    return false;
                }

            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root closeApp error 1");
                return false;
            } catch (Exception f) {
                f.printStackTrace();
                Log.e("Quick Tile Root Plug-in", "root closeApp error 2");
                return false;
            }

        }

        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // On failure the activity is not finished here. The NFC branch of runAction has
            // already finished it.
            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.v("Quick Tile Root Plug-in", "NFC succeeded!");

                QuickTileRun_RootPlugin.this.setResult(RESULT_OK);
                QuickTileRun_RootPlugin.this.finish();
            }
        }
    }

    /**
     * Looks up a named TRANSACTION_ constant on the IPowerManager stub by going through the
     * "power" service's proxy. Returns the number as text, or "ERROR" if any of the listed
     * reflection steps fail. StayOnTask, PowerSaveTask, RebootTask and SleepTask all use it.
     */
    public static String getTransactionCode(String name) {
        String Tcode = "ERROR";

        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Class<?> serviceManagerStubClass = Class.forName("android.os.IPowerManager$Stub");
            Class.forName(serviceManagerStubClass.getClass().getName());

            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            Method asInterfaceMethod = serviceManagerStubClass.getMethod("asInterface", android.os.IBinder.class);
            // The proxy returned by asInterface is only used to reach its class. Its declaring
            // class is the stub that owns the constants.
            IBinder serviceManager = (IBinder) getServiceMethod.invoke(null, "power");
            Object service = asInterfaceMethod.invoke(null, serviceManager);

            Class<?> iPowerManagerClass = Class.forName(service.getClass().getName());
            Class<?> iPowerManagerStubClass = iPowerManagerClass.getDeclaringClass();

            // now we got the stub

            Field field = iPowerManagerStubClass.getDeclaredField(name);
            field.setAccessible(true);
            int Tcodetemp = field.getInt(null);
            Tcode = String.valueOf(Tcodetemp);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Callers compare against the literal "ERROR", so that marker must stay in step with their
        // checks.
        return Tcode;

    }

    /**
     * Reaches the phone interface through TelephonyManager's hidden getITelephony method instead
     * of ServiceManager. Any exception, including a null interface, is swallowed and leaves
     * "ERROR".
     */
    public static String getPhoneTransactionCode(QuickTileRun_RootPlugin context, String name) {
        String Tcode = "ERROR";

        try {
            TelephonyManager tamanager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> telephonyManagerClass = Class.forName(tamanager.getClass().getName());
            // getDeclaredMethod plus setAccessible is needed because getITelephony is not public
            // on TelephonyManager.
            Method getITelephonyClassMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
            getITelephonyClassMethod.setAccessible(true);
            Object iTelephonyClass = getITelephonyClassMethod.invoke(tamanager);
            Class<?> iTelephonyClassClass = Class.forName(iTelephonyClass.getClass().getName());
            // As with the other lookups, the proxy's declaring class is the ITelephony stub where
            // the TRANSACTION_ constants live.
            Class<?> iTelephonyStubClass = iTelephonyClassClass.getDeclaringClass();

            // now we can get the transaction code
            Field field = iTelephonyStubClass.getDeclaredField(name);
            field.setAccessible(true);
            int Tcodetemp = field.getInt(null);
            Tcode = String.valueOf(Tcodetemp);

        } catch (Exception e) {

        }

        return Tcode;

    }

    /**
     * Always reads TRANSACTION_setAirplaneMode from the IConnectivityManager stub behind the
     * "connectivity" service. Only AirplaneModeTask uses it, and it returns "ERROR" when the
     * lookup fails.
     */
    public static String getConnectivityTransactionCode() {

        String Tcode = "ERROR";

        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Class<?> serviceManagerStubClass = Class.forName("android.net.IConnectivityManager$Stub");
            Class.forName(serviceManagerStubClass.getClass().getName());

            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            Method asInterfaceMethod = serviceManagerStubClass.getMethod("asInterface", android.os.IBinder.class);
            IBinder serviceManager = (IBinder) getServiceMethod.invoke(null, "connectivity");
            Object service = asInterfaceMethod.invoke(null, serviceManager);

            Class<?> IConnectivityManagerClass = Class.forName(service.getClass().getName());

            // now we got the stub

            Field field = IConnectivityManagerClass.getDeclaringClass().getDeclaredField("TRANSACTION_setAirplaneMode");
            field.setAccessible(true);
            int Tcodetemp = field.getInt(null);
            Tcode = String.valueOf(Tcodetemp);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return Tcode;
    }

    /**
     * Same lookup path as getPhoneTransactionCode, but fixed to TRANSACTION_getDataEnabled.
     * Instead of returning "ERROR", it throws every failure to the caller.
     */
    public static String getDataEnabledTransactionCode(QuickTileRun_RootPlugin quickTileRootPlugin) throws Exception {

        TelephonyManager tamanager = (TelephonyManager) quickTileRootPlugin
                .getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> telephonyManagerClass = Class.forName(tamanager.getClass().getName());
        Method getITelephonyClassMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
        getITelephonyClassMethod.setAccessible(true);
        Object iTelephonyClass = getITelephonyClassMethod.invoke(tamanager);
        Class<?> iTelephonyClassClass = Class.forName(iTelephonyClass.getClass().getName());

        Field field = iTelephonyClassClass.getDeclaringClass().getDeclaredField("TRANSACTION_getDataEnabled");
        field.setAccessible(true);
        int Tcodetemp = field.getInt(null);
        return String.valueOf(Tcodetemp);
    }

    /**
     * Runs a shell command without root and logs its output.
     */

    public final class ShellCommandTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public final Boolean doInBackground(String... params) {

            String termcommand = "";
            try {
                // A missing parameter leaves the command empty, and the shell then just runs
                // "exit".
                termcommand = params[0];
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            Log.v("Quick Tile Root Plug-in", "shell command: " + termcommand);
            try {

                Runtime runtime = Runtime.getRuntime();
                Process process = runtime.exec("sh");
                DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
                DataInputStream inputStream = new DataInputStream(process.getInputStream());

                // write command
                outputStream.write((termcommand + " \n").getBytes("UTF-8"));

                outputStream.flush();
                outputStream.write("exit\n".getBytes("UTF-8"));
                outputStream.flush();
                // waitFor returns once the shell has processed "exit". Output the command printed
                // is still buffered in the pipe and is read below.
                process.waitFor();

                // The output is read as whole lines. Each line gets a newline back, and the
                // collected text is logged between start and end markers.
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringBuffer output = new StringBuffer();
                output.append("Shell output start:\n");
                String line = "";
                try {
                    while ((line = reader.readLine()) != null) {
                        output.append(line + "\n");
                    }
                    Log.e("QuickTile Shell", output.append("Output end!\n").toString());
                } catch (Exception f) {

                }

                // Success means that the shell ran and exited. The command's own exit status is
                // not checked.
                return true;
            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "shell command error 1");
                return false;
            } catch (InterruptedException g) {
                try {
                    g.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }

                Log.e("Quick Tile Root Plug-in", "shell command error 2");
                return false;
            }
        }

        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Unlike the root tasks, this one finishes in both cases and reports failure only
            // through RESULT_CANCELED.
            if (!success) {
                QuickTileRun_RootPlugin.this.setResult(RESULT_CANCELED);
            } else {
                Log.v("Quick Tile Root Plug-in", "shell command succeeded!");

                QuickTileRun_RootPlugin.this.setResult(RESULT_OK);
            }
            QuickTileRun_RootPlugin.this.finish();
        }
    }

    /**
     * Runs a shell command with root and logs its output. A leading '#' selects the
     * advanced root context if it is available.
     */

    public final class RootShellTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public final Boolean doInBackground(String... params) {

            String termcommand = "";
            try {
                termcommand = params[0];
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            try {

                Runtime runtime;
                Process process;

                String termcommand2 = "";
                if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                    termcommand2 = "su --context u:r:system_app:s0";
                } else {
                    termcommand2 = "su";
                }

                // The length check keeps a lone "#" from becoming an empty command. "#" alone runs
                // as written under plain su.
                if (termcommand.startsWith("#") && termcommand.length() > 1) {
                    termcommand = termcommand.substring(1);
                    runtime = Runtime.getRuntime();
                    process = runtime.exec(termcommand2);
                } else {
                    runtime = Runtime.getRuntime();
                    process = runtime.exec("su");
                }

                DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
                DataInputStream inputStream = new DataInputStream(process.getInputStream());

                // write command
                outputStream.write((termcommand + " \n").getBytes("UTF-8"));

                outputStream.flush();
                outputStream.write("exit\n".getBytes("UTF-8"));
                outputStream.flush();
                // As in ShellCommandTask, the output is collected after the shell exits and logged
                // as one block.
                process.waitFor();

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringBuffer output = new StringBuffer();
                output.append("Root shell output start:\n");
                String line = "";
                try {
                    while ((line = reader.readLine()) != null) {
                        output.append(line + "\n");
                    }
                    Log.e("QuickTile Shell", output.append("Output end!\n").toString());
                } catch (Exception f) {

                }

                return true;
            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root shell command error 1");
                return false;
            } catch (InterruptedException g) {
                try {
                    g.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }

                Log.e("Quick Tile Root Plug-in", "root shell command error 2");
                return false;
            }
        }

        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // On failure, showActivityError runs and the method returns without finishing. Only if
            // that call throws does the task cancel and finish.
            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                    return;
                } catch (Exception e) {
                    QuickTileRun_RootPlugin.this.setResult(Activity.RESULT_CANCELED);
                }
            } else {
                Log.v("Quick Tile Root Plug-in", "root shell command succeeded!");

                QuickTileRun_RootPlugin.this.setResult(RESULT_OK);
            }
            QuickTileRun_RootPlugin.this.finish();
        }
    }

    /**
     * Tells whether tasks should start su in the system_app context. A missing ADVANCED_ROOT_CHECK
     * value counts as true, so before any root check the context variant is tried first.
     */
    public static Boolean isAdvancedRootCheck(QuickTileRun_RootPlugin quickTileRootPlugin,
                                              QuickTileRun_RootPlugin quickTileRootPlugin2) {
        // This replaces the first argument's preferences field as a side effect. Both arguments
        // are normally the same activity.
        quickTileRootPlugin.preferences = PreferenceManager.getDefaultSharedPreferences(quickTileRootPlugin2);
        return quickTileRootPlugin.preferences.getBoolean("ADVANCED_ROOT_CHECK", true);
    }

    /**
     * Sets airplane mode with root through the connectivity service.
     */
    public final class AirplaneModeTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public final Boolean doInBackground(Integer... params) {

            int mode = params[0];
            try {
                // Plain su is the starting value and is switched to the system_app context only
                // when the saved flag allows it.
                String termcommand2 = "su";
                if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                    termcommand2 = "su --context u:r:system_app:s0";
                }

                // The lookup runs before any shell is started, so a missing transaction number
                // costs no su prompt.
                String Tcode = getConnectivityTransactionCode();
                if (Tcode.equals("ERROR")) {
                    Log.e("Quick Tile Root Plug-in", "ERROR...Could not find Tcode!");
                    return false;
                }

                Runtime runtime2 = Runtime.getRuntime();
                Process process2 = runtime2.exec(termcommand2);

                // For example, a code of N with mode 1 gives "service call connectivity N i32 1".
                String termcommand = "service call connectivity " + Tcode + " i32 " + mode + " \n";

                DataOutputStream outputStream2 = new DataOutputStream(process2.getOutputStream());
                DataInputStream inputStream2 = new DataInputStream(process2.getInputStream());

                // write command
                outputStream2.writeBytes(termcommand);
                outputStream2.flush();
                outputStream2.writeBytes("exit\n");
                outputStream2.flush();

                return true;
            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root broadcast error 1");
                return false;
            } catch (Exception g) {
                g.printStackTrace();
                Log.e("Quick Tile Root Plug-in", "root broadcast error 2");
                return false;
            }
        }

        /**
         * Only errors are handled here, because runAction already finished the activity when it
         * started this task.
         */
        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the stream to its end and joins the lines with no separator. For example, the lines
     * "uid=0(root)" and "quicktile" become "uid=0(root)quicktile". Read errors are printed, and
     * whatever was read so far is returned.
     */
    public static String readStream(DataInputStream inputStream, Charset charset) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream, charset));
        int bufferSize = 1024;
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder(bufferSize);
        String buff = "";
        try {
            while ((buff = bufferedReader.readLine()) != null) {
                stringBuilder.append(buff);
            }

        } catch (IOException e) {
            System.out.println("Failed to read from Stream");
            e.printStackTrace();
        } finally {

            // Closing the reader also closes the wrapped process stream. Callers therefore must
            // not read the same stream afterwards.
            try {
                bufferedReader.close();
            } catch (IOException e) {
                System.out.println("Failed to close Streams");
                e.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Reads whether mobile data is enabled and switches it to the opposite state.
     */
    public final class DataStateCheckTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public final Boolean doInBackground(Boolean... params) {

            // If the lookup throws, the transaction number stays empty and the command still runs.
            // The reply then decides the result as usual.
            String Tcode = "";
            try {
                Tcode = getDataEnabledTransactionCode(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String termcommand = "service call phone " + Tcode + " \n";
            Process process = null;
            DataInputStream inputStream;

            try {

                String termcommand2 = "";
                if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                    termcommand2 = "su --context u:r:system_app:s0";
                } else {
                    termcommand2 = "su";
                }

                Runtime runtime = Runtime.getRuntime();
                process = runtime.exec(termcommand2);
                DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
                inputStream = new DataInputStream(process.getInputStream());
                outputStream.writeBytes(termcommand);
                outputStream.flush();
                outputStream.writeBytes("exit\n");
                outputStream.flush();
                // The reply can only be read after waitFor returns, once the shell has handled
                // "exit".
                process.waitFor();
            } catch (IOException e) {
                e.printStackTrace();
                return Boolean.FALSE;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }

            try {
                String string = readStream(inputStream, Charset.defaultCharset());
                Log.d("Quick Tile Root Plug-in", "OUTPUT: " + string);
                // Any '1' in the joined reply counts as "enabled". For example, a reply that
                // contains a 1 anywhere returns true, and data is switched off.
                if (string.contains("1")) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
        }

        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // A true result, meaning data was on, starts SetMobileDataTask(false). A false result,
            // including any error above, starts SetMobileDataTask(true).
            if (success) {
                // we are turning OFF data...
                new SetMobileDataTask().execute(false);
            } else {
                // turning the mobile data ON
                new SetMobileDataTask().execute(true);
            }
        }
    }

    /**
     * Switches mobile data on or off with root through the phone service.
     */
    public final class SetMobileDataTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public final Boolean doInBackground(Boolean... params) {

            Boolean enabled = params[0];
            // If the lookup fails, the command is still built, but the "ERROR" check below stops
            // it from being sent.
            String Tcode = getPhoneTransactionCode(context, "TRANSACTION_setDataEnabled");
            String state = enabled ? "1" : "0";

            // The call we are going to perform
            String command = "service call phone " + Tcode + " i32 1 i32 " + state + " \n";
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                // getDefaultSubscriptionId returns -1 when no default subscription is set. The
                // command then keeps 1 as the first argument. Otherwise, for example with ID 2 and
                // state on, it ends in "i32 2 i32 1".
                int subscriptionId = SubscriptionManager.getDefaultSubscriptionId();
                if (subscriptionId != -1) {
                    command =
                            "service call phone " + Tcode + " i32 " + subscriptionId + " i32 " + state + " \n";
                }
            } catch (Exception e) {

            }

            // The number is checked only after the command string is built, so no shell runs when
            // the lookup failed.
            if (Tcode.equals("ERROR")) {
                Log.e("Quick Tile Root Plug-in", "ERROR...Could not find Tcode!");
                return false;
            } else {
                try {

                    // System (root) permissons
                    String termcommand2 = "";
                    if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, QuickTileRun_RootPlugin.this.context)) {
                        termcommand2 = "su --context u:r:system_app:s0";
                    } else {
                        termcommand2 = "su";
                    }

                    Runtime runtime2 = Runtime.getRuntime();
                    Process process2 = runtime2.exec(termcommand2);

                    DataOutputStream outputStream = new DataOutputStream(process2.getOutputStream());
                    DataInputStream inputStream = new DataInputStream(process2.getInputStream());

                    // write command
                    outputStream.writeBytes(command);
                    outputStream.flush();
                    outputStream.writeBytes("exit\n");
                    outputStream.flush();
                    return true;
                } catch (IOException e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                    Log.e("Quick Tile Root Plug-in", "root broadcast error 1");
                    return false;
                } catch (Exception g) {
                    g.printStackTrace();
                    Log.e("Quick Tile Root Plug-in", "root broadcast error 2");
                    return false;
                }
            }

        }

        /**
         * The result is always OK and the activity finishes, whether or not the command was sent.
         */
        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            QuickTileRun_RootPlugin.this.setResult(RESULT_OK);
            QuickTileRun_RootPlugin.this.finish();
        }
    }

    /**
     * Sets the preferred network type through the phone service with su, using the number chosen
     * by runAction, together with the subscription ID.
     */
    public final class NetworkTypeTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public final Boolean doInBackground(Integer... params) {

            String Tcode;
            Tcode = getPhoneTransactionCode(context, "TRANSACTION_setPreferredNetworkType");
            if (Tcode.equals("ERROR")) {
                // When the first name is missing, a second field name is tried. Only if both fail
                // does the task stop.
                Tcode = getPhoneTransactionCode(context, "TRANSACTION_setPreferredNetworkType_93");
            }
            if (Tcode.equals("ERROR")) {
                Log.e("Quick Tile Root Plug-in", "ERROR...Could not find Tcode!");
                return false;
            }

            int networkType = params[0];
            // As in SetMobileDataTask, 1 is the first argument until a valid default subscription
            // ID replaces it below.
            String command = "service call phone " + Tcode + " i32 1 i32 " + networkType + " \n";


            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                int subscriptionId = SubscriptionManager.getDefaultSubscriptionId();
                if (subscriptionId != -1) {
                    command =
                            "service call phone " + Tcode + " i32 " + subscriptionId + " i32 " + networkType + " \n";
                }
            } catch (Exception e) {

            }


            try {

                String termcommand2 = "";
                if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                    termcommand2 = "su --context u:r:system_app:s0";
                } else {
                    termcommand2 = "su";
                }

                Runtime runtime2 = Runtime.getRuntime();
                Process process2 = runtime2.exec(termcommand2);

                DataOutputStream outputStream = new DataOutputStream(process2.getOutputStream());
                DataInputStream inputStream = new DataInputStream(process2.getInputStream());

                outputStream.writeBytes(command);
                outputStream.flush();
                outputStream.writeBytes("exit\n");
                outputStream.flush();

                return true;
            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root broadcast error 1");
                return false;
            } catch (Exception g) {
                g.printStackTrace();
                Log.e("Quick Tile Root Plug-in", "root broadcast error 2");
                return false;
            }

        }

        /**
         * On failure the activity is not finished here. On success it reports OK and finishes.
         */
        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    /**
     * Switches the network and GPS location providers with two "settings put secure
     * location_providers_allowed" commands in one su shell. A leading + or - in each value adds or
     * removes just that provider.
     */
    public final class LocationWorkaroundTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public final Boolean doInBackground(Integer... params) {

            try {

                LocationManager manager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);

                String command_1 = "";
                String command_2 = "";

                // 0 to 3 are fixed combinations: 0 turns both off, 1 turns on GPS only, 2 turns on
                // network only, and 3 turns both on.
                switch (params[0]) {
                    case 0:
                        command_1 = "settings put secure location_providers_allowed -network \n";
                        command_2 = "settings put secure location_providers_allowed -gps \n";
                        break;
                    case 1:
                        command_1 = "settings put secure location_providers_allowed -network \n";
                        command_2 = "settings put secure location_providers_allowed +gps \n";
                        break;
                    case 2:
                        command_1 = "settings put secure location_providers_allowed +network \n";
                        command_2 = "settings put secure location_providers_allowed -gps \n";
                        break;
                    case 3:
                        command_1 = "settings put secure location_providers_allowed +network \n";
                        command_2 = "settings put secure location_providers_allowed +gps \n";
                        break;
                    // A simple toggle: if both providers are off, both are turned on. If either
                    // one is on, both are turned off.
                    case 4:
                        // Toggle
                        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            command_1 = "settings put secure location_providers_allowed +network \n";
                            command_2 = "settings put secure location_providers_allowed +gps \n";
                        } else {
                            command_1 = "settings put secure location_providers_allowed -network \n";
                            command_2 = "settings put secure location_providers_allowed -gps \n";
                        }
                        break;
                    // Cycles through off, network only, and both. For example, both on gives both
                    // off, both off or GPS only gives network only, and network only gives both.
                    case 5:
                        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            command_1 = "settings put secure location_providers_allowed -network \n";
                            command_2 = "settings put secure location_providers_allowed -gps \n";
                        } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            command_1 = "settings put secure location_providers_allowed +network \n";
                            command_2 = "settings put secure location_providers_allowed -gps \n";
                        } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            command_1 = "settings put secure location_providers_allowed +network \n";
                            command_2 = "settings put secure location_providers_allowed +gps \n";
                        } else {
                            command_1 = "";
                            command_2 = "";
                        }
                        break;
                    // A four-step cycle: off goes to GPS only, then network only, then both, then
                    // back to off.
                    case 6:
                        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            command_1 = "settings put secure location_providers_allowed -network \n";
                            command_2 = "settings put secure location_providers_allowed -gps \n";
                        } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            command_1 = "settings put secure location_providers_allowed -network \n";
                            command_2 = "settings put secure location_providers_allowed +gps \n";
                        } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            command_1 = "settings put secure location_providers_allowed +network \n";
                            command_2 = "settings put secure location_providers_allowed -gps \n";
                        } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            command_1 = "settings put secure location_providers_allowed +network \n";
                            command_2 = "settings put secure location_providers_allowed +gps \n";
                        } else {
                            command_1 = "";
                            command_2 = "";
                        }
                        break;
                    // Any other mode, such as the -10 parse fallback, returns false before a shell
                    // is opened.
                    default:
                        return false;

                }

                String termcommand = command_1;
                String termcommand2 = command_2;
                String termcommand3 = "";

                if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                    termcommand3 = "su --context u:r:system_app:s0";
                } else {
                    termcommand3 = "su";
                }

                Runtime runtime3 = Runtime.getRuntime();
                Process process3 = runtime3.exec(termcommand3);

                DataOutputStream outputStream3 = new DataOutputStream(process3.getOutputStream());
                DataInputStream inputStream3 = new DataInputStream(process3.getInputStream());

                // Both commands are written to the same shell before "exit", so the two providers
                // change in one su session.
                outputStream3.write((termcommand).getBytes("UTF-8"));
                outputStream3.flush();

                outputStream3.write((termcommand2).getBytes("UTF-8"));
                outputStream3.flush();

                outputStream3.write("exit\n".getBytes("UTF-8"));
                outputStream3.flush();

                return true;
            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root closeApp error 1");
                return false;
            } catch (Exception f) {
                f.printStackTrace();
                Log.e("Quick Tile Root Plug-in", "root closeApp error 2");
                return false;
            }

        }

        /**
         * On failure showActivityError runs and the activity stays open. Success reports OK and
         * finishes.
         */
        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.v("Quick Tile Root Plug-in", "Location Workaround succeeded!");

                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public final class StayOnTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public final Boolean doInBackground(Integer... params) {

            int mode;
            switch (params[0]) {
                case 0:
                    mode = 0;
                    break;
                case 1:
                    mode = 1;
                    break;
                case 2:
                    mode = 2;
                    break;
                case 3:
                    mode = 3;
                    break;
                case 4:
                    mode = 4;
                    break;
                case 5:
                    mode = 5;
                    break;
                case 6:
                    mode = 6;
                    break;
                case 7:
                    mode = 7;
                    break;
                // Any other value, such as the -1 parse fallback, shows the "parameter missing"
                // toast and returns false.
                default:
                    // Parameter missing
                    String message = getString(R.string.parameter_missing) + ": "
                            + getString(R.string.stay_on_while_charging);
                    // doInBackground runs on a worker thread, so the toast has to be posted to the
                    // UI thread. The message is built in advance because the lambda needs an
                    // effectively final variable.
                    QuickTileRun_RootPlugin.this.runOnUiThread(
                            () -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
                    return false;
            }

            String Tcode = getTransactionCode("TRANSACTION_setStayOnSetting");

            if (Tcode.equals("ERROR")) {
                Log.e("Quick Tile Root Plug-in", "ERROR...Could not find Tcode!");
                return false;
            }

            // For example, a code of N with mode 3 gives "service call power N i32 3".
            String command = "service call power " + Tcode + " i32 " + mode + " \n";
            String termcommand = "";

            try {
                if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                    termcommand = "su --context u:r:system_app:s0";
                } else {
                    termcommand = "su";
                }

                Runtime runtime = Runtime.getRuntime();
                Process process = runtime.exec(termcommand);

                DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
                DataInputStream inputStream = new DataInputStream(process.getInputStream());

                outputStream.writeBytes(command);
                outputStream.flush();
                outputStream.writeBytes("exit\n");
                outputStream.flush();

            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root broadcast error 1");
                return false;
            } catch (Exception g) {
                g.printStackTrace();
                Log.e("Quick Tile Root Plug-in", "root broadcast error 2");
                return false;
            }
            return true;

        }

        /**
         * runAction has already finished the activity, so the finish here on success does no
         * further work.
         */
        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                QuickTileRun_RootPlugin.this.setResult(RESULT_OK);
                QuickTileRun_RootPlugin.this.finish();
            }
        }
    }

    /**
     * Switches battery saver with root through the power service.
     */

    public final class PowerSaveTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public final Boolean doInBackground(Integer... params) {

            String state;
            switch (params[0]) {
                case 0:
                    // OFF
                    state = "0";
                    break;
                case 1:
                    // ON
                    state = "1";
                    break;
                // The toggle asks PowerManager whether power save mode is on right now and sends
                // the opposite.
                case 2:
                    // toggle
                    if (!((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {
                        state = "1";
                    } else {
                        state = "0";
                    }
                    break;
                // Every unknown value, including the -10 parse fallback, turns battery saver off
                // instead of being rejected.
                default:
                    state = "0";

            }

            try {

                // The transaction number is checked before su starts, so a failed lookup opens no
                // shell.
                String Tcode2 = getTransactionCode("TRANSACTION_setPowerSaveMode");
                if (Tcode2.equals("ERROR")) {
                    Log.e("Quick Tile Root Plug-in", "ERROR...Could not find Tcode!");
                    return false;
                }

                // Do our thing with SU
                Runtime runtime2 = Runtime.getRuntime();
                Process process2;

                String termcommand = "";

                if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                    termcommand = "su --context u:r:system_app:s0";
                } else {
                    termcommand = "su";
                }

                process2 = runtime2.exec(termcommand);

                DataOutputStream outputStream2 = new DataOutputStream(process2.getOutputStream());
                DataInputStream inputStream2 = new DataInputStream(process2.getInputStream());

                String termcommand2 = "service call power " + Tcode2 + " i32 " + state + " \n";

                outputStream2.writeBytes(termcommand2);
                outputStream2.flush();
                outputStream2.writeBytes("exit\n");
                outputStream2.flush();

            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root broadcast error 1");
                return false;
            } catch (Exception g) {
                g.printStackTrace();
                Log.e("Quick Tile Root Plug-in", "root broadcast error 2");
                return false;
            }
            return true;

        }

        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Switches data saver (restrict-background) with root through netpolicy.
     */

    public final class DataSaverTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public final Boolean doInBackground(Integer... params) {

            String state;
            switch (params[0]) {
                case 0:
                    // OFF
                    state = "false";
                    break;
                case 1:
                    // ON
                    state = "true";
                    break;
                // Mode 2 also lands here and starts as "false" until the check below replaces it.
                // Other values stay "false", which turns data saver off.
                default:
                    state = "false";
                    break;
            }

            try {

                String termcommand = "";

                if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                    termcommand = "su --context u:r:system_app:s0";
                } else {
                    termcommand = "su";
                }

                // The toggle has to wait for the first shell and read its reply before it can
                // choose a state, so waitFor comes before readStream.
                if (params[0] == 2) {
                    Runtime runtime2 = Runtime.getRuntime();
                    Process process2 = runtime2.exec(termcommand);

                    DataOutputStream outputStream2 = new DataOutputStream(process2.getOutputStream());
                    DataInputStream inputStream2 = new DataInputStream(process2.getInputStream());

                    String termcommand2 = "cmd netpolicy get restrict-background \n";

                    outputStream2.writeBytes(termcommand2);
                    outputStream2.flush();
                    outputStream2.writeBytes("exit\n");
                    outputStream2.flush();
                    process2.waitFor();

                    String output = readStream(inputStream2, Charset.defaultCharset());

                    // A reply that contains "enabled" sends "false", and any other reply sends
                    // "true".
                    if (output.contains("enabled")) {
                        state = "false";
                    } else {
                        state = "true";
                    }
                }

                // A second su shell applies the setting, and the task returns without waiting for
                // it.
                Runtime runtime3 = Runtime.getRuntime();
                Process process3 = runtime3.exec(termcommand);

                DataOutputStream outputStream3 = new DataOutputStream(process3.getOutputStream());

                String termcommand3 = "cmd netpolicy set restrict-background " + state + " \n";

                outputStream3.writeBytes(termcommand3);
                outputStream3.flush();
                outputStream3.writeBytes("exit\n");
                outputStream3.flush();

            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root broadcast error 1");
                return false;
            } catch (Exception g) {
                g.printStackTrace();
                Log.e("Quick Tile Root Plug-in", "root broadcast error 2");
                return false;
            }
            return true;

        }

        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * A class that runs a reboot with root access. eventType: {simple background thread}
     */

    public final class RebootTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public final Boolean doInBackground(Integer... params) {

            String Tcode;
            String termcommand;
            // The transaction number is looked up inside each case because shutdown uses a
            // different transaction name from the three reboot variants.
            switch (params[0]) {
                case 0:
                    // normal reboot
                    Tcode = getTransactionCode("TRANSACTION_reboot");
                    termcommand = "service call power " + Tcode + " \n";
                    break;
                case 1:
                    // reboot to bootloader
                    Tcode = getTransactionCode("TRANSACTION_reboot");
                    termcommand = "service call power " + Tcode + " i32 0 s16 bootloader i32 0 \n";
                    break;
                case 2:
                    // reboot to recovery
                    Tcode = getTransactionCode("TRANSACTION_reboot");
                    termcommand = "service call power " + Tcode + " i32 0 s16 recovery i32 0 \n";
                    break;
                case 3:
                    // shutdown
                    Tcode = getTransactionCode("TRANSACTION_shutdown");
                    termcommand = "service call power " + Tcode + " i32 0 i32 0 \n";
                    break;
                // An unknown mode posts a toast that includes the rejected value and returns
                // false, so no shell runs.
                default:
                    // Parameter missing
                    String message = getString(R.string.parameter_missing) + ": Reboot (" + params[0] + ")";
                    QuickTileRun_RootPlugin.this.runOnUiThread(
                            () -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
                    return false;
            }

            // Both the reboot and shutdown lookups can yield "ERROR". That stops the task before
            // su is started.
            if (Tcode.equals("ERROR")) {
                Log.e("Quick Tile Root Plug-in", "ERROR...Could not find Tcode!");
                return false;
            }
            try {
                // Do our thing with SU
                Runtime runtime2 = Runtime.getRuntime();
                Process process2;

                String termcommand2 = null;

                if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                    termcommand2 = "su --context u:r:system_app:s0";
                } else {
                    termcommand2 = "su";
                }

                process2 = runtime2.exec(termcommand2);

                DataOutputStream outputStream2 = new DataOutputStream(process2.getOutputStream());
                DataInputStream inputStream2 = new DataInputStream(process2.getInputStream());

                outputStream2.writeBytes(termcommand);
                outputStream2.flush();
                outputStream2.writeBytes("exit\n");
                outputStream2.flush();

                return true;

            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root broadcast error 1");
                return false;
            } catch (Exception g) {
                g.printStackTrace();
                Log.e("Quick Tile Root Plug-in", "root broadcast error 2");
                return false;
            }

        }

        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                QuickTileRun_RootPlugin.this.setResult(RESULT_OK);
                QuickTileRun_RootPlugin.this.finish();
            }
        }
    }

    /**
     * Puts the device to sleep with root access.
     */
    public final class SleepTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        public final void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public final Boolean doInBackground(Integer... params) {

            String Tcode = getTransactionCode("TRANSACTION_goToSleep");
            // The uptime is read when the command is built, just before the shell starts, so the
            // time argument is close to the moment of the call.
            String termcommand = "service call power " + Tcode + " i64 " + SystemClock.uptimeMillis() + " i32 0 \n";
            // The command is built before this check, but it is only sent when a real transaction
            // number was found.
            if (Tcode.equals("ERROR")) {
                Log.e("Quick Tile Root Plug-in", "ERROR...Could not find Tcode!");
                return false;
            }
            try {
                // Do our thing with SU
                Runtime runtime2 = Runtime.getRuntime();
                Process process2;

                String termcommand2 = "";

                if (isAdvancedRootCheck(QuickTileRun_RootPlugin.this, context)) {
                    termcommand2 = "su --context u:r:system_app:s0";
                } else {
                    termcommand2 = "su";
                }

                process2 = runtime2.exec(termcommand2);

                DataOutputStream outputStream2 = new DataOutputStream(process2.getOutputStream());
                DataInputStream inputStream2 = new DataInputStream(process2.getInputStream());

                outputStream2.writeBytes(termcommand);
                outputStream2.flush();
                outputStream2.writeBytes("exit\n");
                outputStream2.flush();

                return true;
            } catch (IOException e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
                Log.e("Quick Tile Root Plug-in", "root error 1");
                return false;
            } catch (Exception g) {
                g.printStackTrace();
                Log.e("Quick Tile Root Plug-in", "root error 2");
                return false;
            }

        }

        @Override
        public final void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (!success) {
                try {
                    QuickTileRun_RootPlugin.showActivityError(QuickTileRun_RootPlugin.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                QuickTileRun_RootPlugin.this.setResult(RESULT_OK);
                QuickTileRun_RootPlugin.this.finish();
            }
        }
    }


    // Looks up the name of the action that failed.
    public static void showActivityError(QuickTileRun_RootPlugin quickTileRootPlugin) {

        int stringid;

        // Maps the action ID that failed to the string resource naming that action. IDs not listed
        // here, such as unknown actions, return without looking up anything.
        switch (quickTileRootPlugin.activityId) {
            case 45:
                stringid = R.string.close_app;
                break;
            case 8:
                stringid = R.string.airlplane_mode;
                break;
            case 41:
                stringid = R.string.gps;
                break;
            case 32:
                stringid = R.string.stay_on_while_charging;
                break;
            case 63:
                stringid = R.string.takeScreenshot;
                break;
            case 66:
                stringid = R.string.sp_runSleep;
                break;
            case 59:
                stringid = R.string.network_mode;
                break;
            case 46:
                stringid = R.string.nfc;
                break;
            case 61:
                stringid = R.string.reboot;
                break;
            case 64:
                stringid = R.string.sp_send_root_shell_command;
                break;
            case 65:
                stringid = R.string.sp_send_shell_command;
                break;
            case 47:
                stringid = R.string.LocationAccess;
                break;
            case 2:
                stringid = R.string.call;
                break;
            case 62:
                stringid = R.string.battery_saver;
                break;
            case 67:
                stringid = R.string.sp_data_saver;
                break;
            case 15:
                stringid = R.string.timestamp;
                break;
            case 22:
                stringid = R.string.mobile_data;
                break;
            case 49:
                stringid = R.string.new_4_4_location;
                break;
            case -47:
                stringid = R.string.manual_request;
                break;
            default:
                return;
        }
        quickTileRootPlugin.getString(stringid);

    }
}
