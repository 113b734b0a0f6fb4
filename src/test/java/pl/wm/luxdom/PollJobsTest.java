package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * J38: the poll list, answering a poll (select, multiselect, fill), sending it and its results.
 */
public class PollJobsTest extends AppHarness {

    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    @Test
    public void j38AnswerAPollSendItAndSeeTheResults() {
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        Fragment listFragment = open(main, 1210L, "FragmentListSurvey");
        ListView list = (ListView) listFragment.getView().findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        List<String> rows = rows(list);
        assertTrue(rows.contains("Zagospodarowanie terenu przy bloku 3"));
        assertTrue(rows.contains(main.getString(R.string.poll_available_results)));

        list.performItemClick(null, 0, 0);
        idle();
        await(() -> main.findViewById(R.id.next_poll) != null);
        LinearLayout buttons = (LinearLayout) main.findViewById(R.id.button_list);
        View next = main.findViewById(R.id.next_poll);

        next.performClick();
        assertEquals(main.getString(R.string.poll_toast_select), ShadowToast.getTextOfLatestToast());
        // A second tap takes a single choice back.
        buttons.getChildAt(2).performClick();
        buttons.getChildAt(2).performClick();
        assertFalse(next.isEnabled());
        buttons.getChildAt(2).performClick();
        next.performClick();

        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        next.performClick();
        assertTrue(main.findViewById(R.id.answer).isShown());
        ((EditText) main.findViewById(R.id.answer)).setText("Więcej zieleni");
        next.performClick();

        await(() -> server.stateJson().contains("Więcej zieleni"));
        JsonObject mine = null;
        for (JsonElement e : state().getAsJsonArray("poll_answers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("user").getAsLong() == 1 && a.get("poll").getAsLong() == 1) mine = a;
        }
        assertEquals("[{\"id\":11,\"answer\":113},{\"id\":12,\"answers\":[121,122]},{\"id\":13,\"answer\":\"Więcej zieleni\"}]",
                mine.get("questions").toString());

        await(() -> main.findViewById(R.id.percent) != null);
        List<String> shown = texts(main.findViewById(R.id.content));
        assertTrue(shown.contains("Pytanie 1"));
        assertFalse(next.isShown());
        assertEquals("Dziękujemy za wypełnienie ankiety.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j38FinishedAndAnsweredPollsOpenOnTheirResults() {
        signIn(201, 4444);
        LActivity main = launch(LActivity.class);
        ListView list = (ListView) open(main, 1210L, "FragmentListSurvey").getView().findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        idle();
        await(() -> main.findViewById(R.id.percent) != null);
        List<String> shown = texts(main.findViewById(R.id.content));
        assertTrue(shown.contains("66.7%"));

        // Back on the list, poll 1, which Ewa answered already, opens on its results too.
        main.onBackPressed();
        idle();
        list.performItemClick(null, 0, 0);
        idle();
        await(() -> texts(main.findViewById(R.id.content)).contains("Pytanie 3"));
        assertTrue(main.findViewById(R.id.next_poll) == null);
    }
}
