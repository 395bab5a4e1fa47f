/*
 * Resolves, for each request, a template and a merged set of definitions by walking the directory
 * chain from the web root down to the requested page. Each directory on the chain may hold a
 * template file and a properties file, and each is cached by directory path and reloaded when its
 * modification time is newer than the cached copy. A deeper template replaces a shallower one, and
 * deeper definitions are layered on their parents' through a merge that runs only when some level
 * was reloaded or is older than the level above it. One shared instance comes from getInstance,
 * and its two Hashtable caches persist across requests.
 */
package cydarex.jrun.template;

import cydarex.jrun.ssi.SSITags;
import cydarex.jrun.ssi.TagableHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class DirectoryPropertiesFileManager {

    /**
     * Maps the directory path string, exactly as passed to fetchPropertiesData, to that
     * directory's PropertiesData.
     */
    private Hashtable propertiesCache;
    /**
     * Maps the directory path string to its TemplateDataContainer, kept the same way as
     * propertiesCache.
     */
    private Hashtable templateCache;
    private String propFilename;
    private String templateFilename;
    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static DirectoryPropertiesFileManager dPFM = null;

    private DirectoryPropertiesFileManager(String pFileName, String tFileName) {
        propFilename = pFileName;
        templateFilename = tFileName;
        propertiesCache = new Hashtable();
        templateCache = new Hashtable();
    }

    // Returns null if no properties file is found
    private PropertiesDataContainer fetchPropertiesData(String dirname) throws IOException {
        // The cache key stays dirname as given, without the appended separator, so "templates" and
        // "templates/" would be cached separately.
        String pathName = dirname;

        // Patch to add proper ending (e.g. templates --> templates/)
        if (!pathName.endsWith(File.separator)) {
            pathName += File.separator;
        }

        File f = new File(pathName + propFilename);
        // A missing file yields null but leaves any earlier cache entry for this directory in
        // place.
        if (!f.exists()) {
            return null;
        }

        long lastChange = f.lastModified();
        PropertiesData tmp = (PropertiesData) propertiesCache.get(dirname);
        FileInputStream fs;

        try {
            // A first load reports update as true so that getData rebuilds the merged definitions.
            if (tmp == null) {

                // No directory entry in cache
                tmp = new PropertiesData(lastChange);
                fs = new FileInputStream(f);

                try {
                    tmp.load(fs);
                } finally {
                    try {
                        fs.close();
                    } catch (IOException ex) {
                    }
                }

                // Stored only after load succeeds; an IOException from load propagates and leaves
                // the cache unchanged, while the finally block still closes the stream.
                propertiesCache.put(dirname, tmp);

                // new data added to cache
                return new PropertiesDataContainer(tmp, true);
            }

            // Directory exists in cache
            if (tmp.lastModified() < lastChange) {
                // A fresh object replaces the cached one, so the directory's own definitions are
                // read again from the newer file.
                tmp = new PropertiesData(lastChange);
                fs = new FileInputStream(f);

                try {
                    tmp.load(fs);
                } finally {
                    try {
                        fs.close();
                    } catch (IOException ex) {
                    }
                }

                propertiesCache.put(dirname, tmp);

                // data was updated, update parent containers as necessary
                return new PropertiesDataContainer(tmp, true);
            }
        } catch (FileNotFoundException ex) {
        }

        // Reached when the cached copy is current, in which case update is false and getData may
        // reuse it; also reached when opening the file threw FileNotFoundException after the
        // exists check, in which case tmp may be a new, unloaded and uncached object.
        return new PropertiesDataContainer(tmp, false);
    }

    // Returns null if no template file is found
    private char[] fetchTemplateData(String dirname) throws IOException {
        String pathName = dirname;

        // Patch to add proper ending (e.g. templates --> templates/)
        if (!pathName.endsWith(File.separator)) {
            pathName += File.separator;
        }

        File f = new File(pathName + templateFilename);
        if (!f.exists()) {
            return null;
        }

        long lastChange = f.lastModified();
        TemplateDataContainer tmp = (TemplateDataContainer) templateCache.get(dirname);
        BufferedInputStream fs;

        try {
            if (tmp == null) {
                // No directory entry in cache
                tmp = new TemplateDataContainer(lastChange);
                // The buffer size is clamped to at least 1 because BufferedInputStream rejects a
                // size of zero, which an empty file would otherwise give.
                fs = new BufferedInputStream(new FileInputStream(f), Math.max(1, (int) f.length()));
                
                try {
                    tmp.load(fs, (int) f.length());
                } finally {
                    try {
                        fs.close();
                    }
                    catch (IOException ex) {
                    }
                }

                templateCache.put(dirname, tmp);
                // The cache is consulted and refreshed exactly as in fetchPropertiesData, but only
                // the characters are returned, with no update flag.
                return tmp.getData();  // new data added to cache, return data
            }

            // Directory exists in cache
            if (tmp.lastModified() < lastChange) {
                tmp = new TemplateDataContainer(lastChange);
                fs = new BufferedInputStream(new FileInputStream(f), Math.max(1, (int) f.length()));
                
                try {
                    tmp.load(fs, (int) f.length());
                } finally {
                    try {
                        fs.close();
                    }
                    catch (IOException ex) {
                    }
                }

                templateCache.put(dirname, tmp);
                return tmp.getData();  // data was updated, return new data
            }
        } catch (FileNotFoundException ex) {
        }

        // If FileNotFoundException was caught, tmp is a new container whose data is still null, so
        // the caller sees the same result as for a missing file.
        return tmp.getData();
    }

    /**
     * Builds the TemplateData for a request, or returns null when no directory on the chain has
     * either file; the template is the deepest one found, and the definitions are the deepest
     * directory's merged properties.
     */
    public TemplateData getData(HttpServletRequest r) throws IOException {

        String uri = r.getServletPath();
        Vector v = new Vector();
        boolean update = false;
        PropertiesDataContainer lastAdded = null;
        String absPath = SSITags.MapPath(uri, r);
        String dirname = r.getRealPath(absPath);
        char[] cb = null;

        String root = "/";
        String searchFor = r.getRealPath(root);
        // The root only counts when the page's real path lies under the real path of "/".
        if (dirname.startsWith(searchFor)) {
            cb = fetchTemplateData(searchFor);
            PropertiesDataContainer rootPDC = fetchPropertiesData(searchFor);
            if ((rootPDC != null) && (rootPDC.pData != null)) {
                lastAdded = rootPDC;
                v.addElement(rootPDC.pData);
                update = update || rootPDC.update;
            }
        }

        // Collect properties data along the dir chain from the root down
        // The last directory's data should be now accessible 
        String temp = root;
        // For absPath "/a/b/x.html" the loop checks temp values "/a/", "/a/b/" and "/a/b/x.html/",
        // using each one only if its real path prefixes dirname.
        StringTokenizer st = new StringTokenizer(absPath, "/", false);

        while (st.hasMoreTokens()) {
            temp += st.nextToken() + "/";
            searchFor = r.getRealPath(temp);

            if (dirname.startsWith(searchFor)) {
                char[] cb2 = fetchTemplateData(searchFor);
                // A deeper template overrides any found higher up, while a level without one keeps
                // the inherited template.
                if (cb2 != null) {
                    cb = cb2;
                }

                PropertiesDataContainer tempPDC = fetchPropertiesData(searchFor);
                if ((tempPDC != null) && (tempPDC.pData != null)) {
                    v.addElement(tempPDC.pData);
                    // A level whose file is older than the previously added level forces a merge
                    // even if neither was reloaded during this call.
                    if (lastAdded != null && tempPDC.pData.lastModified < lastAdded.pData.lastModified) {
                        update = true;
                    } else {
                        update = update || tempPDC.update;
                    }
                    lastAdded = tempPDC;
                }
            }
        }

        if (v.size() <= 0 && cb == null) {
            return null;
        }

        PropertiesData pd = null;
        Properties pd2 = null;

        // The merge walks v from the root downward, and each level rebuilds its data from the
        // already merged data above it plus its own; with v = [root, a, b], root stays as loaded,
        // a gets root plus a, and b gets that result plus b.
        if (update) {

            // Merge data
            PropertiesData newly = null;

            for (int i = 0; i < v.size(); i++) {
                if (i > 0) {
                    PropertiesData tmp = (PropertiesData) v.elementAt(i);
                    newly = tmp;
                    tmp.update(pd);
                    pd = tmp;
                } else {
                    newly = (PropertiesData) v.elementAt(i);
                    pd = (PropertiesData) v.elementAt(i);
                }
            }

            // pd is null only when v is empty, which means a template was found but no definitions
            // were.
            if (pd == null) {
                return new TemplateData(cb, new LabeledData());
            } else {
                // newly is the deepest level, and its live Properties object is handed on without
                // being copied here.
                pd2 = newly.getProperties();
            }
        } else if (v.size() <= 0) {
            pd2 = null;
        } else {
            // With nothing reloaded, the deepest level's cached merged data is reused as it
            // stands.
            pd2 = ((PropertiesData) v.elementAt(v.size() - 1)).getProperties();
        }

        return new TemplateData(cb, pd2);
    }

    /**
     * Only instance creation is synchronized; the fetch and merge methods that use the caches are
     * not.
     */
    public static synchronized DirectoryPropertiesFileManager getInstance() {
        if (dPFM == null) {
            dPFM = new DirectoryPropertiesFileManager("default.definitions", "default.template");
        }

        return dPFM;
    }

    /**
     * Pairs a directory's PropertiesData with a flag that is true when it was loaded or reloaded
     * on this call.
     */
    class PropertiesDataContainer {
        public PropertiesDataContainer(PropertiesData data, boolean flag) {
            update = flag;
            pData = data;
        }

        public boolean update = false;
        public PropertiesData pData = null;
    }

    class TemplateDataContainer {
        private char[] data;
        private long lastModified;

        public TemplateDataContainer(long modified) {
            // data stays null until load runs.
            data = null;
            lastModified = modified;
        }

        protected char[] getData() {
            return data;
        }

        public long lastModified() {
            return lastModified;
        }

        protected void load(InputStream in, int count) throws IOException {
            data = TagableHandler.readChars(in);
        }
    }

    /**
     * Holds a directory's definitions: right after load, ld has only its own entries, and after
     * update it holds the merged view with its parents.
     */
    class PropertiesData {

        private LabeledData ld;
        private String own;   // this directory's own definitions, without its parents'
        private long lastModified;

        protected PropertiesData(long modified) {
            ld = new LabeledData();
            lastModified = modified;
        }

        protected Properties getProperties() {
            return this.ld;
        }

        protected long lastModified() {
            return lastModified;
        }

        // Property keys are stored lower-cased
        protected void load(InputStream fs) throws IOException {
            Properties tmp = new Properties();
            tmp.load(fs);
            Enumeration propertyKeys = tmp.propertyNames();
            String propertyKey;
            while (propertyKeys.hasMoreElements()) {
                propertyKey = (String) propertyKeys.nextElement();
                // Lower-casing lets SubstitutionTag find a key whatever case it is written in;
                // keys differing only by case collapse into one entry.
                ld.put(propertyKey.toLowerCase(), tmp.getProperty(propertyKey));
            }
            // Captured right after loading so that each later update, which replaces ld, can
            // reapply this directory's own entries.
            own = ld.toString();
        }

        /**
         * Assigns a new LabeledData rather than changing ld in place, so any Properties reference
         * already handed out keeps its contents.
         */
        protected synchronized void update(PropertiesData pData) throws IOException {

            LabeledData tmpData = new LabeledData();

            // The parent's merged entries are applied first and this directory's own entries after
            // them.
            tmpData.fromString(pData.getProperties().toString());
            tmpData.fromString(own);

            this.ld = tmpData;
        }
    }
}
