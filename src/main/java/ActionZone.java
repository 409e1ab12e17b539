/** A rectangle in board coordinates tied to an action type, kept in a fixed pool of 30 slots. */
public final class ActionZone {

    /** Fixed pool of zones; a type of -1 marks a free slot. */
    public static ActionZone[] zones;

    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int type;
    /** 0 = blocks walking (see isWalkBlocked); 1 and 2 select the action run by interact. */
    public int kind;
    /** Only zones with flag 0 respond to isBuildingAt, typeAt and interact. */
    public int flag;

    private ActionZone() {
    }

    /** Creates (once) the fixed bank of zones and clears them for a new scene. */
    public static void reset() {
        if (zones == null) {
            zones = new ActionZone[30];
            for (int i = 0; i < zones.length; i++) {
                zones[i] = new ActionZone();
            }
        }
        for (int i = 0; i < zones.length; i++) {
            // A type of -1 is the only free-slot marker that add and the queries check; the other
            // fields are reset to -1 as well so stale bounds never match.
            zones[i].type = -1;
            zones[i].x1 = -1;
            zones[i].x2 = -1;
            zones[i].y1 = -1;
            zones[i].y2 = -1;
            zones[i].kind = -1;
            zones[i].flag = -1;
        }
    }

    /** Adds a zone in board-relative coordinates at the first free slot, or returns null when all are used. */
    public static ActionZone add(int type, int kind, int flag, int x1, int x2, int y1, int y2) {
        for (int i = 0; i < zones.length; i++) {
            // Slots are reused lowest-first, so after interact frees a zone a new one may land
            // below older zones and lose overlap priority to them.
            if (zones[i].type == -1) {
                zones[i].x1 = x1;
                zones[i].x2 = x2;
                zones[i].y1 = y1;
                zones[i].y2 = y2;
                zones[i].type = type;
                zones[i].kind = kind;
                zones[i].flag = flag;
                return zones[i];
            }
        }
        return null;
    }

    /** True when a used zone of kind 0 covers the given screen coordinate. */
    public static boolean isWalkBlocked(int x, int y) {
        // Coordinates arrive in screen space; subtracting the board offset puts them in the same
        // space as the stored bounds, which stay fixed while the board scrolls.
        int bx = x - Board.getOffsetX();
        int by = y - Board.getOffsetY();
        // Scans from the highest slot down, so a later-added zone wins over an earlier one where
        // they overlap.
        for (int i = zones.length - 1; i >= 0; i--) {
            if (zones[i].type == -1 || zones[i].kind != 0) {
                continue;
            }
            // Bounds are inclusive on both ends, so a zone with x1 == x2 is one unit wide and
            // still hit.
            if (bx >= zones[i].x1 && bx <= zones[i].x2 && by >= zones[i].y1 && by <= zones[i].y2) {
                return true;
            }
        }
        return false;
    }

    /** True when an active zone of kind 2 covers the given screen coordinate. */
    public static boolean isBuildingAt(int x, int y) {
        int bx = x - Board.getOffsetX();
        int by = y - Board.getOffsetY();
        for (int i = zones.length - 1; i >= 0; i--) {
            if (zones[i].type == -1 || zones[i].flag != 0) {
                continue;
            }
            if (zones[i].kind != 2) {
                continue;
            }
            if (bx >= zones[i].x1 && bx <= zones[i].x2 && by >= zones[i].y1 && by <= zones[i].y2) {
                return true;
            }
        }
        return false;
    }

    /** The type of the topmost active zone at the given screen coordinate, or -1. */
    public static int typeAt(int x, int y) {
        int bx = x - Board.getOffsetX();
        int by = y - Board.getOffsetY();
        for (int i = zones.length - 1; i >= 0; i--) {
            if (zones[i].type == -1 || zones[i].flag != 0) {
                continue;
            }
            if (bx >= zones[i].x1 && bx <= zones[i].x2 && by >= zones[i].y1 && by <= zones[i].y2) {
                return zones[i].type;
            }
        }
        return -1;
    }

