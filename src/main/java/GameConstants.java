/**
 * Holds static lookup tables shared by every class that implements this interface. imagePaths is
 * indexed by the image id passed to loadImage, so id 28 picks the font sheet and ids 3 and 6 the
 * menu images, and brushImageIds holds further ids into it (14 to 24). Several tables run in
 * parallel by position: bulletDamages, fireIntervals, bulletSteps and weaponSlots each have four
 * entries, and scores, healths, brainHealths, itemRespawnTimes and reviveTimes each have three.
 * shortDirections and longDirections hold eight x,y pairs, and each strafeDirections row holds
 * eight values from 0 to 7, so those values fit as indexes into the eight-entry tables. palette
 * stores 24-bit RGB colours, and the timing tables write their values as seconds times 1000.
 */
public interface GameConstants 
{
	static final String[] imagePaths = 
	{
		"/hud.png",
		"/logo_polarbit.png",
		"/logo_synergenix.png",
		"/menu_bg.png",
		"/player.png",
		"/tilesmap.png",
		"/title.png",
		"/items.png",
		"/bullet_rifle.png",
		"/bullet_rocket.png",
		"/bullet_sniper_smoke.png",
		"/bullet_flamer.png",
		"/fx_fire.png",
		"/fx_spark.png",		
		"/brush_1_1.png",
		"/brush_2_1.png",
		"/brush_2_2.png",
		"/brush_3_1.png",
		"/brush_3_2.png",
		"/brush_3_3.png",
		"/brush_3_4.png",
		"/brush_4_1.png",
		"/brush_5_1.png",
		"/brush_5_2.png",
		"/brush_5_3.png",
		"/tank.png",
		"/robot.png",
		"/mainCPU.png",
		"/font.png",
		"/player_flipH.png",
		"/tank_flipH.png",
		"/robot_flipH.png",
	};
	
	static final byte[] frameCounts =
	{
		3,3,4,5,
	};
	
	static final byte[][] shortDirections =
	{
		{0,-3},
		{3,-2},
		{4,0},
		{3,2},
		{0,3},
		{-3,2},
		{-4,0},
		{-3,-2}
	};	
	
	static final byte[][] longDirections =
	{
		{7,-6},
		{13,-2},
		{17,4},
		{12,10},
		{4,12},
		{0,9},
		{-5,4},
		{-1,-2}
	};
	
	static final byte[][][] animOffsets = 
	{
		{{0,-15},{2,-14},{4,-12},{4,-7},{-5,-4},{-4,-12},{-4, -12},{-4,-13}},
		{{-3,-3},{0,0},{2,-3},{0,0},{-4,2},{0,0},{-4,-4},{0,0}},
		{{0,-1},{0,0},{4,0},{0,0},{-1,3},{0,0},{2,0},{0,0}}
	};
		
	final static byte[][] ammoLimits = {
		{25,10,5,100}, {10,5,5,33}
	};
	
	final static long[] fireDelays = { 1000,800,500};
	final static long[] fireDelaysSemi = { 2000,1500,1000};
	
	final static byte[] bulletDamages = { 13, 25, 50, 15 };
		
	final static long[] fireIntervals = { 500,1500,2000,75 };
	
	final static byte[] bulletSteps = { 2, 3, 3, 4 };
	
	final static byte[][] weaponSlots =
	{
		{37, 1, 14, 8},
		{52, 1, 13, 8},
		{65, 1, 16, 8},
		{80, 1, 14, 8},
	};
	
	final static int [] palette =
	{
		0x000000, 0x0f1427, 0x242e61, 0x630d88, 0x00ff00, 0xffff00, 0x00aaff, 0xffaa00, 0xaaaaaa };
	
	final static int[] levelIds =
	{
			0,0,5,6,4,4,3,2
	};
	
	final static byte[][] strafeDirections =
	{
		{ 6, 7, 0, 5, 6, 7, 4, 5 },
		{ 2, 3, 4, 1, 2, 3, 0, 1 }
	};
	
	final static byte[] animIds =
	{
		2, 5, 6, 
		3, 1, 3, 
		6, 4, 4, 
		5
	};
	
	final static byte[][] brushImageIds =
	{
		{14},
		{15,16},
		{17,18,19,20},
		{21},
		{22,23,24},
	};
	
	final static byte[][] frameIndexesAlt =
	{
		{90},
		{91},
		{87,89,88},
		{85,84},
		{86},
	};
	
	final static byte[] speeds = { -4, -1, -5, -4, -6 };
	
	final static long[] scores = { 5000, 4200, 3400 };
	
	final static int[] healths = { 100, 120, 130 };
	final static int[] brainHealths = { 500, 550, 600 };
	
	final static long[] itemRespawnTimes = { 20 * 1000, 25 * 1000, 30 * 1000 };
	final static long[] reviveTimes = { 45 * 1000, 35 * 1000, 25 * 1000 };
}
