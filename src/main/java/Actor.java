/**
 * An animated board object drawn from one of the {@link BattleScreen} sprite tables,
 * kept in a fixed pool of 30 slots.
 */
public final class Actor {

    /** Row in the sprite table selected by {@link #kind}, or -1 when the slot is free. */
    private int spriteId = -1;
    /** Selects the sprite table: 0 = spriteSlots, 1 = objectSpriteSlots, 2 = buildingSpriteSlots (offset by 145). */
    private int kind;
    private byte layer;
    private Image drawable;
    private Sprite sprite;
    private int frame;
    private int offsetX;
    private int offsetY;

    private static Actor[] pool;

    private Actor() {
    }

    /**
     * Returns -1 only for a kind 0 id whose image entry is -1; in that case spriteId was already
     * written, so the slot stays marked as used.
     */
    private int setup(int spriteId, int kind, byte layer, int offsetX, int offsetY) {
        this.spriteId = spriteId;
        this.kind = kind;
        this.layer = layer;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        if (kind == 0) {
            if (BattleScreen.spriteSlots[this.spriteId][0] == -1) {
                return -1;
            }
            try {
                // A failed load is only logged, leaving drawable or sprite null; update skips a
                // null sprite but draw does not check it.
                this.drawable = ImageLoader.load(BattleScreen.spriteSlots[this.spriteId][0], false);
                this.sprite = Sprite.loadSprite(BattleScreen.spriteSlots[this.spriteId][1], 1);
                this.frame = 1;
            } catch (Exception ex) {
                ErrorLog.log(ex.getMessage());
            }
        } else if (kind == 1) {
            if (BattleScreen.objectSpriteSlots[this.spriteId][0] != -1) {
                try {
                    this.drawable = ImageLoader.load(BattleScreen.objectSpriteSlots[this.spriteId][0], false);
                    this.sprite = Sprite.loadSprite(BattleScreen.objectSpriteSlots[this.spriteId][1], 1);
                    this.frame = 1;
                } catch (Exception ex) {
                    ErrorLog.log(ex.getMessage());
                }
            }
        } else if (kind == 2) {
            // Kind 2 ids start at 145, so id 145 reads row 0 of buildingSpriteSlots.
            if (BattleScreen.buildingSpriteSlots[this.spriteId - 145][0] != -1) {
                try {
                    this.drawable = ImageLoader.load(BattleScreen.buildingSpriteSlots[this.spriteId - 145][0], false);
                    this.sprite = Sprite.loadSprite(BattleScreen.buildingSpriteSlots[this.spriteId - 145][1], 1);
                    this.frame = 1;
                } catch (Exception ex) {
                    ErrorLog.log(ex.getMessage());
                }
            }
        }
        return 0;
    }

    /** Creates (once) the fixed bank of slots and frees them all for a new scene. */
    public static void resetAll() {
        if (pool == null) {
            pool = new Actor[30];
            for (int i = 0; i < pool.length; i++) {
                pool[i] = new Actor();
            }
        }
        for (int i = 0; i < pool.length; i++) {
            pool[i].spriteId = -1;
            pool[i].drawable = null;
            pool[i].sprite = null;
        }
    }

    /** Adds an actor at the first free slot, or null when full or when a kind 0 sprite has no image. */
    public static Actor spawn(int spriteId, int kind, byte anchorX, byte anchorY, int offsetX, int offsetY) {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].spriteId == -1) {
                // The anchorY byte becomes the layer; anchorX is not stored.
                if (pool[i].setup(spriteId, kind, anchorY, offsetX, offsetY) == -1) {
                    return null;
                }
                return pool[i];
            }
        }
        return null;
    }

    /** Frees every slot holding the given sprite id. */
    public static void remove(int spriteId) {
        // Every slot with a matching id is freed, not only the first, and its image and sprite
        // references are kept until resetAll.
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].spriteId == spriteId) {
                pool[i].spriteId = -1;
            }
        }
    }

    /** Advances every live actor's animation. */
    public static void update() {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].spriteId != -1 && pool[i].sprite != null) {
                pool[i].frame = pool[i].sprite.advanceFrame(pool[i].frame, GameMidlet.frameTime);
            }
        }
    }

    /** Paints every live actor on layer 0 and every live kind 2 actor. */
    public static void draw() {
        for (int i = 0; i < pool.length; i++) {
            // Kind 2 actors are drawn on every layer; other kinds only on layer 0.
            if (pool[i].spriteId == -1 || (pool[i].layer != 0 && pool[i].kind != 2)) {
                continue;
            }
            if (pool[i].kind == 0) {
                if (BattleScreen.spriteSlots[pool[i].spriteId][0] != -1) {
                    pool[i].sprite.paint(pool[i].frame, pool[i].drawable, pool[i].offsetX + Board.getOffsetX(), pool[i].offsetY + Board.getOffsetY(), 0);
                }
            } else if (pool[i].kind == 1) {
                if (BattleScreen.objectSpriteSlots[pool[i].spriteId][0] != -1) {
                    pool[i].sprite.paint(pool[i].frame, pool[i].drawable, pool[i].offsetX + Board.getOffsetX(), pool[i].offsetY + Board.getOffsetY(), 0);
                }
            } else if (pool[i].kind == 2) {
                if (BattleScreen.buildingSpriteSlots[pool[i].spriteId - 145][0] != -1) {
                    // These sprites follow the stage instead of their own timer.
                    if (pool[i].spriteId == 180 || pool[i].spriteId == 182 || pool[i].spriteId == 183) {
                        // The frame is recomputed each draw from the stage minus one,
                        // overwriting what update advanced.
                        pool[i].frame = pool[i].sprite.frameRef(GameMidlet.getStage() - 1);
                    }
                    pool[i].sprite.paint(pool[i].frame, pool[i].drawable, pool[i].offsetX + Board.getOffsetX(), pool[i].offsetY + Board.getOffsetY(), 0);
                }
            }
        }
    }
}
