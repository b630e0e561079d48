/**
 * Holds the live values that Settings reads and writes as its options.
 */
public final class NesCanvas {

    private final NescubeMIDlet midlet;
    private final Settings settings;

    public boolean autoZoom;
    public boolean aspectStretch;
    public boolean restoreOnShow;
    public int bankSwitch;
    public int updateInterval;
    public int currentBank;
    // saveSettings writes the name's length, so it starts empty rather than null.
    public String romName = "";
    public int cameraX;
    public int brightness;
    public int controllerState;
    // 3 rows of 24 keys, as Settings loops over them.
    public char[][] keyMap = new char[3][24];
    public char platformFlags;
    public int frameCount;
    public int animFrame;
    public boolean soundOn;
    public boolean running;
    public boolean clipOverscan;
    public int smartCpuAccel;
    public boolean palMode;
    public boolean backgroundOnly;
    public boolean debugMode;
    public boolean lastTile;
    public int channel0Program;
    public int channel1Program;
    public int channel2Program;
    public int bassProgram;
    public int drumProgram;
    public boolean keyLeft;
    public boolean gameOver;
    public boolean fullScreen;
    public boolean dirty;
    public boolean keyB;
    public int menuIndex;
    public boolean borderVisible;
    public int fontIndex;
    public boolean cheatsEnabled;
    public int backdropIndex;
    public boolean hasSave;
    public boolean sfxEnabled;

    public boolean dirty2;
    public boolean flipX2;
    public int maxHeight;
    public int maxWidth;

    public String romHash;
    // Null until a game is loaded.
    public String currentFile;
    public boolean needsReload;

    public NesCanvas(NescubeMIDlet midlet, Settings settings) {
        this.midlet = midlet;
        this.settings = settings;
    }
}
