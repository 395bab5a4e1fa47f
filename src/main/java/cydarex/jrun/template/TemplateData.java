/*
 * Carries a template's characters together with its definitions; getDefinitions always hands out a
 * new Properties, so callers can change it without touching the object stored here.
 */
package cydarex.jrun.template;

import java.util.Enumeration;
import java.util.Properties;

public class TemplateData
{

        private char templateData[];
        private Properties definitions;

        public TemplateData(char data[], Properties props)
        {
                templateData = data;
                definitions = props;
        }

        /**
         * propertyNames also yields keys from the source's defaults, so the copy flattens them
         * into plain entries.
         */
        private static Properties copy(Properties source)
        {
                Properties result = new Properties();
        Enumeration e = source.propertyNames();
        String key;
        while (e.hasMoreElements())
        {
            key = (String) e.nextElement();
            result.put(key, source.getProperty(key));
        }
                return result;
        }

        public Properties getDefinitions()
        {
                // With no definitions, callers receive an empty table rather than null.
                if (definitions == null)
                        return new Properties();
                else
                        return copy(definitions);
        }

        public char[] getTemplate()
        {
                return templateData;
        }
}
