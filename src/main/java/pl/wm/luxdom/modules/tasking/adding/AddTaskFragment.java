/*
 * Walks the user through two choices, a district and then one of its flats, and then opens
 * PeopleTaskFragment with the title and the chosen names and ids. onCreateView binds the views and
 * calls loadData, which fetches the districts for "tasks". When that succeeds it keeps a full
 * copy, builds a name-to-district map for searching, draws one radio row per district and reveals
 * the search panel. Typing in the panel only updates the match count. The send button or the
 * keyboard's done action redraws the rows from the matches. Tapping a row first picks a district
 * and replaces the rows with its flats, and then picks a flat and moves on.
 */
package pl.wm.luxdom.modules.tasking.adding;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.materialize.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.luxdom.LActivity;
import pl.wm.luxdom.R;
import pl.wm.luxdom.utils.AlertDialogManager;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDistrict;
import pl.wm.mobilneapi.network.models.District;
import pl.wm.mobilneapi.network.models.Flat;

public class AddTaskFragment extends SODrawerBaseFragment {

    public static final String TAG = "AddTaskFragment";
    public static final String TITLE = TAG + ".TITLE";
    /**
     * Label shown in front of the match count.
     */
    public static final String FOUND = "Znaleziono";

    /**
     * Screen title. It becomes the toolbar title and is passed on to the next fragment.
     */
    private String title;
    private LinearLayout buttonList;
    /**
     * The district list now on screen. A row's tag is its index in this list, so the list is
     * replaced whenever the rows are redrawn.
     */
    private List<District> districts;
    /**
     * The full list as fetched. It is used when there is no filter, or when the filter result is
     * null or empty.
     */
    private List<District> originalList;
    /**
     * The matches from the last search, rebuilt on every text change.
     */
    private ArrayList<District> searchedList;
    /**
     * Flats of the chosen district. The row tags index into this list once the flat step has
     * started.
     */
    private List<Flat> flats;
    private TextView answerHeader;
    /**
     * While this is null, a row tap means a district choice. After it is set, a tap means a flat
     * choice.
     */
    private District districtToPass;
    private Flat flatToPass;
    private long districtIdToPass;
    private String districtNameToPass;
    private long flatIdToPass;
    private String flatNameToPass;
    private RelativeLayout searchView;
    private ImageView sendButton;
    private EditText input;
    private RelativeLayout inputContainer;
    private TextView found;
    /**
     * District name to district. Districts with the same name collapse into one entry, and the
     * last one put wins.
     */
    private ArrayMap<String, District> toSearchList;
    private RelativeLayout container;
    /**
     * Blocks showSearchView from running again until its bounce animation has ended.
     */
    private boolean isAnimating;
    private RelativeLayout relativeLayout;


    public static AddTaskFragment newInstance(String title) {
        AddTaskFragment addTaskFragment = new AddTaskFragment();
        Bundle args = new Bundle(1);
        args.putString(TITLE, title);
        addTaskFragment.setArguments(args);
        return addTaskFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // loadData needs the views that bind fills, so bind runs first.
        View view = inflater.inflate(R.layout.fragment_add_task, container, false);
        bind(view);
        loadData();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void bind(View rootView) {
        answerHeader = (TextView)rootView.findViewById(R.id.answer_header);
        buttonList = (LinearLayout)rootView.findViewById(R.id.button_list);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.container_radio);
        searchView = (RelativeLayout) rootView.findViewById(R.id.search_include);
        inputContainer = (RelativeLayout) rootView.findViewById(R.id.input_container);
        input = (EditText) rootView.findViewById(R.id.input);
        sendButton = (ImageView) rootView.findViewById(R.id.send);
        found = (TextView) rootView.findViewById(R.id.found);
        container = (RelativeLayout) rootView.findViewById(R.id.container);
    }

    private void loadData() {
        answerHeader.setText(R.string.task_community_header);
        districts = new ArrayList<>();
        // The request is asynchronous. Both districts and originalList stay in their initial state
        // until onMSuccess runs.
        MConnection.get().getDistricts("tasks", new MBaseCallback<MDistrict>() {
            @Override
            protected void onMSuccess(MDistrict result) {
                // Nothing is built for a screen the user has already left.
                if(result != null && isAdded()) {
                    // The result is copied twice so that filtering, which replaces districts,
                    // never changes the full list kept in originalList.
                    districts = new ArrayList<>(result.getShares());
                    originalList = new ArrayList<>(districts);
                    toSearchList = new ArrayMap<>();
                    for (District district : districts) {
                        toSearchList.put(district.getName(), district);
                    }

                    // Passing null shows every district from originalList.
                    setupDistricts(null);
                    showSearchView();
                }
            }

            @Override
            public void onMError(String error) {
                // On error, only a dialog is shown. originalList and toSearchList stay unset, so
                // no rows are drawn and the search count stays at zero.
                AlertDialogManager.get().show(getContext(), error);
            }
        });
    }


