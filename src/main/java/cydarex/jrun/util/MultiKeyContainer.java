package cydarex.jrun.util;

/**
 * Keeps a String[] of values under each name.
 */
public class MultiKeyContainer extends FlatHashtable
{
    /**
     * Appends value to the values kept under name.
     */
    public synchronized void add(String name, String value)
    {
        // A new array, one longer, is built each time, so arrays returned earlier by getAll keep
        // their length. Being synchronized keeps two adds from losing a value.
        String[] old = getAll(name);
        int len = (old == null) ? 0 : old.length;
        String[] values = new String[len + 1];
        if (old != null)
            System.arraycopy(old, 0, values, 0, len);
        values[len] = value;
        put(name, values);
    }

    /**
     * Returns the values kept under name, or null.
     */
    public String[] getAll(String name)
    {
        return (String[])get(name);
    }
}
