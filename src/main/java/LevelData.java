/**
 * Per action board {type, stage}, indexed by GameMidlet.getLevelIndex(), which is the board id
 * 1..4 that Board.loadLevel takes (row 0 is unused, as in Board's per-board tables). Only type 4,
 * the boss board, is tested, together with its stage (floor 1..3): beating it there goes to screen
 * 0 and fires trigger 13 instead of redrawing. The other rows are tied to no stage (0).
 */
public final class LevelData {

    /**
     * The row index is the board id. Only row 4, the boss board on floor 3, has a stage.
     */
    public static final int[][] levels = {{0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 3}};

    private LevelData() {
    }
}
