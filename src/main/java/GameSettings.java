import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Persists settings in record 1 of store "record". The field order in load and save is the file
 * format, so both must change together.
 */
final class GameSettings implements GameConstants 
{
	public static GameSettings instance;
	 
	public boolean soundOn;
	public int levelReached;
	public byte fireMode;
	public boolean paused;
	public byte levelIndex;
	public boolean firstRun;

	public GameSettings()
	{
		instance = this;
		load();
	}
	
	public final void load() 
	{
		RecordStore rms = null;
		boolean loaded = false;
		
		try
		{
			rms = RecordStore.openRecordStore("record", false);
			
			// Retrieve game settings
			byte[] b = rms.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(b, 0, b.length);
			DataInputStream dis = new DataInputStream(bais);

			soundOn = dis.readBoolean();
			levelReached = dis.readInt();
			fireMode = dis.readByte();
			levelIndex = dis.readByte();
			paused = dis.readBoolean();
			firstRun = dis.readBoolean();
			
			// Saved game state follows the settings only when the paused flag was saved as true.
			if (paused)
				LockNLoadROW.instance.canvas.load(dis);
			
			dis.close();
			
			loaded = true;
		}
		catch (RecordStoreNotFoundException e) {}
		catch (Exception ex) { }
		finally
		{
			if (rms != null)
				try { rms.closeRecordStore(); } catch (Exception ex) { }
		}
		if (!loaded)
		{
			// Fall back to default values for each setting
			resetDefaults();
		}
	}

	public final void resetDefaults() 
	{
		soundOn = true;
		levelReached = 0;
		levelIndex = 0;
		fireMode = 0;
		paused = false;
		firstRun = true;
		save();
	}

	public final void save() 
	{
		RecordStore rms = null;
		try 
		{
			// Open or create the record store
			rms = RecordStore.openRecordStore("record", true);

			// Allocate for data to be sent to disk
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Store the data to be written to disk on the stream
			dos.writeBoolean(soundOn);
			dos.writeInt(levelReached);
			dos.writeByte(fireMode);
			dos.writeByte(levelIndex);
			dos.writeBoolean(paused);
			dos.writeBoolean(firstRun);
			
			if (paused)
				LockNLoadROW.instance.canvas.save(dos);

			// Write the data to disk
			dos.flush();
			dos.close();

			// Store data for persistence
			byte[] b = baos.toByteArray();
			
			if (rms.getNumRecords() >= 1)
				rms.setRecord(1, b, 0, b.length);			
			else
				rms.addRecord(b, 0, b.length);

			rms.closeRecordStore();
		} 
		catch (Exception ex) 
		{ 
			ex.printStackTrace();
		
			if (rms != null)
				try { rms.closeRecordStore(); } catch (Exception ex2) { }			
		
			// A failed save deletes the whole store, so the next load falls back to defaults.
			try { RecordStore.deleteRecordStore("record"); } catch (Exception ex2) { }
		}
	}
	
	/**
	 * Copies canvas fields into these settings; some field names differ from the canvas fields,
	 * and the mapping here is what counts.
	 */
	public void readFromGame()
	{
		GameCanvas canvas = LockNLoadROW.instance.canvas;
		
		levelReached = canvas.levelReached;
		
		soundOn = canvas.running;
		
		fireMode = canvas.fireMode;
		paused = canvas.canResume;
		levelIndex = (byte) canvas.levelIndex;
		firstRun = canvas.musicOn;
	}
	
	public void writeToGame()
	{
		GameCanvas canvas = LockNLoadROW.instance.canvas;
		
		canvas.levelReached = levelReached;
		
		canvas.running = soundOn;
		
		canvas.fireMode = fireMode;		
		canvas.canResume = paused;		
		canvas.levelIndex = levelIndex;
		canvas.musicOn = firstRun;		
	}

	public void saveAll() 
	{
		// Pushes the stored settings into the canvas first, then saves them.
		writeToGame();
		save();
	}
};
