/*
 * Runs the application: startApp loads saved settings into the canvas, shows the canvas and starts
 * a repaint loop. pauseApp and quit write game state back through GameSettings before the
 * application pauses or ends.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class LockNLoadROW extends MIDlet implements GameConstants
{
	RepaintTask repaintTask = new RepaintTask();
	Timer timer = new Timer();
	
	static LockNLoadROW instance;

	GameCanvas canvas = new GameCanvas();
	Thread worker = new Thread();

	public LockNLoadROW()
	{
		// This must be set before startApp, because GameSettings and MenuScreen reach the canvas
		// through instance.
		instance = this;
	}

	public void startApp()
	{
		// GameSettings loads from the record store in its constructor, and writeToGame then copies
		// those values into the canvas.
		canvas.settings = new GameSettings();
		canvas.settings.writeToGame();
		
		canvas.loadImage(2);

		canvas.screen = 4;
		
		Display.getDisplay(this).setCurrent(canvas);

		// The repaint loop starts here; each RepaintTask run queues itself again, so the canvas is
		// repainted once per serial event cycle.
		Display.getDisplay(this).callSerially(repaintTask);
	}

	public void pauseApp()
	{
		// Only screen 0 marks the game resumable and saves it before the pause.
		if (instance.canvas.screen == 0)
		{
			instance.canvas.canResume = true;
			instance.canvas.settings.readFromGame();
			instance.canvas.settings.saveAll();
		}

		instance.canvas.resumeGame();
	}

	public void destroyApp(boolean unconditional)
	{

	}

	public static void quit()
	{
		instance.canvas.paused = true;
		
		instance.canvas.settings.readFromGame();
		instance.canvas.settings.save();

		instance.destroyApp(true);
		instance.notifyDestroyed();

		// Nothing may use instance after this.
		instance = null;
	}

	public Image loadImage(int imageId) throws Exception
	{
		return Image.createImage(imagePaths[imageId]);
	}

	class RepaintTask extends TimerTask implements Runnable
	{
		public void run()
		{
			canvas.repaint();
	
			Display.getDisplay(instance).callSerially(repaintTask);
		}
	}
}
