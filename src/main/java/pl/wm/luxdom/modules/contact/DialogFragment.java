/*
 * Shows a single-choice list inside a fragment, fills it with one of six kinds of items chosen by
 * the mode argument, and hands the picked item back to the target fragment. setupViews picks the
 * data source: three modes load through MConnection callbacks, and the other three read lists
 * already held in memory. Each source that yields items builds RadioButtons whose ids are 1-based
 * positions in the matching data list. A radio click stores that id in clickedId, and Accept reads
 * element clickedId - 1 from the same list, so list order and button ids must stay aligned.
 * Building mode also shows a search bar that filters names while keeping their original ids.
 */
package pl.wm.luxdom.modules.contact;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.materialize.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.wm.database.contact_category;
import pl.wm.luxdom.R;
import pl.wm.luxdom.utils.AlertDialogManager;
import pl.wm.luxdom.utils.ProgressDialogManager;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MContractors;
import pl.wm.mobilneapi.network.callbacks.wrapers.MNotify;
import pl.wm.mobilneapi.network.callbacks.wrapers.MStatus;
import pl.wm.mobilneapi.network.models.Contractors;
import pl.wm.mobilneapi.network.models.Notify;
import pl.wm.mobilneapi.network.models.Person;
import pl.wm.mobilneapi.network.models.Status;

public class DialogFragment extends Fragment {


    /**
     * Argument keys written by newInstance and read back in onCreate; only FROM_TASK is visible
     * outside the class.
     */
    private static final String MODE = "DialogFragment.MODE";
    private static final String TASK_ID = "DialogFragment.TASK_ID";
    public static final String FROM_TASK = "DialogFragment.FROM_TASK";
    //Widok główny komponentu
    private View shadow;
    private TextView header;
    private RadioGroup radioGroup;
    private Button cancel;
    private Button accept;
    private EditText inpurNotification;
    private RelativeLayout searchView;
    private RelativeLayout container;



    //Pola komponentu wyszukiwania
    private EditText input;
    private RelativeLayout inputContainer;
    private TextView found;
    private ImageView sendButton;


    /**
     * Prefix of the counter text, which setCount renders as "<FOUND>: <count>".
     */
    public static final String FOUND = "Znaleziono";


    /**
     * True while showSearchView's animation runs; it blocks a second run until the upward
     * animation ends.
     */
    private boolean isAnimating;
    //Id wybranego elementu z radio listy
    private int clickedId = -1;
    /**
     * Filled from the arguments in onCreate; id is sent with the contractors and notification
     * requests.
     */
    private int mode;
    private long id;
    private boolean fromTask;
    /**
     * Maps each name that matched the last keyword to its 1-based id; it is rebuilt on every text
     * change.
     */
    private ArrayMap<String, Integer> searchedList;
    /**
     * Maps every name of the current list to its 1-based id; addToSearchMap builds it and
     * searchHashMap searches it.
     */
    private ArrayMap<String, Integer> toSearchList;
    /**
     * Copy of the unfiltered names, used to rebuild the radio list when there is nothing to
     * search.
     */
    private List<String> originalList;

    //Listy danych pobieranych w zależności od trybu dialogu
    private List<Person> personList;
    private List<Status> statusList;
    private List<Notify> notifyList;
    private List<contact_category> categoryList;
    private List<MAuth.Block> blockList;
    private List<MAuth.Flat> flatList;
    private List<String> statusLabelList;

    public static final String TAG = "DialogFragment";

    /**
     * Packs the three values into the arguments so they survive fragment re-creation; 3 is only
     * the Bundle's initial capacity.
     */
    public static DialogFragment newInstance(int mode, long id, boolean fromTask) {

        Bundle args = new Bundle(3);
        DialogFragment fragment = new DialogFragment();

        args.putInt(MODE, mode);
        args.putLong(TASK_ID, id);
        args.putBoolean(FROM_TASK, fromTask);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mode stays 0, id stays 0 and fromTask stays false.
        if (getArguments() != null) {
            mode = getArguments().getInt(MODE);
            id = getArguments().getLong(TASK_ID);
            fromTask = getArguments().getBoolean(FROM_TASK);
        }
        // Hides any open keyboard when the dialog opens; onDestroy does the same when it closes.
        if (getActivity() != null)
            KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bind must run before setupViews, because setupViews and the listeners it sets use the
        // fields that bind fills.
        View view = inflater.inflate(R.layout.fragment_dialog, container, false);
        bind(view);
        setupViews();
        return view;
    }

