/*
 * Runs a comment screen for an info activity. It lists comments in an expandable list, lets a
 * logged-in user write, reply to, edit and delete them, and filters them by language.
 * onViewCreated binds the views and wires the listeners, and every reload goes through
 * updateComments, which reads the object code, type and language from the shared commentItem and
 * refills comments and the adapter. The same commentItem is also the draft that the send button
 * fills and posts, so a parentId set by a reply tap stays until the send callback clears it. A bus
 * subscriber, registered in onViewCreated and unregistered in onDestroyView, forwards activity
 * results and completed logins into this fragment.
 */
package com.ik.flightherolib.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.CommentAdapter;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.information.account.UserProfileActivity;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.SharedPreferencesHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseCommentFragment<T extends AbstractInfoActivity<?>> extends BaseInfoFragment<T> {

    /**
     * Preference key under which the open or closed state of the write panel is saved, so the
     * panel comes back in the same state on the next visit.
     */
    public static final String IS_WRITEMENU_SHOWED = "IS_WRITEMENU_SHOWED";

    public ExpandableListView commentList;
    public CommentAdapter commentAdapter;
    public ImageView userPhoto;
    public EditText commentInput;
    public RatingBar ratingBar;
    public ImageButton sendButton;
    public ImageButton writeButton;
    public TextView warnText, emptyTxt;
    public ProgressBar progressBar;

    /**
     * Serves as both the load query (baseObjCode, objType, lang) and the outgoing draft
     * (textComment, rating, parentId, createdDate). updateComments does nothing at all while it is
     * null.
     */
    public CommentItem commentItem;

    /**
     * Backs the adapter; reloads clear and refill this same list instead of replacing it, so the
     * adapter keeps its reference.
     */
    public List<CommentWrapper> comments = new ArrayList<>();
    public View msgContainer, ratingLayout, langView, emptyView, writeMenuView;
    public TextView langText;
    /**
     * Distance in pixels the write panel slides down to hide, set in onCreate to twice the item
     * height.
     */
    public int writeMenuHeight;
    /**
     * Only the login flow reads this; openUserComment uses it and then resets it to null.
     */
    public UserItem pendingUser;
    /**
     * Tracks whether the write panel is slid into view. showWriteMenu and hideWriteMenu keep it in
     * step with the animation, and the write button persists it.
     */
    public boolean writeMenuShown = true;
    /**
     * When non-empty, updateComments loads comments by flight number instead of by object code.
     */
    public List<String> flightNumbers = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code that onEditClick passes to EditCommentActivity, so a successful
        // edit reloads the list. Results that arrive through the bus land here too.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            updateComments();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, an item height of 48px gives 96px, enough to push two rows of the panel out
        // of view.
        writeMenuHeight = getResources().getDimensionPixelOffset(R.dimen.comment_writemenu_item_height) * 2;
        writeMenuShown = SharedPreferencesHelper.getBoolean(IS_WRITEMENU_SHOWED);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so events do not reach a fragment whose
        // views are gone.
        BusProvider.unregister(busSubscriber);
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        BusProvider.register(busSubscriber);

        writeMenuView = root.findViewById(R.id.msg_view);
        userPhoto = (ImageView) root.findViewById(R.id.user_photo);
        msgContainer = root.findViewById(R.id.msg);
        commentInput = (EditText) root.findViewById(R.id.comment);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_indeterminante);
        ratingLayout = root.findViewById(R.id.raiting_v);
        ratingBar = (RatingBar) root.findViewById(R.id.raiting);
        commentList = (ExpandableListView) root.findViewById(R.id.list);
        sendButton = (ImageButton) root.findViewById(R.id.send);
        langView = root.findViewById(R.id.lang_view);
        langText = (TextView) root.findViewById(R.id.lang_text);
        warnText = (TextView) root.findViewById(R.id.warn);
        writeButton = (ImageButton) root.findViewById(R.id.btn_write);
        emptyView = root.findViewById(R.id.empty);
        emptyTxt = (TextView) root.findViewById(R.id.empty_txt);
        commentAdapter = new CommentAdapter(getContext(), new CommentAdapter.OnGroupItemEventListener() {
            @Override
            public void onReplyClick(CommentWrapper commentWrapper) {
                // If the tapped comment is already a reply, the new reply attaches to that reply's
                // parent rather than to the reply itself. Replies to child "C" with parentId "P"
                // therefore get parentId "P", which keeps threads one level deep.
                commentItem.parentId = TextUtils.isEmpty(commentWrapper.item.parentId) ? commentWrapper.item.serverId :
                        commentWrapper.item.parentId;

                String replyName = "@" + commentWrapper.user.getName();
                Spannable spannableString = new SpannableString(replyName + ", ");
                // Only the "@Name" part is colored, not the ", " suffix. The exclusive-exclusive
                // flags keep text typed at either edge uncolored.
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.settings_btn)), 0, replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentInput.setText(spannableString);
                commentInput.requestFocus();
                // Puts the cursor after the prefilled mention so the user types the reply after
                // it.
                commentInput.setSelection(commentInput.getText().toString().length());
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);

                showWriteMenu();
                // Replies carry no rating, so the rating row is hidden; INVISIBLE keeps its space
                // so the panel layout does not jump.
                ratingLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onExpandClickListener(int groupPosition) {
                commentList.expandGroup(groupPosition);
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCollapseClickListener(int pos) {
                commentList.collapseGroup(pos);
                commentAdapter.notifyDataSetChanged();
            }
        });

        commentAdapter.setOnUserNameClickListener(new CommentAdapter.OnUserNameClickListener() {
            @Override
            public void onClick(final CommentWrapper item) {
                // A logged-out user is sent to log in first. A logged-in user who taps their own
                // name gets nothing, because neither branch matches.
                if (!GlobalUser.getInstance().isLoggedIn()) {
                    // remembered so the profile can be opened once authorization completes
                    pendingUser = item.user;
                    ActionsController.startAuthorize(BaseCommentFragment.this.getContext(), AuthorizationEvent.FROM_COMMENTS);
                } else if (!GlobalUser.isCurrent(item.user)) {
                    DataLoader.getProfile(item.user, new DataLoader.AsyncCallback<UserItem>() {
                        @Override
                        public void onResult(UserItem result) {
                            // Fills the tapped comment's user with the loaded profile fields
                            // before handing that object to the profile screen.
                            item.user.merge(result);

                            Intent intent = new Intent(BaseCommentFragment.this.getContext(), UserProfileActivity.class);
                            intent.putExtra("user_item", item.user);
                            startActivity(intent);
                        }
                    });
                }
            }
        });

        commentList.setAdapter(commentAdapter);
        commentList.setGroupIndicator(null);

        // Tapping a group row only prefills a reply to that comment. Returning true consumes the
        // click, so groups expand and collapse only through the adapter's expand and collapse
        // callbacks.
        commentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // Unlike onReplyClick, this always uses the group comment's own serverId as the
                // parent.
                commentItem.parentId = comments.get(groupPosition).item.serverId;

                String replyName = "@" + comments.get(groupPosition).user.getName();
                Spannable spannableString = new SpannableString(replyName + ", ");
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.settings_btn)), 0, replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentInput.setText(spannableString);

                return true;
            }
        });

        // Long clicks are enabled on the list here, but no long-click listener is attached in this
        // class.
        commentList.setLongClickable(true);

        commentAdapter.setOnEditClickListener(new CommentAdapter.OnEditClickListener() {
            @Override
            public void onDeleteClick(final CommentWrapper item) {
                new MaterialDialog.Builder(getContext())
                        .title(R.string.delete_comment)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The list reloads after the delete call answers; the Boolean
                                // result is not inspected.
                                DataLoader.deleteComment(item.item, new DataLoader.AsyncCallback<Boolean>() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        updateComments();
                                    }
                                });
                            }
                        })
                        .theme(Theme.LIGHT)
                        .show();
            }

            @Override
            public void onEditClick(CommentWrapper item) {
                Intent intent = new Intent(getActivity(), EditCommentActivity.class);
                intent.putExtra("comment", item.item);
                // The result comes back through onActivityResult with the same code, 1001.
                startActivityForResult(intent, 1001);
            }
        });

        if (GlobalUser.getInstance().isLoggedIn()) {
            FlightHeroUtils.setPhoto(GlobalUser.getInstance().getUserItem(), userPhoto);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentItem.textComment = commentInput.getText().toString();
                // Drops everything up to and including the first "@". For example, "@Ann, thanks"
                // is sent as "Ann, thanks".
                if (commentItem.textComment.startsWith("@")) {
                    commentItem.textComment = commentItem.textComment.substring(commentItem.textComment.indexOf("@") + 1);
                }
                // RatingBar returns a float; the cast truncates it, so 3.5 stars is stored as 3.
                commentItem.rating = (int) ratingBar.getRating();
                commentItem.createdDate = new Date();
                // This reduces to: a rating above zero, or a reply. A top-level comment with
                // rating 0 is refused and the warning text turns red, while a reply is sent even
                // with rating 0.
                if ((commentItem.rating > 0 && TextUtils.isEmpty(commentItem.parentId)) || !TextUtils.isEmpty(commentItem.parentId)) {
                    DataLoader.addComment(commentItem, new DataLoader.AsyncCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            // The refresh runs only if commentItem carries a serverId when the
                            // answer arrives and the fragment is still attached to an activity.
                            // The form fields themselves are reset by clearForm once the reload
                            // finishes.
                            if (!TextUtils.isEmpty(commentItem.serverId) && getActivity() != null) {
                                // parentId is read here, before clear() runs on the next line, so
                                // the reload knows which thread was posted to.
                                updateComments(commentItem.parentId);
                                if (writeMenuShown)
                                    hideWriteMenu();
                            }

                            // Runs on every answer, whatever happened, so the next send starts
                            // from an empty draft.
                            commentItem.clear();
                        }
                    });
                    if (ratingLayout.getVisibility() != View.VISIBLE && TextUtils.isEmpty(commentItem.parentId)) {
                        FlightHero.showToast(getResources().getString(R.string.gen_comment_warn), true);
                    }
                    // Once a send is accepted, the warning goes back to its neutral color.
                    warnText.setTextColor(ContextCompat.getColor(getContext(), R.color.silver));
                } else {
                    warnText.setTextColor(ContextCompat.getColor(getContext(), R.color.rose_madder));
                }
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Clearing the rating back to zero turns the warning red again; any positive
                // rating makes it neutral.
                warnText.setTextColor(ContextCompat.getColor(getContext(), rating > 0 ? R.color.silver :
                        R.color.rose_madder));
            }
        });
        langView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] languages = getResources().getStringArray(R.array.language);
                // Builds the choices as "all" followed by the configured languages, so every
                // dialog index is the language index plus one.
                String[] array = new String[languages.length + 1];
                System.arraycopy(new String[]{getResources().getString(R.string.all_activity)}, 0, array, 0, 1);
                System.arraycopy(languages, 0, array, 1, languages.length);
                new MaterialDialog.Builder(getContext())
                        .items(array)
                        .itemsCallbackSingleChoice(UserPreferences.getUiData("comment_language") + 1,
                                new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view,
                                                               int which, CharSequence text) {
                                        // Undoes the offset: row 0 gives lang "" and -1 is saved,
                                        // while row 3 gives the code at language index 2, and 2 is
                                        // saved.
                                        commentItem.lang = which - 1 >= 0 ?
                                                LocaleController.getLanguageCodeByIndex(which - 1) : "";
                                        UserPreferences.saveUiData("comment_language", which - 1);
                                        updateComments();
                                        dialog.dismiss();

                                        return true;
                                    }
                                })
                        .theme(Theme.LIGHT)
                        .show();
            }
        });

        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (writeMenuShown) {
                    hideWriteMenu();
                } else {
                    showWriteMenu();
                }
                // commit writes synchronously, so the new state is on disk before the click
                // handler returns.
                SharedPreferencesHelper.edit().putBoolean(IS_WRITEMENU_SHOWED, writeMenuShown).commit();
            }
        });

        // Logged-out users get no writing UI at all. For logged-in users, the saved state decides
        // whether the panel starts open or closed.
        if (GlobalUser.getInstance().isLoggedIn()) {
            if (writeMenuShown) {
                showWriteMenu();
            } else {
                hideWriteMenu();
            }
        } else {
            ratingLayout.setVisibility(View.GONE);
            msgContainer.setVisibility(View.GONE);
            writeButton.setVisibility(View.GONE);
        }
    }

    public void updateComments() {
        updateComments("");
    }

    /**
     * parentId is only passed through to the adapter's setList along with the refreshed list. Two
     * requests go out for each load: one filtered by the chosen language fills the list, and one
     * with an empty language scans all comments to decide whether the rating row should show.
     */
    public void updateComments(final String parentId) {
        if (commentItem != null) {
            // The spinner stays visible until the list request answers.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // When no language is set, the label shows the "all" text instead of an empty string.
            langText.setText(TextUtils.isEmpty(commentItem.lang) ? getResources().getString(R.string.all_activity) : commentItem.lang);

            if (flightNumbers.isEmpty()) {
                DataLoader.getComments(commentItem, new DataLoader.AsyncCallback<List<CommentWrapper>>() {
                    @Override
                    public void onResult(List<CommentWrapper> result) {
                        // The empty view is attached only once the first answer arrives, so the
                        // "empty" view does not appear while loading.
                        commentList.setEmptyView(emptyView);
                        comments.clear();
                        comments.addAll(result);
                        if (getInnerActivity() != null) {
                            getInnerActivity().setComments(result);
                        }
                        commentAdapter.setList(comments, parentId);
                        progressBar.setVisibility(View.GONE);
                        clearForm();
                    }
                });

                // A separate query with only the object code, type and an empty language. A
                // comment the user wrote in another language still counts, and the draft's own
                // lang is left untouched.
                CommentItem checkForWriteItem = new CommentItem();
                checkForWriteItem.baseObjCode = commentItem.baseObjCode;
                checkForWriteItem.objType = commentItem.objType;
                checkForWriteItem.lang = "";
                DataLoader.getComments(checkForWriteItem, new DataLoader.AsyncCallback<List<CommentWrapper>>() {
                    @Override
                    public void onResult(List<CommentWrapper> result) {
                        applyUserCommentState(result);
                    }
                });
            } else {
                // The flight variant mirrors the branch above: filtered by commentItem.lang for
                // the list, and by "" for the user-state check.
                DataLoader.getCommentsForFlight(flightNumbers, commentItem.lang, new DataLoader.AsyncCallback<List<CommentWrapper>>() {
                    @Override
                    public void onResult(List<CommentWrapper> result) {
                        commentList.setEmptyView(emptyView);
                        comments.clear();
                        comments.addAll(result);
                        if (getInnerActivity() != null) {
                            getInnerActivity().setComments(result);
                        }
                        commentAdapter.setList(comments, parentId);
                        progressBar.setVisibility(View.GONE);
                        clearForm();
                    }
                });

                DataLoader.getCommentsForFlight(flightNumbers, "", new DataLoader.AsyncCallback<List<CommentWrapper>>() {
                    @Override
                    public void onResult(List<CommentWrapper> result) {
                        applyUserCommentState(result);
                    }
                });
            }
        }
    }

    // Hides the rating row when the current user already left a top-level comment on this object
    public final void applyUserCommentState(List<CommentWrapper> result) {
        // Each call first makes the writing UI visible, then hides only the rating row if a match
        // is found. Logged-out users are left exactly as they were.
        if (GlobalUser.getInstance().isLoggedIn()) {
            writeButton.setVisibility(View.VISIBLE);
            msgContainer.setVisibility(View.VISIBLE);
            ratingLayout.setVisibility(View.VISIBLE);
            for (CommentWrapper comment : result) {
                // A match needs the current user, a top-level comment (empty parentId) and the
                // same object code. Replies by the user never hide the rating.
                if (comment.user.user_id.equals(GlobalUser.getInstance().getUserItem().user_id) &&
                        TextUtils.isEmpty(comment.item.parentId) &&
                        comment.item.baseObjCode.equals(commentItem.baseObjCode)) {
                    ratingLayout.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }

    public final void showWriteMenu() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Slides the panel from writeMenuHeight pixels below its place back to 0. playTogether
        // with a single animator simply runs it.
        animatorSet.playTogether(ObjectAnimator.ofFloat(writeMenuView, "translationY", writeMenuHeight, 0));
        animatorSet.start();
        writeMenuShown = true;
    }

    public final void hideWriteMenu() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Slides the panel the other way, from 0 down to writeMenuHeight, and then hides the
        // keyboard, since the input is moving off screen.
        animatorSet.playTogether(ObjectAnimator.ofFloat(writeMenuView, "translationY", 0, writeMenuHeight));
        animatorSet.start();
        writeMenuShown = false;
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public final void clearForm() {
        commentInput.setText("");
        ratingBar.setRating(0);
        // Guards the color lookup, which needs a context. The text reset above has no such guard.
        if (getActivity() != null) {
            warnText.setTextColor(ContextCompat.getColor(getActivity(), R.color.silver));
        }
        // Redraws the rows after the form reset so the adapter reflects the just-loaded list.
        commentAdapter.notifyDataSetChanged();
    }

    public Object busSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(final ActivityResultEvent event) {
            // Delivers activity results posted on the bus through the same path as direct results,
            // so request 1001 triggers a reload either way.
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }

        @Subscribe
        public void openUserComment(final AuthorizationEvent event) {
            // Acts only on a successful login that the comments screen started, when a name tap
            // was pending and it is not the user's own. Any other authorization event is ignored.
            if (event.isAuthorized && event.whoCall == AuthorizationEvent.FROM_COMMENTS &&
                    pendingUser != null && !GlobalUser.isCurrent(pendingUser)) {
                DataLoader.getProfile(pendingUser, new DataLoader.AsyncCallback<UserItem>() {
                    @Override
                    public void onResult(UserItem result) {
                        pendingUser.merge(result);

                        Intent intent = new Intent(BaseCommentFragment.this.getContext(), UserProfileActivity.class);
                        intent.putExtra("user_item", pendingUser);
                        startActivity(intent);
                        // Cleared once the profile request answers, loaded or not (getProfile
                        // then hands back the pending user itself).
                        pendingUser = null;
                    }
                });
            }
        }
    };

}
