/*
 * Drives LActivity's poll screens under Robolectric and checks both what they show and what the
 * test server stores. Each test signs in with a flat and a code, opens the poll list under menu id
 * 1210, and waits for its two rows. It then taps a poll and steps through its questions with the
 * next_poll button. Last, it reads server.stateJson() or state() for the stored answer.
 * changePoll1 restarts the server with edited seed data, so it has to run before signIn. openPoll1
 * and answerPoll1 share the fixed path through poll 1: a single choice, a multiselect, then typed
 * text.
 */
package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;


/**
 * J38: the poll list, answering a poll (select, multiselect, fill), sending it and its results.
 */
public class PollJobsTest extends AppHarness {

    /**
     * Each position is inflated afresh through getView with no recycled view, so rows off screen
     * count too. Texts come out in adapter order, then in the order texts gives for each row.
     */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Restarts the server stand-in with poll 1 changed as given.
     */
    private void changePoll1(Consumer<JsonObject> change) throws Exception {
        // Only the first element of the seed's "polls" array reaches the consumer. Because the
        // server restarts here, callers must call this before signIn.
        restartServer(data -> change.accept(data.getAsJsonArray("polls").get(0).getAsJsonObject()), contentCopy());
    }

    /**
     * Opens poll 1 from the poll list as Jan (flat 101) and gives its next button.
     */
    private static View openPoll1(LActivity main) {
        ListView list = (ListView) open(main, 1210L, "FragmentListSurvey").getView().findViewById(R.id.list);
        // The list fills asynchronously, and 2 is the number of seeded polls; tapping earlier
        // would hit an empty adapter.
        await(() -> list.getAdapter().getCount() == 2);
        // A null view is enough to reach the list's item listener; position 0 is poll 1.
        list.performItemClick(null, 0, 0);
        idle();
        // next_poll exists only once idle() has run the transaction that builds the question
        // screen.
        await(() -> main.findViewById(R.id.next_poll) != null);
        return main.findViewById(R.id.next_poll);
    }

    /**
     * Answers the three questions of poll 1 and sends them.
     */
    private static void answerPoll1(LActivity main, View next) {
        // The same button_list reference is kept across questions, and the tests show that it then
        // holds the next question's options.
        LinearLayout buttons = (LinearLayout) main.findViewById(R.id.button_list);
        buttons.getChildAt(0).performClick();
        next.performClick();
        // Only option 1 is picked on the multiselect question here, unlike the two picked in the
        // main test.
        buttons.getChildAt(1).performClick();
        next.performClick();
        ((EditText) main.findViewById(R.id.answer)).setText("Więcej zieleni");
        // The third tap of next sends the poll instead of moving to another question.
        next.performClick();
    }

