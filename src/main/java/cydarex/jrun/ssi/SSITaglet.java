package cydarex.jrun.ssi;

/** All taglets that are user defined must derive from this class. See the
 * javadocs of the Tagable class for details.
 */
public abstract class SSITaglet extends Tagable
{
}
