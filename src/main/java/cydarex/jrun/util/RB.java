/*
 * Looks up localized message strings: an instance wraps one resource bundle, and the static
 * methods find the bundle named resource in the package of a given object's class, loading it
 * through that class's loader, then read a key and, where an argument is given, format it in.
 */
package cydarex.jrun.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads the messages of a package from its resource bundle "resource".
 */
public class RB
{
    private ResourceBundle bundle;

    /**
     * @param name the bundle, e.g. "cydarex/jrun/ssi/resource".
     */
    public RB(String name)
    {
        this(name, null, RB.class.getClassLoader());
    }

    private RB(String name, Locale locale, ClassLoader loader)
    {
        if (locale == null)
            locale = Locale.getDefault();
        // Slashes become dots, so cydarex/jrun/ssi/resource loads as cydarex.jrun.ssi.resource; a
        // null locale means the default locale.
        bundle = ResourceBundle.getBundle(name.replace('/', '.'), locale, loader);
    }

    public String getString(String key)
    {
        return bundle.getString(key);
    }

    private String getString(String key, String arg)
    {
        // The argument fills {0} of the message pattern.
        return MessageFormat.format(bundle.getString(key), new Object[] { arg });
    }

    // the bundle "resource" of the package of the given object
    private static RB forObject(Object o, Locale locale)
    {
        String cls = o.getClass().getName();
        // For cydarex.jrun.template.TemplateHandler this keeps cydarex.jrun.template., giving the
        // bundle cydarex.jrun.template.resource.
        String pkg = cls.substring(0, cls.lastIndexOf('.') + 1);
        return new RB(pkg + "resource", locale, o.getClass().getClassLoader());
    }

    public static String getString(Object o, String key)
    {
        return forObject(o, null).getString(key);
    }

    public static String getString(Object o, String key, String arg)
    {
        return forObject(o, null).getString(key, arg);
    }

    public static String getString(Object o, Locale locale, String key)
    {
        return forObject(o, locale).getString(key);
    }

    public static String getString(Object o, Locale locale, String key, String arg)
    {
        return forObject(o, locale).getString(key, arg);
    }
}
