/*
 * Builds FileSource values and keeps one static table of game server addresses, which addServer
 * fills and any caller can read.
 */
import java.util.Hashtable;

public final class GameStoreFactory {

    // Games servers' addresses, keyed by name.
    public static final Hashtable servers = new Hashtable();

    public static FileSource createSource(boolean jsr75enabled, String[] extensions, String folder) {
        return new FileSource(jsr75enabled, extensions, folder);
    }

    public static void addServer(String name, String address) {
        servers.put(name, address);
    }
}
