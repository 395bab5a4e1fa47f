/*
 * Request wrapper whose parameter lookups read only its own MultiKeyContainer, not the wrapped
 * request; addParameter appends another value to a name while setParameter replaces all values
 * with one.
 */
package cydarex.jrun.ssi;

import cydarex.jrun.servlet.RequestWrapper;
import cydarex.jrun.util.MultiKeyContainer;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

class SSIRequest extends RequestWrapper
{
    SSIRequest(HttpServletRequest orig)
    {
        super(orig);
    }

    MultiKeyContainer _params = new MultiKeyContainer();

    public void addParameter(String name, String value)
    {
        _params.add(name, value);
    }

    public String getParameter(String name)
    {
        // Returns the first stored value, or null when the name has none.
        String[] values = _params.getAll(name);
        if (values != null && values.length > 0)
            return values[0];
        else
            return null;
    }

    public Enumeration getParameterNames()
    {
        return _params.keys();
    }

    public String[] getParameterValues(String name)
    {
        return _params.getAll(name);
    }

    public void setParameter(String name, String value)
    {
        String[] values = new String[] { value };
        _params.put(name, values);
    }
}
