/**
 * Data tables for the scene actors, the inventory panel and the look/collect texts. The contents
 * are placeholders: art entries point at the placeholder pack (images 0x01000000|357..558, sprite
 * definitions 0x01000000|6..340) and every item, object and building has its own text id:
 * item/object names use the id itself (0..121), descriptions 122 + id, hints 244 + id, buildings
 * 366 + index and the alternative building texts 372 + index.
 */
public final class BattleScreen {

    /** Kind 0 actors, one row per tile id 0..230: {image id, sprite id}. A -1 image means no actor. */
    public static final int[][] spriteSlots = new int[231][];
    /** Kind 1 actors, one row per object id 0..121: {image id, sprite id}. */
    public static final int[][] objectSpriteSlots = new int[122][];
    /** Kind 2 actors, one row per sprite id minus 145 (145..186): {image id, sprite id}. */
    public static final int[][] buildingSpriteSlots = new int[42][];

    /** Item descriptions by item id, used when GameMidlet.getControlType() is 1. */
    public static final int[][] messageIds = new int[122][];
    /** Item descriptions by item id for the other control type. */
    public static final int[][] hintIds = new int[122][];
    /** Item name shown as the inventory title. */
    public static final int[] itemTitleIds = new int[122];
    /** Object name shown after text 410 when a zone is collected. */
    public static final int[] objectNameIds = new int[122];
    /** Item name shown after text 410 when the script gives an item. */
    public static final int[] itemNameIds = new int[122];
    /** Per object; column 2 is 0 when interacting collects the object. */
    public static final int[][] objectFlags = new int[122][3];

    /** Building texts by (type - 145) / 7. */
    public static final int[] buildingTexts = new int[6];
    /**
     * Alternative building texts, 372 + index, indexed like buildingTexts.
     */
    public static final int[] buildingTextsAlt = new int[6];
    /** Look texts of an object; an object is looked at like the item it gives. */
    public static final int[][] objectTexts = messageIds;
    /**
     * The same array as hintIds, not a copy: writing through either name changes both.
     */
    public static final int[][] objectTextsAlt = hintIds;
    /** Per object: {text id shown instead while flag [1] is set, or -1 for none; rule flag id}. */
    public static final int[][] objectFlagTexts = new int[122][];
    /**
     * The same array as objectFlagTexts, so both names always read the same rows.
     */
    public static final int[][] objectFlagTextsAlt = objectFlagTexts;

    static {
        for (int i = 0; i < spriteSlots.length; i++) {
            // Tile groups 42, 126 and 182 are no side value of Board.cellSideTiles, so they stay
            // without an actor; every other tile id can be drawn and needs one for its touch zone.
            if (i / 7 == 6 || i / 7 == 18 || i / 7 == 26) {
                spriteSlots[i] = new int[] {-1, -1};
            } else {
                // Seven tile ids share one image: tile 20 gets image 0x01000000|359 and sprite
                // 0x01000000|26.
                spriteSlots[i] = new int[] {0x01000000 | (357 + i / 7), 0x01000000 | (6 + i)};
            }
        }
        for (int i = 0; i < buildingSpriteSlots.length; i++) {
            // Row i serves sprite id 145 + i: images 390..395, one per seven rows, and sprites
            // 237..278.
            buildingSpriteSlots[i] = new int[] {0x01000000 | (390 + i / 7), 0x01000000 | (237 + i)};
        }
        for (int i = 0; i < objectSpriteSlots.length; i++) {
            // Two objects share a sprite: object 121 gets image 0x01000000|413 and sprite
            // 0x01000000|339.
            objectSpriteSlots[i] = new int[] {0x01000000 | (396 + i / 7), 0x01000000 | (279 + i / 2)};
        }
        for (int i = 0; i < 122; i++) {
            itemTitleIds[i] = i;
            objectNameIds[i] = i;
            itemNameIds[i] = i;
            messageIds[i] = new int[] {122 + i};
            hintIds[i] = new int[] {244 + i};
            // No replacement text and rule flag 0 for every object.
            objectFlagTexts[i] = new int[] {-1, 0};
        }
        for (int i = 0; i < 6; i++) {
            buildingTexts[i] = 366 + i;
            buildingTextsAlt[i] = 372 + i;
        }
    }

    private BattleScreen() {
    }
}
