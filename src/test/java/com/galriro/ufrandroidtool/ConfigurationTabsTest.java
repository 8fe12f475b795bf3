/*
 * Drives each CONFIGURATION page through App as a user would. Each test launches a fresh App,
 * which resets the reader state, usually opens the reader from the DEVICE tab, and then switches
 * to a page by its tab title to type, pick and click. Results are read from the last line of the
 * shared main log, from the page's own fields, spinners and bars, or from the latest toast.
 * refused() covers the input checks that stop a click before any reader call, and
 * showsInfoUntilClosed() handles info dialogs that block the thread that clicked.
 */
package com.galriro.ufrandroidtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTabsTest {

    /**
     * App.view fails the test when the page holding the view is not shown, so each helper also
     * checks the right page is open.
     */
    private static boolean checked(App app, int id) {
        return ((CheckBox) app.view(id)).isChecked();
    }

    /**
     * Unlike App.click, setChecked does not idle the main looper; returning the app lets calls be
     * chained.
     */
    private static App check(App app, int id, boolean checked) {
        ((CheckBox) app.view(id)).setChecked(checked);
        return app;
    }

    private static int progress(App app, int id) {
        return ((SeekBar) app.view(id)).getProgress();
    }

    private static int selected(App app, int id) {
        return ((Spinner) app.view(id)).getSelectedItemPosition();
    }

    /** Clicking shows toast text and sends nothing to the reader (the log keeps its length). */
    private static void refused(App app, int button, String toast) {
        // Clearing toasts first stops a toast left by an earlier click from satisfying the
        // assertion.
        ShadowToast.reset();
        // Every reader call appends to the main log, so an unchanged length shows the click
        // stopped at its input check.
        int logLength = app.log().length();
        app.click(button);
        assertEquals(toast, App.toast());
        assertEquals(logLength, app.log().length());
    }

    /**
     * The info buttons block in a nested Looper.loop() until the dialog closes. That loop never
     * returns on Robolectric's main thread, so the click runs on a thread of its own with a looper,
     * and OK, or Back (a cancel) when back says so, is posted to that looper.
     */
    private static void showsInfoUntilClosed(App app, int button, String title, boolean back) throws Exception {
        final View view = app.view(button);
        // The dialog from before the click is kept so the polling loop can spot a new one by
        // identity.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // One-element arrays let the lambda, which can only capture effectively final locals, hand
        // back the thread's looper and whether the click returned.
        final Looper[] looper = new Looper[1];
        final boolean[] returned = new boolean[1];
        Thread thread = new Thread(() -> {
            // The click's nested loop needs a looper on this thread, and so does the Handler that
            // posts the close below.
            Looper.prepare();
            looper[0] = Looper.myLooper();
            view.performClick();
            // This is set only after performClick returns, that is, after the dialog's loop has
            // ended.
            returned[0] = true;
        });
        thread.start();
        AlertDialog dialog = before;
        // The loop polls at most 200 times, 25 ms apart, which is about 5 seconds, for the new
        // dialog.
        for (int i = 0; i < 200 && dialog == before; i++) {
            Thread.sleep(25);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        // The click thread must still be blocked while its dialog shows.
        assertFalse(returned[0]);
        final AlertDialog shown = dialog;
        // The close runs on the click thread's own looper, the one its nested loop serves, so that
        // loop sees the dialog close and returns.
        new Handler(looper[0]).post(() -> {
            if (back) shown.cancel();
            else shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        // This waits up to 10 seconds, then the flag shows the click returned after the close.
        thread.join(10000);
        assertTrue(returned[0]);
    }

    @Test
    public void comProtocolSendsCmdAndCmdExtAndLogsTheResponses() {
        App app = App.launch().openReader().page("COM PROTOCOL");
        // Colons, lowercase and an xx placeholder are accepted: the log shows seven uppercase hex
        // bytes with E0 where xx was, then the reply.
        app.type(R.id.txtCOMCMD, "55:26:aa:00:01:01:xx").click(R.id.btnSendCOM);
        assertTrue(app.text(R.id.txtCOMCMD_LOG).contains(">> CMD:   5526AA000101E0\n>> RSP:   AC26CA00010147\n"));
        // substring(15) drops the characters that come before the message on the log line.
        assertEquals("COMTransceive status: UFR_OK", app.lastLog().substring(15));

        app.click(R.id.btnClearCOMLog);
        assertEquals("", app.text(R.id.txtCOMCMD_LOG));
        // Spaces also work as separators; once CMD_EXT is given the COM log shows CMD_EXT, RSP and
        // RSP_EXT but no CMD line.
        app.type(R.id.txtCOMCMD, "55 26 AA 03 01 01 XX").type(R.id.txtCOMCMD_EXT, "01 02 XX").click(R.id.btnSendCOM);
        String comLog = app.text(R.id.txtCOMCMD_LOG);
        assertTrue(comLog, comLog.contains(">> CMD_EXT: 01020A\n>> RSP:   AC26CA0301014A\n>> RSP_EXT: 01020A\n"));
        assertFalse(comLog.contains(">> CMD:"));

        // the reader checks the checksum; a failed exchange reaches only the main log
        app.click(R.id.btnClearCOMLog).type(R.id.txtCOMCMD_EXT, "").type(R.id.txtCOMCMD, "5526AA000101E1").click(R.id.btnSendCOM);
        assertEquals("COMTransceive status: UFR_CHECKSUM_ERROR", app.lastLog().substring(15));
        assertEquals("", app.text(R.id.txtCOMCMD_LOG));
    }

    @Test
    public void comProtocolInputChecks() {
        App app = App.launch().openReader().page("COM PROTOCOL");
        refused(app, R.id.btnSendCOM, "Empty \"CMD\".");
        // Thirteen hex digits (six and a half bytes) and then eight bytes both break the same
        // seven-byte rule.
        app.type(R.id.txtCOMCMD, "55:26:AA:00:01:01:E");
        refused(app, R.id.btnSendCOM, "Invalid \"CMD\" length. \"CMD\" needs to be 7 hex bytes long.");
        app.type(R.id.txtCOMCMD, "55:26:AA:00:01:01:E0:00");
        refused(app, R.id.btnSendCOM, "Invalid \"CMD\" length. \"CMD\" needs to be 7 hex bytes long.");
        // With a valid CMD the check reaches CMD_EXT, where three hex digits leave half a byte.
        app.type(R.id.txtCOMCMD, "55:26:AA:00:01:01:E0").type(R.id.txtCOMCMD_EXT, "010");
        refused(app, R.id.btnSendCOM, "Invalid \"CMD_EXT\" length.");
    }

    @Test
    public void infoDialogsShowAndCloseOnOkOrBack() throws Exception {
        App app = App.launch();
        // Each dialog is closed once with OK and once with Back; page() switches first because the
        // buttons sit on three pages.
        for (boolean back : new boolean[]{false, true}) {
            app.page("COM PROTOCOL");
            showsInfoUntilClosed(app, R.id.btnCOMCMD_INFO, "Info about \"CMD\"", back);
            showsInfoUntilClosed(app, R.id.btnCOMCMDEXT_INFO, "Info about \"CMD_EXT\"", back);
            app.page("SIGNALIZATION");
            showsInfoUntilClosed(app, R.id.btnRGBInfo, "Info about \"RGB settings\"", back);
            app.page("ASYNC UID");
            showsInfoUntilClosed(app, R.id.btnPrefixInfo, "Info about \"Prefix\" & \"Suffix\" input", back);
        }
        // The suffix button shares its dialog title with the prefix one.
        showsInfoUntilClosed(app, R.id.btnSuffixInfo, "Info about \"Prefix\" & \"Suffix\" input", false);
    }

    /** Types into a box and presses the action key its keyboard shows. */
    private static void typeAndPressAction(App app, int id, String text) {
        EditText box = app.view(id);
        box.setText(text);
        // IME_MASK_ACTION keeps only the action id from the box's imeOptions, so the action sent
        // is the one its keyboard shows, such as Done.
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    @Test
    public void signalizationDoneMovesEveryBarAndSkipsNumbersAnIntCannotHold() {
        App app = App.launch().openReader().page("SIGNALIZATION");
        // 300 is capped at 255, the red bar's top, while 128 is taken as is.
        typeAndPressAction(app, R.id.txtRgbStringValue_Red, "300");
        typeAndPressAction(app, R.id.txtRgbStringValue_Green, "128");
        assertEquals(255, progress(app, R.id.seekBarR));
        assertEquals(128, progress(app, R.id.seekBarG));

        // 99999999999 is above Integer.MAX_VALUE (2147483647), so each of these bars stays at 0.
        int[] boxes = {R.id.txtRgbStringValue_Blue, R.id.txtRGBIntensity, R.id.txtVolumeIntensity};
        int[] bars = {R.id.seekBarB, R.id.seekBarRGBIntensity, R.id.seekBarVolumeIntensity};
        for (int i = 0; i < boxes.length; i++) {
            typeAndPressAction(app, boxes[i], "99999999999");
            assertEquals(0, progress(app, bars[i]));
        }
    }

    @Test
    public void configurationPagesWorkAfterTheConfigurationViewIsRebuilt() {
        App app = App.launch().openReader().page("SIGNALIZATION");
        FragmentManager manager = app.activity.getSupportFragmentManager();
        Fragment configuration = null;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ConfigurationFragment) configuration = fragment;
        }
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view at
        // once.
        manager.beginTransaction().detach(configuration).commitNow();
        manager.beginTransaction().attach(configuration).commitNow();
        // The button on the rebuilt page must still reach the reader and log its status.
        app.page("SIGNALIZATION").click(R.id.btnGreenLightON);
        assertTrue(app.lastLog().endsWith("GreenLedBlinkingTurnOn(): UFR_OK"));
    }

    @Test
    public void signalizationSignalsLightsVolumeAndRgb() {
        App app = App.launch().openReader().page("SIGNALIZATION");
        // Light row 4 and sound row 5, picked without a touch, are sent together by one button.
        app.pick(R.id.spnrSignalLight, 4, false).pick(R.id.spnrSignalSound, 5, false).click(R.id.btnBasicSignalization);
        assertTrue(app.lastLog().endsWith("ReaderUISignal(): UFR_OK"));
        // The red light call takes 1 to turn on and 0 to turn off, as its log lines show.
        String[] logs = {"GreenLedBlinkingTurnOn(): UFR_OK", "GreenLedBlinkingTurnOff(): UFR_OK",
                "UfrRedLightControl(1): UFR_OK", "UfrRedLightControl(0): UFR_OK"};
        int[] buttons = {R.id.btnGreenLightON, R.id.btnGreenLightOFF, R.id.btnRedLightON, R.id.btnRedLightOFF};
        for (int i = 0; i < buttons.length; i++) {
            app.click(buttons[i]);
            assertTrue(app.lastLog().endsWith(logs[i]));
        }

        // Done in the volume box moves its bar, capped at 100
        typeAndPressAction(app, R.id.txtVolumeIntensity, "150");
        assertEquals(100, progress(app, R.id.seekBarVolumeIntensity));
        app.click(R.id.btnSetVolumeIntensity);
        // The set button sends the bar's value, so the reader gets the capped 100.
        assertTrue(app.lastLog().endsWith("ReaderSoundVolume, sound_volume = 100 | status: UFR_OK"));

        // Enter in the red and green boxes, Done in the blue and intensity boxes, capped
        app.type(R.id.txtRgbStringValue_Red, "300");
        // A raw Enter key down on the red and green boxes does what the action key does on the
        // others.
        app.view(R.id.txtRgbStringValue_Red).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.type(R.id.txtRgbStringValue_Green, "128");
        app.view(R.id.txtRgbStringValue_Green).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        typeAndPressAction(app, R.id.txtRgbStringValue_Blue, "7");
        typeAndPressAction(app, R.id.txtRGBIntensity, "101");
        assertEquals(255, progress(app, R.id.seekBarR));
        assertEquals(128, progress(app, R.id.seekBarG));
        assertEquals(7, progress(app, R.id.seekBarB));
        assertEquals(100, progress(app, R.id.seekBarRGBIntensity));
        // Each box is rewritten with the value its bar took: 300 becomes "255", and 7 is padded to
        // "007".
        assertEquals("255", app.text(R.id.txtRgbStringValue_Red));
        assertEquals("007", app.text(R.id.txtRgbStringValue_Blue));
        // The preview background and a log line both carry the final R, G and B.
        assertEquals(Color.rgb(255, 128, 7), ((ColorDrawable) app.view(R.id.colorImageView).getBackground()).getColor());
        assertTrue(app.log().contains("R:[255], G:[128], B:[7]"));

        // Inactivity 400, duration 50 and omitted 5, with the enabled box ticked, go out in one
        // call.
        app.type(R.id.txtRGBInactivity, "400").type(R.id.txtRGBDuration, "50").type(R.id.txtRGBOmitted, "5");
        check(app, R.id.chkRGBEnabled, true).click(R.id.btnSetRGBConfiguration);
        assertTrue(app.lastLog().endsWith("UfrRgbLightControlRfPeriod status: UFR_OK"));
    }

    @Test
    public void rgbConfigurationChecksItsNumbers() {
        App app = App.launch().openReader().page("SIGNALIZATION");
        // With every box empty Inactivity is refused first; filling each field in turn moves the
        // refusal to the next, so the fields are checked in this order.
        refused(app, R.id.btnSetRGBConfiguration, "\"Inactivity\" value is not valid.");
        app.type(R.id.txtRGBInactivity, "400");
        refused(app, R.id.btnSetRGBConfiguration, "\"Duration\" value is not valid.");
        // "x" is not a number, so Omitted is refused even though the other two fields are valid.
        app.type(R.id.txtRGBDuration, "50").type(R.id.txtRGBOmitted, "x");
        refused(app, R.id.btnSetRGBConfiguration, "\"Omitted\" value is not valid.");
    }

    @Test
    public void tagEmulationWritesNdefAndStatusShowsWhatStartAndStopSet() {
        // Before the reader is opened the status read fails, and the mode field shows the failure
        // text.
        App app = App.launch().page("TAG EMULATION").click(R.id.btnGetEmulationStatus);
        assertEquals("Failed... try again.", app.text(R.id.txtReaderEmulationMode_TagEmulation));
        app.openReader().page("TAG EMULATION").click(R.id.btnWriteToEEPROM);
        assertTrue(app.lastLog().endsWith("WriteEmulationNdef(): UFR_OK"));
        app.click(R.id.btnWriteToRAM);
        assertTrue(app.lastLog().endsWith("WriteEmulationNdefRam(): UFR_OK"));

        int[] buttons = {R.id.btnTagEmulationStart_EEPROM, R.id.btnTagEmulationStop_EEPROM,
                R.id.btnTagEmulationStart_RAM, R.id.btnTagEmulationStop_RAM,
                R.id.btnTagEmulationStart_Combined, R.id.btnTagEmulationStop_Combined};
        // EEPROM and RAM starts both report the dedicated mode, only the combined start reports
        // TAG_EMU_COMBINED, and every stop disables emulation.
        String[] modes = {"TAG_EMU_DEDICATED", "TAG_EMU_DISABLED", "TAG_EMU_DEDICATED", "TAG_EMU_DISABLED",
                "TAG_EMU_COMBINED", "TAG_EMU_DISABLED"};
        for (int i = 0; i < buttons.length; i++) {
            app.click(buttons[i]).click(R.id.btnGetEmulationStatus);
            assertEquals(modes[i], app.text(R.id.txtReaderEmulationMode_TagEmulation));
            // Starts (even i) leave the emulation idle; stops (odd i) leave none.
            assertEquals(i % 2 == 0 ? "EMULATION_IDLE" : "EMULATION_NONE", app.text(R.id.txtReaderEmulationState_TagEmulation));
        }
        assertTrue(app.log().contains("CombinedModeEmulationStart(): UFR_OK"));
        assertTrue(app.log().contains("TagEmulationStopRam(): UFR_OK"));
    }

    @Test
    public void asyncUidSetThenGetGivesTheConfigurationBack() {
        App app = App.launch().openReader().page("ASYNC UID");
        check(app, R.id.chkSendEnabled, true);
        check(app, R.id.chkReverseByteOrder, true);
        // The prefix is typed in hex with 0x and the suffix in decimal; both are accepted.
        app.type(R.id.txtPrefix, "0x41").type(R.id.txtSuffix, "13").type(R.id.txtAsyncBaudrate, "115200").click(R.id.btnSetAsync);
        assertTrue(app.lastLog().endsWith("SetAsyncCardIdSendConfigEx(): UFR_OK"));

        // The boxes are changed and cleared before the get, so only values read back from the
        // reader can restore them.
        check(app, R.id.chkSendEnabled, false);
        check(app, R.id.chkReverseByteOrder, false);
        check(app, R.id.chkPrefixEnabled, true);
        app.type(R.id.txtPrefix, "").type(R.id.txtAsyncBaudrate, "").click(R.id.btnGetAsync);
        assertTrue(checked(app, R.id.chkSendEnabled));
        assertTrue(checked(app, R.id.chkReverseByteOrder));
        // Prefix enabled was unticked when the set ran, so the get unticks it again.
        assertFalse(checked(app, R.id.chkPrefixEnabled));
        // Read-back bytes show decimal with hex in brackets: 0x41 is 65, and 13 is 0x0D.
        assertEquals("65 (0x41)", app.text(R.id.txtPrefix));
        assertEquals("13 (0x0D)", app.text(R.id.txtSuffix));
        assertEquals("115200", app.text(R.id.txtAsyncBaudrate));
    }

    @Test
    public void asyncUidRefusesInvalidValues() {
        App app = App.launch().openReader().page("ASYNC UID");
        // The prefix and suffix are valid, so the baudrate "fast" is refused on its own.
        app.type(R.id.txtPrefix, "1").type(R.id.txtSuffix, "2").type(R.id.txtAsyncBaudrate, "fast");
        refused(app, R.id.btnSetAsync, "Async baudrate value is not valid!");
        // Prefix 200 is refused, but 0xFF passes, since the refusal then moves to the suffix,
        // whose 0xZZ has no hex digits.
        app.type(R.id.txtAsyncBaudrate, "9600").type(R.id.txtPrefix, "200");
        refused(app, R.id.btnSetAsync, "Prefix value is not valid!");
        app.type(R.id.txtPrefix, "0xFF").type(R.id.txtSuffix, "0xZZ");
        refused(app, R.id.btnSetAsync, "Suffix value is not valid!");
    }

    @Test
    public void antiCollisionListsCardsAndRfOnOffResetReachTheReader() {
        // Without an open reader the RF call still reaches the reader, which answers
        // UFR_PORT_NOT_OPENED.
        App app = App.launch().page("ANTI-COLLISION").click(R.id.btnAntiCollisionRFON);
        assertTrue(app.lastLog().endsWith("ReaderRfOn(): UFR_PORT_NOT_OPENED"));
        app.openReader().page("ANTI-COLLISION").click(R.id.btnAntiCollisionListCards);
        assertTrue(app.lastLog().endsWith("EnumCards(): UFR_ANTICOLLISION_DISABLED"));

        app.click(R.id.btnAntiCollisionEnable).click(R.id.btnGetAntiCollisionStatus);
        // The enabled field shows 1, and the card-selected field shows 0.
        assertEquals("1", app.text(R.id.txtAntiCollisionEnabled));
        assertEquals("0", app.text(R.id.txtAntiCollisionCardSelected));
        // Each card gets its own line: a two-digit number, a dot and its UID in hex.
        String cards = "01. 041A2B3C\n02. 04516273849" + "5A6\n03. 08112233445566778899\n";
        app.click(R.id.btnAntiCollisionListCards);
        assertEquals(cards, app.text(R.id.txtListCards));
        assertTrue(app.log().endsWith("EnumCards(): UFR_OK\nListCards(): UFR_OK"));

        app.click(R.id.btnAntiCollisionRFOFF);
        assertTrue(app.lastLog().endsWith("ReaderRfOff(): UFR_OK"));
        // With RF off the list comes back empty.
        app.click(R.id.btnAntiCollisionListCards);
        assertEquals("", app.text(R.id.txtListCards));
        app.click(R.id.btnAntiCollisionRFON);
        assertTrue(app.lastLog().endsWith("ReaderRfOn(): UFR_OK"));
        app.click(R.id.btnAntiCollisionListCards);
        assertEquals(cards, app.text(R.id.txtListCards));
        // A reset after RF off brings the same three cards back.
        app.click(R.id.btnAntiCollisionRFOFF).click(R.id.btnAntiCollisionRFRESET).click(R.id.btnAntiCollisionListCards);
        assertEquals(cards, app.text(R.id.txtListCards));
        assertTrue(app.log().contains("ReaderRfReset(): UFR_OK"));

        app.click(R.id.btnAntiCollisionDisable).click(R.id.btnGetAntiCollisionStatus);
        assertEquals("0", app.text(R.id.txtAntiCollisionEnabled));
    }

    @Test
    public void autosleepEntersAndLeavesSleepAndKeepsItsSeconds() {
        App app = App.launch().openReader().page("AUTOSLEEP").click(R.id.btnEnterSleep);
        // Opening again reads the device info, so the sleep mode field shows SLEEP MODE.
        app.openReader();   // reads the device info again
        assertEquals("SLEEP MODE", app.text(R.id.txtReaderSleepMode));
        app.page("AUTOSLEEP").click(R.id.btnLeaveSleep);
        assertTrue(app.lastLog().endsWith("UfrLeaveSleepMode(): UFR_OK"));
        App.selectTab(app.view(R.id.tabLayout), "DEVICE");
        // Only the device info button reads the mode again, and it is now back to normal.
        app.click(R.id.btnGetReaderInfo);
        assertEquals("NORMAL/EMULATION MODE", app.text(R.id.txtReaderSleepMode));

        app.page("AUTOSLEEP").type(R.id.txtAutoSleep, "200").click(R.id.btnSetAutoSleep);
        assertTrue(app.lastLog().endsWith("AutoSleepSet(): UFR_OK"));
        app.type(R.id.txtAutoSleep, "").click(R.id.btnGetAutoSleep);
        assertEquals("200", app.text(R.id.txtAutoSleep));

        // 256 is above the range, -1 below it, and "ten" is not a number; each gets the same toast
        // and no reader call.
        for (String bad : new String[]{"256", "-1", "ten"}) {
            app.type(R.id.txtAutoSleep, bad);
            refused(app, R.id.btnSetAutoSleep, "Autosleep seconds value not valid. Valid values are 0-255.");
        }
    }

    @Test
    public void readerKeysLockUnlockAndWrite() {
        App app = App.launch().openReader().page("READER KEYS");
        // While the keys are locked, a key write is logged as UFR_KEYS_LOCKED.
        app.type(R.id.txtPassword, "12345678").click(R.id.btnLockReader);
        assertTrue(app.lastLog().endsWith("ReaderKeysLock(): UFR_OK"));
        app.type(R.id.txtReaderKey, "FFFFFFFFFFFF").click(R.id.btnWriteReaderKey);
        assertTrue(app.lastLog().endsWith("ReaderKeyWrite(): UFR_KEYS_LOCKED"));
        // A different password fails, and the keys stay locked until the right one unlocks them.
        app.type(R.id.txtPassword, "87654321").click(R.id.btnUnlockReader);
        assertTrue(app.lastLog().endsWith("ReaderKeysUnlock(): UFR_WRONG_PASSWORD"));
        app.type(R.id.txtPassword, "12345678").click(R.id.btnUnlockReader);
        assertTrue(app.lastLog().endsWith("ReaderKeysUnlock(): UFR_OK"));
        app.click(R.id.btnWriteReaderKey);
        assertTrue(app.lastLog().endsWith("ReaderKeyWrite(): UFR_OK"));

        // The touch lets the type spinner's listener run; a 16-byte key for type row 1 and slot 15
        // goes through uFR_int_DesfireWriteKey.
        app.pick(R.id.spnrReaderKeyType, 1, true).pick(R.id.spnrReaderKeyIndex, 15, false);
        app.type(R.id.txtReaderKey, "00112233445566778899AABBCCDDEEFF").click(R.id.btnWriteReaderKey);
        assertTrue(app.lastLog().endsWith("uFR_int_DesfireWriteKey(): UFR_OK"));

        // Picking 3K3DES after a touch logs the type and cuts the slot list to 10 rows, so 9 is
        // the last slot.
        app.pick(R.id.spnrReaderKeyType, 4, true);
        assertTrue(app.log().contains("Selected Key Type: 3K3DES"));
        assertEquals(10, ((Spinner) app.view(R.id.spnrReaderKeyIndex)).getCount());
        app.pick(R.id.spnrReaderKeyIndex, 9, false);
        app.type(R.id.txtReaderKey, "00112233445566778899AABBCCDDEEFF0011223344556677").click(R.id.btnWriteReaderKey);
        assertTrue(app.lastLog().endsWith("uFR_int_DesfireWriteKey(): UFR_OK"));
    }

    @Test
    public void readerKeyLengthChecksPerTypeAndSlotRange() {
        App app = App.launch().openReader().page("READER KEYS");
        String[] toasts = {"CRYPTO1 key must be 6 hex bytes long!", "AES key must be 16 hex bytes long!",
                "DES key must be 8 hex bytes long!", "2K3DES key must be 16 hex bytes long!",
                "3K3DES key must be 24 hex bytes long!"};
        // Seven bytes fit none of the five types, and each type names its own length: CRYPTO1 6,
        // AES 16, DES 8, 2K3DES 16, 3K3DES 24.
        app.type(R.id.txtReaderKey, "00112233445566");
        for (int type = 0; type < toasts.length; type++) {
            app.pick(R.id.spnrReaderKeyType, type, false);
            refused(app, R.id.btnWriteReaderKey, toasts[type]);
        }
        // 3K3DES chosen without a touch keeps the 16-slot list; the reader has 10 slots for it
        app.pick(R.id.spnrReaderKeyIndex, 12, false);
        app.type(R.id.txtReaderKey, "00112233445566778899AABBCCDDEEFF0011223344556677").click(R.id.btnWriteReaderKey);
        // Slot 12 gets past the app, and the reader rejects it.
        assertTrue(app.lastLog().endsWith("uFR_int_DesfireWriteKey(): UFR_KEY_SLOT_OUT_OF_RANGE"));
    }

    @Test
    public void baudrateSetsUartSpeedsAndCardSpeedsComeBackIntoTheSpinners() {
        App app = App.launch().openReader().page("BAUDRATE");
        app.pick(R.id.spnrNewReaderBaudrate, 4, false).click(R.id.btnSetNewBaudrate);
        // Row 4 of the new baudrate spinner is logged as 115200 after SetUartSpeed.
        assertTrue(app.log().endsWith("SetUartSpeed(): UFR_OK\nBaudrate: 115200"));
        app.pick(R.id.spnrReaderType_Baudrate, 1, false).click(R.id.btnSetDefaultBaudrate);
        assertTrue(app.lastLog().endsWith("SetDefaultUartSpeed(): UFR_OK"));

        // TX row 2 and RX row 3 are set permanently, then both spinners are reset to 0, so only
        // the get can put 2 and 3 back.
        app.pick(R.id.spnrCardTxBaudrate, 2, false).pick(R.id.spnrCardRxBaudrate, 3, false).click(R.id.btnSetCardBaudrate);
        assertTrue(app.lastLog().endsWith("SetSpeedPermanently(): UFR_OK"));
        app.pick(R.id.spnrCardTxBaudrate, 0, false).pick(R.id.spnrCardRxBaudrate, 0, false).click(R.id.btnGetCardBaudrate);
        assertEquals(2, selected(app, R.id.spnrCardTxBaudrate));
        assertEquals(3, selected(app, R.id.spnrCardRxBaudrate));
        assertTrue(app.lastLog().endsWith("GetSpeedParameters(): UFR_OK"));
    }
}
