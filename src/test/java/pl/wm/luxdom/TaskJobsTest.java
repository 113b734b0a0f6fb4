package pl.wm.luxdom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static pl.wm.luxdom.ReportJobsTest.awaitAlert;
import static pl.wm.luxdom.ReportJobsTest.main;
import static pl.wm.luxdom.ReportJobsTest.mainWithoutCamera;
import static pl.wm.luxdom.ReportJobsTest.photo;
import static pl.wm.luxdom.ReportJobsTest.pick;
import static pl.wm.luxdom.ReportJobsTest.refuseCamera;
import static pl.wm.luxdom.ReportJobsTest.rows;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pl.wm.luxdom.modules.tasking.TaskInfoFragment;
import pl.wm.mobilneapi.Cache;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.network.models.Task;
import pl.wm.mobilneapi.network.request.ChangeContractorsRequest;

/**
 * J21, J29, J32 and the task side of J23: tasks for contractors, run from LActivity's menus (the
 * status change of J25 takes the report path, in ReportJobsTest) against the server stand-in.
 */
public class TaskJobsTest extends AppHarness {

    /**
     * Taps the first shown row (a view group) whose texts hold the given one.
     */
    static void tap(ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The task form's last step, after picking the district, the flat and the person as a user
     * does.
     */
    static View finalStep(LActivity main, String district, String flat, String person) {
        View first = open(main, 1247L, "AddTaskFragment").getView();
        ViewGroup choices = first.findViewById(R.id.button_list);
        await(() -> choices.getChildCount() == 2);
        tap(choices, district);
        tap(choices, flat);
        RecyclerView roles = rows(shown(main, "PeopleTaskFragment").getView(), R.id.recycler, 2);
        for (int i = 0; i < roles.getChildCount(); i++) {
            ViewGroup people = roles.getChildAt(i).findViewById(R.id.button_list);
            if (texts(people).contains(person)) tap(people, person);
        }
        return shown(main, "FinalTaskFragment").getView();
    }

    /**
     * Picks a deadline three days ahead in the form's date picker; returns it as it is sent.
     */
    static String deadline(View form) {
        form.findViewById(R.id.calendar_ico).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    @Test
    public void j21TheTaskListShowsTheContractorsTasksAndATapOpensTheDetails() {
        LActivity main = main(this, 9002, 3333);
        View list = open(main, 1249L, "ListTaskFragment").getView();
        RecyclerView rows = rows(list, R.id.recycler, 2);
        List<String> texts = texts(rows);
        assertTrue(texts.contains("Sprawdzić i wyregulować samozamykacz drzwi wejściowych."));
        assertTrue(texts.contains(main.getString(R.string.status_new)));
        assertTrue(texts.contains(main.getString(R.string.status_done)));
        assertTrue(texts.contains(main.getString(R.string.term) + " 2025-06-30"));

        tap(rows, "Wymienić przepalone żarówki na II i III piętrze.");
        View details = shown(main, "ContactInfoFragment").getView();
        assertEquals("2025-06-30", ((TextView) details.findViewById(R.id.term)).getText().toString());
        assertEquals("Marek Wójcik", ((TextView) details.findViewById(R.id.contractor)).getText().toString());
        // From the task list neither a subcontractor nor a notification is offered.
        assertFalse(details.findViewById(R.id.choose_subcontractor).isShown());
        assertFalse(details.findViewById(R.id.send_notification).isShown());
        assertTrue(details.findViewById(R.id.choose_status).isShown());
    }

    @Test
    public void j29ATaskIsAddedForThePickedPersonWithDeadlineAndPhotoAfterEachMissingFieldIsNamed() throws Exception {
        LActivity main = main(this, 9001, 2222);
        View form = finalStep(main, "Wspólnota Mieszkaniowa Słoneczna 3", "Lokal 3", "Tomasz Lewandowski");
        assertEquals("Tomasz Lewandowski", ((TextView) form.findViewById(R.id.header_person)).getText().toString());
        View send = form.findViewById(R.id.send);
        send.performClick();
        awaitAlert(main.getString(R.string.content_empty));
        ((EditText) form.findViewById(R.id.title)).setText("Cieknący grzejnik");
        ((EditText) form.findViewById(R.id.text)).setText("Wymienić zawór grzejnika w kuchni.");
        send.performClick();
        awaitAlert(main.getString(R.string.date_empty));

        String deadline = deadline(form);
        form.findViewById(R.id.picture).performClick();
        String photo = photo("f.png", Color.MAGENTA);
        byte[] picked = Files.readAllBytes(Paths.get(photo));
        pick(main, photo);
        send.performClick();
        awaitAlert("Zadanie zostało dodane.");
        // The downscaled copy is sent; the user's own picture stays as it was.
        assertArrayEquals(picked, Files.readAllBytes(Paths.get(photo)));

        JsonObject task = state().getAsJsonArray("tasks").get(3).getAsJsonObject();
        assertEquals(10, task.get("share").getAsLong());
        assertEquals(103, task.get("flat").getAsLong());
        assertEquals(5, task.get("user").getAsLong());
        assertEquals("Cieknący grzejnik", task.get("title").getAsString());
        assertEquals("Wymienić zawór grzejnika w kuchni.", task.get("content").getAsString());
        assertEquals(deadline, task.get("date").getAsString());
        assertNotNull(server.upload(task.getAsJsonArray("images").get(0).getAsString()));
    }

    @Test
    public void j29WithTheCameraRefusedAPhotoSlotSaysSoInsteadOfAskingAgain() {
        LActivity main = mainWithoutCamera(this);
        refuseCamera(main, finalStep(main, "Wspólnota Mieszkaniowa Słoneczna 3", "Lokal 3", "Tomasz Lewandowski").findViewById(R.id.picture));
    }

    @Test
    public void j29LeavingTheTaskFormBeforeItsBuildingsArriveIsQuiet() {
        LActivity main = main(this, 9001, 2222);
        pinEnteredAgo(Duration.ZERO);
        FragmentManager fragments = main.getSupportFragmentManager();
        main.onMenuClicked(Cache.getDaoSession().getMenusDao().load(1247L));
        fragments.executePendingTransactions();
        assertNotNull(fragments.findFragmentByTag("AddTaskFragment"));
        // Back at once: the form is gone before its list of buildings comes in.
        main.onBackPressed();
        fragments.executePendingTransactions();
        long later = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > later);
        assertTrue(shown(main, null) instanceof LHomeFragment);
    }

    @Test
    public void j21TheEmptyListNoticeGoesWhenAPushReloadBringsATask() {
        // Tomasz hands his only task to Marek, so his list is empty.
        LActivity main = main(this, 9003, 5555);
        assign(3, 3);
        View list = open(main, 1249L, "ListTaskFragment").getView();
        View empty = list.findViewById(R.id.empty_task_list);
        await(empty::isShown);
        // Marek hands it back, and the push about it reloads Tomasz's list.
        signIn(9002, 3333);
        assign(3, 5);
        signIn(9003, 5555);
        ((LApplication) main.getApplication()).refreshLists();
        rows(list, R.id.recycler, 1);
        assertFalse(empty.isShown());
    }

    private static void assign(long task, long user) {
        final boolean[] done = new boolean[1];
        MConnection.get().changeContractors(true, task, new ChangeContractorsRequest(user), new MBaseCallback<MBase>() {
            @Override
            protected void onMSuccess(MBase body) {
                done[0] = true;
            }

            @Override
            public void onMError(String message) {
                fail(message);
            }
        });
        await(() -> done[0]);
    }

    @Test
    public void j32ATaskCardWithMoreThanFourPhotosShowsTheFirstFour() {
        LActivity main = main(this, 9001, 2222);
        Task task = new Gson().fromJson("{\"id\":7,\"title\":\"Elewacja\",\"content\":\"Zdjęcia elewacji\",\"date\":\"2025-07-01\","
                + "\"images\":[\"1.jpg\",\"2.jpg\",\"3.jpg\",\"4.jpg\",\"5.jpg\"]}", Task.class);
        main.attachFragment(TaskInfoFragment.newInstance(task), TaskInfoFragment.TAG);
        View card = shown(main, TaskInfoFragment.TAG).getView();
        assertEquals("Elewacja", ((TextView) card.findViewById(R.id.task_tittle)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.photo4).getVisibility());
    }
}