    @Test
    public void j38AnswerAPollSendItAndSeeTheResults() {
        // Flat 101 with code 1111 is user 1, whose answer is looked up below.
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        Fragment listFragment = open(main, 1210L, "FragmentListSurvey");
        ListView list = (ListView) listFragment.getView().findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        List<String> rows = rows(list);
        assertTrue(rows.contains("Zagospodarowanie terenu przy bloku 3"));
        // The label in the second row marks a poll that opens on its results.
        assertTrue(rows.contains(main.getString(R.string.poll_available_results)));

        list.performItemClick(null, 0, 0);
        idle();
        await(() -> main.findViewById(R.id.next_poll) != null);
        LinearLayout buttons = (LinearLayout) main.findViewById(R.id.button_list);
        View next = main.findViewById(R.id.next_poll);

        // With nothing chosen, next is refused with the select toast and question 1 stays.
        next.performClick();
        assertEquals(main.getString(R.string.poll_toast_select), ShadowToast.getTextOfLatestToast());
        // A second tap takes a single choice back.
        buttons.getChildAt(2).performClick();
        // Choosing and then un-choosing option 2 leaves no choice, so next is disabled.
        buttons.getChildAt(2).performClick();
        assertFalse(next.isEnabled());
        // Option 2 chosen again is what the server stores as answer 113 below.
        buttons.getChildAt(2).performClick();
        next.performClick();

        // On the multiselect question both options stay chosen, stored as [121,122].
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        next.performClick();
        // The answer field shows only on the free-text third question.
        assertTrue(main.findViewById(R.id.answer).isShown());
        ((EditText) main.findViewById(R.id.answer)).setText("Więcej zieleni");
        next.performClick();

        // The send is asynchronous; the typed text appearing in the raw server JSON shows the
        // answers arrived.
        await(() -> server.stateJson().contains("Więcej zieleni"));
        JsonObject mine = null;
        for (JsonElement e : state().getAsJsonArray("poll_answers")) {
            JsonObject a = e.getAsJsonObject();
            // If several records match, the last one wins. If none match, mine stays null and the
            // assert below fails with a NullPointerException.
            if (a.get("user").getAsLong() == 1 && a.get("poll").getAsLong() == 1) mine = a;
        }
        // The exact JSON pins shape and order: a single choice is a number under "answer", a
        // multiselect is an array under "answers", and free text is a string under "answer".
        assertEquals("[{\"id\":11,\"answer\":113},{\"id\":12,\"answers\":[121,122]},{\"id\":13,\"answer\":\"Więcej zieleni\"}]",
                mine.get("questions").toString());

        // Poll 1 has a show date, so after sending the screen moves on to its results; compare
        // aPollWithoutAShowDateIsSentAndLeft.
        await(() -> main.findViewById(R.id.percent) != null);
        List<String> shown = texts(main.findViewById(R.id.content));
        assertTrue(shown.contains("Pytanie 1"));
        // On the results next is hidden, though the view object is still held.
        assertFalse(next.isShown());
        assertEquals("Dziękujemy za wypełnienie ankiety.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j38FinishedAndAnsweredPollsOpenOnTheirResults() {
        // Flat 201 with code 4444 is the account that has answered poll 1 already.
        signIn(201, 4444);
        LActivity main = launch(LActivity.class);
        ListView list = (ListView) open(main, 1210L, "FragmentListSurvey").getView().findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        // Row 1 is the finished poll, which skips the questions.
        list.performItemClick(null, 1, 1);
        idle();
        await(() -> main.findViewById(R.id.percent) != null);
        List<String> shown = texts(main.findViewById(R.id.content));
        // The share is shown with one decimal, as 2 of 3 would give: 66.666…% becomes 66.7%.
        assertTrue(shown.contains("66.7%"));

        // Back on the list, poll 1, which Ewa answered already, opens on its results too.
        main.onBackPressed();
        idle();
        list.performItemClick(null, 0, 0);
        idle();
        // Waiting for the third question's heading makes sure the whole result list is drawn
        // before next_poll is checked.
        await(() -> texts(main.findViewById(R.id.content)).contains("Pytanie 3"));
        // A null next_poll shows that the question screen was never built for this answered poll.
        assertTrue(main.findViewById(R.id.next_poll) == null);
    }

    @Test
    public void aFreeTextQuestionBeforeTheOthersIsPassedByTyping() throws Exception {
        changePoll1(poll -> {
            // The free-text question first: the two choice questions go after it.
            JsonArray questions = poll.getAsJsonArray("questions");
            // Moving element 0 to the end twice turns [q1,q2,q3] into [q3,q1,q2], so the free-text
            // question leads.
            questions.add(questions.remove(0));
            questions.add(questions.remove(0));
        });
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        View next = openPoll1(main);
        ((EditText) main.findViewById(R.id.answer)).setText("Więcej zieleni");
        next.performClick();
        // The next question is a choice with three options, and the text field is hidden again.
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.button_list)).getChildCount());
        assertFalse(main.findViewById(R.id.answer).isShown());
    }

    @Test
    public void aPollWithoutAShowDateIsSentAndLeft() throws Exception {
        // Without "show", sending returns to the poll list instead of opening the results.
        changePoll1(poll -> poll.remove("show"));
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        answerPoll1(main, openPoll1(main));
        await(() -> server.stateJson().contains("Więcej zieleni"));
        await(() -> "Dziękujemy za wypełnienie ankiety.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(main.findViewById(R.id.next_poll));
        // No percent view means the results were never opened.
        assertNull(main.findViewById(R.id.percent));
        assertTrue(shown(main, "FragmentListSurvey").isVisible());
    }

    @Test
    public void leavingAPollBeforeItsAnswerArrives() {
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        answerPoll1(main, openPoll1(main));
        // Back is pressed straight after the send tap, so the answer's callback comes back to a
        // poll screen that has been left.
        main.onBackPressed();
        await(() -> server.stateJson().contains("Więcej zieleni"));
        // The answer reaches the main looper shortly after the server has kept the poll.
        long end = System.currentTimeMillis() + 500;
        // The 500 ms wait gives the late callback time to run before the list is checked as still
        // shown.
        await(() -> System.currentTimeMillis() > end);
        assertTrue(shown(main, "FragmentListSurvey").isVisible());
    }
}
