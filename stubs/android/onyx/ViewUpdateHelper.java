package android.onyx;

/**
 * A stand-in for the e-ink device's hidden ViewUpdateHelper: its raw refresh-mode constants and
 * the two static calls the SDK makes. Values are arbitrary but distinct.
 */
public class ViewUpdateHelper {

    public static final int UI_DU_MODE = 1, UI_GU_MODE = 2, UI_GC_MODE = 3, UI_DU_QUALITY_MODE = 4, UI_DEEP_GC_MODE = 5,
            UI_A2_QUALITY_MODE = 6, UI_MONO_A2_MODE = 7, UI_X_A2_MODE = 8, UI_GC4_MODE = 9, UI_REGAL_MODE = 10,
            UI_DEFAULT_MODE = 11, HAND_WRITING_REPAINT_MODE = 12;
    public static final int EINK_AUTO_MODE_REGIONAL = 0x100, EINK_WAIT_MODE_NOWAIT = 0x200, EINK_WAVEFORM_MODE_ANIM = 0x400,
            EINK_WAVEFORM_MODE_REAGL = 0x800, EINK_REAGL_MODE_REAGLD = 0x1000, EINK_UPDATE_MODE_PARTIAL = 0x2000,
            EINK_ONYX_AUTO_MASK = 0x10000, EINK_ONYX_GC_MASK = 0x20000;

    /** Number of penUp / repaintEverything calls. */
    public static int penUps, repaints;

    public static void penUp() {
        penUps++;
    }

    public static void repaintEverything() {
        repaints++;
    }
}
