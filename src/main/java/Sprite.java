import java.io.DataInputStream;
import java.io.IOException;

/**
 * Multi-frame sprite: each frame is a list of image pieces with offsets, and each frame lasts a
 * given time.
 */
public final class Sprite {

    /** Flat per-element record (image id, x offset, y offset), three entries per element: {@code i*3} -> i, i+1, i+2. */
    private short[] frameData;
    /** Per-frame index of its last element; null when every frame has exactly one element (actElems == actFrames). */
    private byte[] frameIndexTable;
    /** Per-frame cumulative end time. */
    private short[] frameEndTimes;
    /** Low bits: playback mode (bits 0-1 select how the end of the animation is handled); bits 8 and up: first header byte. */
    private int packedInfo;
    /** Sum of all frame durations. */
    private int totalDuration;

    /** Scratch buffer shared by {@link #measure}, {@link #measureFrame} and {@link #paint}. */
    private static final int[] scratch = new int[6];

    /**
     * Internal constructor. Allocates the frame tables from the frame and element counts and packs the header.
     */
    private Sprite(int actFrames, int actElems, int playMode, int animType) {
        // Three shorts per element: image id, x offset, y offset.
        this.frameData = new short[actElems * 3];
        // With one element per frame the frame index equals the element index, so no table is
        // needed.
        if (actFrames != actElems) {
            this.frameIndexTable = new byte[actFrames];
        }
        this.frameEndTimes = new short[actFrames];
        // The loop mode sits in the low byte and the first header byte above it; advanceFrame reads
        // only bits 0-1.
        this.packedInfo = playMode | (animType << 8);
    }

    private boolean hasIndex() {
        /** Returns true when frameIndexTable is non-null (multi-element frames exist). */
        if (frameIndexTable != null) {
            return true;
        }
        return false;
    }

    private int firstIndex(int frameIdx) {
        /** Returns the first element index of frame frameIdx (one past the last element of the previous frame). */
        int result = frameIdx;
        if (hasIndex() && frameIdx != 0) {
            // Table entries are read unsigned, so up to 256 elements can be indexed; frame 0
            // always starts at element 0.
            result = (frameIndexTable[frameIdx - 1] & 0xff) + 1;
        }
        return result;
    }

    private int lastIndex(int frameIdx) {
        /** Returns the last element index of frame frameIdx. */
        int result = frameIdx;
        if (hasIndex()) {
            result = frameIndexTable[frameIdx] & 0xff;
        }
        return result;
    }

    /**
     * Writes the bounding rectangle of all frames to outBuf[0..3] as { minX, minY, maxX, maxY }.
     */
    public final void measure(Image img, int transMode, int[] outBuf, int outOffset) {
        int numFrames = frameEndTimes.length;
        int[] buf = Sprite.scratch;
        // Seeds the bounds from frame 0 so the min and max start from real values instead of zero;
        // frame 0 is then measured again in the loop.
        measureFrame(0, img, 0, buf, 2);
        int minX = buf[2], minY = buf[3], maxX = buf[4], maxY = buf[5];
        for (int i = 0; i < numFrames; i++) {
            measureFrame(i, img, 0, buf, 2);
            minX = Math.min(minX, buf[2]);
            minY = Math.min(minY, buf[3]);
            maxX = Math.max(maxX, buf[4]);
            maxY = Math.max(maxY, buf[5]);
        }
        outBuf[0] = minX;
        outBuf[1] = minY;
        outBuf[2] = maxX;
        outBuf[3] = maxY;
    }

    /**
     * Returns the bounding rectangle of a single frame:
     * [outOffset..outOffset+3] = { minX, minY, maxX, maxY }.
     */
    public final void measureFrame(int frameIdx, Image img, int transMode, int[] outBuf, int outOffset) {
        int startIdx = firstIndex(frameIdx);
        int endIdx = lastIndex(frameIdx);
        startIdx *= 3;
        endIdx *= 3;
        int[] buf = Sprite.scratch;
        getElementOffset(startIdx, img, 0, buf, 0);
        // Offsets are stored as distances to subtract, so the element origin is the negated
        // offset, as paint does with targetX - buf[0].
        int frameOffX = -buf[0], frameOffY = -buf[1];
        int minX = frameOffX, minY = frameOffY, maxX = frameOffX, maxY = frameOffY;

        for (int i = startIdx; i <= endIdx; i += 3) {
            short imageFrame = frameData[i];
            getElementOffset(i, img, 0, buf, 0);
            int elemOffX = -buf[0], elemOffY = -buf[1];
            int frameMaxX = elemOffX + img.getWidth(imageFrame);
            int frameMaxY = elemOffY + img.getHeight(imageFrame);
            minX = Math.min(minX, elemOffX);
            minY = Math.min(minY, elemOffY);
            maxX = Math.max(maxX, frameMaxX);
            maxY = Math.max(maxY, frameMaxY);
        }
        outBuf[outOffset++] = minX;
        outBuf[outOffset++] = minY;
        outBuf[outOffset++] = maxX;
        outBuf[outOffset] = maxY;
    }

    /**
     * Copies the x and y offsets of the element starting at elemIdx into outBuf[0] and outBuf[1].
     */
    private void getElementOffset(int elemIdx, Image img, int transMode, int[] outBuf, int outOffset) {
        short xSub = frameData[elemIdx + 1];
        short ySub = frameData[elemIdx + 2];
        outBuf[0] = xSub;
        outBuf[1] = ySub;
    }

