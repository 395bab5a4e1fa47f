package cydarex.jrun.util;

import java.util.Hashtable;

/**
 * A Hashtable holding one value per key; the base of MultiKeyContainer.
 */
public class FlatHashtable extends Hashtable
{
}
