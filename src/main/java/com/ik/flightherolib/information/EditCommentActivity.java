/*
 * Lets the user change the text of a CommentItem that arrives in the launching intent under the
 * "comment" key, and sends the change through DataLoader.editComment. The outcome goes back to the
 * caller as the activity result. The EditText is filled only when a comment arrived, and saving
 * writes the edited text back into that same object before the request. The save callback, the
 * home item and the toolbar close icon all leave through onBackPressed, which hides the soft
 * keyboard first.
 */
package com.ik.flightherolib.information;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.rest.DataLoader;

public class EditCommentActivity extends BaseFragmentActivity {

	public EditText commentText;
	public CommentItem comment;

	@Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
        super.onBackPressed();
    }
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_comment_activity, true, false);
		Bundle extra = getIntent().getExtras();

		if (extra != null) {
			comment = extra.getParcelable("comment");
		}

		if (comment != null) {
			commentText = (EditText) findViewById(R.id.comment_text);
			commentText.setText(comment.textComment);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			// The edited text is stored in the held CommentItem before it is sent. The callback
			// sets RESULT_OK only for Boolean.TRUE, so a false or null result gives
			// RESULT_CANCELED.
			comment.textComment = commentText.getText().toString();
			DataLoader.editComment(comment, new DataLoader.AsyncCallback<Boolean>() {
				
				@Override
				public void onResult(Boolean result) {
					EditCommentActivity.this.setResult(Boolean.TRUE.equals(result)
							? Activity.RESULT_OK : Activity.RESULT_CANCELED);
					EditCommentActivity.this.onBackPressed();
				}
			});
		} else if (item.getItemId() == android.R.id.home) {
			setResult(Activity.RESULT_CANCELED);
			onBackPressed();
		}
		// Returns false for every item, including save and home after they have been handled.
		return false;
    }
	
	@Override
	public void onPrepareToolBar(Toolbar toolbar) {
		super.onPrepareToolBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.icn_white_close);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The title joins the edit and comment string resources with a single space.
		setTitle(getResources().getString(R.string.edit) + " " + getResources().getString(R.string.comment));
	}
}
