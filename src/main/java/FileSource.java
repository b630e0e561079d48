/**
 * The source of game files that GameStoreFactory makes.
 */
public final class FileSource {

    // True to read the phone's file system through JSR-75, false to read the MIDlet's jar.
    public final boolean jsr75enabled;
    public final String[] extensions;
    public final String folder;

    /**
     * Keeps the given array itself, so later changes to it show through extensions.
     */
    public FileSource(boolean jsr75enabled, String[] extensions, String folder) {
        this.jsr75enabled = jsr75enabled;
        this.extensions = extensions;
        this.folder = folder;
    }
}
