/*
 * Stand-in for SplashScreen of the NetBeans MIDP components library, which no package registry
 * serves. Written from GTune's calls alone: a Canvas that paints its image and its text, and hands
 * DISMISS_COMMAND and itself to its command listener when its timeout runs out, or at once on a
 * key press.
 */
package org.netbeans.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas
{
    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

    private final Display display;
    private CommandListener commandListener;
    private Image image;
    private String text;
    private int timeout;
    private Timer timer;

    public SplashScreen(Display display)
    {
        this.display = display;
    }

    public void setCommandListener(CommandListener commandListener)
    {
        super.setCommandListener(commandListener);
        this.commandListener = commandListener;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * @param timeout milliseconds from showing until the splash dismisses itself
     */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    protected void paint(Graphics g)
    {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0x000000);
        if (image != null) {
            g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (text != null) {
            g.drawString(text, width / 2, height - 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    protected void showNotify()
    {
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                dismiss();
            }
        }, timeout);
    }

    protected void hideNotify()
    {
        timer.cancel();
    }

    protected void keyPressed(int keyCode)
    {
        dismiss();
    }

    /**
     * Hands DISMISS_COMMAND to the command listener on the display's event thread.
     */
    private void dismiss()
    {
        display.callSerially(new Runnable()
        {
            public void run()
            {
                commandListener.commandAction(DISMISS_COMMAND, SplashScreen.this);
            }
        });
    }
}
