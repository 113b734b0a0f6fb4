/*
 * Shows one row per role from a list of RoleUsers. Each row holds the role name and one generated,
 * clickable entry per person in that role: a 25dp circle image tagged with the person's id, next
 * to a text view tagged with the role name. When an entry is tapped, the holder's shared listener
 * walks every entry in that row and hands each circle image to the ClickInterface through
 * passImageView. It then reports the tapped person's name, role and id through onClick. The
 * constructor copies the given list, so later changes to the caller's list do not reach the rows.
 */
package pl.wm.luxdom.modules.tasking.adding;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.luxdom.R;
import pl.wm.mobilneapi.network.models.Person;
import pl.wm.mobilneapi.network.models.RoleUsers;

public class PeopleTaskAdapter extends RecyclerView.Adapter<PeopleTaskAdapter.ViewHolder> {

    private ArrayList<RoleUsers> list;
    private Context context;

    public interface ClickInterface {
        void onClick(String nameToPass, String role, long idToPass);

        void passImageView(ImageView imageView);
    }

    private ClickInterface listener;

    /**
     * The context is kept for building entry views, loading drawables and converting dp to pixels
     * while binding.
     */
    public PeopleTaskAdapter(List<RoleUsers> passedList, ClickInterface l, Context passedContext) {
        list = new ArrayList<>(passedList);
        listener = l;
        this.context = passedContext;
    }

    @Override
    public PeopleTaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_role_peoples, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PeopleTaskAdapter.ViewHolder holder, int position) {
        RoleUsers element = list.get(position);
        holder.setElement(element);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView roleName;
        private LinearLayout usersContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            roleName = itemView.findViewById(R.id.name);
            usersContainer = itemView.findViewById(R.id.button_list);
        }

        /**
         * Rebuilds the row from scratch. A null user list hides the container. An empty list
         * leaves it visible with no entries.
         */
        public void setElement(RoleUsers element) {
            roleName.setText(element.getName());
            // a recycled holder still holds the rows of its previous element
            usersContainer.removeAllViews();
            List<Person> peoplesFromRole = element.getUsers();
            if (peoplesFromRole == null) {
                usersContainer.setVisibility(View.GONE);
            } else {
                usersContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < peoplesFromRole.size(); i++) {
                    Person singlePerson = peoplesFromRole.get(i);
                    // The circle is a fixed 25dp square. On a screen with densityDpi 320 that is
                    // 25 * 2 = 50 px per side.
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(convertDpToPixel(25.0), convertDpToPixel(25.0));
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(imageParams);
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_unchecked));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Every entry in a row gives its image and text the same ids. Lookups and the
                    // RIGHT_OF rule still resolve to the right views, because each pair sits in
                    // its own RelativeLayout and is found through that layout.
                    imageView.setId(R.id.answer_image);
                    // The click handler and PeopleTaskFragment read this tag back with a (long)
                    // cast, which works only when the stored value is a Long.
                    imageView.setTag(singlePerson.getId());
                    String answer = singlePerson.getName();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating with a null parent drops the layout params of the XML root, so
                    // they are set in code further down.
                    TextView tv = (TextView) inflater.inflate(R.layout.textview_view, null);
                    tv.setText(answer);
                    tv.setId(R.id.answer_text);
                    tv.setPadding(convertDpToPixel(10.0), 0, convertDpToPixel(10.0), 0);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                    textParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    tv.setLayoutParams(textParams);
                    tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    // The role name rides on the text view's tag and comes back as the role
                    // argument of onClick.
                    tv.setTag(element.getName());
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    relativeParams.setMargins(0, 0, 0, convertDpToPixel(10.0));
                    RelativeLayout btnLayout = new RelativeLayout(context);
                    btnLayout.setLayoutParams(relativeParams);
                    btnLayout.addView(imageView);
                    btnLayout.addView(tv);
                    // The entry's index in the container is its tag, so the click handler can tell
                    // which child was tapped.
                    btnLayout.setTag(i);
                    btnLayout.setOnClickListener(answerListener);
                    usersContainer.addView(btnLayout);
                }
            }
        }

        /**
         * One listener per holder, shared by all entries of its row. It reads everything from the
         * views, so it stays correct after setElement rebuilds the row.
         */
        View.OnClickListener answerListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nameToPass = null;
                String roleToPass = null;
                long idToPass = 0;
                for (int i = 0; i < usersContainer.getChildCount(); i++) {
                    RelativeLayout relativeLayout = (RelativeLayout) usersContainer.getChildAt(i);
                    ImageView imageView = relativeLayout.findViewById(R.id.answer_image);
                    TextView textView = relativeLayout.findViewById(R.id.answer_text);
                    // The tapped entry's tag is compared with each child index. Tapping the third
                    // entry (tag 2) matches only at i = 2, and that entry's name, role and id are
                    // taken.
                    if (i == Integer.valueOf(view.getTag().toString())) {
                        nameToPass = textView.getText().toString();
                        roleToPass = (String) textView.getTag();
                        idToPass = (long) imageView.getTag();
                    }
                    // On every tap, all images of the row are passed, not only the tapped one.
                    // They are passed before onClick, so the receiver already holds them when the
                    // choice is reported.
                    listener.passImageView(imageView);
                }
                // Nothing is reported unless an entry matched and both its text and role tag were
                // present.
                if (nameToPass != null && roleToPass != null) {
                    listener.onClick(nameToPass, roleToPass, idToPass);
                }
            }
        };
    }

    /**
     * Converts with px = dp * densityDpi / 160 and truncates toward zero. For example, 10dp at 240
     * dpi gives 15 px, and 25dp at 213 dpi gives 33.28, stored as 33.
     */
    private int convertDpToPixel(double dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = (float) dp * (metrics.densityDpi / 160f);
        return (int) px;
    }
}
