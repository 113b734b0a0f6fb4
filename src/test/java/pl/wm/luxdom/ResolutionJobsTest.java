package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * J39: the resolution list, one resolution, a vote and its results.
 */
public class ResolutionJobsTest extends AppHarness {


    @Test
    public void j39VoteOnAResolutionAndSeeTheResults() {
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        Fragment listFragment = open(main, 1211L, "ResolutionListFragment");
        ListView list = (ListView) listFragment.getView().findViewById(R.id.list);
        // The adapter fills only after the network answer reaches the main looper, so the count is
        // polled rather than read once.
        await(() -> list.getAdapter().getCount() == 2);
        List<String> rows = PollJobsTest.rows(list);
        assertTrue(rows.contains("Uchwała nr 3/2025 w sprawie remontu dachu"));
        assertTrue(rows.contains(main.getString(R.string.poll_available_results)));

        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View shown = shown(main, "ResolutionFragment").getView();
        // An empty description means the resolution's answer has not arrived yet.
        await(() -> ((TextView) shown.findViewById(R.id.description)).length() > 0);
        assertTrue(shown.findViewById(R.id.vote_yes).isShown());
        assertFalse(shown.findViewById(R.id.results).isShown());

        shown.findViewById(R.id.vote_yes).performClick();
        await(() -> shown.findViewById(R.id.results).isShown());
        assertFalse(shown.findViewById(R.id.vote_yes).isShown());
        // Two voters in all: one yes gives 1 of 2, 50.0%, no votes gives 0.0%, and the one who did
        // not vote is the other 50.0%.
        assertEquals("Za: 1 (50.0%)\nPrzeciw: 0 (0.0%)\nNie głosowało: 1 (50.0%)\nWynik: Uchwała przyjęta",
                ((TextView) shown.findViewById(R.id.results)).getText().toString());
        assertEquals("Twój głos został zapisany.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.stateJson().contains("{\"user\":1,\"resolution\":1,\"vote\":true}"));
    }

    @Test
    public void j39AResolutionWithItsResultsShownOpensWithoutVoting() {
        signIn(201, 4444);
        LActivity main = launch(LActivity.class);
        ListView list = (ListView) open(main, 1211L, "ResolutionListFragment").getView().findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        // Position 1 is the second row, the one whose results show without a vote.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View shown = shown(main, "ResolutionFragment").getView();
        await(() -> shown.findViewById(R.id.results).isShown());
        assertFalse(shown.findViewById(R.id.vote_yes).isShown());
    }
}
