package cydarex.jrun.ssi;

import java.util.Vector;

/**
 * A basic interface to outline functionality required 
 * of taggable implementors.
 */

public interface TagletAggregate {

    /**
     * Each accessor returns a Vector; element types are not checked here.
     */
    public Vector getAllTaglets();

    public Vector getInternalTaglets();

    public Vector getUserTaglets();

}
