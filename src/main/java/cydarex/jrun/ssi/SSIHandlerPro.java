/*
 * Builds the user taglets from servlet init parameters when constructed. Keys ending in
 * .DynamicTaglet become DynamicTaglets named by the part before the suffix and served by the
 * servlet named in the value; keys ending in .SSITaglet name a class to instantiate. Dynamic
 * taglets are loaded first, so they precede class taglets in the list.
 */
package cydarex.jrun.ssi;

import cydarex.jrun.util.RB;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class SSIHandlerPro extends SSIHandler
{
    public SSIHandlerPro(ServletConfig conf) throws ServletException
    {
        super(conf);

        // Must be set before both loaders run, since each adds to it.
        userTaglets = new Vector();
        loadDynamicTaglets(conf);
        loadCodeTaglets(conf);
    }

    
    private void loadCodeTaglets(ServletConfig conf)
    {
        Enumeration enm = conf.getInitParameterNames();
        while (enm.hasMoreElements())
        {
            String key = (String)enm.nextElement();
            
            if (key.endsWith(".SSITaglet") == false ) 
                continue; 
            
            String val = conf.getInitParameter(key);
            
            try
            {
                // The class needs a public no-argument constructor; any failure, including a class
                // that is not an SSITaglet, is printed to standard error and that key skipped.
                SSITaglet taglet = (SSITaglet)Class.forName(val).newInstance();
                userTaglets.addElement(taglet);
            }
            catch (Exception e)
            {
                System.err.println(RB.getString(this, "SSIHandlerPro.LoadError", e.getMessage()));
            }
        }
    }
    /**
     * Loads the dynamic taglets into the taglet array.
     */
    private void loadDynamicTaglets(ServletConfig conf)
    {
        Enumeration enm = conf.getInitParameterNames();
        while (enm.hasMoreElements())
        {
            String key = (String)enm.nextElement();
            
            if (key.endsWith(".DynamicTaglet") == false ) 
                continue; 
            
            String val = conf.getInitParameter(key);
            
            // For example, key foo.DynamicTaglet with value Bar gives tag name foo handled by
            // servlet Bar.
            String name = key.substring(0, key.length() - ".DynamicTaglet".length());
            DynamicTaglet taglet = new DynamicTaglet(name, val);
            userTaglets.addElement(taglet);
        }
    }
}
