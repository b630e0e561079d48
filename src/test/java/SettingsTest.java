/*
 * Drives Settings end to end through NescubeMIDlet.startApp and checks what start reads, what
 * destroyApp and saveSettings store, and what loadSettings, loadProfile, loadLocale and the record
 * helpers give back. Saved state lasts only within one test, so a second start in the same test
 * reads what the first one stored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

// Runs on MicroEmulator's own record stores, with the nescube.ini and profiles of src/test/resources.
public final class SettingsTest {

    @Before
    public void newRecordStores() {
        // Replacing the manager before each test gives MicroEmulator a fresh, empty set of record
        // stores, so nothing one test saves reaches another.
        new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
    }

    private static NescubeMIDlet start() {
        NescubeMIDlet midlet = new NescubeMIDlet();
        // startApp is protected but reachable from this default-package test; it makes the
        // Settings that each test then drives.
        midlet.startApp();
        return midlet;
    }

    @Test
    public void startReadsIniDefaultProfileAndGameStore() {
        Settings s = start().settings;
        assertEquals("/res/pal/", s.palFilesFolder);
        assertEquals("/res/bin/profiles/", s.profilesFolder);
        assertEquals("/res/bin/lang/", s.localesFolder);
        assertTrue(s.options.windowed);
        assertTrue(s.options.mirroredScale);
        assertEquals(320, s.options.maxHeight);
        assertEquals(240, s.options.maxWidth);

        assertTrue(s.getAutoZoom(true));
        assertTrue(s.getAutoZoom(false));
        assertEquals(3, s.getBaseScale(true));
        assertEquals(3, s.getBaseScale(false));
        assertEquals("fceux", s.getPalName(true));
        assertEquals("fceux", s.getPalName(false));
        assertEquals(-5, s.getBrightness(false));
        assertEquals(53, s.getKeyMap(true, 0));
        assertEquals(53, s.getKeyMap(false, 0));
        assertEquals('A', s.getJoyPressed(true));
        assertEquals(80, s.getApuSq1Patch(false));
        assertEquals(4, s.getOsdColor(true));

        assertTrue(s.gameStore.jsr75enabled);
        assertEquals("file:///e:/games/", s.gameStore.folder);
        assertEquals("nes", s.gameStore.extensions[0]);
        // servers is a static table, so this entry stays in it for the rest of the JVM, not only
        // for this test.
        assertEquals("games.example.org:8080", GameStoreFactory.servers.get("Internet"));
    }

    @Test
    public void destroyAppSavesWhatTheNextStartReads() {
        NescubeMIDlet first = start();
        Settings s = first.settings;
        // paletteIndex chooses which keyMap row setKeyMap and getKeyMap use: 'Z' lands in row 2,
        // slot 7, and the index is then moved to 1 before saving.
        s.setPaletteIndex(2);
        s.setKeyMap('Z', 7);
        s.setPaletteIndex(1);
        s.setPalName("sharp");
        s.setApuTriPatch(200);
        s.setLangNumber(3);
        s.setHotCmdEnable(true, 5);
        s.setHotCmdEnable(false, 0);
        // destroyApp calls flushSettings, and the stores survive until the next @Before, so the
        // second start reads what it wrote.
        first.destroyApp(true);

        NescubeMIDlet second = start();
        s = second.settings;
        assertEquals(1, s.getPaletteIndex(false));
        assertEquals("sharp", s.getPalName(false));
        assertEquals(200, s.getApuTriPatch(false));
        assertEquals(3, second.lang_numb);
        assertTrue(second.hotCmdEnable[5]);
        assertFalse(second.hotCmdEnable[0]);
        s.setPaletteIndex(2);
        assertEquals('Z', s.getKeyMap(false, 7));
        // The default profile's key in row 0 came back too.
        s.setPaletteIndex(0);
        assertEquals(53, s.getKeyMap(false, 0));
    }

    @Test
    public void gameRecordIsWrittenFromSecondSaveAndPreferred() {
        Settings s = start().settings;
        s.stateSaved = true;
        s.options.currentFile = "file:///e:/games/game.nes";
        s.options.romHash = "c0ffee";
        s.setBaseScale(5);
        s.saveSettings();
        // The first save with a game loaded leaves no record under romHash plus "sets"; only the
        // second save writes it.
        assertNull(s.readRecord("c0ffeesets", false));

        s.setBaseScale(6);
        s.saveSettings();
        assertNotNull(s.readRecord("c0ffeesets", false));

        // With no game loaded only setB takes the new value; the game's record keeps 6.
        s.options.currentFile = null;
        s.setBaseScale(7);
        s.saveSettings();
        s.loadSettings();
        // loadSettings gives the game record's 6 over setB's 7, since romHash still names that
        // record.
        assertEquals(6, s.getBaseScale(false));
    }

    @Test
    public void loadSettingsWithNothingSavedRestoresDefaults() {
        Settings s = start().settings;
        s.setBaseScale(9);
        s.setPauseOnMenu(false);
        s.setLangNumber(2);
        s.setHotCmdEnable(false, 2);
        s.setPaletteIndex(0);
        s.setKeyMap(1, 0);
        // With nothing saved in this fresh store, loadSettings must bring back the values start
        // showed, undoing each setter above.
        s.loadSettings();
        assertEquals(3, s.getBaseScale(false));
        assertTrue(s.getPauseOnMenu(false));
        assertEquals(0, s.getLangNumber(false));
        assertTrue(s.getHotCmdEnable(false, 2));
        assertEquals(53, s.getKeyMap(false, 0));
    }

    @Test
    public void storeSeedIsMadeOnceFromTheClock() {
        long seed = start().settings.storeSeed;
        // The seed lies within a minute of now, and a second start on the same store yields the
        // same value, so it is kept rather than made again.
        assertTrue(Math.abs(System.currentTimeMillis() - seed) < 60000);
        assertEquals(seed, start().settings.storeSeed);
    }

    @Test
    public void recordsComeBackAsSavedAndMissingStoreIsNull() throws Exception {
        Settings s = start().settings;
        byte[] random = new byte[1000];
        new Random(7).nextBytes(random);
        byte[] run = new byte[300];
        run[299] = 1;
        // readRecord with true returns the second array and with false the first; the random bytes
        // barely repeat while the zero run repeats 299 times.
        s.saveRecords("rec", run, random);
        assertArrayEquals(random, s.readRecord("rec", true));
        assertArrayEquals(run, s.readRecord("rec", false));
        assertNull(s.readRecord("none", false));

        s.saveSettings();
        RecordStore rs = RecordStore.openRecordStore("Nescube v2.3setB", false);
        int stored = rs.getRecord(1).length;
        rs.closeRecordStore();
        // Record 1 of the setB store is shorter than what readRecord returns for it, so records
        // are stored packed and readRecord expands them.
        assertTrue(stored < s.readRecord("Nescube v2.3setB", false).length);
    }

    @Test
    public void loadProfileSetsOnlyWellFormedKeysItHolds() {
        Settings s = start().settings;
        s.setBrightness(11);
        s.setFrameSkip(4);
        s.setPaletteIndex(2);
        s.loadProfile("keys");
        assertEquals(2, s.getPaletteIndex(false));
        assertEquals(87, s.getKeyMap(false, 20));
        s.setPaletteIndex(1);
        assertEquals(81, s.getKeyMap(false, 15));
        // Slot 20 holds 87 in row 2 but 0 in row 1, so each row keeps its own values.
        assertEquals(0, s.getKeyMap(false, 20));
        assertEquals(-12, s.getSaturation(false));
        assertTrue(s.getNtscMode(false));
        assertFalse(s.getAutoZoom(false));
        assertEquals(11, s.getBrightness(false));
        assertEquals(4, s.getFrameSkip(false));
    }

    @Test
    public void localeStringOrItsKey() {
        Settings s = start().settings;
        s.loadLocale("en");
        // The value keeps its own '=', so locale lines split at the first one; a key with no entry
        // comes back as itself.
        assertEquals("Start=Go", s.getLocaleString("menu_start"));
        assertEquals("menu_quit", s.getLocaleString("menu_quit"));
        // Loading a locale that has no file drops the strings read before, so lookups fall back to
        // the key again.
        s.loadLocale("xx");
        assertEquals("menu_start", s.getLocaleString("menu_start"));
    }

    @Test
    public void loadResourceFillsBuffer() {
        byte[] buffer = new byte[9];
        start().settings.loadResource("nescube.ini", buffer);
        // loadResource fills exactly buffer.length bytes from the start of the resource, here the
        // first nine characters of nescube.ini.
        assertEquals("pal_files", new String(buffer));
    }
}
