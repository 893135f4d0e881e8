/*
 * The callback through which key transitions reach a game screen.
 */
package unnamed;

/**
 * A screen of type 1 (GAMECANVAS) that is told of key downs (0) and ups (1).
 */
public interface GameScreen {
    void updateKeyState(int state, int key);
}
