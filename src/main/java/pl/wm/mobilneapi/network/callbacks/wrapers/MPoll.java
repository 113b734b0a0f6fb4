package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.ArrayList;

import pl.wm.mobilneapi.network.models.Poll;
import pl.wm.mobilneapi.network.models.Question;

/**
 * Answer for one poll. A non-empty results list means the results are to be shown; otherwise the
 * questions are to be answered.
 */
public class MPoll extends MBase {

	public Poll poll;

	public ArrayList<Question> questions;

	public ArrayList<Question> results;
}
