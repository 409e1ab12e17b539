// One part of the Board class: entering a cell, drawing what lies ahead of it,
// and turning or stepping to a neighbouring cell. Members used here from other parts:
//   public static final short[][] slotOffsets
//   private static short[][] slotMap
//   private static short[][][] rangeTable
//   public static void setState(int state)
public final class Board {

    private static byte[][] largeLayout = {{0, 1, 26, 27, 28, 29}, {30, 2, 31, 3, 32, 4}, {33, 34, 35, 5, 36, 6},
            {37, 7, 38, 8, 39, 9}, {40, 10, 41, 42, 11, -1}, {43, 44, 12, 13, -1, -1}};
    private static byte[][] smallLayout = {{45, 46, 47}, {14, 48, 15}, {16, 49, 17}, {18, 50, 19}, {-1, 20, -1}};
    private static short[][] anchorPositions = {{127, 96}, {205, 96}, {152, 107}, {180, 107}, {73, 75}, {232, 75}, {118, 91},
            {180, 91}, {0, 47}, {285, 47}, {0, 0}, {180, 0}, {57, 70}, {180, 70}};
    private static short[][] bounds = {{130, 97, 136, 225, 97, 243}, {151, 111, 155, 205, 111, 194},
            {165, 121, 167, 193, 121, 167}, {240, 98, 249, 273, 107, 222}, {209, 114, 210, 225, 118, 178},
            {81, 98, 89, 113, 107, 222}, {130, 114, 131, 146, 118, 178}};

    private static int currentScene              = -1;
    private static int direction                 = -1;
    private static int pendingTile               = -1;
    private static int pendingDirection          = -1;
    private static int column                    = -1;
    private static int row                       = -1;
    private static boolean flagM                 = false;
    private static boolean flagN                 = false;
    private static boolean flagO                 = false;

    private static int hoverSlot = -1;
    private static int keyCodeE = -1;
    private static int keyCodeF = -1;
    private static Image backdrop;
    private static Sprite backgroundLayer;
    private static Sprite bannerSprite;
    private static int           countT                   = 0;
    private static Image cellSprite;
    private static Sprite cardSet;
    private static int           countU                   = 0;
    private static Sprite cursorPainter;
    private static Image bgSprite;
    private static Sprite bottomLayer;
    private static int           countW                   = 0;
    private static Sprite listG;
    private static Image imageD;
    private static Sprite listH;
    private static Sprite cursorLayer;
    private static Image cursorImage;
    private static Sprite hudSprite;
    private static Sprite enemyLayer;
    private static Image bannerImage;
    private static Sprite bannerSprite2;
    private static Sprite hudLayer;
    private static Image footerWidget;
    private static Sprite           extraLayerA;
    private static Sprite           extraLayerB;
    private static boolean          actionLocked        = false;
    private static boolean          dialogOpen                 = false;
    private static boolean          dashHeld               = false;
    private static boolean          flagS               = false;
    private static boolean          bombHeld                  = false;
    private static boolean flagU                 = false;
    private static boolean          flagV2                      = false;
    private static boolean flagW                 = false;
    private static boolean          flagX2                      = false;
    private static boolean          flagY2                      = false;
    private static boolean          flagZ2                      = false;
    public static boolean          canMove         = true;
    private static byte[][]              activeGrid;
    private static int                   activeGridCols;
    private static int                   activeGridRows;
    private static boolean               flagA                      = false;
    private static int[][]               buttonRegions        =
    {
        {16777762, 16777361}, {16777762, 16777360},
        {16777762, 16777338}, {16777759, 16777359},
        {16777759, 16777554}, {16777599, 16777273}
    };
    private static int[] dimensions       = {462, 416};
    private static long elapsedA;