    /**
     * Runs the action of the active zones covering the screen coordinate, topmost first.
     *
     * @return true if an action consumed the input.
     */
    public static boolean interact(int x, int y) {
        int bx = x - Board.getOffsetX();
        int by = y - Board.getOffsetY();
        for (int i = zones.length - 1; i >= 0; i--) {
            if (zones[i].type == -1 || zones[i].flag != 0) {
                continue;
            }
            if (bx < zones[i].x1 || bx > zones[i].x2 || by < zones[i].y1 || by > zones[i].y2) {
                continue;
            }

            if (zones[i].kind == 0) {
                // The table row is the current scene minus 26, so this branch assumes scene
                // numbers of at least 26 with a row per scene and a column per direction.
                if (Board.cellSideTiles[Board.getCurrentScene() - 26][Board.getDirection()] == 98) {
                    Board.travelThroughExit(2, 98);
                    return true;
                }
                if (Board.cellSideTiles[Board.getCurrentScene() - 26][Board.getDirection()] == 154) {
                    Board.travelThroughExit(1, 154);
                    return true;
                }
                if (Board.cellSideTiles[Board.getCurrentScene() - 26][Board.getDirection()] == 161) {
                    Board.travelThroughExit(3, 161);
                    return true;
                }
                if (Board.cellSideTiles[Board.getCurrentScene() - 26][Board.getDirection()] == 203) {
                    Board.travelThroughExit(2, 203);
                    return true;
                }
                if (Board.cellSideTiles[Board.getCurrentScene() - 26][Board.getDirection()] == 210) {
                    Board.openTravelMenu(1);
                    return true;
                }
                if (Board.cellSideTiles[Board.getCurrentScene() - 26][Board.getDirection()] == 217) {
                    Board.openTravelMenu(2);
                    return true;
                }
                if (Board.cellSideTiles[Board.getCurrentScene() - 26][Board.getDirection()] == 224) {
                    Board.openTravelMenu(3);
                    return true;
                }

                // Any other value except -1 falls through to the tile under the target cell; class
                // 1 is used directly, class 3 shows a message and still lets the scan go on.
                if (Board.cellSideTiles[Board.getCurrentScene() - 26][Board.getDirection()] != -1) {
                    byte tile;
                    if (GameMidlet.tileClass(tile = Board.getBoardGrid()[Board.getTargetRow()][Board.getTargetColumn()]) == 1) {
                        Board.setPendingLevel(tile);
                        return true;
                    } else if (GameMidlet.tileClass(tile) == 3) {
                        GameMidlet.showMessage(GameMidlet.getText(489));
                    } else if (!Board.tryFire(14, Board.cellSideTiles[Board.getCurrentScene() - 26][Board.getDirection()])) {
                        GameMidlet.showMessage(GameMidlet.getText(69));
                        return true;
                    } else {
                        return true;
                    }
                }
            }

            if (zones[i].kind == 2) {
                if (Board.tryFire(4, zones[i].type)) {
                    if (zones[i].type == 166) {
                        GameMidlet.markBuildingCleared(zones[i].type);
                        Board.requestRedraw();
                    }
                } else {
                    // Building texts are grouped per seven types starting at 145, e.g. type 159 gives
                    // (159 - 145) / 7 = 2.
                    GameMidlet.showMessage(GameMidlet.getText(BattleScreen.buildingTexts[(zones[i].type - 145) / 7]));
                }
                return true;
            }

            if (zones[i].kind == 1) {
                // A zero in column 2 means the zone is collected once: its slot, actor and label
                // are cleared and the zone is freed by setting type to -1.
                if (BattleScreen.objectFlags[zones[i].type][2] == 0) {
                    DeviceInfo.addItem(zones[i].type);
                    Actor.remove(zones[i].type);
                    GameMidlet.markCleared(zones[i].type);
                    Board.setState(0);
                    GameMidlet.logEvent(GameMidlet.getText(410) + GameMidlet.getText(BattleScreen.objectNameIds[zones[i].type]), zones[i].type);
                    // Freed last because the lines above still read type as an index.
                    zones[i].type = -1;
                } else if (!Board.tryFire(4, zones[i].type)) {
                    GameMidlet.showMessage(GameMidlet.getText(BattleScreen.hintIds[zones[i].type][0]));
                    return true;
                }
                return true;
            }
        }
        return false;
    }
}
