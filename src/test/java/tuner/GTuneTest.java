/*
 * Drives the GTune MIDlet end to end in a headless emulator and checks what it shows and what it
 * plays. Each test begins in start(), which deletes the recorded WAV, launches the MIDlet and
 * keeps the MIDlet and its DisplayAccess in fields. The helpers build on each other: waitFor polls
 * the current screen, dismissSplash uses it to get from the splash to the list, and pick and
 * checkAlert act on that list. Sound checks read the WAV file back and measure its pitch with
 * pitchPlayed.
 */
package tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.netbeans.microedition.lcdui.SplashScreen;

/**
 * Starts GTune in MicroEmulator's headless runner, as the host does, and works it through the
 * display as a user would. The test JVM plays into the stand-in sound card stubs/asound.conf
 * (set in pom.xml), which writes what is played to target/sound.wav.
 */
public class GTuneTest
{
    /**
     * Deleted before each launch and before each action whose sound is measured, so the file's
     * length and content come only from players started afterwards.
     */
    private static final File WAV = new File("target/sound.wav");

    private GTune midlet;
    private DisplayAccess display;

    @Before
    public void start() throws Exception
    {
        // Players of an earlier MIDlet keep writing to the deleted file; a new player makes a new one.
        WAV.delete();
        // Runs the MIDlet in the emulator and returns; the MIDlet stays the current one, which the
        // next two lines rely on.
        Headless.main(new String[] {"--usesystemclassloader", "tuner.GTune"});
        midlet = (GTune) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    private Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Polls every 20 ms until the current displayable is of the given type or the time runs out,
     * then fails with the screen actually shown.
     */
    private Displayable waitFor(Class<?> type, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!type.isInstance(current()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("showing " + current(), type.isInstance(current()));
        return current();
    }

    private List dismissSplash() throws InterruptedException
    {
        // Waiting for the splash first makes sure the key press reaches it, not a screen shown
        // before it.
        waitFor(SplashScreen.class, 2000);
        // The splash dismisses itself on any key press, so the code passed only has to count as a
        // key.
        display.keyPressed(-5);
        return (List) waitFor(List.class, 1000);
    }

    private void pick(Command command) throws InterruptedException
    {
        // The list from dismissSplash is passed as the source, as the display would pass it.
        display.commandAction(command, dismissSplash());
    }

    /** Shows the alert that command opens, checks it, dismisses it and checks that the list returns. */
    private void checkAlert(Command command, String title, String text) throws InterruptedException
    {
        pick(command);
        Alert alert = (Alert) waitFor(Alert.class, 1000);
        assertEquals(title, alert.getTitle());
        assertEquals(text, alert.getString());
        assertEquals(Alert.FOREVER, alert.getTimeout());
        // Dismissing must hand control back to the MIDlet, which the next check shows by requiring
        // the very list GTune exposes.
        display.commandAction(Alert.DISMISS_COMMAND, alert);
        assertSame(midlet.getList(), waitFor(List.class, 1000));
    }

    /**
     * Waits for a second of sound in the stand-in's WAV file and gives the pitch of its second
     * half (after the note's attack): the shortest lag at which the left channel comes close to
     * its best match with itself (autocorrelation), which overtones don't mislead.
     */
    private static double pitchPlayed() throws Exception
    {
        int header = 44, second = 44100 * 4; // 16-bit stereo at 44100 Hz
        long end = System.currentTimeMillis() + 5000;
        while (WAV.length() < header + second && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Half a second of frames (88200 bytes), read from the second half of the first second,
        // past the header.
        byte[] data = new byte[second / 2];
        try (RandomAccessFile file = new RandomAccessFile(WAV, "r")) {
            file.seek(header + second / 2);
            file.readFully(data);
        }
        // Four bytes per stereo frame give 22050 left-channel samples; the right channel's two
        // bytes are skipped.
        short[] left = new short[data.length / 4];
        int peak = 0;
        for (int i = 0; i < left.length; i++) {
            // Little-endian: the low byte is masked to stay unsigned, while the high byte keeps
            // its sign.
            left[i] = (short) ((data[4 * i] & 0xff) | (data[4 * i + 1] << 8));
            peak = Math.max(peak, Math.abs(left[i]));
        }
        // Without real signal the correlation peaks would be noise, so a near-silent file fails
        // here.
        assertTrue("silent, peak " + peak, peak > 500);
        int longest = 1000; // periods of 20 to 1000 samples: 44 Hz to 2205 Hz
        // Two extra slots so that lag 1001 exists, letting the search below compare lag 1000 with
        // its right neighbour.
        double[] match = new double[longest + 2];
        double best = 0;
        for (int lag = 20; lag <= longest + 1; lag++) {
            // The bound depends on the longest lag, not the current one, so every lag sums the
            // same 21049 products and the sums compare fairly.
            for (int i = 0; i + longest + 1 < left.length; i++) {
                match[lag] += left[i] * left[i + lag];
            }
            best = Math.max(best, match[lag]);
        }
        // Starting at 21 keeps lag - 1 at 20 or above, the first lag that was computed.
        int lag = 21;
        // Takes the first lag that is a local maximum and within 90% of the best; for a 440 Hz
        // tone the period is about 100.2 samples, so lag 100 gives 441 Hz, inside the test's
        // tolerance of 10.
        while (match[lag] < 0.9 * best || match[lag] < match[lag - 1] || match[lag] < match[lag + 1]) {
            lag++;
        }
        return 44100.0 / lag;
    }

    @Test
    public void startShowsSplashWithImageAndText() throws Exception
    {
        waitFor(SplashScreen.class, 2000);
        assertTrue(display.isFullScreenMode());
        // The overridden Graphics records the last image and string the splash draws, so the test
        // checks what paint passes and not pixels.
        final Object[] drawn = new Object[2];
        display.paint(new Graphics()
        {
            public void drawImage(Image image, int x, int y, int anchor)
            {
                drawn[0] = image;
            }

            public void drawString(String text, int x, int y, int anchor)
            {
                drawn[1] = text;
            }
        });
        assertSame(midlet.getImage(), drawn[0]);
        assertTrue(midlet.getImage().getWidth() > 0);
        assertEquals("\u00a9 Jane Doe 2009", drawn[1]);
    }

    @Test
    public void startPlaysStartUpNote() throws Exception
    {
        assertEquals(440, pitchPlayed(), 10);
    }

    @Test
    public void splashTimeoutShowsStringList() throws Exception
    {
        // Taken before the splash wait so the elapsed time covers the splash's whole timeout.
        long shown = System.currentTimeMillis();
        waitFor(SplashScreen.class, 2000);
        List list = (List) waitFor(List.class, 7000);
        assertTrue(System.currentTimeMillis() - shown >= 4500);
        assertEquals("Guitar Tuner v.0.1", list.getTitle());
        String[] strings = {"6th String - E", "5th String - A", "4th String - D", "3rd String - G", "2nd String - B", "1st String - E"};
        assertEquals(strings.length, list.size());
        for (int i = 0; i < strings.length; i++) {
            assertEquals(strings[i], list.getString(i));
        }
    }

    @Test
    public void keyPressDismissesSplashAtOnce() throws Exception
    {
        assertSame(midlet.getList(), dismissSplash());
    }

    @Test
    public void choosingStringPlaysItsNote() throws Exception
    {
        List list = dismissSplash();
        // Index 1 is the "5th String - A" entry, so the test expects 110 Hz.
        list.setSelectedIndex(1, true);
        // Deleted after the start-up note so the measured pitch comes from the chosen string
        // alone.
        WAV.delete();
        display.commandAction(List.SELECT_COMMAND, list);
        assertEquals(110, pitchPlayed(), 3);
        // Choosing again closes the player that still plays, so that it holds no device.
        Field player = GTune.class.getDeclaredField("midiPlayer");
        player.setAccessible(true);
        Player played = (Player) player.get(midlet);
        display.commandAction(List.SELECT_COMMAND, list);
        assertEquals(Player.CLOSED, played.getState());
    }

    @Test
    public void testAudioShowsCapabilitiesUntilDismissed() throws Exception
    {
        checkAlert(midlet.getOkCommand(), "Audio Capabilities", "null-microedition.media.version\n"
            + "null-supports.mixing\nnull-supports.audio.capture\nnull-supports.recording\nnull-audio.encodings");
    }

    @Test
    public void aboutShowsAboutUntilDismissed() throws Exception
    {
        checkAlert(midlet.getOkCommand1(), "About",
            "Guitar Tuner v.0.1\nThis app is absolutely free. \nemail : jane.doe@mail.example");
    }

    @Test
    public void exitDestroysMidlet() throws Exception
    {
        pick(midlet.getExitCommand());
        // After exit, the emulator's current MIDlet is no longer a GTune.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GTune);
    }

    @Test
    public void pauseThenStartResumesWithoutNoteOrSplash() throws Exception
    {
        List list = dismissSplash();
        // A fresh delete means any WAV file that shows up later was made by a player started on
        // resume.
        WAV.delete();
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        access.startApp();
        // Gives any splash or player that the resume might start time to appear before the two
        // checks.
        Thread.sleep(500);
        assertSame(list, current());
        assertFalse("a new player started", WAV.exists());
    }
}
