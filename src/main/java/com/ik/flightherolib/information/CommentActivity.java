/*
 * Shows and posts user comments about one object passed in the intent, with replies nested as
 * expandable groups under their parent comment. onCreate reads the object, builds the views and
 * listeners in initUI, and registers a bus subscriber that opens a user's profile once sign-in
 * finishes. Loading goes through updateComments, which fetches a language-filtered list for
 * display and an unfiltered list used only to decide whether the rating bar is shown.
 * Pull-to-refresh, language changes, deletes, successful edits and successful sends all lead back
 * to it. The shared commentItem is both the draft being written and the query filter, so reply
 * targets, language and text are all written into it.
 */
package com.ik.flightherolib.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.seltavo.PullToRefreshAttacher;
import com.seltavo.PullToRefreshLayout;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.CommentAdapter;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.CommentsListUpdateEvent;
import com.ik.flightherolib.bus.UserConnectedEvent;
import com.ik.flightherolib.information.account.UserProfileActivity;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * T is the kind of object being commented on; implementing OnRefreshListener makes the pull
 * gesture call onRefreshStarted.
 */
public class CommentActivity<T extends BaseGroupObject> extends BaseFragmentActivity implements PullToRefreshAttacher.OnRefreshListener {
	
	/**
	 * Intent extra key under which onCreate expects the parcelled object.
	 */
	public static final String ITEM = "item"; 
	
	public T item;
	
	public ImageView userPhoto;
	public View msgContainer;
	public EditText commentEdit;
	public ProgressBar progressBar;
	public View ratingView;
	public RatingBar ratingBar; 
	public ExpandableListView commentList;
	public CommentAdapter commentAdapter;
	public ImageButton sendButton;
	/**
	 * Draft comment and query filter in one: its baseObjCode, objType and lang select what
	 * getComments returns, and parentId marks a reply. It is not assigned in this class, and
	 * updateComments does nothing while it is null.
	 */
	public CommentItem commentItem;
	public TextView languageText;
	public View languageView;
	public List<CommentWrapper> comments = new ArrayList<>();
	public TextView warnText;
	public ImageButton writeButton;
	public View emptyView;
	public TextView emptyTxt;
	public List<String> fsIds = new ArrayList<>();
	/**
	 * The user whose name was tapped, kept across sign-in so the bus subscriber can open that
	 * profile after the user connects.
	 */
	public UserItem selectedUser;
	public int languageIndex;
	/**
	 * Records which of showWriteMenu or hideWriteMenu ran last; the write button toggles on it.
	 */
	public boolean isWriteMenuShowed = false;
	public View writeMenuView;
	/**
	 * Distance the write menu slides when hidden, two item heights; for example, a 48 px item
	 * gives 96 px.
	 */
	public int writeMenuHeight;
	
	/**
	 * When non-empty, comments are fetched by these flight numbers instead of by the object code
	 * in commentItem.
	 */
	public List<String> flightNumbers = new ArrayList<>();
	public com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher pullToRefreshAttacher;

