/*
 * Shows poll results: each question with the percentage given for each answer. The question list
 * arrives as JSON in the arguments, is decoded in onCreate, and is drawn once in onCreateView into
 * one vertical LinearLayout. For each question setupViews appends, in order, a separator between
 * questions, a numbered header, the question text, and for every answer its text followed by a
 * progress row.
 */
package pl.wm.coreguide.modules.polls;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.network.models.Answer;
import pl.wm.mobilneapi.network.models.Question;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class SurveyResultsSubFragment extends ContextFragment {

    public static final String TAG = "SurveyResultsSubFragment";

    public static final String RESULTS = "SurveyResultsSubFragment.RESULTS";

    private String json;
    private List<Question> resultsList;

    private LinearLayout listLayout;

    /**
     * The list is carried as a JSON string in the Bundle and decoded back to List<Question> in
     * onCreate.
     */
    public static SurveyResultsSubFragment newInstance(List<Question> questionsList) {
        SurveyResultsSubFragment fragment = new SurveyResultsSubFragment();
        Bundle args = new Bundle(1);
        args.putString(RESULTS, SurveyResultsSubFragment.listToJson(questionsList));
        fragment.setArguments(args);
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
            json = getArguments().getString(RESULTS);
        }

        resultsList = getResultsFromJson(json);
    }

    /**
     * A missing argument gives an empty list, so setupViews adds nothing.
     */
    protected List<Question> getResultsFromJson(String json) {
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
        View view = inflater.inflate(R.layout.subfragment_poll_results, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    protected void bindViews(View rootView) {
        listLayout = (LinearLayout) rootView.findViewById(R.id.list);
    }


    /**
     * Views are appended in list order, so the screen order matches resultsList. It needs an
     * attached context for the inflater and dp conversion.
     */
    protected void setupViews() {

        LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < resultsList.size(); i++) {
            Question next = resultsList.get(i);

            // The separator goes only between questions, never before the first; inflating with
            // listLayout as root attaches it directly.
            if (i > 0) {
                li.inflate(R.layout.result_line, listLayout);
            }

            // Inflated without a parent and then added by hand, so the padding set here applies
            // before it joins the layout.
            TextView question = (TextView) li.inflate(R.layout.result_question_header_view, null);
            // Questions are numbered from 1 in the header.
            question.setText(String.format(getString(R.string.poll_question_label_format), (i + 1)));
            question.setPadding(convertDpToPixel(10), convertDpToPixel(10),
                    convertDpToPixel(10), convertDpToPixel(0));
            listLayout.addView(question);

            question = (TextView) li.inflate(R.layout.result_question_view, null);
            question.setText(next.getQuestion());
            question.setPadding(convertDpToPixel(10), convertDpToPixel(0),
                    convertDpToPixel(10), convertDpToPixel(10));
            listLayout.addView(question);


            // Every result question is assumed to carry a non-null answer list.
            for (int j = 0; j < next.getAnswers().size(); j++) {
                Answer answer = next.getAnswers().get(j);
                TextView textView = (TextView) li.inflate(R.layout.result_answer_view, null);
                textView.setText(answer.getAnswer());
                textView.setPadding(convertDpToPixel(20), convertDpToPixel(0),
                        convertDpToPixel(7), convertDpToPixel(0));
                listLayout.addView(textView);

                View progressView = li.inflate(R.layout.result_progressbar_view, null);
                progressView.setPadding(convertDpToPixel(15), convertDpToPixel(0),
                        convertDpToPixel(7), convertDpToPixel(7));
                ProgressBar progressBar = (ProgressBar) progressView.findViewById(R.id.progressbar);
                // The bar takes the percent cast to int, while the label shows the value as
                // returned; for example, 33.3 would give a bar at 33 and a label of 33.3%.
                progressBar.setProgress((int) answer.getPercent());
                TextView percent = (TextView) progressView.findViewById(R.id.percent);
                percent.setText(answer.getPercent() + "%");
                listLayout.addView(progressView);
            }
        }
    }

    /**
     * Same density scaling as in the questions screen: for example, 20dp becomes 60px at 480 dpi,
     * truncated to an int.
     */
    public int convertDpToPixel(double dp) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = (float) dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

}
