/*
 * Shows a task's comments in a RecyclerView, one inflated row_comment_list row per Comment.
 * setData replaces the adapter's own list and redraws it. onBindViewHolder fills a recycled
 * ViewHolder through setElement and hands row taps to the PhotoClick listener given at
 * construction. setElement sets the user, date and text, an optional attachment label and a
 * coloured dot, and mirrors rows of the current user's own comments.
 */
package pl.wm.luxdom.modules.contact;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.luxdom.R;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.models.Comment;
import pl.wm.mobilneapi.ui.views.NSTextView;

public class ContactCommentAdapter extends RecyclerView.Adapter<ContactCommentAdapter.ViewHolder> {

    /**
     * Receives the Comment of a tapped row. The listener decides what a tap does, for example
     * whether a comment without an image is ignored.
     */
    public interface PhotoClick{
        void onPhotoClick(Comment comment);
    }

    private PhotoClick photoClick;
    private List<Comment> commentList = new ArrayList<>();

    public ContactCommentAdapter(PhotoClick photoClick){
        this.photoClick = photoClick;
    }

    /**
     * Copies the given comments into the adapter's own list, so later changes to the caller's list
     * do not reach the rows. The list must not be null, since ArrayList.addAll throws on null. An
     * empty list simply shows no rows.
     */
    public void setData(List<Comment> comments){
        commentList.clear();
        commentList.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    public ContactCommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View event;
        event = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment_list, parent, false);
        return new ViewHolder(event);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Comment comment = commentList.get(position);
        holder.setElement(comment);
        // A new listener is set on each bind so that it captures this position's comment. Without
        // this, a recycled row would report the comment it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoClick.onPhotoClick(comment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private NSTextView content;
        private TextView url;
        private TextView created;
        private LinearLayout parent, childParent;
        private ImageView dot;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            created = (TextView) itemView.findViewById(R.id.created);
            url = (TextView) itemView.findViewById(R.id.url);
            content = (NSTextView) itemView.findViewById(R.id.comment);
            parent = (LinearLayout) itemView.findViewById(R.id.parent);
            childParent = (LinearLayout) itemView.findViewById(R.id.child_parent);
            dot = (ImageView) itemView.findViewById(R.id.dot);
        }

        public void setElement(Comment comment) {
            name.setText(comment.getUser());
            created.setText(comment.getCreated());
            String image = comment.getImage();
            SpannableString imageUrl = new SpannableString(MClient.serverUrl("http://content.example/") + image);
            imageUrl.setSpan(new UnderlineSpan(), 0, imageUrl.length(), 0);
            // The row shows the short_url text, not the full link, and only when the comment has a
            // non-empty image name. Null or "" hides the label.
            if(image != null && image.length() > 0) {
                url.setText(url.getContext().getString(R.string.short_url));
                url.setVisibility(View.VISIBLE);
            } else {
                url.setVisibility(View.GONE);
            }
            content.setText(comment.getComment());

            // Context.getDrawable(int) exists only from Lollipop on, so older devices go through
            // ContextCompat. Info comments get the beige dot and all others get the green one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dot.setImageDrawable(dot.getContext().getDrawable(((comment.isInfo()) ? R.drawable.beige_dot : R.drawable.green_dot)));
            } else {
                dot.setImageDrawable(ContextCompat.getDrawable(dot.getContext(), ((comment.isInfo()) ? R.drawable.beige_dot : R.drawable.green_dot)));
            }
            // Own comments are shown mirrored to the opposite side of the list
            if(comment.isMe()) {
                content.setRotationY(180);
                url.setRotationY(180);
                parent.setRotationY(180);
                childParent.setRotationY(180);
                content.setGravity(Gravity.RIGHT);
                url.setGravity(Gravity.RIGHT);
            } else {
                // Both branches set every rotation and gravity because holders are reused. Without
                // the reset, a row recycled from an own comment would stay mirrored and
                // right-aligned.
                content.setRotationY(0);
                url.setRotationY(0);
                parent.setRotationY(0);
                childParent.setRotationY(0);
                content.setGravity(Gravity.LEFT);
                url.setGravity(Gravity.LEFT);
            }
        }
    }
}
