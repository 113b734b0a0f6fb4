/*
 * Pairs a resolution id with a boolean vote, both fixed at construction and exposed by no getters.
 */
package pl.wm.mobilneapi.network.models;

public class ResolutionResponse {

    long id;
    boolean vote;

    public ResolutionResponse(long id, boolean vote) {
        this.id = id;
        this.vote = vote;
    }
}