    public Object busSubscriber = new Object(){
        @Subscribe
        public void openUserComment(UserConnectedEvent event){
            // Acts only when a name tap is waiting for sign-in and the tapped user is not the one
            // who just signed in.
            if (selectedUser != null && !GlobalUser.isCurrent(selectedUser)) {
                DataLoader.getProfile(selectedUser, new DataLoader.AsyncCallback<UserItem>() {
                    @Override
                    public void onResult(UserItem userItem) {
                        selectedUser.merge(userItem);
                        Intent intent = new Intent(CommentActivity.this, UserProfileActivity.class);
                        intent.putExtra("user_item", selectedUser);
                        startActivity(intent);
                        // Cleared so a later connect event does not open the same profile again.
                        selectedUser = null;
                        // After 2000 ms the cache is reloaded once, as after the same sign-in
                        // from the leader board.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DataLoader.loadCache(true);
                            }
                        }, 2000);
                    }
                });
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_info_comments_new);
		if (getIntent().getExtras()!=null) {
			// Unchecked cast to T; item stays null when the intent has no extras.
			item = (T) getIntent().getExtras().getParcelable(ITEM);
		}
		setTitle(R.string.info_fragment_comments_title);
		writeMenuHeight = getResources().getDimensionPixelOffset(R.dimen.comment_writemenu_item_height) * 2;
		// Created before initUI because initUI attaches it to the pull-to-refresh layout.
		pullToRefreshAttacher = com.seltavo.extras.actionbarsherlock.PullToRefreshAttacher.get(this);
		initUI();
		// Registered after initUI, so events arriving later find the views already bound.
		BusProvider.INSTANCE.register(busSubscriber);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.INSTANCE.unregister(busSubscriber);
    }

    @Override
	public void onPrepareToolBar(Toolbar toolBar) {
		super.onPrepareToolBar(toolBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
	}

    /**
     * Binds every view, wires all listeners, and ends by sliding the write menu in; must run after
     * setContentView and after pullToRefreshAttacher is set.
     */
    public final void initUI() {
		writeMenuView = findViewById(R.id.msg_view);
		userPhoto = (ImageView) findViewById(R.id.user_photo);
		msgContainer = findViewById(R.id.msg);
		commentEdit = (EditText) findViewById(R.id.comment);
		// Hidden until updateComments starts a load.
		progressBar = (android.widget.ProgressBar) findViewById(R.id.progress_indeterminante);
		progressBar.setVisibility(View.GONE);
		ratingView = findViewById(R.id.raiting_v);
		ratingBar = (RatingBar) findViewById(R.id.raiting);
		commentList = (ExpandableListView) findViewById(R.id.list);
		sendButton = (ImageButton) findViewById(R.id.send);
		languageView = findViewById(R.id.lang_view);
		languageText = (TextView) findViewById(R.id.lang_text);
		warnText = (TextView) findViewById(R.id.warn);
		writeButton = (ImageButton) findViewById(R.id.btn_write);
		emptyView = findViewById(R.id.empty);
		emptyTxt = (TextView) findViewById(R.id.empty_txt);

        PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // Passing this activity as listener routes the pull gesture to onRefreshStarted.
        mPullToRefreshLayout.setPullToRefreshAttacher(pullToRefreshAttacher, this);
		
		commentAdapter = new CommentAdapter(this, new CommentAdapter.OnGroupItemEventListener() {
			
			@Override
			public void onCollapseClickListener(int groupPosition) {
				CommentActivity.this.commentList.collapseGroup(groupPosition);
                commentAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onExpandClickListener(int groupPosition) {
				CommentActivity.this.commentList.expandGroup(groupPosition);
                commentAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onReplyClick(CommentWrapper commentWrapper) {
				// A reply to a reply is attached to the same top-level comment, so threads stay
				// one level deep. For example, replying to a top-level comment A (empty parentId)
				// gives parentId A, and replying to a reply whose parentId is A also gives A.
				commentItem.parentId = !TextUtils.isEmpty(commentWrapper.item.parentId) ? commentWrapper.item.parentId : commentWrapper.item.serverId;
				String replyName = "@" + commentWrapper.user.getName();
				SpannableString spannableString = new SpannableString(replyName + ", ");
				// Only "@name" is coloured; the trailing ", " stays plain because the span ends at
				// replyName.length().
				spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommentActivity.this, R.color.settings_btn)), 0, replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				commentEdit.setText(spannableString);
				commentEdit.requestFocus();
				// Puts the cursor after the prefix so typing continues after the name.
				commentEdit.setSelection(commentEdit.getText().toString().length());
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
				showWriteMenu();
				// Hidden because a reply is sent without the positive rating a top-level comment
				// needs.
				ratingView.setVisibility(View.INVISIBLE);
			}
		});
		commentAdapter.setOnUserNameClickListener(new CommentAdapter.OnUserNameClickListener() {
			
			@Override
			public void onClick(CommentWrapper commentWrapper) {
				// Stored before the sign-in check so the bus subscriber can open this profile
				// after authorization.
				selectedUser = commentWrapper.user;
                if (!GlobalUser.getInstance().isLoggedIn()) {
                    languageIndex = SettingsDataHelper.getData("Language");
                    ActionsController.startAuthorize(CommentActivity.this, AuthorizationEvent.FROM_COMMENTS);
                    return;
                }
				// Tapping the signed-in user's own name opens nothing.
				if (!GlobalUser.isCurrent(commentWrapper.user)) {
					DataLoader.getProfile(commentWrapper.user, new DataLoader.AsyncCallback<UserItem>() {

						@Override
						public void onResult(UserItem item) {
							selectedUser.merge(item);
							Intent intent = new Intent(CommentActivity.this, UserProfileActivity.class);
							intent.putExtra("user_item", selectedUser);
							CommentActivity.this.startActivity(intent);
						}

					});
				}
			}
		});
		commentList.setAdapter(commentAdapter);
		commentList.setGroupIndicator(null);
		// Tapping a group header sets that comment as the reply target. Returning true consumes
		// the click, so the group does not expand or collapse; expansion happens only through the
		// adapter's expand and collapse callbacks.
		commentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				commentItem.parentId = comments.get(groupPosition).item.serverId;
				String replyName = "@" + comments.get(groupPosition).user.getName();
				SpannableString spannableString = new SpannableString(replyName + ", ");
				spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommentActivity.this, R.color.settings_btn)), 0, replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				commentEdit.setText(spannableString);
				return true;
			}
			
		});
		commentList.setLongClickable(true);
		commentAdapter.setOnEditClickListener(new CommentAdapter.OnEditClickListener() {
			
			@Override
			public void onEditClick(CommentWrapper comment) {
				Intent intent = new Intent(CommentActivity.this, EditCommentActivity.class);
				intent.putExtra("comment", comment.item);
				// Request code 1001 is matched in onActivityResult to reload after a successful
				// edit.
				startActivityForResult(intent, 1001);
			}

			@Override
			public void onDeleteClick(final CommentWrapper comment) {
				new MaterialDialog.Builder(CommentActivity.this)
					.title(R.string.delete_comment)
					.positiveText(R.string.yes)
					.negativeText(R.string.no)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							// The list is reloaded only after the server call returns, whatever
							// its result.
							DataLoader.deleteComment(comment.item, new DataLoader.AsyncCallback<Boolean>() {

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
		});
		
		// The photo is set only if the user is already signed in when the screen is built.
		if (GlobalUser.getInstance().isLoggedIn()) {
			FlightHeroUtils.setPhoto(GlobalUser.getInstance().getUserItem(), userPhoto);
		}
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Signed-out users are sent to authorization and nothing is posted.
				if (!GlobalUser.getInstance().isLoggedIn()) {
					ActionsController.startAuthorize(CommentActivity.this, AuthorizationEvent.MAIN);
				}
				else {
					commentItem.textComment = commentEdit.getText().toString();
					// Drops only the leading "@"; for example, "@Ann, hi" becomes "Ann, hi", since
					// indexOf("@") is 0 here.
					if (commentItem.textComment.startsWith("@")) {
						commentItem.textComment = commentItem.textComment.substring(commentItem.textComment.indexOf("@") + 1);
					}
					// The float rating is truncated, so 3.5 stars is stored as 3.
					commentItem.rating = (int) ratingBar.getRating();
					commentItem.createdDate = new Date();
					// A top-level comment needs a rating, a reply does not
					if ((commentItem.rating > 0 && TextUtils.isEmpty(commentItem.parentId)) || (!TextUtils.isEmpty(commentItem.parentId))) {
						DataLoader.addComment(commentItem, new DataLoader.AsyncCallback<Boolean>() {

							@Override
							public void onResult(Boolean result) {
								// A non-empty serverId is taken as success; the reload then
								// scrolls to the parent comment, or gets an empty scroll target
								// for a top-level comment.
								if (!TextUtils.isEmpty(commentItem.serverId)) {
									updateComments(commentItem.parentId);
                                    if (isWriteMenuShowed) {
                                        hideWriteMenu();
                                    }
								}
								// The draft is reset after every result, whether or not the post
								// succeeded.
								commentItem.clear();
							}

						});
						// Runs right after the request is issued, not after its result, so the
						// toast appears before the server answers.
						if (ratingView.getVisibility() != View.VISIBLE && TextUtils.isEmpty(commentItem.parentId)) {
                            FlightHero.showToast(getResources().getString(R.string.gen_comment_warn), true);
                        }
						// Neutral colour means the rating rule is met; the else branch shows the
						// warning colour instead.
						warnText.setTextColor(ContextCompat.getColor(CommentActivity.this, R.color.silver));
					}
					else {
						warnText.setTextColor(ContextCompat.getColor(CommentActivity.this, R.color.rose_madder));
					}
				}
				
			}
		});
		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
                // Recolours the warning to match whether a rating is set.
                if (GlobalUser.getInstance().isLoggedIn()) {
                    warnText.setTextColor(ContextCompat.getColor(CommentActivity.this, rating > 0 ? R.color.silver : R.color.rose_madder));
                }
                // Signed-out users cannot rate: the bar is reset to 0, which calls this listener
                // again with 0, and authorization starts.
                if (rating > 0 && !GlobalUser.getInstance().isLoggedIn()) {
                    ratingBar.setRating(0);
                    ActionsController.startAuthorize(CommentActivity.this, AuthorizationEvent.MAIN);
                }
			}
		});
		
		languageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String[] languages = getResources().getStringArray(R.array.language);
				// Builds the dialog list with "all" at position 0 followed by every language, so
				// dialog position i maps to language index i - 1.
				String[] langList = new String[languages.length + 1];
				System.arraycopy(new String[] {getResources().getString(R.string.all_activity)}, 0, langList, 0, 1);
				System.arraycopy(languages, 0, langList, 1, languages.length);
				new MaterialDialog.Builder(CommentActivity.this)
					.items(langList)
					.itemsCallbackSingleChoice(UserPreferences.getUiData("comment_language")+ 1, new MaterialDialog.ListCallbackSingleChoice() {
						
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view1, int i, CharSequence charSequence) {
                            int index = i - 1;
                            // For example, position 0 gives index -1 and an empty lang (all
                            // languages); position 3 gives language index 2.
                            commentItem.lang = (index>=0) ? LocaleController.getLanguageCodeByIndex(index) : "";
                            UserPreferences.saveUiData("comment_language", index);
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
				if (!isWriteMenuShowed) {
					showWriteMenu();
				}
				else {
					hideWriteMenu();
				}
			}
		});
		commentEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!GlobalUser.getInstance().isLoggedIn()) {
					ActionsController.startAuthorize(CommentActivity.this, AuthorizationEvent.MAIN);
				}
               
			}
		});
		// Blocks typing while signed out by wiping any text and starting authorization.
		commentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && !GlobalUser.getInstance().isLoggedIn()) {
					// setText("") fires afterTextChanged again with length 0, so this does not
					// loop.
					commentEdit.setText("");
                    ActionsController.startAuthorize(CommentActivity.this, AuthorizationEvent.MAIN);
                }
			}
		});

		// initUI runs from onCreate with the flag still false, so this branch slides the menu in.
		if (isWriteMenuShowed) {
			hideWriteMenu();
		} else  {
			showWriteMenu();
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                updateComments();
            }
        }

    }
	
	/**
	 * Returns the object read from the intent; null when no extras were passed.
	 */
	public T getInitObject() {
		return item;
	}
	
	/**
	 * Reloads without a scroll target.
	 */
	public void updateComments() {
		updateComments("");
	}
	
	/**
	 * Issues two independent requests whose answers may arrive in either order: the filtered list
	 * fills the screen and posts an update event, and the unfiltered list only drives
	 * updateRatingVisibility. Each display callback also clears the input and ends the refresh
	 * animation.
	 */
	public void updateComments(final String scrollToItemWithId) {
		if (commentItem!=null) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			// Empty lang shows the "all" label; otherwise the raw language code is shown.
			languageText.setText(TextUtils.isEmpty(commentItem.lang) ? getResources().getString(R.string.all_activity) : commentItem.lang);
			if (flightNumbers.isEmpty()) {
				DataLoader.getComments(commentItem, new DataLoader.AsyncCallback<List<CommentWrapper>>() {
					@Override
					public void onResult(List<CommentWrapper> result) {
						// The empty view is attached only when a result arrives, so it does not
						// appear before the first load.
						commentList.setEmptyView(emptyView);
						comments.clear();
						comments.addAll(result);
                        // Broadcasts the fresh list keyed by the object's code.
                        BusProvider.post(new CommentsListUpdateEvent(item.code, result));
						commentAdapter.setList(comments, scrollToItemWithId);
						progressBar.setVisibility(View.GONE);
						clearInput();
						stopRefresh();
					}
				});
				// This local shadows the field item only from here on; the callback above still
				// reads the field's code.
				CommentItem item = new CommentItem();
				item.baseObjCode = commentItem.baseObjCode;
				item.objType = commentItem.objType;
				// An empty lang asks for every language, so the check finds the user's own rated
				// comment whatever filter is chosen.
				item.lang = "";
				DataLoader.getComments(item, new DataLoader.AsyncCallback<List<CommentWrapper>>() {
					@Override
					public void onResult(List<CommentWrapper> result) {
						updateRatingVisibility(result);
					}
				});
			} else {
				DataLoader.getCommentsForFlight(flightNumbers, commentItem.lang, new DataLoader.AsyncCallback<List<CommentWrapper>>() {
					@Override
					public void onResult(List<CommentWrapper> result) {
						commentList.setEmptyView(emptyView);
						comments.clear();
						comments.addAll(result);
                        BusProvider.post(new CommentsListUpdateEvent(item.code, result));
						commentAdapter.setList(comments, scrollToItemWithId);
						progressBar.setVisibility(View.GONE);
						stopRefresh();
						clearInput();
					}
				});
				DataLoader.getCommentsForFlight(flightNumbers, "", new DataLoader.AsyncCallback<List<CommentWrapper>>() {
					@Override
					public void onResult(List<CommentWrapper> result) {
						updateRatingVisibility(result);
					}
				});
			}
		}
	}

	/**
	 * Allows one rated comment per user: once the signed-in user has a top-level comment, the
	 * rating view is hidden. When signed out, nothing here changes the visibilities.
	 */
	public final void updateRatingVisibility(List<CommentWrapper> commentList) {
		if (GlobalUser.getInstance().isLoggedIn()) {
			writeButton.setVisibility(View.VISIBLE);
			msgContainer.setVisibility(View.VISIBLE);
			ratingView.setVisibility(View.VISIBLE);
			for (CommentWrapper comment : commentList) {
				// Matches by user_id and ignores the user's replies, since only comments with an
				// empty parentId count.
				if (comment.user.user_id.equals(GlobalUser.getInstance().getUserItem().user_id)) {
					if (TextUtils.isEmpty(comment.item.parentId)) {
						ratingView.setVisibility(View.INVISIBLE);
						break;
					}
				}
			}
		}
	}

	public final void showWriteMenu() {
		AnimatorSet as = new AnimatorSet();
		// Slides the menu from writeMenuHeight back to its resting position at offset 0.
		as.playTogether(ObjectAnimator.ofFloat(writeMenuView, "translationY", writeMenuHeight, 0));
		as.start();
		isWriteMenuShowed = true;
	}
	
	public final void hideWriteMenu() {
		AnimatorSet as = new AnimatorSet();
		// Slides the menu down by writeMenuHeight, then hides the keyboard.
		as.playTogether(ObjectAnimator.ofFloat(writeMenuView, "translationY", 0, writeMenuHeight));
		as.start();
		isWriteMenuShowed = false;
		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to pass, so the keyboard is left as it
		// is.
		if (getCurrentFocus() != null)
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Resets the text, rating and warning colour; called after every successful load.
	 */
	public final void clearInput(){
		commentEdit.setText("");
		ratingBar.setRating(0);
		warnText.setTextColor(ContextCompat.getColor(CommentActivity.this, R.color.silver));
		commentAdapter.notifyDataSetChanged();
	}
	
	public final void stopRefresh(){
		// Both checks avoid acting on a missing attacher or a refresh that is not running; the
		// header is hidden too.
		if (pullToRefreshAttacher != null && pullToRefreshAttacher.isRefreshing()) {
			pullToRefreshAttacher.setRefreshComplete();
			pullToRefreshAttacher.getHeaderView().setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onRefreshStarted(View v){
		updateComments();
	}
	
}
