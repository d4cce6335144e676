/**
 * Figures handed to GameCanvas.drawStatus by the SCENE_GAME_LOOP branch of GameCanvas.paint.
 */
public class GameStatus {
	static int blood;
	static int enemy;
}
