package tuner;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SplashScreen;

public class GTune extends MIDlet implements CommandListener
{
    /**
     * The entries are read by index 0 to 4 in getAlert1, and their order here sets the line order
     * of that alert.
     */
    private String[] capabilityKeys =
    {
        "microedition.media.version",
        "supports.mixing",
        "supports.audio.capture",
        "supports.recording",
        "audio.encodings"
    };

    private Player midiPlayer = null;
    private VolumeControl vol = null;
    private boolean midletPaused = false;
    private Command okCommand1;
    
    /**
     * The  GTune constructor.
     */
    public GTune()
    {
    }

    /**
     * Initilizes the application.
     * It is called only once when the MIDlet is started. The method is called before the startMIDlet method.
     */
    private void initialize()
    {

    }

    /**
     * Plays the start-up note and shows the splash screen.
     */
    public void startMIDlet()
    {
        // Any failure is caught here, such as a missing resource, no MIDI support, or a null
        // VolumeControl making setLevel throw. The splash screen below is therefore still shown
        // without sound.
        try {
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/note.mid"), "audio/midi");
            // Prefetching before start acquires the resources up front, so start can begin
            // playback with less delay.
            midiPlayer.prefetch();

            vol = (VolumeControl) midiPlayer.getControl("VolumeControl");
            // VolumeControl levels run from 0 to 100, so this plays at full volume.
            vol.setLevel(100);

            midiPlayer.start();

        } catch(Exception e) {
            e.printStackTrace();
        }

        // With no alert, the splash replaces the current screen at once.
        switchDisplayable(null, getSplashScreen());
    }

    /**
     * Performs an action assigned to the loaded form resume event.
     */
    public void resumeMIDlet()
    {

    }

