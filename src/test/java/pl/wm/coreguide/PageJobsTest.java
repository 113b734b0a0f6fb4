/*
 * Robolectric tests of a category's pages with their buttons, and of a web link opened from the
 * menu. html() reads the last HTML given to the page's WebView through loadDataWithBaseURL, so the
 * page content is checked as text. The buttons are the children of buttons_layout, matched through
 * texts() and EventJobsTest.row.
 */
package pl.wm.coreguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

import java.util.Arrays;

import pl.wm.luxdom.AppHarness;
import pl.wm.luxdom.LActivity;

/**
 * J48 and J49: the pages of a category with their buttons, and a web link from the menu.
 */
public class PageJobsTest extends AppHarness {

    private LActivity main(int flat, int code) {
        signIn(flat, code);
        return launch(LActivity.class);
    }

    private static String html(LActivity main) {
        // Only the latest loadDataWithBaseURL call is seen, so it must hold every page of the
        // category.
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void j48PagesOfACategoryWithTheirButtons() {
        LActivity main = main(101, 1111);
        open(main, 1204, null);
        // Category 1 in area 1 of flat 101's owner: both pages, then the buttons of each.
        assertTrue(html(main).contains("Przypominamy o segregacji odpadów"));
        assertTrue(html(main).contains("Zapraszamy na zebranie mieszkańców"));
        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.buttons_layout);
        // The buttons of all pages are shown together, in this order.
        assertEquals(Arrays.asList("Napisz do administracji", "Strona spółdzielni", "Program festynu"), texts(buttons));
        EventJobsTest.row(buttons, "Program festynu").performClick();
        // Idling runs the transaction that opens the event screen whose title is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Festyn osiedlowy", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void j49WebLinkFromTheMenu() {
        LActivity main = main(101, 1111);
        open(main, 1222, null);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The parameter whole, comma included.
        assertEquals("http://guide.example/spoldzielnia,kontakt", link.getDataString());
    }

    @Test
    public void aCategoryShowsOnlyThePagesOfTheUsersAreas() {
        // The owner of flat 201 lives in area 2 only.
        LActivity main = main(201, 4444);
        open(main, 1204, null);
        assertFalse(html(main).contains("Przypominamy o segregacji odpadów"));
        assertTrue(html(main).contains("Zapraszamy na zebranie mieszkańców"));
        // The buttons follow the user's areas too: only the button of the shown page remains.
        assertEquals(Arrays.asList("Program festynu"), texts(main.findViewById(R.id.buttons_layout)));
    }
}
