package com.belnetix.menu;

import com.belnetix.model.TextPair;

/**
 * Class that represents user progress.
 * 
 * 
 */
public class Progression {
	/** Experience required to pass from level to level */
	private static int[] levelExp = {
		850, 1000, 1180, 1400, 
		1500, 1650, 1850, 2000, 
		2500, 3000, 3800, 4000, 
		4200, 4600, 5000, 5500, 7000
	};
	
	/**
	 * Class constructor.
	 */
	public Progression() {
		
	}
	
	/**
	 * Calculate a level for the user.
	 * @param exp
	 * @return the level calculated
	 */
	public static int getLevel(int exp) {
		// Each entry is the cost of one level, summed into running thresholds 850, 1850, 3030 and
		// so on. Example: 1849 exp gives level 1 and 1850 gives 2. Exp of 51030 or more returns
		// 17; negative exp returns 0.
		int limit = 0;
		for (int i = 0; i < levelExp.length; i++) {
			limit += levelExp[i];
			if (exp < limit) {
				return i;
			}
		}
		return levelExp.length;
	}
	
	/**
	 * Calculate current animation progress for a given value.
	 * @param value
	 * @return float the current percent
	 */
	public static float getLevelProgress(int value) {
		// Returns 1.0 once every level is complete; negative input gives a negative fraction.
		int limit = 0;
		for (int i = 0; i < levelExp.length; i++) {
			limit += levelExp[i];
			if (value < limit) {
				float result;
				if (i > 0) {
					// Fraction through the current level: 1000 exp is 150 past the 850 threshold
					// of a 1000-point level, giving 0.15.
					result = (float) (value - (limit - levelExp[i])) / (float) levelExp[i];
				} else {
					result = (float) value / (float) levelExp[i];
				}
				return result;
			}
		}
		return 1.0f;
	}
	
	/**
	 * Obtain user rank based based on exp.
	 * 
	 * @param exp
	 * @return int 
	 */
	public static int getRank(int exp) {
		// calculate player level
		int level = getLevel(exp);
		int rank;
		// Levels come in pairs from 0 to 7; every level of 8 or more, up to the maximum 17, is
		// rank 7.
		switch (level) {
		case 0: case 1:
			rank = 3;
			break;
		case 2: case 3:
			rank = 4;
			break;
		case 4: case 5:
			rank = 5;
			break;
		case 6: case 7:
			rank = 6;
			break;
		default:
			rank = 7;
		}
		return rank;
	}
	
	/**
	 * Translate a level onto a dan belt.
	 * 
	 * @param level
	 * @return int
	 */
	public static int getDan(int level) {
		int result;
		// Only levels 0 to 15 have a dan; 16, 17 and anything else give 1.
		switch (level) {
		case 0: case 1:
			result = 3;
			break;
		case 2: case 3: case 4:
			result = 4;
			break;
		case 5: case 6: case 7:
			result = 5;
			break;
		case 8: case 9: case 10: case 11: case 12:
			result = 6;
			break;
		case 13: case 14: case 15:
			result = 7;
			break;
		default:
			result = 1;
		}
		return result;
	}
	
	/**
	 * Get the competition tier of the player based 
	 * on game performance and player level.
	 * @param percent
	 * @param level
	 * @return
	 */
	public static int getScoreTier(int percent, int level) {
		// check user level
		int s1, s2, s3;
		// Percent is on a 0 to 100 scale with the same bands that getScoreThresholds returns as
		// fractions, so the two must change together. Example: level 7 with 49 percent is tier 1.
		if (level < 5) {
			s1 = 20;
			s2 = 40;
			s3 = 60;
		} else if (level < 10) {
			s1 = 30;
			s2 = 50;
			s3 = 75;
		} else {
			s1 = 50;
			s2 = 75;
			s3 = 95;
		}
		// check tier
		int tier;
		if (percent < s1) {
			// rank down
			tier = 0;
		} else if (percent < s2) {
			// minimum
			tier = 1;
		} else if (percent < s3) {
			// ok
			tier = 2;
		} else {
			// perfect
			tier = 3;
		}
		// return result
		return tier;
	}
	