    /**
     * Redraws the rows from passed, or from the full list when passed is null or empty. It also
     * sets districts to the same contents, so that row index i matches districts.get(i) in
     * answerListener.
     */
    private void setupDistricts(@Nullable List<District> passed)
    {
        buttonList.removeAllViews();

        List<District> mDistricts;


        if(passed != null && !passed.isEmpty()){
            mDistricts = new ArrayList<>(passed);
            districts = new ArrayList<>(passed);
        }else{
            mDistricts = new ArrayList<>(originalList);
            districts = new ArrayList<>(originalList);
        }

        if(!mDistricts.isEmpty()){
            buttonList.setVisibility(View.VISIBLE);
            for(int i=0; i<mDistricts.size(); i++){
                // The indicator is a 25 dp square at the left of its row, centered vertically. For
                // example, at densityDpi 320 that is 50 px.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(convertDpToPixel(25), convertDpToPixel(25));
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(lp);
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circle_unchecked));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each row reuses the same view ids. Lookups are made inside one row layout, so
                // the ids do not clash across rows.
                imageView.setId(R.id.answer_image);
                imageView.setTag(i);
                String answer = mDistricts.get(i).getName();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView textView = (TextView) inflater.inflate(R.layout.textview_view, null);
                textView.setText(answer);
                textView.setId(R.id.answer_text);
                textView.setPadding(convertDpToPixel(10), 0, convertDpToPixel(10), 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // RIGHT_OF uses the image's id, so the image id has to be set before this rule is
                // added.
                lp1.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                lp1.addRule(RelativeLayout.CENTER_VERTICAL);
                textView.setLayoutParams(lp1);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.setMargins(0, 0, 0, convertDpToPixel(10));
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(relativeParams);
                relativeLayout.addView(imageView);
                relativeLayout.addView(textView);
                // The row tag is its index. answerListener reads it to find the tapped entry and
                // to mark only that row as checked.
                relativeLayout.setTag(i);
                relativeLayout.setOnClickListener(answerListener);
                buttonList.addView(relativeLayout);
            }
        }
    }


    /**
     * Hides the search panel, because filtering only applies to districts. If the district has no
     * flats, it moves on straight away with an empty Flat and id -1. Otherwise it replaces the
     * rows with one radio row per flat, built the same way as the district rows.
     */
    private void setupFlats()
    {
        searchView.setVisibility(View.GONE);
        if(flats.isEmpty()){
            // Setting flatToPass here, while flats is empty, stops answerListener from calling
            // nextFrag a second time.
            flatToPass = new Flat();
            flatIdToPass = -1L;
            nextFrag();
        }else{
            buttonList.removeAllViews();
            buttonList.setVisibility(View.VISIBLE);
            for(int i=0; i<flats.size(); i++){
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(convertDpToPixel(25), convertDpToPixel(25));
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(lp);
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circle_unchecked));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setId(R.id.answer_image);
                imageView.setTag(i);
                String answer = flats.get(i).getName();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView textView = (TextView) inflater.inflate(R.layout.textview_view, null);
                textView.setText(answer);
                textView.setId(R.id.answer_text);
                textView.setPadding(convertDpToPixel(10), 0, convertDpToPixel(10), 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp1.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                lp1.addRule(RelativeLayout.CENTER_VERTICAL);
                textView.setLayoutParams(lp1);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.setMargins(0, 0, 0, convertDpToPixel(10));
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(relativeParams);
                relativeLayout.addView(imageView);
                relativeLayout.addView(textView);
                relativeLayout.setTag(i);
                relativeLayout.setOnClickListener(answerListener);
                buttonList.addView(relativeLayout);
            }
        }
    }



    /**
     * Handles a tap on any row. It checks the tapped row and unchecks the others by comparing each
     * child index with the tapped view's tag. The selection goes into the flat fields or the
     * district fields, depending on whether a district is already chosen.
     */
    View.OnClickListener answerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(getActivity() != null){
                KeyboardUtil.hideKeyboard(getActivity());
            }
            for(int i=0; i<buttonList.getChildCount(); i++){
                RelativeLayout layout = (RelativeLayout)buttonList.getChildAt(i);
                ImageView imageView = (ImageView)layout.findViewById(R.id.answer_image);
                TextView view = (TextView)layout.findViewById(R.id.answer_text);
                // The tag holds the Integer index set when the row was built. It is parsed from
                // its string form here.
                if(i == Integer.valueOf(v.getTag().toString()).intValue()){
                    imageView.setImageResource(R.drawable.circle_checked);

                    if(districtToPass != null){
                        Flat flat = flats.get(i);
                        flatToPass = flat;
                        flatIdToPass = flat.getId();
                        flatNameToPass = flat.getName();
                    }else{
                        District comm = districts.get(i);
                        districtToPass = comm;
                        districtIdToPass = comm.getId();
                        districtNameToPass = comm.getName();
                        // The district's flats are copied, and then setupFlats redraws buttonList,
                        // so the next tap picks a flat.
                        flats = new ArrayList<Flat>(districtToPass.getFlats());
                        setupFlats();
                    }

                }else{
                    imageView.setImageResource(R.drawable.circle_unchecked);
                }
            }
            // Moves on as soon as a flat has been chosen. A district without flats has already
            // moved on in setupFlats.
            if(flatToPass != null && !flats.isEmpty()){
                nextFrag();
            }
        }
    };


    /**
     * Converts dp to px by multiplying by densityDpi/160 and dropping the fraction. For example,
     * 10 dp at densityDpi 240 gives 15 px.
     */
    private int convertDpToPixel(double dp){
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = (float) dp * (metrics.densityDpi / 160f);
        return (int) px;
    }


    /**
     * The next fragment is attached only if the host is an LActivity. With any other host, or when
     * detached, nothing happens. For a district without flats, the flat name is whatever
     * flatNameToPass holds, which is null unless it was set earlier.
     */
    public void nextFrag()
    {
        if(getActivity() != null && getActivity() instanceof LActivity){
            PeopleTaskFragment peopleTaskFragment = PeopleTaskFragment.newInstance(title, districtNameToPass, districtIdToPass, flatNameToPass, flatIdToPass);
            ((LActivity)getActivity()).attachFragment(peopleTaskFragment, "PeopleTaskFragment", false);
        }
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.ARROW;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onDestroy() {
        // The soft keyboard may still be open from the search field, so it is hidden before the
        // fragment goes away.
        if(getActivity() != null){
            KeyboardUtil.hideKeyboard(getActivity());
        }
        super.onDestroy();
    }

    /**
     * Case-insensitive substring match on district names. It fills searchedList and returns its
     * size, or 0 if the map is null or empty. An empty query matches every name. For example, with
     * the names "North" and "Northeast", the query "east" returns 1.
     */
    private int searchHashMap(CharSequence parsed)
    {
        searchedList = new ArrayList<>();
        if(toSearchList != null && !toSearchList.isEmpty()){
            Object[] names =  toSearchList.keySet().toArray();
            if(names.length != 0){
                for(Object obj : names){
                    String key = (String) obj;
                    String name = key.toLowerCase();
                    String value = parsed.toString().toLowerCase();
                    if(name.contains(value)){
                        searchedList.add(toSearchList.get(key));
                    }
                }
                return searchedList.size();
            }
        }
        return 0;
    }


    /**
     * Formats the label and the count with the device locale. For example, a count of 3 gives the
     * label followed by ": 3".
     */
    private void setCount(int count)
    {
        found.setText(String.format(Locale.getDefault(), "%s: %d", FOUND, count));
    }


    /**
     * Reveals the search panel with a 300 ms fade-in. It nudges the container 100 px up for 20 ms
     * and slides it back over 180 ms. When that ends, it shows the total count once and focuses
     * the input with the soft keyboard. It also wires up the send button, live counting as the
     * user types, and the keyboard's done action. All of this happens only when no animation is
     * already running.
     */
    private void showSearchView()
    {
        if(!isAnimating){
            isAnimating = true;
            if(sendButton != null){
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendFiltredToAdapter();
                    }
                });
            }

            searchView.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(300);

            alphaAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            searchView.setAnimation(alphaAnimation);


            // The up-then-down bounce is chained: the return animation is created and started only
            // in the end callback of the first one.
            ObjectAnimator animationDown = ObjectAnimator.ofFloat(container, "translationY", -100);
            animationDown.setDuration(20);
            animationDown.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimator animationUp = ObjectAnimator.ofFloat(container, "translationY", 0);
                    animationUp.setDuration(180);
                    animationUp.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The flag is cleared only when the return slide ends. If the bounce
                            // is cancelled, the flag stays set and showSearchView will not run
                            // again.
                            isAnimating = false;
                            if(toSearchList != null){
                                // The total is shown only the first time, while the label is still
                                // invisible. Later counts come from the text watcher.
                                if(found.getVisibility() == View.INVISIBLE){
                                    setCount(toSearchList.size());
                                    found.setVisibility(View.VISIBLE);
                                }
                            }
                            input.requestFocus();
                            if (getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                                }

                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animationUp.start();

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animationDown.start();


            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing only recalculates and shows the match count. The rows stay as they
                    // are until the user sends.
                    setCount(searchHashMap(s));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId == EditorInfo.IME_ACTION_DONE){
                        sendFiltredToAdapter();
                        return true;
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Redraws the rows from the last matches. When nothing matched, or nothing has been typed yet,
     * it leaves the current rows unchanged.
     */
    private void sendFiltredToAdapter()
    {
        if(searchedList != null && !searchedList.isEmpty()){

            setupDistricts(searchedList);
        }

    }

}
