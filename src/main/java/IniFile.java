import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * A key=value file read from the MIDlet's jar. Keys may hold '#', so no comment mark is known.
 */
public final class IniFile {

    private final Hashtable values = new Hashtable();

    public IniFile(String path) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream stream = getClass().getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            int c;
            while ((c = reader.read()) != -1)
                text.append((char) c);
            reader.close();
        } catch (Throwable t) {
            // A missing resource reads as an empty file.
        }
        String all = text.toString();
        int start = 0;
        while (start < all.length()) {
            // The last line needs no '\n'; with CRLF endings the '\r' stays in the line until
            // trim.
            int end = all.indexOf('\n', start);
            if (end < 0)
                end = all.length();
            String line = all.substring(start, end);
            // Split at the first '=', so a value may hold '=' itself.
            int eq = line.indexOf('=');
            // Lines without '=' are skipped; a later line with the same key replaces the earlier
            // value.
            if (eq >= 0)
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            start = end + 1;
        }
    }

    public String get(String key, String defaultValue) {
        String value = (String) values.get(key);
        return value == null ? defaultValue : value;
    }

    public boolean get(String key, boolean defaultValue) {
        String value = get(key, "");
        // Only an exact lowercase "true" or "false" counts; "True", "1" or a missing key give the
        // default.
        if (value.equals("true"))
            return true;
        if (value.equals("false"))
            return false;
        return defaultValue;
    }

    public int get(String key, int defaultValue) {
        try {
            // A missing key reads as "", which fails to parse and gives the default; "-5" parses
            // to -5.
            return Integer.parseInt(get(key, ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
