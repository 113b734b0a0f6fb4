package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.List;

import pl.wm.localdatabase.votes;
import pl.wm.mobilneapi.UserDatabaseObjects;

/**
 * Answer of a list vote: the user's votes on the voted list. An error answer for a repeated vote
 * carries them as well, so the local table learns about a vote given elsewhere.
 */
public class MVotes extends MBase {

	private List<votes> votes;

	/**
	 * Writes the votes into the local votes table, replacing rows with the same id.
	 */
	public void saveAll() {
		if (votes != null && !votes.isEmpty()) {
			UserDatabaseObjects.saveVotes(votes);
		}
	}
}
