/*
 * Walks the user through a poll one question at a time, then builds a response and sends it. The
 * question list arrives as JSON in the arguments and is decoded in onCreate into questionsList.
 * The text watcher and the answer rows write typed text and check flags into that list, and
 * questionIndex marks the question that is shown. The next button moves on only once the current
 * question is answered. On the last question getPoll turns the list into a PollResponse and
 * sendPoll posts it, then hands the returned results to the target SurveyFragment or backs out.
 */
package pl.wm.coreguide.modules.polls;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPollResults;
import pl.wm.mobilneapi.network.models.Answer;
import pl.wm.mobilneapi.network.models.PollResponse;
import pl.wm.mobilneapi.network.models.Question;
import pl.wm.mobilneapi.network.models.QuestionResponse;
import pl.wm.mobilneapi.network.models.QuestionResponseFill;
import pl.wm.mobilneapi.network.models.QuestionResponseMultiselect;
import pl.wm.mobilneapi.network.models.QuestionResponseSelect;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class SurveyQuestionsSubFragment extends ContextFragment {

    public static final String TAG = "SurveyQuestionsSubFragment";

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    public static final String POLL_ID = "SurveyQuestionsSubFragment.POLL_ID";
    public static final String QUESTIONS = "SurveyQuestionsSubFragment.QUESTIONS";
    public static final String SHOW = "SurveyQuestionsSubFragment.SHOW";

    /**
     * Stays -1 if no arguments were set; it is sent as the poll id in the PollResponse.
     */
    private long pollId = -1;
    /**
     * Date text read with parseDate's two-digit-year pattern; it decides whether results are shown
     * after sending.
     */
    private String show;
    private String json;
    /**
     * Taken once in onCreate, so the response spans from this fragment's creation to submission.
     */
    private String startTime;

    /**
     * Index into questionsList of the shown question. The rows, the watcher and both listeners
     * read it, and only nextPollAction increments it.
     */
    private int questionIndex = 0;

    /**
     * Shared answer model: the check flags and text stored here are exactly what getPoll reads
     * when building the response.
     */
    private List<Question> questionsList;

    private EditText answer;
    private Button nextPoll;
    private TextView question;
    private TextView answerHeader;
    private LinearLayout buttonList;

    /**
     * The list is passed as a JSON string in the Bundle. The target fragment is later cast to
     * SurveyFragment in setupResults, so it must be one.
     */
    public static SurveyQuestionsSubFragment newInstance(long pollId, String show, List<Question> questionsList,
                                                         SurveyFragment targetFragment) {
        SurveyQuestionsSubFragment fragment = new SurveyQuestionsSubFragment();
        Bundle args = new Bundle(2);
        args.putLong(POLL_ID, pollId);
        args.putString(SHOW, show);
        args.putString(QUESTIONS, SurveyQuestionsSubFragment.listToJson(questionsList));
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 1);
        return fragment;
    }

    public static String listToJson(List<?> questionsList) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<?>>() {
        }.getType();
        return gson.toJson(questionsList, listType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pollId = getArguments().getLong(POLL_ID);
            json = getArguments().getString(QUESTIONS);
            show = getArguments().getString(SHOW);
        }

        // A missing argument yields an empty list rather than null, so setupQuestionView's isEmpty
        // check can run.
        questionsList = getQuestionsFromJson(json);
        startTime = getCurrentDate();
    }

    protected List<Question> getQuestionsFromJson(String json) {
        if (json == null) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Question>>() {
        }.getType();
        return gson.fromJson(json, listType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before setupViews, which uses every bound field.
        View view = inflater.inflate(R.layout.subfragment_poll_questions, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    protected void bindViews(View rootView) {
        question = (TextView) rootView.findViewById(R.id.question);
        nextPoll = (Button) rootView.findViewById(R.id.next_poll);
        answer = (EditText) rootView.findViewById(R.id.answer);
        answerHeader = (TextView) rootView.findViewById(R.id.answer_header);
        buttonList = (LinearLayout) rootView.findViewById(R.id.button_list);
    }


    protected void setupViews() {
        // Clears the hint while the field is being edited, and restores it and hides the keyboard
        // when focus leaves.
        answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    answer.setHint("");
                } else {
                    answer.setHint(R.string.poll_answer_hint);
                    hideKeyboard(v);
                }
            }
        });

        // Every edit is written into the question at the current questionIndex.
        answer.addTextChangedListener(watcher);
        answer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key acts like the next button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextPoll.performClick();
                    return true;
                }

                return false;
            }
        });
        nextPoll.setOnClickListener(nextPollAction);
        setupQuestionView();
    }

    /**
     * Renders the question at questionIndex and does nothing for an empty list. Type 0 uses the
     * text field, while types 1 and 2 get one tappable row per answer. Other types show only the
     * question text. Old rows are not removed here, so the caller must clear buttonList before
     * showing the next question.
     */
    private void setupQuestionView() {
        if (!questionsList.isEmpty()) {
            Question current = questionsList.get(questionIndex);

            question.setText(current.getQuestion());
            switch (current.getType()) {
                // A text question enables next at once; nextPollAction still checks that text was
                // stored.
                case 0:
                    answer.setVisibility(View.VISIBLE);
                    buttonList.setVisibility(View.GONE);
                    nextPoll.setEnabled(true);
                    break;
                case 1:
                    buttonList.setVisibility(View.VISIBLE);
                    answer.setVisibility(View.GONE);
                    // Each row is tagged with its answer's position, which answerListener uses to
                    // find the Answer to flag.
                    for (int i = 0; i < current.getAnswers().size(); i++) {
                        Answer next = current.getAnswers().get(i);

                        LayoutInflater li = (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        TextView textview = (TextView) li.inflate(R.layout.textview_view, null);
                        textview.setText(next.getAnswer());
                        textview.setTag(i);
                        // 10dp on each side, converted for the screen density.
                        textview.setPadding(convertDpToPixel(10), convertDpToPixel(10),
                                convertDpToPixel(10), convertDpToPixel(10));
                        textview.setOnClickListener(answerListener);
                        buttonList.addView(textview);
                    }
                    break;
                // Rows are built the same way as for type 1; only answerListener treats the two
                // types differently.
                case 2:
                    buttonList.setVisibility(View.VISIBLE);
                    answer.setVisibility(View.GONE);

                    for (int i = 0; i < current.getAnswers().size(); i++) {
                        Answer next = current.getAnswers().get(i);

                        LayoutInflater li = (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        TextView textview = (TextView) li.inflate(R.layout.textview_view, null);
                        textview.setText(next.getAnswer());
                        textview.setTag(i);
                        textview.setPadding(convertDpToPixel(10), convertDpToPixel(10),
                                convertDpToPixel(10), convertDpToPixel(10));
                        textview.setOnClickListener(answerListener);
                        buttonList.addView(textview);
                    }
                    break;
            }

            // Header arguments are the 1-based position and the total; for example, the second of
            // five questions passes 2 and 5.
            answerHeader.setText(String.format(getString(R.string.poll_question_multiple_label_format),
                    (questionIndex + 1), questionsList.size()));
        }
    }

    /**
     * Handles taps on answer rows. It maps the row's tag back to an answer index and updates both
     * the check flag and the row's colours.
     */
    View.OnClickListener answerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Type 1 allows a single choice: a tap on the checked answer clears it and disables
            // next.
            if (questionsList.get(questionIndex).getType() == 1) {
                if (questionsList.get(questionIndex).getAnswers()
                        .get(Integer.valueOf(v.getTag().toString())).isCheck()) {
                    questionsList.get(questionIndex).getAnswers().get(Integer.valueOf(v.getTag().toString())).setCheck(false);
                    TextView textView = (TextView) v;
                    textView.setTextColor(getResources().getColor(R.color.poll_answer_text));
                    textView.setBackgroundColor(getResources().getColor(R.color.poll_answer_bg));
                    nextPoll.setEnabled(false);
                    return;
                }

                // All rows are repainted and all flags cleared before the tapped one is set, so at
                // most one answer stays checked.
                for (int i = 0; i < buttonList.getChildCount(); i++) {
                    TextView textView = (TextView) buttonList.getChildAt(i);
                    textView.setTextColor(getResources().getColor(R.color.poll_answer_text));
                    textView.setBackgroundColor(getResources().getColor(R.color.poll_answer_bg));
                }
                for (int i = 0; i < questionsList.get(questionIndex).getAnswers().size(); i++) {
                    questionsList.get(questionIndex).getAnswers().get(i).setCheck(false);
                }

                questionsList.get(questionIndex).getAnswers().get(Integer.valueOf(v.getTag().toString()))
                        .setCheck(true);
                nextPoll.setEnabled(true);
            }
            // For both choice types the tapped answer is checked, its row gets the selected colours
            // and next is enabled.
            questionsList.get(questionIndex).getAnswers().get(Integer.valueOf(v.getTag().toString())).setCheck(true);
            // For type 2 nothing clears a flag, so tapping a checked answer again leaves it
            // checked.
            TextView textView = (TextView) v;
            textView.setTextColor(getResources().getColor(R.color.poll_answer_selected_text));
            textView.setBackgroundColor(getResources().getColor(R.color.poll_answer_selected_bg));
            nextPoll.setEnabled(true);
        }
    };

    private void hideKeyboard(View view) {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Either submits (last question) or tries to advance. Advancing needs stored text for type 0,
     * or a checked answer or stored text for other types.
     */
    View.OnClickListener nextPollAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the last question the poll is sent without the answered check.
            if (questionIndex + 1 == questionsList.size()) {
                sendPoll(getPoll());
            } else {
                // A type 0 question counts as answered once text is stored. Its answers may be
                // null, so the loop below stops at once then.
                boolean hasCheckedAnswer = questionsList.get(questionIndex).getType() == 0 &&
                        questionsList.get(questionIndex).getAnswer() != null;
                for (int i = 0; questionsList.get(questionIndex).getAnswers() != null &&
                        i < questionsList.get(questionIndex).getAnswers().size(); i++) {

                    // Any other question counts as answered only if it has a checked answer or
                    // stored text. The loop runs once per answer, so a choice question with no
                    // answers never counts.
                    if (questionsList.get(questionIndex).getType() != 0 &&
                            (questionsList.get(questionIndex).getAnswers().get(i).isCheck() ||
                            questionsList.get(questionIndex).getAnswer() != null)) {
                        hasCheckedAnswer = true;
                    }
                }
                if (hasCheckedAnswer) {
                    // Old rows are removed and next is disabled before the new question is drawn;
                    // setupQuestionView re-enables it only for type 0.
                    questionIndex++;

                    answerHeader.setText(String.format(getString(R.string.poll_question_multiple_label_format),
                            (questionIndex + 1), questionsList.size()));
                    buttonList.removeAllViews();
                    nextPoll.setEnabled(false);
                    setupQuestionView();
                } else {

                    // The toast tells the user what kind of answer is missing for this question
                    // type.
                    switch (questionsList.get(questionIndex).getType()) {
                        case 0:
                            Toast.makeText(getContext(), R.string.poll_toast_fill, Toast.LENGTH_LONG)
                                    .show();
                            break;
                        case 1:
                            Toast.makeText(getContext(), R.string.poll_toast_select, Toast.LENGTH_LONG)
                                    .show();
                            break;
                        case 2:
                            Toast.makeText(getContext(), R.string.poll_toast_multiselect, Toast.LENGTH_LONG)
                                    .show();
                            break;
                    }
                }
            }

            // Runs after any advance, and also after sending, so the button reads finish once the
            // last question is showing.
            if (questionIndex + 1 == questionsList.size()) {
                nextPoll.setText(R.string.poll_finish);
            }
        }
    };

    /**
     * Builds one response entry per question. Type 0 gives a fill entry with the stored text,
     * which is null if nothing was typed. Type 1 gives one select entry per checked answer. Type 2
     * gives one multiselect entry holding every checked answer id, possibly none. For example, a
     * type 2 question with answer ids 4, 7 and 9, where 4 and 9 are checked, gives one entry with
     * [4, 9].
     */
    private PollResponse getPoll() {
        String finishTime = getCurrentDate();

        ArrayList<QuestionResponse> responseArrayList = new ArrayList<>();
        for (int i = 0; i < questionsList.size(); i++) {
            Question question = questionsList.get(i);

            ArrayList<Long> answers = new ArrayList<>();

            if (question.getAnswers() != null) {
                for (int j = 0; j < question.getAnswers().size(); j++) {
                    Answer answer = question.getAnswers().get(j);
                    if (question.getType() == 1 && answer.isCheck()) {
                        responseArrayList.add(new QuestionResponseSelect(question.getId(),
                                answer.getId()));
                    } else if (question.getType() == 2 && answer.isCheck()) {
                        answers.add(answer.getId());
                    }
                }
            }

            if (question.getType() == 0) {
                responseArrayList.add(new QuestionResponseFill(question.getId(),
                        question.getAnswer()));
            }

            if (question.getType() == 2) {
                responseArrayList.add(new QuestionResponseMultiselect(question.getId(),
                        answers));
            }
        }
        // The finish time is taken here, at submission, and the start time in onCreate, both in
        // yyyy-MM-dd HH:mm:ss.
        return new PollResponse(pollId, startTime, finishTime, responseArrayList);
    }

    private void sendPoll(PollResponse poll) {
        // Results come back asynchronously, so both callbacks check getContext() before touching
        // UI.
        MConnection.get().sendPoll(poll, new MBaseCallback<MPollResults>() {
            @Override
            public void onMSuccess(MPollResults doc) {
                // The answer can arrive after the user has left the survey, whose fragment is then
                // no longer added, or after this fragment has detached; nothing is shown then.
                if (getContext() != null && (getTargetFragment() == null || getTargetFragment().isAdded())) {
                    setupResults(doc.results);

                    String message = doc.getMessage();
                    if (message != null) {
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onMError(String error) {
                // Shows the server's error text when there is one, otherwise a generic send error.
                if (getContext() != null) {
                    if (error != null) {
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), R.string.poll_send_error, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Runs on every keystroke. Clearing the field stores an empty string, not null, so the
     * question still counts as answered in nextPollAction.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            questionsList.get(questionIndex).setAnswer(s.toString());
            nextPoll.setEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void setupResults(List<Question> answersList) {

        // Results are shown only when the show time is known, has already passed and a target
        // exists. Otherwise the screen is left through a back press.
        Date showDate = parseDate(show);
        if (showDate != null && showDate.before(new Date()) && getTargetFragment() != null) {
            ((SurveyFragment) getTargetFragment()).setupResults(answersList);
        } else {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Uses a two-digit year, unlike getCurrentDate's four digits, with the default locale and time
     * zone. Parse failures are logged and give null.
     */
    private Date parseDate(String date) {
        final String DATE_FORMAT = "yy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        Date convertedDate = null;
        try {
            // A missing date returns null, as an unreadable one does.
            if (date != null) {
                convertedDate = formatter.parse(date);
            }
        } catch (ParseException e) {
            Log.e("log", "parse date " + e.toString());
        }
        return convertedDate;
    }

    private String getCurrentDate() {
        // Device default time zone; used for both start and finish times.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Scales by densityDpi / 160 and truncates. For example, 10dp is 30px at 480 dpi and 15px at
     * 240 dpi. It needs an attached context.
     */
    public int convertDpToPixel(double dp) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = (float) dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

}