	/**
	 * Obtain a tuple with opponent percent thresholds 
	 * based on player level.
	 * 
	 * @param level
	 * @return float[]
	 */
	public static float[] getScoreThresholds(int level) {
		float[] values;
		float s1, s2, s3;
		if (level < 5) {
			s1 = 0.2f;
			s2 = 0.4f;
			s3 = 0.6f;
		} else if (level < 10) {
			s1 = 0.3f;
			s2 = 0.5f;
			s3 = 0.75f;
		} else {
			s1 = 0.5f;
			s2 = 0.75f;
			s3 = 0.95f;
		}
		values = new float[]{s1, s2, s3};
		return values;
	}
	
	/**
	 * Calculate combat factor multiplier for AI adversaries.
	 * 
	 * @param index
	 * @return float - the multiplier
	 */
	public static float getDifficultyMultiplier(int index) {
		float result;
		// Unlisted indexes, including 16 and anything below 4, use 1.0.
		switch (index) {
		case 4: case 5: case 6:
			result = 1.1f;
			break;
		case 7: case 8: case 9:
			result = 1.3f;
			break;
		case 10: case 11: case 12:
			result = 1.4f;
			break;
		case 13: case 14:
			result = 1.5f;
			break;
		case 15:
			result = 1.6f;
			break;
		case 17:
			// boss attack multiplier
			result = 4.0f;
			break;
		default:
			result = 1.0f;
			break;
		}
		return result;
	}
	
	/**
	 * Obtain a tuple with opponent nick and their style
	 * @param level
	 * @return TextPair the opponent tuple with name and style
	 */
	public static TextPair getOpponent(int level) {
		TextPair item = new TextPair();
		// Levels outside 0 to 18 return a pair with key and value left unset.
		switch (level) {
			case(0):
			case(10):
				item.key = "Pai Lin";
				item.value = "KUNG FU";
				break;
			case(1):
				item.key = "Joe Chor";
				item.value = "MUAY THAI";
				break;
			case(2):
			case(5):
				item.key = "Kim Kwang";
				item.value = "TAEKWONDO";
				break;
			case(3):
			case(6):
				item.key = "Juan Kirke";
				item.value = "KICKBOXING";
				break;
			case(4):
			case(7):
				item.key = "Eiji Sato";
				item.value = "AIKIDO";
				break;
			case(8):
			case(11):
				item.key = "Wi Chen";
				item.value = "TAI CHI";
				break;
			case(9):
			case(12):
				item.key = "Edson Silva";
				item.value = "CAPOEIRA";
				break;
			case(13):
				item.key = "Roy Tyller";
				item.value = "BOXING";
				break;
			case(14):
				item.key = "Don Rivera";
				item.value = "ESKRIMA";
				break;
			case(15):
				item.key = "Ken Sensei";
				item.value = "KARATE";
				break;
			case(16):
				item.key = "Master D.";
				item.value = "DUMMY KARATE";
				break;
			case(17):
				item.key = "Master T.";
				item.value = "KARATE";
				break;
			case(18):
				item.key = "Master N.";
				item.value = "KARATE";
				break;
		}
		return item;
	}
	
	/**
	 * Obtain the scene the given opponent fights in.
	 * 
	 * @param level the game selected level
	 * 
	 * @return int - the scene number
	 */
	public static int getOpponentScene(int level) {
		int scene;
		// build tuple
		switch(level) {
			case(3):
			case(4):
				scene = 2;
				break;
			case(5):
			case(6):
			case(7):
				scene = 3;
				break;
			case(8):
			case(9):
				scene = 4;
				break;
			case(10):
			case(11):
			case(12):
			case(17):
				scene = 5;
				break;
			case(13):
			case(14):
				scene = 6;
				break;
			case(15):
				scene = 7;
				break;
			default:
				scene = 1;
				break;
		}
		return scene;
	}
	
