/*
 * Drives the DEVICE tab: picking a reader type, ticking connection arguments, opening the reader
 * and reading device info, including the retry buttons shown after a failed read. Type picks made
 * after a touch change which holders show. Argument rows are toggled through dropdown views from
 * the spinner's adapter and read back as StateVO items, with row 0 holding the summary.
 */
package com.galriro.ufrandroidtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.galriro.uFCoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    private static int visibility(App app, int id) {
        return app.view(id).getVisibility();
    }

    /** Ticks or unticks an argument row as the spinner's dropdown shows it. */
    private static void tick(App app, int row, boolean checked) {
        Spinner spinner = app.view(R.id.spnrReaderArgs);
        // With no view to reuse, getDropDownView builds the row's view, and ticking its checkbox
        // updates the row as a user's tick would.
        View item = spinner.getAdapter().getDropDownView(row, null, spinner);
        ((CheckBox) item.findViewById(R.id.checkbox)).setChecked(checked);
    }

    private static StateVO row(App app, int row) {
        return (StateVO) ((Spinner) app.view(R.id.spnrReaderArgs)).getAdapter().getItem(row);
    }

    @Test
    public void openReaderWithTypeAndArgumentsThenReadsDeviceInfo() {
        App app = App.launch();
        // Row 3 picked with a touch shows the port, interface and argument holders; row 1 hides
        // the first two.
        app.pick(R.id.spnrReaderType, 3, true);
        assertEquals(View.VISIBLE, visibility(app, R.id.portNameHolder));
        assertEquals(View.VISIBLE, visibility(app, R.id.readerInterfaceHolder));
        assertEquals(View.VISIBLE, visibility(app, R.id.readerArgsHolder));
        app.pick(R.id.spnrReaderType, 1, true);
        assertEquals(View.GONE, visibility(app, R.id.portNameHolder));
        assertEquals(View.GONE, visibility(app, R.id.readerInterfaceHolder));
        assertEquals(View.VISIBLE, visibility(app, R.id.readerArgsHolder));
        assertTrue(app.log().contains("Selected Reader Type: Reader type 1"));

        tick(app, 2, true);
        tick(app, 10, true);
        app.click(R.id.btnReaderOpen);

        // The open line holds four " | "-separated fields, here 1, an empty port name, 2 and the
        // arguments from rows 2 and 10.
        assertTrue(app.log(), app.log().contains("ReaderOpenEx: 1 |  | 2 | RESET=SOFT BAUDRATE=57600 \nStatus: UFR_OK"));
        assertEquals("SIM00001", app.text(R.id.txtReaderSerialNumber));
        assertEquals(View.VISIBLE, visibility(app, R.id.deviceInfoHolder));
    }

    @Test
    public void openOnlineReaderPassesTheTypedPortName() {
        App app = App.launch();
        // The typed port name fills the second field of the open line.
        app.pick(R.id.spnrReaderType, 3, true).type(R.id.txtReaderPortName, "ttyUSB0").click(R.id.btnReaderOpen);
        assertTrue(app.log(), app.log().contains("ReaderOpenEx: 0 | ttyUSB0 | 2 | \nStatus: UFR_OK"));
    }

    @Test
    public void selectionWithoutTouchLeavesTheHoldersAlone() {
        App app = App.launch();
        // Without a touch the holders stay hidden, and the open sends 0, no port name and no
        // arguments.
        app.pick(R.id.spnrReaderType, 3, false);
        assertEquals(View.GONE, visibility(app, R.id.portNameHolder));
        app.click(R.id.btnReaderOpen);
        assertTrue(app.log(), app.log().contains("ReaderOpenEx: 0 |  | 2 | \nStatus: UFR_OK"));
    }

    @Test
    public void readerArgumentsAllowOneRowPerGroupAndSummariseInRowZero() {
        App app = App.launch();
        app.pick(R.id.spnrReaderType, 1, true);
        // Rows 1 and 3, rows 5 and 8, and rows 9 and 12 each share a group, so the second tick in
        // each pair is refused.
        tick(app, 1, true);
        tick(app, 3, true);           // same group as row 1: refused
        tick(app, 5, true);
        tick(app, 8, true);           // same group as row 5: refused
        tick(app, 9, true);
        tick(app, 12, true);          // same group as row 9: refused
        assertFalse(row(app, 3).isSelected());
        assertFalse(row(app, 8).isSelected());
        assertFalse(row(app, 12).isSelected());
        // Row 0 lists the accepted arguments, one per line, in row order.
        assertEquals("RESET=NONE\nRESET_LINE=RTS_LOW\nBAUDRATE=9600\n", row(app, 0).getTitle());

        // Unticking row 1 frees its group for row 3; once every row is unticked, row 0 reads NO
        // ARGUMENTS.
        tick(app, 1, false);          // frees the group
        tick(app, 3, true);
        assertTrue(row(app, 3).isSelected());
        tick(app, 3, false);
        tick(app, 5, false);
        tick(app, 9, false);
        assertEquals("NO ARGUMENTS", row(app, 0).getTitle());
    }

    @Test
    public void readDeviceInfoFillsIdentityAndState() {
        App app = App.launch().openReader();
        app.click(R.id.btnGetReaderInfo);
        assertEquals("SIM00001", app.text(R.id.txtReaderSerialNumber));
        assertEquals("µFR Nano Plus", app.text(R.id.txtReaderType));
        assertEquals("01.05", app.text(R.id.txtReaderHW));
        assertEquals("5.0.12", app.text(R.id.txtReaderFW));
        assertEquals("PCD_MGR_14443A_POLLING", app.text(R.id.txtReaderState));
        assertEquals("TAG_EMU_DISABLED", app.text(R.id.txtReaderEmulationMode));
        assertEquals("EMULATION_NONE", app.text(R.id.txtReaderEmulationState));
        assertEquals("NORMAL/EMULATION MODE", app.text(R.id.txtReaderSleepMode));
        assertEquals(View.VISIBLE, visibility(app, R.id.deviceStatusHolder));
        assertEquals(View.GONE, visibility(app, R.id.btnRetryReaderSerial));
        assertTrue(app.log().contains("GetReaderStatus(): UFR_OK"));
    }

    @Test
    public void failedReadsClearTheirFieldsAndEachRetryButtonReReadsItsOwnValue() {
        App app = App.launch();
        // With no open reader every read fails: each field is empty, each retry button shows, and
        // the failure is logged.
        app.click(R.id.btnGetReaderInfo);
        int[] retries = {R.id.btnRetryReaderSerial, R.id.btnRetryReaderType, R.id.btnRetryReaderHardware,
                R.id.btnRetryReaderFirmware};
        int[] fields = {R.id.txtReaderSerialNumber, R.id.txtReaderType, R.id.txtReaderHW, R.id.txtReaderFW};
        String[] values = {"SIM00001", "µFR Nano Plus", "01.05", "5.0.12"};
        for (int i = 0; i < retries.length; i++) {
            assertEquals(View.VISIBLE, visibility(app, retries[i]));
            assertEquals("", app.text(fields[i]));
        }
        assertEquals("", app.text(R.id.txtReaderState));
        assertTrue(app.log().contains("GetReaderSerialNumber(): UFR_PORT_NOT_OPENED"));

        // the reader comes up without the app opening it again
        assertEquals(0, new uFCoder(app.activity).ReaderOpen());
        // Each retry fills only its own field and hides only its own button; the later ones stay
        // empty and shown.
        for (int i = 0; i < retries.length; i++) {
            app.click(retries[i]);
            assertEquals(values[i], app.text(fields[i]));
            assertEquals(View.GONE, visibility(app, retries[i]));
            for (int j = i + 1; j < retries.length; j++) {
                assertEquals(View.VISIBLE, visibility(app, retries[j]));
                assertEquals("", app.text(fields[j]));
            }
        }
        assertTrue(app.log().endsWith("GetBuildNumber(): UFR_OK"));
    }
}
