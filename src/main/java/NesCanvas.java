/**
 * Holds the live values that Settings reads and writes as its options.
 */
public final class NesCanvas {

    private final NescubeMIDlet midlet;
    private final Settings settings;

    public boolean autoZoom;
    public boolean aspectStretch;
    public boolean autoAlign;
    public int baseScale;
    public int camReaction;
    public int paletteIndex;
    // saveSettings writes the name's length, so it starts empty rather than null.
    public String palName = "";
    public int saturation;
    public int brightness;
    public int tintLevel;
    // 3 rows of 24 keys, as Settings loops over them.
    public char[][] keyMap = new char[3][24];
    public char joyPressed;
    public int autoFpsLevel;
    public int frameSkip;
    public boolean accurateS0Detect;
    public boolean emuDisScreen;
    public boolean ntscMode;
    public int smartCpuAccel;
    public boolean palMode;
    public boolean fastForward;
    public boolean pauseOnMenu;
    public boolean showOsd;
    public int apuSq1Patch;
    public int apuSq2Patch;
    public int apuTriPatch;
    public int apuNoiPatch;
    public int apuDmcPatch;
    public boolean apuSq1Enabled;
    public boolean apuSq2Enabled;
    public boolean apuTriEnabled;
    public boolean apuNoiEnabled;
    public boolean apuDmcEnabled;
    public int osdColor;
    public boolean osdEnabled;
    public int osdFont;
    public boolean fpsEnabled;
    public int borderColor;
    public boolean autoScreen;
    public boolean sfxEnabled;

    public boolean windowed;
    public boolean mirroredScale;
    public int maxHeight;
    public int maxWidth;

    /**
     * A game's own settings store is named by this plus "sets", as "c0ffee" gives "c0ffeesets".
     */
    public String romHash;
    // Null until a game is loaded.
    public String currentFile;
    public boolean needsReload;

    /**
     * Only keeps the two references; every option but palName and keyMap starts at Java's default
     * of false, 0 or null until Settings sets it.
     */
    public NesCanvas(NescubeMIDlet midlet, Settings settings) {
        this.midlet = midlet;
        this.settings = settings;
    }
}
