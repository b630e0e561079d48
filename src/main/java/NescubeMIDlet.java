import javax.microedition.midlet.MIDlet;

public final class NescubeMIDlet extends MIDlet {

    public int lang_numb;
    // Made with the MIDlet, since the Settings constructor switches on some of its 11 commands.
    public boolean[] hotCmdEnable = new boolean[11];

    public Settings settings;

    protected void startApp() {
        // A resume after pauseApp keeps the settings already loaded.
        if (settings == null)
            settings = new Settings(this);
    }

    protected void pauseApp() {
    }

    // Called when the runtime ends the MIDlet, as a phone's end key does.
    protected void destroyApp(boolean unconditional) {
        // Needs startApp to have run, since settings is made there; what this writes is read back
        // by the next startApp.
        settings.flushSettings();
    }
}
