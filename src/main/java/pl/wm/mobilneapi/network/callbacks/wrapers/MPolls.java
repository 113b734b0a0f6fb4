package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.List;

import pl.wm.mobilneapi.network.models.Poll;

/**
 * Response wrapper holding the list of polls.
 */
public class MPolls extends MBase {

	public List<Poll> polls;
}
