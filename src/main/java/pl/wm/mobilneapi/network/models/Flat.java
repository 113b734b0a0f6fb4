package pl.wm.mobilneapi.network.models;

import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;

/**
 * A flat of a District, with the same id and name as the flats of the signed-in user's blocks.
 */
public class Flat extends MAuth.Flat {

    /**
     * An empty flat, used as the "no flat" choice; its id is -1.
     */
    public Flat() {
        super(-1, null);
    }
}
