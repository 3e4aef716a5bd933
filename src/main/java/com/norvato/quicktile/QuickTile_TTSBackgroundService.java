/*
 * Speaks text passed in start intents with the platform text-to-speech engine, then restores audio
 * state and stops itself. Each start command builds an utterance id and either queues the text
 * until onInit reports the engine ready or speaks it at once. onInit sets the language and,
 * optionally, the music volume, then flushes the queue. The worker thread spins in onHandleIntent
 * while serviceRunning is true, and the progress listener clears that flag when the last utterance
 * finishes or any error occurs. Audio focus, the saved music volume and the engine are released in
 * onDone or onDestroy.
 */
package com.norvato.quicktile;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QuickTile_TTSBackgroundService extends IntentService implements TextToSpeech.OnInitListener {

    public TextToSpeech tts;
    /**
     * Appended to each utterance id so repeated texts still get distinct ids; it starts at 0 in
     * onCreate and grows once per start command.
     */
    public int utteranceCounter;
    /**
     * False until onInit succeeds; it decides whether onStartCommand queues the text or speaks it.
     */
    public boolean ttsReady;
    /**
     * Requests received before the engine is ready, each a map with keys TEXT and UTT_ID, spoken
     * in arrival order by flushPendingQueue.
     */
    public ArrayList<Map<String, String>> pendingSpeeches;
    public String packageName;
    public String logTag = "QuickTile TTS service";

    /**
     * Set only after the pending queue has been handed to the engine; onDone ignores completions
     * until then.
     */
    public boolean queueFlushed;

    /**
     * Id of the most recently received request; onDone treats completion of this id as the end of
     * all speech, and speakText skips the pause for it.
     */
    public String lastUtteranceId;

    public SharedPreferences prefs;

    public AudioManager audioManager;
    public NoOpAudioFocusListener audioFocusListener;
    /**
     * Music volume read in onCreate, before onInit may change it; it is restored in onDone and
     * onDestroy when the volume is not linked.
     */
    public int originalVolume;
    /**
     * When true the service leaves the music stream volume untouched; when false it sets the
     * stream from ttsVolumePercent and restores it afterwards.
     */
    public boolean linkTtsVolume;
    public int ttsVolumePercent;

    /**
     * Polled by onHandleIntent; clearing it lets the worker thread return.
     */
    public boolean serviceRunning;


    public QuickTile_TTSBackgroundService() {
        super("QT_TTSBackgroundService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String texts = intent.getStringExtra("SPEAK");

        // Id example: package p, text hello and counter 2 give TTS_p_hello2, since the counter is
        // appended without a separator.
        String u_id = "TTS_" + packageName + "_" + texts + utteranceCounter;
        // Recorded before speaking, so a request spoken directly here already matches
        // lastUtteranceId and gets no trailing pause.
        lastUtteranceId = u_id;
        // keep the service alive until speaking has finished
        serviceRunning = true;


        // queue the text until the TTS engine is initialized
        if (!ttsReady) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("TEXT", texts);
            map.put("UTT_ID", u_id);
            pendingSpeeches.add(map);
        } else {
            speakText(texts, u_id);
        }
        utteranceCounter++;

        // The superclass queues the intent for onHandleIntent, whose polling loop keeps the
        // service alive until the listener clears serviceRunning.
        return super.onStartCommand(intent, flags, startId);
    }


    public void speakText(String texts, String u_id) {

        // speak at full utterance volume on the music stream
        Bundle params2 = new Bundle();
        params2.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
        params2.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, u_id);
        params2.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);

        // Request audio focus for playback
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        // QUEUE_ADD appends after anything already playing, so requests are spoken one after
        // another rather than cutting each other off.
        tts.speak(texts, TextToSpeech.QUEUE_ADD, params2, u_id);

        // short pause after every utterance except the last one
        if (!u_id.equals(lastUtteranceId)) {
            // The silence reuses the same id, so completion may also be reported for it; only
            // lastUtteranceId triggers cleanup, and that id never gets a pause.
            tts.playSilentUtterance(400, TextToSpeech.QUEUE_ADD, u_id);
        }

        Log.i(logTag, "Speak: " + texts);

    }

    public void flushPendingQueue() {
        // Set first so that requests arriving during or after the loop are spoken directly instead
        // of being added to a list that is not read again.
        ttsReady = true;
        for (int i = 0; i < pendingSpeeches.size(); i++) {
            speakText(pendingSpeeches.get(i).get("TEXT"), pendingSpeeches.get(i).get("UTT_ID"));
        }
        // Set only after every queued item has been passed to speak, which arms the cleanup in
        // onDone.
        queueFlushed = true;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Engine initialisation is asynchronous and onInit is called later, which is why requests
        // are queued until then.
        tts = new TextToSpeech(getBaseContext(), this);
        serviceRunning = true;

        ttsReady = false;
        utteranceCounter = 0;
        pendingSpeeches = new ArrayList<Map<String, String>>();
        packageName = getPackageName();
        queueFlushed = false;

        audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new NoOpAudioFocusListener();
        // Captured before onInit can apply the TTS volume, so it holds the user's own level.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        linkTtsVolume = prefs.getBoolean("link_tts_vol", false);
        // Percent of the stream's maximum volume that onInit applies; default 100.
        ttsVolumePercent = prefs.getInt("tts_vol_seekBar", 100);

        UtteranceProgressListener progressListener = new UtteranceProgressListener() {

            @Override
            public void onDone(String utteranceId) {
                // Completions of earlier utterances are ignored; cleanup runs once the final id
                // completes after the queue flush.
                if (queueFlushed && utteranceId.equals(lastUtteranceId)) {
                    // reset audio focus
                    audioManager.abandonAudioFocus(audioFocusListener);
                    //reset audio volume if tts volume not linked
                    if (linkTtsVolume == false) {
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                originalVolume,
                                0);
                    }
                    // close TTS related stuff
                    if (tts != null && !tts.isSpeaking()) {
                        // The engine is shut down here only if nothing is still speaking;
                        // otherwise onDestroy releases it after stopSelf.
                        try {
                            tts.stop();
                            tts.shutdown();
                            tts = null;
                        } catch (Exception e) {
                        }
                    }

                    serviceRunning = false;
                    // stopSelf leads to onDestroy, which restores the volume and abandons focus
                    // again with the same settings.
                    stopSelf();
                }
            }


            @Override
            public void onError(String utteranceId) {
                // Any failed utterance ends the whole service, and onDestroy then stops whatever
                // the engine still has queued.
                serviceRunning = false;
                Log.e(logTag, "TTS ERROR");
                QuickTile_TTSBackgroundService.this.stopSelf();
            }


            @Override
            public void onStart(String utteranceId) {
                // Keeps onHandleIntent polling while speech is in progress.
                serviceRunning = true;

            }
        };
        // Registered in onCreate, before onInit can start any speech, so no progress event comes
        // before the listener is set.
        tts.setOnUtteranceProgressListener(progressListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers stops that did not pass through onDone, such as errors or a failed
        // initialisation, by releasing the engine here.
        if (tts != null) {
            try {
                tts.stop();
                tts.shutdown();
                tts = null;
            } catch (Exception e) {}
        }
        // reset audio volume if tts volume not linked
        if (linkTtsVolume == false) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    originalVolume,
                    0);
        }

        // reset audio focus
        audioManager.abandonAudioFocus(audioFocusListener);

        Log.d(logTag, "TTS service closed!");
    }


    /**
     * Polls every 10 ms so the IntentService does not finish while speech is pending. onDone,
     * onError or a failed onInit clear serviceRunning to let it return.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        while (serviceRunning) {
            SystemClock.sleep(10);
        }
    }

    @Override
    public void onInit(int status) {
        try {
            // Runs before the status check; an exception here or later in onInit goes to the outer
            // catch, which stops the service.
            tts.setLanguage(Locale.getDefault());

            if (status == TextToSpeech.SUCCESS && tts != null) {
                // apply the TTS volume set within QuickTile
                try {
                    int targetVolume;

                    if (linkTtsVolume == false) {
                        // Integer math multiplies before dividing: a maximum of 15 at 60 percent
                        // gives 15*60/100 = 9, and at 33 percent 495/100 truncates to 4.
                        targetVolume = audioManager.getStreamMaxVolume(
                                AudioManager.STREAM_MUSIC) * ttsVolumePercent / 100;

                        audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                targetVolume,
                                0);
                    }

                } catch (Exception e) {
                }

                // The value auto follows the device locale; any other value is treated as a
                // language code for new Locale.
                String lang = prefs.getString("language_setting", "auto");

                Locale locale = new Locale(lang);

                if (lang.equals("auto")) {
                    // Only the three available results are accepted; the missing-data and
                    // not-supported results are negative and fall through to US English.
                    if (tts.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_AVAILABLE ||
                            tts.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                            tts.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE
                    ) {
                        tts.setLanguage(Locale.getDefault());
                    } else {
                        //default English when the default lang under Android not support
                        tts.setLanguage(Locale.US);
                    }
                } else {
                    if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE ||
                            tts.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                            tts.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE
                    ) {
                        tts.setLanguage(locale);
                    } else {
                        //default English when the selected lang is not supported
                        tts.setLanguage(Locale.US);
                    }
                }

                // Reached only on SUCCESS. After a failed init, the queued requests are dropped
                // and the service stops.
                flushPendingQueue();
            } else {
                // Clearing serviceRunning lets onHandleIntent return so that stopSelf can finish
                // the service.
                serviceRunning = false;
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
            serviceRunning = false;
            stopSelf();
        }
    }

}