    /**
     * Switches a current displayable in a display. The display instance is taken from getDisplay method. This method is used by all forms for switching displayables.
     * @param alert the Alert which is temporarily set to the display; if null, then nextDisplayable is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable)
    {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable)
    {
        // Commands are matched by object identity, and both okCommand and okCommand1 have type OK,
        // so their labels alone tell them apart for the user. Each branch must compare against the
        // field set by its getter.
        if (displayable == list) {
            if (command == List.SELECT_COMMAND) {
                listAction();
            }
            else if (command == exitCommand) {
                exitMIDlet();
            }
            else if (command == okCommand) {
                switchDisplayable(getAlert1(), getList());
            }
            else if (command == okCommand1) {
                switchDisplayable(getAlert(), getList());
            }
        }
        else if (displayable == splashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
                switchDisplayable (null, getList());
            }
        }
    }

    //<editor-fold defaultstate="collapsed" desc=" Generated Fields ">
    private SplashScreen splashScreen;
    private Alert alert1;
    private Alert alert;
    private List list;
    private Image image;

    //</editor-fold>

    /**
     * Returns an initiliazed instance of splashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getSplashScreen()
    {
        // Each getter builds its component on first call and returns the same instance afterwards.
        if (splashScreen == null)
        {
            splashScreen = new SplashScreen(getDisplay());
            splashScreen.setTitle("");
            // Registering this MIDlet routes the splash's DISMISS_COMMAND to commandAction, which
            // then opens the string list.
            splashScreen.setCommandListener(this);
            splashScreen.setFullScreenMode(true);
            splashScreen.setImage(getImage());
            splashScreen.setText("\u00a9 Jane Doe 2009");
            // The timeout is in milliseconds, so 5000 means the splash dismisses itself after 5
            // seconds.
            splashScreen.setTimeout(5000);
        }
        return splashScreen;
    }



    /**
     * Returns an initialized instance of image component.
     * @return the initialized component instance
     */
    public Image getImage()
    {
        if (image == null)
        {
            try
            {
                image = Image.createImage("/logobig.png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return image;
    }

    private Image image1;


    /**
     * Returns an initialized instance of image1 component.
     * @return the initialized component instance
     */
    public Image getImage1()
    {
        if (image1 == null) {
            try {
                image1 = Image.createImage("/logosmall.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image1;
    }

    /**
     * Returns an initialized instance of alert component.
     * @return the initialized component instance
     */
    public Alert getAlert()
    {
        if (alert == null)
        {
            alert = new Alert("About", "Guitar Tuner v.0.1\nThis app is absolutely free. \nemail : jane.doe@mail.example", null, null);
            // FOREVER keeps the alert up until the user dismisses it. switchDisplayable then shows
            // the list it was paired with.
            alert.setTimeout(Alert.FOREVER);
        }
        return alert;
    }

    /**
     * Returns an initialized instance of alert1 component.
     * @return the initialized component instance
     */
    public Alert getAlert1()
    {
        if (alert1 == null)
        {
            // Each line reads "value-key". A property the platform does not define comes back null
            // and appears as "null-key".
            alert1 = new Alert("Audio Capabilities", System.getProperty(capabilityKeys[0])+"-"+capabilityKeys[0]+"\n"+System.getProperty(capabilityKeys[1])+"-"+capabilityKeys[1]+"\n"+System.getProperty(capabilityKeys[2])+"-"+capabilityKeys[2]+"\n"+System.getProperty(capabilityKeys[3])+"-"+capabilityKeys[3]+"\n"+System.getProperty(capabilityKeys[4])+"-"+capabilityKeys[4], null, null);
            // As with the About alert, this stays up until the user dismisses it.
            alert1.setTimeout(Alert.FOREVER);
        }
        return alert1;
    }

    /**
     * Returns an initialized instance of list component.
     * @return the initialized component instance
     */
    public List getList()
    {
        if (list == null) {
            // IMPLICIT makes picking an entry fire List.SELECT_COMMAND, which commandAction passes
            // to listAction.
            list = new List("Guitar Tuner v.0.1", List.IMPLICIT);
            list.append("6th String - E", null);
            list.append("5th String - A", null);
            list.append("4th String - D", null);
            list.append("3rd String - G", null);
            list.append("2nd String - B", null);
            list.append("1st String - E", null);
            list.addCommand(getExitCommand());
            list.addCommand(getOkCommand());
            list.addCommand(getOkCommand1());
            list.setCommandListener(this);
            list.setFitPolicy(Choice.TEXT_WRAP_OFF);
            // The array needs one flag per entry, six here. All false leaves no string marked.
            list.setSelectedFlags(new boolean[] { false, false, false, false, false, false });
        }
        return list;
    }

    /**
     * Performs an action assigned to the selected list element in the list component.
     */
    public void listAction() {
        // The selected entry is matched by its exact text, so these literals must stay identical
        // to the labels appended in getList. Any other text does nothing.
        String selectedString = getList().getString(getList().getSelectedIndex());
        if (selectedString != null) {
            if (selectedString.equals("6th String - E")) {
                E();
            }
            else if (selectedString.equals("5th String - A")) {
                A();
            }
            else if (selectedString.equals("4th String - D")) {
                D();
            }
            else if (selectedString.equals("3rd String - G")) {
                G();
            }
            else if (selectedString.equals("2nd String - B")) {
                B();
            }
            else if (selectedString.equals("1st String - E")) {
                EE();
           }
        }
    }

    //<editor-fold defaultstate="collapsed" desc=" Generated Methods ">
    /**
     * Returns an initialized instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand()
    {
        if (exitCommand == null)
        {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    private Command okCommand;
    private Command exitCommand;

    /**
     * Returns an initialized instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand()
    {
        if (okCommand == null)
        {
            okCommand = new Command("Test Audio", Command.OK, 0);
        }
        return okCommand;
    }

    /**
     * Returns an initialized instance of okCommand1 component.
     * @return the initialized component instance
     */
    public Command getOkCommand1()
    {
        if (okCommand1 == null)
        {
            okCommand1 = new Command("About", Command.OK, 0);
        }
        return okCommand1;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay()
    {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet()
    {
        // The current screen is cleared before the MIDlet reports that it is destroyed.
        switchDisplayable (null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp()
    {
        // midletPaused separates the first start from a return after pauseApp. Only the first
        // start runs initialize and startMIDlet, so the start-up note and splash are not repeated
        // on resume.
        if (midletPaused) {
            resumeMIDlet ();
        } else {
            initialize ();
            startMIDlet ();
        }
        // Cleared on both paths so a later pauseApp/startApp cycle is again treated as a resume.
        midletPaused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp()
    {
        midletPaused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional)
    {
        if (midiPlayer != null) {
            midiPlayer.close();
        }
    }
    //</editor-fold>

    public void E()
    {
        // Each tap closes the previous player, which releases its resources and stops its note,
        // then creates a new player for the string's file and stores it in midiPlayer. The player
        // is prefetched, set to full volume and started. Failures are only printed, so the list
        // stays usable.
        try {
            if (midiPlayer != null) {
                midiPlayer.close();
            }
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/e.mid"), "audio/midi");
            midiPlayer.prefetch();

            vol = (VolumeControl) midiPlayer.getControl("VolumeControl");
            vol.setLevel(100);

            midiPlayer.start();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void A()
    {
        try {
            // Same steps as E, using /a.mid.
            if (midiPlayer != null) {
                midiPlayer.close();
            }
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/a.mid"), "audio/midi");
            midiPlayer.prefetch();

            vol = (VolumeControl) midiPlayer.getControl("VolumeControl");
            vol.setLevel(100);

            midiPlayer.start();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void D()
    {
        try {
            // Same steps as E, using /d.mid.
            if (midiPlayer != null) {
                midiPlayer.close();
            }
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/d.mid"), "audio/midi");
            midiPlayer.prefetch();

            vol = (VolumeControl) midiPlayer.getControl("VolumeControl");
            vol.setLevel(100);

            midiPlayer.start();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void G()
    {
        try {
            // Same steps as E, using /g.mid.
            if (midiPlayer != null) {
                midiPlayer.close();
            }
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/g.mid"), "audio/midi");
            midiPlayer.prefetch();

            vol = (VolumeControl) midiPlayer.getControl("VolumeControl");
            vol.setLevel(100);

            midiPlayer.start();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void B()
    {
        try {
            // Same steps as E, using /b.mid.
            if (midiPlayer != null) {
                midiPlayer.close();
            }
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/b.mid"), "audio/midi");
            midiPlayer.prefetch();

            vol = (VolumeControl) midiPlayer.getControl("VolumeControl");
            vol.setLevel(100);

            midiPlayer.start();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void EE()
    {
        try {
            // Same steps as E, using /ee.mid. It is reached from the "1st String - E" entry.
            if (midiPlayer != null) {
                midiPlayer.close();
            }
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/ee.mid"), "audio/midi");
            midiPlayer.prefetch();

            vol = (VolumeControl) midiPlayer.getControl("VolumeControl");
            vol.setLevel(100);

            midiPlayer.start();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