    /**
     * Resets per-cell input and action state, records the scene and facing, finds the cell in the
     * grid, then draws the facing side and up to two cells ahead. Scenes from 0x1A up are cells,
     * and their side data sits at scene - 0x1A in slotOffsets and slotMap.
     */
    public static void enterCell(int scene, int dir, boolean redraw) {
        Actor.resetAll();
        ActionZone.reset();
        actionLocked         = false;
        dialogOpen                 = false;
        dashHeld               = false;
        flagS               = false;
        bombHeld                  = false;
        flagU                 = false;
        flagV2                      = false;
        flagW                 = false;
        flagX2                      = false;
        flagY2                      = false;
        flagZ2                      = false;
        
        flagN               = false;
        hoverSlot                  = -1;
        flagO                 = false;
        keyCodeE                     = -1;
        keyCodeF                     = -1;
        
        currentScene                = scene;
        direction                   = dir;
        // Pending values equal the current ones, so no move or turn is queued once the cell has
        // been entered.
        pendingTile                 = currentScene;
        pendingDirection            = direction;
        GameMidlet.setScene(currentScene);
        GameMidlet.setDirection(direction);
        if(redraw) GameMidlet.redraw();
        // Cleared after the optional redraw, so a request raised before entering is dropped.
        flagM           = false;
        // Find the cell's grid position
        for(int i = 0; i < activeGrid.length; i++)
        {
            for(int j = 0; j < activeGrid[i].length; j++)
            {
                if(activeGrid[i][j] == scene)
                {
                    row   = i;
                    column    = j;
                    // This break leaves only the inner loop, so if the scene appears in more than
                    // one row, the last such row sets row and column.
                    break;
                }
            }
        }
        int depth             = 0;
        boolean slotIndex       = false;
        // A tile on the facing side of this cell hides the cells ahead
        if(slotOffsets[currentScene - 0x1A][direction] > -1)
        {
            drawTile(slotOffsets[currentScene - 0x1A][direction], 0);
            updateCanMove();
            slotIndex = true;
        }
        if(slotMap[currentScene - 0x1A][direction] != -1) drawSprite(slotMap[currentScene - 0x1A][direction], 0);
        if(slotIndex) return;
        // Draw the cells up to 2 positions ahead, stopping at the grid edge or an empty cell
        switch(direction)
        {
        // Slots per distance: at i = 1 the near cell's sides use slots 1, 5 and 3, and at i = 2
        // they use 2, 6 and 4. Tile ids step by 3 per distance, so at i = 2 the left side draws
        // base + 1 + 3 = base + 4.
        case 0  : for(int i = 1; i <= 2; i++ )
                  {
                      // In mode 1 a -2 side on this cell or the one to its left hides the view ahead
                      if(GameMidlet.getMode() == 1)
                      {
                          // This -2 check applies only to the left-facing look-ahead. Its break
                          // stops the loop but not the switch.
                          if(   (activeGrid[row][column] >= 0x1A &&  slotOffsets[activeGrid[row][column] - 0x1A][direction] == -2)
                                || (column - 1 >= 0 && activeGrid[row][column - 1] >= 0x1A && slotOffsets[activeGrid[row][column - 1] - 0x1A][direction] == -2) ) break;
                      }
                      // Unlike the other directions, the grid edge is tested here and not in the
                      // loop condition. Leaving the grid and reaching a cell below 0x1A both end
                      // the look-ahead.
                      if(column - i >= 0 && activeGrid[row][column - i] >= 0x1A)
                      {
                          depth          = activeGrid[row][column - i];
                          depth         -= 0x1A;
                          // Facing left, side 0 is the far wall, side 3 is drawn in slots 5 and 6,
                          // and side 1 in slots 3 and 4. The other cases rotate this side mapping
                          // with the direction.
                          if(slotOffsets[depth][0]  > -1) drawTile(slotOffsets[depth][0] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(slotMap[depth][0] > -1) drawSprite(slotMap[depth][0] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(slotOffsets[depth][3]  > -1) drawTile(slotOffsets[depth][3] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(slotMap[depth][3] > -1) drawSprite(slotMap[depth][3] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(slotOffsets[depth][1]  > -1) drawTile(slotOffsets[depth][1] + 3 + (i - 1) * 3, 3 + (i - 1));
                          if(slotMap[depth][1] > -1) drawSprite(slotMap[depth][1] + 3 + (i - 1) * 3, 3 + (i - 1));
                      }
                      else
                      {
                          break;
                      }
                  }
        break;
        case 1  : for(int i = 1; i <= 2 && (row - i >= 0); i++ )
                  {
                      if(activeGrid[row - i][column] >= 0x1A)
                      {
                          depth          = activeGrid[row - i][column];
                          depth         -= 0x1A;
                          if(slotOffsets[depth][1]  > -1) drawTile(slotOffsets[depth][1] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(slotMap[depth][1] > -1) drawSprite(slotMap[depth][1] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(slotOffsets[depth][0]  > -1) drawTile(slotOffsets[depth][0] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(slotMap[depth][0] > -1) drawSprite(slotMap[depth][0] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(slotOffsets[depth][2]  > -1) drawTile(slotOffsets[depth][2] + 3 + (i - 1) * 3, 3 + (i - 1));
                          if(slotMap[depth][2] > -1) drawSprite(slotMap[depth][2] + 3 + (i - 1) * 3, 3 + (i - 1));
                      }
                      else
                      {
                          break;
                      }
                  }
        break;
        case 2  : for(int i = 1 ; i <= 2 && (column + i < activeGridCols); i++ )
                  {
                      if(activeGrid[row][column + i] >= 0x1A)
                      {
                          depth          = activeGrid[row][column + i];
                          depth         -= 0x1A;
                          if(slotOffsets[depth][2]  > -1) drawTile(slotOffsets[depth][2] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(slotMap[depth][2] > -1) drawSprite(slotMap[depth][2] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(slotOffsets[depth][1]  > -1) drawTile(slotOffsets[depth][1] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(slotMap[depth][1] > -1) drawSprite(slotMap[depth][1] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(slotOffsets[depth][3]  > -1) drawTile(slotOffsets[depth][3] + 3 + (i - 1) * 3, 3 + (i - 1));
                          if(slotMap[depth][3] > -1) drawSprite(slotMap[depth][3] + 3 + (i - 1) * 3, 3 + (i - 1));
                      }
                      else
                      {
                          break;
                      }
                  }
        break;
        case 3  : for(int i = 1 ; i <= 2 && (row + i < activeGridRows); i++ )
                  {
                      if(activeGrid[row + i][column] >= 0x1A)
                      {
                          depth          = activeGrid[row + i][column];
                          depth         -= 0x1A;
                          if(slotOffsets[depth][3]  > -1) drawTile(slotOffsets[depth][3] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(slotMap[depth][3] > -1) drawSprite(slotMap[depth][3] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(slotOffsets[depth][2]  > -1) drawTile(slotOffsets[depth][2] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(slotMap[depth][2] > -1) drawSprite(slotMap[depth][2] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(slotOffsets[depth][0]  > -1) drawTile(slotOffsets[depth][0] + 3 + (i - 1) * 3, 3 + (i - 1));
                          if(slotMap[depth][0] > -1) drawSprite(slotMap[depth][0] + 3 + (i - 1) * 3, 3 + (i - 1));
                      }
                      else
                      {
                          break;
                      }
                  }
        break;
        default :
        break;
        }
        // Recomputed after drawing, from the cell the view was entered in.
        updateCanMove();
    }

    /**
     * Performs the same per-cell resets as the start of enterCell, without moving or redrawing.
     */
    public static void resetFlags2() {
        Actor.resetAll();
        ActionZone.reset();
        actionLocked         = false;
        dialogOpen                 = false;
        dashHeld               = false;
        flagS               = false;
        bombHeld                  = false;
        flagU                 = false;
        flagV2                      = false;
        flagW                 = false;
        flagX2                      = false;
        flagY2                      = false;
        flagZ2                      = false;
    }

    /**
     * Drops every cached image and sprite so the collector can reclaim them before System.gc() is
     * requested.
     */
    public static void releaseSprites() {
        backdrop = null;
        backgroundLayer = null;
        bannerSprite = null;
        cellSprite = null;
        cardSet = null;
        cursorPainter = null;
        bgSprite = null;
        bottomLayer = null;
        listG = null;
        imageD = null;
        listH = null;
        cursorLayer = null;
        cursorImage = null;
        hudSprite = null;
        enemyLayer = null;
        bannerImage = null;
        bannerSprite2 = null;
        hudLayer = null;
        footerWidget = null;
        extraLayerA = null;
        extraLayerB = null;
        
        System.gc();
    }

    public static byte[][] getBoardGrid()
    {
        return activeGrid;
    }

    public static boolean isStarted()
    {
        return flagA;
    }

    /**
     * Marks the board as started, shows a three-entry menu at 75% of the screen height (320 gives
     * 240) and preselects an entry.
     */
    public static void openMenu(int choice) {
        flagA = true;
        int tempHeight     = GameMidlet.screenHeight * 75 / 100;
        int tempWidth      = 0;
        int flags          = 9;
        GameMidlet.showMenu(new String[] {GameMidlet.getText(492), GameMidlet.getText(491), GameMidlet.getText(490)}, tempHeight, tempWidth, flags, true, true );
        switch(choice)
        {
        // Choices map in reverse order onto menu indices: 1 to 2, 2 to 1 and 3 to 0. Any other
        // value leaves the selection unchanged.
        case 1 : GameMidlet.setMenuChoice(2);
                 break;
        case 2 : GameMidlet.setMenuChoice(1);
                 break;
        case 3 : GameMidlet.setMenuChoice(0);
                 break;
        default: break;
        }
        setState(2);
    }

    // Places a tile at the given view slot and, if it was placed, registers the touch area of the facing tile
    private static void drawTile(int tileId, int slot) {
        // Scaling by 100 / 100 leaves the value unchanged for these small bounds.
        if(Actor.place(tileId, 0, (byte)1, (byte)0, bounds[slot][0] * 100 / 100, bounds[slot][1] * 100 / 100) != null )
        {
            // The zone is registered under the facing side's tile of the current cell, not under
            // tileId, so every drawn tile maps touches to the facing side.
            ActionZone.add(slotOffsets[currentScene - 0x1A][direction], 0, 0,
            bounds[slot][2] * 100 / 100,
            bounds[slot][3] * 100 / 100,
            bounds[slot][4] * 100 / 100,
            bounds[slot][5] * 100 / 100);
        }
    }
    
    // Places a sprite at the given view slot and registers the touch area of the facing sprite
    private static void drawSprite(int tileId, int slot) {
        // Tiles 159 to 165 are only shown in phase 3
        if((tileId >= 159 && tileId <= 165) && GameMidlet.getPhase() != 3) return;
        // Nothing is shown in state 3
        if(GameMidlet.getState() == 3) return;
        // Skip tiles that are locked
        if(!GameMidlet.isLocked(tileId))
        {
            // The rangeTable row groups tile ids in sevens from 0x91. For example, 145 to 151 use
            // row 0 and 159 to 165 use row 2.
            Actor.place(tileId, 2, (byte)0, (byte)0, rangeTable[(tileId - 0x91) / 7][slot][0], rangeTable[(tileId - 0x91) / 7][slot][1]);
            ActionZone.add(slotMap[currentScene - 0x1A][direction], 2, 0,
            rangeTable[(tileId - 0x91) / 7][slot][2] * 100 / 100,
            rangeTable[(tileId - 0x91) / 7][slot][3] * 100 / 100,
            rangeTable[(tileId - 0x91) / 7][slot][4] * 100 / 100,
            rangeTable[(tileId - 0x91) / 7][slot][5] * 100 / 100);
        }
    }
    
    public static int getDirection() {
        return direction;
    }

    /**
     * canMove is true only when the neighbour in the facing direction is inside the grid and holds
     * a cell (0x1A or more). Left, right and down are also refused when the facing side is one of
     * the listed tile ids. Left and right also refuse -2. Moving up tests no side value.
     */
    public static void updateCanMove() {
        canMove = false;
        switch(direction) {
            // Directions are 0 = left column, 1 = row above, 2 = right column, 3 = row below.
            // Turning right adds 1.
            case 0: // Step to the left column
                if(column - 1 >= 0 && activeGrid[row][column - 1] >= 0x1A 
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0x62 
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0xA1 
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0xCB
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0x9A
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != -2) canMove = true;
                break;
                
            case 1: // Step to the row above
                if(row - 1 >= 0 && activeGrid[row - 1][column] >= 0x1A) {
                    canMove = true; return;
                }
                break;
                
            case 2: // Step to the right column
                if(column + 1 < activeGridCols && activeGrid[row][column + 1] >= 0x1A
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0x62 
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0xA1 
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0xCB
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0x9A
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != -2) {
                    canMove = true; return;
                }
                break;
                
            case 3: // Step to the row below
                if(row + 1 < activeGridRows && activeGrid[row + 1][column] >= 0x1A
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0x62 
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0xA1 
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0xCB
                && slotOffsets[activeGrid[row][column] - 0x1A][direction] != 0x9A) {
                    canMove = true; return;
                }
                break;
                
            default:
                break;
        }
    }
    
    public static int getCurrentScene() {
        return currentScene;
    }

    /**
     * Returns the neighbour column in the facing direction without bounds checking, so it can be
     * -1 or activeGridCols.
     */
    public static int getTargetColumn() {
        int cx = column;
        switch(direction)
        {
        case 0: cx = column - 1; break;
        case 2: cx = column + 1; break;
        default: break;
        }
        return cx;
    }

    /**
     * Returns the neighbour row in the facing direction. Like getTargetColumn it is unchecked, so
     * it can be -1 or activeGridRows.
     */
    public static int getTargetRow()
    {
        int cy = row;
        switch(direction)
        {
        case 1: cy = row    - 1;  break;
        case 3: cy = row    + 1;  break;
        default: break;
        }
        return cy;
    }

    /**
     * Horizontal steps need the facing side to be exactly -1, with no tile and no -2 mark.
     * Vertical steps check only the grid bounds.
     */
    public static void tryMove()
    {
        int cx = column, cy = row   ;
        switch(direction)
        {
        case 0: if(column - 1 >= 0 && slotOffsets[activeGrid[row][column] - 0x1A][direction] == -1) cx = column - 1; break;
        case 1: if(row    - 1 >= 0) cy = row    - 1; break;
        case 2: if(column + 1 < activeGridCols && slotOffsets[activeGrid[row][column] - 0x1A][direction] == -1) cx = column + 1; break;
        case 3: if(row    + 1 < activeGridRows) cy = row    + 1; break;
        default: break;
        }
        // The step is only queued in pendingTile and pendingDirection with flagM set. Entering the
        // cell is left to whatever handles the redraw. A target outside the grid leaves cx and cy
        // unchanged, so nothing is queued.
        if((cx != column || cy != row    ) && activeGrid[cy][cx] >= 0x1A)
        {
            pendingTile = activeGrid[cy][cx];
            pendingDirection = direction;
            flagM = true;
            GameMidlet.redraw();
        }
    }

    /**
     * Queues a re-entry of the current cell with the same facing, so the view is rebuilt on the
     * next redraw.
     */
    public static void requestRedraw()
    {
        pendingTile = currentScene;
        pendingDirection = direction;
        flagM = true;
        GameMidlet.redraw();
    }

    public static void requestReverse()
    {
        // Adds 2 modulo 4. For example, facing 3 gives 5 - 4 = 1.
        int newDir = direction + 2;
        if(newDir > 3) newDir -= 4;
        pendingTile = currentScene;
        pendingDirection = newDir;
        flagM = true;
        GameMidlet.redraw();
    }

    public static void requestTurnLeft()
    {
        // Wraps 0 round to 3.
        int newDir = direction - 1;
        if(newDir < 0 ) newDir = 3;
        pendingTile = currentScene;
        pendingDirection = newDir;
        flagM = true;
        GameMidlet.redraw();
    }

    public static void requestTurnRight()
    {
        // Wraps 3 round to 0.
        int newDir = direction + 1;
        if(newDir > 3 ) newDir = 0;
        pendingTile = currentScene;
        pendingDirection = newDir;
        flagM = true;
        GameMidlet.redraw();
    }
}
