/*
 * JRunParseException subclass that takes its line number from the tag data.
 */
package cydarex.jrun.ssi;

public class SSIParseException extends JRunParseException
{
    public SSIParseException(String detail, ITagableData data)
    {
        super(detail, data);
    }
}