    /**
     * Packs a frame descriptor: bits 0-1 direction, bits 2-15 frame index, bits 16 and up elapsed time.
     */
    private static int pack(int playTime, int frameIdx, int playDirection) {
        // The time field is shifted into bits 16 and up, so a negative time from backward play
        // spills into the upper bits; advanceFrame reads it back with the sign.
        return (playTime << 16) | (frameIdx << 2) | playDirection;
    }

    /**
     * Returns a descriptor positioned at the start of the given frame, playing forward.
     */
    public final int frameRef(int frameIdx) {
        // A frame starts at the end time of the previous one, e.g. durations 5 and 3 make frame 1
        // start at time 5.
        int playTime = (frameIdx == 0 ? 0 : frameEndTimes[frameIdx - 1]);
        return pack(playTime, frameIdx, 1);
    }

    /**
     * Extracts the frame index from a sprite frame descriptor.
     */
    public static int frameIndex(int frameDesc) {
        return (frameDesc & 0xfffc) >>> 2;
    }

    /**
     * Extracts the direction bits (bits 0..1) from a frame descriptor.
     */
    public static int frameFlags(int frameDesc) {
        return frameDesc & 3;
    }

    /**
     * Advances a packed frame descriptor by delta time units and handles boundary/loop logic.
     */
    public final int advanceFrame(int frameDesc, int delta) {
        int playDirection = frameDesc & 3;
        int frameIdx = (frameDesc & 0xfffc) >>> 2;
        int playTime = frameDesc >> 16;

        switch (playDirection) {
            case 1:
                playTime += delta;
                break;
            case 2:
                playTime -= delta;
                break;
            default:
                break;
        }
        switch (packedInfo & 3) {
            case 0:
                // Mode 0 plays once: reaching either end, or time 0, sets the direction to 0 and
                // freezes the frame.
                if (playTime < totalDuration && playTime > 0) {
                    break;
                }
                playDirection = 0;
                break;
            case 1:
                // Mode 1 wraps, e.g. total 8 and time 10 becomes 2 from frame 0.
                if (playTime >= totalDuration) {
                    playTime -= totalDuration;
                    frameIdx = 0; // restart from first frame
                }
                break;
            case 2:
                // Mode 2 turns direction at either end but keeps the overshooting time, so the
                // next steps walk back.
                if (playTime < 0) {
                    playDirection = 1;
                } else if (playTime >= totalDuration) {
                    playDirection = 2;
                }
                break;
            default:
                break;
        }
        switch (playDirection) {
            case 1: {
                int last = frameEndTimes.length - 1;
                // The frame search stops at the last frame so an overshooting time never indexes
                // past the table.
                while (frameIdx < last && playTime >= frameEndTimes[frameIdx]) {
                    frameIdx++;
                }
                break;
            }
            case 2:
                // Walks back while the time is before the current frame's start.
                while (frameIdx > 0 && playTime < frameEndTimes[frameIdx - 1]) {
                    frameIdx--;
                }
                break;
            default:
                break;
        }
        return pack(playTime, frameIdx, playDirection);
    }

    /**
     * Renders the sprite frame at screen position (targetX, targetY).
     */
    public final void paint(int frameDesc, Image img, int targetX, int targetY, int transMode) {
        int frameIdx = (frameDesc & 0xfffc) >>> 2;
        int startIdx = firstIndex(frameIdx);
        int endIdx = lastIndex(frameIdx);
        startIdx *= 3;
        endIdx *= 3;
        int[] buf = Sprite.scratch;

        for (int i = startIdx; i <= endIdx; i += 3) {
            getElementOffset(i, img, 0, buf, 0);
            short colIdx = frameData[i];
            img.drawFrame(colIdx, targetX - buf[0], targetY - buf[1]);
        }
    }

    /**
     * Factory method: loads the sprite resource and builds the Sprite data structure.
     */
    public static Sprite loadSprite(int spriteResId, int playMode) throws IOException {
        ErrorLog.collectGarbage();
        DataInputStream stream = ImageLoader.openStream(spriteResId);
        int animType = stream.readUnsignedByte();
        int actFrames = stream.readUnsignedByte();
        int actElems = stream.readUnsignedByte();
        Sprite sprite = new Sprite(actFrames, actElems, playMode, animType);
        int elemIdx = 0;

        for (int frameIdx = 0; frameIdx < actFrames; frameIdx++) {
            short frameDuration = stream.readShort();
            int actFrameElems = stream.readUnsignedByte();
            for (int elemI = 0; elemI < actFrameElems; elemI++) {
                int colIdx = stream.readUnsignedByte();
                short xSub = stream.readShort();
                short ySub = stream.readShort();
                int offset = elemIdx * 3;
                sprite.frameData[offset++] = (short) colIdx;
                sprite.frameData[offset++] = xSub;
                sprite.frameData[offset] = ySub;
                // Overwritten per element, so it ends holding the frame's last element index.
                if (sprite.frameIndexTable != null) {
                    sprite.frameIndexTable[frameIdx] = (byte) elemIdx;
                }
                // The end time is set once on the first element; a frame with no elements keeps 0
                // and adds nothing to the total.
                if (sprite.frameEndTimes[frameIdx] == 0) {
                    // End times add up, e.g. durations 4, 6, 2 give 4, 10, 12 and a total of 12.
                    sprite.frameEndTimes[frameIdx] = (short) (frameIdx == 0 ? frameDuration : sprite.frameEndTimes[frameIdx - 1] + frameDuration);
                    sprite.totalDuration += frameDuration;
                }
                elemIdx++;
            }
        }
        stream.close();
        ErrorLog.collectGarbage();
        return sprite;
    }
}
