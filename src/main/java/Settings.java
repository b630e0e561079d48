/*
 * Keeps the emulator's settings in two layers: private fields hold the profile defaults, while the
 * live values sit in the NesCanvas held in options and, for the language and hot-command switches,
 * in the midlet. The constructor reads a bundled ini for folders and screen limits, fills both
 * layers from a default profile, then overlays whatever was saved earlier in the record store.
 * saveSettings and loadSettings move the live values to and from two records in a fixed byte
 * layout, plus an optional per-game record keyed by the ROM hash. Every record passes through
 * StreamCodec on its way into and out of the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class Settings {

    /**
     * File extensions passed to GameStoreFactory when the game source is built.
     */
    private final String[] extensions = {"nes"};

    public boolean jsr75Enabled;
    /**
     * Built from the eight bytes kept in the rsmiinfo record, which are made once from the clock
     * and rebuilt into a long by loadStoreSeed on every start.
     */
    public long storeSeed;
    /**
     * Holds the live value of most settings; the getters below read it when passed false, and the
     * setters write only to it.
     */
    public NesCanvas options;
    /**
     * Holds the live language number and hot-command flags, which are not kept on the canvas.
     */
    private NescubeMIDlet midlet;

    public FileSource gameStore;

    /**
     * Folder prefixes read from nescube.ini, each defaulting to /res/bin/; file names are appended
     * directly, so a configured value needs its trailing slash.
     */
    public String palFilesFolder;
    public String resGamesFolder;
    public String profilesFolder;
    public String localesFolder;


    /**
     * Each ...Key string names the entry a profile ini uses for the field declared beside it;
     * loadProfile looks them up.
     */
    private String autoZoomKey = "auto_zoom";
    private boolean autoZoom;
    private String disproportionsKey = "disproportions";
    private boolean disproportions;
    private String autoAlignKey = "auto_align";
    private boolean autoAlign;

    private String baseScaleKey = "base_scale";
    private int baseScale;
    private String camReactionKey = "cam_reaction";
    private int camReaction;

    /**
     * Fields with no key string, such as this one, tint level, fast forward, pause on menu, OSD
     * display, language, sound effects and auto screen, are never read from a profile;
     * applyDefaults gives them fixed values.
     */
    private int paletteIndex;

    private String palNameKey = "pal_name";
    private String palName;

    private String saturationKey = "saturation";
    private int saturation;

    private String brightnessKey = "brightness";
    private int brightness;
    private int tintLevel;

    private String keyMapKey = "control_key";
    /**
     * Default key table of three rows of 24 chars, allocated in applyDefaults; the row is picked
     * by the live palette index, as getKeyMap shows.
     */
    private char[][] keyMap;

    private String joyPressedKey = "joy_pressed";
    public char joyPressed;

    private String autoFpsLevelKey = "auto_fps_level";
    private int autoFpsLevel;

    private String frameSkipKey = "frame_skip";
    private int frameSkip;

    private String accurateS0DetectKey = "accurate_s0_detect";
    private boolean accurateS0Detect;
    private String emuDisScreenKey = "emu_dis_screen";
    private boolean emuDisScreen;
    private String ntscModeKey = "ntsc_mode";
    private boolean ntscMode;

    private String smartCpuAccelKey = "smart_cpu_accel";
    private int smartCpuAccel;

    private String palTimingKey = "pal_timing";
    private boolean palTiming;

    private boolean fastForward;
    private boolean pauseOnMenu;
    private boolean showOsd;

    private String apuSq1EnabKey = "apu_sq1_enab";
    private boolean apuSq1Enabled;
    private String apuSq2EnabKey = "apu_sq2_enab";
    private boolean apuSq2Enabled;
    private String apuTriEnabKey = "apu_tri_enab";
    private boolean apuTriEnabled;
    private String apuNoiEnabKey = "apu_noi_enab";
    private boolean apuNoiEnabled;
    private String apuDmcEnabKey = "apu_dmc_enab";
    private boolean apuDmcEnabled;

    private String apuSq1PatchKey = "apu_sq1_patch";
    private int apuSq1Patch;
    private String apuSq2PatchKey = "apu_sq2_patch";
    private int apuSq2Patch;
    private String apuTriPatchKey = "apu_tri_patch";
    private int apuTriPatch;
    private String apuNoiPatchKey = "apu_noi_patch";
    private int apuNoiPatch;
    private String apuDmcPatchKey = "apu_dmc_patch";
    private int apuDmcPatch;

    private int langNumber;


    private String osdEnabledKey = "osd_enab";
    private boolean osdEnabled;
    private String fpsEnabledKey = "fps_enab";
    private boolean fpsEnabled;
    private boolean autoScreen;
    private String osdColorKey = "osd_color";
    private int osdColor;
    private String osdFontKey = "osd_font";
    private int osdFont;
    private String borderColorKey = "brd_color";
    private int borderColor;
    private boolean sfxEnabled;
    private boolean stateSavedDefault;
    /**
     * Default on/off state of the 11 hot commands, indexed by command number.
     */
    private boolean[] hotCmdEnable;


    /**
     * When set, saveSettings also keeps the settings record under the current ROM hash, and
     * loadSettings prefers that record over the general one.
     */
    public boolean stateSaved;
    /**
     * stateSaved as it stood at the end of the previous saveSettings call; it tells a fresh
     * switch-on apart from a later save.
     */
    private boolean lastStateSaved;


    /**
     * Null until loadLocale runs; getLocaleString needs it set.
     */
    private IniFile localeIni;


    public Settings(NescubeMIDlet midlet) {
        this.midlet = midlet;
        // The canvas is built first because applyDefaults and every setter write into it.
        this.options = new NesCanvas(midlet, this);

        // Bundled ini read once here; the second argument of each get is returned when the key is
        // absent.
        IniFile settingsReader = new IniFile("/res/bin/nescube.ini");

        palFilesFolder = settingsReader.get("pal_files_folder", "/res/bin/");
        resGamesFolder = settingsReader.get("res_games_folder", "/res/bin/");
        profilesFolder = settingsReader.get("profiles_folder", "/res/bin/");
        localesFolder = settingsReader.get("locales_folder", "/res/bin/");

        // Passed on to GameStoreFactory in initGameServer; off unless the ini sets it.
        jsr75Enabled = settingsReader.get("jsr75enabled", false);

        // Window and screen-size options go straight onto the canvas and have no default copy, so
        // loadSettings and saveSettings never touch them.
        options.windowed = settingsReader.get("windowed", false);
        options.mirroredScale = settingsReader.get("mirrored_scale", false);
        options.maxHeight = settingsReader.get("max_screen_h", 160);
        options.maxWidth = settingsReader.get("max_screen_w", 128);

        // Must follow the folder lookups, since loadProfile builds its path from profilesFolder,
        // and must come before loadSettings, whose fallback copies the defaults set here.
        applyDefaults(settingsReader.get("default_profile", ""));
        // Relies on jsr75Enabled and resGamesFolder read above.
        initGameServer(settingsReader.get("games_server", ""));

        // Overlays any saved values onto the defaults just applied.
        loadSettings();
        loadStoreSeed();
    }

    private void initGameServer(String serverAddress) {
        // Builds the game source from the extension list and games folder, then registers the
        // ini's server address, an empty string when the ini has none, under the label Internet.
        gameStore = GameStoreFactory.createSource(jsr75Enabled, extensions, resGamesFolder);
        GameStoreFactory.addServer("Internet", serverAddress);
    }

    private void loadStoreSeed() {
        // Read once, so all eight bytes come from the same clock value.
        long curTime = System.currentTimeMillis();
        byte[] seedBuff;
        // An existing seed record wins; the clock is used only when none is stored yet.
        if ((seedBuff = readRecord("rsmiinfo", false)) == null) {
            seedBuff = new byte[8];
            // Splits the time into little-endian bytes: byte i holds bits 8i to 8i+7, so a time of
            // 0x0102 gives 0x02, 0x01 and six zeros.
            for (int i = 0; i < 8; i++)
                seedBuff[i] = (byte) ((curTime >> (i << 3)) & 0xFFL);
            
            // Stored at once, so later runs read back the same seed.
            saveRecords("rsmiinfo", seedBuff, null);
        }

        // Rebuilds the long in the same little-endian order; the 0xFF mask stops a byte such as
        // 0x80, read as -128, from sign-extending and setting every higher bit. The OR relies on
        // storeSeed starting at zero, as it does when the constructor calls this.
        for (int i = 0; i < 8; i++)
            storeSeed |= (long) (seedBuff[i] & 0xFF) << (i << 3);
    }


    // Getters return the profile default when passed true, the current value when passed false.
    public final boolean getAutoZoom(boolean isDefault) {
        return isDefault ? autoZoom : options.autoZoom;
    }

    public final void setAutoZoom(boolean value) {
        options.autoZoom = value;
    }

    public final boolean getDisproportions(boolean isDefault) {
        // The live value sits on the canvas field aspectStretch.
        return isDefault ? disproportions : options.aspectStretch;
    }

    public final void setDisproportions(boolean value) {
        options.aspectStretch = value;
    }

    public final boolean getAutoAlign(boolean isDefault) {
        return isDefault ? autoAlign : options.autoAlign;
    }

    public final void setAutoAlign(boolean value) {
        options.autoAlign = value;
    }

    public final int getBaseScale(boolean isDefault) {
        return isDefault ? baseScale : options.baseScale;
    }

    public final void setBaseScale(int value) {
        options.baseScale = value;
    }

    public final int getCamReaction(boolean isDefault) {
        return isDefault ? camReaction : options.camReaction;
    }

    public final void setCamReaction(int value) {
        options.camReaction = value;
    }

    public final int getPaletteIndex(boolean isDefault) {
        return isDefault ? paletteIndex : options.paletteIndex;
    }

    public final void setPaletteIndex(int value) {
        options.paletteIndex = value;
    }

    public final String getPalName(boolean isDefault) {
        return isDefault ? palName : options.palName;
    }

    public final void setPalName(String value) {
        options.palName = value;
    }

    public final int getSaturation(boolean isDefault) {
        return isDefault ? saturation : options.saturation;
    }

    public final void setSaturation(int value) {
        options.saturation = value;
    }

    public final int getBrightness(boolean isDefault) {
        return isDefault ? brightness : options.brightness;
    }

    public final void setBrightness(int value) {
        options.brightness = value;
    }

    private int getTintLevel(boolean isDefault) {
        return isDefault ? tintLevel : options.tintLevel;
    }

    private void setTintLevel(int value) {
        options.tintLevel = value;
    }

    /**
     * Both the default and the live table use options.paletteIndex as the row, so set the palette
     * index before reading another row.
     */
    public final char getKeyMap(boolean isDefault, int index) {
        return (isDefault ? keyMap : options.keyMap)[options.paletteIndex][index];
    }

    public final void setKeyMap(int value, int index) {
        // The cast keeps only the low 16 bits of value.
        options.keyMap[options.paletteIndex][index] = (char) value;
    }

    public final char getJoyPressed(boolean isDefault) {
        return isDefault ? joyPressed : options.joyPressed;
    }

    public final void setJoyPressed(int value) {
        options.joyPressed = (char) value;
    }

    public final int getAutoFpsLevel(boolean isDefault) {
        return isDefault ? autoFpsLevel : options.autoFpsLevel;
    }

    public final void setAutoFpsLevel(int value) {
        options.autoFpsLevel = value;
    }

    public final int getFrameSkip(boolean isDefault) {
        return isDefault ? frameSkip : options.frameSkip;
    }

    public final void setFrameSkip(int value) {
        options.frameSkip = value;
    }

    public final boolean getAccurateS0Detect(boolean isDefault) {
        return isDefault ? accurateS0Detect : options.accurateS0Detect;
    }

    public final void setAccurateS0Detect(boolean value) {
        options.accurateS0Detect = value;
    }

    public final boolean getEmuDisScreen(boolean isDefault) {
        return isDefault ? emuDisScreen : options.emuDisScreen;
    }

    public final void setEmuDisScreen(boolean value) {
        options.emuDisScreen = value;
    }

    public final boolean getNtscMode(boolean isDefault) {
        return isDefault ? ntscMode : options.ntscMode;
    }

    public final void setNtscMode(boolean value) {
        options.ntscMode = value;
    }

    public final int getSmartCpuAccel(boolean isDefault) {
        return isDefault ? smartCpuAccel : options.smartCpuAccel;
    }

    public final void setSmartCpuAccel(int value) {
        options.smartCpuAccel = value;
    }

    public final boolean getPalTiming(boolean isDefault) {
        // The live value is the canvas field palMode.
        return isDefault ? palTiming : options.palMode;
    }

    public final void setPalTiming(boolean value) {
        options.palMode = value;
    }

    public final boolean getFastForward(boolean isDefault) {
        return isDefault ? fastForward : options.fastForward;
    }

    public final void setFastForward(boolean value) {
        options.fastForward = value;
    }

    public final boolean getPauseOnMenu(boolean isDefault) {
        return isDefault ? pauseOnMenu : options.pauseOnMenu;
    }

    public final void setPauseOnMenu(boolean value) {
        options.pauseOnMenu = value;
    }

    public final int getApuSq1Patch(boolean isDefault) {
        return isDefault ? apuSq1Patch : options.apuSq1Patch;
    }

    public final void setApuSq1Patch(int value) {
        options.apuSq1Patch = value;
    }

    public final boolean getShowOsd(boolean isDefault) {
        return isDefault ? showOsd : options.showOsd;
    }

    public final void setShowOsd(boolean value) {
        options.showOsd = value;
    }

    public final int getApuSq2Patch(boolean isDefault) {
        return isDefault ? apuSq2Patch : options.apuSq2Patch;
    }

    public final void setApuSq2Patch(int value) {
        options.apuSq2Patch = value;
    }

    public final boolean getApuSq1Enabled(boolean isDefault) {
        return isDefault ? apuSq1Enabled : options.apuSq1Enabled;
    }

    public final void setApuSq1Enabled(boolean value) {
        options.apuSq1Enabled = value;
    }

    public final int getApuTriPatch(boolean isDefault) {
        return isDefault ? apuTriPatch : options.apuTriPatch;
    }

    public final void setApuTriPatch(int value) {
        options.apuTriPatch = value;
    }

    public final boolean getApuSq2Enabled(boolean isDefault) {
        return isDefault ? apuSq2Enabled : options.apuSq2Enabled;
    }

    public final void setApuSq2Enabled(boolean value) {
        options.apuSq2Enabled = value;
    }

    public final int getApuNoiPatch(boolean isDefault) {
        return isDefault ? apuNoiPatch : options.apuNoiPatch;
    }

    public final void setApuNoiPatch(int value) {
        options.apuNoiPatch = value;
    }

    public final boolean getApuTriEnabled(boolean isDefault) {
        return isDefault ? apuTriEnabled : options.apuTriEnabled;
    }

    public final void setApuTriEnabled(boolean value) {
        options.apuTriEnabled = value;
    }

    public final int getApuDmcPatch(boolean isDefault) {
        return isDefault ? apuDmcPatch : options.apuDmcPatch;
    }

    public final void setApuDmcPatch(int value) {
        options.apuDmcPatch = value;
    }

    public final boolean getApuNoiEnabled(boolean isDefault) {
        return isDefault ? apuNoiEnabled : options.apuNoiEnabled;
    }

    public final void setApuNoiEnabled(boolean value) {
        options.apuNoiEnabled = value;
    }

    public final int getLangNumber(boolean isDefault) {
        // The live language number is kept on the midlet, not the canvas.
        return isDefault ? langNumber : midlet.lang_numb;
    }

    public final void setLangNumber(int lang_numb) {
        midlet.lang_numb = lang_numb;
    }


    public final boolean getApuDmcEnabled(boolean isDefault) {
        return isDefault ? apuDmcEnabled : options.apuDmcEnabled;
    }

    public final void setApuDmcEnabled(boolean value) {
        options.apuDmcEnabled = value;
    }

    public final int getOsdColor(boolean isDefault) {
        return isDefault ? osdColor : options.osdColor;
    }

    public final void setOsdColor(int value) {
        options.osdColor = value;
    }

    public final boolean getOsdEnabled(boolean isDefault) {
        return isDefault ? osdEnabled : options.osdEnabled;
    }

    public final void setOsdEnabled(boolean value) {
        options.osdEnabled = value;
    }

    public final int getOsdFont(boolean isDefault) {
        return isDefault ? osdFont : options.osdFont;
    }

    public final void setOsdFont(int value) {
        options.osdFont = value;
    }

    public final boolean getFpsEnabled(boolean isDefault) {
        return isDefault ? fpsEnabled : options.fpsEnabled;
    }

    public final void setFpsEnabled(boolean value) {
        options.fpsEnabled = value;
    }

    public final int getBorderColor(boolean isDefault) {
        return isDefault ? borderColor : options.borderColor;
    }

    public final void setBorderColor(int value) {
        options.borderColor = value;
    }

    public final boolean getAutoScreen(boolean isDefault) {
        return isDefault ? autoScreen : options.autoScreen;
    }

    public final void setAutoScreen(boolean value) {
        options.autoScreen = value;
    }

    public final boolean getSfxEnabled(boolean isDefault) {
        return isDefault ? sfxEnabled : options.sfxEnabled;
    }

    public final void setSfxEnabled(boolean value) {
        options.sfxEnabled = value;
    }

    public final boolean getStateSaved(boolean isDefault) {
        // Both values live in this class and there is no setter; callers change the public
        // stateSaved field directly.
        return isDefault ? stateSavedDefault : stateSaved;
    }


    public final boolean getHotCmdEnable(boolean isDefault, int command) {
        // The default array has 11 entries, so command must be in 0 to 10 when isDefault is true.
        return (isDefault ? hotCmdEnable : midlet.hotCmdEnable)[command];
    }

    public final void setHotCmdEnable(boolean value, int command) {
        midlet.hotCmdEnable[command] = value;
    }

    public final void loadProfile(String profilePath) {
        // Each key falls back to the current live value, so an entry missing from the profile
        // leaves that setting unchanged and a profile may list only what it overrides.
        IniFile profileReader = new IniFile(profilesFolder + profilePath + ".ini");
        setAutoZoom(profileReader.get(autoZoomKey, getAutoZoom(false)));
        setDisproportions(profileReader.get(disproportionsKey, getDisproportions(false)));
        setAutoAlign(profileReader.get(autoAlignKey, getAutoAlign(false)));
        setBaseScale(profileReader.get(baseScaleKey, getBaseScale(false)));
        setCamReaction(profileReader.get(camReactionKey, getCamReaction(false)));
        setPalName(profileReader.get(palNameKey, getPalName(false)));
        setSaturation(profileReader.get(saturationKey, getSaturation(false)));
        setBrightness(profileReader.get(brightnessKey, getBrightness(false)));
        String key, tempKey;

        // The key table is walked by moving the live palette index to each row, so the caller's
        // index is saved here and put back after the loop.
        int origPaletteIndex = getPaletteIndex(false);
        for (int i = 0; i < 3; i++)
            for (int k = 0; k < 24; k++) {
                tempKey = Integer.toHexString(k);
                // Keys take the form control_key#row#xx with two hex digits: k=10 gives
                // control_key#0#0a, while k=17, whose hex is already 11, gets no leading zero.
                key = keyMapKey + "#" + i + "#" + (k > 15 ? "" : "0") + tempKey;
                setPaletteIndex(i);
                setKeyMap(profileReader.get(key, getKeyMap(false, k)), k);
            }
        setPaletteIndex(origPaletteIndex);
        setJoyPressed(profileReader.get(joyPressedKey, getJoyPressed(false)));
        setAutoFpsLevel(profileReader.get(autoFpsLevelKey, getAutoFpsLevel(false)));
        setFrameSkip(profileReader.get(frameSkipKey, getFrameSkip(false)));
        setAccurateS0Detect(profileReader.get(accurateS0DetectKey, getAccurateS0Detect(false)));
        setEmuDisScreen(profileReader.get(emuDisScreenKey, getEmuDisScreen(false)));
        setNtscMode(profileReader.get(ntscModeKey, getNtscMode(false)));
        setSmartCpuAccel(profileReader.get(smartCpuAccelKey, getSmartCpuAccel(false)));
        setPalTiming(profileReader.get(palTimingKey, getPalTiming(false)));
        setApuSq1Enabled(profileReader.get(apuSq1EnabKey, getApuSq1Enabled(false)));
        setApuSq2Enabled(profileReader.get(apuSq2EnabKey, getApuSq2Enabled(false)));
        setApuTriEnabled(profileReader.get(apuTriEnabKey, getApuTriEnabled(false)));
        setApuNoiEnabled(profileReader.get(apuNoiEnabKey, getApuNoiEnabled(false)));
        setApuDmcEnabled(profileReader.get(apuDmcEnabKey, getApuDmcEnabled(false)));
        setApuSq1Patch(profileReader.get(apuSq1PatchKey, getApuSq1Patch(false)));
        setApuSq2Patch(profileReader.get(apuSq2PatchKey, getApuSq2Patch(false)));
        setApuTriPatch(profileReader.get(apuTriPatchKey, getApuTriPatch(false)));
        setApuNoiPatch(profileReader.get(apuNoiPatchKey, getApuNoiPatch(false)));
        setApuDmcPatch(profileReader.get(apuDmcPatchKey, getApuDmcPatch(false)));
        setOsdEnabled(profileReader.get(osdEnabledKey, getOsdEnabled(false)));
        setFpsEnabled(profileReader.get(fpsEnabledKey, getFpsEnabled(false)));
        setOsdColor(profileReader.get(osdColorKey, getOsdColor(false)));
        setOsdFont(profileReader.get(osdFontKey, getOsdFont(false)));
        setBorderColor(profileReader.get(borderColorKey, getBorderColor(false)));
    }

    private void applyDefaults(String defaultProfile) {
        // Default arrays are allocated here, before anything copies into them.
        keyMap = new char[3][24];
        hotCmdEnable = new boolean[11];

        // Loads the profile into the live values on the canvas; the copies below then take those
        // live values as the defaults. A setting the profile omits keeps whatever the canvas held
        // beforehand.
        loadProfile(defaultProfile);

        autoZoom = getAutoZoom(false);
        disproportions = getDisproportions(false);
        autoAlign = getAutoAlign(false);
        baseScale = getBaseScale(false);
        camReaction = getCamReaction(false);
        palName = getPalName(false);
        saturation = getSaturation(false);
        brightness = getBrightness(false);

        // Each row is selected by setting the live palette index, which is left at 2 after the
        // loop and reset to 0 a few lines below.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 24; j++) {
                setPaletteIndex(i);
                keyMap[i][j] = getKeyMap(false, j);
            }
        }
        joyPressed = getJoyPressed(false);
        autoFpsLevel = getAutoFpsLevel(false);
        frameSkip = getFrameSkip(false);
        accurateS0Detect = getAccurateS0Detect(false);
        emuDisScreen = getEmuDisScreen(false);
        ntscMode = getNtscMode(false);
        smartCpuAccel = getSmartCpuAccel(false);
        palTiming = getPalTiming(false);
        apuSq1Enabled = getApuSq1Enabled(false);
        apuSq2Enabled = getApuSq2Enabled(false);
        apuTriEnabled = getApuTriEnabled(false);
        apuNoiEnabled = getApuNoiEnabled(false);
        apuDmcEnabled = getApuDmcEnabled(false);
        apuSq1Patch = getApuSq1Patch(false);
        apuSq2Patch = getApuSq2Patch(false);
        apuTriPatch = getApuTriPatch(false);
        apuNoiPatch = getApuNoiPatch(false);
        apuDmcPatch = getApuDmcPatch(false);
        osdEnabled = getOsdEnabled(false);
        fpsEnabled = getFpsEnabled(false);
        osdColor = getOsdColor(false);
        osdFont = getOsdFont(false);
        borderColor = getBorderColor(false);
        // These settings have no profile key, so each default and its live value are set to the
        // same fixed value.
        paletteIndex = 0;
        setPaletteIndex(0);
        tintLevel = 0;
        setTintLevel(0);
        fastForward = false;
        setFastForward(false);
        pauseOnMenu = true;
        setPauseOnMenu(true);
        showOsd = false;
        setShowOsd(false);
        langNumber = 0;
        setLangNumber(0);
        sfxEnabled = false;
        setSfxEnabled(false);
        autoScreen = false;
        setAutoScreen(false);
        stateSavedDefault = false;
        stateSaved = false;
        // Only commands 0, 2 and 10 are switched on. The other defaults stay false, and the
        // matching entries in midlet.hotCmdEnable are left as they were.
        hotCmdEnable[0] = true;
        setHotCmdEnable(true, 0);
        hotCmdEnable[2] = true;
        setHotCmdEnable(true, 2);
        hotCmdEnable[10] = true;
        setHotCmdEnable(true, 10);
    }

    public final void loadSettings() {
        // Flags the canvas to reload, whichever branch follows.
        options.needsReload = true;
        int row, i;
        try {
            byte[] b, a;

            // The setA record holds the general settings; when it is absent, nothing was saved
            // before and the else branch uses the defaults.
            if ((b = readRecord("Nescube v2.3" + "setA", false)) != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(b);
                DataInputStream is = new DataInputStream(bis);
                // Fields are read in exactly the order saveSettings writes them; adding or moving
                // a field in one method without the other shifts every field after it.
                setLangNumber(is.readByte());
                setOsdEnabled(is.readBoolean());
                setFpsEnabled(is.readBoolean());
                setSfxEnabled(is.readBoolean());
                setOsdColor(is.readByte());
                setOsdFont(is.readByte());
                setBorderColor(is.readByte());
                setAutoScreen(is.readBoolean());
                // Written straight to the field, since stateSaved has no setter.
                stateSaved = is.readBoolean();
                for (i = 0; i < 11; i++)
                    setHotCmdEnable(is.readBoolean(), i);
                is.close();
                bis.close();

                // With per-game settings switched on and a record stored for this ROM hash, that
                // record replaces the general setB one; both share one layout.
                b = readRecord("Nescube v2.3" + "setB", false);
                a = readRecord(options.romHash + "sets", false);
                if (stateSaved && (a != null))
                    b = a;
            } else {
                // Here b is still null from the failed read, so neither setB nor the per-game
                // record is consulted and the defaults fill every setting; stateSaved is left as
                // it was.
                setLangNumber(getLangNumber(true));
                setOsdEnabled(getOsdEnabled(true));
                setFpsEnabled(getFpsEnabled(true));
                setSfxEnabled(getSfxEnabled(true));
                setOsdColor(getOsdColor(true));
                setOsdFont(getOsdFont(true));
                setBorderColor(getBorderColor(true));
                setAutoScreen(getAutoScreen(true));
                for (i = 0; i < 11; i++)
                    setHotCmdEnable(getHotCmdEnable(true, i), i);
            }

            // b is null when no setB or per-game record was found; the defaults below then apply.
            if (b != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(b);
                DataInputStream is = new DataInputStream(bis);
                // If the record is shorter than this layout, a read throws, the outer catch
                // swallows it, and the fields read before that point stay applied while the rest
                // keep their prior values.
                setAutoZoom(is.readBoolean());
                setDisproportions(is.readBoolean());
                setAutoAlign(is.readBoolean());
                setBaseScale(is.readByte());
                setCamReaction(is.readByte());
                // The saved palette index is read before the key rows, and the loop below writes
                // those rows by moving the index, so it is kept and restored afterwards.
                setPaletteIndex(is.readByte());
                // A one-byte length prefix, then that many bytes of palette name, decoded with the
                // platform default charset just as saveSettings encoded it.
                a = new byte[is.readByte()];
                is.read(a);
                setPalName(new String(a, 0, a.length));
                setSaturation(is.readByte());
                setBrightness(is.readByte());
                setTintLevel(is.readByte());
                int origPaletteIndex = getPaletteIndex(false);
                for (i = 0; i < 3; i++) {
                    setPaletteIndex(i);
                    for (int j = 0; j < 24; j++) {
                        setKeyMap(is.readChar(), j);
                    }
                }
                setPaletteIndex(origPaletteIndex);
                setJoyPressed(is.readChar());
                setAutoFpsLevel(is.readByte());
                setFrameSkip(is.readByte());
                setAccurateS0Detect(is.readBoolean());
                setEmuDisScreen(is.readBoolean());
                setNtscMode(is.readBoolean());
                setSmartCpuAccel(is.readByte());
                setPalTiming(is.readBoolean());
                setFastForward(is.readBoolean());
                setPauseOnMenu(is.readBoolean());
                setShowOsd(is.readBoolean());
                setApuSq1Enabled(is.readBoolean());
                setApuSq2Enabled(is.readBoolean());
                setApuTriEnabled(is.readBoolean());
                setApuNoiEnabled(is.readBoolean());
                setApuDmcEnabled(is.readBoolean());
                // Patches use readUnsignedByte, so a stored 200 (0xC8) comes back as 200 where
                // readByte would give -56; the other byte fields are read signed, from -128 to
                // 127.
                setApuSq1Patch(is.readUnsignedByte());
                setApuSq2Patch(is.readUnsignedByte());
                setApuTriPatch(is.readUnsignedByte());
                setApuNoiPatch(is.readUnsignedByte());
                setApuDmcPatch(is.readUnsignedByte());
                is.close();
                bis.close();
                // Returning here skips the default copies below.
                return;
            }

            // Reached when no saved settings record exists: each live value takes its default.
            setAutoZoom(getAutoZoom(true));
            setDisproportions(getDisproportions(true));
            setAutoAlign(getAutoAlign(true));
            setBaseScale(getBaseScale(true));
            setCamReaction(getCamReaction(true));
            setPaletteIndex(getPaletteIndex(true));
            setPalName(getPalName(true));
            setSaturation(getSaturation(true));
            setBrightness(getBrightness(true));
            setTintLevel(getTintLevel(true));
            int origPaletteIndex = getPaletteIndex(false);
            for (row = 0; row < 3; row++) {
                setPaletteIndex(row);
                for (i = 0; i < 24; i++)
                    setKeyMap(getKeyMap(true, i), i);
            }
            setPaletteIndex(origPaletteIndex);


            setJoyPressed(getJoyPressed(true));
            setAutoFpsLevel(getAutoFpsLevel(true));
            setFrameSkip(getFrameSkip(true));
            setAccurateS0Detect(getAccurateS0Detect(true));
            setEmuDisScreen(getEmuDisScreen(true));
            setNtscMode(getNtscMode(true));
            setSmartCpuAccel(getSmartCpuAccel(true));
            setPalTiming(getPalTiming(true));
            setFastForward(getFastForward(true));
            setPauseOnMenu(getPauseOnMenu(true));
            setShowOsd(getShowOsd(true));
            setApuSq1Enabled(getApuSq1Enabled(true));
            setApuSq2Enabled(getApuSq2Enabled(true));
            setApuTriEnabled(getApuTriEnabled(true));
            setApuNoiEnabled(getApuNoiEnabled(true));
            setApuDmcEnabled(getApuDmcEnabled(true));
            setApuSq1Patch(getApuSq1Patch(true));
            setApuSq2Patch(getApuSq2Patch(true));
            setApuTriPatch(getApuTriPatch(true));
            setApuNoiPatch(getApuNoiPatch(true));
            setApuDmcPatch(getApuDmcPatch(true));
        } catch (Throwable t) {
        }
    }

    public final void saveSettings() {
        int row;
        try {
            byte[] b;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);
            // setA layout: language, OSD, FPS and sound flags, OSD color, font, border color, auto
            // screen, the per-game flag, then 11 hot-command flags. writeByte keeps only the low 8
            // bits, so these values must fit in a byte.
            os.writeByte(getLangNumber(false));
            os.writeBoolean(getOsdEnabled(false));
            os.writeBoolean(getFpsEnabled(false));
            os.writeBoolean(getSfxEnabled(false));
            os.writeByte(getOsdColor(false));
            os.writeByte(getOsdFont(false));
            os.writeByte(getBorderColor(false));
            os.writeBoolean(getAutoScreen(false));
            os.writeBoolean(getStateSaved(false));
            for (int i = 0; i < 11; i++)
                os.writeBoolean(getHotCmdEnable(false, i));
            os.close();
            bos.close();
            // Each save replaces the whole store under this name; see saveRecords.
            saveRecords("Nescube v2.3" + "setA", bos.toByteArray(), null);

            bos = new ByteArrayOutputStream();
            os = new DataOutputStream(bos);
            os.writeBoolean(getAutoZoom(false));
            os.writeBoolean(getDisproportions(false));
            os.writeBoolean(getAutoAlign(false));
            os.writeByte(getBaseScale(false));
            os.writeByte(getCamReaction(false));
            os.writeByte(getPaletteIndex(false));
            // The prefix counts the bytes that follow, which differ from the chars of a non-ASCII
            // name.
            byte[] palNameBytes = getPalName(false).getBytes();
            os.writeByte(palNameBytes.length);
            os.write(palNameBytes);
            os.writeByte(getSaturation(false));
            os.writeByte(getBrightness(false));
            os.writeByte(getTintLevel(false));
            // The key rows are written by moving the live palette index, which is saved and
            // restored so the caller sees no change.
            int origPaletteIndex = getPaletteIndex(false);
            for (row = 0; row < 3; row++) {
                setPaletteIndex(row);
                for (int i = 0; i < 24; i++)
                    os.writeChar(getKeyMap(false, i));
            }
            setPaletteIndex(origPaletteIndex);

            os.writeChar(getJoyPressed(false));
            os.writeByte(getAutoFpsLevel(false));
            os.writeByte(getFrameSkip(false));
            os.writeBoolean(getAccurateS0Detect(false));
            os.writeBoolean(getEmuDisScreen(false));
            os.writeBoolean(getNtscMode(false));
            os.writeByte(getSmartCpuAccel(false));
            os.writeBoolean(getPalTiming(false));
            os.writeBoolean(getFastForward(false));
            os.writeBoolean(getPauseOnMenu(false));
            os.writeBoolean(getShowOsd(false));
            os.writeBoolean(getApuSq1Enabled(false));
            os.writeBoolean(getApuSq2Enabled(false));
            os.writeBoolean(getApuTriEnabled(false));
            os.writeBoolean(getApuNoiEnabled(false));
            os.writeBoolean(getApuDmcEnabled(false));
            os.writeByte(getApuSq1Patch(false));
            os.writeByte(getApuSq2Patch(false));
            os.writeByte(getApuTriPatch(false));
            os.writeByte(getApuNoiPatch(false));
            os.writeByte(getApuDmcPatch(false));
            os.close();
            bos.close();
            saveRecords("Nescube v2.3" + "setB", b = bos.toByteArray(), null);
            // Per-game saving needs a loaded game, since the record is keyed by its ROM hash.
            if ((options.currentFile != null) && stateSaved) {
                // On a later save with the mode still on, the bytes just written to setB are
                // copied to this game's record. On the first save after switching it on,
                // loadSettings runs instead: it finds setA with the flag set and loads this game's
                // stored record if one exists, else the setB just written, so older per-game
                // values are restored rather than overwritten.
                if (lastStateSaved)
                    saveRecords(options.romHash + "sets", b, null);
                else loadSettings();
            }
            // Also updated when no game is loaded, so switching on without a game and saving later
            // with one goes straight to the write path.
            lastStateSaved = stateSaved;
        } catch (Throwable t) {
        }
    }

    public final void saveRecords(String nm, byte[] b, byte[] memoryB) {
        RecordStore rs = null;
        try {
            try {
                // Deleting first gives a fresh store whose record IDs start at 1, so readRecord
                // can find the last record by count; the delete throws when no store exists yet,
                // and that is ignored.
                RecordStore.deleteRecordStore(nm);
            } catch (Throwable th) {
            }
            rs = RecordStore.openRecordStore(nm, true);
            // The optional memory block goes in first, so b is always the last record, the one
            // readRecord returns when memory is false.
            if (memoryB != null) {
                byte[] encoded = compressOrDecompress(true, memoryB);
                rs.addRecord(encoded, 0, encoded.length);
            }
            byte[] encoded = compressOrDecompress(true, b);
            rs.addRecord(encoded, 0, encoded.length);
            rs.closeRecordStore();
            rs = null;
        } catch (Throwable t) {
            // A failed add, as on a full store, must still close the store.
            closeStore(rs);
        }
    }

    // Reads the last record, or the one before it when memory is true.
    public final byte[] readRecord(String nm, boolean memory) {
        RecordStore rs = null;
        byte[] record = null;
        try {
            // Opened without create, so a missing store throws and null is returned.
            rs = RecordStore.openRecordStore(nm, false);
            // Record IDs of a freshly created store start at 1, and saveRecords recreates the
            // store on every write. So getNumRecords() is the ID of the last record, and one less
            // is the record written from memoryB. With a single record and memory true,
            // getRecord(0) throws and null comes back.
            record = rs.getRecord(memory ? rs.getNumRecords() - 1 : rs.getNumRecords());
            rs.closeRecordStore();
            rs = null;
            // Decoding reverses the encoding saveRecords applied before adding the record.
            record = compressOrDecompress(false, record);
        } catch (Throwable t) {
            // A record that is not there must not leave the store open either.
            closeStore(rs);
        }
        return record;
    }

    // Closes a store that a failed add or read left open, as the next save cannot delete an open
    // store and would add to its old records.
    private static void closeStore(RecordStore rs) {
        try {
            if (rs != null)
                rs.closeRecordStore();
        } catch (Throwable th) {
        }
    }

    /**
     * Runs the whole array through StreamCodec in memory, encoding when isSaving is true and
     * decoding otherwise, and returns the output bytes.
     */
    private static byte[] compressOrDecompress(boolean isSaving, byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (isSaving) {
            StreamCodec.encode(bais, baos);
        } else {
            StreamCodec.decode(bais, baos);
        }
        return baos.toByteArray();
    }

    public final void loadLocale(String locale) {
        // Path is localesFolder plus the locale name plus .ini; a later call replaces the previous
        // table.
        localeIni = new IniFile(localesFolder + locale + ".ini");
    }

    public final String getLocaleString(String key) {
        // Returns the key itself when the locale has no entry for it, so a missing entry shows its
        // key.
        return localeIni.get(key, key);
    }

    public final void loadResource(String res_name, byte[] buffer) {
        try {
            // Resources come from /res/bin/ inside the application, not from the configured
            // folders. A missing resource gives a null stream, the read then throws, the catch
            // swallows it and the buffer keeps its contents.
            InputStream stream = getClass().getResourceAsStream("/res/bin/" + res_name);
            // One read may give fewer bytes than asked, so read on until the buffer is full or the
            // resource ends.
            int n = 0, r;
            while (n < buffer.length && (r = stream.read(buffer, n, buffer.length - n)) > 0)
                n += r;
            // Bytes past the end of a shorter resource are left as they were.
            stream.close();
        } catch (Throwable t) {
        }
    }

    public final void flushSettings() {
        // saveSettings may already have set needsReload through loadSettings; this sets it in
        // every case, even when the save failed silently.
        saveSettings();
        options.needsReload = true;
    }
}