    //Bindowanie komponentów z resource layout
    public void bind(View v) {
        header = (TextView) v.findViewById(R.id.header);
        cancel = (Button) v.findViewById(R.id.cancel);
        inpurNotification = (EditText) v.findViewById(R.id.input_notification);
        accept = (Button) v.findViewById(R.id.accept);
        radioGroup = (RadioGroup) v.findViewById(R.id.radio_group);
        searchView = (RelativeLayout) v.findViewById(R.id.search_include);


        inputContainer = (RelativeLayout) v.findViewById(R.id.input_container);
        input = (EditText) v.findViewById(R.id.input);
        sendButton = (ImageView) v.findViewById(R.id.send);
        found = (TextView) v.findViewById(R.id.found);
        container = (RelativeLayout) v.findViewById(R.id.container);
        shadow = v.findViewById(R.id.shadow);
    }

    //Konfiguracja widoku, z racji że dialog będzie używany do kilku zależności,
    // ustawione zostaną niepotrzebne elementy oraz strategie pobrania danych
    public void setupViews() {

        // Every mode starts with the search bar hidden; only building mode shows it again below.
        searchView.setVisibility(View.GONE);
        //Komponent wyszukiwania jest domyślnie ukryty, pokazywany tylko dla budynków
        switch (mode) {
            //Podwykonawcy
            case ContactInfoFragment.MODE_SUBCONTRACTOR:
                header.setText(getString(R.string.choose_subcontractor));
                // In the three network modes, the list stays empty until a callback arrives, and
                // clickedId stays -1, so Accept shows the radio_null alert until then.
                MConnection.get().getContractors(fromTask, id, getContractorsCallback());
                break;
            //Status
            case ContactInfoFragment.MODE_STATUS:
                header.setText(getString(R.string.choose_status));
                MConnection.get().getStatus(fromTask, getStatusCallback());
                break;
            //Powiadomienia
            case ContactInfoFragment.MODE_NOTIFICATION:
                header.setText(getString(R.string.send_notification));
                MConnection.get().getNotify(id, fromTask, getNotifyCallback());
                break;
            case AddContactFragment.MODE_BUILDING: //Budynek
                // The search bar is shown before setBlockRadio, which runs synchronously right
                // after, so toSearchList exists by the time the animation ends and shows the
                // counter.
                showSearchView();
                header.setText(getString(R.string.add_contact_placeholder_district));

                //Pobieramy listę budynków i mapujemy nazwy
                blockList = UserPreferences.getInstance().getAuth().getBlocks();
                setBlockRadio();
                break;
            case AddContactFragment.MODE_FLAT: //Mieszkanie
                header.setText(getString(R.string.add_contact_placeholder_building_number));
                // Flat mode needs an AddContactFragment as its target; without a target, no radio
                // list is built.
                if (getTargetFragment() != null) {
                    //Pobieramy listę mieszkań z budynku wybranego w poprzednim kroku
                    flatList = ((AddContactFragment) getTargetFragment()).getBlock().getFlats();
                    setFlatRadio();
                }
                break;
            case AddContactFragment.MODE_CATEGORY: //Kategoria
                header.setText(getString(R.string.add_contact_placeholder_category));
                //Pobieramy statyczną listę wszystkich kategorii
                categoryList = MObjects.getContactCategoryList();
                setCategoryRadio();
                break;
        }

        //Klikanie cancel cofa o jeden fragment wstecz
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Zamykamy ten fragment
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });


        //Klikanie accepta, sprawdzamy czy wybrany jest element w radio button, jeśli tak to przekazujemy,
        // i potem "wychodzimy do tyłu"
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickedId == -1) {
                    AlertDialogManager.get().show(getContext(), getString(R.string.radio_null));
                } else {
                    //Sprawdzamy w zalezności od mode jaki element typu transfer obiektu fragment target powinien przyjąć
                    if (getTargetFragment() != null)
                        switch (mode) {
                            case ContactInfoFragment.MODE_SUBCONTRACTOR: //Podwykonawca
                                ((ContactInfoFragment) getTargetFragment()).setSubcontractor(personList.get(clickedId - 1));
                                break;
                            case ContactInfoFragment.MODE_STATUS: //Status
                                ((ContactInfoFragment) getTargetFragment()).setStatus(statusList.get(clickedId - 1));
                                break;
                            case ContactInfoFragment.MODE_NOTIFICATION: //Powiadomienie
                                ((ContactInfoFragment) getTargetFragment()).sendNotify(notifyList.get(clickedId - 1));
                                break;
                            case AddContactFragment.MODE_BUILDING: //Budynek
                                ((AddContactFragment) getTargetFragment()).setBuilding(blockList.get(clickedId - 1));
                                break;
                            case AddContactFragment.MODE_FLAT: //Mieszkanie
                                ((AddContactFragment) getTargetFragment()).setFlat(flatList.get(clickedId - 1));
                                break;
                            case AddContactFragment.MODE_CATEGORY: //Kategoria
                                ((AddContactFragment) getTargetFragment()).setCategory(categoryList.get(clickedId - 1));
                                break;
                        }
                    // Closes the dialog after the hand-over; it also closes when there is no
                    // target.
                    if (getActivity() != null) getActivity().onBackPressed();

                }

            }
        });
    }

    //Tutaj przechodzimy przez liste Stringów i robimy listę elementów RadioGroup
    public void setRadio(List<String> list) {
        radioGroup.removeAllViews();
        // A null or empty list shows a toast and removes this fragment instead of showing an empty
        // dialog. The pop is queued, as this may run inside onCreateView during a transaction.
        if (list != null && !list.isEmpty()) {
            // Ids start at 1 so that none of them equals the -1 that means no choice; button i
            // matches element i - 1 of the data list.
            int i = 1;
            for (String single : list) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                // 10 dp of top spacing between radio buttons, converted to pixels for the current
                // screen.
                params.setMargins(0, convertDpToPixel(10), 0, 0);
                final RadioButton radioButton = new RadioButton(getContext());
                radioButton.setText(single);
                radioButton.setId(i++);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the button's id, not its position in the group, so the choice
                        // still points to the right element after filtering.
                        clickedId = radioButton.getId();
                    }
                });
                radioButton.setLayoutParams(params);
                radioGroup.addView(radioButton);
            }
        } else {
            if (getContext() != null)
                Toast.makeText(getContext(), "Brak elementów", Toast.LENGTH_SHORT).show();
            // popBackStack only queues the removal; it happens after the current transaction
            // finishes.
            getFragmentManager().popBackStack();
        }
    }

    //Tu idzie lista Stringów i jest przypisywana do listy do wyszukiwania jako mapa
    private void addToSearchMap(List<String> list) {
        // Numbering from 1 matches setRadio's ids for the same list. With duplicate names, put
        // keeps only the last index, so search finds only the last of several equal names.
        originalList = new ArrayList<String>(list);
        toSearchList = new ArrayMap<String, Integer>();
        int i = 1;
        for (String single : list) {
            toSearchList.put(single, i++);
        }
    }

    //Przeliczenie dp na piksele, używane do marginesów elementów radio
    public int convertDpToPixel(double dp) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi relative to 160: 10 dp gives 15 px at 240 dpi and 30 px at 480 dpi;
        // the cast truncates any fraction.
        float px = (float) dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    //Callback niezbędny do pobrania listy podwykonawców
    public MBaseCallback<MContractors> getContractorsCallback() {
        return new MBaseCallback<MContractors>() {
            @Override
            public void onMError(String message) {
                // Closes any progress dialog before showing the error message in an alert.
                ProgressDialogManager.get().dismiss();
                AlertDialogManager.get().show(getContext(), message);
            }

            @Override
            protected void onMSuccess(MContractors mContractors) {
                ProgressDialogManager.get().dismiss();
                // The user may have left the dialog before the answer arrived.
                if (getContext() == null) return;
                // A response that arrives but reports failure goes through the same error path,
                // using its readable errors as the message.
                if (mContractors.isSuccess()) {
                    List<Contractors> contractorsList = mContractors.getContractors();
                    if (contractorsList != null && !contractorsList.isEmpty()) {
                        // Only the users of the first Contractors entry become choices; any
                        // further entries are ignored.
                        personList = contractorsList.get(0).getUsers();
                        //Pobranie stringów do ustawienia listy radio
                        List<String> list = getContractors();
                        addToSearchMap(list);
                        setRadio(list);
                    } else {
                        if (getContext() != null)
                            Toast.makeText(getContext(), "Brak podwykonawców", Toast.LENGTH_SHORT).show();
                        // popBackStackImmediate removes the fragment synchronously, unlike the
                        // queued pop in setRadio.
                        getFragmentManager().popBackStackImmediate();
                    }

                } else {
                    onMError(mContractors.getReadableErrors());
                }
            }
        };
    }


    //Callback niezbędny do pobrania listy Powiadomień
    public MBaseCallback<MNotify> getNotifyCallback() {
        return new MBaseCallback<MNotify>() {
            @Override
            public void onMError(String message) {
                ProgressDialogManager.get().dismiss();
                AlertDialogManager.get().show(getContext(), message);
            }

            @Override
            protected void onMSuccess(MNotify mNotify) {
                ProgressDialogManager.get().dismiss();
                if (getContext() == null) return;
                if (mNotify.isSuccess()) {
                    // Notifications go through getNotify instead of setRadio and addToSearchMap,
                    // so they get no search map, no empty-list handling and no custom margins.
                    notifyList = mNotify.getNotifications();
                    getNotify();
                } else {
                    onMError(mNotify.getReadableErrors());
                }
            }
        };
    }

    //Callback niezbędny do pobrania listy Statusów
    public MBaseCallback<MStatus> getStatusCallback() {
        return new MBaseCallback<MStatus>() {
            @Override
            public void onMError(String message) {
                ProgressDialogManager.get().dismiss();
                AlertDialogManager.get().show(getContext(), message);
            }

            @Override
            protected void onMSuccess(MStatus mStatus) {
                ProgressDialogManager.get().dismiss();
                if (getContext() == null) return;
                if (mStatus.isSuccess()) {
                    statusList = mStatus.getTaskstatus();
                    //Utworzenie listy tytułów statusów
                    List<String> list = getStatus();
                    addToSearchMap(list);
                    setRadio(list);
                } else {
                    onMError(mStatus.getReadableErrors());
                }
            }
        };
    }

    //Iterowanie przez listę powiadomień i tworzenie elementów RadioGroup
    public void getNotify() {
        // Ids start at 1 and follow notifyList's order, as Accept expects.
        int i = 1;
        for (Notify single : notifyList) {
            final RadioButton radioButton = new RadioButton(getContext());
            if (single.getStatusLabel() == null) {
                radioButton.setText(single.getTitle());
            } else {
                // With a status label, the button shows the title with the label in gray on a
                // second line, parsed from HTML.
                String fullHml = single.getTitle() + "<br /> <font color='gray'> (" + single.getStatusLabel() + ")</font>";
                radioButton.setText(Html.fromHtml(fullHml), TextView.BufferType.SPANNABLE);
            }
            radioButton.setId(i++);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedId = radioButton.getId();
                }
            });
            radioGroup.addView(radioButton);
        }


    }


    /**
     * Names follow personList's order, so name i maps to person i.
     */
    public List<String> getContractors() {
        List<String> nameList = new ArrayList<>();
        for (Person single : personList) nameList.add(single.getName());
        return nameList;
    }

    /**
     * Titles follow statusList's order, so Accept's index stays valid.
     */
    public List<String> getStatus() {
        List<String> labelList = new ArrayList<>();
        for (Status single : statusList) {
            labelList.add(single.getTitle());
        }
        return labelList;
    }


    /**
     * Category names in categoryList's order, sent to both the search map and the radio list.
     */
    public void setCategoryRadio() {
        List<String> categoryNameList = new ArrayList<>();
        for (contact_category single : categoryList) {
            categoryNameList.add(single.getName());
        }
        addToSearchMap(categoryNameList);
        setRadio(categoryNameList);
    }

    /**
     * Flat names in flatList's order; the placeholder inserted below keeps both lists the same
     * length and order.
     */
    public void setFlatRadio() {
        List<String> flatsNameList = new ArrayList<>();
        for (MAuth.Flat single : flatList) {
            flatsNameList.add(single.getName());
        }
        // Adds a whole-community entry with id -1 at position 0 of both the names and flatList, so
        // it becomes button 1; it is skipped if a flat with that name already exists.
        if (!flatsNameList.contains("Cała wspólnota")) {
            flatsNameList.add(0, "Cała wspólnota");
            flatList.add(0, new MAuth.Flat(-1L, "Cała wspólnota"));
        }
        addToSearchMap(flatsNameList);
        setRadio(flatsNameList);
    }

    /**
     * Block names in blockList's order; this is the only mode whose list can be filtered through
     * the search bar.
     */
    public void setBlockRadio() {
        List<String> blockNameList = new ArrayList<>();
        for (MAuth.Block single : blockList) {
            blockNameList.add(single.getName());
        }
        addToSearchMap(blockNameList);
        setRadio(blockNameList);
    }


    /*Komponent wyszukiwania dodawany jest na górę widoku*/

    private int searchHashMap(CharSequence keyword) {
        // A new map on each call, so matches from an earlier keyword never carry over.
        searchedList = new ArrayMap<>();


        // With no map to search, it restores the full list. If addToSearchMap never ran,
        // originalList is null too, and setRadio takes its empty branch.
        if (toSearchList == null || toSearchList.isEmpty()) {
            setRadio(originalList);
            return 0;
        }


        if (toSearchList.size() != 0) {
            Object[] arr = toSearchList.keySet().toArray();

            for (Object single : arr) {
                String s = (String) single;
                // Case-insensitive substring match: the keyword "a 1" matches "Block A 12". An
                // empty keyword matches every name.
                if (s.toLowerCase().contains(keyword.toString().toLowerCase())) {
                    searchedList.put(s, toSearchList.get(s));
                }
            }
        }
        // Only the number of matches is returned; the radio buttons change only when
        // sendFiltredToAdapter runs.
        return searchedList.size();
    }


    private void setCount(int foundInList) {
        // Formats with the default locale, so the digits follow the user's settings.
        found.setText(String.format(Locale.getDefault(), "%s: %d", FOUND, foundInList));

    }


    private void showSearchView() {
        if (!isAnimating) {

            isAnimating = true;
            // The send button applies the current filter to the radio list.
            if (sendButton != null) {
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendFiltredToAdapter();
                    }
                });
            }

            searchView.setVisibility(View.VISIBLE);
            // The shadow is hidden while the search bar is visible.
            shadow.setVisibility(View.GONE);

            // A 300 ms fade-in for the search bar; its listener does nothing.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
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
            searchView.setAnimation(anim);

            // Moves the container up 100 px in 20 ms, then back to 0 in 180 ms, giving a short
            // bounce when the search bar appears.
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
                            isAnimating = false;
                            //Pokazanie licznika elementów do wyszukania
                            if (toSearchList != null && found.getVisibility() == View.INVISIBLE) {
                                setCount(toSearchList.size());
                                found.setVisibility(View.VISIBLE);
                            }
                            // Focus first, so the soft keyboard opens for the input field.
                            input.requestFocus();

                            if (getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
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

            // Both listeners are added each time this branch runs; setupViews calls it once, for
            // building mode.
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each keystroke updates the counter, while the list stays as it is until the
                    // filter is applied.
                    setCount(searchHashMap(charSequence));
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // The keyboard's Done action applies the filter like the send button and
                    // consumes the event; other actions are left to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sendFiltredToAdapter();
                        return true;
                    }

                    return false;
                }
            });

        }
    }


    private void sendFiltredToAdapter() {
        // With zero matches, the current buttons stay as they are and the filter is not applied.
        if (searchedList != null && !searchedList.isEmpty()) {
            radioGroup.removeAllViews();
            for (final Map.Entry<String, Integer> entry : searchedList.entrySet()) {


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, convertDpToPixel(10), 0, 0);
                final RadioButton radioButton = new RadioButton(getContext());
                radioButton.setText(entry.getKey());
                // The button keeps its original id, so Accept still reads the right element of
                // blockList; the order follows the map's iteration, not the original list.
                radioButton.setId(entry.getValue());

                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedId = radioButton.getId();
                    }
                });
                radioButton.setLayoutParams(params);
                radioGroup.addView(radioButton);
            }


        }


    }

    @Override
    public void onDestroy() {
        // Hides the keyboard opened by the search field before the fragment goes away.
        if (getActivity() != null)
            KeyboardUtil.hideKeyboard(getActivity());
        super.onDestroy();
    }

}
