/*
 * Drives each parameter dialog through the editor. open picks a group row and then an action row
 * and returns the latest dialog; the test then sets the widgets, presses OK and compares the row
 * the editor saved. A saved row reads as action number, colon, encoded value and semicolon, and
 * rows build up within one test, as the brightness case shows. Helpers from QuickTileEditorTest
 * and QuickTileTest do the choosing, pressing, idling and reading of saved rows.
 */
package com.norvato.quicktile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The parameter dialogs, each opened from the editor as the launcher's add button starts it. */
@RunWith(RobolectricTestRunner.class)
public class ParameterDialogsTest {

    /**
     * Reassigned by every open call, so it always refers to the editor of the most recent dialog.
     */
    QuickTile_createActivity editor;

    /** Opens the dialog of the action at row `action` of group `group`. */
    <T extends Dialog> T open(int group, int action) {
        editor = QuickTileEditorTest.editor();
        QuickTileEditorTest.choose(editor, group);
        QuickTileEditorTest.choose(editor, action);
        // The cast is unchecked. The caller's declared type must match the dialog the action
        // really opens, or a ClassCastException occurs at the caller's assignment.
        @SuppressWarnings("unchecked")
        T dialog = (T) ShadowDialog.getLatestDialog();
        return dialog;
    }

    void ok(AlertDialog dialog) {
        QuickTileTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    static String saved() {
        return QuickTileEditorTest.saved();
    }

    @Test
    public void theWaitIsSavedInMilliseconds() {
        AlertDialog dialog = open(6, 1);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(5);
        ok(dialog);
        // Five seconds on the picker are saved as 05000 ms, padded to five digits, under action
        // 11.
        assertEquals("11:05000;", saved());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aVolumeIsSavedInPercent() {
        AlertDialog dialog = open(1, 8);
        ((SeekBar) dialog.findViewById(R.id.sb_volume)).setProgress(70);
        ok(dialog);
        // A progress of 70 is saved as 70 under action 29.
        assertEquals("29:70;", saved());
    }

    @Test
    public void theBrightnessIsALevelOrAnAutomaticModeCode() {
        AlertDialog dialog = open(1, 1);
        dialog.findViewById(R.id.cb_brightness).performClick();
        ((SeekBar) dialog.findViewById(R.id.sb_auto_brightness)).setProgress(128);
        ok(dialog);
        // Enabling the checkbox and setting level 128 saves 128 under action 25.
        assertEquals("25:128;", saved());

        dialog = open(1, 1);
        ((RadioButton) dialog.findViewById(R.id.rb_brightness_toggle)).setChecked(true);
        ok(dialog);
        // The toggle mode saves the code -30 instead of a level, as a second row after the first.
        assertEquals("25:128;25:-30;", saved());
    }

    @Test
    public void theAlarmTimeIsSavedAsHoursAndMinutes() {
        TimePickerDialog dialog = open(5, 0);
        dialog.updateTime(7, 5);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // The time dialog's result is only saved once the looper has run.
        QuickTileTest.idle();
        // 7:05 is saved zero-padded as 07:05 under action 23.
        assertEquals("23:07:05;", saved());
    }

    @Test
    public void theAlarmInMinutesIsSavedAsMinutes() {
        AlertDialog dialog = open(5, 1);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(90);
        ok(dialog);
        // Ninety minutes is saved as plain 90, with no padding.
        assertEquals("24:90;", saved());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aVibratePatternIsOneDigitPerPulse() {
        AlertDialog dialog = open(6, 2);
        ((RadioButton) dialog.findViewById(R.id.radio0)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.radio22)).setChecked(true);
        ok(dialog);
        // Checking radio0 and radio22 saves the value 2100 under action 53.
        assertEquals("53:2100;", saved());
    }

    @Test
    public void aNewNetworkNeedsItsNameAndAPasswordOfEightCharacters() {
        AlertDialog dialog = open(0, 2);
        QuickTileTest.idle();
        // Idling first lets the dialog's initial checks run, and OK stays disabled until a network
        // name is typed.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.editText_ssid)).setText("Home");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((Spinner) dialog.findViewById(R.id.spinner_sec)).setSelection(2);
        QuickTileTest.idle();
        // Choosing security entry 2 disables OK again until the password reaches eight characters,
        // as secret12 does.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.editText_password)).setText("secret12");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ok(dialog);
        // The value is 04, then the name, then security index 2, then the password.
        assertEquals("33:04Home2secret12;", saved());
    }

    @Test
    public void aNetworkNameIsCountedAsSaved() {
        AlertDialog dialog = open(0, 2);
        ((EditText) dialog.findViewById(R.id.editText_ssid)).setText("Home ");
        ok(dialog);
        // The name "Home " is trimmed to Home, and security index 0 is saved with no password.
        assertEquals("33:04Home0;", saved());
    }

    @Test
    public void anIntentIsSavedAsItsUriAndType() throws Exception {
        AlertDialog dialog = open(8, 4);
        ((EditText) dialog.findViewById(R.id.editText1)).setText("org.example.ACTION_PING");
        ((EditText) dialog.findViewById(R.id.editText4)).setText("count:3");
        ((Spinner) dialog.findViewById(R.id.spinner1)).setSelection(1);
        ok(dialog);
        String row = saved();
        // Drops the three-character prefix (two-digit action number and colon) and the trailing
        // semicolon, leaving the JSON object.
        JSONObject json = new JSONObject(row.substring(3, row.length() - 1));
        assertEquals(1, json.getInt("type"));
        // The stored intent string is parsed back with the intent: URI scheme so its action and
        // extra can be checked.
        Intent intent = Intent.parseUri(json.getString("intent"), Intent.URI_INTENT_SCHEME);
        assertEquals("org.example.ACTION_PING", intent.getAction());
        // The extras text "count:3" comes back as an int extra of 3.
        assertEquals(3, intent.getIntExtra("count", 0));
    }

    @Test
    public void anHttpGetNeedsAUrlWithAHost() {
        AlertDialog dialog = open(8, 2);
        EditText url = dialog.findViewById(R.id.editText1);
        url.setText("www.example.com");
        ok(dialog);
        // A URL without a scheme gets a toast and saves nothing, and the same dialog is then used
        // again.
        assertEquals(editor.getString(R.string.please_add_a_valid_url), ShadowToast.getTextOfLatestToast());
        assertEquals("", saved());
        url.setText("http://www.example.com/?a=1");
        ((CheckBox) dialog.findViewById(R.id.checkBox1)).setChecked(true);
        ok(dialog);
        // With the checkbox set, the value is 1 followed by the URL.
        assertEquals("54:1http://www.example.com/?a=1;", saved());
    }

    @Test
    public void anHttpPostSavesItsUrlLengthUrlAndParameters() {
        AlertDialog dialog = open(8, 3);
        ((EditText) dialog.findViewById(R.id.editText1)).setText("http://example.com/post");
        ((EditText) dialog.findViewById(R.id.editText2)).setText("a=1,b=2");
        ok(dialog);
        assertEquals("55:00023http://example.com/posta=1,b=2;", saved());
    }

    @Test
    public void aTimerSavesItsScreenFlagTimeAndLabel() {
        AlertDialog dialog = open(5, 4);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_hours)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_minutes)).setValue(30);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_seconds)).setValue(5);
        ((CheckBox) dialog.findViewById(R.id.checkBox_show_timer)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.editText_timer_message)).setText("Tea");
        ok(dialog);
        // The flag 1, then 01 30 05, then the label Tea, under action 51.
        assertEquals("51:1013005Tea;", saved());
        assertTrue(editor.isFinishing());
    }
}