	/**
	 * Get the parameters MatchScene draws the fighters' reflection with in a scene.
	 * 
	 * @param scene the scene number
	 * 
	 * @return float[] - vertical scale, y offset, alpha, x offset and extra y
	 */
	public static float[] getSceneParams(int scene) {
		// A new array is built on each call, so callers may change it; scenes 0 and 8 and above
		// keep these defaults.
		float[] params = new float[]{0.2f, -1.4f, 0f, 0f, 0f};
		// build tuple
		switch(scene) {
			case(1):
				params[2] = 0.5f;
				break;
			case(2):
				params[0] = -0.25f;
				params[1] = 1.75f;
				params[2] = 0.75f;
				break;
			case(3):
				params[0] = -0.25f;
				params[1] = 1.75f;
				params[2] = 0.35f;
				break;
			case(4):
				params[0] = -0.25f;
				params[1] = 1.75f;
				params[2] = 0.5f;
				break;
			case(5):
				params[2] = 0.65f;
				break;
			case(6):
				params[0] = -0.5f;
				params[1] = 1.06f;
				params[2] = 0.4f;
				break;
			case(7):
				params[0] = -0.5f;
				params[1] = 1.06f;
				params[2] = 0.8f;
				break;
		}
		return params;
	}
	
	/**
	 * Obtain AI Karate style.
	 * @param level
	 * @return String an internal karate style to use
	 */
	public static String getOpponentStyle(int level) {
		String result;
		// select valid style
		switch(level) {
			case(0):
			case(10):
				result = "kungfu";
				break;
			case(1):
				result = "muaythai";
				break;
			case(2):
			case(5):
				result = "taekwondo";
				break;
			case(3):
			case(6):
				result = "kickboxing";
				break;
			case(4):
			case(7):
				result = "aikido";
				break;
			case(8):
			case(11):
				result = "taichi";
				break;
			case(9):
			case(12):
				result = "capoeira";
				break;
			case(13):
				result = "boxing";
				break;
			case(14):
				result = "eskrima";
				break;
			case(15):
				result = "mkarate";
				break;
			case(16):
				result = "dummy";
				break;
			case(17):
				result = "mkana";
				break;
			default:
				result = "kungfu";
				break;
		}
		return result;
	}
	
	/**
	 * Obtain opponent preview texture index.
	 * 
	 * @param level
	 * @return int
	 */
	public static int getOpponentIndex(int level) {
		int result;
		// select style
		switch(level) {
			case(1):
				result = 1;
				break;
			case(2):
			case(5):
				result = 2;
				break;
			case(3):
			case(6):
				result = 3;
				break;
			case(4):
			case(7):
				result = 4;
				break;
			case(8):
			case(11):
				result = 5;
				break;
			case(9):
			case(12):
				result = 6;
				break;
			case(13):
				result = 7;
				break;
			case(14):
				result = 8;
				break;
			case(15):
				result = 9;
				break;
			case(16):
				result = 10;
				break;
			case(17):
				result = 11;
				break;
			default:
				result = 0;
				break;
		}
		return result;
	}
	
	/**
	 * Obtain how much the given opponent cuts the time to answer a word.
	 * 
	 * @param level the game selected level
	 * @return int the cut in ms
	 */
	public static int getTimeCut(int level) {
		int cost;
		// build tuple
		switch(level) {
		case(3):
			cost = 200;
			break;
		case(4):
			cost = 300;
			break;
		case(8):
			cost = 400;
			break;
		case(9):
			cost = 500;
			break;
		case(13):
			cost = 600;
			break;
		case(14):
			cost = 700;
			break;
		case(17):
			cost = 800;
			break;
		case(15):
			cost = 1000;
			break;
		default:
			cost = 0;
			break;
		}
		return cost;
	}
	
	/**
	 * Obtain how long the shake waits when the given opponent takes the player down.
	 * 
	 * @param level
	 * @return the wait in ms
	 */
	public static int getTakedownShakeDelay(int level) {
		int delay;
		// build tuple
		switch(level) {
			case(1):
				delay = 260;
				break;
			case(4):
				delay = 530;
				break;
			case(5):
				delay = 1350;
				break;
			case(6):
				delay = 650;
				break;
			case(7):
				delay = 350;
				break;
			case(8):
				delay = 3450;
				break;
			case(9):
				delay = 1300;
				break;
			case(0):
			case(2):
			case(3):
				delay = 180;
				break;
			default:
				delay = 100;
				break;
		}
		return delay;
	}
}
