package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.ArrayList;

import pl.wm.mobilneapi.network.models.Question;

/**
 * Answer to sent poll answers: every question with the share of each answer in percent.
 */
public class MPollResults extends MBase {

	public ArrayList<Question> results;
}
