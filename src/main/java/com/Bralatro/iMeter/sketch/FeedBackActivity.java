/*
 * Sends the user's typed feedback to the server and reports with a toast whether it worked. The
 * click handler trims the text and shows a toast if it is empty. Otherwise it passes the text to
 * sendComment on a new thread, because invokeServer blocks on network I/O. sendComment then posts
 * the outcome back to the UI thread for the result toast.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch.util.Constant;
import com.Bralatro.iMeter.sketch.util.ServerNetTools;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 用户评价：把填写的意见发给服务器
 */
public class FeedBackActivity extends Activity {

	private EditText mComment;
	private ServerNetTools serverTool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_main);
		serverTool = new ServerNetTools();
		mComment = (EditText) findViewById(R.id.feedback_comment);
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because of the trim, a comment made only of spaces counts as empty.
				final String comment = mComment.getText().toString().trim();
				if (comment.isEmpty()) {
					Toast.makeText(FeedBackActivity.this, getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread() {
					@Override
					public void run() {
						sendComment(comment);
					}
				}.start();
			}
		});
	}

	// 后台线程：发送意见，在UI线程提示结果
	private void sendComment(String comment) {
		boolean success = false;
		try {
			// The comment is URL-encoded as UTF-8, so any characters survive in the query string.
			String result = serverTool.invokeServer(Constant.getBackAddress() + "addFeedBack.do",
					"?comment=" + URLEncoder.encode(comment, "UTF-8"), "UTF-8");
			// Success needs a JSON body whose status field, turned into a string, is "1", so both
			// numeric 1 and string "1" count. An empty reply from invokeServer makes JSONObject
			// throw, which lands in the catch as a failure.
			success = "1".equals(new JSONObject(result).get("status") + "");
		} catch (Exception e) {
			e.printStackTrace();
			Trace.e("FeedBackActivity+++++发送失败" + e.getMessage());
		}
		// The anonymous Runnable can only read a final local, hence this copy.
		final boolean sent = success;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(FeedBackActivity.this, getString(sent ? R.string.feedback_success : R.string.feedback_failed),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
