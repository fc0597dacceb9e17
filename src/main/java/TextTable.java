/**
 * Serves the game's text strings by number. lookup takes a table index and a string id and returns
 * table[index][stringId]; table has one row, so 0 is the only valid index, and an out-of-range
 * index or id throws ArrayIndexOutOfBoundsException. The entries form runs, such as the ten titles
 * from 47 and the three fire-rate labels from 57, so a caller can pick one by adding an offset to
 * a base id. Empty strings sit between grouped lines and give blank lines when the runs are shown
 * in order.
 */
public class TextTable {
	private static final String[] gameTexts = {
	"New Game", "Vibra ON", "Vibra OFF", "Help", "Exit", "Back", "Pause", "Continue", 
	"Restart Level", "Main Menu", "Controls:", "", ".. Run ..", "Use the keypad", 
	"or joystick.", "", ".. Strafe ..", "* left and # right", "", ".. Fire ..", 
	"Left soft key, key 5", "or press the joystick.", "", ".. Menu ..", "Right soft key.", 
	"", ".. Change weapon ..", "Back arrow or key 0.", "", "Copyright 2005", "Examplesoft",
	"Studios Ltd", "www.examplesoft.example", "", "Developed by:", "Devworks", "", "LNL ROW v1.6.0", 
	"", "Select Level", "Loading...", "Options", "Presents...", "Sound ON", "Sound OFF", "Developed by:", 
	"Press fire to start", "The first steps", "Unknown threat","Force unleashed", "The dead zone",
	"Battlegrounds", "Op: clean sweep", "Behind enemy lines", "Entrapped", "Alien breach", "The final call",
	"Fire rate AUTO", "Fire rate SEMI", "Fire rate FULL AUTO", "You need a", "RED", "GREEN", "BLUE",
	"access card, to open this door.", "GAME OVER", "LOCKED", "You have landed...",
	"Your presence is known, the enemy is gathering.", "Proceed with caution, the bioscanners are showing multiple aliens ahead",
	"Many aliens patrol this area, let none survive.", "Good job! You made it outside. Keep moving.",
	"This area is claimed to be abandoned. I'm not so sure.", "Do these aliens ever sleep?",
	"Stay focused and don't panic. You are on their homeground", "No one said this was gonna be easy! Just keep frying those aliens. Give em hell!",
	"We're about to destroy the Aliens Main Brain. Use the FLAMER !!!",
	"Congratulations! You did it! Now, let's get back to home.",
	"Resume", "Difficulty:", "Don't hurt me.", "Doomsday.", "Nightmare.", "Reset Levels", "Do you really want to reset all levels?", "Yes", "No","Level",
	};

	private static final String[][] table = {
		gameTexts,
	};

	public static String lookup(int index, int stringId) {
		return table[index][stringId];
	}
}
